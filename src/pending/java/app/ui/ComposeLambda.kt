/*
 * Carries out one two-argument call whose behaviour depends on the integer variant, casting p1, p2
 * and the single captured object to the types that branch needs. Most branches emit Compose UI
 * content from a composer and a changed-flags value, skipping their body when the flags and the
 * composer allow it. Other branches compute bottom-sheet anchors with a target value, launch or
 * resolve a VIEW intent for a given package, or build a stable segment key. Still others check a
 * coroutine element during a fold, turn a mutable state into a saved form, or react to sets of
 * changed objects by recording invalidations, notifying a listener or merging them atomically.
 * Calls share no state beyond the captured object, and inside a branch each composer group that is
 * opened is closed before it returns.
 */
package app.ui

import J.O2_2
import J.Q3_2
import J.R3_2
import J.V1_2
import J.d4_2
import J.k5
import J.r4_2
import J.r5
import J.t5
import J.v4_2
import J.w4
import J.z2_2
import app.account.AccountComposables
import app.account.FeedbackModel
import app.account.ProfileEditState
import app.account.ResetDialogFlagAction
import app.content.widget.QuotaIcons
import app.map.MapController
import app.trip.ui2.ReceiverAction
import app.jalvenor.SingleCacheKey
import app.ui.host.RetryHostContent
import app.ui.jalvenor.JalvenorViewModel
import app.ui.zalvera.RetryHost
import app.ui3.Button
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.ProposalStatus
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpCollabMember
import com.ixtanor.core.shared.XpCollabProposal
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpPlaceSharePreview
import com.ixtanor.core.shared.XpRbSegment

/**
 * Two-argument lambda whose body is selected by [variant].
 */
class ComposeLambda(
    @JvmField val variant: Int,
    @JvmField val captured: Any?,
) : kotlin.jvm.internal.Lambda<Any?>(2), (Any?, Any?) -> Any? {

    // The leading argument is not used.
    constructor(unused: Int, variant: Int, captured: Any?) : this(variant, captured)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Every branch casts its arguments and captured to fixed types, so pairing a variant with
        // the wrong arguments fails with ClassCastException; any variant outside 0 to 28 goes to
        // the default branch, which treats p1 as a set of changes.
        return when (variant) {
            0 -> {
                val composer = p1 as N.p_2
                // The W call with a fixed key and the p(false) call below bracket the provider
                // call, so the provider's output sits in its own group; p2 is ignored here.
                composer.W(-1451087197)
                val s = (captured as StringProvider).provide(composer)
                composer.p(false)
                s
            }
            1 -> {
                val composer = p1 as N.p_2
                // The changed value comes from N.d_2.d0 with a fixed argument, not from p2;
                // variants 3, 6, 9 and 15 do the same with their own arguments.
                val changed = N.d_2.d0(1)
                renderContent(captured as E.T_2, composer, changed)
                Unit
            }
            2 -> {
                // Only the a field of the f0.c_2 in p2 is passed on; p1 is ignored.
                val offset = (p2 as f0.c_2).a
                (captured as OffsetHandler).onOffset(offset)
                Unit
            }
            3 -> {
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(1)
                (captured as SectionRenderer).render(changed, composer)
                Unit
            }
            4 -> {
                val first = p1 as android.graphics.RectF
                val second = p2 as android.graphics.RectF
                val firstRect = g0.Q_2.B(first)
                val secondRect = g0.Q_2.B(second)
                // The captured object's a field picks the rule: only value 4 calls firstRect.h
                // with secondRect, and every other value calls secondRect.a with firstRect.b().
                when ((captured as E.r_2).a) {
                    4 -> firstRect.h(secondRect)
                    else -> secondRect.a(firstRect.b())
                }
            }
            5 -> {
                val sequence = p1 as CharSequence
                val startIndex = (p2 as Number).toInt()
                // The search runs from startIndex over the captured characters with the flag
                // false; a negative index means no match and yields null, otherwise the index is
                // paired with 1, e.g. a hit at 5 yields m3.h_2(5, 1).
                val index = H3.l_2.i0(sequence, captured as CharArray, startIndex, false)
                if (index < 0) null else m3.h_2(index, 1)
            }
            6 -> {
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(1)
                (captured as z2_2).a(changed, composer)
                Unit
            }
            7 -> {
                val layoutSize = (p1 as T0.j_2).a
                val maxHeight = T0.a_2.h((p2 as T0.a_2).a)
                val sheetState = captured as v4_2
                // The builder gets the maximum height from the constraints in p2, the layout size
                // from p1 and the sheet state, and fills anchorsConfig; its map both backs the
                // returned anchors and decides the target below.
                val anchorsBuilder = O2_2(maxHeight, layoutSize, sheetState)
                val anchorsConfig = K.A_2<w4>()
                anchorsBuilder.invoke(anchorsConfig)
                val anchorMap = anchorsConfig.a
                val anchors = K.I_2(anchorMap)
                // Hidden stays Hidden; for either visible value PartiallyExpanded is preferred
                // when it is anchored, then Expanded, then Hidden, so a sheet currently at
                // Expanded is targeted at PartiallyExpanded whenever that anchor exists.
                val target: w4 = when (sheetState.b.h.value as w4) {
                    w4.Hidden -> w4.Hidden
                    w4.PartiallyExpanded, w4.Expanded -> {
                        var candidate = w4.PartiallyExpanded
                        if (anchorMap.containsKey(candidate)) {
                            candidate
                        } else {
                            candidate = w4.Expanded
                            if (anchorMap.containsKey(candidate)) candidate else w4.Hidden
                        }
                    }
                }
                m3.h_2(anchors, target)
            }
            8 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                // The body runs unless the two low bits of changed equal 2 and composer.B() is
                // true; e.g. changed 6 gives 2 and may skip, changed 1 always renders. When
                // skipping, only composer.Q() is called.
                if (changed and 3 != 2 || !composer.B()) {
                    val modifier = a3.s_2.r(
                        androidx.compose.ui.layout.a_2.c(Z.n_2.a, "indicatorRipple"),
                        r4_2.a(M.o_2.d, composer),
                    )
                    val indication = R3_2.a(false, 0.0f, 0L, composer, 0, 7)
                    t.o_2.a(androidx.compose.foundation.d_2.a(modifier, captured as K.K_2, indication), composer, 0)
                } else {
                    composer.Q()
                }
                Unit
            }
            9 -> {
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(7)
                (captured as d4_2).a(changed, composer)
                Unit
            }
            10 -> {
                val url = p1 as String
                val pkg = p2 as String
                val uri = android.net.Uri.parse(url)
                // The intent is limited to the package in p2, so startActivity reaches only an
                // activity of that package; if none can handle it the platform throws
                // ActivityNotFoundException, which this branch does not catch.
                val intent = android.content.Intent("android.intent.action.VIEW", uri)
                intent.setPackage(pkg)
                intent.addFlags(268435456)
                (captured as android.content.Context).startActivity(intent)
                Unit
            }
            11 -> {
                val url = p1 as String
                val pkg = p2 as String
                val uri = android.net.Uri.parse(url)
                // Builds the same intent as variant 10 without starting it, and returns true only
                // when the captured PackageManager resolves an activity for it.
                android.content.Intent(android.content.Intent.ACTION_VIEW, uri).setPackage(pkg).resolveActivity(captured as android.content.pm.PackageManager) != null
            }
            12 -> {
                val count = (p1 as Number).toInt()
                val element = p2 as q3.g_2
                // Takes a running count and one element and returns the next count, so it can
                // serve as one step of a fold.
                val key = element.key
                val collectElement = (captured as M3.u_2).e.m(key)
                // For any key other than I3.y_2.e, the element must be the very instance that the
                // captured object's e map holds under that key: a different instance returns
                // Int.MIN_VALUE and a match adds one.
                if (key !== I3.y_2.e) {
                    if (element !== collectElement) Int.MIN_VALUE else count + 1
                } else {
                    val collectJob = collectElement as I3.h0_2?
                    var emissionParent = element as I3.h0_2?
                    while (emissionParent != null) {
                        // The walk climbs the parent chain only through N3.q_2 instances and stops
                        // at the collecting job, at the first other type, or at null.
                        if (emissionParent === collectJob || emissionParent !is N3.q_2) break
                        emissionParent = emissionParent.parent
                    }
                    // If the walk did not end at the collecting job, the emission came from a
                    // different coroutine and an IllegalStateException carrying the message built
                    // below is thrown.
                    if (emissionParent !== collectJob) {
                        val s = "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t" +
                            "\tChild of " + emissionParent + ", expected child of " + collectJob + ".\n\t\tFlowCollector is not thread-safe and c" +
                            "oncurrent emissions are prohibited.\n\t\tTo mitigate this restriction please " + "use 'channelFlow' builder instead of 'flow'"
                        throw IllegalStateException(s.toString())
                    }
                    // With a null collectJob the check passes only if the walk ran out at null,
                    // and the count is left unchanged; a non-null job adds one.
                    if (collectJob != null) count + 1 else count
                }
            }
            13 -> {
                val changes = p1 as Set<*>
                val recomposer = captured as N.y0_2
                // Invalidations are recorded under the lock on recomposer.b and only while state r
                // compares at or above Idle; below that the changes are dropped and no
                // continuation is taken.
                val continuation = synchronized(recomposer.b) {
                    if ((recomposer.r.value as N.s0_2).compareTo(N.s0_2.Idle) >= 0) {
                        val invalidations = recomposer.g
                        // P.f_2 sets are read straight from their backing scatter set, slot by
                        // slot, instead of through the iterator used for other sets.
                        if (changes is P.f_2<*>) {
                            val scatterSet = changes.d
                            val elements = scatterSet.b
                            val metadata = scatterSet.a
                            val lastIndex = metadata.size - 2
                            if (lastIndex >= 0) {
                                var group = 0
                                while (true) {
                                    var slots = metadata[group]
                                    // A metadata word holds eight slot bytes; a byte below 0x80 marks an occupied slot.
                                    if ((slots.inv() shl 7 and slots and -9187201950435737472L) != -9187201950435737472L) {
                                        // slotCount is 8 for each group before lastIndex and 7 for
                                        // the group at lastIndex: with lastIndex 3 and group 1, (1
                                        // - 3).inv() is 1 and ushr 31 gives 0, while group 3 gives
                                        // 0.inv() = -1, whose ushr 31 is 1.
                                        val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                        for (slot in 0 until slotCount) {
                                            if ((slots and 0xffL) < 128L) {
                                                // The element index is the group times eight plus
                                                // the slot, e.g. group 2, slot 3 reads elements[19].
                                                val changed = elements[(group shl 3) + slot]
                                                // An X.C_2 change is kept only when its c(1) returns
                                                // true; any other object is always added to
                                                // invalidations.
                                                if (changed !is X.C_2 || changed.c(1)) {
                                                    invalidations.a(changed)
                                                }
                                            }
                                            // Shifting by eight brings the next slot's byte into
                                            // the low bits tested above.
                                            slots = slots shr 8
                                        }
                                        // Only the group at lastIndex can have fewer than eight
                                        // slots, so the scan ends after it.
                                        if (slotCount != 8) {
                                            break
                                        }
                                    }
                                    if (group == lastIndex) {
                                        break
                                    }
                                    group++
                                }
                            }
                        } else {
                            for (changed in changes) {
                                if (changed is X.C_2 && !changed.c(1)) {
                                    continue
                                }
                                invalidations.a(changed)
                            }
                        }
                        // recomposer.t() is called only after the new invalidations were added,
                        // and its result is what gets resumed.
                        recomposer.t()
                    } else {
                        null
                    }
                }
                // Resuming happens after the synchronized block, so the resumed code does not run
                // while the lock on recomposer.b is held; a null result skips the resume.
                continuation?.resumeWith(Result.success(Unit))
                Unit
            }
            14 -> {
                val changes = p1 as Set<*>
                if (changes is P.f_2<*>) {
                    val scatterSet = changes.d
                    val elements = scatterSet.b
                    val metadata = scatterSet.a
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var group = 0
                        while (true) {
                            var slots = metadata[group]
                            // A metadata word holds eight slot bytes; a byte below 0x80 marks an occupied slot.
                            if ((slots.inv() shl 7 and slots and -9187201950435737472L) != -9187201950435737472L) {
                                val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    if ((slots and 0xffL) < 128L) {
                                        val changed = elements[(group shl 3) + slot]
                                        // The same slot scan as variant 13 but tested with c(4),
                                        // and it stops at the first qualifying change: the
                                        // captured K3.c_2 receives the whole set once through f,
                                        // never the single element.
                                        if (changed !is X.C_2 || changed.c(4)) {
                                            (captured as K3.c_2).f(changes)
                                            return Unit
                                        }
                                    }
                                    slots = slots shr 8
                                }
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == lastIndex) {
                                break
                            }
                            group++
                        }
                    }
                    // A P.f_2 set with no qualifying element returns here without calling f.
                    return Unit
                }
                // Other sets follow the same rule through their iterator; an empty set calls
                // nothing.
                for (changed in changes) {
                    if (changed !is X.C_2 || changed.c(4)) {
                        (captured as K3.c_2).f(changes)
                        return Unit
                    }
                }
                Unit
            }
            15 -> {
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(9)
                RetryHostContent(captured as RetryHost, composer, changed)
                Unit
            }
            16 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                // Variants 16 to 27 mask with 0xB: the body is skipped only when changed and 0xB
                // equals 2 and composer.B() is true, e.g. changed 6 gives 2 and may skip, changed
                // 4 gives 0 and always renders.
                if (changed and 0xB != 2 || !composer.B()) {
                    val s = g4.b_2.i0(2131624316, composer)
                    val style = (composer.k(t5.a) as r5).o
                    val colors = captured as J.b0_2
                    k5.b(
                        s, androidx.compose.foundation.layout.c_2.k(Z.n_2.a, 4, 2), colors.s, 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, null, style, composer, 48, 0, 65528,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            17 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    val modifier = Z.n_2.a
                    val paddedModifier = androidx.compose.foundation.layout.c_2.j(modifier, 16)
                    val alignment = Z.b_2.q
                    val measurePolicy = t.r_2.a(t.k_2.c, alignment, composer, 48)
                    val compoundKey = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, paddedModifier)
                    val factory = y0.j_2.b
                    // Opens a layout node: when composer.O_3 is true the node is created from
                    // factory through l, otherwise j0() is called; the p(true) at the end closes
                    // what a0() opened, so the two must stay paired.
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(factory)
                    } else {
                        composer.j0()
                    }
                    // The measure policy, local map and materialized modifier are applied through
                    // N.d_2.Z with their y0.j_2 setters; the compound key setter runs only when
                    // O_3 is true or composer.L() differs from the key read earlier.
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, localMap, y0.j_2.e)
                    val setCompoundKey = y0.j_2.g
                    if (composer.O_3 || composer.L() != compoundKey) {
                        m.c_2.j(compoundKey, composer, compoundKey, setCompoundKey)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    k5.b(
                        g4.b_2.i0(2131624320, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null,
                        (composer.k(t5.a) as r5).k, composer, 0, 0, 65534,
                    )
                    t.c_2.b(composer, androidx.compose.foundation.layout.d_2.f(modifier, 8))
                    val controller = captured as MapController
                    // The retry button calls the captured controller's retry and carries the test
                    // tag map.retry; its content comes from SingleCacheKey.buttonContent.
                    Button(
                        controller::retry,
                        androidx.compose.ui.platform.a_2.a(modifier, "map.retry"), false, false, null, null,
                        SingleCacheKey.buttonContent, composer, 1572912, 60,
                    )
                    composer.p(true)
                } else {
                    composer.Q()
                }
                Unit
            }
            18 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    val kind = (captured as XpPlaceSharePreview).kind
                    // Each listed kind maps to its own label resource; any unlisted kind falls
                    // back to the resource in the else case.
                    val labelRes = when (kind) {
                        "START" -> 2131624429
                        "VIA" -> 2131624434
                        "END" -> 2131624423
                        "OVERNIGHT" -> 2131624425
                        "ATTRACTION" -> 2131624420
                        "ACTUAL_PARKING" -> 2131624411
                        "USER_PLACE" -> 2131624433
                        else -> 2131624430
                    }
                    k5.b(
                        g4.b_2.i0(labelRes, composer), androidx.compose.foundation.layout.c_2.k(Z.n_2.a, 10, 4), 0L, 0L,
                        null, 0L, null, 0L, 0, false, 0, 0, null, (composer.k(t5.a) as r5).m, composer, 48, 0, 65532,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            19 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    // Only the kind VIA selects the first label; every other kind gets the second.
                    val labelRes = if ((captured as PlaceShareReference).kind == "VIA") 2131624419 else 2131624418
                    k5.b(
                        g4.b_2.i0(labelRes, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 131070,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            20 -> {
                val intValue = (p1 as Number).toInt()
                val segment = p2 as XpRbSegment
                "segment:" + (captured as XpCanvasDay).dayId + ":" + (segment.segmentKey?.takeIf { it.isNotEmpty() } ?: intValue)
            }
            21 -> {
                val offset = (p2 as f0.c_2).a
                (captured as (Any?) -> Any?).invoke(f0.c_2.e(offset))
                Unit
            }
            22 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    val nickname = (captured as XpCollabMember).nickname
                    k5.b(
                        g4.b_2.j0(2131624020, arrayOf<Any?>(nickname ?: ""), composer), null, 0L, 0L, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            23 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    val proposal = captured as XpCollabProposal
                    // Each status reads its label inside its own group key through stringInGroup;
                    // any status other than ADOPTED or DISMISSED gets the third label.
                    val s = when (proposal.proposalStatus) {
                        ProposalStatus.ADOPTED -> stringInGroup(composer, 970951570, 2131624047, composer, false)
                        ProposalStatus.DISMISSED -> stringInGroup(composer, 970951675, 2131624048, composer, false)
                        else -> stringInGroup(composer, 970951762, 2131624049, composer, false)
                    }
                    val style = (composer.k(t5.a) as r5).n
                    // Only DISMISSED uses the s color of the J.e0_2.a local and every other status
                    // uses d; each read sits in its own group, so the branch taken keeps a
                    // separate group.
                    val color = if (proposal.proposalStatus == ProposalStatus.DISMISSED) {
                        composer.W(970951996)
                        val dismissedColor = (composer.k(J.e0_2.a) as J.b0_2).s
                        composer.p(false)
                        dismissedColor
                    } else {
                        composer.W(970952076)
                        val activeColor = (composer.k(J.e0_2.a) as J.b0_2).d
                        composer.p(false)
                        activeColor
                    }
                    val padded = androidx.compose.foundation.layout.c_2.k(Z.n_2.a, 8, 5)
                    // The test tag ends with the proposal id, so each proposal's status text gets
                    // its own tag.
                    val tag = "collab.proposal.status." + proposal.id
                    k5.b(
                        s, androidx.compose.ui.platform.a_2.a(padded, tag), color, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        null, style, composer, 0, 0, 65528,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            24 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    val alignment = Z.b_2.n
                    val modifier = Z.n_2.a
                    val measurePolicy = t.m0_2.b(t.k_2.a, alignment, composer, 48)
                    val compoundKey = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, modifier)
                    val factory = y0.j_2.b
                    composer.a0()
                    // Follows the same node opening and closing pattern as variant 17, here with a
                    // t.m0_2.b measure policy and no padding.
                    if (composer.O_3) {
                        composer.l(factory)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, localMap, y0.j_2.e)
                    val setCompoundKey = y0.j_2.g
                    if (composer.O_3 || composer.L() != compoundKey) {
                        m.c_2.j(compoundKey, composer, compoundKey, setCompoundKey)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    val category = captured as XpLedgerCategory
                    // The icon comes from the category's icon through QuotaIcons.categoryIcon at
                    // size 14; a spacer of 4 and the localized name follow, and the name falls
                    // back to an empty string when it is null.
                    V1_2.a(
                        QuotaIcons.categoryIcon(category.icon), null,
                        androidx.compose.foundation.layout.d_2.n(modifier, 14), 0L, composer, 432, 8,
                    )
                    t.c_2.b(composer, androidx.compose.foundation.layout.d_2.r(modifier, 4))
                    val s = app.ui.text.LedgerScreen.localizedCategoryName(category, composer)
                    k5.b(
                        s ?: "", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
                    )
                    composer.p(true)
                } else {
                    composer.Q()
                }
                Unit
            }
            25 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    // The title is read from the view model's canvas on each run of the body; when
                    // the canvas or its title is null, the string resource is read inside its own
                    // group instead.
                    val canvas = (captured as JalvenorViewModel).getCanvas()
                    val title: String? = canvas?.title
                    composer.W(-1257594854)
                    val s = title ?: g4.b_2.i0(2131624840, composer)
                    composer.p(false)
                    k5.b(
                        s, null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, (composer.k(t5.a) as r5).h, composer,
                        0, 3072, 57342,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            26 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    val model = captured as FeedbackModel
                    Q3_2.i(
                        ResetDialogFlagAction(model, 1), null, false, null, null, null, AccountComposables.buttonContent,
                        composer, 805306368, 510,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            27 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if (changed and 0xB != 2 || !composer.B()) {
                    k5.b(
                        (captured as ProfileEditState).text().length.toString() + "/20", null, 0L, 0L, null, 0L, null,
                        0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070,
                    )
                } else {
                    composer.Q()
                }
                Unit
            }
            28 -> {
                val scope = p1 as W.a_2
                val state = p2 as N.b0_2
                // Only X.q_2 states can be saved; any other N.b0_2 raises IllegalArgumentException
                // with the message below.
                if (state !is X.q_2) {
                    throw java.lang.IllegalArgumentException("If you use a custom MutableState implementation you have to writ" + "e a custom Saver and pass it as a saver param to rememberSaveable()")
                }
                val value = state.value
                // The captured object's e function turns the scope and current value into a saved
                // form; a non-null result is wrapped by N.d_2.R with the original state's policy
                // from a(), and null is returned as is.
                val saved = ((captured as C.x_2).e as (Any?, Any?) -> Any?).invoke(scope, value)
                if (saved != null) {
                    val policy = state.a()
                    N.d_2.R(saved, policy)
                } else {
                    null
                }
            }
            else -> {
                val changes = p1 as Set<*>
                // Merges the incoming changes into observer.b without a lock: an empty slot takes
                // the set as is, a Set is combined through n3.l_2.I, a List gets the set appended
                // through n3.k_2.i0, and any other value ends in N.d_2.B.
                while (true) {
                    val observer = captured as X.x_2
                    val pending = observer.b
                    val previous = pending.get()
                    val merged: Collection<*> = when {
                        previous == null -> changes
                        previous is Set<*> -> n3.l_2.I(previous, changes)
                        previous is List<*> -> n3.k_2.i0(previous, Y2.o_2.w(changes))
                        else -> N.d_2.B("Unexpected notification")
                    }
                    do {
                        // After a successful compareAndSet, a ReceiverAction is handed to
                        // observer.a only when X.x_2.a(observer) returns true, and the branch then
                        // returns.
                        if (pending.compareAndSet(previous, merged)) {
                            if (X.x_2.a(observer)) {
                                val task = ReceiverAction(11, observer)
                                (observer.a as (Any?) -> Any?).invoke(task)
                            }
                            return Unit
                        }
                    } while (pending.get() === previous)
                }
            }
        }
    }
}
