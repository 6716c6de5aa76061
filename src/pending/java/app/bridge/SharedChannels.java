/*
 * Creates one static X0_2 at class load, built from PreviewState.INSTANCE.
 */
package app.bridge;

import N.X0_2;

public abstract class SharedChannels {
    public static final X0_2 channel;

    static {
        PreviewState stub = PreviewState.INSTANCE;
        channel = new X0_2(stub);
    }
}
