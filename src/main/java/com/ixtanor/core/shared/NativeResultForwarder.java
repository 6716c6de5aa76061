/*
 * Implements the NativeCore result callback by passing each NativeResult straight on to
 * NativeCoreClient.deliverResult, with no state, filtering or reordering.
 */
package com.ixtanor.core.shared;

/** Hands every native result on to {@link NativeCoreClient}. */
public final class NativeResultForwarder implements com.ixtanor.core.shared.NativeCore.ResultCallback {
    
    public NativeResultForwarder() {
        super();
    }
    
    @java.lang.Override()
    public final void onResult(@org.jetbrains.annotations.NotNull()
    com.ixtanor.core.shared.NativeResult result) {
        com.ixtanor.core.shared.NativeCoreClient.deliverResult(result);
    }
}
