/*
 * Four install states: unknown, installed, not installed, or needing configuration.
 */
package app.bridge;

public enum InstallState {
    UNKNOWN,
    INSTALLED,
    NOT_INSTALLED,
    CONFIGURATION_REQUIRED
}
