/*
 * Injects dependencies from the application graph into one of two activities once their context
 * becomes available. The kind value picks the branch. 0 treats the target as a MainActivity and
 * sets its consent settings as a lazy, plus its network monitor, API client and lifecycle
 * observer. Any other value treats the target as a WXEntryActivity and sets only its consent
 * manager. Each branch checks and raises a per-activity flag before injecting, so a repeated
 * callback does nothing.
 */
package app.trip.ui2;

import cn.ralvavel.xpzj.wxapi.WXEntryActivity;

import com.ixtanor.core.shared.CoreClientApi;
import com.ixtanor.core.shared.NetworkMonitor;
import com.ixtanor.ui.MainActivity;

import android.content.Context;

import app.core.AppComponent;
import app.core.MaterialIcons;

import app.bridge.ConsentManager;

import dalvorix.AnalyticsQueue;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.internal.DoubleCheck;
import javax.inject.Provider;

public final class ActivityInjector implements OnContextAvailableListener {
    /**
     * Must agree with the runtime type of target: 0 with anything but a MainActivity, or another
     * value with anything but a WXEntryActivity, fails with ClassCastException at the cast.
     */
    public final int kind;
    public final ComponentActivity target;

    public ActivityInjector(ComponentActivity target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (this.kind) {
            case 0:
                final MainActivity mainActivity = (MainActivity) this.target;
                if (!mainActivity.getComponentInitialized()) {
                    mainActivity.setComponentInitialized(true);
                    MaterialIcons appGraph = ((AppComponent) mainActivity.generatedComponent()).graph();
                    Provider<ConsentManager> consentManagerProvider = appGraph.getConsentManagerProvider();
                    // Reuse the provider when it is already lazy, otherwise wrap it.
                    mainActivity.setAppSettings(DoubleCheck.lazy(consentManagerProvider));
                    // Unlike the consent settings, these three values are resolved eagerly with
                    // get() during injection.
                    mainActivity.setNetworkMonitor((NetworkMonitor) appGraph.getNetworkMonitor().get());
                    mainActivity.client = (CoreClientApi) appGraph.getApiProvider().get();
                    mainActivity.setLifecycleObserver((AnalyticsQueue) appGraph.getAnalyticsQueueProvider().get());
                    return;
                }
                return;
            default:
                final WXEntryActivity wXEntryActivity = (WXEntryActivity) this.target;
                if (!wXEntryActivity.injected) {
                    wXEntryActivity.injected = true;
                    wXEntryActivity.runtime = (ConsentManager) ((AppComponent) wXEntryActivity.generatedComponent()).graph().getConsentManagerProvider().get();
                    return;
                }
                return;
        }
    }
}
