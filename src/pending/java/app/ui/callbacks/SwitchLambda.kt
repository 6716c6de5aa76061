/*
 * Packs many unrelated one-argument callbacks into one class: kind picks the branch, first and
 * second carry the captured values, and invoke casts them and the argument to the types that
 * branch expects. Several branches register a lifecycle observer and return a handle object built
 * from the owner and that observer. Others launch coroutines, update Compose state or format edit
 * commands for a log. Branches that only act return Unit. A kind outside 0 to 28 falls to the
 * grid-building branch, and a first, second or argument of the wrong type fails with a cast
 * exception.
 */
package app.ui.callbacks

import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.DeleteAllCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.FinishComposingTextCommand
import androidx.compose.ui.text.input.SetComposingTextCommand
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.account.AccountDisposableHandle
import app.account.RbMediaResolver
import app.bridge.ConsentManager
import app.canvas.CanvasListViewModel
import app.expense.ui.LedgerMode
import app.expense.ui.LedgerViewModel
import app.expense.ui.ReceiptImageLoader
import app.expense.ui.ToggleFlagJob
import app.expense.ui.UriSaveCoroutine
import app.lifecycle.observer.LifecycleEventDispatcher
import app.map.ItemKeys
import app.map.MapDisplayOptions
import app.pager.PagerController
import app.jalvenor.ItemKeySelector
import app.jalvenor.LifecycleStateObserver2
import app.jalvenor.LinkedCanvasNavigation
import app.jalvenor.LinkedCanvasOpener
import app.jalvenor.LoadState
import app.jalvenor.MapFocus
import app.jalvenor.MapTarget
import app.jalvenor.OriginalArticleOwner
import app.jalvenor.ParkingFixListener
import app.jalvenor.PreviewMode
import app.jalvenor.JalvenorViewModel
import app.jalvenor.StateResetAction
import app.zalvera.ArticleStatus
import app.zalvera.IntroTransition
import app.zalvera.JalvenorLogin
import app.zalvera.TargetLayout
import app.stops.StopLookup
import app.trip.ui2.CleanupTask
import app.trip.ui2.OwnerWithStore
import app.trip.ui2.PlanViewModel
import app.trip.ui2.TripComposables
import app.ui.ComposeLambda
import app.ui.DisposableEffectHandle
import app.ui.jalvenor.DescriptionContainer
import app.ui.jalvenor.InviteViewModel
import app.webview.Binding
import app.webview.BridgeWebController
import app.webview.NoOpStringFunction
import app.webview.RouteSnapshot
import account.session.NetworkSessionState
import account.session.Redactor
import callback.ValueListener
import dalvorix.PageTracker
import text.paragraph.AuthResultHandler
import text.paragraph.SplashState
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpProfile
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpTripItem

/** Single class running one of several one-argument lambda bodies, chosen by [kind]. */
class SwitchLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Passes the argument to first, then to second only when second is not null.
            0 -> {
                (first as ProfileContinuation).accept(p1)
                (second as ValueListener?)?.onValue(p1)
                return kotlin.Unit
            }
            // Builds one log line for an edit command. The prefix is " > " only when the command
            // is the very same object as first, so an equal but distinct command still gets three
            // spaces, which keeps lines aligned.
            1 -> {
                val editCommand = p1 as EditCommand

                // Marks the command that failed within the logged batch
                val prefix = if ((first as EditCommand?) === editCommand) " > " else "   "

                // Commands that carry text report only its length, never the text, so a first that
                // is a CommitTextCommand with text "hello" and cursor 1 logs " >
                // CommitTextCommand(text.length=5, newCursorPosition=1)". Unmatched types fall
                // back to the class simple name, or a fixed placeholder when the class is
                // anonymous.
                val commandName = when (editCommand) {
                    is CommitTextCommand -> {
                        "CommitTextCommand(text.length=${editCommand.text.length}, newCursorPosition=${editCommand.newCursorPosition})"
                    }
                    is SetComposingTextCommand -> {
                      "SetComposingTextCommand(text.length=${editCommand.text.length}, newCursorPosition=${editCommand.newCursorPosition})"
                    }
                    is N0.v_2 -> editCommand.toString()
                    is N0.g_2 -> editCommand.toString()
                    is N0.h_2 -> editCommand.toString()
                    is N0.x_2 -> editCommand.toString()
                    is FinishComposingTextCommand -> "FinishComposingTextCommand()"
                    is DeleteAllCommand -> "DeleteAllCommand()"
                    else -> "Unknown EditCommand: " + (editCommand::class.simpleName ?: "{anonymous EditCommand}")
                }

                return  prefix+ commandName
            }
            // Forwards the JSON state to the web controller, with the binding from second and a
            // no-op string callback.
            2 -> {
                val state = p1 as JSONObject
                (first as BridgeWebController).sendReadingState(
                        second as Binding, state, NoOpStringFunction)
                return kotlin.Unit
            }
            // Registers a dispatcher over the splash state on the lifecycle, then returns a
            // CleanupTask given the lifecycle, the observer and the state, with tag 0.
            3 -> {
                val f = second as SplashState

                val observer = LifecycleEventDispatcher(2, f)

                val lifecycle = first as Lifecycle
                lifecycle.addObserver(observer)
                return CleanupTask(lifecycle, observer, f,0)
            }
            // Same pattern as kind 3, but keyed on a LifecycleOwner and returning a
            // DisposableEffectHandle of tag 2 that holds the owner and the observer.
            4 -> {
                val pageTracker = second as PageTracker

                val lifecycleEventDispatcher = LifecycleEventDispatcher(3, pageTracker)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(lifecycleEventDispatcher)

                return DisposableEffectHandle(
                  2,
                  owner,
                  lifecycleEventDispatcher
                )
            }
            // Same pattern again for the canvas list view model, returning a CleanupTask with tag
            // 1.
            5 -> {
                val viewModel = second as CanvasListViewModel

                val observer = LifecycleEventDispatcher(4, viewModel)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                return CleanupTask(owner, observer, viewModel,1)
            }
            // Adds no observer; it only hands the owner and the refresh flag to a
            // DisposableEffectHandle.
            6 -> {
                val ownerWithStore = first as OwnerWithStore
                val refreshTick = second as MutableState<Boolean>
                return DisposableEffectHandle(ownerWithStore, refreshTick)
            }
            // Loads the canvas only when the view model's pending share equals the login captured
            // in second; any other login leaves the view model untouched.
            7 -> {
                val viewModel = first as PlanViewModel

                val loginToLoad = second as JalvenorLogin
                if (viewModel.getPendingShare() == loginToLoad) {
                    viewModel.loadCanvas()
                }
                return kotlin.Unit
            }
            // Second may be null: the dispatcher is then built with null and the account-state
            // query is skipped, yet the observer is still registered and the handle is still
            // returned.
            8 -> {
                val consentManager = second as ConsentManager?
                val observer = LifecycleEventDispatcher(5, consentManager)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(observer)

                consentManager?.getAccountState()
                return DisposableEffectHandle(4, owner, observer)
            }
            // Applies the canvas only when all of these hold: an intro is present, its phase is
            // Continued or light mode is on, the load state is READY and a canvas exists. Second
            // is cast only after the intro check passes; if any check fails, the branch returns
            // Unit and does nothing.
            9 -> {
                val coordinates = p1 as LayoutCoordinates
                val introHolder = first as IntroTransition?
                if (introHolder != null && (introHolder.phase == ArticleStatus.Continued || introHolder.lightMode)) {
                    val viewModel = second as JalvenorViewModel
                    if (viewModel.getLoadState() == LoadState.READY) {
                        val canvas = viewModel.getCanvas()
                        if (canvas != null) {
                            introHolder.applyCanvas(canvas, TargetLayout(w0.c0_2.e(coordinates), n3.t_2.d, null))
                        }
                    }
                }
                return kotlin.Unit
            }
            // Stores the route only when the share is ready, the route is non-null and the current
            // edit-key value equals second. When the share is not ready, effective becomes null,
            // so a null second would match it; the repeated readiness check stops that case from
            // storing.
            10 -> {
                val route = p1 as RouteSnapshot?

                val viewModel = first as JalvenorViewModel
                val freshViewport = viewModel.editKeyState.value as OriginalArticleOwner?
                val effective = if (!viewModel.isShareReady()) null else freshViewport
                val expected = second as OriginalArticleOwner?

                if (effective == expected && viewModel.isShareReady() && route != null) {
                    viewModel.routeState = route
                }
                return kotlin.Unit
            }
            // Copies the grant result into the state only in PREVIEW mode; every other mode leaves
            // the state unchanged.
            11 -> {
                val result = p1 as AuthResultHandler

                if ((first as PreviewMode) == PreviewMode.PREVIEW) {
                    val updated = result.isGranted()
                    (second as MutableState<Boolean?>).value = updated
                }
                return kotlin.Unit
            }
            // The argument is taken as any Number and converted to Int, so 3L gives 3. The int
            // callback runs first, then the no-argument callback.
            12 -> {
                val index = (p1 as Number).toInt()
                val intOp = first as Function1<Int, Any?>
                val unitOp = second as Function0<Any?>
                intOp.invoke(index)
                unitOp.invoke()
                return kotlin.Unit
            }
            // Restores the map display options from the bundle, under the key captured in second.
            13 -> {
                val bundle = p1 as Bundle

                val viewport = first as MapDisplayOptions
                val key = second as String
                viewport.restore(bundle, key)
                return kotlin.Unit
            }
            // Unregisters the captured listener from location updates.
            14 -> {
                val navLocationManager = first as LocationManager
                val navListener = second as ParkingFixListener

                navLocationManager.removeUpdates(navListener)
                return kotlin.Unit
            }
            // Clears the map link state before opening the linked canvas with the given id and a
            // null second value.
            15 -> {
                val canvasId = p1 as String

                (first as JalvenorViewModel).mapLinkState.value = null

                val onOpen = second as LinkedCanvasOpener
                onOpen.invoke(LinkedCanvasNavigation(canvasId, null))

                return kotlin.Unit
            }
            // Registers a state observer built from the lifecycle and the renewal flag, and
            // returns a handle of tag 6 holding both the lifecycle and the observer.
            16 -> {
                val lifecycle = first as Lifecycle

                val renewWhenStale = second as MutableState<Boolean>
                val observer = LifecycleStateObserver2(0, lifecycle, renewWhenStale)
                lifecycle.addObserver(observer)
                return  DisposableEffectHandle(6, lifecycle, observer)
            }
            // Registers nothing; it only bundles the canvas and the intro into a handle of tag 7.
            17 -> {
                val canvas = first as XpCanvas
                val introHolder = second as IntroTransition
                return DisposableEffectHandle(7, canvas, introHolder)
            }
            // Reads the item at the index from the list in second and passes both to the compose
            // lambda, returning its result; an index outside the list throws.
            18 -> {
                val index = (p1 as Number).toInt()
                val item = (second as List<*>)[index]
                return (first as ComposeLambda).invoke(index, item)
            }
            // A null canvas is searched as having no days, so the lookup still runs, with an empty
            // list.
            19 ->{
                val stop = p1 as XpRbStop
                val canvas = second as XpCanvas?
                val days = canvas?.days ?: emptyList()
                return StopLookup.locate(stop, first as String, days)
            }
            // The reset action is set on the view model before the handle that holds both the view
            // model and the action is returned.
            20 -> {
                val state = second as MutableState<Boolean>
                val resetAction = StateResetAction(state, 14)
                val viewModel = first as JalvenorViewModel
                viewModel.resetAction = resetAction
                return DisposableEffectHandle(8, viewModel, resetAction)
            }
            // Focuses the map on a point built from the day's index and the key of the item within
            // that day.
            21 -> {
                val item = p1 as XpTripItem
                val target = MapTarget.POINT
                val day = second as XpCanvasDay
                val focus = MapFocus(target, day.index, ItemKeys.keyFor(day, item), 8)
                JalvenorViewModel.focusMap(first as JalvenorViewModel, focus)
                return kotlin.Unit
            }
            // Page changes are ignored while the pager is scrolling, so only indexes reached while
            // it is idle update the state.
            22 -> {
                val index = (p1 as Number).toInt()
                if (!(first as PagerController).isScrolling()) {
                    (second as IndexState).update(index)
                }
                return kotlin.Unit
            }
            // Launches a coroutine that saves the uri, which may be null, through the loader;
            // invoke returns at once without waiting for it.
            23 -> {
                val uri = p1 as Uri?

                val model = second as ReceiptImageLoader
                val job = UriSaveCoroutine(model, uri, null)
                (first as CoroutineScope).launch(block = job)
                return kotlin.Unit
            }
            // Launches the flag toggle on the captured scope and returns before it finishes.
            24 -> {
                val booleanValue = p1 as Boolean
                val ledger = second as LedgerViewModel
                val job = ToggleFlagJob(ledger, booleanValue, null)
                (first as CoroutineScope).launch(block = job)
                return kotlin.Unit
            }
            // Shows the ledger only when the current mode is the very same instance as second and
            // an active ledger exists.
            25 -> {
                val ledger = p1 as XpLedger
                val viewModel = first as LedgerViewModel
                if (viewModel.getMode() === (second as LedgerMode) && viewModel.getActiveLedger() != null) {
                    viewModel.showLedger(ledger, true)
                }
                return kotlin.Unit
            }
            // Publishes the profile first, then clears the state held in second.
            26 -> {
                val profile = p1 as XpProfile
                (first as InviteViewModel).profileState.value = profile
                (second as MutableState<Any?>).value = null
                return kotlin.Unit
            }
            // Locks and saves the chosen mode for this day only when the container's canvas is a
            // jalvenor and contains a day with the same id.
            27 -> {
                val focusedContent = p1 as PreviewMode

                val day = second as XpCanvasDay
                val dayId = day.dayId ?: ""

                val contentLabel = first as DescriptionContainer
                var canvas = contentLabel.getCanvas()
                if (canvas != null) {
                    // A canvas that is not a jalvenor is treated as absent, so nothing is locked
                    // or saved.
                    if (!canvas.isJalvenor()) {
                        canvas = null
                    }
                    if (canvas != null) {
                        val days = canvas.days
                        if (days.any { it.dayId == dayId }) {
                            contentLabel.requestLock[dayId] = focusedContent
                            // The key is "publicIntroduction:" plus the day id, and the value is
                            // the mode's enum name; for example, day id "d2" with PREVIEW stores
                            // "PREVIEW" under "publicIntroduction:d2".
                            contentLabel.savedState.putString("publicIntroduction:$dayId", focusedContent.name)
                        }
                    }
                }
                return kotlin.Unit
            }
            // Registers the redactor with the session state and returns an account handle, tag 1,
            // over that session state.
            28 -> {
                val redactor = second as Redactor

                val scopeLabel = first as NetworkSessionState
                scopeLabel.register(redactor)
                return AccountDisposableHandle(scopeLabel,1)
            }
            else -> {
                // Every kind not matched above lands here. It builds key and type selectors and
                // the content over the avatar presets, then passes the preset count and these
                // values to the grid scope.
                val gridScope = p1 as v.i_2
                val references = AvatarPresets.references
                val size = references.size
                val keySelector = ItemKeySelector(references, 7)
                val typeSelector = ItemKeySelector(references, 8)
                val resolver = second as RbMediaResolver
                val selected = first as String
                val content = TripComposables(references, selected, resolver, 5)
                gridScope.b.a(size,
                  v.g_2(keySelector
                    ,v.h_2.e
                    ,typeSelector
                    , V.a_2(content,true,699646206)))

                return kotlin.Unit
            }
        }
    }
}
