/*
 * Holds an AtomicReference that starts at null, together with a fresh Q3.d_2.
 */
package app.ui.material;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicHolder {
    public final AtomicReference reference = new AtomicReference(null);
    public final Q3.d_2 queue = new Q3.d_2();
}
