/*
 * Wraps an email address as a ShareLink whose toString never shows it.
 */
package app.trip.ui2;

public final class EmailBind implements ShareLink {
    public final String email;

    public EmailBind(String str) {
        this.email = str;
    }

    public final String toString() {
        return "EmailBind(<redacted>)";
    }
}
