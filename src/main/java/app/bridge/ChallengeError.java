/*
 * Six error values that challenge operations can report.
 */
package app.bridge;

public enum ChallengeError {
    UNAVAILABLE,
    INVALID_CHALLENGE,
    STALE_GENERATION,
    BUSY,
    REJECTED,
    INVALID_RESPONSE
}
