/*
 * Base for a list whose changes (addAt, plus, removeAt, replaceAt, removeIf) each return a
 * PersistentList rather than altering this one. Membership goes through indexOf, iteration through
 * listIterator(0), and a bulk add goes through a builder from builder() whose i() yields the
 * resulting list. subList wraps this list in a Q.a_2 view.
 */
package R;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class PersistentList extends n3.d_2 implements List, Collection, A3.a_2 {

    public final boolean contains(Object element) {
        return indexOf(element) != -1;
    }

    public final boolean containsAll(Collection elements) {
        Iterable iterable = (Iterable) elements;
        // An empty collection is contained in any list, so the result is true without iterating.
        if (iterable instanceof Collection && ((Collection) iterable).isEmpty()) {
            return true;
        }
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            if (!contains(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    public abstract PersistentList addAt(int index, Object element);

    public abstract PersistentList plus(Object element);

    public final Iterator iterator() {
        return listIterator(0);
    }

    /**
     * Adds every element through one builder instead of chaining plus calls, then returns the list
     * that i() produces.
     */
    public PersistentList plusAll(Collection elements) {
        R.f_2 builder = builder();
        builder.addAll(elements);
        return builder.i();
    }

    public abstract R.f_2 builder();

    public final ListIterator listIterator() {
        return listIterator(0);
    }

    public abstract PersistentList removeIf(R.b_2 predicate);

    public abstract PersistentList removeAt(int index);

    public abstract PersistentList replaceAt(int index, Object element);

    public final List subList(int fromIndex, int toIndex) {
        return new Q.a_2(this, fromIndex, toIndex);
    }

    public PersistentList() {
        super(0);
    }
}
