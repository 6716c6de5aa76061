/*
 * Growable array-backed list of nullable values. array holds the elements in slots 0 until length,
 * and every insert first calls ensureCapacity to grow it. Removals and clear null out the slots
 * they free. asList wraps the builder in a cached ListView that forwards the MutableList
 * operations here, so the builder and its view see the same contents.
 */
package app.collections

import java.util.Arrays

internal class ListBuilder(
    var array: Array<Any?>,
) : RandomAccess {
    var length: Int = 0
    var view: ListView? = null

    fun ensureCapacity(minCapacity: Int) {
        // Doubles the capacity, or uses the requested size if that is larger: with 4 slots,
        // needing 5 gives 8; with 0 slots, needing 1 gives 1.
        if (array.size < minCapacity) array = array.copyOf(maxOf(minCapacity, array.size * 2))
    }

    /**
     * The view is created once and cached, so every call returns the same ListView.
     */
    fun asList(): MutableList<Any?> { val list = view ?: ListView(this)
        view = list
        return list }

    fun add(element: Any?) { ensureCapacity(length + 1)
        array[length++] = element }

    fun insert(index: Int, element: Any?) { ensureCapacity(length + 1)
        // Shifts the tail right by one: inserting at 1 into length 3 moves slots 1..2 to 2..3.
        if (index != length) array.copyInto(array, index + 1, index, length)
        array[index] = element
        length++ }

    fun insertList(elements: List<Any?>, index: Int) { if (elements.isEmpty()) return
        ensureCapacity(length + elements.size)
        if (index != length) array.copyInto(array, index + elements.size, index, length)
        for (i in elements.indices) array[index + i] = elements[i]
        length += elements.size }

    fun insertBuilder(index: Int, elements: ListBuilder) { if (elements.isEmpty()) return
        ensureCapacity(length + elements.length)
        if (index != length) array.copyInto(array, index + elements.length, index, length)
        // Copies only the first elements.length slots of the other builder.
        elements.array.copyInto(array, index, 0, elements.length)
        length += elements.length }

    fun insertCollection(index: Int, elements: Collection<Any?>): Boolean { if (elements.isEmpty()) return false
        ensureCapacity(length + elements.size)
        if (index != length) array.copyInto(array, index + elements.size, index, length)
        var i = index
        for (e in elements) array[i++] = e
        length += elements.size
        return true }

    fun indexOf(element: Any?): Int { for (i in 0 until length) if (element == array[i]) return i
        return -1 }

    fun contains(element: Any?): Boolean { for (i in 0 until length) if (array[i] == element) return true
        return false }

    fun isEmpty(): Boolean = length == 0

    fun isNotEmpty(): Boolean = length != 0

    fun remove(element: Any?): Boolean { val i = indexOf(element)
        if (i >= 0) { removeAt(i)
            return true }
        return false }

    fun removeAt(index: Int): Any? { val previous = array[index]
        if (index != length - 1) array.copyInto(array, index, index + 1, length)
        // Nulls the freed last slot so the array keeps no reference to the removed element.
        array[--length] = null
        return previous }

    fun removeRange(fromIndex: Int, toIndex: Int) { if (toIndex > fromIndex) {
        // Example: with length 6, removing 1 until 3 moves slots 3..5 to 1..3, nulls slots 4 and 5
        // and sets length to 4.
        if (toIndex < length) array.copyInto(array, fromIndex, toIndex, length)
        val newLength = length - (toIndex - fromIndex)
        for (i in newLength until length) array[i] = null
        length = newLength
    } }

    fun clear() { for (i in length - 1 downTo 0) array[i] = null
        length = 0 }

    /**
     * Sorts only the live slots 0 until length.
     */
    fun sort(comparator: Comparator<Any?>) { Arrays.sort(array, 0, length, comparator) }
}
