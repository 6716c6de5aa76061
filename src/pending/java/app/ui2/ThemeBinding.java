/*
 * Pairs a MutableState2 theme with a WebMessageAdapter style; both references are fixed at
 * construction.
 */
package app.ui2;

import app.ui.callbacks.MutableState2;

import app.webmessage.WebMessageAdapter;

public final class ThemeBinding {
    public final MutableState2 theme;
    public final WebMessageAdapter style;

    public ThemeBinding(MutableState2 theme, WebMessageAdapter style) {
        this.theme = theme;
        this.style = style;
    }
}
