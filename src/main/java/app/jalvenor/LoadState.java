/*
 * Four load states; OwnerStateReset clears owner state on FAILED or DENIED.
 */
package app.jalvenor;

public enum LoadState {
    LOADING,
    READY,
    DENIED,
    FAILED
}
