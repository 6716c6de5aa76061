package app.trip.ui2

import android.graphics.Paint
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.zalvera.ArticleFeedViewModel
import app.canvas.CanvasListViewModel
import app.legal.LegalRoute
import text.paragraph.SplashState
import app.jalvenor.LinkedCanvasNavigation
import com.ixtanor.core.shared.XpNativeRegistrationContext
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * One class with two roles chosen by the constructor. Kind 0 draws the splash frame into a
 * DrawScope, and kind 1 registers navigation routes. Fields are shared between the roles, so a
 * field's name need not match what it holds, and every cast depends on which constructor ran.
 */
class DayLayout : (Any?) -> Unit {
    private val kind: Int
    private val flag: Boolean
    private val owner: Any?
    private val state: Any?
    private val canvas: Any?
    private val paint: Any?
    private val theme: Any?
    private val label: Any?
    private val context: Any?
    private val session: Any?

    constructor(
        owner: ViewModelStoreOwner,
        state: PlanViewModel,
        canvas: ArticleFeedViewModel,
        navController: NavHostController,
        flag: Boolean,
        theme: MutableState<*>,
        canvasList: CanvasListViewModel,
        context: XpNativeRegistrationContext,
        session: MutableState<*>,
    ) {
        kind = 1
        this.owner = owner
        this.state = state
        this.canvas = canvas
        // The nav controller is kept in the paint field, and buildNavHost reads it back from
        // there.
        this.paint = navController
        this.flag = flag
        this.theme = theme
        this.label = canvasList
        this.context = context
        this.session = session
    }

    /**
     * The receiver type must match the constructor used, or the cast throws ClassCastException.
     */
    override fun invoke(receiver: Any?) {
        when (kind) {
            else -> buildNavHost(receiver as NavGraphBuilder)
        }
    }

    private fun buildNavHost(builder: NavGraphBuilder) {
        val model = this.state as PlanViewModel
        val articles = this.canvas as ArticleFeedViewModel
        val owner = this.owner as ViewModelStoreOwner
        val navController = this.paint as NavHostController
        val roadbooks = NavComposableContent(owner, model, articles, navController)
        // Route strings must match those passed to navigate.
        builder.composable("roadbooks") { roadbooks(this, it) }
        val theme = this.theme as MutableState<*>
        val canvasList = this.label as CanvasListViewModel
        val trips = CanvasScreenLambda2(0, owner, model, flag, theme as MutableState<LinkedCanvasNavigation?>, navController, canvasList)
        builder.composable("trips") { trips(this, it) }
        val tripCreate = NavComposableContent(model, owner, navController, canvasList, 2)
        builder.composable("trip-create") { tripCreate(this, it) }
        val me = ComposableRoute(model, owner, navController)
        builder.composable("me") { me(this, it) }
        val registrationContext = this.context as XpNativeRegistrationContext
        val login = LoginRoute(registrationContext, model, navController)
        builder.composable("login") { login(this, it) }
        // Path arguments are named to match the placeholders in the route pattern.
        val canvasArguments = listOf(navArgument("canvasId", CanvasOptions.canvasIdArgument))
        val canvasScreen = CanvasScreenLambda2(1, owner, model, flag, theme as MutableState<LinkedCanvasNavigation?>, navController, canvasList)
        builder.composable("canvas/{canvasId}", canvasArguments) { canvasScreen(this, it) }
        val originalArguments = listOf(navArgument("canvasId", CanvasOptions.originalCanvasIdArgument))
        val original = RouteContentLambda(model, navController, 1)
        builder.composable("canvas/{canvasId}/original", originalArguments) { original(this, it) }
        val publicArguments = listOf(
            navArgument("token", CanvasOptions.publicTokenArgument),
            navArgument("autocollect", CanvasOptions.autocollectArgument),
        )
        val publicRoute = ComposableRoute(owner, model, navController, 0)
        builder.composable("public/{token}?autocollect={autocollect}", publicArguments) { publicRoute(this, it) }
        val inviteArguments = listOf(navArgument("token", CanvasOptions.inviteTokenArgument))
        val invite = ComposableRoute(owner, model, navController, 1)
        builder.composable("invite/{token}", inviteArguments) { invite(this, it) }
        val feedback = RouteContentLambda(model, navController, 0)
        builder.composable("feedback") { feedback(this, it) }
        val legalArguments = listOf(navArgument("doc", CanvasOptions.legalDocArgument))
        val legal = LegalRoute(2, navController)
        builder.composable("legal/{doc}", legalArguments) { legal(this, it) }
        val sessionState = this.session as MutableState<*>
        val accountHost = LoginRoute(model, sessionState, navController, 0)
        builder.composable("account-host") { accountHost(this, it) }
        val account = NavComposableContent(model, owner, navController, sessionState, 0)
        builder.composable("account") { account(this, it) }
    }
}
