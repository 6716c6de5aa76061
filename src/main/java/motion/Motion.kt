package motion

import androidx.compose.ui.geometry.Rect
import app.zalvera.Card

/**
 * Where this time stands between start and end, from 0 to 1.
 */
fun Long.progressFraction(start: Long, end: Long): Float =
    ((this - start).toFloat() / (end - start)).coerceIn(0f, 1f)

/**
 * A region that has been measured: positive size and finite edges.
 */
fun Rect.hasFiniteSize(): Boolean =
    width > 0f && height > 0f && left.isFinite() && top.isFinite() && right.isFinite() && bottom.isFinite()

/**
 * One card per source day, in day order, with that day's introduction text and its English text
 * where known.
 */
fun partitionGroups(dayIndexes: List<Int>, texts: Map<Int, String>, englishTexts: Map<Int, String>): List<Card> =
    dayIndexes.map { index ->
        Card(listOf(index), texts[index] ?: "", false, englishTexts[index])
    }
