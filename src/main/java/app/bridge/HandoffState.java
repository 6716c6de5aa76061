/*
 * Single-value enum whose only state is HANDED_OFF.
 */
package app.bridge;

public enum HandoffState {
    HANDED_OFF
}
