/*
 * Acts as a no-argument function whose result depends on the kind fixed at construction; kind 0
 * returns a new PreviewContinuation on every call.
 */
package app.di;

import app.net.PreviewContinuation;

import kotlin.jvm.functions.Function0;

// Creates the object selected by kind; unknown kinds give null.
public final class ObjectFactory implements Function0 {

    public final int kind;

    public ObjectFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                return new PreviewContinuation();
            }
        }
        return null;
    }
}
