package app.jalvenor;

import kotlin.text.Regex;

/**
 * The pattern is unanchored, so whole-string checks need a full-match call.
 */
public abstract class IdPatterns {
    // Either a 12-character lowercase hex id or a 22-128 character URL-safe token.
    public static final Regex idPattern = new Regex("(?:[a-f0-9]{12}|[A-Za-z0-9_-]{22,128})");
}
