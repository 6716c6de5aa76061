package webview.compat

/** A growing list of bits, most significant bit of each appended value first. */
class BitArrayBuilder(initialCapacity: Int) {
    val bits: MutableList<Boolean> = ArrayList(initialCapacity)

    fun appendBits(value: Int, count: Int) {
        for (i in count - 1 downTo 0) {
            bits.add((value ushr i) and 1 != 0)
        }
    }
}
