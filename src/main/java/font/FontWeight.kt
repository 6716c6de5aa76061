/*
 * Wraps an integer font weight limited to 1..1000, with ordering, equality and hashing all based
 * on that one number, and the companion holds shared instances for common weights.
 */
package font

class FontWeight(
    val weight: Int
) : Comparable<FontWeight> {
    init {
        // Bounds are inclusive, so 1 and 1000 pass while 0 or 1001 throw IllegalArgumentException
        // when the object is built.
        require(weight in 1..1000) { "Font weight can be in range [1, 1000]. Current value: $weight" }
    }

    override fun compareTo(other: FontWeight): Int = weight.compareTo(other.weight)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontWeight) return false
        return weight == other.weight
    }

    /**
     * Equal weights give equal hashes because the hash is the weight itself, matching equals.
     */
    override fun hashCode(): Int = weight

    override fun toString(): String = "FontWeight(weight=$weight)"

    companion object {
        val Normal: FontWeight = FontWeight(400)
        val Medium: FontWeight = FontWeight(500)
        val SemiBold: FontWeight = FontWeight(600)
        val Bold: FontWeight = FontWeight(700)

        /**
         * W600 is the same instance as SemiBold, so === holds between them.
         */
        val W600: FontWeight = SemiBold

        init {
            listOf(
                FontWeight(100),
                FontWeight(200),
                FontWeight(300),
                Normal,
                Medium,
                SemiBold,
                Bold,
                FontWeight(800),
                FontWeight(900)
            )
        }
    }
}
