/*
 * Single static v_2, created once at class load and shared.
 */
package app.ui.material;

import n.v_2;

public abstract class DefaultSpecs {
    public static final v_2 defaultSpec = new v_2(0.1f, 0.1f, 0.0f, 1.0f);
}
