/*
 * Keeps a default message d and a working message e. The constructor builds e from d.q() and
 * throws when d.n() is true. e() swaps in a fresh copy when e.n() is false, and c() freezes e. b()
 * and d_3() both call c() first.
 */
package com.google.crypto.tink.shaded.protobuf;

public abstract class z_2 implements Y_2, Cloneable {
    public final C_2 d;
    public C_2 e;

    public z_2(C_2 defaultInstance) {
        this.d = defaultInstance;
        if (defaultInstance.n()) {
            throw new IllegalArgumentException("Default instance must be immutable.");
        }
        this.e = defaultInstance.q();
    }

    public static void f(Object target, Object source) {
        h0_2.c.a(target.getClass()).c(target, source);
    }

    public final C_2 b() {
        C_2 result = c();
        // Throws m0_2 when C_2.m(result, true) is false; by this point c() has already frozen
        // result.
        if (!C_2.m(result, true)) {
            throw new m0_2();
        }
        return result;
    }

    // Freezes the current instance if it is still mutable and returns it.
    public final C_2 c() {
        if (!this.e.n()) {
            return this.e;
        }
        C_2 message = this.e;
        h0_2.c.a(message.getClass()).j(message);
        message.o();
        return this.e;
    }

    public final z_2 d_3() {
        z_2 builder = this.d.p();
        // The new builder gets this builder's frozen instance as its e, so the two builders share
        // that object until one of them calls e().
        builder.e = c();
        return builder;
    }

    // Replaces a frozen instance with a mutable copy of it.
    public final void e() {
        if (!this.e.n()) {
            C_2 copy = this.d.q();
            f(copy, this.e);
            this.e = copy;
        }
    }
}
