/*
 * Empty marker type for cell state; Cells implements it.
 */
package app.jalvenor;

public interface CellsState {
}
