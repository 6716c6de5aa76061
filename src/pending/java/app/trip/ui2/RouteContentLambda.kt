package app.trip.ui2

import android.os.BaseBundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.jalvenor.JalvenorViewModel
import app.jalvenor.ui.JalvenorScreen
import app.ui.CanvasCloseAction
import app.ui.hilt.hiltFactory
import app.ui.viewmodel.hiltViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Navigation destination bodies. Kind 0 is the website feedback panel and any other kind is the
 * jalvenor canvas.
 */
class RouteContentLambda(
    private val navigator: PlanViewModel,
    private val savedState: NavHostController,
    private val kind: Int,
) : Lambda<Unit>(4),
    Function4<Any?, Any?, Any?, Any?, Unit> {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
    ) {
        when (kind) {
            0 -> throw IllegalStateException("kind 0 (feedback) is in src/main")

            else -> {
                p1 as AnimatedContentScope
                val entry = p2 as NavBackStackEntry
                val variable = p3 as Composer
                (p4 as Number).toInt()
                val bundle: BaseBundle? = entry.arguments
                // A missing argument bundle or canvasId gives an empty slug.
                val variable3 = bundle?.getString("canvasId") ?: ""

                variable.startReplaceGroup(1260707687)
                val hiltLocal = OwnerLocals.currentOwner(variable)
                val planViewModel = variable.consume(LocalScreenModel) as PlanViewModel?
                val stateKey = planViewModel?.getUserName() ?: "standalone"
                // For example, user "u1" and canvas "c9" give "u1-canvas-c9". With no plan view
                // model it becomes "standalone-canvas-c9".
                val viewModelKey = stateKey + "-canvas-" + variable3
                variable.startReplaceableGroup(1890788296)
                val factory = hiltFactory(hiltLocal, variable)
                variable.startReplaceableGroup(1729797275)
                // An owner without a default factory gets empty creation extras.
                val extras =
                    if (hiltLocal is HasDefaultViewModelProviderFactory) {
                        hiltLocal.defaultViewModelCreationExtras
                    } else {
                        CreationExtras.Empty
                    }
                val model =
                    hiltViewModel(
                        modelClass = JalvenorViewModel::class.java,
                        viewModelStoreOwner = hiltLocal,
                        key = viewModelKey,
                        factory = factory,
                        extras = extras,
                        composer = variable,
                    )
                variable.endReplaceableGroup()
                variable.endReplaceableGroup()
                variable.endReplaceGroup()
                val viewModel = model as JalvenorViewModel
                val lambda = CanvasCloseAction(18, viewModel, savedState)
                val variable5 = navigator
                // The screen is shown only on the trips side once sharing is ready. Otherwise the
                // redirect effect runs.
                if (variable5.isTrips() && viewModel.isShareReady()) {
                    // The two branches use different group keys, so switching between them removes
                    // one subtree before the other is inserted.
                    variable.startReplaceGroup(1289046123)
                    JalvenorScreen(
                        viewModel = variable5,
                        slug = variable3,
                        onBack = lambda,
                        onOpenCanvas = null,
                        onFinished = null,
                        composer = variable,
                        i = 8,
                        i1 = 24,
                    )
                    variable.endReplaceGroup()
                } else {
                    variable.startReplaceGroup(1289046045)
                    variable.startReplaceGroup(1289046066)
                    val changed = variable.changed(lambda)
                    var rememberedValue = variable.rememberedValue()
                    if (changed || rememberedValue == Composer.Empty) {
                        rememberedValue = CanvasRedirectEffect(lambda, null)
                        variable.updateRememberedValue(rememberedValue)
                    }
                    val block = rememberedValue as suspend CoroutineScope.() -> Unit
                    variable.endReplaceGroup()
                    // Keyed on Unit, so the effect starts once while this branch stays composed. A
                    // rebuilt block does not restart it.
                    LaunchedEffect(key1 = Unit, block = block, composer = variable)
                    variable.endReplaceGroup()
                }
            }
        }
        return Unit
    }
}
