/*
 * One class backs five click handlers. Each constructor fixes kind and spreads its seven arguments
 * over untyped slots, and invoke casts those slots back according to kind. A slot's meaning
 * changes from kind to kind: for example, viewModel holds a CoroutineScope for kind 2 and an
 * ActivityLauncher for kind 4. A slot's name therefore says little about its content, and a cast
 * that does not match its constructor's storing order throws at click time. Kind 0 can build a
 * kind 1 instance that carries its install arguments and place it in a confirmation state instead
 * of installing at once.
 */
package app.jalvenor

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import app.expense.ui.FetchCoroutine
import app.expense.ui.LoadFieldsJob
import app.expense.ui.ResetAction
import dalvorix.PageTracker
import app.poster.PosterLoader
import app.ui.support.ActivityLauncher
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Several click handlers sharing one class; [kind] selects the action that
 * [invoke] runs, and each constructor stores the values that action needs.
 */
class JalvenorDeferredAction : () -> Unit {
    /**
     * Constructors set only the values 0 to 4. In invoke, 4 is served by the else branch.
     */
    private val kind: Int
    /**
     * onSuccess holds the PageTracker for kinds 0 and 1, the third state for kind 2, the panel
     * state for kind 3 and the file name for kind 4.
     */
    private val onSuccess: Any?
    private val viewModel: Any?
    private val context: Any?
    private val repository: Any?
    private val primaryState: Any?
    private val secondaryState: Any?
    private val tertiaryState: Any?

    constructor(
        disclosure: WechatDisclosure,
        canvasId: String,
        canvasLabel: String,
        consentManager: ConsentManager,
        viewModel: JalvenorViewModel,
        context: Context,
        photoRepository: PageTracker,
    ) {
        // Kind 1 stores the canvas id in secondaryState and the label in tertiaryState. invoke
        // reads them back in that order as installCanvas's last two arguments, which matches the
        // direct call in kind 0.
        kind = 1
        primaryState = disclosure
        secondaryState = canvasId
        tertiaryState = canvasLabel
        repository = consentManager
        this.viewModel = viewModel
        this.context = context
        onSuccess = photoRepository
    }

    constructor(
        menuState: MutableState<Boolean>,
        viewModel: JalvenorViewModel,
        consentManager: ConsentManager?,
        context: Context,
        pendingDisclosure: MutableState<WechatDisclosure?>,
        photoRepository: PageTracker,
        confirmAction: MutableState<JalvenorDeferredAction?>,
    ) {
        // Kind 0 is the menu handler. Its consentManager may be null, and invoke handles that
        // case.
        kind = 0
        primaryState = menuState
        this.viewModel = viewModel
        repository = consentManager
        this.context = context
        secondaryState = pendingDisclosure
        onSuccess = photoRepository
        tertiaryState = confirmAction
    }

    constructor(
        scope: CoroutineScope,
        loadingState: MutableState<Boolean>,
        fetchCoroutine: FetchCoroutine,
        resetAction: ResetAction,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
    ) {
        // Kind 2 keeps the scope in viewModel and the reset action in context.
        kind = 2
        viewModel = scope
        primaryState = loadingState
        repository = fetchCoroutine
        context = resetAction
        secondaryState = firstState
        tertiaryState = secondState
        onSuccess = thirdState
    }

    constructor(
        launcher: ActivityLauncher,
        scope: CoroutineScope,
        bitmapState: MutableState<Bitmap?>,
        savingState: MutableState<Boolean>,
        context: Context,
        fileName: String,
        resultState: MutableState<*>,
    ) {
        // Kind 4 keeps the launcher in viewModel, the scope in repository and the file name in
        // onSuccess.
        kind = 4
        viewModel = launcher
        repository = scope
        primaryState = bitmapState
        secondaryState = savingState
        this.context = context
        onSuccess = fileName
        tertiaryState = resultState
    }

    constructor(
        canvas: XpCanvas,
        day: XpCanvasDay,
        listController: JalvenorListController,
        focusState: MutableState<*>,
        dayIndexState: MutableIntState,
        selectionState: MutableState<*>,
        panelState: MutableIntState,
    ) {
        // Kind 3 keeps the canvas in tertiaryState, the day in viewModel and the day index state
        // in context.
        kind = 3
        tertiaryState = canvas
        viewModel = day
        repository = listController
        primaryState = focusState
        context = dayIndexState
        secondaryState = selectionState
        onSuccess = panelState
    }

    override fun invoke() {
        when (kind) {
            // The menu is closed first, even when nothing else happens afterwards.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                (primaryState as MutableState<Boolean>).value = false
                val vm = viewModel as JalvenorViewModel
                // While the view model's loading flag is true, the click only closes the menu.
                if (!(vm.loadingFlag.value as Boolean)) {
                    // A null consentManager yields a null disclosure, so it takes the same hint
                    // path as a missing disclosure.
                    val consentManager = repository as ConsentManager?
                    val disclosure = consentManager?.currentDisclosure()
                    val ctx = context as Context
                    if (disclosure == null) {
                        vm.setHint(ctx.getString(R.string.canvas_missing_message))
                    } else {
                        val id = vm.getCanvasId()
                        val canvasLabel = ctx.getString(if (vm.isJalvenorCanvas()) R.string.jalvenor_title else R.string.trip_title)
                        // The !! cannot fail here, because a non-null disclosure can only come
                        // from a non-null consentManager.
                        val needsConfirmation = consentManager!!.needsConfirmation()
                        val photoRepository = onSuccess as PageTracker
                        // When confirmation is needed, nothing is installed yet. The disclosure
                        // and a kind 1 action holding the same id, label, manager, view model,
                        // context and tracker are written into the two states instead.
                        if (needsConfirmation) {
                            @Suppress("UNCHECKED_CAST")
                            (secondaryState as MutableState<WechatDisclosure?>).value = disclosure
                            @Suppress("UNCHECKED_CAST")
                            (tertiaryState as MutableState<JalvenorDeferredAction?>).value =
                                JalvenorDeferredAction(disclosure, id, canvasLabel, consentManager, vm, ctx, photoRepository)
                        } else {
                            // Without confirmation, the same installCanvas call runs immediately.
                            installCanvas(consentManager, vm, ctx, photoRepository, disclosure.id, id, canvasLabel)
                        }
                    }
                }
            }
            1 -> {
                // Kind 1 repeats the install that kind 0 deferred, using the values captured in
                // the constructor.
                val disclosureId = (primaryState as WechatDisclosure).id
                installCanvas(
                    repository as ConsentManager,
                    viewModel as JalvenorViewModel,
                    context as Context,
                    onSuccess as PageTracker,
                    disclosureId,
                    secondaryState as String,
                    tertiaryState as String,
                )
            }
            2 -> {
                // The loading state is set to true before the coroutine starts. LoadFieldsJob
                // receives that same state, between the second and third field states.
                @Suppress("UNCHECKED_CAST")
                (primaryState as MutableState<Boolean>).value = true
                (viewModel as CoroutineScope).launch(
                    block = LoadFieldsJob(
                        repository as FetchCoroutine,
                        context as ResetAction,
                        secondaryState as MutableState<*>,
                        tertiaryState as MutableState<*>,
                        primaryState,
                        onSuccess as MutableState<*>,
                    )
                )
            }
            // Jalvenor canvases go through the list controller. Other canvases set the day index,
            // clear the selection and switch the panel state to 1.
            3 -> {
                // The canvas type decides between the list controller path and the direct state
                // updates below.
                val jalvenor = (tertiaryState as XpCanvas).isJalvenor()
                val day = viewModel as XpCanvasDay
                if (jalvenor) {
                    // The controller path also receives the constant 5 and the day's index.
                    selectJalvenorDay(
                        repository as JalvenorListController,
                        primaryState as MutableState<*>,
                        context as MutableIntState,
                        secondaryState as MutableState<*>,
                        onSuccess as MutableIntState,
                        5,
                        day.index,
                    )
                } else {
                    setDayIndex(day.index, context as MutableIntState)
                    @Suppress("UNCHECKED_CAST")
                    (secondaryState as MutableState<Any?>).value = null
                    setPanelState(1, onSuccess as MutableIntState)
                }
            }
            else -> {
                // Below Android 10 (API 29), the click only requests WRITE_EXTERNAL_STORAGE
                // through the launcher and saves nothing. From API 29 on, it saves without asking.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    (viewModel as ActivityLauncher).launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    val scope = repository as CoroutineScope
                    @Suppress("UNCHECKED_CAST")
                    val bitmap = (primaryState as MutableState<Bitmap?>).value
                    // If no bitmap has been produced yet, the click does nothing and the saving
                    // flag stays unchanged.
                    if (bitmap != null) {
                        @Suppress("UNCHECKED_CAST")
                        val savingState = secondaryState as MutableState<Boolean>
                        // The saving flag turns true before launch. PosterLoader receives that
                        // flag and the result state together with the context, bitmap and file
                        // name.
                        savingState.value = true
                        scope.launch(
                            block = PosterLoader(
                                context as Context,
                                bitmap,
                                onSuccess as String,
                                savingState,
                                tertiaryState as MutableState<*>,
                            )
                        )
                    }
                }
            }
        }
    }
}
