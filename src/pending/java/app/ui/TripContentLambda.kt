/*
 * Holds five untyped values and a publicAva flag, and runs one of five bodies chosen by index,
 * each taking three arguments. Index 0 checks a new text selection and returns whether it was
 * applied. Index 1 shows a consent card, index 2 shows a header with a toggle row, and index 3
 * shows the trip creation screen or its result. Any other index shows a canvas list item inside a
 * box. The secondary constructors fix the index and put their arguments into fields whose names do
 * not match the contents, so each body casts the fields back by position. Every body except index
 * 0 returns m3.p_2.a.
 */
package app.ui

import J.A3_2
import J.C4
import J.Q3_2
import J.k5
import J.p4_2
import J.r4_2
import J.r5
import J.t5
import androidx.compose.foundation.layout.c_2
import androidx.compose.foundation.layout.d_2
import app.canvas.CanvasFunctionReference
import app.canvas.CanvasListItemKt
import app.canvas.CanvasListViewModel
import app.canvas.ComposableSingletonsTripCreate
import app.canvas.GenerateTripAction
import app.canvas.ListItemAction
import app.canvas.ListItemClickLambda
import app.canvas.TripCreateLambda
import app.canvas.TripCreateScreenKt
import app.canvas.TripCreateViewModel
import app.components.GenerateButtonKt
import app.image.ThumbnailSize
import app.jalvenor.ButtonLabelLambda
import app.jalvenor.RecognitionState
import app.jalvenor.ResetAndCloseAction
import app.jalvenor.TripItemKt
import app.jalvenor.VoiceRecorderController
import app.trip.ui2.ConsentContent
import app.trip.ui2.FunctionReferenceAction
import app.trip.ui2.LaunchJobLambda
import app.trip.ui2.PrivacyConsentManager
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpCityThumbnail
import com.ixtanor.core.shared.XpTripCreation

/**
 * The primary constructor is used as is for indices 0 and 3, where the caller must pass values of
 * the types those bodies cast to.
 */
class TripContentLambda(
    val ctaVisible: Any?,
    val publicAva: Boolean,
    val mediaPicker: Any?,
    val specPrompt: Any?,
    val errorMessage: Any?,
    val index: Int
) : kotlin.jvm.internal.m_2(3), z3.f_2 {

    /**
     * For index 1, the consent manager goes into ctaVisible, the first action into mediaPicker,
     * the consent actions into specPrompt and the second action into errorMessage.
     */
    constructor(
        consentManager: PrivacyConsentManager,
        firstAction: LaunchJobLambda,
        publicAva: Boolean,
        consentActions: ConsentActions,
        secondAction: LaunchJobLambda
    ) : this(consentManager, publicAva, firstAction, consentActions, secondAction, 1)

    /**
     * For index 4, the item modifier goes into ctaVisible, the item into mediaPicker, the list
     * view model into specPrompt and the click callback into errorMessage.
     */
    constructor(
        itemModifier: Z.q_2,
        item: XpCanvasListItem,
        listViewModel: CanvasListViewModel,
        publicAva: Boolean,
        onItemClick: z3.c_2
    ) : this(itemModifier, publicAva, item, listViewModel, onItemClick, 4)

    /**
     * For index 2, the four state holders go into ctaVisible, mediaPicker, specPrompt and
     * errorMessage in argument order.
     */
    constructor(
        publicAva: Boolean,
        firstState: N.b0_2,
        secondState: N.b0_2,
        thirdState: N.b0_2,
        fourthState: N.b0_2
    ) : this(firstState, publicAva, secondState, thirdState, fourthState, 2)

    override fun e(p1: Any?, p2: Any?, p3: Any?): Any? {
        val modifier = Z.n_2.a
        val unit = m3.p_2.a
        when (index) {
            0 -> {
                // Selection change from the text field: applied only when it differs from the current one and fits the text
                var start = (p1 as Number).toInt()
                var end = (p2 as Number).toInt()
                // When this flag is true, the raw offsets are compared unchanged. When it is
                // false, each offset is first mapped through textStyle.d.
                val maxLength = p3 as Boolean
                val textStyle = ctaVisible as N0.r_2
                if (!maxLength) {
                    start = textStyle.d(start)
                }
                if (!maxLength) {
                    end = textStyle.d(end)
                }
                val selectionChanged: Boolean
                // When publicAva is false, the selection is never compared and the result is
                // false.
                if (publicAva) {
                    val s = mediaPicker as N0.z_2
                    // The current selection is packed into one Long, with start in the upper 32
                    // bits and end in the lower 32. For example, 0x0000000300000007 gives start 3
                    // and end 7.
                    val packedLong = s.b
                    val newSelectionStart = (packedLong shr 32).toInt()
                    val newSelectionEnd = (packedLong and 0xFFFFFFFFL).toInt()
                    // If the new selection equals the current one, nothing is called and false is
                    // returned.
                    if (start != newSelectionStart || end != newSelectionEnd) {
                        val minSelection = minOf(start, end)
                        val tripState = specPrompt as E.T_2
                        // A negative smaller offset is rejected. Both rejecting paths call
                        // p(false) and n(None) on the trip state before returning false.
                        if (minSelection >= 0) {
                            val text = s.a
                            // The larger offset may equal the text length but not exceed it. With
                            // text of length 5, (2,5) passes and (2,6) is rejected.
                            if (maxOf(start, end) <= text.a.length) {
                                // f(true) is called only for a non-empty range from mapped
                                // offsets. A collapsed range, or offsets used unmapped, gets
                                // p(false) and n(None) instead.
                                if (!maxLength && start != end) {
                                    tripState.f(true)
                                } else {
                                    tripState.p(false)
                                    tripState.n(A.h0_2.None)
                                }
                                (errorMessage as A.u0_2).t.invoke(N0.z_2(text, B3.a_2.p(start, end), null))
                                selectionChanged = true
                            } else {
                                tripState.p(false)
                                tripState.n(A.h0_2.None)
                                selectionChanged = false
                            }
                        } else {
                            tripState.p(false)
                            tripState.n(A.h0_2.None)
                            selectionChanged = false
                        }
                    } else {
                        selectionChanged = false
                    }
                } else {
                    selectionChanged = false
                }
                return selectionChanged
            }
            1 -> {
                val p0Column = p1 as androidx.compose.foundation.layout.b_2
                val p1Composer = p2 as N.p_2
                val p2Int = (p3 as Number).toInt()
                // If p3 has none of the bits in 0xe set, the mask gets 4 when f(p0Column) is true
                // and 2 otherwise. For example, p3 0 with f false gives 2.
                val dirty = if ((p2Int and 0xe) == 0) p2Int or (if (!p1Composer.f(p0Column)) 2 else 4) else p2Int
                // When the mask ANDed with 0x5b is 18 and B() is true, only Q() runs and none of
                // the card calls are made. For example, a mask of 18 with B() true reaches Q().
                if ((dirty and 0x5b) == 18 && p1Composer.B()) {
                    p1Composer.Q()
                } else {
                    // The modifier chain uses p0Column.b() as one of its arguments and ends with
                    // the string privacy.card.
                    val p0Modifier = androidx.compose.ui.platform.a_2.a(
                        d_2.h(d_2.d(d_2.s(modifier, 0.0f, 440f, 1), 1.0f), 0.0f, p0Column.b(), 1),
                        "privacy.card"
                    )
                    // The card colour is field e of the value read from the composer with r4_2.a.
                    val p1Color = (p1Composer.k(r4_2.a) as p4_2).e
                    val p4Shape = mediaPicker as LaunchJobLambda
                    val p6ElevationKey = ctaVisible as PrivacyConsentManager
                    val p7DpAttr = specPrompt as ConsentActions
                    val secondAction = errorMessage as LaunchJobLambda
                    // The card body is a ConsentContent of kind 1 built from the same manager,
                    // actions and publicAva. The last three numbers are passed to C4.a unchanged.
                    C4.a(
                        p0Modifier,
                        p1Color,
                        0L,
                        0L,
                        2f,
                        0.0f,
                        null,
                        V.b_2.c(394338460, p1Composer, ConsentContent(p6ElevationKey, p4Shape, publicAva, p7DpAttr, secondAction, 1)),
                        p1Composer,
                        12607488,
                        108
                    )
                }
                return unit
            }
            2 -> {
                val p1Composer = p2 as N.p_2
                val p2Int = (p3 as Number).toInt()
                // This body ignores p1 and tests p3 directly: bits 0x51 equal to 16 with B() true
                // lead to Q() alone.
                if ((p2Int and 0x51) == 16 && p1Composer.B()) {
                    p1Composer.Q()
                } else {
                    // The header string comes from resource 2131624785. Its text style is field k
                    // from t5.a, its colour is field s from J.e0_2.a, and it has 16 of padding
                    // from c_2.l.
                    val p0Text = g4.b_2.i0(2131624785, p1Composer)
                    val p2TextAlign = (p1Composer.k(t5.a) as r5).k
                    val color = (p1Composer.k(J.e0_2.a) as J.b0_2).s
                    k5.b(
                        p0Text, c_2.l(modifier, 0.0f, 16f, 1), color, 0L, null, 0L, null, 0L,
                        0, false, 0, 0, null, p2TextAlign, p1Composer, 48, 0, 65528
                    )
                    p1Composer.W(-547292124)
                    var bubblePaddingKey = p1Composer.L()
                    // A ReceiverAction of kind 10 over the four holders is built only when L()
                    // returns the N.l_2.a marker, and is then passed to g0. On other runs,
                    // whatever L() returned is cast and used as the callback, so one action object
                    // is shared across runs.
                    if (bubblePaddingKey === N.l_2.a) {
                        val action = ReceiverAction(
                            ctaVisible as N.b0_2,
                            mediaPicker as N.b0_2,
                            specPrompt as N.b0_2,
                            errorMessage as N.b0_2,
                            10
                        )
                        p1Composer.g0(action)
                        bubblePaddingKey = action
                    }
                    val callback = bubblePaddingKey as z3.a_2
                    // This p(false) follows the W(-547292124) call above, and the two must stay
                    // paired around the slot read.
                    p1Composer.p(false)
                    // publicAva is passed to the toggle row as its first value, next to the cached
                    // callback.
                    TripItemKt.ToggleRow(publicAva, callback, p1Composer, 48)
                }
                return unit
            }
            3 -> {
                // Trip creation form
                val innerPadding = p1 as t.h0_2
                val composer = p2 as N.p_2
                val changed = (p3 as Number).toInt()
                // The mask is built as in index 1, but the test is reversed: f(innerPadding) true
                // gives 4 and false gives 2.
                val dirty = if ((changed and 0xe) == 0) changed or (if (composer.f(innerPadding)) 4 else 2) else changed
                if ((dirty and 0x5b) == 18 && composer.B()) {
                    composer.Q()
                } else {
                    val viewModel = ctaVisible as TripCreateViewModel
                    // Once hasResult is true, the whole form is replaced by CreatedTripContent,
                    // which gets the inner padding.
                    if (viewModel.hasResult) {
                        composer.W(-680110349)
                        TripCreateScreenKt.CreatedTripContent(viewModel, c_2.i(modifier, innerPadding), composer, 8)
                        composer.p(false)
                    } else {
                        composer.W(-680110281)
                        // The outer column's modifier starts from d_2.c with the inner padding,
                        // then passes through t.c_2.h and c_2.j with 20.
                        val screenModifier = c_2.j(t.c_2.h(c_2.i(d_2.c, innerPadding)), 20f)
                        val top = t.k_2.c
                        val alignStart = Z.b_2.p
                        val outerPolicy = t.r_2.a(top, alignStart, composer, 0)
                        val outerKeyHash = composer.P
                        val outerLocals = composer.m()
                        val outerModifier = Z.a_2.c(composer, screenModifier)
                        val nodeConstructor = y0.j_2.b
                        // The same call order is used for the outer column, the inner column and
                        // the index-4 box. First a0. Then l with the constructor when O_3 is true,
                        // or j0 otherwise. Then the policy, the locals, the key hash (only when
                        // O_3 is true or L() differs from it) and the modifier, each through
                        // N.d_2.Z or m.c_2.j. Keep this order when editing any of them.
                        composer.a0()
                        if (composer.O_3) {
                            composer.l(nodeConstructor)
                        } else {
                            composer.j0()
                        }
                        val setMeasurePolicy = y0.j_2.f
                        N.d_2.Z(composer, outerPolicy, setMeasurePolicy)
                        val setLocals = y0.j_2.e
                        N.d_2.Z(composer, outerLocals, setLocals)
                        val setKeyHash = y0.j_2.g
                        if (composer.O_3 || composer.L() != outerKeyHash) {
                            m.c_2.j(outerKeyHash, composer, outerKeyHash, setKeyHash)
                        }
                        val setModifier = y0.j_2.d
                        N.d_2.Z(composer, outerModifier, setModifier)

                        // Scrollable inner column
                        val scrollModifier = a1.d_2.F(d_2.d(t.t_2.b(modifier), 1.0f), a1.d_2.z(composer))
                        val innerPolicy = t.r_2.a(top, alignStart, composer, 0)
                        val innerKeyHash = composer.P
                        val innerLocals = composer.m()
                        val innerModifier = Z.a_2.c(composer, scrollModifier)
                        composer.a0()
                        if (composer.O_3) {
                            composer.l(nodeConstructor)
                        } else {
                            composer.j0()
                        }
                        N.d_2.Z(composer, innerPolicy, setMeasurePolicy)
                        N.d_2.Z(composer, innerLocals, setLocals)
                        if (composer.O_3 || composer.L() != innerKeyHash) {
                            m.c_2.j(innerKeyHash, composer, innerKeyHash, setKeyHash)
                        }
                        N.d_2.Z(composer, innerModifier, setModifier)

                        // The title and subtitle come from string resources 2131624689 and
                        // 2131624681. The subtitle has field j text style, field s colour and top
                        // spacing 12.
                        val title = g4.b_2.i0(2131624689, composer)
                        val typographyKey = t5.a
                        k5.b(
                            title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                            (composer.k(typographyKey) as r5).f, composer, 0, 0, 65534
                        )
                        val subtitle = g4.b_2.i0(2131624681, composer)
                        val subtitleStyle = (composer.k(typographyKey) as r5).j
                        val colorsKey = J.e0_2.a
                        val subtitleColor = (composer.k(colorsKey) as J.b0_2).s
                        val spacing = 12f
                        k5.b(
                            subtitle, c_2.l(modifier, 0.0f, spacing, 1), subtitleColor, 0L, null, 0L, null,
                            0L, 0, false, 0, 0, null, subtitleStyle, composer, 48, 0, 65528
                        )

                        val message = viewModel.message
                        // Typing in the field calls updateMessage on the view model through this
                        // function reference.
                        val onMessageChange = FunctionReferenceLambda(
                            1, viewModel, TripCreateViewModel::class.java, "updateMessage",
                            "updateMessage(Ljava/lang/String;)V", 0, 17
                        )
                        // The text field is enabled only while not loading and before any creation
                        // exists. It shows the placeholder from ComposableSingletonsTripCreate.
                        val textEnabled = !viewModel.isLoading && viewModel.creation == null
                        A3_2.b(
                            message, onMessageChange,
                            androidx.compose.ui.platform.a_2.a(d_2.d(modifier, 1.0f), "trip.create.text"),
                            textEnabled, false, null, null, ComposableSingletonsTripCreate.placeholder, null, null, null, null,
                            null, false, 0, 6, null, null, composer, 12583296, 805306368, 7864176
                        )

                        val loading = viewModel.isLoading
                        val recognitionState = mediaPicker as N.b0_2
                        // The voice button is disabled while loading, once a creation exists, or
                        // while recognition is RECOGNIZING or REQUESTING_PERMISSION. For example,
                        // IDLE-like states with no creation and no loading leave it enabled.
                        val voiceEnabled = !loading && viewModel.creation == null &&
                            (recognitionState.value as RecognitionState) != RecognitionState.RECOGNIZING &&
                            (recognitionState.value as RecognitionState) != RecognitionState.REQUESTING_PERMISSION
                        val voicePadding = c_2.n(d_2.d(modifier, 1.0f), 0.0f, spacing, 0.0f, 0.0f, 13)
                        val buttonHeight = 48f
                        val voiceModifier = androidx.compose.ui.platform.a_2.a(
                            d_2.h(voicePadding, buttonHeight, 0.0f, 2),
                            "trip.create.voice"
                        )
                        val voiceController = specPrompt as VoiceRecorderController
                        val voiceError = errorMessage as N.b0_2
                        // On press it runs ResetAndCloseAction kind 1 over the recorder and the
                        // error holder. Its label is ButtonLabelLambda kind 7, which reads the
                        // same recognition state.
                        Q3_2.g(
                            ResetAndCloseAction(voiceController, voiceError, 1), voiceModifier, voiceEnabled, null, null, null, null,
                            V.b_2.c(1068121983, composer, ButtonLabelLambda(recognitionState, 7)), composer, 805306416, 504
                        )

                        // Voice error message, if any
                        val voiceErrorRes = voiceError.value as Int?
                        composer.W(-579020052)
                        // The holder stores a string resource id or null. Null adds no text, but
                        // the W(-579020052) and p(false) pair still runs on both paths.
                        if (voiceErrorRes != null) {
                            k5.b(
                                g4.b_2.i0(voiceErrorRes, composer), null, (composer.k(colorsKey) as J.b0_2).w, 0L, null, 0L, null,
                                0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066
                            )
                        }
                        composer.p(false)
                        // CreationProgress comes after the voice error and reads the same view
                        // model.
                        TripCreateScreenKt.CreationProgress(viewModel, composer, 8)

                        // Edit-again button after a failed creation
                        composer.W(652865992)
                        // Edit-again appears only when a creation exists and errorState holds a
                        // CoreException. It calls editAgain and is disabled while loading.
                        if (viewModel.creation != null && (viewModel.errorState.value as CoreException?) != null) {
                            val editAgain = FunctionReferenceAction(
                                0, viewModel, TripCreateViewModel::class.java, "editAgain", "editAgain()V", 0, 28
                            )
                            val editEnabled = !viewModel.isLoading
                            Q3_2.g(
                                editAgain, d_2.h(modifier, buttonHeight, 0.0f, 2), editEnabled, null, null,
                                null, null, ComposableSingletonsTripCreate.editAgainLabel, composer, 805306416, 504
                            )
                        }
                        // This p(false) pairs with W(652865992). The p(true) that follows ends the
                        // inner column's calls, so the generate button is added after it, within
                        // the outer column.
                        composer.p(false)
                        composer.p(true)

                        val generateEnabled: Boolean
                        // Generate is enabled only when not loading, publicAva is false, and there
                        // is either no creation or a creation whose state is not 4. For example,
                        // state 4 disables it, and loading disables it whatever the state.
                        if (!viewModel.isLoading && !publicAva) {
                            val creation: XpTripCreation? = viewModel.creation
                            generateEnabled = creation == null || creation.state != 4
                        } else {
                            generateEnabled = false
                        }
                        // The generate button fills width, has 16 top padding from c_2.n, height
                        // 48, and ends with the string trip.create.generate.
                        val generateModifier = androidx.compose.ui.platform.a_2.a(
                            d_2.h(c_2.n(d_2.d(modifier, 1.0f), 0.0f, 16f, 0.0f, 0.0f, 13), buttonHeight, 0.0f, 2),
                            "trip.create.generate"
                        )
                        // GenerateTripAction gets the recorder as well as the view model. The
                        // label is TripCreateLambda kind 2 over the view model.
                        GenerateButtonKt.GenerateButton(
                            GenerateTripAction(voiceController, viewModel), generateModifier, generateEnabled, false, null, null,
                            V.b_2.c(393641489, composer, TripCreateLambda(viewModel, 2)), composer, 1572912, 56
                        )
                        // p(true) ends the outer column's calls, and p(false) pairs with
                        // W(-680110281) from the form branch.
                        composer.p(true)
                        composer.p(false)
                    }
                }
                return unit
            }
            else -> {
                // Canvas list item inside a box
                val cComposer = p2 as N.p_2
                val cMask = (p3 as Number).toInt()
                // This branch covers any index above 3 (the item constructor uses 4). It ignores
                // p1 and uses the same 0x51 == 16 test as index 2.
                if ((cMask and 0x51) == 16 && cComposer.B()) {
                    cComposer.Q()
                } else {
                    // The box uses alignment Z.b_2.d with false and is built from the item
                    // modifier in ctaVisible.
                    val boxPolicy = t.o_2.e(Z.b_2.d, false)
                    val keyHash = cComposer.P
                    val locals = cComposer.m()
                    val boxModifier = Z.a_2.c(cComposer, ctaVisible as Z.q_2)
                    val nodeConstructor = y0.j_2.b
                    cComposer.a0()
                    if (cComposer.O_3) {
                        cComposer.l(nodeConstructor)
                    } else {
                        cComposer.j0()
                    }
                    N.d_2.Z(cComposer, boxPolicy, y0.j_2.f)
                    N.d_2.Z(cComposer, locals, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    if (cComposer.O_3 || cComposer.L() != keyHash) {
                        m.c_2.j(keyHash, cComposer, keyHash, setKeyHash)
                    }
                    N.d_2.Z(cComposer, boxModifier, y0.j_2.d)

                    val source = specPrompt as CanvasListViewModel
                    val item = mediaPicker as XpCanvasListItem
                    val listCityThumbnail: XpCityThumbnail? = item.listCityThumbnail
                    // The URL is the LARGE thumbnail when a list city thumbnail exists. When the
                    // thumbnail is null, or the resolver returns null, coverUrl is used, which may
                    // itself be null.
                    var url: Any? = if (listCityThumbnail == null) null else source.imageResolver.thumbnailUrl(listCityThumbnail, ThumbnailSize.LARGE)
                    if (url == null) {
                        url = item.coverUrl
                    }
                    // idle is true only when the list view model has neither a presented item nor
                    // a pending item.
                    val idle = source.presentedItem == null && source.pendingItem == null

                    // The click callback wraps onItemClick from errorMessage. ListItemAction kinds
                    // 0 and 1 and retireListPresentation are passed in that order as the three
                    // other listeners, so swapping them changes which action each slot gets.
                    val callback1 = ListItemClickLambda(item, errorMessage as z3.c_2, 0)
                    val listener2 = ListItemAction(source, item, 0)
                    val listener1 = ListItemAction(source, item, 1)
                    val listener3 = CanvasFunctionReference(
                        0, source, CanvasListViewModel::class.java, "retireListPresentation", "retireListPresentation()V",
                        0, 1
                    )
                    CanvasListItemKt.IconButtonCanvasListItemCta(
                        item, url, publicAva, idle, callback1, listener2, listener1, listener3, cComposer,
                        XpCanvasListItem.`$stable` or 0x40
                    )
                    // This p(true) ends the box's calls that began with a0 above.
                    cComposer.p(true)
                }
                return unit
            }
        }
    }
}
