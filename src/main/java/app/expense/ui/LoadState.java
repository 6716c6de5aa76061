/*
 * Three load states; StateSwitchMaps maps their ordinals to switch case numbers.
 */
package app.expense.ui;

public enum LoadState {
    LOADING,
    READY,
    FAILED
}
