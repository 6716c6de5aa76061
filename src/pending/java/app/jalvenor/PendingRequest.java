/*
 * Holds a result code, two strings and a reply object. Its consumed flag starts false and is its
 * only mutable field.
 */
package app.jalvenor;

import I3.J_2;

public final class PendingRequest {
    public boolean consumed;
    public final int code;
    public final String message;
    public final String title;
    public final J_2 payload;

    public PendingRequest(int resultCode, String requesterName, String requesterPackage, J_2 replySender) {
        this.code = resultCode;
        // requesterName is stored as message and requesterPackage as title.
        this.message = requesterName;
        this.title = requesterPackage;
        this.payload = replySender;
    }
}
