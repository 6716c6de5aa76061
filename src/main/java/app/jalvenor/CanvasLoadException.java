/*
 * Checked exception with no message, cause or fields of its own.
 */
package app.jalvenor;

public final class CanvasLoadException extends Exception {

    public CanvasLoadException() {
        super();
    }
}
