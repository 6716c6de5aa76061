/*
 * Holds the wrapped title lines, the header height, the rows and the total height as an integer.
 */
package app.poster

import java.util.ArrayList

data class Layout(
    val title: List<String>,
    val headerHeight: Float,
    val rows: ArrayList<Row>,
    val height: Int
)
