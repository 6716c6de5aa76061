/*
 * Four action kinds; the two switch-map tables index their case numbers by ordinal.
 */
package app.jalvenor;

public enum ActionType {
    UPDATE,
    NOTE,
    CLEAR,
    CLEAR_SYNCED
}
