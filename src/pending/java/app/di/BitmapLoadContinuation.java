/*
 * Holds the locals that ReadinessState.loadBitmap keeps across its suspension points. When
 * resumed, it calls that static method again with itself as the continuation.
 */
package app.di;

import android.graphics.Bitmap;

import app.image.ImageLoader;
import app.image.ImageStream;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspension state of ReadinessState.loadBitmap.
public final class BitmapLoadContinuation extends ContinuationImpl {

    public ReadinessState service;
    public ComposableLambdas caller;
    public ImageLoader loader;
    public ImageStream stream;
    public Bitmap bitmap;
    public Object result;
    public int label;
    public final ReadinessState owner;

    public BitmapLoadContinuation(ReadinessState owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this call as a resumption, and the OR leaves the lower bits
        // of label exactly as they were.
        label |= Integer.MIN_VALUE;
        return ReadinessState.loadBitmap(owner, null, 0, this);
    }
}
