/*
 * Draws one POI search result as a full-width column inside a row, using one of two layouts chosen
 * by variant. Variant 0 stacks the name, an optional subtype and an optional single-line address
 * as separate texts. Any other variant shows the name over one line that joins city and address.
 * The content depends only on variant and item.
 */
package app.jalvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable

/**
 * Only variant 0 gets the candidate layout, and every other value, negative ones included, falls
 * through to the two-line form.
 */
internal class PoiItemRow(
    private val variant: Int,
    private val item: com.ixtanor.core.shared.XpPoiSearchItem,
) {
    /**
     * The RowScope of the enclosing Row is received but not used, so neither layout applies
     * Row-specific modifiers such as weight.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
         if (variant == 0) {
                            // 候选结果展示名称、类型和地址
                            androidx.compose.foundation.layout.Column(
                                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                            ) {
                                // A null name is drawn as an empty string rather than leaving out
                                // the Text.
                                androidx.compose.material3.Text(
                                    text = item.name ?: "",
                                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                                )
                                // Subtype and address lines are emitted only for non-null values,
                                // and an empty string still produces a Text.
                                item.subType?.let {
                                    androidx.compose.material3.Text(
                                        text = it,
                                        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                                    )
                                }
                                // Only the address is capped at one line, so the name and subtype
                                // may wrap.
                                item.address?.let {
                                    androidx.compose.material3.Text(
                                        text = it,
                                        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1,
                                        style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                        } else {
                            androidx.compose.foundation.layout.Column(
                                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                            ) {
                                // Unlike variant 0, the name here sets onSurface explicitly and
                                // keeps the default text style.
                                androidx.compose.material3.Text(
                                    text = item.name ?: "",
                                    color = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
                                )
                                // Null or blank parts are dropped before joining, so city "A" with
                                // address "B" gives "A · B", city "A" with a null address gives
                                // "A", and with both missing the Text still shows an empty string.
                                androidx.compose.material3.Text(
                                    text = listOf(item.city, item.address)
                                        .filter { !it.isNullOrBlank() }
                                        .joinToString(" · "),
                                    color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
        return Unit
    }
}
