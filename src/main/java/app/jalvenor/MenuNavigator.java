/*
 * Serves as the cleanup half of a Compose disposable effect. When disposed, it pops one fixed page
 * name from the PageTracker, chosen by the variant given at construction.
 */
package app.jalvenor;

import androidx.compose.runtime.DisposableEffectResult;
import dalvorix.PageTracker;

/** Reports one of four pages to the page tracker, selected by {@code variant}. */
public final class MenuNavigator implements DisposableEffectResult {
    /**
     * Values 0, 1 and 2 each select their own page, and any other value, negative included, falls
     * to the "miniprogram_me" page.
     */
    public final int variant;
    public final PageTracker navigator;

    public MenuNavigator(PageTracker pageTracker, int i) {
        this.variant = i;
        this.navigator = pageTracker;
    }

    @Override
    public final void dispose() {
        switch (this.variant) {
            case 0: {
                PageTracker navigator = this.navigator;
                // A null tracker makes dispose do nothing; each branch checks for this on its own.
                if (navigator != null) {
                    navigator.popPage("canvas_workspace");
                }
                return;
            }
            case 1: {
                PageTracker navigator = this.navigator;
                if (navigator != null) {
                    navigator.popPage("miniprogram_collaboration");
                }
                return;
            }
            case 2: {
                PageTracker navigator = this.navigator;
                if (navigator != null) {
                    navigator.popPage("miniprogram_expense");
                }
                return;
            }
            default: {
                PageTracker navigator = this.navigator;
                if (navigator != null) {
                    navigator.popPage("miniprogram_me");
                }
                return;
            }
        }
    }
}
