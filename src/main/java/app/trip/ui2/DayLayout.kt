/*
 * Works as a one-argument function with two unrelated behaviours, picked by the constructor that
 * built it: one draws a scaled splash scene onto a DrawScope, the other registers navigation
 * routes on a NavGraphBuilder. Both constructors fill the same untyped fields with different
 * objects. invoke must therefore get the receiver type that matches kind, and each branch casts
 * the fields back to what its constructor stored; a mismatch throws ClassCastException. The
 * drawing branch reads SplashState progress on every call, so the scene follows it.
 */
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
import app.theme.DarkText
import app.jalvenor.LinkedCanvasNavigation
import com.ixtanor.core.shared.XpNativeRegistrationContext
import kotlin.math.atan2
import kotlin.math.roundToInt

class DayLayout : (Any?) -> Unit {
    /**
     * 0 selects drawing; invoke treats every other value as navigation.
     */
    private val kind: Int
    private val flag: Boolean
    /**
     * Typed Any? because the two constructors store different things under one name; paint, for
     * example, holds an android Paint when drawing and the NavHostController when building routes.
     */
    private val owner: Any?
    private val state: Any?
    private val canvas: Any?
    private val paint: Any?
    private val theme: Any?
    private val label: Any?
    private val context: Any?
    private val session: Any?

    constructor(
        owner: ImageBitmap,
        state: ImageBitmap?,
        paint: Paint,
        theme: TimeOfDay,
        label: String,
        flag: Boolean,
        session: SplashState,
        canvas: ImageBitmap,
        context: String,
    ) {
        kind = 0
        this.owner = owner
        this.state = state
        this.paint = paint
        this.theme = theme
        this.label = label
        this.flag = flag
        this.session = session
        this.canvas = canvas
        this.context = context
    }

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
        this.paint = navController
        this.flag = flag
        this.theme = theme
        this.label = canvasList
        this.context = context
        this.session = session
    }

    override fun invoke(receiver: Any?) {
        when (kind) {
            0 -> drawCanvas(receiver as DrawScope)
            else -> buildNavHost(receiver as NavGraphBuilder)
        }
    }

    private fun drawCanvas(drawScope: DrawScope) {
        val size = drawScope.size
        // ScreenLayout maps preset coordinates to canvas pixels as x * scale + offsetX, the form
        // used for every position below.
        val layout = ScreenLayout(size.width, size.height)
        val offsetX = layout.offsetX
        val offsetY = layout.offsetY
        val roundedX = offsetX.roundToInt()
        val packedOffset = IntOffset(roundedX, offsetY.roundToInt())
        val packedSize = IntSize(layout.scaledWidth.roundToInt(), layout.scaledHeight.roundToInt())
        // The packed offset and size are reused at the end for the fading overlay, so both bitmaps
        // cover the same rectangle.
        drawScope.drawImage(owner as ImageBitmap, dstOffset = packedOffset, dstSize = packedSize)
        val session = this.session as SplashState
        val theme = this.theme as TimeOfDay
        val flag = this.flag
        val scale = layout.scale
        val bitmap = this.state as ImageBitmap?
        if (bitmap != null) {
            // The avatar is drawn only when there is a bitmap and avatarBands has an entry for the
            // context string; otherwise drawing goes straight to the frame and label.
            val band = avatarBands[this.context as String]
            if (band != null) {
        // With flag set, the avatar is pinned at 68% of its travel instead of following progress.
        val travel = (if (flag) 0.68f else session.progress()).coerceIn(0.0f, 1.0f)
        val bands = ScreenLayout.sizePresets
        val firstY = bands[0].second
        // Runs from the first preset's y to usableHeight, never below the first y; e.g. first y
        // 400, usableHeight 1800 and travel 0.5 give 1100.
        val travelY = (Math.max(bands[0].second, layout.usableHeight) - bands[0].second) * travel + firstY
        // Finds the first preset whose y is at or beyond travelY; -1 means none reached it.
        var index = 0
        while (true) {
            if (index >= bands.size) {
                index = -1
                break
            }
            if (bands[index].second >= travelY) break
            index++
        }
        // Kept at least 1 so that segment - 1 is valid; -1 falls back to the last pair of presets.
        val segment = Math.max(1, if (index < 0) bands.lastIndex else index)
        val lower = bands[segment - 1]
        val upper = bands[segment]
        // Neighbours beyond the segment, clamped at the ends, so the tangents span two intervals
        // where both exist.
        val prev = bands[Math.max(0, segment - 2)]
        val next = bands[Math.min(bands.lastIndex, segment + 1)]
        // Cubic Hermite spline through the preset points gives the avatar position and slope
        val span = upper.second - lower.second
        // x is treated as a function of y, and t is the fraction of the way from lower.y to
        // upper.y.
        val t = (travelY - lower.second) / span
        // Tangents are dx/dy differences across the neighbours, multiplied by span below to fit
        // the t interval.
        val tan1 = (upper.first - prev.first) /
            (upper.second - prev.second)
        val tan2 = (next.first - lower.first) /
            (next.second - lower.second)
        val twoT = 2 * t
        val twoTSquared = twoT * t
        val threeTSquared = 3 * t * t
        // pathX sums the Hermite bases: lower.x·(2t³−3t²+1) + span·tan1·(t³−2t²+t) +
        // upper.x·(−2t³+3t²) + span·tan2·(t³−t²). At t=0 it equals lower.x, and at t=1 it equals
        // upper.x.
        val lowerTerm = lower.first * (twoTSquared * t - threeTSquared + 1)
        val tSquared = t * t
        val tCubed = tSquared * t
        val pathX = (tCubed - tSquared) * span * tan2 +
            (upper.first * (-2 * t * t * t + threeTSquared) +
                ((tCubed - twoTSquared + t) * span * tan1 + lowerTerm))
        val sixT = 6 * t
        // Differentiates the same bases and divides the t-terms by span, giving dx/dy at travelY.
        val lowerSlope = (threeTSquared - 4 * t + 1) * tan1 + lower.first * (sixT * t - sixT) / span
        val slope = (threeTSquared - twoT) * tan2 + (upper.first * (-6 * t * t + sixT) / span + lowerSlope)
        // Grows along a 1.7 power curve from 15 at the first preset's y to 240 when travelY
        // reaches 1836, then is scaled; halfway gives 225·0.5^1.7+15 ≈ 84.
        val radius = (225f * Math.pow(
            ((travelY - bands[0].second) / (1836 - bands[0].second)).toDouble(),
            1.7,
        ).toFloat() + 15) * scale
        // atan2(1, slope) lies in (0°, 180°). After subtracting 155 the tilt is clamped to ±8°;
        // slope 0 gives 90−155 = −65, which clamps to −8.
        val angle = (atan2(1.0f, slope) * 180 / 3.1415927f - 155).coerceIn(-8.0f, 8.0f)
        val center = Offset(pathX * scale + offsetX, travelY * scale + offsetY)
        val centerX = center.x
        val centerY = center.y
        val bandLeft = band.x
        val bandTop = band.y
        val bandWidth = band.width
        // imageLeft and imageTop place the bitmap so that the bottom-centre of band, scaled by
        // imageScale, lands on center.
        val imageScale = radius / bandWidth
        val imageLeft = centerX - ((bandWidth / 2 + bandLeft) * imageScale)
        val imageTop = centerY - ((bandTop + band.height) * imageScale)
        val shadowColor = Color.Black.copy(alpha = 0.16f)
        val negativeRadius = -radius
        // An oval 0.85r by 0.15r, shifted by half its size so it is centred on the path point.
        val shadowTopLeft = center + Offset(0.425f * negativeRadius, 0.075f * negativeRadius)
        val shadowSize = Size(radius * 0.85f, radius * 0.15f)
        drawScope.drawOval(shadowColor, shadowTopLeft, shadowSize, style = Fill)
        // At night, a white radial glow that fades out at radius from center is drawn before the
        // avatar, so it sits underneath.
        if (theme == TimeOfDay.NIGHT) {
            val glowColors = listOf(Color.White.copy(alpha = 0.23f), Color.Transparent)
            drawScope.drawOval(
                Brush.radialGradient(glowColors, center, radius),
                center + Offset(0.8f * negativeRadius, 0.1f * negativeRadius),
                Size(1.2f * radius, radius * 0.4f),
                style = Fill,
            )
        }
        // Only the avatar rotates; the shadow and the glow stay level.
        drawScope.rotate(angle, center) {
            drawImage(
                bitmap,
                dstOffset = IntOffset(imageLeft.roundToInt(), imageTop.roundToInt()),
                dstSize = IntSize(imageScale.roundToInt(), imageScale.roundToInt()),
            )
        }
            }
        }
        // Fixed rectangle at 309,410, 237×232 in preset units, with corners of 44, all scaled into
        // pixels.
        val frameLeft = 309 * scale + offsetX
        val frameTop = 410 * scale + offsetY
        val frameWidth = 237 * scale
        val frameHeight = 232 * scale
        val clip = Path()
        val cornerRadius = 44 * scale
        clip.addRoundRect(
            RoundRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, CornerRadius(cornerRadius, cornerRadius)),
        )
        val frame = this.canvas as ImageBitmap
        // The same unscaled numbers act as the source rectangle in the canvas bitmap. Because this
        // is drawn after the avatar, it covers any overlap.
        drawScope.clipPath(clip) {
            drawImage(
                frame,
                IntOffset(309, 410),
                IntSize(237, 232),
                IntOffset(frameLeft.roundToInt(), frameTop.roundToInt()),
                IntSize(frameWidth.roundToInt(), frameHeight.roundToInt()),
            )
        }
        // The text goes through the native canvas with the shared Paint, so the colour and size
        // set here remain on that Paint after the call.
        val color = (if (theme == TimeOfDay.NIGHT) Color.White else DarkText).toArgb()
        val paint = this.paint as Paint
        paint.color = color
        paint.textSize = 72 * scale
        val metrics = paint.fontMetrics
        val canvas = drawScope.drawContext.canvas.nativeCanvas
        // Subtracting half of ascent+descent (ascent is negative) centres the glyphs vertically on
        // y = 714 in preset units.
        val baseline = (714 * scale) + offsetY - ((metrics.ascent + metrics.descent) / 2)
        canvas.drawText(this.label as String, offsetX + 426.5f * scale, baseline, paint)
        val progress = session.progress()
        // Without flag, the fade drops from 1 to 0 over the first 8% of progress (0.04 gives 0.5);
        // with flag it is 1 only at exactly 0. The overlay hides the avatar and label while it is
        // opaque.
        val fade = if (flag) (if (progress == 0.0f) 1.0f else 0.0f) else (1.0f - progress / 0.08f).coerceIn(0.0f, 1.0f)
        drawScope.drawImage(this.canvas as ImageBitmap, dstOffset = packedOffset, dstSize = packedSize, alpha = fade)
    }

    /**
     * Several routes share a content class and differ only in an integer argument, e.g.
     * CanvasScreenLambda2 with 0 for trips and 1 for canvas/{canvasId}.
     */
    private fun buildNavHost(builder: NavGraphBuilder) {
        val model = this.state as PlanViewModel
        val articles = this.canvas as ArticleFeedViewModel
        val owner = this.owner as ViewModelStoreOwner
        val navController = this.paint as NavHostController
        val roadbooks = NavComposableContent(owner, model, articles, navController)
        builder.composable("roadbooks") { roadbooks(this, it) }
        val theme = this.theme as MutableState<*>
        val canvasList = this.label as CanvasListViewModel
        // Unchecked cast; the same state instance reaches both the trips and the canvas screens.
        val trips = CanvasScreenLambda2(0, owner, model, flag, theme as MutableState<LinkedCanvasNavigation?>, navController, canvasList)
        builder.composable("trips") { trips(this, it) }
        val tripCreate = NavComposableContent(model, owner, navController, canvasList, 2)
        builder.composable("trip-create") { tripCreate(this, it) }
        val me = ComposableRoute(model, owner, navController)
        builder.composable("me") { me(this, it) }
        val registrationContext = this.context as XpNativeRegistrationContext
        val login = LoginRoute(registrationContext, model, navController)
        builder.composable("login") { login(this, it) }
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
        // token is a path segment, while autocollect sits in the query part of the pattern.
        builder.composable("public/{token}?autocollect={autocollect}", publicArguments) { publicRoute(this, it) }
        val inviteArguments = listOf(navArgument("token", CanvasOptions.inviteTokenArgument))
        val invite = ComposableRoute(owner, model, navController, 1)
        builder.composable("invite/{token}", inviteArguments) { invite(this, it) }
        val feedback = RouteContentLambda(model, navController, 0)
        builder.composable("feedback") { feedback(this, it) }
        val legalArguments = listOf(navArgument("doc", CanvasOptions.legalDocArgument))
        val legal = LegalRoute(2, navController)
        builder.composable("legal/{doc}", legalArguments) { legal(this, it) }
        // One MutableState, shared by the account-host and account routes.
        val sessionState = this.session as MutableState<*>
        val accountHost = LoginRoute(model, sessionState, navController, 0)
        builder.composable("account-host") { accountHost(this, it) }
        val account = NavComposableContent(model, owner, navController, sessionState, 0)
        builder.composable("account") { account(this, it) }
    }
}
