/*
 * Renders a privacy-consent gate in one of three forms picked by kind. Kind 0 and any unknown kind
 * pass everything to ConsentScreen.show. Kind 1 draws the notice with its terms and privacy links,
 * a message area and the decline and accept buttons. Kind 2 centres a card holding a kind 1
 * instance on a full screen. The links write a LegalDocument into the manager's shownDocument
 * through ConsentLinkClickHandler, and kind 2 shows DocumentScreen in place of the card until a
 * ResetValueAction clears that value again.
 */
package app.trip.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.activity.compose.BackHandler
import app.account.DocumentScreen
import app.account.LegalDocument
import consent.ConsentScreen

/**
 * The fields run state, retry, consentRequired, decline, accept, kind, which differs from both
 * ConsentScreen.show and the secondary constructor, so positional calls must keep this order.
 */
class ConsentContent(
    val state: PrivacyConsentManager,
    val retryAction: () -> Unit,
    val consentRequired: Boolean,
    val declineAction: () -> Unit,
    val acceptAction: () -> Unit,
    val kind: Int
) {

    /**
     * Takes the callbacks in accept, retry, decline order and maps each to its matching field, so
     * both constructors build the same gate from the same callbacks.
     */
    constructor(
        state: PrivacyConsentManager,
        consentRequired: Boolean,
        acceptAction: () -> Unit,
        retryAction: () -> Unit,
        declineAction: () -> Unit,
        flags: Int,
        kind: Int
    ) : this(state, retryAction, consentRequired, declineAction, acceptAction, kind)

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> ConsentScreen.show(state, consentRequired, acceptAction, retryAction, declineAction)
            1 -> {
                val modifier = Modifier
                // verticalScroll comes before padding, so the 24 dp inset sits inside the scrolled
                // content and moves with it.
                val columnModifier = modifier.verticalScroll(rememberScrollState()).padding(24.dp)
                val spacing = 16.dp
                val arrangement = Arrangement.spacedBy(spacing)
                val start = Alignment.Start
                // The outer column holds the title, the notice (or the progress indicator) and the
                // button row.
                Column(columnModifier, arrangement, start) {
                    val title = stringResource(2131624485)
                    Text(title, style = MaterialTheme.typography.titleLarge)
                    val state = this@ConsentContent.state
                    // While the manager is CHECKING only the spinner shows; the notice, the
                    // message area and both buttons stay out until the check ends.
                    if (state.consentState == ConsentState.CHECKING) {
                        val center = Alignment.CenterHorizontally
                        CircularProgressIndicator(Modifier.align(center))
                    } else {
                        Column(modifier, Arrangement.spacedBy(spacing), start) {
                            val linkColor = MaterialTheme.colorScheme.primary
                            val consentRequired = this@ConsentContent.consentRequired
                            // Keyed on consentRequired and state, so a new handler is built
                            // whenever either changes and a click never acts on an old manager or
                            // flag.
                            val termsClick = remember(consentRequired, state) { ConsentLinkClickHandler(consentRequired, state, 0) }
                            // This follows the same rule as the terms handler, but in its own slot,
                            // so the two remembered handlers never share one.
                            val privacyClick = remember(consentRequired, state) { ConsentLinkClickHandler(consentRequired, state, 1) }
                            // Notice text with clickable terms and privacy links
                            val intro = stringResource(2131624478)
                            val termsLabel = stringResource(2131624484)
                            val between = stringResource(2131624477)
                            val privacyLabel = stringResource(2131624480)
                            val outro = stringResource(2131624479)
                            val legalText = buildAnnotatedString {
                                append(intro)
                                val termsTag = LegalDocument.TERMS.tag()
                                val termsStyles = TextLinkStyles(SpanStyle(color = linkColor))
                                // pushLink opens a clickable span tagged with the document's tag
                                // and coloured with the primary colour; the handler gets the
                                // annotation but picks the document by its own kind, not by the
                                // tag.
                                val termsIndex = pushLink(LinkAnnotation.Clickable(termsTag, termsStyles, termsClick::onLinkClick))
                                try {
                                    append(termsLabel)
                                } finally {
                                    // pop in finally closes the span even if append throws, so the
                                    // link style and click never spread onto the text that
                                    // follows.
                                    pop(termsIndex)
                                }
                                append(between)
                                val privacyTag = LegalDocument.PRIVACY.tag()
                                val privacyStyles = TextLinkStyles(SpanStyle(color = linkColor))
                                val privacyIndex = pushLink(LinkAnnotation.Clickable(privacyTag, privacyStyles, privacyClick::onLinkClick))
                                try {
                                    append(privacyLabel)
                                } finally {
                                    pop(privacyIndex)
                                }
                                append(outro)
                            }
                            Text(legalText, style = MaterialTheme.typography.bodyMedium)
                            Text(stringResource(2131624475), style = MaterialTheme.typography.bodyMedium)
                            // The message area shows only when acceptedFlag is set; errorDetail
                            // chooses which message string appears, and the retry button is
                            // offered only when there is no detail.
                            if (state.acceptedFlag) {
                                val detail = state.errorDetail
                                Text(stringResource(if (detail != null) 2131624482 else 2131624486),
                                    color = MaterialTheme.colorScheme.error)
                                if (detail == null) {
                                    TextButton(retryAction) { Text(stringResource(R.string.action_retry)) }
                                }
                            }
                        }
                        val rowModifier = modifier.fillMaxWidth(1f)
                        // The row holding the decline and accept buttons
                        Row(rowModifier, Arrangement.spacedBy(8.dp), Alignment.Top) {
                            // Both buttons are enabled only when consent is required and the state
                            // is CONSENT, so while SAVING neither can be pressed and accept only
                            // shows its spinner.
                            val enabled = consentRequired && state.consentState == ConsentState.CONSENT
                            // Weights 1 and 1.5 split the width left after the 8 dp gap as 2:3,
                            // e.g. 200 dp gives decline 80 and accept 120; the test tags let UI
                            // tests find each button.
                            val declineModifier = modifier.weight(1f, true).testTag("privacy.decline")
                            OutlinedButton(declineAction, declineModifier, enabled) { Text(stringResource(2131624481)) }
                            val acceptModifier = modifier.weight(1.5f, true).testTag("privacy.accept")
                            Button(acceptAction, acceptModifier, enabled) {
                                // While the acceptance is being saved the button shows progress.
                                if (state.consentState == ConsentState.SAVING) {
                                    CircularProgressIndicator(Modifier.padding(2.dp), strokeWidth = 2.dp)
                                } else {
                                    Text(stringResource(2131624476))
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                // A legal document opened from the notice's links covers the gate until its back
                // button (kind 0) or the system back (kind 1) closes it.
                val document = state.shownDocument.value
                if (document != null) {
                    // The handler is composed only while a document is shown, so system back
                    // closes the document instead of leaving the gate, and it stops intercepting
                    // once shownDocument is null.
                    BackHandler(onBack = ResetValueAction(state, 1))
                    DocumentScreen(document, ResetValueAction(state, 0))
                    // Returning here skips the card, so the gate and a document are never on
                    // screen together.
                    return
                }
                // safeDrawingPadding keeps the card clear of system bars and cutouts, and the
                // extra 24 dp keeps it off the edges.
                val modifier = Modifier.fillMaxSize().safeDrawingPadding().padding(24.dp)
                val center = Alignment.Center
                Box(modifier, center) {
                    Card {
                        // A fresh kind 1 instance with the same manager and callbacks is invoked
                        // at once, so kind 2 adds only the frame and the document switch.
                        ConsentContent(state, retryAction, consentRequired, declineAction, acceptAction, 1)()
                    }
                }
            }
            else -> ConsentScreen.show(state, consentRequired, acceptAction, retryAction, declineAction)
        }
    }
}
