/*
 * Forwards all six arguments unchanged to SelectionRow under the same names, adding no behavior of
 * its own.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun RecomposeAdapter(
    items: List<Any?>,
    itemCount: Number,
    key: (Any?) -> Unit,
    contentType: Modifier,
    itemContent: (Any?) -> Unit,
    index: String,
) {
    SelectionRow(
        items = items,
        itemCount = itemCount,
        key = key,
        contentType = contentType,
        itemContent = itemContent,
        index = index,
    )
}
