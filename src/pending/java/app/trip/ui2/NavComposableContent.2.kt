// Pending split of NavComposableContent. The converted class is src/main/java/app/trip/ui2/NavComposableContent.kt:
// it holds kind 1 (roadbooks) without the reader handlers TripsCallback/TripOpenAction, which feed the pending
// reader controller, kind 0 (account) without UiCallback(17, ...) (no such class in the tree), and kind 2 (trip
// creation). Left here: the POI row needs app.jalvenor.PoiResultContent/PoiSearchController.
package app.trip.ui2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import app.account.AccountViewModel
import app.compose.createViewModelFactory
import app.lambdas.rememberLambda
import app.lifecycle.obtainViewModel
import app.jalvenor.PoiResultContent
import app.jalvenor.PoiSearchController
import app.runtime.launchEffect
import app.screens.accountScreen
import app.screens.tripsScreen
import app.canvas.TripCreateViewModel
import app.canvas.CanvasListViewModel
import app.trip.ui.tripCreateScreen
import app.trips.TripsScreenState
import app.ui.StringUtils
import app.ui.TripsCallback
import app.ui.UiCallback
import app.widgets.PoiResultClick
import app.widgets.plainButton
import com.ixtanor.core.shared.XpPoiSearchItem

/**
 * Renders one of several composable bodies chosen by kind, called with four untyped arguments
 * whose third is the Composer in every branch. Kind 2 is trip creation, 1 the trips list, 0 the
 * account screen and any other kind one POI result row in a lazy list. The four fields take a
 * different type in each branch and are cast where used.
 */
class NavComposableContent(
    val session: Any?,
    val sessionOwner: Any?,
    val controller: Any?,
    val navigator: Any?,
    val kind: Int
) : (Any?, Any?, Any?, Any?) -> Unit {

    /**
     * Builds kind 1 with the TripsScreenState stored in navigator, where the kind 1 branch casts
     * it back; note the owner and session arguments arrive swapped relative to the fields.
     */
    constructor(
        sessionOwner: ViewModelStoreOwner,
        session: PlanViewModel,
        screenState: TripsScreenState,
        controller: NavHostController
    ) : this(session, sessionOwner, controller, screenState, 1)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        when (kind) {
            2 -> {
                val composer = p3 as Composer
                val session = this.session as PlanViewModel
                val isTrips = session.isTrips()
                val controller = this.controller as NavHostController
                // Each side opens its own replace group with a distinct key and closes it before
                // leaving, so the composer keeps the redirect and the creation screen apart when
                // isTrips flips.
                if (!isTrips) {
                    composer.startReplaceGroup(1289039618)
                    launchEffect(composer, Unit, RedirectEffect(controller, null))
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(1289039719)
                    val sessionId = session.getUserName() + "-trip-create-independent"
                    composer.startReplaceableGroup(1890788296)
                    val sessionOwner = this.sessionOwner as ViewModelStoreOwner
                    val factory = createViewModelFactory(sessionOwner, composer)
                    // The two replaceable groups opened here and at the line above must close in
                    // reverse order, which the two end calls after obtainViewModel do.
                    composer.startReplaceableGroup(1729797275)
                    // Falls back to empty extras when the owner provides no defaults
                    val extras = if (sessionOwner is HasDefaultViewModelProviderFactory) {
                        sessionOwner.defaultViewModelCreationExtras
                    } else {
                        CreationExtras.Empty
                    }
                    // The key makes one TripCreateViewModel per user name in the owner's store,
                    // e.g. user "abc" asks for "abc-trip-create-independent".
                    val viewModel = obtainViewModel(TripCreateViewModel::class.java, sessionOwner, sessionId, factory, extras, composer)
                    composer.endReplaceableGroup()
                    composer.endReplaceableGroup()
                    tripCreateScreen(
                        viewModel as TripCreateViewModel,
                        NavigateAction(controller, 11),
                        TripCreatedAction(navigator as CanvasListViewModel, controller, 2),
                        composer,
                        8
                    )
                    composer.endReplaceGroup()
                }
            }
            1 -> {
                val composer = p3 as Composer
                val session = this.session as PlanViewModel
                // The key for session "abc" is "abc-trips", one CanvasListViewModel per session.
                val sessionId = StringUtils.concat(session.getUserName(), "-trips")
                composer.startReplaceableGroup(1890788296)
                val sessionOwner = this.sessionOwner as ViewModelStoreOwner
                val factory = createViewModelFactory(sessionOwner, composer)
                composer.startReplaceableGroup(1729797275)
                val extras = if (sessionOwner is HasDefaultViewModelProviderFactory) {
                    sessionOwner.defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
                // The stored CanvasListViewModel for this session's "-trips" key feeds both trip
                // callbacks below, so selection and opening act on the same list.
                val viewModel = obtainViewModel(CanvasListViewModel::class.java, sessionOwner, sessionId, factory, extras, composer)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                val tripsViewModel = viewModel as CanvasListViewModel
                val controller = this.controller as NavHostController
                val onTripSelected = TripsCallback(session, tripsViewModel, controller, 7)
                val onTripOpened = TripOpenAction(session, tripsViewModel, controller, 0)
                tripsScreen(
                    session,
                    navigator as TripsScreenState,
                    onTripSelected,
                    null,
                    null,
                    null,
                    null,
                    onTripOpened,
                    composer,
                    72,
                    120
                )
            }
            0 -> {
                val composer = p3 as Composer
                val session = this.session as PlanViewModel
                // A movable group keyed by the user name makes the account content and its
                // remembered values follow that name; a different name starts a fresh group.
                composer.startMovableGroup(1289049769, session.getUserName())
                val sessionId = session.getUserName() + "-me"
                composer.startReplaceableGroup(1890788296)
                val sessionOwner = this.sessionOwner as ViewModelStoreOwner
                val factory = createViewModelFactory(sessionOwner, composer)
                composer.startReplaceableGroup(1729797275)
                val extras = if (sessionOwner is HasDefaultViewModelProviderFactory) {
                    sessionOwner.defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
                val viewModel = obtainViewModel(AccountViewModel::class.java, sessionOwner, sessionId, factory, extras, composer)
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                val controller = this.controller as NavHostController
                accountScreen(
                    viewModel as AccountViewModel,
                    NavigateAction(controller, 5),
                    NavigateAction(controller, 6),
                    UiCallback(17, controller, navigator as MutableState<*>),
                    composer,
                    8
                )
                // Closes the movable group from the start of this branch, after both replaceable
                // groups inside it are closed.
                composer.endMovableGroup()
            }
            else -> {
                // In this branch p1 is the item scope, p2 the item index and p4 the caller's
                // change flags; session holds the result list, sessionOwner the selection
                // callback, controller the PoiSearchController and navigator a MutableState.
                val scope = p1 as LazyItemScope
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                val changed = (p4 as Number).toInt()
                // Track which arguments changed so the item can be skipped
                var dirty = if ((changed and 6) == 0) {
                    (if (composer.changed(scope)) 4 else 2) or changed
                } else {
                    changed
                }
                // The index uses bits 0x30 the same way: 32 changed, 16 same, filled in only when
                // the caller left them clear.
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                // Skipping needs scope marked same (2), index marked same (16), bit 128 set and
                // bit 1 clear, e.g. changed 128 with nothing changed gives 130, then 146, so the
                // row is skipped.
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val item = (session as List<*>)[index] as XpPoiSearchItem
                    composer.startReplaceGroup(731702877)
                    composer.startReplaceGroup(731702931)
                    val onSelect = sessionOwner as () -> Unit
                    val onSelectChanged = composer.changed(onSelect)
                    val searchController = controller as PoiSearchController
                    val invalid = onSelectChanged or composer.changed(searchController)
                    // The click is rebuilt when the index is marked changed (bits 32), when its
                    // bits are unknown (0, 0 xor 48 = 48 > 32) and the composer sees a new index,
                    // or when the callback or controller changed; marked same (16 xor 48 = 32)
                    // never counts.
                    val shouldUpdate = (((dirty and 0x70) xor 0x30) > 32 && composer.changed(index) ||
                        (dirty and 0x30) == 32) or invalid
                    // The remembered click is reused unless shouldUpdate is true or the slot is
                    // still Composer.Empty on first composition.
                    var onClick = composer.rememberedValue()
                    if (shouldUpdate || onClick == Composer.Empty) {
                        // The handler captures the callback, controller, index and state, so any
                        // of them changing needs the rebuild above.
                        onClick = PoiResultClick(onSelect, searchController, index, navigator as MutableState<*>)
                        composer.updateRememberedValue(onClick)
                    }
                    val onResultClick = onClick as () -> Unit
                    composer.endReplaceGroup()
                    plainButton(
                        onResultClick,
                        Modifier.fillMaxWidth(1f).testTag("poi.result." + index),
                        false,
                        null,
                        null,
                        null,
                        rememberLambda(1982960390, composer, PoiResultContent(item, 0)),
                        composer,
                        805306368,
                        508
                    )
                    // Closes the outer group opened before the click was remembered; the inner one
                    // closed right after the remember step.
                    composer.endReplaceGroup()
                }
            }
        }
    }
}
