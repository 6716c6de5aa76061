package app.trip.ui2;

import cn.ralvavel.xpzj.wxapi.WXEntryActivity;

import com.ixtanor.core.shared.CoreClientApi;
import com.ixtanor.core.shared.NetworkMonitor;
import com.ixtanor.ui.MainActivity;

import app.core.AppComponent;
import app.core.AppGraph;

import app.bridge.ConsentManager;

import app.component.ActivityComponent;

import dalvorix.AnalyticsQueue;

import java.util.Objects;

public final class ActivityInjector implements d.b_2 {
    /**
     * kind 0 injects a MainActivity. Any other value treats target as a WXEntryActivity.
     */
    public final int kind;
    public final b.m_2 target;

    public ActivityInjector(b.m_2 target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void a(b.m_2 owner) {
        switch (this.kind) {
            case 0:
                // Throws ClassCastException if target does not match kind.
                final MainActivity mainActivity = (MainActivity) this.target;
                // The flag makes injection run once. Later calls return without touching any
                // field.
                if (!mainActivity.componentInitialized) {
                    mainActivity.componentInitialized = true;
                    AppGraph appGraph = ((AppComponent) ((GeneratedComponentHolder) mainActivity.generatedComponent())).graph;
                    k3.c_2 consentManagerProvider = appGraph.consentManagerProvider;
                    // Reuse the provider when it is already lazy, otherwise wrap it.
                    mainActivity.appSettings = consentManagerProvider instanceof k3.a_2 ? (k3.a_2) consentManagerProvider : new k3.a_2(Objects.requireNonNull(consentManagerProvider));
                    // Each provider is read once here, and the activity keeps the returned
                    // instances.
                    mainActivity.networkMonitor = (NetworkMonitor) appGraph.networkMonitorProvider.get();
                    mainActivity.client = (CoreClientApi) appGraph.coreClientApiProvider.get();
                    mainActivity.lifecycleObserver = (AnalyticsQueue) appGraph.analyticsQueueProvider.get();
                    return;
                }
                return;
            default:
                final WXEntryActivity wXEntryActivity = (WXEntryActivity) this.target;
                // Same one-shot guard. Only the consent manager is injected here.
                if (!wXEntryActivity.injected) {
                    wXEntryActivity.injected = true;
                    wXEntryActivity.runtime = (ConsentManager) ((AppComponent) ((ActivityComponent) wXEntryActivity.generatedComponent())).graph.consentManagerProvider.get();
                    return;
                }
                return;
        }
    }
}
