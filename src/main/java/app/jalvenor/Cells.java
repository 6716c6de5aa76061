/*
 * Value holder that wraps a list of cells as the CellsState implementation; two instances are
 * equal exactly when their lists are equal element by element.
 */
package app.jalvenor;

import java.util.ArrayList;

public final class Cells implements CellsState {

    public final ArrayList cells;

    public Cells(ArrayList arrayList) {
        // Stores the caller's list reference itself, so later changes to that list also change
        // equality and hash.
        this.cells = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Cells) {
            if (this.cells.equals(((Cells) obj).cells)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.cells.hashCode();
    }

    @Override
    public final String toString() {
        return "Cells(cells=" + this.cells + ")";
    }
}
