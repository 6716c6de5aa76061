/*
 * Starts a request under an id the caller supplies, and cancels it by that same id.
 */
package com.ixtanor.core.shared;

public interface HttpTransport {
    void cancel(long requestId);

    void start(long requestId, String method, String url, String[] headers, byte[] body, int options);
}
