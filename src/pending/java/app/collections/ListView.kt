/*
 * MutableList view over a ListBuilder: size is builder.length, and reads and set go straight to
 * builder.array, so a change made through either one shows in the other. Single and bulk mutations
 * forward to the builder's insert and remove methods, and removeAll and retainAll loop over it.
 * Iterators and subList wrap this view in IndexedListIterator and SubList.
 */
package app.collections

import app.jalvenor.ui.JalvenorUi

internal class ListView(val builder: ListBuilder) : MutableList<Any?> {

    override fun get(index: Int): Any? {
        JalvenorUi.checkElementIndex(this, index)
        // Reads builder.array directly after the index is passed to JalvenorUi.checkElementIndex.
        return builder.array[index]
    }

    override val size: Int get() = builder.length

    override fun add(index: Int, element: Any?) {
        builder.insert(index, element)
    }

    override fun add(element: Any?): Boolean {
        builder.add(element)
        return true
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean = builder.insertCollection(index, elements)

    /**
     * Appends at the end and returns false for an empty collection.
     */
    override fun addAll(elements: Collection<Any?>): Boolean = builder.insertCollection(builder.length, elements)

    override fun clear() {
        builder.clear()
    }

    override fun contains(element: Any?): Boolean = builder.contains(element)

    override fun containsAll(elements: Collection<Any?>): Boolean {
        for (element in elements) if (!builder.contains(element)) return false
        return true
    }

    override fun indexOf(element: Any?): Int = builder.indexOf(element)

    override fun isEmpty(): Boolean = builder.isEmpty()

    override fun iterator(): MutableIterator<Any?> = IndexedListIterator(this, 0)

    override fun lastIndexOf(element: Any?): Int {
        for (i in builder.length - 1 downTo 0) if (element == builder.array[i]) return i
        return -1
    }

    override fun listIterator(): MutableListIterator<Any?> = IndexedListIterator(this, 0)

    override fun listIterator(index: Int): MutableListIterator<Any?> = IndexedListIterator(this, index)

    override fun remove(element: Any?): Boolean = builder.remove(element)

    override fun removeAll(elements: Collection<Any?>): Boolean {
        if (elements.isEmpty()) return false
        val before = builder.length
        // Removes every occurrence of each element: [a, b, a] minus [a] leaves [b] and returns
        // true.
        for (element in elements) while (builder.remove(element)) { }
        return before != builder.length
    }

    override fun removeAt(index: Int): Any? {
        JalvenorUi.checkElementIndex(this, index)
        return builder.removeAt(index)
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        val before = builder.length
        // Walks backwards so that removing at i shifts only slots already visited; an empty
        // collection removes everything.
        for (i in before - 1 downTo 0) if (builder.array[i] !in elements) builder.removeAt(i)
        return before != builder.length
    }

    override fun set(index: Int, element: Any?): Any? {
        JalvenorUi.checkElementIndex(this, index)
        // Returns the old value after overwriting its slot.
        return builder.array[index].also { builder.array[index] = element }
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
        JalvenorUi.checkRangeIndices(this, fromIndex, toIndex)
        return SubList(this, fromIndex, toIndex)
    }
}
