/*
 * Receives a request's outcome by its id: status code, headers, body and failure code.
 */
package com.ixtanor.core.shared;

public interface HttpReporter {
    void complete(long requestId, int statusCode, String[] headers, byte[] body, int failure);
}
