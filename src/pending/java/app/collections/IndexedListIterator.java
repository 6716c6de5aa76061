/*
 * ListIterator over a List, driven by a cursor index that sits between elements, so nextIndex is
 * index and previousIndex is index minus one. Bounds checks are left to the list's own get, add,
 * remove and set.
 */
package app.collections;

import java.util.List;
import java.util.ListIterator;

public final class IndexedListIterator implements ListIterator, A3.a_2 {
    public final Object list;
    public int index;
    /**
     * Direction of the last move: 1 after next, -1 after previous, 0 before any move. remove and
     * set use it to find the element last returned.
     */
    private int lastMove;

    public IndexedListIterator(List list, int index) {
        this.list = list;
        this.index = index;
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        ((List) this.list).add(this.index, obj);
        // Stepping past the inserted element means a following next() still returns the element
        // that was already after the cursor.
        this.index++;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final boolean hasNext() {
        return this.index < ((List) this.list).size();
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        int i = this.index;
        this.index = i + 1;
        this.lastMove = 1;
        return ((List) this.list).get(i);
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.index;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        List list = (List) this.list;
        int i = this.index - 1;
        this.index = i;
        this.lastMove = -1;
        return list.get(i);
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        return this.index - 1;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final void remove() {
        // Unless the last move was previous(): step back onto the returned element, then remove it.
        if (this.lastMove != -1) {
            this.index--;
        }
        ((List) this.list).remove(this.index);
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        ((List) this.list).set(this.lastMove == 1 ? this.index - 1 : this.index, obj);
    }
}
