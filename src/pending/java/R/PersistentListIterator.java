/*
 * A list iterator over a mutable vector builder f_2, whose elements sit in a trie rooted at its
 * field i plus a tail array j. The position d and limit e are inherited from a_2. Positions below
 * the root size come from the trie iterator j_2, and the remaining positions come from the tail.
 * Each call first compares expectedModCount with the builder's l() to detect changes made
 * elsewhere. add, remove and set take the new count themselves and rebuild the trie iterator
 * through resetTrieIterator.
 */
package R;

import R.a_2;
import R.f_2;
import R.j_2;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

public final class PersistentListIterator extends a_2 {
    /**
     * The builder being walked; add, remove and set write straight into it.
     */
    public final f_2 vector;
    /**
     * The builder's l() as last seen here; any mismatch throws ConcurrentModificationException.
     */
    public int expectedModCount;
    /**
     * Index of the element last returned by next or previous. It is -1 at the start and after add
     * or remove, so a following remove or set throws IllegalStateException.
     */
    public int lastIndex;
    /**
     * Walks the root part; it is null when the builder has no root, and then every element comes
     * from the tail.
     */
    public j_2 trieIterator;

    public final void checkForComodification() {
        if (this.expectedModCount != this.vector.l()) {
            throw new ConcurrentModificationException();
        }
    }

    @Override // java.util.ListIterator
    public final void add(Object element) {
        checkForComodification();
        // Inserts at the cursor and steps past the new element, so a following next returns the
        // element that used to be at the cursor.
        int index = this.d;
        f_2 persistentVectorBuilder = this.vector;
        persistentVectorBuilder.add(index, element);
        this.d++;
        this.e = persistentVectorBuilder.b();
        // Adopting the builder's new count lets this iterator's own insert pass the next check.
        this.expectedModCount = persistentVectorBuilder.l();
        this.lastIndex = -1;
        resetTrieIterator();
    }

    // Re-targets the trie iterator at the current position; elements past the root live in the tail array.
    public final void resetTrieIterator() {
        f_2 persistentVectorBuilder = this.vector;
        Object[] root = persistentVectorBuilder.i;
        if (root == null) {
            this.trieIterator = null;
            return;
        }
        // rootSize is the number of elements held in the trie: k minus one, rounded down to a
        // multiple of 32. For example, k=70 gives 69 & -32 = 64, and k=64 gives 63 & -32 = 32, so
        // the tail always keeps 1 to 32 elements.
        int rootSize = (persistentVectorBuilder.k - 1) & (-32);
        int index = this.d;
        // A cursor inside the tail is clamped to the root end. For example, index 66 with rootSize
        // 64 becomes 64, and the trie iterator then rests at its end.
        if (index > rootSize) {
            index = rootSize;
        }
        // Height from the shift g, at five bits per level: g=0 gives 1 level and g=5 gives 2.
        int height = (persistentVectorBuilder.g / 5) + 1;
        j_2 trieIterator = this.trieIterator;
        // The first call builds a j_2; later calls reuse it and overwrite its fields.
        if (trieIterator == null) {
            this.trieIterator = new j_2(root, index, rootSize, height);
            return;
        }
        trieIterator.d = index;
        trieIterator.e = rootSize;
        trieIterator.f = height;
        // The path array is reallocated only when the trie is taller than its current length.
        if (trieIterator.g.length < height) {
            trieIterator.g = new Object[height];
        }
        trieIterator.g[0] = root;
        // No trie element exists at rootSize itself, so at the root end b is called with index-1
        // and h is set; otherwise b is called with index.
        int atEnd = index == rootSize ? 1 : 0;
        trieIterator.h = atEnd != 0;
        trieIterator.b(index - atEnd, 1);
    }

    @Override // java.util.ListIterator
    public final Object next() {
        checkForComodification();
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int index = this.d;
        // Remembered so that a following remove or set acts on the element just returned.
        this.lastIndex = index;
        j_2 trieIterator = this.trieIterator;
        f_2 persistentVectorBuilder = this.vector;
        // Without a trie, every element sits in the tail at its own index.
        if (trieIterator == null) {
            Object[] tail = persistentVectorBuilder.j;
            this.d = index + 1;
            return tail[index];
        }
        if (trieIterator.hasNext()) {
            this.d++;
            return trieIterator.next();
        }
        // Once the trie is used up, tail positions are offset by the trie's e. For example,
        // position 65 with rootSize 64 reads tail[1].
        Object[] tail = persistentVectorBuilder.j;
        int current = this.d;
        this.d = current + 1;
        return tail[current - trieIterator.e];
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        checkForComodification();
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        int index = this.d;
        // previous returns the element before the cursor, so that element is what remove or set
        // will then act on.
        this.lastIndex = index - 1;
        j_2 trieIterator = this.trieIterator;
        f_2 persistentVectorBuilder = this.vector;
        if (trieIterator == null) {
            Object[] tail = persistentVectorBuilder.j;
            int previousIndex = index - 1;
            this.d = previousIndex;
            return tail[previousIndex];
        }
        int rootSize = trieIterator.e;
        // Cursor 66 with rootSize 64 returns tail[1], which is element 65; a cursor at or below
        // rootSize steps back through the trie.
        if (index > rootSize) {
            Object[] tail = persistentVectorBuilder.j;
            int previousIndex = index - 1;
            this.d = previousIndex;
            return tail[previousIndex - rootSize];
        }
        this.d = index - 1;
        return trieIterator.previous();
    }

    @Override // java.util.ListIterator
    public final void remove() {
        checkForComodification();
        int index = this.lastIndex;
        if (index == -1) {
            throw new IllegalStateException();
        }
        f_2 persistentVectorBuilder = this.vector;
        persistentVectorBuilder.f(index);
        int removedIndex = this.lastIndex;
        // After next, the removed element lies before the cursor, so the cursor moves back onto
        // its slot. For example, next at 5 leaves d=6 and lastIndex=5, and the removal sets d=5.
        // After previous, the cursor already sits there.
        if (removedIndex < this.d) {
            this.d = removedIndex;
        }
        this.e = persistentVectorBuilder.b();
        this.expectedModCount = persistentVectorBuilder.l();
        // Cleared so that a second remove without a move in between throws.
        this.lastIndex = -1;
        resetTrieIterator();
    }

    @Override // java.util.ListIterator
    public final void set(Object element) {
        checkForComodification();
        int index = this.lastIndex;
        if (index == -1) {
            throw new IllegalStateException();
        }
        f_2 persistentVectorBuilder = this.vector;
        // lastIndex is kept here, so set may be called again for the same element.
        persistentVectorBuilder.set(index, element);
        // Re-reading the count keeps this iterator's own write from failing the next check.
        this.expectedModCount = persistentVectorBuilder.l();
        resetTrieIterator();
    }

    /**
     * Starts at index with limit k and no last element, and aims the trie iterator before the
     * first call.
     */
    public PersistentListIterator(f_2 vector, int index) {
        super(index, vector.k);
        this.vector = vector;
        this.expectedModCount = vector.l();
        this.lastIndex = -1;
        resetTrieIterator();
    }
}
