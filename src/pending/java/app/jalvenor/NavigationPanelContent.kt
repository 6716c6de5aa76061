/*
 * Builds a navigation chooser panel whose content depends on which inputs are present. When route
 * ends are known it offers three destination buttons, each reporting its SeekTarget through
 * onNavigate. Otherwise a non-null title is shown as plain text, and failing that a provider list
 * is drawn, with a spinner while providers are absent or loading and each row handing its provider
 * to the handler. Click lambdas are remembered per key so recomposition keeps the same instances.
 */
package app.jalvenor

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.NavPoint
import app.map.MapRouteProvider
import app.ledger.ui.LedgerUiHelpers
import app.trip.ui.ActionPrompt
import app.trip.ui.Text
import app.trip.ui.Icon
import app.trip.ui.CircularProgressIndicator
import app.trip.ui.LocalTypography
import app.trip.ui.LocalAppTheme

class NavigationPanelContent(
    private val routeEnds: Pair<NavPoint, NavPoint>?,
    private val title: String?,
    private val resources: Resources,
    private val onNavigate: MapPointCallback,
    private val showHint: Boolean,
    private val providers: List<MapRouteProvider>?,
    private val loading: Boolean,
    private val handler: TripLinkActions,
) {

    @Composable
    operator fun invoke() {
        // Route ends take priority: title and providers are ignored whenever they are set.
        if (routeEnds != null) {
            val (start, end) = routeEnds
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Missing point names become empty strings, so with both names null the segment
                // subtitle reads just an arrow between blanks.
                val from = start.name ?: ""
                val to = end.name ?: ""
                val segment = Triple(SeekTarget.SEGMENT, resources.getString(R.string.nav_choice_segment), "$from \u2192 $to")
                val toStart = Triple(SeekTarget.TO_START, resources.getString(R.string.nav_choice_to_start), resources.getString(R.string.nav_choice_point_subtitle, start.name ?: ""))
                val toEnd = Triple(SeekTarget.TO_END, resources.getString(R.string.nav_choice_to_end), resources.getString(R.string.nav_choice_point_subtitle, end.name ?: ""))
                // Buttons appear in a fixed order of segment, then to start, then to end; each
                // triple holds target, label and subtitle.
                for ((target, label, subtitle) in listOf(segment, toStart, toEnd)) {
                    // Keyed on onNavigate and target, so a new lambda is made only when the
                    // callback or the target changes.
                    val callback = remember(onNavigate, target) { { onNavigate(target) } }
                    ActionPrompt(
                        onClick = callback,
                        modifier = Modifier.fillMaxWidth().testTag("nav.destination.${target.name}"),
                    ) {
                        // Variant 0 stacks label and subtitle; with(...) supplies the object as
                        // receiver while the prompt's row scope fills the extension receiver.
                        with(DestinationButtonContent(label, subtitle, 0)) { invoke() }
                    }
                }
            }
        } else if (title != null) {
            Text(text = title)
        } else {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (showHint) {
                    Text(text = resources.getString(R.string.nav_choice_title), style = LocalTypography.current.titleStyle)
                    Text(
                        text = resources.getString(R.string.nav_choice_hint),
                        color = LocalAppTheme.current.mutedColor,
                        style = LocalTypography.current.captionStyle,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // The spinner shows if providers are null or loading: null gives the spinner only,
                // loading with a list gives the spinner above disabled rows, and a list while not
                // loading gives enabled rows only.
                if (providers == null || loading) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    }
                }
                if (providers != null) {
                    for (provider in providers) {
                        val enabled = !loading
                        // Remembered per handler and provider so each row keeps a stable click
                        // lambda across recompositions.
                        val onSelect = remember(handler, provider) { { handler.selectProvider(provider) } }
                        ActionPrompt(
                            onClick = onSelect,
                            modifier = Modifier.fillMaxWidth().testTag("nav.provider.${provider.code}"),
                            enabled = enabled,
                        ) {
                            Text(text = provider.displayName())
                            Text(text = provider.subtitle(), color = LocalAppTheme.current.mutedColor)
                            Icon(
                                imageVector = LedgerUiHelpers.getKeyboardArrowRightIcon(),
                                contentDescription = null,
                                modifier = Modifier.padding(16.dp),
                                tint = LocalAppTheme.current.mutedColor,
                            )
                        }
                    }
                }
            }
        }
    }
}
