/*
 * Disposal callback that stores three untyped references and a case number. When a() runs, it
 * casts the references to the types that case expects and undoes earlier setup. Depending on the
 * case, it detaches lifecycle observers, finishes a transition, cancels pending requests, saves or
 * drops cached state, tears down a WebView, or removes entries. owner, arg and target play
 * different roles in each case, so the caller must pass matching objects or the casts throw
 * ClassCastException.
 */
package app.trip.ui2;

import android.view.ViewTreeObserver;
import android.webkit.WebView;
import app.canvas.CanvasListViewModel;
import app.canvas.TripCreateViewModel;
import app.ledger.ui2.ScreenComposablesKt;
import app.lifecycle.observer.LifecycleEventDispatcher;
import app.jalvenor.LifecycleStateObserver2;
import app.jalvenor.PendingRequest;
import app.jalvenor.JalvenorViewModel;
import app.jalvenor.TripItemKt;
import app.zalvera.ArticleFeedViewModel;
import app.zalvera.IntroTransition;
import app.webview.Binding;
import app.webview.BridgeWebController;
import app.webview.ReadingViewport;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import text.paragraph.SplashState;

public final class CleanupTask implements N.G {
    public final int caseId;
    public final Object owner;
    public final Object arg;
    public final Object target;

    /**
     * caseId is the last parameter. Values 0 to 7 pick their own branch, and any other value falls
     * to the default branch.
     */
    public CleanupTask(Object obj, Object obj2, Object obj3, int i) {
        this.caseId = i;
        this.owner = obj;
        this.arg = obj2;
        this.target = obj3;
    }

    @Override // N.G
    public final void a() {
        Object obj = this.target;
        Object obj2 = this.arg;
        Object obj3 = this.owner;
        switch (this.caseId) {
            case 0:
                SplashState splashState = (SplashState) obj;
                ((androidx.lifecycle.O_2) obj3).m((LifecycleEventDispatcher) obj2);
                splashState.release();
                break;
            case 1:
                ((androidx.lifecycle.u_2) obj3).f().m((LifecycleEventDispatcher) obj2);
                CanvasListViewModel canvasListViewModel = (CanvasListViewModel) obj;
                IntroTransition currentTransition = canvasListViewModel.getCurrentTransition();
                // With no transition in progress nothing more happens. Otherwise the disposal is
                // logged with no extra pairs and the transition is finished.
                if (currentTransition != null) {
                    currentTransition.analytics.log("nav_retire", "owner_disposed", new Pair[0]);
                    canvasListViewModel.finishTransition(currentTransition);
                    break;
                }
                break;
            case 2:
                PendingRequest pendingRequest = null;
                List items = TripItemKt.defaultItems;
                JalvenorViewModel jalvenorViewModel = (JalvenorViewModel) obj3;
                // Two requests are cancelled: first the one held by arg, then the one inside
                // target's outcome, or null when that outcome is absent.
                jalvenorViewModel.cancelMemo((PendingRequest) ((N.b0_2) obj2).getValue());
                m3.n_2 outcome = (m3.n_2) ((N.b0_2) obj).getValue();
                if (outcome != null) {
                    pendingRequest = (PendingRequest) outcome.f;
                }
                jalvenorViewModel.cancelMemo(pendingRequest);
                break;
            case 3:
                W.f_2 contextState = (W.f_2) obj2;
                Map cache = contextState.a;
                W.e_2 contextEntry = (W.e_2) obj3;
                // The snapshot is saved only when the entry's b flag is set. An empty snapshot
                // removes the key instead of storing an empty map.
                if (contextEntry.b) {
                    Map snapshot = contextEntry.c.a();
                    if (snapshot.isEmpty()) {
                        cache.remove(contextEntry.a);
                    } else {
                        cache.put(contextEntry.a, snapshot);
                    }
                }
                contextState.b.remove(obj);
                break;
            case 4:
                BridgeWebController bridgeWebController = (BridgeWebController) obj2;
                Binding binding = bridgeWebController.currentDocument;
                ReadingViewport readingViewport = null;
                WebView webView = bridgeWebController.webView;
                // Without a bound document, or with an invalid grant, the viewport stays null and
                // the callback receives null. Inside, pendingSession is reused only when no
                // refresh is needed, pendingState is null and the session itself is non-null.
                if (binding != null && bridgeWebController.isGrantValid(binding)) {
                    // Fall back to the current scroll position when no pending session can be reused
                    if (bridgeWebController.needsRefresh || bridgeWebController.pendingState != null || (readingViewport = bridgeWebController.pendingSession) == null) {
                        // Scrollable distance in pixels. For example, content height 2000 at scale
                        // 1.5 in a 1000-pixel view gives 2000, and scrollY 500 then yields 0.25.
                        // Content that fits gives 0, and the fraction is set to 0 rather than
                        // dividing by zero.
                        float height = (webView.getContentHeight() * webView.getScale()) - webView.getHeight();
                        if (height < 0.0f) {
                            height = 0.0f;
                        }
                        double coerceInDouble = height > 0.0f ? ScreenComposablesKt.coerceInDouble(webView.getScrollY() / height, 0.0d, 1.0d) : 0.0d;
                        List list = n3.s_2.d;
                        readingViewport = new ReadingViewport(list, 0, 0.0d, coerceInDouble);
                    }
                }
                ((Function1) obj3).invoke(readingViewport);
                ((ArticleFeedViewModel) obj).pendingRead = null;
                // The released flag makes this teardown run once. A repeated a() still passes a
                // viewport to the callback and clears pendingRead, but skips this block.
                if (!bridgeWebController.released) {
                    bridgeWebController.reset();
                    bridgeWebController.released = true;
                    bridgeWebController.grantProvider = null;
                    webView.setOnScrollChangeListener(null);
                    ViewTreeObserver viewTreeObserver = bridgeWebController.layoutListener;
                    if (viewTreeObserver != null) {
                        // The pre-draw listener is removed only from a live observer. A dead one
                        // is simply dropped when layoutListener is cleared.
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver = bridgeWebController.layoutListener;
                        } else {
                            viewTreeObserver = null;
                        }
                        if (viewTreeObserver != null) {
                            viewTreeObserver.removeOnPreDrawListener(bridgeWebController.messageListener);
                        }
                    }
                    bridgeWebController.layoutListener = null;
                    bridgeWebController.lifecycle.m(bridgeWebController.lifecycleObserver);
                    // Loading is stopped before the WebView is destroyed, and both happen only
                    // after every listener and the lifecycle observer are detached.
                    webView.stopLoading();
                    webView.destroy();
                    break;
                }
                break;
            case 5:
                ((androidx.lifecycle.O_2) obj3).m((LifecycleStateObserver2) obj2);
                ((ArticleFeedViewModel) obj).setDataStore(null);
                break;
            case 6:
                ((androidx.lifecycle.O_2) obj3).m((LifecycleEventDispatcher) obj2);
                ((TripCreateViewModel) obj).setActive(false);
                break;
            case 7:
                ((X.s_2) obj3).remove(obj2);
                ((m.k_2) obj).d.g(obj2);
                break;
            // Any caseId outside 0 to 7 lands here. entry is handed on through navigator.b()
            // before it is removed from target.
            default:
                x1.N_2 navigator = (y1.m_2) obj3;
                x1.l_2 entry = (x1.l_2) obj2;
                navigator.b().b(entry);
                ((X.s_2) obj).remove(entry);
                break;
        }
    }
}
