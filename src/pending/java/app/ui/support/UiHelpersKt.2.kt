/*
 * Gives a Density whose font scaling follows the device settings, shows a bottom sheet for editing
 * one text value, starts a submission for that value, and turns an SSLSession into an OkHttp
 * Handshake. ExpenseEditDialog remembers the text, error, progress and outcome states plus a
 * request counter, and hands all of them with a coroutine scope to ExpenseEditSheetContent.
 * submitNickname takes the same set of states: it validates the trimmed text, gives the submission
 * a new id, resets the flags and launches runSubmission. parseHandshake is independent of the UI
 * code and either throws or returns a Handshake whose peer list is fixed when it is built.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.ui.support

import app.account.AccountViewModel
import app.account.AuthProfileLoader
import app.account.ChoiceListContent
import app.account.LegalDocument
import app.account.MeError
import app.account.ProfileActions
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
import androidx.compose.ui.unit.DensityWithConverter
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LinearFontScaleConverter
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.fontscaling.FontScaleConverterFactory
import com.ixtanor.core.shared.AvatarPresets
import com.ixtanor.core.shared.CategoryIconNames
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerBudget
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
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.TlsVersion
import okhttp3.internal.http.StatusLine
import okhttp3.internal.immutableListOf
import app.jalvenor.MapFoldBounds
import app.jalvenor.MapPanePlan
import panes.PaneLayoutMode
import app.jalvenor.PresentationMode
import panes.ResultHandler
import panes.SaveHandler
import panes.SubmitHandler
import app.trip.ui2.AppLanguageSettings
import app.trip.ui2.LanguagePreference
import app.trip.ui2.languageSettingsLocal
import theme.AvatarAccentColor
import app.ui.ThemeLocals
import app.ui3.ThemeMode
import app.trip.host.LocalTripHost

/**
 * Uses the platform's non-linear font scaling table for this scale when one exists, and linear
 * scaling otherwise.
 */
fun FontScaleFallback(context: Context): Density {
    // fontScale is read once and used both as the Density's font scale and to choose the
    // converter, so the two never disagree.
    val fontScale = context.resources.configuration.fontScale
    // The display density comes from displayMetrics; the converter decides how sp values are
    // turned into dp for this font scale.
    return DensityWithConverter(
        context.resources.displayMetrics.density,
        fontScale,
        FontScaleConverterFactory.forScale(fontScale) ?: LinearFontScaleConverter(fontScale),
    )
}

/**
 * All sheet state is created here with remember, so it survives recomposition but starts fresh
 * each time the dialog enters composition again; dismissing the ModalBottomSheet calls onDismiss.
 */
@Composable
fun ExpenseEditDialog(
    mode: Int,
    currentValue: String,
    title: String,
    enabled: Boolean,
    submitter: SubmitHandler,
    onSaved: SaveHandler,
    onResult: ResultHandler,
    onDismiss: () -> Unit,
    hint: String,
) {
    // The field starts empty; currentValue is passed to the sheet content as a separate value, not
    // used to prefill this state.
    val text = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val submitting = remember { mutableStateOf(false) }
    val confirmed = remember { mutableStateOf(false) }
    val rejected = remember { mutableStateOf(false) }
    // Starts at 0, so the first submission gets id 1.
    val requestCounter = remember { mutableIntStateOf(0) }
    // Coroutines launched from this scope are cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Arguments are positional and must follow ExpenseEditSheetContent's parameter order;
        // rejected, confirmed and submitting share the type MutableState<Boolean>, so swapping two
        // of them still compiles.
        ExpenseEditSheetContent(
            title,
            currentValue,
            onDismiss,
            onSaved,
            hint,
            text,
            scope,
            requestCounter,
            error,
            submitting,
            rejected,
            confirmed,
            submitter,
            onResult,
        )
    }
}

/**
 * Blank or whitespace-only input returns without touching any state.
 */
fun submitNickname(
    scope: CoroutineScope,
    text: MutableState<String>,
    requestCounter: MutableIntState,
    error: MutableState<String?>,
    submitting: MutableState<Boolean>,
    confirmed: MutableState<Boolean>,
    rejected: MutableState<Boolean>,
    submitter: SubmitHandler,
) {
    // Surrounding whitespace is dropped, so "  Sam " is submitted as "Sam".
    val value = text.value.trim()
    if (value.isEmpty()) {
        return
    }
    // The counter is incremented before it is read, so each call gets a new, larger id.
    requestCounter.intValue = requestCounter.intValue + 1
    // Example: a counter at 4 becomes 5 and this submission's id is 5. runSubmission gets both
    // this id and the counter state, so the id can later be compared with a newer counter value.
    val requestId = requestCounter.intValue
    // The error and outcome flags are cleared before launch so a previous result is not shown
    // while this one runs.
    error.value = null
    // submitting turns true before the coroutine starts, so the UI can show progress at once.
    submitting.value = true
    confirmed.value = false
    rejected.value = false
    // value and requestId are captured before the launch, so edits to text made while this runs do
    // not change what is submitted.
    scope.launch {
        runSubmission(submitter, value, requestId, requestCounter, error, rejected, confirmed, submitting)
    }
}

@Throws(IOException::class)
fun parseHandshake(session: SSLSession): Handshake {
    // A missing cipher suite or protocol throws IllegalStateException. A NULL suite or "NONE"
    // protocol throws IOException instead.
    val cipherSuiteName = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
    if (cipherSuiteName == "TLS_NULL_WITH_NULL_NULL" || cipherSuiteName == "SSL_NULL_WITH_NULL_NULL") {
        throw IOException("cipherSuite == ".plus(cipherSuiteName))
    }
    // Maps the JSSE name to OkHttp's CipherSuite, for example "TLS_AES_128_GCM_SHA256" to the
    // suite of that name.
    val cipherSuite = CipherSuite.forJavaName(cipherSuiteName)
    val tlsVersionName = session.protocol ?: throw IllegalStateException("tlsVersion == null")
    if ("NONE" == tlsVersionName) {
        throw IOException("tlsVersion == NONE")
    }
    // Maps the JSSE protocol name, for example "TLSv1.3" to TlsVersion.TLS_1_3.
    val tlsVersion = TlsVersion.forJavaName(tlsVersionName)
    // An unverified peer gives an empty certificate list instead of failing the handshake.
    val peerCertificates: List<Certificate> = try {
        // A null array also gives an empty list, and a non-null array is copied into an immutable
        // list.
        session.peerCertificates?.let { immutableListOf(*it) } ?: emptyList()
    } catch (e: SSLPeerUnverifiedException) {
        emptyList()
    }
    // Not wrapped in try because only the peer lookup catches SSLPeerUnverifiedException; null
    // means no local certificate was sent and gives an empty list.
    val localCertificates: List<Certificate> = session.localCertificates?.let { immutableListOf(*it) } ?: emptyList()
    // The lambda returns the list already read above, so the Handshake does not query the session
    // again when its peer certificates are read.
    return Handshake(tlsVersion, cipherSuite, localCertificates) { peerCertificates }
}
