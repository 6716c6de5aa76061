package app.jalvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable

/**
 * variant 0 is the candidate-result layout with optional subtype and address lines. Any other
 * value gives a two-line name plus location layout.
 */
private class PoiItemRow(
    private val variant: Int,
    private val item: com.ixtanor.core.shared.XpPoiSearchItem,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
         if (variant == 0) {
                            // 候选结果展示名称、类型和地址
                            androidx.compose.foundation.layout.Column(
                                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                            ) {
                                // A missing name renders as an empty Text rather than dropping the
                                // line.
                                app.trip.ui.Text(
                                    text = item.name ?: "",
                                    style = app.trip.ui.LocalTypography.current.k,
                                )
                                // The subtype and address lines appear only when non-null. The
                                // address is clipped to one line.
                                item.subType?.let {
                                    app.trip.ui.Text(
                                        text = it,
                                        color = app.trip.ui.LocalAppTheme.current.s,
                                        style = app.trip.ui.LocalTypography.current.o,
                                    )
                                }
                                item.address?.let {
                                    app.trip.ui.Text(
                                        text = it,
                                        color = app.trip.ui.LocalAppTheme.current.s,
                                        maxLines = 1,
                                        style = app.trip.ui.LocalTypography.current.o,
                                    )
                                }
                            }
                        } else {
                            androidx.compose.foundation.layout.Column(
                                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                            ) {
                                app.trip.ui.Text(
                                    text = item.name ?: "",
                                    color = app.trip.ui.LocalAppTheme.current.q,
                                )
                                // City and address are joined with null or blank parts dropped.
                                // City "A" and address "B" give "A · B". With only one present it
                                // appears alone, and with neither the line is empty.
                                app.trip.ui.Text(
                                    text = listOf(item.city, item.address)
                                        .filter { !it.isNullOrBlank() }
                                        .joinToString(" · "),
                                    color = app.trip.ui.LocalAppTheme.current.s,
                                    style = app.trip.ui.LocalTypography.current.l,
                                )
                            }
                        }
        return Unit
    }
}
