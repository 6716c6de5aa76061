/*
 * Checks QrCode.encode against structural rules of the QR standard rather than a stored image.
 * Grids are indexed grid[y][x], with true meaning dark. formatBits rebuilds the 15-bit format word
 * from either of its copies, and assertFinder checks one 7x7 finder pattern.
 */
package qrcode

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class QrCodeTest {
    private fun formatBits(grid: Array<BooleanArray>, second: Boolean): Int {
        val size = grid.size
        // Bit i of the format word, at the places the QR standard gives (grid[y][x]).
        val cells = (0 until 15).map { i ->
            if (!second) when {
                i <= 5 -> 8 to i
                i == 6 -> 8 to 7
                i == 7 -> 8 to 8
                i == 8 -> 7 to 8
                else -> (14 - i) to 8
            } else if (i < 8) (size - 1 - i) to 8 else 8 to (size - 15 + i)
        }
        return cells.foldIndexed(0) { i, acc, (x, y) -> if (grid[y][x]) acc or (1 shl i) else acc }
    }

    private fun assertFinder(grid: Array<BooleanArray>, left: Int, top: Int) {
        for (dy in 0..6) for (dx in 0..6) {
            // Rings 0, 1 and 3 from the centre must be dark, and ring 2 light.
            val ring = maxOf(kotlin.math.abs(dx - 3), kotlin.math.abs(dy - 3))
            assertEquals("finder at $left,$top ($dx,$dy)", ring != 2, grid[top + dy][left + dx])
        }
    }

    @Test
    fun shareLinkEncodesAsLevelMSymbol() {
        val link = "https://www.service.example/s/7fK2pQ"
        val grid = QrCode.encode(link)
        // 36 bytes need 300 bits: version 3 (44 data codewords) is the first that holds them.
        assertEquals(29, grid.size)
        grid.forEach { assertEquals(29, it.size) }
        assertFinder(grid, 0, 0)
        assertFinder(grid, grid.size - 7, 0)
        assertFinder(grid, 0, grid.size - 7)
        assertTrue("dark module", grid[grid.size - 8][8])

        val first = formatBits(grid, second = false)
        assertEquals(first, formatBits(grid, second = true))
        // After the XOR with 0x5412, the top two of the 15 bits give the level, and M is 00.
        val word = first xor 0x5412
        assertEquals("error correction level M", 0, word ushr 13)
        var rem = word
        // Divides by 0x537, shifted under each set bit from 14 down to 10; a valid word leaves no
        // remainder.
        for (i in 14 downTo 10) if ((rem ushr i) and 1 == 1) rem = rem xor (0x537 shl (i - 10))
        assertEquals("BCH check of the format word", 0, rem)
    }

    @Test
    fun versionFollowsByteLength() {
        // 14 bytes is version 1's limit at level M (21 modules). 106 bytes fills version 6 (41
        // modules), and the test expects longer or empty input to be refused.
        assertEquals(21, QrCode.encode("a".repeat(14)).size)
        assertEquals(25, QrCode.encode("a".repeat(15)).size)
        // UTF-8 bytes count, not characters: 5 Chinese characters are 15 bytes.
        assertEquals(25, QrCode.encode("邀请你一起").size)
        assertEquals(41, QrCode.encode("a".repeat(106)).size)
        assertThrows(IllegalArgumentException::class.java) { QrCode.encode("a".repeat(107)) }
        assertThrows(IllegalArgumentException::class.java) { QrCode.encode("") }
    }
}
