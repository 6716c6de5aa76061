/*
 * Shared WebMessageAdapter built with 21 and false. Its delegate is set from
 * requestInitialization() only when o1.h_2.c() returns true, and is null otherwise.
 */
package app.ui2;

import app.webmessage.WebMessageAdapter;

public final class DefaultConfig {
    public static final WebMessageAdapter DEFAULT_CONFIG;

    static {
        WebMessageAdapter webMessageAdapter = new WebMessageAdapter(21, false);
        webMessageAdapter.delegate = o1.h_2.c() ? webMessageAdapter.requestInitialization() : null;
        DEFAULT_CONFIG = webMessageAdapter;
    }
}
