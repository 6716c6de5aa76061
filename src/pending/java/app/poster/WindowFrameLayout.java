/*
 * A FrameLayout that exposes the Window given to its constructor through DialogWindowProvider, so
 * Compose content inside it can reach that window.
 */
package app.poster;

import android.content.Context;
import android.view.Window;
import android.widget.FrameLayout;
import androidx.compose.ui.window.DialogWindowProvider;

public final class WindowFrameLayout extends FrameLayout implements DialogWindowProvider {
    public final Window window;

    public WindowFrameLayout(Context context, Window window) {
        super(context);
        this.window = window;
    }

    @Override
    public Window getWindow() {
        return this.window;
    }
}
