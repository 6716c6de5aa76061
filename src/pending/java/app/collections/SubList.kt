/*
 * Window from offset until end over a backing list; every index is translated by adding offset
 * before the backing list is used. This object's own inserts and removals adjust end so size
 * follows them, while changes made to backing by other means do not move end. A nested subList
 * uses this window as its backing, so offsets add up layer by layer.
 */
package app.collections

import app.jalvenor.ui.JalvenorUi

internal class SubList(
    val backing: MutableList<Any?>,
    val offset: Int,
    var end: Int,
) : MutableList<Any?> {

    override fun get(index: Int): Any? {
        JalvenorUi.checkElementIndex(this, index)
        return backing[index + offset]
    }

    override val size: Int get() = end - offset

    override fun add(index: Int, element: Any?) { backing.add(index + offset, element)
        end++ }

    /**
     * Inserts at backing position end, just after the window's last element, then widens the
     * window.
     */
    override fun add(element: Any?): Boolean { backing.add(end++, element)
        return true }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean { backing.addAll(index + offset, elements)
        end += elements.size
        // The result reflects only whether elements was non-empty.
        return elements.size > 0 }

    override fun addAll(elements: Collection<Any?>): Boolean { backing.addAll(end, elements)
        end += elements.size
        return elements.size > 0 }

    /**
     * Removes from end - 1 down to offset so earlier indices stay valid: offset 2 and end 5 remove
     * 4, 3, 2 and set end to 2.
     */
    override fun clear() { for (i in end - 1 downTo offset) backing.removeAt(i)
        end = offset }

    override fun listIterator(): MutableListIterator<Any?> = IndexedListIterator(this, 0)

    override fun listIterator(index: Int): MutableListIterator<Any?> = IndexedListIterator(this, index)

    override fun contains(element: Any?): Boolean { for (i in offset until end) if (backing[i] == element) return true
        return false }

    override fun containsAll(elements: Collection<Any?>): Boolean = elements.all(::contains)

    /**
     * Returns the index within the window: a match at backing index 4 with offset 2 gives 2.
     */
    override fun indexOf(element: Any?): Int { for (i in offset until end) if (backing[i] == element) return i - offset
        return -1 }

    override fun isEmpty(): Boolean = size == 0

    override fun iterator(): MutableIterator<Any?> = IndexedListIterator(this, 0)

    override fun lastIndexOf(element: Any?): Int { for (i in end - 1 downTo offset) if (backing[i] == element) return i - offset
        return -1 }

    override fun remove(element: Any?): Boolean { for (i in offset until end) if (backing[i] == element) { backing.removeAt(i)
        end--
        return true }
        return false }

    override fun removeAll(elements: Collection<Any?>): Boolean { val before = end
        // Walks backwards like clear and shrinks end once for each removal.
        for (i in end - 1 downTo offset) if (backing[i] in elements) { backing.removeAt(i)
            end-- }
        return before != end }

    override fun removeAt(index: Int): Any? { JalvenorUi.checkElementIndex(this, index)
        return backing.removeAt(index + offset).also { end-- } }

    override fun retainAll(elements: Collection<Any?>): Boolean { val before = end
        for (i in end - 1 downTo offset) if (backing[i] !in elements) { backing.removeAt(i)
            end-- }
        return before != end }

    override fun set(index: Int, element: Any?): Any? { JalvenorUi.checkElementIndex(this, index)
        return backing.set(index + offset, element) }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> { JalvenorUi.checkRangeIndices(this, fromIndex, toIndex)
        // The nested list takes this window as its backing, so its indices are relative to this
        // window and each level adds its own offset.
        return SubList(this, fromIndex, toIndex) }
}
