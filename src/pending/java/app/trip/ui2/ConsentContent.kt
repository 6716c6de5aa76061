package app.trip.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.account.LegalDocument
import app.compose.rememberScroll
import app.compose.scrollVertically
import app.consent.consentScreen
import app.controls.primaryButton
import app.lambdas.rememberLambda
import app.layout.RowScopeImpl
import app.layout.applyInsets
import app.layout.box
import app.layout.columnPolicy
import app.layout.rowPolicy
import app.modifiers.materialize
import app.motion.updateKeyHash
import app.resources.resourceString
import app.runtime.setNodeValue
import app.runtime.updateChangedFlags
import app.text.ClickableLink
import app.text.LinkStyles
import app.text.StyledTextBuilder
import app.text.TextStyleSpan
import app.ui.ConsentCardContent
import app.ui.ConsentLabel
import app.ui.UiCallback
import app.widgets.LocalPalette
import app.widgets.LocalTypeScale
import app.widgets.Palette
import app.widgets.TypeScale
import app.widgets.annotatedText
import app.widgets.plainButton
import app.widgets.progressIndicator
import app.widgets.text

/**
 * Kind 0 and any unknown kind call consentScreen with the captured values. Kind 1 emits the
 * scrollable consent column. Kind 2 centres a consent card in a full-screen box.
 */
class ConsentContent(
    val state: ConsentState,
    val retryAction: ConsentCallback,
    val consentRequired: Boolean,
    val declineAction: UiCallback,
    val acceptAction: ConsentCallback,
    val kind: Int
) : (Composer, Int) -> Unit {

    /**
     * flags is ignored. The parameter order differs from the primary constructor, and acceptAction
     * and retryAction share a type, so swapping them would still compile.
     */
    constructor(
        state: ConsentState,
        consentRequired: Boolean,
        acceptAction: ConsentCallback,
        retryAction: ConsentCallback,
        declineAction: UiCallback,
        flags: Int,
        kind: Int
    ) : this(state, retryAction, consentRequired, declineAction, acceptAction, kind)

    override fun invoke(p1: Composer, p2: Int) {
        when (kind) {
            0 -> consentScreen(state, consentRequired, acceptAction, retryAction, declineAction, p1, updateChangedFlags(7))
            1 -> {
                // The body is skipped only when the caller reports no change and the composer
                // allows skipping.
                if ((p2 and 0xb) == 2 && p1.skipping) {
                    p1.skipToGroupEnd()
                } else {
                    val modifier = Modifier
                    val columnModifier = scrollVertically(modifier, rememberScroll(p1)).padding(24.dp)
                    val spacing = 16.dp
                    val arrangement = Arrangement.spacedBy(spacing)
                    val start = Alignment.Start
                    val measurePolicy = columnPolicy(arrangement, start, p1, 6)
                    // The key hash and locals are read before the node starts. A node is created
                    // when inserting and reused otherwise. The key hash is written only when it
                    // differs. Each startReusableNode is closed by its own endNode: the inner
                    // column ends before the row, and the outer column ends last.
                    val keyHash = p1.compoundKeyHash
                    val localMap = p1.currentCompositionLocalMap
                    val materialized = materialize(p1, columnModifier)
                    val constructor = ComposeUiNode.Constructor
                    // Emit the outer column layout node
                    p1.startReusableNode()
                    if (p1.inserting) {
                        p1.createNode(constructor)
                    } else {
                        p1.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    setNodeValue(p1, measurePolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    setNodeValue(p1, localMap, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (p1.inserting || p1.rememberedValue() != keyHash) {
                        updateKeyHash(keyHash, p1, keyHash, setKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    setNodeValue(p1, materialized, setModifier)
                    val title = resourceString(2131624485, p1)
                    val typeScaleLocal = LocalTypeScale
                    text(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        (p1.consume(typeScaleLocal) as TypeScale).titleStyle, p1, 0, 0, 65534)
                    val state = this.state
                    // While the state is CHECKING, only the title and a progress indicator are
                    // shown, with no legal text and no buttons.
                    if (state.value == ConsentStateKind.CHECKING) {
                        p1.startReplaceGroup(2112119753)
                        val center = Alignment.CenterHorizontally
                        progressIndicator(HorizontalAlignElement(center), 0L, 0f, 0L, 0, p1, 0, 30)
                        p1.endReplaceGroup()
                    } else {
                        p1.startReplaceGroup(2112119878)
                        val innerPolicy = columnPolicy(Arrangement.spacedBy(spacing), start, p1, 6)
                        val innerKeyHash = p1.compoundKeyHash
                        val innerLocalMap = p1.currentCompositionLocalMap
                        val innerModifier = materialize(p1, modifier)
                        p1.startReusableNode()
                        if (p1.inserting) {
                            p1.createNode(constructor)
                        } else {
                            p1.useNode()
                        }
                        setNodeValue(p1, innerPolicy, setMeasurePolicy)
                        setNodeValue(p1, innerLocalMap, setLocals)
                        if (p1.inserting || p1.rememberedValue() != innerKeyHash) {
                            updateKeyHash(innerKeyHash, p1, innerKeyHash, setKeyHash)
                        }
                        setNodeValue(p1, innerModifier, setModifier)
                        val paletteLocal = LocalPalette
                        val linkColor = (p1.consume(paletteLocal) as Palette).primary
                        // Notice text with clickable terms and privacy links
                        p1.startReplaceGroup(-437792873)
                        val builder = StyledTextBuilder()
                        builder.append(resourceString(2131624478, p1))
                        p1.startReplaceGroup(-437792732)
                        val termsTag = LegalDocument.TERMS.tag()
                        val termsStyle = TextStyleSpan(linkColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L,
                            null, null, 65534)
                        val termsStyles = LinkStyles(termsStyle, null, null, null)
                        p1.startReplaceGroup(-1568452141)
                        val consentRequired = this.consentRequired
                        // The handler is recreated only when consentRequired or state changes.
                        // Otherwise the remembered one is reused, so the link keeps the same click
                        // target across recompositions.
                        val termsChanged = p1.changed(consentRequired) or p1.changed(state)
                        var termsHandler = p1.rememberedValue()
                        val empty = Composer.Empty
                        if (termsChanged || termsHandler == empty) {
                            termsHandler = ConsentLinkClickHandler(consentRequired, state, 0)
                            p1.updateRememberedValue(termsHandler)
                        }
                        val termsClick = termsHandler as ConsentLinkClickHandler
                        p1.endReplaceGroup()
                        // Only the text appended between pushLink and pop becomes the link. The
                        // finally block closes the span even if append throws, so later text is
                        // not swept into the link.
                        val termsIndex = builder.pushLink(ClickableLink(termsTag, termsStyles, termsClick))
                        try {
                            builder.append(resourceString(2131624484, p1))
                        } finally {
                            builder.pop(termsIndex)
                        }
                        p1.endReplaceGroup()
                        builder.append(resourceString(2131624477, p1))
                        p1.startReplaceGroup(-437792263)
                        val privacyTag = LegalDocument.PRIVACY.tag()
                        val privacyStyle = TextStyleSpan(linkColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L,
                            null, null, 65534)
                        val privacyStyles = LinkStyles(privacyStyle, null, null, null)
                        p1.startReplaceGroup(-1568451670)
                        // This follows the same rule as the terms handler, but in its own group,
                        // so the two remembered handlers never share a slot.
                        val privacyChanged = p1.changed(consentRequired) or p1.changed(state)
                        var privacyHandler = p1.rememberedValue()
                        if (privacyChanged || privacyHandler == empty) {
                            privacyHandler = ConsentLinkClickHandler(consentRequired, state, 1)
                            p1.updateRememberedValue(privacyHandler)
                        }
                        val privacyClick = privacyHandler as ConsentLinkClickHandler
                        p1.endReplaceGroup()
                        val privacyIndex = builder.pushLink(ClickableLink(privacyTag, privacyStyles, privacyClick))
                        try {
                            builder.append(resourceString(2131624480, p1))
                        } finally {
                            builder.pop(privacyIndex)
                        }
                        p1.endReplaceGroup()
                        builder.append(resourceString(2131624479, p1))
                        val legalText = builder.build()
                        p1.endReplaceGroup()
                        annotatedText(legalText, null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, null,
                            (p1.consume(typeScaleLocal) as TypeScale).bodyStyle, p1, 0, 131070)
                        text(resourceString(2131624475, p1), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                            (p1.consume(typeScaleLocal) as TypeScale).bodyStyle, p1, 0, 0, 65534)
                        p1.startReplaceGroup(2112121376)
                        // Which message appears depends on errorDetail. The retry button appears
                        // only when no detail is present.
                        if (state.hasError.value) {
                            val detail = state.errorDetail
                            text(resourceString(if (detail != null) 2131624482 else 2131624486, p1), null,
                                (p1.consume(paletteLocal) as Palette).error, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                                p1, 0, 0, 131066)
                            if (detail == null) {
                                val errorContent = ConsentComposables.errorActionContent
                                plainButton(retryAction, null, false, null, null, null, errorContent, p1, 805306368, 510)
                            }
                        }
                        p1.endReplaceGroup()
                        p1.endNode()
                        val rowModifier = modifier.fillMaxWidth(1f)
                        val rowMeasurePolicy = rowPolicy(Arrangement.spacedBy(8.dp), Alignment.Top, p1, 6)
                        val rowKeyHash = p1.compoundKeyHash
                        val rowLocalMap = p1.currentCompositionLocalMap
                        val rowMaterialized = materialize(p1, rowModifier)
                        // Emit the row holding the decline and accept buttons
                        p1.startReusableNode()
                        if (p1.inserting) {
                            p1.createNode(constructor)
                        } else {
                            p1.useNode()
                        }
                        setNodeValue(p1, rowMeasurePolicy, setMeasurePolicy)
                        setNodeValue(p1, rowLocalMap, setLocals)
                        if (p1.inserting || p1.rememberedValue() != rowKeyHash) {
                            updateKeyHash(rowKeyHash, p1, rowKeyHash, setKeyHash)
                        }
                        setNodeValue(p1, rowMaterialized, setModifier)
                        val rowScope = RowScopeImpl
                        // Both buttons are enabled only when consent is required and the state is
                        // CONSENT. In any other state they stay visible but disabled.
                        val enabled = consentRequired && state.value == ConsentStateKind.CONSENT
                        val declineModifier = rowScope.weight(modifier, 1f, true).testTag("privacy.decline")
                        val declineContent = ConsentComposables.declineContent
                        plainButton(declineAction, declineModifier, enabled, null, null, null, declineContent, p1, 805306368, 504)
                        // Accept is weighted 1.5 against decline's 1. In a 300dp row with 8dp
                        // spacing, that gives accept 175.2dp and decline 116.8dp.
                        val acceptModifier = rowScope.weight(modifier, 1.5f, true).testTag("privacy.accept")
                        val acceptContent = rememberLambda(-1840281424, p1, ConsentLabel(7, state))
                        primaryButton(acceptAction, acceptModifier, enabled, false, null, null, acceptContent, p1, 1572864, 56)
                        p1.endNode()
                        p1.endReplaceGroup()
                    }
                    p1.endNode()
                }
            }
            2 -> {
                if ((p2 and 0xb) == 2 && p1.skipping) {
                    p1.skipToGroupEnd()
                } else {
                    // The box fills the screen inside the insets, leaves 24dp padding, and centres
                    // the card.
                    val modifier = applyInsets(Modifier.fillMaxSize()).padding(24.dp)
                    val center = Alignment.Center
                    box(
                        modifier,
                        center,
                        rememberLambda(
                            -1881279977,
                            p1,
                            ConsentCardContent(state, retryAction, consentRequired, declineAction, acceptAction)
                        ),
                        p1,
                        3120,
                        4
                    )
                }
            }
            else -> consentScreen(state, consentRequired, acceptAction, retryAction, declineAction, p1, updateChangedFlags(7))
        }
    }
}
