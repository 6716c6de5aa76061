/*
 * Implements j_2 by keeping a duration, an empty insertion-ordered LinkedHashMap, and a Dispatcher
 * built from config.a and this object, which a() returns.
 */
package app.ui.material;

import app.auth.challenge.Dispatcher;

import s.j_2;
import s.k_2;

import java.util.LinkedHashMap;

public final class ScopedCache implements j_2 {
    public final long duration;
    public final LinkedHashMap entries;
    public final Dispatcher animator;

    public ScopedCache(k_2 config, long duration) {
        this.duration = duration;
        this.entries = new LinkedHashMap();
        // Built last, so duration and entries are already set when the Dispatcher receives this;
        // the animator field itself is still null at that moment.
        this.animator = new Dispatcher(7, config.a, this);
    }

    @Override
    public final L3.f_2 a() {
        return this.animator;
    }
}
