/*
 * Three save outcomes: saved, failed, or a refresh being required.
 */
package app.jalvenor;

public enum SaveResult {
    SAVED,
    FAILED,
    REFRESH_REQUIRED
}
