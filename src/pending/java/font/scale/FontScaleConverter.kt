/*
 * Converts font sizes between sp and dp by interpolating over two paired lookup tables. Equality
 * and hashing compare table contents, so two converters with equal tables are treated as equal.
 */
package font.scale

import interpolation.interpolateCurve

class FontScaleConverter(
    @JvmField val fromSpValues: FloatArray,
    @JvmField val toDpValues: FloatArray,
) : ScaleConverter {

    init {
        // Each from value pairs with the to value at the same index, so the lengths must match. An
        // empty table throws IllegalArgumentException.
        require(fromSpValues.size == toDpValues.size && fromSpValues.isNotEmpty()) {
            "Array lengths must match and be nonzero"
        }
    }

    /**
     * This is the reverse lookup: the same curve with the two arrays swapped.
     */
    override fun dpToSp(dp: Float): Float =
        interpolateCurve(dp, toDpValues, fromSpValues)

    override fun spToDp(sp: Float): Float =
        interpolateCurve(sp, fromSpValues, toDpValues)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is FontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) &&
            toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        var result = fromSpValues.contentHashCode()
        result = 31 * result + toDpValues.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
            "fromSpValues=" + fromSpValues.contentToString() +
            ", " +
            "toDpValues=" + toDpValues.contentToString() +
            '}'
    }
}
