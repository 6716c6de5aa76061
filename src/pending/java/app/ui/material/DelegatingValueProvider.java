/*
 * Implements v0 by wrapping the given v0 through N.d_2.R with N.V_2.i. Each of the four
 * measurements reads the wrapper's current value and forwards to it, so answers follow whatever v0
 * the wrapper holds at call time.
 */
package app.ui.material;

import N.i0_2;

import t.v0;

import androidx.compose.ui.unit.LayoutDirection;

public final class DelegatingValueProvider implements v0 {
    public final i0_2 delegate;

    public DelegatingValueProvider(v0 delegate) {
        this.delegate = N.d_2.R(delegate, N.V_2.i);
    }

    @Override
    public final int a(T0.b_2 density) {
        // The cast runs on every read, so a value of another type fails here with
        // ClassCastException.
        return ((v0) this.delegate.getValue()).a(density);
    }

    @Override
    public final int b(T0.b_2 density, LayoutDirection direction) {
        return ((v0) this.delegate.getValue()).b(density, direction);
    }

    @Override
    public final int c(T0.b_2 density) {
        return ((v0) this.delegate.getValue()).c(density);
    }

    @Override
    public final int d(T0.b_2 density, LayoutDirection direction) {
        return ((v0) this.delegate.getValue()).d(density, direction);
    }
}
