package app.trip.ui2

import actions.ActivityCallback
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import app.zalvera.ArticleFeedViewModel
import app.zalvera.TravelChoice
import com.ixtanor.core.shared.XpArticleTravelTarget
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import app.ui.ThemeLocals
import com.ixtanor.core.shared.LocalNetworkSnapshots
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.ui.MainActivity
import consent.ConsentScreen
import kotlinx.coroutines.CoroutineScope
import widgets.MainContentLambda

/**
 * Each variant reads the five fields differently. Variant 0: items is the session, state the
 * consent, host the activity, label the task scope, resources the registration context. Variant 1:
 * state is the jalvenor model, items the session, host the layout callback, label the title,
 * resources the layout value. Any other variant: items is the target list, state the travel state,
 * host the locale, label the handler, resources the Resources.
 */
class CanvasContentLambda {
    val variant: Int
    val state: Any?
    val items: Any?
    val host: Any?
    val label: Any?
    val resources: Any?

    constructor(
        jalvenorVm: Any,
        session: PlanViewModel?,
        onLayoutChange: Function1<*, *>,
        title: String,
        layoutState: Any,
    ) {
        // This constructor always builds variant 1; any other variant must come from the
        // six-argument constructor.
        variant = 1
        state = jalvenorVm
        items = session
        host = onLayoutChange
        label = title
        resources = layoutState
    }

    /**
     * The parameter order (items before state) differs from the field order, so callers must pass
     * the session first.
     */
    constructor(items: Any?, state: Any?, host: Any?, label: Any?, resources: Any?, variant: Int) {
        this.variant = variant
        this.items = items
        this.state = state
        this.host = host
        this.label = label
        this.resources = resources
    }

    /**
     * Variant 0, the content under the splash: a is whether the splash still shows, b whether the
     * screen takes input. Variant 1 is in CanvasContentLambda.2.kt.
     */
    @Composable
    fun Content(a: Boolean, b: Boolean) {
        when (variant) {
            0 -> {
                val allowed = a
                val fullLayout = b
                val activity = host as MainActivity
                val consent = state as PrivacyConsentManager
                val session = items as PlanViewModel?
                if (session == null) {
                    // The two branches are different calls, so gaining or losing a session
                    // replaces the subtree instead of reusing its slots.
                    val scope = label as CoroutineScope
                    ConsentScreen.show(
                        consent,
                        !allowed,
                        ConsentAction(scope, consent, activity, 0),
                        ConsentAction(scope, consent, activity, 1),
                        ActivityCallback(14, consent, activity),
                    )
                } else {
                    // The network snapshots and theme store are visible only inside the main
                    // content slot, not to the consent screen.
                    val snapshots = LocalNetworkSnapshots
                    val monitor: NetworkMonitor = activity.networkMonitor!!
                    CompositionLocalProvider(
                        snapshots.provides(monitor.snapshots),
                        ThemeLocals.localThemeStore.provides(activity.themeStore),
                    ) {
                        MainContentLambda(activity, session, resources as XpNativeRegistrationContext, fullLayout).Content()
                    }
                }
            }
        }
    }

    /**
     * Variant 2, a row of the travel sheet (LocalTravelSheet): index is the target's place in
     * items, state the sheet's TravelChoice, host the AppLocale, label the ArticleFeedViewModel.
     */
    @Composable
    fun TargetRow(index: Int) {
        // index must fall within the list and point at an XpArticleTravelTarget, or this throws.
        val target = (items as List<*>)[index] as XpArticleTravelTarget
        val travel = state as TravelChoice
        val selected = travel.selectedId == target.canvasId
        val appLocale = host as AppLocale
        // Formatted update time, recomputed when the timestamp or the locale changes
        val formattedText = remember(target.updatedAt, appLocale) {
            val updated = target.updatedAt
            // A blank or unparsable timestamp gives null instead of throwing, and the row then
            // shows no supporting text. The app locale is used for wording, but the device's
            // default zone is used for the clock time.
            if (updated.isBlank()) null else runCatching {
                DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(appLocale.locale)
                    .withZone(ZoneId.systemDefault()).format(Instant.parse(updated))
            }.getOrNull()
        }
        // Busy always disables the row. Restricted disables it unless overrideAllowed is set.
        val enabled = (!travel.restricted || travel.overrideAllowed) && !(travel.loading || travel.creating)
        ListItem(
            { Text(target.title) },
            Modifier.fillMaxWidth().testTag("roadbooks.travel.target." + target.canvasId)
                .selectable(selected, enabled, Role.RadioButton) { (label as ArticleFeedViewModel).continueTrip(target.canvasId) },
            supportingContent = formattedText?.let { { Text(it) } },
            leadingContent = { RadioButton(selected, null) },
        )
    }
}
