/*
 * Holds Compose UI for the account "me" screen and several ledger sheets and dialogs, plus plain
 * helpers for HTTP status lines, text spans, ellipsis geometry, text ranges, packed int pairs,
 * vector icons, bind-email links and map pane layout. MainContentScreen keeps each dialog's open
 * flag in saveable state and hands the flags to settingsItems. The rows there only set a flag.
 * MainContentScreen then shows the matching dialog and clears the flag when it closes. The three
 * get…Icon functions build their vector once and keep it in a top-level variable.
 * calculatePaneLayout calls itself without a layoutMode to compare alternative plans before
 * choosing one.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.ui.support

import account.session.EmailVerification
import account.session.Profile
import account.session.Redactor
import app.account.AccountViewModel
import app.account.AuthProfileLoader
import app.account.ChoiceListContent
import app.account.LegalDocument
import app.account.MeError
import app.account.ProfileActions
import app.account.ProfileDialogs
import app.account.ProfileSheet
import app.ledger.ui2.renderWebsiteUpdateCheck
import app.trip.ui2.Route
import coil.compose.AsyncImage
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.text.Layout
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import androidx.annotation.StyleRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.RadioButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.semantics.Role
import app.R
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.fontscaling.FontScaleConverterFactory
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.CategoryIconNames
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerBudget
import common.LedgerShareState
import java.io.IOException
import java.net.ProtocolException
import java.security.cert.Certificate
import java.util.Locale
import java.util.regex.Pattern
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ledger.CategoryCreateRequest
import ledger.LedgerEntry
import app.expense.ui.LedgerViewModel
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.TlsVersion
import okhttp3.internal.http.StatusLine
import okhttp3.internal.immutableListOf
import app.trip.ui2.AppLanguageSettings
import app.trip.ui2.LanguagePreference
import app.trip.ui2.languageSettingsLocal
import theme.AvatarAccentColor
import app.ui.ThemeLocals
import app.ui3.ThemeMode
import app.trip.host.LocalTripHost
import app.jalvenor.MapFoldBounds
import app.jalvenor.MapPanePlan
import app.jalvenor.PresentationMode
import app.jalvenor.ScreenLayout

var cachedIconA: ImageVector? = null

var cachedIconB: ImageVector? = null

/**
 * Null until getCheckCircleIcon first runs; from then on that call returns this same instance.
 */
private var checkCircleIcon: ImageVector? = null

/**
 * Null until getDirectionsCarIcon first runs; later calls return this instance.
 */
private var directionsCarIcon: ImageVector? = null

var cachedIconE: ImageVector? = null

var cachedIconF: ImageVector? = null

/**
 * Null until getMoreVertIcon first runs; later calls return this instance.
 */
private var moreVertIcon: ImageVector? = null

var cachedIconH: ImageVector? = null

var cachedIconI: ImageVector? = null

var cachedIconJ: ImageVector? = null

var cachedIconK: ImageVector? = null

/**
 * Accepts only "HTTP/1.0", "HTTP/1.1" or "ICY" status lines, and any other shape throws
 * ProtocolException. For example, "HTTP/1.1 200 OK" gives HTTP_1_1, code 200 and message "OK".
 * "ICY 200 OK" is read as HTTP_1_0 with the code starting after the four-character prefix.
 * "HTTP/1.1 404" gives code 404 and an empty message.
 */
@Throws(ProtocolException::class)
fun parseStatusLine(statusLine: String): StatusLine {
    val codeStart: Int
    val protocol: Protocol
    if (statusLine.startsWith("HTTP/1.")) {
        // Index 8 must be the space after the version, so at least nine characters are needed
        // before the version digit at index 7 is read.
        if (statusLine.length < 9 || statusLine[8] != ' ') {
            throw ProtocolException("Unexpected status line: ".plus(statusLine))
        }
        // Subtracting '0' turns the minor version digit into an Int; only 0 and 1 are accepted.
        protocol = when (statusLine[7] - '0') {
            0 -> Protocol.HTTP_1_0
            1 -> Protocol.HTTP_1_1
            else -> throw ProtocolException("Unexpected status line: ".plus(statusLine))
        }
        codeStart = 9
    } else if (statusLine.startsWith("ICY ")) {
        protocol = Protocol.HTTP_1_0
        codeStart = 4
    } else {
        throw ProtocolException("Unexpected status line: ".plus(statusLine))
    }
    // The status code is exactly three characters wide. A non-numeric code fails toInt and is
    // rethrown as a ProtocolException.
    val codeEnd = codeStart + 3
    if (statusLine.length < codeEnd) {
        throw ProtocolException("Unexpected status line: ".plus(statusLine))
    }
    val code = try {
        statusLine.substring(codeStart, codeEnd).toInt()
    } catch (e: NumberFormatException) {
        throw ProtocolException("Unexpected status line: ".plus(statusLine))
    }
    var message = ""
    // A line that ends right after the code keeps the empty message. Otherwise a single space must
    // follow the code, and the message begins one character past that space.
    if (statusLine.length > codeEnd) {
        if (statusLine[codeEnd] != ' ') {
            throw ProtocolException("Unexpected status line: ".plus(statusLine))
        }
        message = statusLine.substring(codeStart + 4)
    }
    return StatusLine(protocol, code, message)
}

/**
 * Returns pixels, with contextFontSize taken as a pixel size. For Sp above a font scale of 1.05,
 * the value is scaled in proportion to the context size instead of going through density's own
 * sp-to-px step. For example, if 48px equals 16sp, then 24sp gives 24 / 16 * 48 = 72px. Em
 * multiplies directly: 1.5em at 32px gives 48px. Any other unit type returns NaN, which callers
 * must check for.
 */
fun TextUnit.toPixelsFromSp(
    contextFontSize: Float,
    density: Density,
): Float = when (type) {
    TextUnitType.Sp -> {
        if (density.fontScale > 1.05) {
            val fontSizeSp = with(density) { contextFontSize.toSp() }
            value / fontSizeSp.value * contextFontSize
        } else {
            with(density) { this@toPixelsFromSp.toPx() }
        }
    }
    TextUnitType.Em -> value * contextFontSize
    else -> Float.NaN
}

@Composable
@ReadOnlyComposable
fun currentResources(): Resources {
    // Reading the configuration local makes callers recompose when the configuration changes, so
    // the resources are fetched again.
    LocalConfiguration.current
    return LocalContext.current.resources
}

fun Spannable.applyForegroundColor(
    color: Color,
    start: Int,
    end: Int,
) {
    // An unspecified color adds no span, so the text keeps whatever color it already has.
    if (color != Color.Unspecified) {
        setSpan(ForegroundColorSpan(color.toArgb()), start, end, 33)
    }
}

/**
 * Sp sizes become an AbsoluteSizeSpan in whole pixels (dip = false, so the span takes pixels, not
 * dp). Em sizes become a RelativeSizeSpan multiplier. Any other unit type leaves the text
 * untouched.
 */
fun Spannable.applyTextSize(
    size: TextUnit,
    density: Density,
    start: Int,
    end: Int,
) {
    if (size.type == TextUnitType.Sp) {
        setSpan(
            AbsoluteSizeSpan(
                with(density) { size.toPx() }.roundToInt(),
                false,
            ),
            start,
            end,
            33,
        )
    } else if (size.type == TextUnitType.Em) {
        setSpan(
            RelativeSizeSpan(size.value),
            start,
            end,
            33,
        )
    }
}

@StyleRes
fun Boolean.themeResIdFor(): Int = when (this) {
    true -> android.R.style.Theme_Material_NoActionBar
    false -> android.R.style.Theme_Material_Light_NoActionBar
}

/**
 * Reverses packIntPair: the high 32 bits become the width and the low 32 bits the height. For
 * example, packIntPair(3, 5) comes back as IntSize(3, 5).
 */
fun roundToIntSize(packed: Long): IntSize = IntSize((packed shr 32).toInt(), (packed and 0xFFFFFFFFL).toInt())

/**
 * Moves a range to account for text removed at deleted, with both ranges normalised through
 * min/max. Take range [5,10). Deleting [2,4) shifts it to [3,8). Deleting [12,15) leaves it
 * unchanged. Deleting [4,12) collapses it to [4,4). Deleting [6,8) gives [5,8). Deleting [3,7)
 * gives [3,6). Deleting [8,12) gives [5,8).
 */
fun cutOutRange(range: TextRange, deleted: TextRange): TextRange {
    var start = range.min
    var end = range.max
    // Half-open overlap test, so ranges that only touch at one end count as not overlapping.
    if (deleted.min < range.max && range.min < deleted.max) {
        if (deleted.min <= range.min && range.max <= deleted.max) {
            start = deleted.min
            end = start
        } else if (range.min <= deleted.min && deleted.max <= range.max) {
            end -= deleted.length
        } else if (start < deleted.max && deleted.min <= start) {
            start = deleted.min
            end -= deleted.length
        } else {
            end = deleted.min
        }
    } else if (end > deleted.min) {
        start -= deleted.length
        end -= deleted.length
    }
    return TextRange(start, end)
}

/**
 * Takes the root-relative bounds, passes both corners through localToWindow, and builds the rect
 * from the two mapped points.
 */
fun LayoutCoordinates.toBoundingRect(): Rect {
    val bounds = boundsInRoot()
    val topLeft = localToWindow(bounds.topLeft)
    val bottomRight = localToWindow(Offset(bounds.right, bounds.bottom))
    return Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)
}

@Composable
fun AppearanceOptionsGroup(
    selected: ThemeMode,
    onDismiss: () -> Unit,
    onSelect: (ThemeMode) -> Unit,
) {
    BasicAlertDialog(onDismissRequest = onDismiss) {
        // ChoiceListContent is built from the current mode and the select callback, then invoked
        // as the dialog body.
        ChoiceListContent(selected, onSelect)()
    }
}

/**
 * first goes into the high 32 bits. second is masked to its low 32 bits so a negative value cannot
 * spill into first's bits: second = -1 fills the low word with ones, and roundToIntSize reads it
 * back as -1.
 */
fun packIntPair(first: Int, second: Int): Long = (second.toLong() and 0xFFFFFFFFL) or (first.toLong() shl 32)

/**
 * Language picker dialog. Cancel only dismisses it, and a choice is reported through onSelect, so
 * closing after a choice is the caller's job.
 */
@Composable
fun SettingsSectionItem(
    selected: LanguagePreference,
    onDismiss: () -> Unit,
    onSelect: (LanguagePreference) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { LanguageDialogConfirmButton(onDismiss) },
        title = { LanguageDialogTitle() },
        text = { LanguageOptions(selected, onSelect) },
    )
}

/**
 * Entry screen for the account area. It starts the profile load, shows the settings list, and
 * stacks the language, theme, profile, sign-out and error dialogs on top. Each dialog is driven by
 * its own state flag.
 */
@Composable
fun MainContentScreen(
    signedIn: Boolean,
    onOpenProfile: () -> Unit,
    onSessionEvent: Route,
    onOpenLedgers: () -> Unit,
    onOpenLink: (LegalDocument) -> Any?,
    onOpenAbout: () -> Unit,
    viewModel: AccountViewModel,
) {
    // May be null, in which case both the language row and the language dialog are left out.
    val languageController: AppLanguageSettings? = languageSettingsLocal.current
    // rememberSaveable keeps an open dialog open across activity recreation.
    val showLanguageDialog = rememberSaveable { mutableStateOf(false) }
    // The profile is refreshed again whenever signedIn changes, while the session callback is handed
    // over once per view model.
    LaunchedEffect(signedIn, viewModel) { AuthProfileLoader(viewModel).load() }
    LaunchedEffect(viewModel) { viewModel.pendingRoute = onSessionEvent }
    val themeController = ThemeLocals.localThemeStore.current
    // Falls back to SYSTEM when no theme store is provided, so the appearance row still shows a
    // label.
    val themeMode = themeController?.themeState?.value ?: ThemeMode.SYSTEM
    val showThemeDialog = rememberSaveable { mutableStateOf(false) }
    val tracker = LocalTripHost.current
    // Keyed on Unit, so "me" is pushed once when this screen enters composition and popped when it
    // leaves, using the tracker seen at entry.
    DisposableEffect(Unit) {
        tracker?.pushPage("me")
        onDispose { tracker?.popPage("me") }
    }
    Column(Modifier.fillMaxSize()) {
        Text(
            text = stringResource(2131624352),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineMedium,
        )
        LazyColumn(
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            settingsItems(
                languageController,
                viewModel,
                onOpenProfile,
                showLanguageDialog,
                themeMode,
                showThemeDialog,
                onOpenLedgers,
                onOpenLink,
                onOpenAbout,
            )
        }
    }
    // Both the flag and a controller are required, matching the row guard in settingsItems.
    if (showLanguageDialog.value && languageController != null) {
        // Keyed on the state object, so the same close lambda is reused across recompositions.
        val closeLanguageDialog = remember(showLanguageDialog) { { showLanguageDialog.value = false } }
        SettingsSectionItem(
            languageController.preference,
            closeLanguageDialog,
        ) { preference ->
            languageController.onChange(preference)
            showLanguageDialog.value = false
        }
    }
    if (showThemeDialog.value) {
        val closeThemeDialog = remember(showThemeDialog) { { showThemeDialog.value = false } }
        // Writes only when the mode actually changes. The choice is persisted under "selection" as
        // the mode's storageKey before the in-memory state is updated to recompose the UI. Picking
        // the current mode, or having no theme store, just closes the dialog.
        val selectTheme = remember(themeController, showThemeDialog) {
            { mode: ThemeMode ->
                if (themeController != null && themeController.themeState.value != mode) {
                    themeController.prefs.edit().putString("selection", mode.storageKey()).apply()
                    themeController.themeState.value = mode
                }
                showThemeDialog.value = false
            }
        }
        AppearanceOptionsGroup(themeMode, closeThemeDialog, selectTheme)
    }
    // The profile sheet is shown while dialogState holds a draft. Saving stores the returned
    // profile in profileState first and then runs the same close action used for dismissal.
    val draft = viewModel.dialogState.value
    if (draft != null) {
        val close = ProfileActions(viewModel, 7)
        ProfileSheet(draft, viewModel.client, { profile -> viewModel.profileState.value = profile; close() }, close)
    }
    // While signedInState is true, a confirmation dialog is shown; its dismissal and both buttons
    // come from ProfileActions and ProfileDialogs built on the view model.
    if (viewModel.signedInState.value) {
        AlertDialog(
            onDismissRequest = ProfileActions(viewModel, 6),
            confirmButton = { ProfileDialogs(viewModel, 2)() },
            dismissButton = { ProfileDialogs(viewModel, 3)() },
            title = { SignOutTitle() },
            text = { SignOutMessage() },
        )
    }
    // Confirming and dismissing do the same thing: both set viewModel.screen to null.
    val prompt = viewModel.screenState.value
    if (prompt != null) {
        AccountPromptDialog(
            prompt,
            { viewModel.screen = null },
            { viewModel.screen = null },
        )
    }
}

/**
 * The me screen's rows: the account card while signed in (the sign-in card otherwise), language,
 * appearance, feedback, the legal documents, the update check and, while signed in, sign-out.
 */
internal fun LazyListScope.settingsItems(
    languageController: AppLanguageSettings?,
    viewModel: AccountViewModel,
    onOpenProfile: () -> Unit,
    showLanguageDialog: MutableState<Boolean>,
    themeMode: ThemeMode,
    showThemeDialog: MutableState<Boolean>,
    onOpenLedgers: () -> Unit,
    onOpenLink: (LegalDocument) -> Any?,
    onOpenAbout: () -> Unit,
) {
    item {
        // The signed-in card receives onOpenAbout as its click handler, and the signed-out card
        // receives onOpenProfile.
        if (viewModel.signedIn) {
            AccountCard(viewModel, viewModel.busy, onOpenAbout)
        } else {
            EmptyStateCard(onOpenProfile)
        }
    }
    if (languageController != null) {
        // Each row only sets a flag; MainContentScreen reads the flag and shows the dialog.
        item {
            LabeledValueRow(
                stringResource(R.string.settings_language),
                value = stringResource(languageLabelRes(languageController.preference)),
            ) { showLanguageDialog.value = true }
        }
    }
    item {
        LabeledValueRow(stringResource(R.string.theme_mode_title), value = stringResource(themeMode.labelRes)) {
            showThemeDialog.value = true
        }
    }
    item { LabeledValueRow(stringResource(R.string.feedback_title), onClick = onOpenLedgers) }
    item { LabeledValueRow(stringResource(R.string.profile_terms)) { onOpenLink(LegalDocument.TERMS) } }
    item { LabeledValueRow(stringResource(R.string.privacy_policy)) { onOpenLink(LegalDocument.PRIVACY) } }
    item { renderWebsiteUpdateCheck() }
    if (viewModel.signedIn) {
        // Appended last, and only while signed in, so the sign-out row never shows for a
        // signed-out user.
        item { LabeledValueRow(stringResource(2131624351), onClick = ProfileActions(viewModel, 9)) }
    }
}

@Composable
fun SettingsEntryCardContent(onClick: () -> Unit) {
    LabeledValueRow(stringResource(R.string.me_sign_in), modifier = Modifier.testTag("me.signIn"), onClick = onClick)
}

@Composable
fun AccountCardContent(
    viewModel: AccountViewModel,
    busy: Boolean,
    onClick: () -> Unit,
) {
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        ProfileHeader(viewModel, !busy)
        Spacer(Modifier.width(12.dp))
        Text(
            viewModel.profileState.value?.nickname ?: viewModel.session?.nickname ?: "",
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
        )
        Icon(trailingChevronIcon(), null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so it always points toward the trailing
 * edge.
 */
fun trailingChevronIcon(): ImageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight

@Composable
fun LanguageDialogConfirmButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
}

@Composable
fun LanguageDialogTitle() {
    Text(stringResource(R.string.settings_language))
}

/** One radio row per preference, tagged "me.language.<stored value>" ("system" for SYSTEM). */
@Composable
fun LanguageOptions(
    selected: LanguagePreference,
    onSelect: (LanguagePreference) -> Unit,
) {
    Column(Modifier.selectableGroup()) {
        for (option in LanguagePreference.entries) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = 48.dp)
                    .testTag("me.language." + (option.storedValue ?: "system"))
                    .selectable(selected == option, role = Role.RadioButton, onClick = { onSelect(option) }),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected == option, null)
                Text(stringResource(languageLabelRes(option)))
            }
        }
    }
}

@Composable
fun SignOutTitle() {
    Text(stringResource(2131624351))
}

@Composable
fun SignOutMessage() {
    Text(stringResource(R.string.me_logout_message))
}

@Composable
fun AccountPromptDialog(
    prompt: MeError,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(android.R.string.ok)) } },
        text = { Text(prompt.coreMessage ?: stringResource(prompt.fallback)) },
    )
}

/**
 * Builds the icon on the first call as a black-filled path in a 24-unit viewport; Icon applies its
 * own tint when drawing. Later calls return the cached instance.
 */
fun getCheckCircleIcon(): ImageVector {
    val cached = checkCircleIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder(
        name = "Filled.CheckCircle",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
        autoMirror = false,
    )
    val path = PathBuilder()
    path.moveTo(12f, 2f)
    path.curveTo(6.48f, 2f, 2f, 6.48f, 2f, 12f)
    path.reflectiveCurveToRelative(4.48f, 10f, 10f, 10f)
    path.reflectiveCurveToRelative(10f, -4.48f, 10f, -10f)
    path.reflectiveCurveTo(17.52f, 2f, 12f, 2f)
    path.close()
    path.moveTo(10f, 17f)
    path.lineToRelative(-5f, -5f)
    path.lineToRelative(1.41f, -1.41f)
    path.lineTo(10f, 14.17f)
    path.lineToRelative(7.59f, -7.59f)
    path.lineTo(19f, 8f)
    path.lineToRelative(-9f, 9f)
    path.close()
    builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
    val icon = builder.build()
    checkCircleIcon = icon
    return icon
}

/**
 * Built once in the same way as getCheckCircleIcon and cached in directionsCarIcon.
 */
fun getDirectionsCarIcon(): ImageVector {
    val cached = directionsCarIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder(
        name = "Filled.DirectionsCar",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
        autoMirror = false,
    )
    val path = PathBuilder()
    path.moveTo(18.92f, 6.01f)
    path.curveTo(18.72f, 5.42f, 18.16f, 5f, 17.5f, 5f)
    path.horizontalLineToRelative(-11f)
    path.curveToRelative(-0.66f, 0f, -1.21f, 0.42f, -1.42f, 1.01f)
    path.lineTo(3f, 12f)
    path.verticalLineToRelative(8f)
    path.curveToRelative(0f, 0.55f, 0.45f, 1f, 1f, 1f)
    path.horizontalLineToRelative(1f)
    path.curveToRelative(0.55f, 0f, 1f, -0.45f, 1f, -1f)
    path.verticalLineToRelative(-1f)
    path.horizontalLineToRelative(12f)
    path.verticalLineToRelative(1f)
    path.curveToRelative(0f, 0.55f, 0.45f, 1f, 1f, 1f)
    path.horizontalLineToRelative(1f)
    path.curveToRelative(0.55f, 0f, 1f, -0.45f, 1f, -1f)
    path.verticalLineToRelative(-8f)
    path.lineToRelative(-2.08f, -5.99f)
    path.close()
    path.moveTo(6.5f, 16f)
    path.curveToRelative(-0.83f, 0f, -1.5f, -0.67f, -1.5f, -1.5f)
    path.reflectiveCurveTo(5.67f, 13f, 6.5f, 13f)
    path.reflectiveCurveToRelative(1.5f, 0.67f, 1.5f, 1.5f)
    path.reflectiveCurveTo(7.33f, 16f, 6.5f, 16f)
    path.close()
    path.moveTo(17.5f, 16f)
    path.curveToRelative(-0.83f, 0f, -1.5f, -0.67f, -1.5f, -1.5f)
    path.reflectiveCurveToRelative(0.67f, -1.5f, 1.5f, -1.5f)
    path.reflectiveCurveToRelative(1.5f, 0.67f, 1.5f, 1.5f)
    path.reflectiveCurveToRelative(-0.67f, 1.5f, -1.5f, 1.5f)
    path.close()
    path.moveTo(5f, 11f)
    path.lineToRelative(1.5f, -4.5f)
    path.horizontalLineToRelative(11f)
    path.lineTo(19f, 11f)
    path.lineTo(5f, 11f)
    path.close()
    builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
    val icon = builder.build()
    directionsCarIcon = icon
    return icon
}

/**
 * Built once in the same way and cached in moreVertIcon.
 */
fun getMoreVertIcon(): ImageVector {
    val cached = moreVertIcon
    if (cached != null) {
        return cached
    }
    val builder = ImageVector.Builder(
        name = "Filled.MoreVert",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
        autoMirror = false,
    )
    val path = PathBuilder()
    path.moveTo(12f, 8f)
    path.curveToRelative(1.1f, 0f, 2f, -0.9f, 2f, -2f)
    path.reflectiveCurveToRelative(-0.9f, -2f, -2f, -2f)
    path.reflectiveCurveToRelative(-2f, 0.9f, -2f, 2f)
    path.reflectiveCurveToRelative(0.9f, 2f, 2f, 2f)
    path.close()
    path.moveTo(12f, 10f)
    path.curveToRelative(-1.1f, 0f, -2f, 0.9f, -2f, 2f)
    path.reflectiveCurveToRelative(0.9f, 2f, 2f, 2f)
    path.reflectiveCurveToRelative(2f, -0.9f, 2f, -2f)
    path.reflectiveCurveToRelative(-0.9f, -2f, -2f, -2f)
    path.close()
    path.moveTo(12f, 16f)
    path.curveToRelative(-1.1f, 0f, -2f, 0.9f, -2f, 2f)
    path.reflectiveCurveToRelative(0.9f, 2f, 2f, 2f)
    path.reflectiveCurveToRelative(2f, -0.9f, 2f, -2f)
    path.reflectiveCurveToRelative(-0.9f, -2f, -2f, -2f)
    path.close()
    builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
    val icon = builder.build()
    moreVertIcon = icon
    return icon
}

/**
 * The whole card is clickable with onClick and tagged "me.accountCard". The same callback is also
 * passed to the content.
 */
@Composable
fun AccountCard(
    viewModel: AccountViewModel,
    busy: Boolean,
    onClick: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("me.accountCard"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        AccountCardContent(viewModel, busy, onClick)
    }
}

@Composable
fun ProfileHeader(
    viewModel: AccountViewModel,
    enabled: Boolean,
) {
    val profileState = viewModel.profileState
    // The avatar from the loaded profile wins over the session's avatar.
    val avatarUrl = profileState.value?.avatarUrl ?: viewModel.session?.avatar
    // Keyed on the URL, so a new avatar URL resets to the initial until its image loads.
    val imageLoaded = remember(avatarUrl) { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(CircleShape)
            .background(AvatarAccentColor.copy(alpha = 0.2f), RectangleShape)
            // Tapping the avatar opens the profile editor.
            .clickable(enabled, onClick = ProfileActions(viewModel, 8))
            .testTag("me.profile"),
        contentAlignment = Alignment.Center,
    ) {
        if (!imageLoaded.value) {
            // "?" is used only when neither nickname exists. An empty nickname yields an empty
            // initial.
            val nickname = profileState.value?.nickname ?: viewModel.session?.nickname ?: "?"
            Text(
                nickname.take(1),
                Modifier.testTag("me.avatarInitial"),
                color = AvatarAccentColor,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        if (avatarUrl != null) {
            // A URL that AvatarPresets recognises is loaded through its preset model; any other
            // URL is loaded as the plain string.
            val model: Any = AvatarPresets.imageModel(avatarUrl) ?: avatarUrl
            // A preset is described by its name.
            val description = AvatarPresets.presetId(avatarUrl)?.let { stringResource(R.string.avatar_preset_description, it) }
                ?: stringResource(2131624341)
            // Success hides the initial and an error shows it again. The image is drawn after the
            // initial, so it covers the initial once loaded.
            val onLoaded = remember(imageLoaded) { { imageLoaded.value = true } }
            val onFailed = remember(imageLoaded) { { imageLoaded.value = false } }
            AsyncImage(
                model,
                description,
                Modifier.matchParentSize().clip(CircleShape),
                onSuccess = { onLoaded() },
                onError = { onFailed() },
            )
        }
    }
}

/**
 * Requires a positive number with at most two decimals. "12.5" passes; "12.345" fails because 6 -
 * 2 - 1 = 3 digits follow the point; "0", "-3" and "abc" fail the number check.
 */
fun isValidAmount(amount: MutableState<String>): Boolean {
    val doubleOrNull = amount.value.toDoubleOrNull()
    if (doubleOrNull == null || doubleOrNull <= 0.0) {
        return false
    }
    // At most two digits after the decimal point.
    val index = amount.value.indexOf('.')
    return index < 0 || amount.value.length - index - 1 <= 2
}

@Composable
fun LabeledValueRow(
    title: String,
    icon: ImageVector? = null,
    highlighted: Boolean = false,
    subtitle: String? = null,
    value: String? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface, RectangleShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            val tint = if (highlighted) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
            Icon(icon, null, Modifier.size(24.dp), tint)
            Spacer(Modifier.width(12.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        if (value != null) {
            Text(
                value,
                Modifier.padding(horizontal = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Icon(trailingChevronIcon(), null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun EmptyStateCard(
    onClick: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        SettingsEntryCardContent(onClick)
    }
}

/**
 * Exhaustive over LanguagePreference, so adding a preference will not compile until it has a label
 * here.
 */
fun languageLabelRes(preference: LanguagePreference): Int = when (preference) {
    LanguagePreference.SYSTEM -> 2131624349
    LanguagePreference.CHINESE -> 2131624347
    LanguagePreference.ENGLISH -> 2131624348
}

/**
 * Inclusive on all four edges, so a point lying exactly on the right or bottom edge counts as
 * inside.
 */
fun Rect.containsPoint(
    x: Float,
    y: Float,
): Boolean = x <= right && left <= x && y <= bottom && top <= y

/**
 * Uses each item's toString, so null items appear as "null".
 */
fun joinWithSeparator(separator: String, items: List<*>): String = items.joinToString(separator)

/**
 * Only for an ellipsized left-to-right line whose left edge sits at a negative x. The visible
 * width is measured up to the ellipsis plus the ellipsis glyph, and the returned shift is
 * |lineLeft| plus the leftover layout width (half of it when centered). With lineLeft -20, width
 * 100, the ellipsis at x 60 and a 10px glyph: ellipsized width is 80 + 10 = 90, so the shift is 20
 * + 10 = 30, or 25 when centered. Any other line gives 0.
 */
fun getEllipsisOffsetLeft(
    layout: Layout,
    line: Int,
    paint: Paint,
): Float {
    val lineLeft = layout.getLineLeft(line)
    if (layout.getEllipsisCount(line) > 0 && layout.getParagraphDirection(line) == Layout.DIR_LEFT_TO_RIGHT && lineLeft < 0f) {
        val ellipsisIndex = layout.getLineStart(line) + layout.getEllipsisStart(line)
        val beforeEllipsis = layout.getPrimaryHorizontal(ellipsisIndex) - lineLeft
        val ellipsizedWidth = paint.measureText("\u2026") + beforeEllipsis
        return if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_CENTER) {
            abs(lineLeft) + (layout.width - ellipsizedWidth) / 2f
        } else {
            abs(lineLeft) + (layout.width - ellipsizedWidth)
        }
    }
    return 0f
}

/**
 * Mirror of getEllipsisOffsetLeft for right-to-left lines that run past the layout width. With
 * width 100, lineRight 120, the ellipsis at x 50 and a 10px glyph: ellipsized width is 70 + 10 =
 * 80, giving 100 - 120 - 20 = -40, or -20 - 10 = -30 when centered. Any other line gives 0.
 */
fun getEllipsisOffsetRight(
    layout: Layout,
    line: Int,
    paint: Paint,
): Float {
    if (layout.getEllipsisCount(line) > 0 &&
        layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT &&
        layout.width < layout.getLineRight(line)
    ) {
        val ellipsisIndex = layout.getLineStart(line) + layout.getEllipsisStart(line)
        val afterEllipsis = layout.getLineRight(line) - layout.getPrimaryHorizontal(ellipsisIndex)
        val ellipsizedWidth = paint.measureText("\u2026") + afterEllipsis
        return if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_CENTER) {
            layout.width - layout.getLineRight(line) - (layout.width - ellipsizedWidth) / 2f
        } else {
            layout.width - layout.getLineRight(line) - (layout.width - ellipsizedWidth)
        }
    }
    return 0f
}

@Composable
fun BudgetEditorDialog(
    mode: Int,
    budget: XpLedgerBudget?,
    saving: Boolean,
    onSave: (Long, String) -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val amount = remember {
        mutableStateOf(
            if (budget != null && budget.has) String.format(Locale.US, "%.2f", budget.amountCents / 100.0) else "",
        )
    }
    val currency = remember { mutableStateOf(budget?.currency ?: "CNY") }
    val error = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    // mode 1 selects one title string and any other mode the other.
    val title = if (mode == 1) stringResource(2131624140) else stringResource(2131624139)
    ModalBottomSheet(onDismissRequest = onDismiss) {
        BudgetEditorSheetContent(title, saving, error, amount, submitting, currency, onDismiss, scope, onSave)
    }
}

@Composable
fun LedgerCategoryDialog(
    ledger: XpLedger,
    busy: Boolean,
    onCreateCategory: (String, String) -> Unit,
    onDeleteCategory: (String) -> Unit,
    viewModel: LedgerViewModel,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val showAddCategory = remember { mutableStateOf(false) }
    val pendingDeleteId = remember { mutableStateOf<String?>(null) }
    val categoryError = remember { mutableStateOf<String?>(null) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        LedgerCategoriesSheetContent(viewModel, ledger, busy, categoryError, pendingDeleteId, showAddCategory)
    }
    if (showAddCategory.value) {
        // Rebuilt on every recomposition. It shares categoryError with the list, so a failed
        // create can surface in the sheet as well.
        val request = CategoryCreateRequest(onCreateCategory, categoryError, null)
        val closeAddCategory = remember { { showAddCategory.value = false } }
        ProfileNameEditor(request, closeAddCategory)
    }
    val categoryId = pendingDeleteId.value
    if (categoryId != null) {
        // The view model's current ledger is preferred so a just-changed category list is used. If
        // the id is not found, the title gets an empty name.
        val currentLedger = viewModel.ledger.value ?: ledger
        val name = currentLedger.categories.firstOrNull { category -> category.id == categoryId }?.name ?: ""
        // Clearing pendingDeleteId is the only thing that closes the confirmation.
        val closeDelete = remember { { pendingDeleteId.value = null } }
        AlertDialog(
            onDismissRequest = closeDelete,
            confirmButton = {
                DeleteCategoryConfirmButton(scope, pendingDeleteId, onDeleteCategory, categoryId, categoryError)
            },
            dismissButton = { DeleteCategoryDismissButton(pendingDeleteId) },
            title = { DeleteCategoryTitle(name) },
            text = { DeleteCategoryMessage() },
        )
    }
}

@Composable
fun ProfileNameEditor(
    request: CategoryCreateRequest,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val icon = remember { mutableStateOf(CategoryIconNames.INSTANCE.choices.first()) }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // A name must not be blank and may hold at most 12 characters once trimmed.
    val canSubmit = !name.value.isBlank() && name.value.trim().length <= 12
    val title = stringResource(2131624228)
    ModalBottomSheet(onDismissRequest = onDismiss) {
        CategoryCreateSheetContent(error, name, submitting, icon, onDismiss, canSubmit, scope, request, title)
    }
}

@Composable
fun LedgerEntrySheet(
    entry: LedgerEntry,
    ledgerName: String,
    onEdit: (LedgerEntry) -> Unit,
    onDelete: (LedgerEntry) -> Unit,
    onClose: (LedgerEntry) -> Unit,
) {
    val scope = rememberCoroutineScope()
    ModalBottomSheet(
        onDismissRequest = { onClose(entry) },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        LedgerEntrySheetContent(ledgerName, entry, scope, onEdit, onClose, onDelete)
    }
}

@Composable
fun LedgerScreenSheet(
    ledger: XpLedger,
    shareState: LedgerShareState,
    onDismiss: () -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss) {
        LedgerShareSheetContent(ledger, clipboard, context, shareState)
    }
}

/**
 * Profile maps to origin + "/profile". For EmailVerification, the email must match the whole
 * pattern: "b_" followed by exactly 43 letters, digits, '_' or '-'. Only then does it become the
 * token in origin + "/bind-email?token=". Anything else yields null. The allowed characters need
 * no URL escaping.
 */
fun Redactor.buildBindEmailUrl(origin: String): String? = when (this) {
    Profile -> origin.plus("/profile")
    is EmailVerification -> {
        val token = email.takeIf { Pattern.compile("b_[A-Za-z0-9_-]{43}").matcher(it).matches() }
        if (token != null) {
            "$origin/bind-email?token=$token"
        } else {
            null
        }
    }
}

fun calculatePaneLayout(
    width: Float,
    height: Float,
    folds: ArrayList<MapFoldBounds>,
    showMap: Boolean,
    allowSplit: Boolean,
    overlayMap: Boolean = false,
    layoutMode: ScreenLayout? = null,
): MapPanePlan {
    val bounds = Rect(0f, 0f, width, height)
    if (layoutMode != null) {
        // The recursive calls pass no layoutMode, so they never recurse again.
        val timelinePlan = calculatePaneLayout(width, height, folds, showMap, allowSplit, overlayMap)
        // overlayMap is left at its default false here, so a fitting split keeps mode PANES for
        // the check below.
        val splitPlan = calculatePaneLayout(width, height, folds, true, allowSplit)
        val splitMap = splitPlan.map
        val splitMain = splitPlan.main
        // Both split panes must be at least 320 wide and high.
        val splitFits = splitPlan.mode == PresentationMode.PANES && splitMap != null &&
            listOf(splitMain, splitMap).all { rect -> rect.width >= 320f && rect.height >= 320f }
        if (layoutMode == ScreenLayout.SPLIT && splitFits) {
            // Even when the split fits, the map pane is used only if the map should be shown and
            // the normal plan also gives it a place. Otherwise the sheet takes the main rect and
            // the unused map rect is kept as article.
            val useSplit = showMap && timelinePlan.map != null
            return splitPlan.copy(
                map = if (useSplit) splitMap else null,
                mode = if (useSplit) PresentationMode.PANES else PresentationMode.SHEET,
                article = if (useSplit) splitMain else splitMap,
                articleSplit = !useSplit,
            )
        }
        // article here is the main rect the layout would have with the map hidden.
        return timelinePlan.copy(
            article = calculatePaneLayout(width, height, folds, false, allowSplit).main,
        )
    }
    // The first fold that spans the whole window.
    val hinge = folds.firstOrNull { fold ->
        val foldBounds = fold.bounds
        // A vertical fold counts only when both its edges lie within the width and it runs from
        // the top to the bottom of the window. A horizontal fold must span the full width in the
        // same way.
        if (fold.vertical) {
            foldBounds.left in 0f..width && foldBounds.right in 0f..width &&
                foldBounds.top <= 0f && foldBounds.bottom >= height
        } else {
            foldBounds.top in 0f..height && foldBounds.bottom in 0f..height &&
                foldBounds.left <= 0f && foldBounds.right >= width
        }
    }
    if (hinge != null) {
        val hingeBounds = hinge.bounds
        // The halves lie on either side of the hinge and exclude the hinge area. A vertical fold
        // from 390 to 410 in an 800-wide window gives 0–390 and 410–800.
        val left = if (hinge.vertical) {
            Rect(0f, 0f, hingeBounds.left, height)
        } else {
            Rect(0f, 0f, width, hingeBounds.top)
        }
        val right = if (hinge.vertical) {
            Rect(hingeBounds.right, 0f, width, height)
        } else {
            Rect(0f, hingeBounds.bottom, width, height)
        }
        val halves = listOf(left, right)
        val hingeFolded = halves.all { rect ->
            rect.width >= 320f && rect.height >= 320f
        }
        // The left or top half is passed first and the right or bottom half second. The former map
        // rect is kept for an overlay only when the hinge occludes and has a non-zero area.
        if (showMap && hingeFolded) {
            return overrideToOverlay(
                overlayMap,
                bounds,
                MapPanePlan(left, right, PresentationMode.PANES, null, null, false, true),
                hinge.occludes && hingeBounds.width > 0f && hingeBounds.height > 0f,
            )
        }
        if (hinge.separates) {
            // When the map is off or the halves are too small, a separating hinge puts the content
            // in the larger half by area. A tie picks the right or bottom half.
            val larger = if (left.width * left.height > right.width * right.height) left else right
            return MapPanePlan(
                larger,
                if (showMap) larger else null,
                if (showMap) PresentationMode.OVERLAY else PresentationMode.SHEET,
                null,
                null,
                false,
                true,
            )
        }
    }
    if (showMap && allowSplit) {
        // No usable hinge: the window is cut at half its width, so 1000 wide gives 0–500 and
        // 500–1000. No minimum size is checked here.
        val half = width / 2f
        return overrideToOverlay(
            overlayMap,
            bounds,
            MapPanePlan(
                Rect(0f, 0f, half, height),
                Rect(half, 0f, width, height),
                PresentationMode.PANES,
                null,
                null,
                false,
                true,
            ),
            false,
        )
    }
    // Fallback plan: the whole window in SHEET mode with no map rect.
    return MapPanePlan(bounds, null, PresentationMode.SHEET, null, null, false, true)
}

/**
 * Only PANES plans are changed. The map then covers the whole window as an overlay, and
 * safeViewport keeps the former map pane only when keepMap is set.
 */
fun overrideToOverlay(
    overlay: Boolean,
    fullBounds: Rect,
    plan: MapPanePlan,
    keepMap: Boolean,
): MapPanePlan = if (overlay && plan.mode == PresentationMode.PANES) {
    plan.copy(
        map = fullBounds,
        mode = PresentationMode.OVERLAY,
        safeViewport = if (keepMap) plan.map else null,
    )
} else {
    plan
}
