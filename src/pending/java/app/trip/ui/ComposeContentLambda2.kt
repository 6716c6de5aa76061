/*
 * Dispatches one two-argument function object over separate bodies chosen by kind. Kinds 0 through
 * 28 each have their own branch, and every other value, including negatives, falls to the last
 * branch. The constructor-supplied primary and secondary values are cast to whatever types the
 * selected branch needs, so each kind must be paired with matching objects or the Kotlin cast
 * throws ClassCastException. Most branches treat p1 as composer and p2 as an Int of flags. Kinds 8
 * and 12 instead take two numbers and write them into captured holders, and kind 18 takes a
 * LedgerSyncStatus and a timestamp and returns a String.
 */
package app.trip.ui

import J.A3_2
import J.B0_2
import J.E_2
import J.G0_2
import J.O3
import J.Q3_2
import J.X1_2
import J.b0_2
import J.b3_2
import J.d2_2
import J.e0_2
import J.e3
import J.k5
import J.m3_2
import J.o_2
import J.r4_2
import J.r5
import J.t5
import J.v1_2
import J.w1_2
import android.content.Context
import android.content.res.Resources
import app.collab.CollabContent
import app.collab.CollabViewModel
import app.collab.ProposeAction
import app.common.XpCircleDialog
import app.common.languageLabelRes
import app.controls.ControlContent
import app.profile.FeedbackAction
import app.profile.FeedbackTopic
import app.profile.FeedbackViewModel
import app.profile.LanguageOptions
import app.profile.ProfileContent
import app.profile.ProfileViewModel
import app.jalvenor.CapturedAction
import app.jalvenor.ExtraSettingKeys
import app.jalvenor.InsertConfirmAction
import app.jalvenor.InsertConfirmContent
import app.jalvenor.ItemActionType
import app.jalvenor.NoteFieldContent
import app.jalvenor.ResourceButtonLabel
import app.jalvenor.TripInsertViewModel
import app.settings.AppLanguage
import app.settings.LanguageOption
import app.settings.SettingsController
import app.settings.SplashSkipAction
import app.story.StoryRefCard
import app.story.StoryZone
import app.storyui.BackIcon
import app.xp.XpCreateCircleDialog
import app.xp.XpJoinCircleRequestDialog
import app.xp.XpPickCircleDialog
import app.xprequest.XpJoinRequestDecisionDialog
import app.xpstate.XpCircleUiState
import app.xpstate.XpPickUiState
import app.xpstate.XpRequestUiState
import com.ixtanor.core.shared.LedgerSyncStatus
import com.ixtanor.core.shared.XpArticleTravelTarget
import com.ixtanor.core.shared.XpJoinRequest
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Several composable and callback lambdas merged into one class; [kind] selects which body runs.
 */
class ComposeContentLambda2 : Lambda<Any?>, Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in invoke and is fixed at construction, so one instance runs the same
     * body on every call. Values outside 0..28 reach the final else branch.
     */
    val kind: Int
    /**
     * The expected type depends on kind. For example, it is a String title for kind 1, a Context
     * for kind 18, and a CollabViewModel for kinds 14, 15 and 16. secondary follows the same rule.
     */
    val primary: Any?
    val secondary: Any?

    constructor(kind: Int, primary: Any?, secondary: Any?) : super(2) {
        // super(2) on the line above declares arity two, matching invoke(p1, p2).
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The leading Int is ignored. kind, primary and secondary are stored exactly as in the
     * three-argument form, so both constructors build identical instances from the same values.
     */
    constructor(@Suppress("UNUSED_PARAMETER") flag: Int, kind: Int, primary: Any?, secondary: Any?) : super(2) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Each branch casts p1 and p2 for itself. Every branch except kind 18 returns Unit, and kind
     * 18 returns the status String built from Context resources.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // These three values are read once per call, whatever the kind. semanticsBlock is used by
        // kinds 5 and 25. empty is the sentinel compared against composer.L() in the remember
        // blocks. modifierCompanion is the base most modifiers here start from.
        val semanticsBlock = y.a_2.d
        val empty = N.l_2.a
        val modifierCompanion = Z.n_2.a
        return when (kind) {
            0 -> {
                val composer = p1 as N.p_2
                // The body is skipped only when p2 and 3 equals 2 and composer.B() returns true,
                // and composer.Q() runs instead. For p2 = 2 the mask gives 2, so B() decides. For
                // p2 = 3 it gives 3, so the body runs. Kinds 0 to 7 and 26 use mask 3, and the
                // later kinds that check at all use 0xb.
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // The modifier is built inside out: d_2.a with E_2.c and E_2.d first, then
                    // c_2.i with the primary t.i0_2. The result is what Z.a_2.c receives below.
                    val padded = androidx.compose.foundation.layout.c_2.i(
                        androidx.compose.foundation.layout.d_2.a(modifierCompanion, E_2.c, E_2.d),
                        primary as t.i0_2
                    )
                    // The result of t.m0_2.b with t.k_2.e and Z.b_2.n is stored by the first
                    // N.d_2.Z call, before locals and the modifier.
                    val measurePolicy = t.m0_2.b(t.k_2.e, Z.b_2.n, composer, 54)
                    // keyHash is read from composer.P before the node calls, so the later
                    // comparison with composer.L() uses the value taken at this point.
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, padded)
                    val constructor = y0.j_2.b
                    // The sequence from composer.a0() to composer.p(true) keeps a fixed order.
                    // First, composer.l(constructor) runs when composer.O_3 is true and
                    // composer.j0() otherwise. Then come the N.d_2.Z setters, and then the
                    // children. Kinds 5, 25 and 27 repeat the same sequence, so a change here
                    // should be mirrored there.
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(constructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    // m.c_2.j runs when composer.O_3 is true or when composer.L() differs from
                    // keyHash. Otherwise the stored hash is left untouched.
                    if (composer.O_3 || composer.L() != keyHash) {
                        m.c_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    // rowScope, composer and the Int 6 go to the secondary Function3. That call
                    // supplies the children between the setters and the closing p(true).
                    val rowScope = t.p0_2.a
                    (secondary as Function3<Any?, Any?, Any?, Any?>).invoke(rowScope, composer, 6)
                    // Pairs with the composer.a0() that starts this sequence.
                    composer.p(true)
                }
                Unit
            }

            1 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val title = primary as String
                    // changedAny uses the non-short-circuit Boolean or, so composer.f runs for
                    // both title and body on every pass, whatever the first result is.
                    val titleChanged = composer.f(title)
                    val body = secondary as String
                    val changedAny = titleChanged or composer.f(body)
                    var remembered: Any? = composer.L()
                    // A.n_2(11, title, body) is rebuilt only when either f call returned true or
                    // composer.L() returned the empty sentinel, and composer.g0 then stores it.
                    // Otherwise the stored callback is reused.
                    if (changedAny || remembered === empty) {
                        remembered = A.n_2(11, primary as String, body)
                        composer.g0(remembered)
                    }
                    // The title is the text argument, and the remembered callback reaches k5.b
                    // only through the modifier built by F0.m_2.a.
                    k5.b(
                        title, F0.m_2.a(modifierCompanion, false, remembered as (Any?) -> Unit), 0L, 0L, null, 0L,
                        null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131068
                    )
                }
                Unit
            }

            2 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val headline = B0_2.a
                    // selected is a nullable Long read from the w1_2 state together with mode.
                    // Both are passed on unchanged, null included.
                    val state = primary as w1_2
                    val selected: Long? = state.b()
                    val mode = state.a()
                    val padded = androidx.compose.foundation.layout.c_2.i(modifierCompanion, v1_2.f)
                    // headline is B0_2.a. It receives the padded modifier built from v1_2.f and
                    // the secondary G0_2.
                    headline.a(selected, mode, secondary as G0_2, padded, composer, 27648)
                }
                Unit
            }

            3 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Only the b field of the X1_2 primary is passed, together with M.l_2.k and
                    // the secondary content.
                    d2_2.c((primary as X1_2).b, M.l_2.k, secondary as V.a_2, composer, 48)
                }
                Unit
            }

            4 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    k5.a((primary as r5).j, secondary as V.a_2, composer, 0)
                }
                Unit
            }

            5 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // The modifier is built inside out: d_2.d with 1.0f, then t.y0_2.a with the
                    // primary t.d0_2, then d_2.b with m3_2.a, and finally F0.m_2.a with
                    // semanticsBlock.
                    val content = F0.m_2.a(
                        androidx.compose.foundation.layout.d_2.b(
                            t.y0_2.a(
                                androidx.compose.foundation.layout.d_2.d(modifierCompanion, 1.0f),
                                primary as t.d0_2
                            ),
                            0.0f, m3_2.a, 1
                        ),
                        false, semanticsBlock
                    )
                    t.k_2.a
                    // Differs from kind 0 in two ways. The first argument is t.k_2.g(m3_2.b)
                    // rather than t.k_2.e, and the children come from the secondary V.a_2 through
                    // its e method instead of a Function3.
                    val measurePolicy = t.m0_2.b(t.k_2.g(m3_2.b), Z.b_2.n, composer, 54)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, content)
                    val constructor = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(constructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != keyHash) {
                        m.c_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    val rowScope = t.p0_2.a
                    (secondary as V.a_2).e(rowScope, composer, 6)
                    composer.p(true)
                }
                Unit
            }

            6 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // The modifier tagged with the string indicator gets the remembered block
                    // e3(state, 0). That block is rebuilt only when composer.f(state) returns true
                    // or composer.L() gave the empty sentinel.
                    val indicator = androidx.compose.ui.layout.a_2.c(modifierCompanion, "indicator")
                    val state = primary as N.W0_2
                    val stateChanged = composer.f(state)
                    var remembered: Any? = composer.L()
                    if (stateChanged || remembered === empty) {
                        remembered = e3(state, 0)
                        composer.g0(remembered)
                    }
                    val layered = androidx.compose.ui.graphics.a_2.a(indicator, remembered as (Any?) -> Unit)
                    val colors = secondary as b3_2
                    // The shape from r4_2.a(M.o_2.d) and colors.c of the secondary b3_2 go with
                    // the layered modifier into foundation a_2.b. That modifier is the only
                    // argument, besides composer, that t.o_2.a receives.
                    val shape = r4_2.a(M.o_2.d, composer)
                    t.o_2.a(androidx.compose.foundation.a_2.b(layered, colors.c, shape), composer, 0)
                }
                Unit
            }

            7 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Here primary is the content and secondary the ArrayList handed to it, the
                    // reverse of kind 5 where secondary holds the content.
                    val list = secondary as ArrayList<*>
                    (primary as V.a_2).e(list, composer, 0)
                }
                Unit
            }

            8 -> {
                // Takes two numbers rather than a composer. p1 is written to state.j and p2 to
                // state.k through g, and p1 is also kept in the secondary FloatRef, where it stays
                // readable after the call. For p1 = 3 and p2 = 5, the fields receive 3f and 5f and
                // element becomes 3f.
                val first = (p1 as Number).toFloat()
                val second = (p2 as Number).toFloat()
                val state = (primary as K.q_2).a
                state.j.g(first)
                state.k.g(second)
                (secondary as Ref.FloatRef).element = first
                Unit
            }

            9 -> {
                val composer = p1 as N.p_2
                // Mask 0xb keeps bits 0, 1 and 3. For p2 = 6 it gives 2, so composer.B() decides.
                // For p2 = 10 it gives 10, so the body runs.
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val tagged = androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.d_2.q(modifierCompanion, 88f, 48f, 0.0f, 12),
                        "splash.skip"
                    )
                    // The label is V.b_2.c with a fixed key over A.g1_2 wrapping the secondary
                    // H0.r_2. Q3_2.i then receives the primary SplashSkipAction, the modifier
                    // tagged splash.skip, false and that label.
                    val label = V.b_2.c(-2110453010, composer, A.g1_2(5, secondary as H0.r_2))
                    Q3_2.i(primary as SplashSkipAction, tagged, false, null, null, null, label, composer, 805306416, 508)
                }
                Unit
            }

            10 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Same call shape as kind 9 but with a null modifier. The primary function is
                    // passed first, and the label wraps the secondary Resources in
                    // ResourceButtonLabel.
                    val label = V.b_2.c(373767940, composer, ResourceButtonLabel(secondary as Resources, 0))
                    Q3_2.i(primary as () -> Unit, null, false, null, null, null, label, composer, 805306368, 510)
                }
                Unit
            }

            11 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Exactly one composer.W group opens per pass, and each closes with
                    // composer.p(false). UPDATE and the else branch show fixed resource strings
                    // through g4.b_2.i0. NOTE passes the note's String value and a remembered
                    // callback to A3_2.b.
                    when (primary as ItemActionType) {
                        ItemActionType.UPDATE -> {
                            composer.W(1688512252)
                            k5.b(
                                g4.b_2.i0(2131624413, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                                null, null, composer, 0, 0, 131070
                            )
                            composer.p(false)
                        }

                        ItemActionType.NOTE -> {
                            composer.W(1688512345)
                            val note = secondary as N.b0_2
                            // note.value is cast to String, so any other value type throws here
                            // before the field is built.
                            val value = note.value as String
                            // This inner W group wraps only the remember step and closes before
                            // A3_2.b. The outer W(1688512345) group closes after it.
                            composer.W(1688512393)
                            var remembered: Any? = composer.L()
                            // Unlike the other remember blocks here, A.u_2(note, 11) is built only
                            // when composer.L() returns the empty sentinel, with no composer.f
                            // check on note. The first stored callback is therefore reused on
                            // later passes.
                            if (remembered === empty) {
                                remembered = A.u_2(note, 11)
                                composer.g0(remembered)
                            }
                            val onValueChange = remembered as (Any?) -> Unit
                            composer.p(false)
                            A3_2.b(
                                value, onValueChange, null, false, false, null, NoteFieldContent.placeholder, null,
                                null, null, null, null, null, false, 3, 0, null, null, composer, 1572912, 100663296,
                                8126396
                            )
                            composer.p(false)
                        }

                        else -> {
                            composer.W(1688512750)
                            k5.b(
                                g4.b_2.i0(2131624387, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                                null, null, composer, 0, 0, 131070
                            )
                            composer.p(false)
                        }
                    }
                }
                Unit
            }

            12 -> {
                // Takes two numbers rather than a composer. p1 goes to the primary and p2 to the
                // secondary N.f0_2 through g. toInt truncates, so 2.9 becomes 2.
                val first = (p1 as Number).toInt()
                val second = (p2 as Number).toInt()
                ExtraSettingKeys.keys
                (primary as N.f0_2).g(first)
                (secondary as N.f0_2).g(second)
                Unit
            }

            13 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val name = primary as N.b0_2
                    // The action is enabled only when the name text is not blank, so an empty
                    // value or one of three spaces leaves it disabled. InsertConfirmAction
                    // captures the view model and the same name holder the check reads.
                    val enabled = !(name.value as String).isBlank()
                    val tagged = androidx.compose.ui.platform.a_2.a(modifierCompanion, "trip.insert.confirm")
                    Q3_2.i(
                        InsertConfirmAction(secondary as TripInsertViewModel, name, 5), tagged, enabled, null, null,
                        null, InsertConfirmContent.label, composer, 805306416, 504
                    )
                }
                Unit
            }

            14 -> {
                val composer = p1 as N.p_2
                // Kinds 14, 15, 17, 19, 20 and 28 ignore p2 and check no skip condition. Their
                // flags come only from N.d_2.d0 with a fixed argument, and the named composable is
                // called directly with primary and secondary.
                val flags = N.d_2.d0(73)
                val request = secondary as XpJoinRequest
                XpJoinCircleRequestDialog(primary as CollabViewModel, request, composer, flags)
                Unit
            }

            15 -> {
                val composer = p1 as N.p_2
                val flags = N.d_2.d0(57)
                XpCreateCircleDialog(primary as CollabViewModel, secondary as () -> Unit, composer, flags)
                Unit
            }

            16 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // enabled is the inverse of isBusy() as read on this pass. The secondary
                    // ProposeAction is the action, and CollabContent.proposeLabel is the label.
                    val enabled = !(primary as CollabViewModel).isBusy()
                    val tagged = androidx.compose.ui.platform.a_2.a(modifierCompanion, "collab.propose.open")
                    val label = CollabContent.proposeLabel
                    Q3_2.i(secondary as ProposeAction, tagged, enabled, null, null, null, label, composer, 805306416, 504)
                }
                Unit
            }

            17 -> {
                val composer = p1 as N.p_2
                val flags = N.d_2.d0(57)
                XpJoinRequestDecisionDialog(primary as XpRequestUiState, secondary as () -> Unit, composer, flags)
                Unit
            }

            18 -> {
                // Returns a String, not Unit. The ordinal of p1 picks the text, and p2 is a
                // millisecond time used only by the fallback. Ordinals 2 and 3 share one string, 4
                // and 5 each have their own, and every other ordinal formats lastPulledAt.
                val syncStatus = p1 as LedgerSyncStatus
                val lastPulledAt = (p2 as Number).toLong()
                val context = primary as Context
                when (syncStatus.ordinal) {
                    2, 3 -> context.getString(2131624143)

                    4 -> context.getString(2131624142)

                    5 -> context.getString(2131624141)

                    else -> {
                        val locale = secondary as Locale
                        // Only the language code zh selects the alternate pattern. Every other
                        // locale uses MMM d, HH:mm, which SimpleDateFormat renders as the month
                        // abbreviation in that locale, the day without padding and the time on a
                        // 24-hour clock.
                        val pattern = if (locale.language == "zh") "M\u6708d\u65e5 HH:mm" else "MMM d, HH:mm"
                        // The formatted time is the single format argument. secondary must be a
                        // Locale, and it is read only in this branch.
                        context.getString(
                            2131624144,
                            SimpleDateFormat(pattern, locale).format(Date(lastPulledAt))
                        )
                    }
                }
            }

            19 -> {
                val composer = p1 as N.p_2
                val flags = N.d_2.d0(9)
                XpPickCircleDialog(primary as XpPickUiState, secondary as String, composer, flags)
                Unit
            }

            20 -> {
                val composer = p1 as N.p_2
                val flags = N.d_2.d0(57)
                XpCircleDialog(primary as XpCircleUiState, secondary as () -> Unit, composer, flags)
                Unit
            }

            21 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // The W group and the composer.p(false) below enclose only the remember step.
                    // Q3_2.e runs after the group closes.
                    composer.W(-1257594577)
                    val counter = primary as N.f0_2
                    val counterChanged = composer.f(counter)
                    val controller = secondary as SettingsController
                    val changedAny = counterChanged or composer.f(controller)
                    var remembered: Any? = composer.L()
                    // CapturedAction(20, controller, counter) is rebuilt when either composer.f
                    // call returns true or the slot holds the empty sentinel. Otherwise the stored
                    // click action is reused.
                    if (changedAny || remembered === empty) {
                        remembered = CapturedAction(20, controller, counter)
                        composer.g0(remembered)
                    }
                    val onClick = remembered as () -> Unit
                    composer.p(false)
                    Q3_2.e(onClick, null, false, null, ControlContent.icon, composer, 196608, 30)
                }
                Unit
            }

            22 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // cells is v.a_2(72). The single spacing value of 8f goes through t.k_2.g
                    // twice, once per direction, so both gaps change together when it changes.
                    val cells = v.a_2(72)
                    val spacing = 8f
                    val horizontalSpacing = t.k_2.g(spacing)
                    val verticalSpacing = t.k_2.g(spacing)
                    // The grid modifier starts from d_2.d with 1.0f, then d_2.f with 280f, and
                    // carries the string profile.presets.
                    val gridModifier = androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.d_2.f(
                            androidx.compose.foundation.layout.d_2.d(modifierCompanion, 1.0f), 280f
                        ),
                        "profile.presets"
                    )
                    composer.W(-1328337322)
                    val selected = primary as String
                    val selectedChanged = composer.f(selected)
                    val viewModel = secondary as ProfileViewModel
                    val changedAny = selectedChanged or composer.f(viewModel)
                    var remembered: Any? = composer.L()
                    // The content lambda N.x0_2(29, selected, viewModel) is rebuilt when
                    // composer.f returns true for selected or viewModel, or when the slot holds
                    // the empty sentinel.
                    if (changedAny || remembered === empty) {
                        remembered = N.x0_2(29, selected, viewModel)
                        composer.g0(remembered)
                    }
                    val content = remembered as (Any?) -> Unit
                    composer.p(false)
                    a3.s_2.d(
                        cells, gridModifier, null, null, verticalSpacing, horizontalSpacing, null, false, content,
                        composer, 1769520, 412
                    )
                }
                Unit
            }

            23 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // FeedbackAction receives the primary N3.d_2, the secondary FeedbackViewModel
                    // and 1. The enabled argument is the constant false, unlike kinds 13 and 16,
                    // which compute it.
                    Q3_2.i(
                        FeedbackAction(primary as N3.d_2, secondary as FeedbackViewModel, 1),
                        androidx.compose.ui.platform.a_2.a(modifierCompanion, "feedback.submitNoEmail"), false, null,
                        null, null, ProfileContent.submitNoEmailLabel, composer, 805306416, 508
                    )
                }
                Unit
            }

            24 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    composer.W(-911648197)
                    val message = primary as String?
                    val text = message ?: g4.b_2.i0((secondary as FeedbackTopic).labelRes(), composer)
                    composer.p(false)
                    // The text style is the h field of the r5 value that composer.k returns for
                    // t5.a.
                    k5.b(
                        text, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, (composer.k(t5.a) as r5).h,
                        composer, 0, 0, 65534
                    )
                }
                Unit
            }

            25 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val columnModifier = F0.m_2.a(modifierCompanion, false, semanticsBlock)
                    val columnPolicy = t.r_2.a(t.k_2.c, Z.b_2.p, composer, 0)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, columnModifier)
                    val constructor = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(constructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, columnPolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != keyHash) {
                        m.c_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    composer.W(-75060666)
                    // Each entry of LanguageOptions.all gets its own row with an a0 to p(true)
                    // sequence, nested inside the W(-75060666) group. That group closes with
                    // p(false) after the loop, and the outer column closes last with p(true).
                    for (option in LanguageOptions.all) {
                        val rowBase = androidx.compose.foundation.layout.d_2.h(
                            androidx.compose.foundation.layout.d_2.d(modifierCompanion, 1.0f), 48f, 0.0f, 2
                        )
                        // A null tag is replaced by system, so that row's string is
                        // me.language.system. A tag value x gives me.language.x.
                        var tag = option.tag()
                        if (tag == null) {
                            tag = "system"
                        }
                        val tagged = androidx.compose.ui.platform.a_2.a(rowBase, "me.language.$tag")
                        val current = primary as LanguageOption
                        // selected uses identity, so only the very LanguageOption object held in
                        // primary is marked, not an equal copy.
                        val selected = current === option
                        val role = F0.h_2(3)
                        composer.W(-1203202145)
                        val viewModel = secondary as ProfileViewModel
                        // The row's click action is CapturedAction(24, viewModel, option). It is
                        // rebuilt when either f call returns true or the slot holds the empty
                        // sentinel, and both f calls always run.
                        val changedAny = composer.f(viewModel) or composer.f(option)
                        var remembered: Any? = composer.L()
                        if (changedAny || remembered === empty) {
                            remembered = CapturedAction(24, viewModel, option)
                            composer.g0(remembered)
                        }
                        val onClick = remembered as () -> Unit
                        composer.p(false)
                        // The tagged modifier, the selected flag, the role F0.h_2(3) and the click
                        // action go to selection b_2.b. Its result becomes the row's materialized
                        // modifier.
                        val selectable = androidx.compose.foundation.selection.b_2.b(tagged, selected, role, onClick)
                        val centerVertically = Z.b_2.n
                        val rowPolicy = t.m0_2.b(t.k_2.g(12f), centerVertically, composer, 54)
                        val rowKeyHash = composer.P
                        val rowLocals = composer.m()
                        val rowMaterialized = Z.a_2.c(composer, selectable)
                        val rowConstructor = y0.j_2.b
                        composer.a0()
                        if (composer.O_3) {
                            composer.l(rowConstructor)
                        } else {
                            composer.j0()
                        }
                        N.d_2.Z(composer, rowPolicy, y0.j_2.f)
                        N.d_2.Z(composer, rowLocals, y0.j_2.e)
                        val setRowKeyHash = y0.j_2.g
                        if (composer.O_3 || composer.L() != rowKeyHash) {
                            m.c_2.j(rowKeyHash, composer, rowKeyHash, setRowKeyHash)
                        }
                        N.d_2.Z(composer, rowMaterialized, y0.j_2.d)
                        // O3.a receives the same identity comparison as selected. The row's text
                        // comes from languageLabelRes(option), is resolved by g4.b_2.i0 and uses
                        // the j style of r5.
                        O3.a(current === option, null, false, null, composer, 48)
                        k5.b(
                            g4.b_2.i0(languageLabelRes(option), composer), null, 0L, 0L, null, 0L, null, 0L, 0, false,
                            0, 0, null, (composer.k(t5.a) as r5).j, composer, 0, 0, 65534
                        )
                        composer.p(true)
                    }
                    composer.p(false)
                    composer.p(true)
                }
                Unit
            }

            26 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // The remembered block X0.g_2(popup, 1) is rebuilt when composer.h(popup) is
                    // true or on the empty sentinel. This branch checks with h, where the others
                    // use f.
                    val semantic = F0.m_2.a(modifierCompanion, false, X0.b_2.h)
                    val popup = primary as X0.v_2
                    val popupChanged = composer.h(popup)
                    var remembered: Any? = composer.L()
                    if (popupChanged || remembered === empty) {
                        remembered = X0.g_2(popup, 1)
                        composer.g0(remembered)
                    }
                    val positioned = androidx.compose.ui.layout.a_2.e(semantic, remembered as (Any?) -> Unit)
                    val alpha: Float
                    // alpha is 1.0f when popup.canCalculatePosition and 0.0f otherwise. graphics
                    // a_2.b is added only for 0.0f, so a popup that can be positioned keeps the
                    // plain positioned modifier.
                    if (popup.canCalculatePosition) {
                        alpha = 1.0f
                    } else {
                        alpha = 0.0f
                    }
                    val faded = if (alpha != 1.0f) {
                        androidx.compose.ui.graphics.a_2.b(positioned, alpha, 0.0f, 0.0f, null, true, 126971)
                    } else {
                        positioned
                    }
                    // The content is V.b_2.c over o_2(secondary, 20). Unlike the other node
                    // sequences, this one ends with m.c_2.k(6, composer, content, true) rather
                    // than composer.p(true).
                    val content = V.b_2.c(606497925, composer, o_2(secondary as N.b0_2, 20))
                    val measurePolicy = X0.d_2.c
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, faded)
                    val constructor = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(constructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != keyHash) {
                        m.c_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    m.c_2.k(6, composer, content, true)
                }
                Unit
            }

            27 -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Starts from layout d_2.c rather than modifierCompanion and passes 24f to
                    // c_2.j. The column spacing is 14f through t.k_2.g.
                    val padded = androidx.compose.foundation.layout.c_2.j(
                        androidx.compose.foundation.layout.d_2.c, 24f
                    )
                    val columnPolicy = t.r_2.a(t.k_2.g(14f), Z.b_2.p, composer, 6)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, padded)
                    val constructor = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(constructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, columnPolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != keyHash) {
                        m.c_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    val reference = (primary as StoryRefCard).reference
                    val heading: String
                    // The heading has three cases, and each opens and closes its own W group. A
                    // standalone reference uses one fixed string. Exactly one entry formats a
                    // string with n3.k_2.W(entries). Any other count, zero included, formats
                    // another string with n3.k_2.W and n3.k_2.d0 of the entries.
                    if (reference.isStandalone) {
                        composer.W(1536455277)
                        heading = g4.b_2.i0(2131624595, composer)
                        composer.p(false)
                    } else {
                        val entries = reference.entries
                        if (entries.size == 1) {
                            composer.W(1536455405)
                            heading = g4.b_2.j0(2131624590, arrayOf<Any?>(n3.k_2.W(entries)), composer)
                            composer.p(false)
                        } else {
                            composer.W(1536455556)
                            heading = g4.b_2.j0(
                                2131624591, arrayOf<Any?>(n3.k_2.W(entries), n3.k_2.d0(entries)), composer
                            )
                            composer.p(false)
                        }
                    }
                    val typographyLocal = t5.a
                    val headingStyle = (composer.k(typographyLocal) as r5).g
                    val headingWeight = M0.k_2.i
                    val colorsLocal = e0_2.a
                    k5.b(
                        heading, null, (composer.k(colorsLocal) as b0_2).a, 0L, headingWeight, 0L, null, 0L, 0, false,
                        0, 0, null, headingStyle, composer, 196608, 0, 65498
                    )
                    val language = secondary as AppLanguage
                    val english = AppLanguage.ENGLISH
                    var title = reference.title
                    // englishTitle replaces the default only when the language is
                    // AppLanguage.ENGLISH by identity and englishTitle is non-null. An empty
                    // englishTitle still replaces it.
                    if (language === english) {
                        val englishTitle = reference.englishTitle
                        if (englishTitle != null) {
                            title = englishTitle
                        }
                    }
                    // titleStyle is built by H0.O_2.a from the k style of r5 with g4.b_2.V(24).
                    // The title text then goes to k5.b with a modifier from t.t_2.b.
                    val titleStyle = H0.O_2.a(
                        (composer.k(typographyLocal) as r5).k, 0L, 0L, null, null, 0L, g4.b_2.V(24), null, 16646143
                    )
                    k5.b(
                        title, t.t_2.b(modifierCompanion), 0L, 0L, null, 0L, null, 0L, 2, false, 0, 0, null,
                        titleStyle, composer, 0, 48, 63484
                    )
                    // This W group opens whether or not the hint is shown, so its closing p(false)
                    // always runs. The hint itself appears only for non-standalone references.
                    composer.W(1057714470)
                    if (!reference.isStandalone) {
                        val hint = g4.b_2.i0(2131624589, composer)
                        val hintStyle = (composer.k(typographyLocal) as r5).n
                        k5.b(
                            hint, null, (composer.k(colorsLocal) as b0_2).s, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            null, hintStyle, composer, 0, 0, 65530
                        )
                    }
                    composer.p(false)
                    // Closes the column started by composer.a0() above, after the heading, the
                    // title and the optional hint.
                    composer.p(true)
                }
                Unit
            }

            28 -> {
                val composer = p1 as N.p_2
                val flags = N.d_2.d0(9)
                val modifier = secondary as A.p_2
                BackIcon(primary as StoryZone, modifier, composer, flags)
                Unit
            }

            else -> {
                // Any kind outside 0 through 28 lands here. The title of the primary
                // XpArticleTravelTarget is shown, and a blank title, such as an empty string or
                // spaces only, is replaced by a string from the secondary Resources.
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    var title = (primary as XpArticleTravelTarget).title
                    if (title.isBlank()) {
                        title = (secondary as Resources).getString(2131624607)
                    }
                    k5.b(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                Unit
            }
        }
    }
}
