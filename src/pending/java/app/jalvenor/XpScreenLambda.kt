/*
 * Builds three different Compose screens from one Function3 object. The first is a title that
 * turns into an inline text field. The second is a sheet that lists XP ledger categories with
 * archive and add buttons. The third is an invite screen that moves through login, loading,
 * expiry, failure and join states. Each constructor fixes variant and stores its arguments in the
 * same six untyped fields, and invoke branches on variant and casts those fields back to the types
 * that constructor took. Every pass gets a Composer and a changed-flags int and may skip when its
 * input is unchanged. Otherwise it emits nested groups and layout nodes whose start and end calls
 * must stay balanced and in the same order on each recomposition.
 */
package app.jalvenor

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.platform.testTag
import app.common.CommitAction
import app.common.ContentLambda
import app.ui.StateAction
import app.common.TestTags
import app.errors.ErrorMessages
import app.icons.CategoryIcons
import app.invite.InviteAction
import app.invite.InviteJoinState
import app.invite.InviteSingletons
import app.ui.jalvenor.InviteViewModel
import app.labels.CategoryLabels
import app.ledger.LedgerSingletons
import app.ledger.XpLedgerViewModel
import app.trip.ui2.CanvasSelectAction
import app.main.LoginAction
import app.sheets.SheetAction
import com.ixtanor.core.shared.XpInvitePreview
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpProfile

/**
 * Composable body shared by the canvas title (variant 0), the XP category sheet (variant 1)
 * and the invite screen (variant 2).
 */
class XpScreenLambda : kotlin.jvm.internal.Lambda<Any>, Function3<Any?, Any?, Any?, Any> {
    /**
     * Picks the branch of invoke: 0 for the constructor taking title and hint, 1 for the one
     * taking the ledger view model, 2 for the one taking the invite view model. It also fixes
     * which concrete type every other field holds.
     */
    val variant: Int
    /**
     * Holds a different type per variant: the title String in variant 0, the XpLedgerViewModel in
     * variant 1 and the InviteViewModel in variant 2. invoke casts it without a check, so reading
     * it under another variant would throw ClassCastException.
     */
    val primary: Any?
    val secondary: Any?
    val editing: Boolean
    /**
     * Shared state whose content depends on variant. In variant 0 invoke reads a Boolean that
     * opens the text field. In variant 1 it reads a nullable String shown as the category error.
     * In variant 2 it is only handed to the edit-profile ClickAction.
     */
    val errorState: MutableState<*>
    /**
     * Holds the draft title state in variant 0, the state handed to each category's archive
     * ClickAction in variant 1, and the N3.d_2 scope used by the invite retry and join actions in
     * variant 2.
     */
    val textState: Any?
    val extra: Any?

    constructor(resetAction: XpLedgerViewModel, ledger: XpLedger, editing: Boolean, errorState: MutableState<*>, textState: MutableState<*>, extra: MutableState<*>) : super(3) { variant = 1; this.primary = resetAction; this.secondary = ledger; this.editing = editing; this.errorState = errorState; this.textState = textState; this.extra = extra }
    /**
     * Variant 2. editing chooses between the login prompt and the invite content and is also
     * passed into the join action. textState receives the scope and extra receives the
     * CanvasSelectAction used by the open button.
     */
    constructor(editing: Boolean, inviteViewModel: InviteViewModel, loginTokenAction: LoginAction, scope: N3.d_2, errorState: MutableState<*>, canvasSelectAction: CanvasSelectAction) : super(3) { variant = 2; this.editing = editing; this.primary = inviteViewModel; this.secondary = loginTokenAction; this.textState = scope; this.errorState = errorState; this.extra = canvasSelectAction }
    /**
     * Variant 0. primary is the committed title that the draft is compared against, and secondary
     * is the text shown when there is no usable draft. extra is the CanvasViewModel that the edit
     * and commit actions receive.
     */
    constructor(editing: Boolean, title: String, hint: String, errorState: MutableState<*>, textState: MutableState<*>, viewModel: CanvasViewModel) : super(3) { variant = 0; this.editing = editing; this.primary = title; this.secondary = hint; this.errorState = errorState; this.textState = textState; this.extra = viewModel }

    /**
     * Follows the shape of a composable lambda. p1 is the lambda's own parameter: a Boolean in
     * variant 0, a t.h0_2 padding value in variant 2, and unused in variant 1. p2 is the Composer
     * and p3 the changed flags. The result is always Unit; all output goes through the composer.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        when (variant) {
            0 -> {
                val isChecked = p1 as Boolean
                val composer = p2 as Composer
                val flags = (p3 as Number).toInt()
                // If the low bits for p1 are unset, they are filled from composer.changed: 4 when
                // isChecked differs from the remembered value, 2 when it does not. The result is
                // masked with 0x5b and compared to 18. For example, flags 16 with an unchanged
                // isChecked gives 16 or 2 = 18, which passes, so a skipping composer skips. Flags
                // 0 with a changed value gives 4 and 0x5b = 0, so the title is rebuilt.
                if (((if ((flags and 0xe) == 0) flags or (if (composer.changed(isChecked)) 4 else 2) else flags) and 0x5b) == 18
                    && composer.skipping
                ) {
                    // Skipping keeps the earlier output of this group. Nothing below runs, so no
                    // state is read and no remembered value is created on this pass.
                    composer.skipToGroupEnd()
                } else {
                    // Composer.Empty is what rememberedValue returns for a slot that was never
                    // written. Comparing against it means each remembered action is created only
                    // on the first composition of its group and reused afterwards.
                    val makeReceiver = Composer.Empty
                    val title = primary as String
                    var modifier: Modifier = Modifier
                    val draft = textState as MutableState<*>
                    // The field shows only when editing is true and errorState holds true. If
                    // either is false, the plain text branch runs instead. Because &&
                    // short-circuits, errorState is not read at all when editing is false.
                    val input = editing && errorState.value as Boolean
                    if (input) {
                        // Each branch opens a replace group with its own key. Switching between
                        // field and text therefore replaces one group with the other instead of
                        // matching their slots, and the endReplaceGroup after the field closes
                        // this one.
                        composer.startReplaceGroup(-1507431932)
                        val invocation = draft.value as String
                        // The same tag canvas.title.edit is set on this field and on the tappable
                        // text in the other branch. A UI test therefore finds that tag whether or
                        // not the field is open.
                        val fieldModifier = modifier.testTag("canvas.title.edit")
                        val viewModel = extra as CanvasViewModel
                        // These two actions are built again on every pass rather than remembered,
                        // so they always capture the current viewModel, errorState, title and
                        // draft. CommitAction gets the original title along with the draft.
                        val onValueChange = TitleEditAction(viewModel, errorState, 3)
                        val onDone = CommitAction(title, viewModel, draft, 8)
                        composer.startReplaceGroup(-1507431350)
                        // The inner group gives onDismiss a fixed slot. The StateAction over
                        // errorState with code 16 is created once and then read back from the slot
                        // on later recompositions.
                        var remembered = composer.rememberedValue()
                        if (remembered == makeReceiver) {
                            remembered = StateAction(errorState, 16)
                            composer.updateRememberedValue(remembered)
                        }
                        val onDismiss = remembered as () -> Unit
                        composer.endReplaceGroup()
                        // The draft's current value is the field's text. The three actions built
                        // above are passed, along with the composer and three flag ints.
                        InlineTextField.render(invocation, fieldModifier, true, 200, true, onValueChange, null, onDone, onDismiss, composer, 1769904, 6, 280)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-1507431211)
                        // multiLine is 0 only when isChecked and editing are both false. For
                        // example, isChecked false and editing true gives 1, so maxLines and
                        // overflow become 2. Both false gives 1 for each.
                        val multiLine = if (!isChecked && !editing) 0 else 1
                        // The draft is shown only while editing, when it is not blank and when it
                        // differs from the title; in every other case secondary is shown. For
                        // example, editing with draft Trip and title Old shows Trip. A draft of
                        // only spaces, or one equal to the title, shows secondary instead.
                        val shown = if (editing && !(draft.value as String).isBlank()
                            && (draft.value as String) != title
                        ) draft.value as String else secondary as String
                        val maxLines = if (multiLine != 0) 2 else 1
                        val overflow = if (multiLine != 0) 2 else 1
                        // Each branch opens its own keyed group before reading the composition
                        // local J.t5.a. The single endReplaceGroup after the if closes whichever
                        // group was opened, so the group stack stays balanced on both paths.
                        val style = if (isChecked) {
                            composer.startReplaceGroup(-1507430836)
                            (composer.consume(J.t5.a) as J.r5).g
                        } else {
                            composer.startReplaceGroup(-1507430795)
                            (composer.consume(J.t5.a) as J.r5).h
                        }
                        composer.endReplaceGroup()
                        // This group is opened on both paths and closed right after the if. When
                        // editing is false it stays empty and modifier remains the bare Modifier.
                        composer.startReplaceGroup(-1507430755)
                        if (editing) {
                            val tapArea = androidx.compose.foundation.layout.d_2.h(
                                androidx.compose.foundation.layout.d_2.d(modifier, 1.0f), 44f, 0.0f, 2
                            )
                            composer.startReplaceGroup(-1507430618)
                            var remembered = composer.rememberedValue()
                            if (remembered == makeReceiver) {
                                // A separate slot holds a second StateAction over the same
                                // errorState, with code 17 instead of 16. It is created once and
                                // passed as the click handler of the tappable text.
                                remembered = StateAction(errorState, 17)
                                composer.updateRememberedValue(remembered)
                            }
                            val onClick = remembered as () -> Unit
                            composer.endReplaceGroup()
                            // The tappable text is rebuilt on top of tapArea and gets the same tag
                            // as the field, so editing mode keeps a consistent test tag.
                            modifier = androidx.compose.foundation.layout.d_2.t(
                                androidx.compose.foundation.a_2.e(tapArea, false, null, onClick, 7), 2
                            ).testTag("canvas.title.edit")
                        }
                        composer.endReplaceGroup()
                        // Called the same way whether editing is on or off. Only the text, the
                        // modifier, the overflow and maxLines pair, and the style chosen above
                        // vary.
                        J.k5.b(shown, modifier, 0L, 0L, null, 0L, null, 0L, overflow, false, maxLines, 0, null, style, composer, 0, 0, 55292)
                        composer.endReplaceGroup()
                    }
                }
            }
            // Variant 1 ignores p1. The ledger, error text and editing flag all come from the
            // fields and the view model.
            1 -> {
                val composer = p2 as Composer
                val flags = (p3 as Number).toInt()
                // The body runs unless the flags masked with 0x51 equal 16 and the composer is
                // skipping. For example, flags 16 give 16 and 0x51 = 16, so a skipping composer
                // jumps to the group end. Flags 0 give 0, so the sheet is always rebuilt.
                if ((flags and 0x51) != 16 || !composer.skipping) {
                    // Uses the ledger currently held by ledgerState, and falls back to the ledger
                    // given to the constructor when current() returns null. The sheet therefore
                    // has categories to show before the view model holds one.
                    val awaitPreference: XpLedger = (primary as XpLedgerViewModel).ledgerState.current()
                        ?: secondary as XpLedger
                    val modifierRoot = Modifier
                    val columnModifier = a1.d_2.F(
                        androidx.compose.foundation.layout.c_2.n(
                            androidx.compose.foundation.layout.c_2.l(modifierRoot, 20f, 0.0f, 2),
                            0.0f, 0.0f, 0.0f, 32f, 7
                        ),
                        a1.d_2.z(composer)
                    )
                    // Column node
                    val columnPolicy = t.r_2.a(t.k_2.g(6f), Z.b_2.p, composer, 6)
                    // The key hash and composition locals are read before the node is started, so
                    // they describe this position in the composition.
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap
                    val columnMaterialized = composer.materializeModifier(columnModifier)
                    val columnFactory = y0.j_2.b
                    // Opens the column's node. On first insertion a new node is created from the
                    // factory; otherwise the existing one is reused. Every row and button below is
                    // emitted inside it until the endNode that closes this branch.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(columnFactory)
                    } else {
                        composer.useNode()
                    }
                    N.d_2.Z(composer, columnPolicy, y0.j_2.f)
                    N.d_2.Z(composer, columnLocals, y0.j_2.e)
                    val columnSetKeyHash = y0.j_2.g
                    // The key hash is written only on insertion or when it differs from the value
                    // remembered for this node. That avoids a write on every recomposition.
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        m.c_2.j(columnKeyHash, composer, columnKeyHash, columnSetKeyHash)
                    }
                    N.d_2.Z(composer, columnMaterialized, y0.j_2.d)
                    val heading = g4.b_2.i0(2131624146, composer)
                    val typographyLocal = J.t5.a
                    J.k5.b(heading, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, (composer.consume(typographyLocal) as J.r5).h, composer, 0, 0,
                        65534)
                    // Here errorState holds a nullable String. The error text with its
                    // categories.error tag appears only while the value is non-null, but the group
                    // around it opens either way so the groups after it keep their positions.
                    val error = errorState.value as String?
                    composer.startReplaceGroup(1174839416)
                    if (error != null) {
                        val errorStyle = (composer.consume(typographyLocal) as J.r5).l
                        val errorColor = (composer.consume(J.e0_2.a) as J.b0_2).w
                        J.k5.b(error, modifierRoot.testTag("categories.error"), errorColor, 0L, null, 0L,
                            null, 0L, 0, false, 0, 0, null, errorStyle, composer, 48, 0, 65528)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1174839663)
                    // Categories are walked in list order, and each one emits exactly one row node
                    // that the endNode at the bottom of the loop closes. An empty list emits no
                    // rows, but the surrounding group still opens and closes.
                    val collection = awaitPreference.categories.iterator()
                    // editing is copied once, so the archive buttons in the loop and the add
                    // button after it all use the same value.
                    val e = editing
                    while (collection.hasNext()) {
                        val next: XpLedgerCategory = collection.next()
                        // Row node
                        val rowPolicy = t.m0_2.b(t.k_2.a, Z.b_2.n, composer, 48)
                        val rowKeyHash = composer.compoundKeyHash
                        val rowLocals = composer.currentCompositionLocalMap
                        val rowMaterialized = composer.materializeModifier(modifierRoot)
                        val rowFactory = y0.j_2.b
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(rowFactory)
                        } else {
                            composer.useNode()
                        }
                        N.d_2.Z(composer, rowPolicy, y0.j_2.f)
                        N.d_2.Z(composer, rowLocals, y0.j_2.e)
                        val rowSetKeyHash = y0.j_2.g
                        if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                            m.c_2.j(rowKeyHash, composer, rowKeyHash, rowSetKeyHash)
                        }
                        N.d_2.Z(composer, rowMaterialized, y0.j_2.d)
                        // The icon is looked up by the category's icon name. The label falls back
                        // to an empty string when CategoryLabels.label returns null, so a category
                        // without a label still gets a full row.
                        val icon = CategoryIcons.byName(next.icon)
                        val colorLocal = J.e0_2.a
                        val iconTint = (composer.consume(colorLocal) as J.b0_2).a
                        J.V1_2.a(icon, null, androidx.compose.foundation.layout.d_2.n(modifierRoot, 18f), iconTint, composer, 432, 0)
                        t.c_2.b(composer, androidx.compose.foundation.layout.d_2.r(modifierRoot, 10f))
                        val label = CategoryLabels.label(next, composer) ?: ""
                        val labelColor: Long
                        // Archived and active categories read different colour fields of the same
                        // colour local, each inside its own keyed group. The archived colour is
                        // read again for the archived text below.
                        if (next.archived) {
                            composer.startReplaceGroup(317329445)
                            labelColor = (composer.consume(colorLocal) as J.b0_2).s
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(317329519)
                            labelColor = (composer.consume(colorLocal) as J.b0_2).q
                            composer.endReplaceGroup()
                        }
                        if (!(1.0f > 0.0)) {
                            val weightMessage = m.c_2.h("invalid weight ", 1.0f, "; must be greater than zero")
                            throw IllegalArgumentException(weightMessage.toString())
                        }
                        // LayoutWeightElement with weight 1 and fill true makes the label take the
                        // row width left over after the row's other children.
                        J.k5.b(label, LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else 1.0f, true),
                            labelColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131064)
                        // Each row ends in exactly one of three trailing states. Archived rows
                        // show the archived text and no button. Custom, archivable rows in editing
                        // mode get an archive button. All other rows emit an empty keyed group.
                        // For example, a custom, archivable category with editing false falls into
                        // the empty case.
                        if (next.archived) {
                            composer.startReplaceGroup(317329648)
                            val archivedText = g4.b_2.i0(2131624167, composer)
                            val archivedStyle = (composer.consume(J.t5.a) as J.r5).l
                            J.k5.b(archivedText, null, (composer.consume(colorLocal) as J.b0_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, archivedStyle,
                                composer, 0, 0, 65530)
                            composer.endReplaceGroup()
                        } else if (next.custom && next.canArchive && e) {
                            composer.startReplaceGroup(317329977)
                            // ClickAction code 12 carries the category and the textState of this
                            // variant. The button's tag is built from the prefix
                            // categories.archive. and the category id, so each row's button can be
                            // found by id.
                            J.Q3_2.i(ClickAction(12, next, textState as MutableState<*>),
                                TestTags.withId("categories.archive.", next.id, modifierRoot), false, null, null, null,
                                LedgerSingletons.archiveButtonLabel, composer, 805306368, 508)
                            composer.endReplaceGroup()
                        } else {
                            composer.startReplaceGroup(317330401)
                            composer.endReplaceGroup()
                        }
                        composer.endNode()
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-901533013)
                    // The add button appears only in editing mode. Its SheetAction over extra,
                    // with code 26, is remembered once and reused. With editing false, the outer
                    // group still opens and closes empty.
                    if (e) {
                        composer.startReplaceGroup(1174841237)
                        var remembered = composer.rememberedValue()
                        if (remembered == Composer.Empty) {
                            remembered = SheetAction(extra as MutableState<*>, 26)
                            composer.updateRememberedValue(remembered)
                        }
                        val onAdd = remembered as () -> Unit
                        composer.endReplaceGroup()
                        J.Q3_2.i(onAdd, modifierRoot.testTag("categories.add"), false, null, null,
                            null, LedgerSingletons.addButtonLabel, composer, 805306422, 508)
                    }
                    composer.endReplaceGroup()
                    // Closes the column node opened before the heading, after every row and the
                    // optional add button.
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Variant 2 takes the padding as its lambda parameter. Only the outer box's
                // modifier uses it; every child below starts from the bare Modifier.
                val padding = p1 as t.h0_2
                val composer = p2 as Composer
                val flags = (p3 as Number).toInt()
                // Same changed-flags test as variant 0, applied to padding. For example, flags 16
                // with unchanged padding gives 18 after masking, so a skipping composer skips.
                // Changed padding with flags 0 gives 4, which fails and rebuilds the screen.
                if (((if ((flags and 0xe) == 0) flags or (if (composer.changed(padding)) 4 else 2) else flags) and 0x5b) == 18
                    && composer.skipping
                ) {
                    composer.skipToGroupEnd()
                } else {
                    val modifierRoot = Modifier
                    val boxModifier = androidx.compose.foundation.layout.c_2.i(androidx.compose.foundation.layout.d_2.c,
                        padding)
                    // Box node
                    val boxPolicy = t.o_2.e(Z.b_2.h, false)
                    val boxKeyHash = composer.compoundKeyHash
                    val boxLocals = composer.currentCompositionLocalMap
                    val boxMaterialized = composer.materializeModifier(boxModifier)
                    // The factory and the four setter references read here are reused by the box
                    // and by every nested column and row below.
                    val factory = y0.j_2.b
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = y0.j_2.f
                    N.d_2.Z(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = y0.j_2.e
                    N.d_2.Z(composer, boxLocals, setLocals)
                    val setKeyHash = y0.j_2.g
                    if (composer.inserting || composer.rememberedValue() != boxKeyHash) {
                        m.c_2.j(boxKeyHash, composer, boxKeyHash, setKeyHash)
                    }
                    val setModifier = y0.j_2.d
                    N.d_2.Z(composer, boxMaterialized, setModifier)
                    val horizontalAlignment = Z.b_2.q
                    val rememberPerson = primary as InviteViewModel
                    val loginAction = secondary as LoginAction
                    val applyAndFillsParent = editing
                    // With editing false, the login prompt is shown instead of any invite data.
                    // The invite view model is still given to the login button's ClickAction (code
                    // 15) together with loginAction.
                    if (!applyAndFillsParent) {
                        composer.startReplaceGroup(1783092670)
                        val loginPolicy = t.r_2.a(t.k_2.c, horizontalAlignment, composer, 48)
                        val loginKeyHash = composer.compoundKeyHash
                        val loginLocals = composer.currentCompositionLocalMap
                        val loginMaterialized = composer.materializeModifier(modifierRoot)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        N.d_2.Z(composer, loginPolicy, setMeasurePolicy)
                        N.d_2.Z(composer, loginLocals, setLocals)
                        if (composer.inserting || composer.rememberedValue() != loginKeyHash) {
                            m.c_2.j(loginKeyHash, composer, loginKeyHash, setKeyHash)
                        }
                        N.d_2.Z(composer, loginMaterialized, setModifier)
                        val loginTitle = g4.b_2.i0(2131624127, composer)
                        val typographyLocal = J.t5.a
                        val loginTitleStyle = (composer.consume(typographyLocal) as J.r5).h
                        J.k5.b(loginTitle, null, 0L, 0L, M0.k_2.h, 0L, null, 0L, 0, false, 0, 0, null, loginTitleStyle, composer, 196608, 0,
                            65502)
                        val loginBody = g4.b_2.i0(2131624130, composer)
                        val loginBodyStyle = (composer.consume(typographyLocal) as J.r5).k
                        val loginBodyColor = (composer.consume(J.e0_2.a) as J.b0_2).s
                        J.k5.b(loginBody, androidx.compose.foundation.layout.c_2.n(modifierRoot, 0.0f, 8f, 0.0f, 0.0f, 13), loginBodyColor, 0L,
                            null, 0L, null, 0L, 0, false, 0, 0, null, loginBodyStyle, composer, 48, 0, 65528)
                        J.Q3_2.b(ClickAction(15, loginAction, rememberPerson),
                            androidx.compose.foundation.layout.c_2.n(modifierRoot,
                                0.0f, 24f, 0.0f, 0.0f, 13).testTag("invite.login"), false, null, null, null, null, null,
                            InviteSingletons.loginButtonLabel, composer, 805306416, 508)
                        // Closes the login column and then its replace group, in that order. The
                        // box itself stays open until the final endNode.
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1783093697)
                        // The branch choice uses the ordinal of loadState, so ordinals 0 to 3
                        // follow the declaration order of that enum. Reordering its constants
                        // would change which screen appears.
                        val loadState = rememberPerson.loadState.value
                        val stateIndex = loadState.ordinal
                        when (stateIndex) {
                            // Ordinal 0 emits a single J.M3_2.a call and nothing else.
                            0 -> {
                                composer.startReplaceGroup(1783093783)
                                J.M3_2.a(null, 0L, 0.0f, 0L, 0, composer, 0, 31)
                                composer.endReplaceGroup()
                            }
                            // Ordinal 2 shows one text tagged invite.expired, using a colour from
                            // the colour local and no action.
                            2 -> {
                                composer.startReplaceGroup(1783093889)
                                val expiredText = g4.b_2.i0(2131624110, composer)
                                val expiredStyle = (composer.consume(J.t5.a) as J.r5).h
                                val expiredColor = (composer.consume(J.e0_2.a) as J.b0_2).s
                                J.k5.b(expiredText, modifierRoot.testTag("invite.expired"), expiredColor, 0L,
                                    null, 0L, null, 0L, 0, false, 0, 0, null, expiredStyle, composer, 48, 0, 65528)
                                composer.endReplaceGroup()
                            }
                            else -> {
                                // The scope and failure are read once for both the failed and the
                                // loaded case. message starts as null and is filled with the load
                                // error text in case 3 or with the nickname in case 1.
                                val scope = textState as N3.d_2
                                var message: String? = null
                                val failure = rememberPerson.failure
                                // Nested when on the same ordinal. 3 is the failed screen and 1
                                // the loaded preview; any other ordinal that reaches here emits an
                                // empty keyed group.
                                when (stateIndex) {
                                    3 -> {
                                        composer.startReplaceGroup(1783094219)
                                        val failedPolicy = t.r_2.a(t.k_2.c, horizontalAlignment, composer, 48)
                                        val failedKeyHash = composer.compoundKeyHash
                                        val failedLocals = composer.currentCompositionLocalMap
                                        val failedMaterialized = composer.materializeModifier(modifierRoot)
                                        composer.startReusableNode()
                                        if (composer.inserting) {
                                            composer.createNode(factory)
                                        } else {
                                            composer.useNode()
                                        }
                                        N.d_2.Z(composer, failedPolicy, setMeasurePolicy)
                                        N.d_2.Z(composer, failedLocals, setLocals)
                                        if (composer.inserting || composer.rememberedValue() != failedKeyHash) {
                                            m.c_2.j(failedKeyHash, composer, failedKeyHash, setKeyHash)
                                        }
                                        N.d_2.Z(composer, failedMaterialized, setModifier)
                                        // message is set only when failure holds a value.
                                        // Otherwise the fallback resource text is used, so the
                                        // failed column always shows some text.
                                        val loadError = failure.value
                                        composer.startReplaceGroup(1890277743)
                                        if (loadError != null) {
                                            message = ErrorMessages.text(loadError, composer)
                                        }
                                        composer.endReplaceGroup()
                                        composer.startReplaceGroup(1890277726)
                                        val failedText = message ?: g4.b_2.i0(2131624116, composer)
                                        composer.endReplaceGroup()
                                        val failedColor = (composer.consume(J.e0_2.a) as J.b0_2).s
                                        J.k5.b(failedText, modifierRoot.testTag("invite.failed"),
                                            failedColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer,
                                            48, 0, 131064)
                                        // InviteAction code 0, with the scope and the view model,
                                        // backs the retry button tagged invite.retry. The failed
                                        // column opened above is closed right after it.
                                        J.Q3_2.i(InviteAction(scope, rememberPerson, 0),
                                            modifierRoot.testTag("invite.retry"),
                                            false, null, null, null, InviteSingletons.retryButtonLabel, composer, 805306416, 508)
                                        composer.endNode()
                                        composer.endReplaceGroup()
                                    }
                                    1 -> {
                                        composer.startReplaceGroup(1783094918)
                                        // When preview is null, nothing is emitted inside this
                                        // group. The loaded state then shows no content until a
                                        // preview value arrives.
                                        val preview: XpInvitePreview? = rememberPerson.preview.value
                                        if (preview != null) {
                                            val contentModifier = androidx.compose.foundation.layout.c_2.j(a1.d_2.F(modifierRoot,
                                                a1.d_2.z(composer)), 24f)
                                            // The content column spaces its children with
                                            // t.k_2.g(16f). Its modifier combines a1.d_2.F and a
                                            // second wrapper, as in the categories column.
                                            val contentPolicy = t.r_2.a(t.k_2.g(16f), horizontalAlignment, composer, 54)
                                            val contentKeyHash = composer.compoundKeyHash
                                            val contentLocals = composer.currentCompositionLocalMap
                                            val contentMaterialized = composer.materializeModifier(contentModifier)
                                            composer.startReusableNode()
                                            if (composer.inserting) {
                                                composer.createNode(factory)
                                            } else {
                                                composer.useNode()
                                            }
                                            N.d_2.Z(composer, contentPolicy, setMeasurePolicy)
                                            N.d_2.Z(composer, contentLocals, setLocals)
                                            if (composer.inserting || composer.rememberedValue() != contentKeyHash) {
                                                m.c_2.j(contentKeyHash, composer, contentKeyHash, setKeyHash)
                                            }
                                            N.d_2.Z(composer, contentMaterialized, setModifier)
                                            J.Q3_2.c(null, null, J.Q3_2.k(J.Q3_2.n(composer).r, composer, 0), null,
                                                null, V.b_2.c(-1583386126, composer, ContentLambda(11, preview)),
                                                composer, 196608, 27)
                                            // A full-width row holds the weighted profile label,
                                            // the nickname and at most one profile button. The
                                            // endNode after the button choice closes it.
                                            val rowModifier = androidx.compose.foundation.layout.d_2.d(modifierRoot, 1.0f)
                                            val rowPolicy = t.m0_2.b(t.k_2.g(8f), Z.b_2.n, composer, 54)
                                            val rowKeyHash = composer.compoundKeyHash
                                            val rowLocals = composer.currentCompositionLocalMap
                                            val rowMaterialized = composer.materializeModifier(rowModifier)
                                            composer.startReusableNode()
                                            if (composer.inserting) {
                                                composer.createNode(factory)
                                            } else {
                                                composer.useNode()
                                            }
                                            N.d_2.Z(composer, rowPolicy, setMeasurePolicy)
                                            N.d_2.Z(composer, rowLocals, setLocals)
                                            if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                                                m.c_2.j(rowKeyHash, composer, rowKeyHash, setKeyHash)
                                            }
                                            N.d_2.Z(composer, rowMaterialized, setModifier)
                                            val profileLabel = g4.b_2.i0(2131624132, composer)
                                            if (!(1.0f > 0.0)) {
                                                val weightMessage = m.c_2.h("invalid weight ", 1.0f,
                                                    "; must be greater than zero")
                                                throw IllegalArgumentException(weightMessage.toString())
                                            }
                                            J.k5.b(profileLabel,
                                                LayoutWeightElement(if (!(1.0f > Float.MAX_VALUE)) 1.0f
                                                else Float.MAX_VALUE, true), 0L, 0L, null, 0L, null, 0L, 0,
                                                false, 0, 0, null, null, composer, 0, 0, 131068)
                                            val profileState = rememberPerson.profile
                                            val profile: XpProfile? = profileState.value
                                            if (profile != null) {
                                                message = profile.nickname
                                            }
                                            composer.startReplaceGroup(550872411)
                                            val profileError = rememberPerson.profileError
                                            // The nickname is used when a profile exists.
                                            // Otherwise the text comes from one of two resource
                                            // ids. For example, with no profile and no profile
                                            // error the first id is used; with no profile and a
                                            // profile error the second id is used.
                                            val nickname = message
                                                ?: g4.b_2.i0(if (profileError.value == null) 2131624117
                                                else 2131624125, composer)
                                            composer.endReplaceGroup()
                                            J.k5.b(nickname,
                                                modifierRoot.testTag("invite.nickname"), 0L, 0L, null, 0L, null, 0L, 0,
                                                false, 0, 0, null, null, composer, 48, 0, 131068)
                                            // The profile is read again from profileState here
                                            // instead of reusing the earlier value. joinState is
                                            // read for the button enable rules and the status
                                            // below.
                                            val currentProfile: XpProfile? = profileState.value
                                            val joinState = rememberPerson.joinState
                                            // When a profile exists, an edit button (ClickAction
                                            // 16 with errorState) is shown, disabled while
                                            // joinState is JOINING. With no profile but a profile
                                            // error, a profile retry using InviteAction code 1 is
                                            // shown. With neither, an empty group is emitted.
                                            if (currentProfile != null) {
                                                composer.startReplaceGroup(550872945)
                                                val editEnabled = joinState.value != InviteJoinState.JOINING
                                                val editModifier = modifierRoot.testTag("invite.profile.edit")
                                                J.Q3_2.i(ClickAction(16, rememberPerson, errorState), editModifier, editEnabled, null, null, null,
                                                    InviteSingletons.editProfileButtonLabel, composer, 805306416, 504)
                                                composer.endReplaceGroup()
                                            } else if (profileError.value != null) {
                                                composer.startReplaceGroup(550873211)
                                                J.Q3_2.i(InviteAction(scope, rememberPerson, 1), null, false, null,
                                                    null, null, InviteSingletons.profileRetryButtonLabel, composer, 805306368, 510)
                                                composer.endReplaceGroup()
                                            } else {
                                                composer.startReplaceGroup(550873362)
                                                composer.endReplaceGroup()
                                            }
                                            composer.endNode()
                                            // The profile error and the join failure texts each
                                            // appear only while their state is non-null, each
                                            // inside a group that opens either way. The join hint
                                            // between them is always shown.
                                            val profileFailure = profileError.value
                                            composer.startReplaceGroup(-1281409212)
                                            if (profileFailure != null) {
                                                J.k5.b(ErrorMessages.text(profileFailure, composer), null, J.Q3_2.n(composer).w, 0L, null,
                                                    0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
                                                    131066)
                                            }
                                            composer.endReplaceGroup()
                                            val joinHint = g4.b_2.i0(2131624126, composer)
                                            val joinHintStyle = J.Q3_2.p(composer).l
                                            J.k5.b(joinHint, null, J.Q3_2.n(composer).s, 0L, null, 0L, null, 0L, 0,
                                                false, 0, 0, null, joinHintStyle, composer, 0, 0, 65530)
                                            val joinFailure = failure.value
                                            composer.startReplaceGroup(-1281408788)
                                            if (joinFailure != null) {
                                                val joinFailureText = ErrorMessages.text(joinFailure, composer)
                                                val joinFailureStyle = J.Q3_2.p(composer).l
                                                J.k5.b(joinFailureText, null, J.Q3_2.n(composer).w, 0L, null, 0L, null, 0L, 0,
                                                    false, 0, 0, null, joinFailureStyle, composer, 0, 0, 65530)
                                            }
                                            composer.endReplaceGroup()
                                            // PENDING and JOINED each show a status text. Every
                                            // other value, JOINING included, falls into the else
                                            // branch and shows a button.
                                            when (joinState.value) {
                                                InviteJoinState.PENDING -> {
                                                    composer.startReplaceGroup(-1281408289)
                                                    val pendingText = g4.b_2.i0(2131624119, composer)
                                                    val pendingStyle = J.Q3_2.p(composer).k
                                                    val pendingColor = J.Q3_2.n(composer).j
                                                    // The pending text is tagged invite.pending and gets
                                                    // S0.i_2(3) as an extra argument that the JOINED
                                                    // text does not get.
                                                    J.k5.b(pendingText,
                                                        modifierRoot.testTag("invite.pending"), pendingColor, 0L, null, 0L,
                                                        S0.i_2(3), 0L, 0, false, 0, 0, null, pendingStyle,
                                                        composer, 48, 0, 65016)
                                                    composer.endReplaceGroup()
                                                }
                                                InviteJoinState.JOINED -> {
                                                    composer.startReplaceGroup(-1281407683)
                                                    J.k5.b(g4.b_2.i0(2131624114, composer), null, 0L, 0L, null,
                                                        0L, null, 0L, 0, false, 0, 0, null, null, composer, 0,
                                                        0, 131070)
                                                    composer.endReplaceGroup()
                                                }
                                                else -> {
                                                    composer.startReplaceGroup(-1281407560)
                                                    // A preview for an existing member shows the open
                                                    // button instead of the join button. That button
                                                    // uses ClickAction 17 with the preview and the
                                                    // CanvasSelectAction from extra. Otherwise the join
                                                    // button is enabled unless joinState is JOINING, so
                                                    // a join in progress shows a disabled join button
                                                    // rather than a status text.
                                                    if (preview.alreadyMember) {
                                                        composer.startReplaceGroup(-1281407497)
                                                        J.Q3_2.b(ClickAction(17, preview, extra as CanvasSelectAction),
                                                            androidx.compose.foundation.layout.d_2.d(modifierRoot,
                                                                1.0f).testTag("invite.open"), false, null, null,
                                                            null, null, null, InviteSingletons.openButtonLabel, composer, 805306416,
                                                            508)
                                                        composer.endReplaceGroup()
                                                    } else {
                                                        composer.startReplaceGroup(-1281406875)
                                                        val joinEnabled = joinState.value != InviteJoinState.JOINING
                                                        val joinModifier = androidx.compose.foundation.layout.d_2.d(modifierRoot,
                                                            1.0f).testTag("invite.join")
                                                        // The join click action is built from editing,
                                                        // loginAction, the view model and scope. The
                                                        // button's content comes from ContentLambda code 12
                                                        // over the view model, passed through V.b_2.c with a
                                                        // fixed key.
                                                        J.Q3_2.b(J.t4_2(applyAndFillsParent, loginAction, rememberPerson, scope, 2), joinModifier, joinEnabled,
                                                            null, null, null, null, null,
                                                            V.b_2.c(-1795269641, composer, ContentLambda(12, rememberPerson)),
                                                            composer, 805306416, 504)
                                                        composer.endReplaceGroup()
                                                    }
                                                    composer.endReplaceGroup()
                                                }
                                            }
                                            // Closes the content column opened for the preview.
                                            // The row inside it was already closed before the
                                            // profile error text.
                                            composer.endNode()
                                        }
                                        composer.endReplaceGroup()
                                    }
                                    else -> {
                                        composer.startReplaceGroup(1783102899)
                                        composer.endReplaceGroup()
                                    }
                                }
                            }
                        }
                        // Closes the group opened for the logged-in branch, which covers every
                        // load state.
                        composer.endReplaceGroup()
                    }
                    // Closes the outer box that wraps both the login prompt and the invite
                    // content.
                    composer.endNode()
                }
            }
        }
        // The return value carries no data. Callers get only the composer's side effects.
        return Unit
    }
}
