/*
 * Version triple ordered by packing major, minor and patch into one BigInteger, 16 bits apart.
 * Equality and hashing also use only the three numbers, so the preRelease label affects toString
 * alone.
 */
package util.version

import java.math.BigInteger

internal class SemanticVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val preRelease: String
) : Comparable<SemanticVersion> {
    /**
     * For 1.2.3: ((1 shl 16) + 2) shl 16 + 3 = 4295098371. A minor or patch of 65536 or more
     * carries into the next field.
     */
    private val bigInteger: BigInteger by lazy {
        val item1 = BigInteger.valueOf(major.toLong())
        val shift1 = item1 shl 16

        val item2 = BigInteger.valueOf(minor.toLong())
        val added = item2 + shift1
        val shift2 = added shl 16

        BigInteger.valueOf(patch.toLong()) + shift2
    }

    override fun compareTo(other: SemanticVersion): Int {
        return bigInteger.compareTo(other.bigInteger)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SemanticVersion) return false
        return major == other.major && minor == other.minor && patch == other.patch
    }

    override fun hashCode(): Int {
        return (((17 * 31 + major) * 31) + minor) * 31 + patch
    }

    override fun toString(): String {
        val suffix = if (preRelease.isNotBlank()) "-$preRelease" else ""
        return "$major.$minor.$patch$suffix"
    }

    companion object {
        val DEFAULT = SemanticVersion(0, 1, 0, "")
        val V_0_0_0 = SemanticVersion(0, 0, 0, "")
        val V_1_0_0 = SemanticVersion(1, 0, 0, "")
    }
}
