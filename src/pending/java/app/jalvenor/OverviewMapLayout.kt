package app.jalvenor

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.ixtanor.core.shared.XpJalvenorOverviewMap
import kotlin.jvm.internal.Lambda

/**
 * Overview map header: a title bar, an optional loading bar, and a notice when some route geometry
 * is missing.
 */
class OverviewMapLayout(
    val showIndex: Boolean,
    val index: Int,
    val onPrevious: () -> Unit,
    val onNext: () -> Unit,
    val showHint: Boolean,
    val showLoading: Boolean,
    val overview: XpJalvenorOverviewMap,
) : Lambda<Unit>(3), (MapScope, Composer, Int) -> Unit {

    override fun invoke(mapScope: MapScope, composer: Composer, changed: Int) {
        // Skips recomposition when the caller reports no changes and the composer allows skipping.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val title: String
            // When showIndex is set the general trip title is used. Otherwise a per-day title is
            // shown, with index + 1 making it one-based (index 0 gives day 1).
            if (showIndex) {
                title = StringUtils.stringResource(composer, 1896987733, R.string.trip_overview_title, composer, false)
            } else {
                composer.startReplaceGroup(1896987797)
                title = JalvenorHelpers.getQuantityStringOf(R.string.trip_overview_day, arrayOf<Any>(index + 1), composer)
                composer.endReplaceGroup()
            }
            JalvenorHelpers.MapTitleBar(title, onPrevious, onNext, showHint, "map.overview.title", composer, 24576, 0)
            // The group keeps the slots of later content stable whether or not the loading bar is
            // present.
            composer.startReplaceGroup(1896987969)
            if (showLoading) {
                JalvenorHelpers.TitleBar(0, composer)
            }
            composer.endReplaceGroup()
            // The notice appears only when at least one geometry is missing; a count of zero shows
            // nothing.
            if (overview.missingGeometryCount > 0) {
                val message = JalvenorHelpers.getStringRes(R.string.trip_overview_missing_geometry, composer)
                val style = (composer.consume(LocalTypography) as Typography).bodySmall
                val color = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant
                Text(
                    message,
                    androidx.compose.foundation.layout.c_2.k(
                        androidx.compose.foundation.layout.d_2.d(Modifier, 1.0f),
                        16f,
                        8f,
                    ).testTag("map.overview.partialRoads"),
                    color,
                    0L,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    style,
                    composer,
                    48,
                    0,
                    65528,
                )
            }
        }
    }
}
