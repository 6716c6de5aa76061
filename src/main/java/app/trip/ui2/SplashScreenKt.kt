/*
 * Shows a splash cover over the app content and decides when that content may take input.
 * SplashScreen picks a day, dusk or night band once from the clock, forwards lifecycle events to
 * the loader, and passes content two flags: whether the splash shows and whether the content is
 * interactive. While the splash shows, drawSplash stacks the hour's blurred background, a fading
 * day background, a Canvas drawn by DayLayout and a skip button, and it swallows every touch. The
 * splash ends through onFinished, which is called when the loader reports content ready, is handed
 * to CountdownLoop, and is the skip button's action. The ids "avatar-01" to "avatar-20" that key
 * avatarBands are the same ids that drawSplash maps to drawables.
 */
package app.trip.ui2

import android.animation.ValueAnimator
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import text.paragraph.SplashState
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.XpSession
import java.util.Calendar

// Where each avatar sits on the poster, as fractions of a 1024px square.
val avatarBands: Map<String, BandRect> = listOf(
    BandRect(22 / 1024f, 106 / 1024f, 979 / 1024f, 811 / 1024f),
    BandRect(22 / 1024f, 153 / 1024f, 980 / 1024f, 717 / 1024f),
    BandRect(23 / 1024f, 82 / 1024f, 977 / 1024f, 858 / 1024f),
    BandRect(21 / 1024f, 132 / 1024f, 982 / 1024f, 759 / 1024f),
    BandRect(22 / 1024f, 110 / 1024f, 980 / 1024f, 804 / 1024f),
    BandRect(20 / 1024f, 108 / 1024f, 984 / 1024f, 808 / 1024f),
    BandRect(21 / 1024f, 138 / 1024f, 982 / 1024f, 747 / 1024f),
    BandRect(19 / 1024f, 269 / 1024f, 986 / 1024f, 486 / 1024f),
    BandRect(20 / 1024f, 203 / 1024f, 984 / 1024f, 618 / 1024f),
    BandRect(22 / 1024f, 66 / 1024f, 980 / 1024f, 892 / 1024f),
    BandRect(21 / 1024f, 188 / 1024f, 982 / 1024f, 647 / 1024f),
    BandRect(20 / 1024f, 136 / 1024f, 984 / 1024f, 752 / 1024f),
    BandRect(19 / 1024f, 179 / 1024f, 986 / 1024f, 666 / 1024f),
    BandRect(21 / 1024f, 105 / 1024f, 982 / 1024f, 814 / 1024f),
    BandRect(21 / 1024f, 148 / 1024f, 982 / 1024f, 727 / 1024f),
    BandRect(33 / 1024f, 22 / 1024f, 957 / 1024f, 980 / 1024f),
    BandRect(19 / 1024f, 223 / 1024f, 986 / 1024f, 577 / 1024f),
    BandRect(22 / 1024f, 133 / 1024f, 980 / 1024f, 757 / 1024f),
    BandRect(21 / 1024f, 113 / 1024f, 982 / 1024f, 797 / 1024f),
    BandRect(20 / 1024f, 246 / 1024f, 984 / 1024f, 531 / 1024f),
).mapIndexed { i, band -> "avatar-" + (i + 1).toString().padStart(2, '0') to band }.toMap()

@Composable
fun SplashScreen(
    loader: SplashState,
    session: XpSession?,
    content: @Composable (splashVisible: Boolean, interactive: Boolean) -> Unit,
) {
    // Computed once when SplashScreen enters composition, so the band does not change while the
    // splash stays up. Hours 6–16 give DAY, 17–18 give DUSK, and 0–5 or 19–23 give NIGHT. For
    // example, 18:59 reads hour 18 and gives DUSK, while 19:00 gives NIGHT.
    val timeOfDay = remember {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        when (hour) {
            in 6..16 -> TimeOfDay.DAY
            in 17..18 -> TimeOfDay.DUSK
            else -> TimeOfDay.NIGHT
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Collected as State so the interactive flag below recomposes when the lifecycle moves into or
    // out of RESUMED.
    val lifecycleState by lifecycle.currentStateFlow.collectAsState()
    // Keyed on lifecycle and loader. If either changes, the old observer is removed before a new
    // one is added, so events never reach the loader twice or after this leaves composition.
    DisposableEffect(lifecycle, loader) {
        val observer = LifecycleEventObserver { _, event -> loader.onLifecycleEvent(event) }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    val splashVisible = loader.isSplashVisible
    // Back presses are intercepted only while the splash shows; after that they fall through to
    // other handlers.
    BackHandler(enabled = splashVisible, onBack = RefreshLambda(loader, 0))

    Box(modifier = Modifier.fillMaxSize()) {
        // Content beneath the splash is hidden from accessibility while the splash shows.
        Box(
            modifier = Modifier.fillMaxSize()
                .then(if (splashVisible) Modifier.clearAndSetSemantics { } else Modifier)
        ) {
            // Content is interactive only when the splash is gone and the lifecycle is at least
            // RESUMED, so a paused screen with the splash hidden still gets false.
            val resumed = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
            content(splashVisible, !loader.isSplashVisible && resumed)
        }

        if (splashVisible) {
            // An avatar is chosen only for a signed-in session with a non-blank userId. A null
            // session or a guest gets null, and the poster is drawn without an avatar.
            val avatarId = if (splashVisible && session != null && session.signedIn && !session.userId.isNullOrBlank()) {
                AvatarPresets.presetId(session.avatar, "https://www.travelapp.example")
            } else {
                null
            }
            drawSplash(avatarId, timeOfDay, RefreshLambda(loader, 1), loader)
        }
    }
}

@Composable
fun drawSplash(
    avatarId: String?,
    lightBand: TimeOfDay,
    onFinished: () -> Unit,
    loader: SplashState,
) {
    val resources = LocalContext.current.resources
    val backgroundRes = when (lightBand) {
        TimeOfDay.DAY -> R.drawable.poster_bg_day
        TimeOfDay.DUSK -> R.drawable.poster_bg_dusk
        TimeOfDay.NIGHT -> R.drawable.poster_bg_night
    }
    // Each cast here requires the drawable to be a BitmapDrawable, and any other drawable type
    // would throw. Decoding is redone only when resources or the chosen resource change.
    val background = remember(resources, backgroundRes) {
        (resources.getDrawable(backgroundRes, null) as BitmapDrawable).bitmap.asImageBitmap()
    }
    val logoImage = remember(resources) {
        (resources.getDrawable(R.drawable.poster_app_logo, null) as BitmapDrawable).bitmap.asImageBitmap()
    }
    // For DAY, the hour background already is the day image and is reused; otherwise the day image
    // is loaded separately. lightBand comes from a remembered value in SplashScreen, so this
    // branch, with its conditional remember, stays the same between recompositions from there.
    val dayBackground = if (lightBand == TimeOfDay.DAY) {
        background
    } else {
        remember(resources) {
            (resources.getDrawable(R.drawable.poster_bg_day, null) as BitmapDrawable).bitmap.asImageBitmap()
        }
    }
    val paintLabel = stringResource(R.string.penpal_unknown_partner)
    // Built once and shared with DayLayout. Centred alignment means any text drawn with it is
    // positioned by its horizontal centre.
    val textPaint = remember {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
    }
    // Ids outside avatar-01 to avatar-20, and a null id, map to null, so avatarBitmap below is
    // null and no avatar image is loaded.
    val avatarResId = when (avatarId) {
        "avatar-01" -> R.drawable.poster_avatar_01
        "avatar-02" -> R.drawable.poster_avatar_02
        "avatar-03" -> R.drawable.poster_avatar_03
        "avatar-04" -> R.drawable.poster_avatar_04
        "avatar-05" -> R.drawable.poster_avatar_05
        "avatar-06" -> R.drawable.poster_avatar_06
        "avatar-07" -> R.drawable.poster_avatar_07
        "avatar-08" -> R.drawable.poster_avatar_08
        "avatar-09" -> R.drawable.poster_avatar_09
        "avatar-10" -> R.drawable.poster_avatar_10
        "avatar-11" -> R.drawable.poster_avatar_11
        "avatar-12" -> R.drawable.poster_avatar_12
        "avatar-13" -> R.drawable.poster_avatar_13
        "avatar-14" -> R.drawable.poster_avatar_14
        "avatar-15" -> R.drawable.poster_avatar_15
        "avatar-16" -> R.drawable.poster_avatar_16
        "avatar-17" -> R.drawable.poster_avatar_17
        "avatar-18" -> R.drawable.poster_avatar_18
        "avatar-19" -> R.drawable.poster_avatar_19
        "avatar-20" -> R.drawable.poster_avatar_20
        else -> null
    }
    val avatarBitmap = remember(resources, avatarResId) {
        avatarResId?.let { (resources.getDrawable(it, null) as BitmapDrawable).bitmap.asImageBitmap() }
    }
    // Read once. When animators are disabled, the day overlay goes at once instead of fading.
    val reducedMotion = remember { !ValueAnimator.areAnimatorsEnabled() }
    val splashView = LocalView.current
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    // Set once the first frame has been reported, so it is reported only once.
    val hasSplashHandledExit = remember(loader) { booleanArrayOf(false) }

    // Ends the splash once the loader reports content ready, and is cancelled if the splash leaves
    // composition first. onFinished can also come from the skip button, so it may run more than
    // once.
    LaunchedEffect(loader) {
        loader.awaitContentReady()
        onFinished()
    }
    // The poster's 3 s countdown moves the avatar along and ends the splash when it runs out.
    LaunchedEffect(loader) { CountdownLoop(loader, onFinished).run() }

    Box(
        modifier = Modifier.fillMaxSize()
            .testTag("splash.cover")
            .pointerInput(Unit) {
                // Swallow every touch so nothing beneath the cover reacts.
                awaitPointerEventScope {
                    // The loop never exits on its own; it ends only when the pointerInput
                    // coroutine is cancelled as the cover leaves composition.
                    while (true) {
                        awaitPointerEvent().changes.forEach { it.consume() }
                    }
                }
            }
            .drawWithContent {
                drawContent()
                // Reading lifecycleState here makes the draw phase rerun when that state changes,
                // so a first frame drawn before RESUMED is checked again once the screen resumes.
                // The array flag changes without causing recomposition and limits this to one run
                // per loader.
                if (!hasSplashHandledExit[0] && lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
                    hasSplashHandledExit[0] = true
                    // Posted rather than called so that loader code runs after the draw pass.
                    // Posts on the same view run in order, so onSplashDrawn runs before the
                    // DeferredSetter.
                    splashView.post { loader.onSplashDrawn() }
                    // The countdown starts from this first drawn frame.
                    splashView.post(DeferredSetter(loader, ElapsedRealtimeRef()))
                }
            }
    ) {
        // Children draw in order: the hour background, then the day background on top of it, then
        // the Canvas, then the skip button above all.
        Image(
            bitmap = background,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().blur(32.dp),
            contentScale = ContentScale.Crop,
        )
        Image(
            bitmap = dayBackground,
            contentDescription = null,
            // The day image gives way to the hour's as the countdown starts.
            modifier = Modifier.fillMaxSize().blur(32.dp).graphicsLayer(fadingLayer(reducedMotion, loader)),
            contentScale = ContentScale.Crop,
        )
        // The poster with the avatar on its path, the frame and the label (DayLayout kind 0).
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = DayLayout(background, avatarBitmap, textPaint, lightBand, paintLabel, reducedMotion, loader, dayBackground, avatarId ?: ""),
        )
        // System bar insets are applied first and then 24dp more, which keeps the button clear of
        // the system bars. RoundedCornerShape(50) is a percentage, which gives a pill shape.
        Surface(
            modifier = Modifier.align(Alignment.BottomEnd)
                .padding(WindowInsets.systemBars.asPaddingValues())
                .padding(end = 24.dp, bottom = 24.dp),
            shape = RoundedCornerShape(50),
            color = Color.Black.copy(alpha = 0.42f),
        ) {
            // Skipping calls the same onFinished as the content-ready path and the one handed to
            // CountdownLoop.
            TextButton(onClick = onFinished) {
                Text(text = stringResource(R.string.splash_skip), color = Color.White)
            }
        }
    }
}
