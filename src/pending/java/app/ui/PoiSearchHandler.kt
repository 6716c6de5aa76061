/*
 * Packs ten unrelated callbacks into one function object: caseIndex picks the branch, and the five
 * captured slots hold that branch's inputs, cast back to the types the branch expects. The
 * branches do these jobs: draw a clamped cursor line; copy field options into a state object;
 * toggle a flag and launch a scroll; reply once over a web message port; submit a POI search; fill
 * a lazy list with results and status slots; attach a popup view; register a result callback; hand
 * navigation entries to a receiver; build a z-ordered transition. The slots are untyped, so a
 * caseIndex that does not match the captured values fails at the first cast.
 */
package app.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import com.ixtanor.core.shared.XpPoiSearch
import com.ixtanor.core.shared.XpPoiSearchItem
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import poiitems.PoiItemRow
import poisearch.PoiItemKey
import poisearch.PoiSearchActions
import poisearch.PoiSearchSlots
import poisearch.PoiSearchState
import webbridge.BridgeDocument
import webbridge.WebBridgeSession

@Suppress("UNCHECKED_CAST")
class PoiSearchHandler(
    val capturedA: Any?,
    val capturedB: Any?,
    val capturedC: Any?,
    val capturedD: Any?,
    val capturedE: Any?,
    val caseIndex: Int,
) : (Any?) -> Any? {

    /**
     * Builds the case-1 instance, reordering the arguments so holder goes to capturedA, options to
     * capturedB and value to capturedC, which are the slots case 1 casts them from.
     */
    constructor(
        value: N0.z_2,
        holder: C.g_2,
        options: N0.m_2,
        settings: A.q_2,
        handler: A.M_2,
    ) : this(holder, options, value, settings, handler, 1)

    /**
     * Each branch returns Unit except case 6, case 7 and the final branch, which return the value
     * they build.
     */
    override fun invoke(arg0: Any?): Any? = when (caseIndex) {
        0 -> {
            // Draws the cursor line, clamped inside the drawing bounds.
            val drawScope = arg0 as y0.I_2
            drawScope.a()
            val cursorAlpha = (capturedA as C.q_2).b.e()
            // With zero alpha nothing is drawn and the branch still returns Unit.
            if (cursorAlpha != 0.0f) {
                val selectionValue = (capturedC as N0.z_2).b
                // The upper 32 bits of the packed selection value give the offset that capturedB
                // maps before the layout is asked for a rectangle.
                val transformedOffset = (capturedB as N0.r_2).e((selectionValue shr 32).toInt())
                val layoutResult = (capturedD as A.u0_2).d()
                // Without a layout result the rectangle is all zeros, so both line ends get y 0.
                val cursorRect = if (layoutResult != null) {
                    layoutResult.a.c(transformedOffset)
                } else {
                    f0.d_2(0.0f, 0.0f, 0.0f, 0.0f)
                }
                val cursorWidth = drawScope.S(A.M0_2.a)
                // The x position is clamped to the range from halfWidth to the bound minus
                // halfWidth; e.g. width 4 gives halfWidth 2, a rectangle edge of 0 yields x 2, and
                // an edge past the bound is pulled back to the bound minus 2.
                var halfWidth = cursorWidth / 2
                var cursorX = cursorRect.a + halfWidth
                val maxX = f0.f_2.d(drawScope.d.f()) - halfWidth
                if (cursorX > maxX) {
                    cursorX = maxX
                }
                // halfWidth is reused as the final x: it keeps its value when cursorX is below it,
                // and takes cursorX otherwise.
                if (!(cursorX < halfWidth)) {
                    halfWidth = cursorX
                }
                // Both ends share the clamped x and take their y values from the rectangle's b and
                // d fields.
                val start = a1.d_2.d(halfWidth, cursorRect.b)
                val end = a1.d_2.d(halfWidth, cursorRect.d)
                i0.d_2.y0(drawScope, capturedE as g0.Z_2, start, end, cursorWidth, cursorAlpha, 432)
            }
            Unit
        }
        1 -> {
            val state = arg0 as C.D_2
            val core = (capturedA as C.g_2).a
            // All four captured options are written every time; e, f and g are set to null when
            // the holder's core is null, so values from an earlier core are overwritten.
            state.h = capturedC as N0.z_2
            state.i = capturedB as N0.m_2
            state.c = capturedD as A.q_2
            state.d = capturedE as A.M_2
            state.e = core?.r
            state.f = core?.s
            state.g = if (core != null) y0.f_2.i(core, z0.m0_2.q) as z0.V0 else null
            Unit
        }
        2 -> {
            // Toggles the flag and scrolls the list to the chosen index.
            val index = (arg0 as Number).toInt()
            val toggleState = capturedB as N.b0_2
            J.v1_2.a_4
            // The flag is flipped before the scroll job is launched; the job carries the list
            // state, the target index, the range and capturedE.
            toggleState.setValue(!(toggleState.getValue() as Boolean))
            val listState = capturedC as u.v_2
            val scrollTarget = capturedE as K.x_2
            val range = capturedD as E3.d_2
            val scrollJob = J.Q0_2(listState, index, range, scrollTarget, null)
            I3.F.s(capturedA as N3.d_2, null, null, scrollJob, 3)
            Unit
        }
        3 -> {
            // Replies once, on the bridge's current port, with the request's result or error.
            val data = arg0 as JSONObject
            val done = capturedA as Ref.BooleanRef
            // The done flag makes the reply one-shot: once it is set, later calls return Unit
            // without posting.
            if (!done.element) {
                val bridge = capturedB as WebBridgeSession
                if (!bridge.closed) {
                    val activePort = bridge.activePort
                    val port = capturedC as WebMessagePort
                    // The reply is skipped if the session closed, the port was replaced or the
                    // document is no longer current, and done then stays false, so a later call
                    // can still reply.
                    if (port == activePort) {
                        val document = capturedD as BridgeDocument
                        if (bridge.documents.isCurrent(document)) {
                            // The done flag is set before the message is built, so it stays set
                            // even if building or posting throws.
                            done.element = true
                            val response = JSONObject()
                                .put("version", 1)
                                .put("requestId", capturedE as String)
                                .put("documentNonce", document.nonce)
                            // An error object wins over result, and a missing or non-object result
                            // is sent as an empty object.
                            if (data.has("error")) {
                                response.put("error", data.getJSONObject("error"))
                            } else {
                                val result = data.optJSONObject("result")
                                response.put("result", result ?: JSONObject())
                            }
                            val message = response.toString()
                            port.postMessage(WebMessage(message))
                        }
                    }
                }
            }
            Unit
        }
        4 -> {
            // Case 4 ignores arg0 and only forwards its five captured values to submitSearch.
            PoiSearchActions.submitSearch(
                capturedA as (Any?) -> Any?,
                capturedB as () -> Any?,
                capturedC as N.b0_2,
                capturedD as N.b0_2,
                capturedE as N.b0_2
            )
            Unit
        }
        5 -> {
            val lazy = arg0 as u.g_2
            val searchState = capturedA as N.b0_2
            // The list gets one row per search item, keyed by PoiItemKey; no rows are added while
            // the search or its item list is null.
            val search = searchState.getValue() as XpPoiSearch?
            if (search != null) {
                val items: List<XpPoiSearchItem>? = search.items
                if (items != null) {
                    val count = items.size
                    val itemKey = PoiItemKey(items, 1)
                    val poiState = capturedC as PoiSearchState
                    val onItemClick = capturedB as () -> Any?
                    val itemContent = PoiItemRow(items, onItemClick, poiState, searchState, 3)
                    lazy.F(count, null, itemKey, V.a_2(itemContent, true, -1091073711))
                }
            }
            // The search is read again for the status slots. The no-results slot is added only
            // when the item list is empty, the query text in capturedD is non-empty and loading is
            // false; e.g. no items, a one-letter query and loading false show it.
            val latestSearch = searchState.getValue() as XpPoiSearch?
            val loadingState = capturedE as N.b0_2
            if (latestSearch != null) {
                val items: List<XpPoiSearchItem>? = latestSearch.items
                if (items != null && items.isEmpty() && ((capturedD as N.b0_2).getValue() as String).length > 0
                    && !(loadingState.getValue() as Boolean)
                ) {
                    u.g_2.E(lazy, null, PoiSearchSlots.noResults, 3)
                }
            }
            // The loading slot does not depend on the search value, so it is added whenever
            // loading is true, even below existing rows.
            if (loadingState.getValue() as Boolean) {
                u.g_2.E(lazy, null, PoiSearchSlots.loading, 3)
            }
            Unit
        }
        6 -> {
            val popup = capturedA as X0.v_2
            // The popup is passed to popup.q.addView with popup.r as its params before popup.k
            // gets the callback, capturedC, the title and the direction.
            val params = popup.r
            popup.q.addView(popup, params)
            val title = capturedD as String
            val direction = capturedE as T0.k_2
            popup.k(capturedB as () -> Any?, capturedC as X0.z_2, title, direction)
            A.D_2(6, popup)
        }
        7 -> {
            // Registers the result callback under its key and delivers any pending or saved result.
            val callbackState = capturedE as N.b0_2
            val holder = J2.b_2(callbackState)
            val registry = capturedB as b.k_2
            val key = capturedC as String
            val contract = capturedD as app.canvas.P_2
            val keyToCode = registry.b
            // A request code is assigned only the first time a key is seen. Numbers are drawn from
            // the sequence until one is not yet a key in registry.a, and the code and key are then
            // recorded in both maps; if the sequence runs out, NoSuchElementException is thrown.
            if (keyToCode.get(key) == null) {
                val numbers = G3.a_2(G3.h_2(e.c_2.d, G3.q_2(1, 1))).iterator()
                var number: Number
                var codeToKey: MutableMap<Int, String>
                do {
                    if (!numbers.hasNext()) {
                        throw NoSuchElementException("Sequence contains no element matching the predicate.")
                    }
                    number = numbers.next() as Number
                    val candidate = number.toInt()
                    codeToKey = registry.a
                } while (codeToKey.containsKey(candidate))
                val requestCode = number.toInt()
                codeToKey.put(requestCode, key)
                keyToCode.put(key, requestCode)
            }
            // The callback holder and contract are stored under the key on every call, not just
            // the first.
            registry.e.put(key, e.b_2(holder, contract))
            val pendingResults = registry.f
            // A pending result is removed and passed to the callback unchanged; a saved result
            // further down is first converted by contract.T.
            val hasPending = pendingResults.containsKey(key)
            val callback = holder.a as N.b0_2
            if (hasPending) {
                val pending = pendingResults.get(key)
                pendingResults.remove(key)
                (callback.getValue() as (Any?) -> Any?).invoke(pending)
            }
            val sdkInt = Build.VERSION.SDK_INT
            val savedResults = registry.g
            // On SDK 34 and later, f1.b_2.a reads the entry with the class. Earlier versions read
            // it with getParcelable and keep it only if it is an e.a_2 instance; otherwise it
            // counts as absent.
            val restored: Any? = if (sdkInt >= 34) {
                f1.b_2.a(savedResults, key, e.a_2::class.java)
            } else {
                val resultType = e.a_2::class.java
                val parcelable = savedResults.getParcelable<Parcelable>(key)
                if (resultType.isInstance(parcelable)) parcelable else null
            }
            val savedResult = restored as e.a_2?
            if (savedResult != null) {
                // The saved entry is removed from the bundle before delivery, so a later call for
                // this key finds nothing there; its d and e fields feed contract.T.
                savedResults.remove(key)
                val resultCode = savedResult.d
                val output = contract.T(savedResult.e, resultCode)
                (callback.getValue() as (Any?) -> Any?).invoke(output)
            }
            // The launcher for this key is stored in capturedA's a field, and the branch returns a
            // value built from that holder.
            val launcher = e.d_2(registry, key, contract)
            val launcherHolder = capturedA as c.a_2
            launcherHolder.a = launcher
            A.D_2(8, launcherHolder)
        }
        8 -> {
            // Hands the entries added since the last call, up to this one, to the receiver.
            val entry = arg0 as x1.l_2
            (capturedA as Ref.BooleanRef).element = true
            val entries = capturedB as ArrayList<Any?>
            // The slice runs from the stored start up to and including the entry; e.g. entries [a,
            // b, c, d], start 1 and entry c at index 2 give [b, c] and move start to 3. An entry
            // that is not found yields an empty list and leaves start unchanged.
            val index = entries.indexOf(entry)
            val added: List<Any?>
            if (index != -1) {
                val startIndex = capturedC as Ref.IntRef
                val from = startIndex.element
                val to = index + 1
                added = entries.subList(from, to)
                startIndex.element = to
            } else {
                added = emptyList()
            }
            val destination = entry.e
            (capturedD as x1.A_2).a(destination, capturedE as Bundle, entry, added)
            Unit
        }
        else -> {
            // Builds the transition, stacking the target entry above or below the initial one.
            val scope = arg0 as m.k_2
            // Only targets listed in capturedE get the computed transition; all others get the one
            // built from m.H.b and m.I_2.b.
            if (((capturedE as N.W0_2).getValue() as List<Any?>).contains(scope.b())) {
                var zIndex = 0.0f
                // The initial entry's z-index comes from the shared map, defaulting to 0 and
                // stored as 0 the first time its id is seen.
                val initialId = (scope.b() as x1.l_2).i
                val zIndices = capturedA as MutableMap<String, Float>
                val stored = zIndices.get(initialId)
                if (stored != null) {
                    zIndex = stored
                } else {
                    zIndices.put((scope.b() as x1.l_2).i, 0.0f)
                }
                // When the initial and target ids differ, the target goes one step below the
                // initial entry if capturedB's flag is true and one step above otherwise; e.g.
                // initial 0 with the flag true stores -1 for the target. With equal ids the same
                // value is stored again.
                if ((scope.c() as x1.l_2).i != (scope.b() as x1.l_2).i) {
                    if ((capturedB as y1.i_2).c.getValue() as Boolean) {
                        zIndex -= 1.0f
                    } else {
                        zIndex += 1.0f
                    }
                }
                zIndices.put((scope.c() as x1.l_2).i, zIndex)
                // The enter and exit builders in capturedC and capturedD are each called with the
                // scope, and their results are combined with the computed z-index.
                val enter = (capturedC as (Any?) -> Any?).invoke(scope) as m.H
                val exit = (capturedD as (Any?) -> Any?).invoke(scope) as m.I_2
                m.s_2(enter, exit, zIndex, 8)
            } else {
                app.canvas.P_2.V(m.H.b, m.I_2.b)
            }
        }
    }
}
