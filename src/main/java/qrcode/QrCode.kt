/*
 * Turns a text string into a QR symbol, and optionally a bitmap. encode picks the smallest of
 * versions 1 to 6 whose data capacity fits the UTF-8 bytes in byte mode, then builds and pads the
 * codeword stream. It adds Reed-Solomon error correction per block and interleaves the blocks. It
 * then draws the fixed patterns, marking them in a parallel isFunction grid so data placement
 * skips them. Finally it tries all eight masks on copies of the grid and keeps the one with the
 * lowest penalty. The GF(256) tables are filled in the object initializer, which runs before any
 * member is used.
 */
package qrcode

import android.graphics.Bitmap
import android.graphics.Color
import app.trip.ui.BlockInfo
import webview.compat.BitArrayBuilder

object QrCode {
    /**
     * Alternating filler codewords, appended after the data until the version's data codeword
     * count is reached.
     */
    val PAD_CODEWORDS = intArrayOf(0xEC, 0x11)

    /**
     * Blocks per version, indexed by version - 1; each block contributes dataCodewords data bytes
     * and totalCodewords - dataCodewords error-correction bytes.
     */
    val BLOCK_TABLE = arrayOf(
        arrayOf(BlockInfo(26, 16)),
        arrayOf(BlockInfo(44, 28)),
        arrayOf(BlockInfo(70, 44)),
        arrayOf(BlockInfo(50, 32), BlockInfo(50, 32)),
        arrayOf(BlockInfo(67, 43), BlockInfo(67, 43)),
        arrayOf(BlockInfo(43, 27), BlockInfo(43, 27), BlockInfo(43, 27), BlockInfo(43, 27))
    )

    /**
     * Alignment-pattern centre coordinates per version, used for both x and y so every pairing of
     * the listed values is tried; version 1 has none.
     */
    val ALIGNMENT_POSITIONS = arrayOf(
        intArrayOf(),
        intArrayOf(6, 18),
        intArrayOf(6, 22),
        intArrayOf(6, 26),
        intArrayOf(6, 30),
        intArrayOf(6, 34)
    )

    /**
     * Sized 512 so gfMultiply can index with the sum of two logarithms (up to 254 + 254) without
     * reducing modulo 255.
     */
    val GF_EXP = IntArray(512)
    /**
     * GF_LOG[0] stays 0 and has no meaning, which is why gfMultiply checks for zero operands
     * first.
     */
    val GF_LOG = IntArray(256)

    init {
        // Exponent and logarithm tables for GF(256) with the polynomial 0x11D
        var value = 1
        for (i in 0 until 255) {
            GF_EXP[i] = value
            GF_LOG[value] = i
            // Doubling can push the value past 8 bits; the XOR with 0x11D below clears bit 8 and
            // brings it back into the field.
            value = value shl 1
            if (value and 0x100 != 0) {
                value = value xor 0x11D
            }
        }
        for (i in 255 until GF_EXP.size) {
            GF_EXP[i] = GF_EXP[i - 255]
        }
    }

    /**
     * Returns the module grid indexed [y][x], true meaning dark; throws IllegalArgumentException
     * for empty text or text too long for version 6.
     */
    fun encode(text: String): Array<BooleanArray> {
        require(text.isNotEmpty()) { "QR text must not be empty" }

        // Unsigned 0..255 byte values, so a non-ASCII character counts as several bytes toward
        // capacity.
        val textBytes = text.encodeToByteArray().map { it.toInt() and 0xFF }
        val byteLength = textBytes.size
        val version = (1..6).firstOrNull { version ->
            val dataCodewords = getNumDataCodewords(version)
            // The 12 extra bits cover the 4-bit mode indicator and the 8-bit length field; for
            // "hi" that is 2 * 8 + 12 = 28 bits, which must fit in the version's data bits.
            byteLength * 8 + 12 <= dataCodewords * 8
        } ?: throw IllegalArgumentException(
            "QR input exceeds capacity (${textBytes.size} bytes; max ${getNumDataCodewords(6) - 2} bytes)",
        )

        val bits = BitArrayBuilder(1).apply {
            // Byte-mode indicator, followed by the byte count in 8 bits and then the bytes
            // themselves.
            appendBits(0x4, 4)
            appendBits(textBytes.size, 8)
            for (byte in textBytes) {
                appendBits(byte, 8)
            }
        }
        val capacityBits = getNumDataCodewords(version) * 8
        val bitList = bits.bits
        require(bitList.size <= capacityBits) { "QR input exceeds capacity" }
        // Terminator of up to four zero bits, shortened when less capacity remains, e.g. to 2 bits
        // when only 2 are left.
        bits.appendBits(0, minOf(4, capacityBits - bitList.size))
        // Zero bits up to a whole byte, so the packing loop below always reads complete groups of
        // 8.
        while (bitList.size % 8 != 0) {
            bitList.add(false)
        }

        // Pack the bit stream into codewords, most significant bit first
        val dataCodewords = mutableListOf<Int>()
        for (i in 0 until bitList.size step 8) {
            var codeword = 0
            for (j in 0 until 8) {
                // Example: bits 0,1,0,0,0,0,0,0 shift in to give 0x40.
                codeword = codeword shl 1
                if (bitList[i + j]) {
                    codeword = codeword or 1
                }
            }
            dataCodewords.add(codeword)
        }
        var padIndex = 0
        while (dataCodewords.size < getNumDataCodewords(version)) {
            // Alternates the two pad values, starting with the first, until the data codeword
            // count equals the version's capacity.
            dataCodewords.add(PAD_CODEWORDS[padIndex % 2])
            padIndex++
        }

        val blocks = BLOCK_TABLE[version - 1]
        val dataBlocks = mutableListOf<List<Int>>()
        val eccBlocks = mutableListOf<List<Int>>()
        var offset = 0
        for (block in blocks) {
            // Blocks take consecutive slices of the data in table order, with offset advancing by
            // each block's data length.
            val data = dataCodewords.subList(offset, offset + block.dataCodewords)
            dataBlocks.add(data)
            // The remainder length equals the block's error-correction count.
            eccBlocks.add(reedSolomonComputeRemainder(data, block.totalCodewords - block.dataCodewords))
            offset += block.dataCodewords
        }

        val interleaved = mutableListOf<Int>()
        val maxDataLength = dataBlocks.maxOf { it.size }
        // Takes the i-th codeword of each block in turn, so two blocks A and B give A0, B0, A1,
        // B1; shorter blocks are skipped once exhausted, and all data precedes all
        // error-correction codewords.
        for (i in 0 until maxDataLength) {
            for (block in dataBlocks) {
                if (i < block.size) interleaved.add(block[i])
            }
        }
        val maxEccLength = eccBlocks.maxOf { it.size }
        for (i in 0 until maxEccLength) {
            for (block in eccBlocks) {
                if (i < block.size) interleaved.add(block[i])
            }
        }

        // Side length grows by 4 per version: 21 for version 1 and 41 for version 6.
        val size = 17 + version * 4
        val modules = Array(size) { BooleanArray(size) }
        val isFunction = Array(size) { BooleanArray(size) }

        // Finders go at the top-left, top-right and bottom-left corners; the arguments are x then
        // y.
        drawFinderPattern(modules, isFunction, 0, 0)
        drawFinderPattern(modules, isFunction, size - 7, 0)
        drawFinderPattern(modules, isFunction, 0, size - 7)

        // Timing patterns run along row 6 and column 6 between the finders, dark at even indices.
        for (i in 8 until size - 8) {
            setModule(modules, isFunction, i, 6, i % 2 == 0)
            setModule(modules, isFunction, 6, i, i % 2 == 0)
        }

        val alignmentPositions = ALIGNMENT_POSITIONS[version - 1]
        for (cy in alignmentPositions) {
            for (cx in alignmentPositions) {
                // Skips centres that fall on finder areas, such as (6, 6). The 5x5 pattern is dark
                // at its centre and outer border and light at Chebyshev distance 1.
                if (isFunction[cy][cx]) continue
                for (dy in -2..2) {
                    for (dx in -2..2) {
                        setModule(modules, isFunction, cx + dx, cy + dy, maxOf(kotlin.math.abs(dx), kotlin.math.abs(dy)) != 1)
                    }
                }
            }
        }

        // Reserve the format information areas
        for (i in 0..8) {
            // Index 6 is skipped because row and column 6 already hold timing modules.
            if (i != 6) {
                setModule(modules, isFunction, 8, i, false)
                setModule(modules, isFunction, i, 8, false)
            }
        }
        // These reserved modules hold placeholders until each mask's format bits are written; the
        // row-8 strip sits at the right edge and the column-8 strip at the bottom.
        for (i in 0 until 8) {
            setModule(modules, isFunction, size - 1 - i, 8, false)
        }
        for (i in 0 until 7) {
            setModule(modules, isFunction, 8, size - 7 + i, false)
        }
        // Module that is always dark, at x = 8 and y = size - 8.
        setModule(modules, isFunction, 8, size - 8, true)

        // Each codeword expands to 8 bits, most significant first, in interleaved order.
        val dataBits = interleaved.flatMap { byte ->
            (7 downTo 0).map { bit -> byte ushr bit and 1 == 1 }
        }

        var bestBeta: Array<BooleanArray>? = null
        var bestPenalty = Int.MAX_VALUE
        // Each mask writes into its own copy of the base grid, while isFunction is shared by all
        // masks.
        for (mask in 0 until 8) {
            val alpha = modules.map { it.copyOf() }.toTypedArray()
            var bitIndex = 0
            var right = size - 1
            var upward = true
            // Zigzag placement over column pairs, skipping the vertical timing column
            while (right >= 1) {
                // Column 6 holds the vertical timing pattern, so pairs shift left by one from
                // there; size 21 gives right = 20, 18, ..., 8, then 5, 3, 1.
                if (right == 6) right -= 1
                repeat(size) { rowOffset ->
                    val y = if (upward) size - 1 - rowOffset else rowOffset
                    for (x in right downTo right - 1) {
                        if (isFunction[y][x]) continue
                        // Once the data bits run out, the remaining free modules get false, which
                        // is still masked.
                        val bit = dataBits.getOrElse(bitIndex) { false }
                        // A true result flips the data bit; x is the column and y the row.
                        val invert = when (mask) {
                            0 -> (x + y) % 2 == 0
                            1 -> y % 2 == 0
                            2 -> x % 3 == 0
                            3 -> (x + y) % 3 == 0
                            4 -> ((x / 3) + (y / 2)) % 2 == 0
                            5 -> ((x * y) % 2) + ((x * y) % 3) == 0
                            6 -> (((x * y) % 2) + ((x * y) % 3)) % 2 == 0
                            7 -> (((x + y) % 2) + ((x * y) % 3)) % 2 == 0
                            else -> error("Unsupported QR mask pattern: $mask")
                        }
                        alpha[y][x] = bit xor invert
                        bitIndex++
                    }
                }
                upward = !upward
                right -= 2
            }

            // Format information: BCH(15,5) code of the mask, XOR-masked with 0x5412
            val data = mask shl 10
            var remainder = data
            // Long division over GF(2): each set bit from 14 down to 10 is cancelled by XOR with
            // the shifted generator, leaving a remainder below bit 10.
            for (i in 14 downTo 10) {
                if ((remainder ushr i) and 1 == 1) {
                    remainder = remainder xor (0x537 shl (i - 10))
                }
            }
            val formatBits = ((data or remainder) xor 0x5412)

            // First copy goes around the top-left finder: bits 0-5 down column 8, bit 6 past
            // timing row 6, the corner bits 7 and 8, then bits 9-14 leftward along row 8 from x =
            // 5 to 0.
            for (i in 0..5) setModule(alpha, isFunction, 8, i, isBitSet(formatBits, i))
            setModule(alpha, isFunction, 8, 7, isBitSet(formatBits, 6))
            setModule(alpha, isFunction, 8, 8, isBitSet(formatBits, 7))
            setModule(alpha, isFunction, 7, 8, isBitSet(formatBits, 8))
            for (i in 9 until 15) {
                setModule(alpha, isFunction, 14 - i, 8, isBitSet(formatBits, i))
            }
            // Second copy: bits 0-7 leftward along row 8 from the right edge, and bits 8-14 down
            // column 8 to the bottom row.
            for (i in 0 until 8) {
                setModule(alpha, isFunction, size - 1 - i, 8, isBitSet(formatBits, i))
            }
            for (i in 8 until 15) {
                setModule(alpha, isFunction, 8, size - 15 + i, isBitSet(formatBits, i))
            }
            setModule(alpha, isFunction, 8, size - 8, true)

            // The total sums runs of five or more same-coloured modules in rows and columns, 3 per
            // same-coloured 2x2 block with overlaps counted separately, 40 per finder-like
            // sequence, and a dark-balance term.
            val penalty = penaltyRuns(alpha, true) +
                penaltyRuns(alpha, false) +
                run {
                    var score = 0
                    for (y in 0 until size - 1) {
                        for (x in 0 until size - 1) {
                            val color = alpha[y][x]
                            if (alpha[y][x + 1] == color &&
                                alpha[y + 1][x] == color &&
                                alpha[y + 1][x + 1] == color
                            ) {
                                score += 3
                            }
                        }
                    }
                    score
                } +
                penaltyFinderPattern(alpha, true) +
                penaltyFinderPattern(alpha, false) +
                run {
                    val dark = alpha.sumOf { row -> row.count { it } }
                    val total = size * size
                    // Division truncates before the final multiply, e.g. 441 modules with 265 dark
                    // give |5300 - 4410| / 441 * 10 = 2 * 10 = 20.
                    kotlin.math.abs(dark * 20 - total * 10) / total * 10
                }

            // Strict comparison keeps the earliest mask on ties; the first mask's penalty is below
            // Int.MAX_VALUE, so bestBeta is set before the !! below.
            if (penalty < bestPenalty) {
                bestPenalty = penalty
                bestBeta = alpha
            }
        }

        return bestBeta!!
    }

    /**
     * Sums data codewords over the version's blocks; version must be in 1..6 or the array index
     * fails.
     */
    fun getNumDataCodewords(version: Int): Int =
        BLOCK_TABLE[version - 1].sumOf { it.dataCodewords }

    fun isBitSet(value: Int, bit: Int): Boolean = (value ushr bit) and 1 == 1

    /**
     * cx and cy are the top-left corner of the 7x7 finder, not its centre; the loop adds one
     * module on each side for the separator and clips it at the grid edges.
     */
    fun drawFinderPattern(modules: Array<BooleanArray>, isFunction: Array<BooleanArray>, cx: Int, cy: Int) {
        val size = modules.size
        for (dy in -1..7) {
            for (dx in -1..7) {
                val x = cx + dx
                val y = cy + dy
                if (x !in 0 until size || y !in 0 until size) continue
                // Dark outer border and 3x3 centre, light ring between them and light separator outside
                val distance = maxOf(kotlin.math.abs(dx - 3), kotlin.math.abs(dy - 3))
                setModule(modules, isFunction, x, y, dx in 0..6 && dy in 0..6 && distance != 2)
            }
        }
    }

    /**
     * Also marks the module as function, so later data placement leaves it alone.
     */
    fun setModule(modules: Array<BooleanArray>, isFunction: Array<BooleanArray>, x: Int, y: Int, value: Boolean) {
        modules[y][x] = value
        isFunction[y][x] = true
    }

    /**
     * Returns degree error-correction codewords as the remainder of data times x^degree divided by
     * the generator, highest coefficient first.
     */
    private fun reedSolomonComputeRemainder(data: List<Int>, degree: Int): List<Int> {
        var generator = intArrayOf(1)
        // The generator is the product of (x - α^i) for i from 0 to degree - 1, built one factor
        // at a time; subtraction is XOR in GF(256).
        for (i in 0 until degree) {
            val next = IntArray(generator.size + 1)
            val root = GF_EXP[i]
            for (j in generator.indices) {
                next[j] = next[j] xor generator[j]
                next[j + 1] = next[j + 1] xor gfMultiply(generator[j], root)
            }
            generator = next
        }

        val result = IntArray(data.size + degree)
        data.forEachIndexed { index, value -> result[index] = value }
        // generator[0] is 1, so each step zeroes result[i] and pushes the quotient term into later
        // entries; a zero leading term needs no step.
        for (i in data.indices) {
            val factor = result[i]
            if (factor == 0) continue
            for (j in generator.indices) {
                result[i + j] = result[i + j] xor gfMultiply(generator[j], factor)
            }
        }
        return result.copyOfRange(data.size, result.size).toList()
    }

    private fun gfMultiply(a: Int, b: Int): Int {
        // Multiplies by adding logarithms; zero has no logarithm, so it is handled first.
        if (a == 0 || b == 0) return 0
        return GF_EXP[GF_LOG[a] + GF_LOG[b]]
    }

    /**
     * A run of length n >= 5 adds n - 2, so a run of 7 adds 5; the check after the inner loop
     * catches a run that reaches the edge.
     */
    fun penaltyRuns(modules: Array<BooleanArray>, horizontal: Boolean): Int {
        val size = modules.size
        var penalty = 0
        for (line in 0 until size) {
            var runColor = if (horizontal) modules[line][0] else modules[0][line]
            var runLength = 1
            for (position in 1 until size) {
                val color = if (horizontal) modules[line][position] else modules[position][line]
                if (color == runColor) {
                    runLength++
                } else {
                    if (runLength >= 5) penalty += runLength - 2
                    runColor = color
                    runLength = 1
                }
            }
            if (runLength >= 5) penalty += runLength - 2
        }
        return penalty
    }

    /**
     * Slides an 11-module window along every line and adds 40 for each position matching
     * dark-light-dark-dark-dark-light-dark followed by four light modules, or that sequence
     * reversed.
     */
    fun penaltyFinderPattern(modules: Array<BooleanArray>, horizontal: Boolean): Int {
        val pattern = booleanArrayOf(true, false, true, true, true, false, true, false, false, false, false)
        val alternate = booleanArrayOf(false, false, false, false, true, false, true, true, true, false, true)
        val size = modules.size
        var penalty = 0
        for (line in 0 until size) {
            // There are size - 10 window starts per line, e.g. 11 for a side of 21.
            for (start in 0..(size - pattern.size)) {
                var matchPattern = true
                var matchAlternate = true
                for (offset in pattern.indices) {
                    val sample = if (horizontal) modules[line][start + offset] else modules[start + offset][line]
                    if (sample != pattern[offset]) matchPattern = false
                    if (sample != alternate[offset]) matchAlternate = false
                }
                if (matchPattern || matchAlternate) penalty += 40
            }
        }
        return penalty
    }

    /**
     * The code for [text] as a bitmap of [scale] pixels per module, with a light border of four
     * modules; null when the text can't be encoded.
     */
    fun createBitmap(scale: Int, text: String): Bitmap? {
        val modules = try {
            encode(text)
        } catch (_: IllegalArgumentException) {
            return null
        }
        // Adds a four-module light border on each side, so version 1 at scale 4 gives (21 + 8) * 4
        // = 116 pixels.
        val size = (modules.size + 8) * scale
        val pixels = IntArray(size * size) { Color.WHITE }
        for (y in modules.indices) for (x in modules.indices) {
            if (!modules[y][x]) continue
            for (dy in 0 until scale) for (dx in 0 until scale) {
                // Module (x, y) fills a scale-by-scale square shifted by the border; pixels are
                // row-major with stride size.
                pixels[((y + 4) * scale + dy) * size + (x + 4) * scale + dx] = Color.BLACK
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
