// Kind 0 (the roadbooks host's back action) is in src/main/java/app/zalvera/JalvenorTask.kt; kinds 1 and 2 are
// other screens' actions, the rest Compose library code merged into this class by R8.
package app.zalvera

import android.view.View
import androidx.lifecycle.viewModelScope
import app.canvas.CanvasListViewModel
import app.canvas.StarCanvasItemCoroutine
import app.canvas.TripCreateViewModel
import app.jalvenor.VoiceRecorderController
import app.trip.ui2.NavigationAction
import app.webview.BridgeWebController
import com.ixtanor.core.shared.XpCanvasListItem
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.json.JSONObject
import q.c1_2
import y0.g0_2

/**
 * Callable with three untyped slots whose meaning depends on kind. Each branch casts the slots to
 * the types it needs, so a kind paired with mismatched arguments fails with ClassCastException
 * when invoked.
 */
private class JalvenorTask(
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val kind: Int
) : () -> Any? {
    /**
     * Builds a kind 6 task; the parameters are stored in the same order in which the kind 6 branch
     * casts them back.
     */
    constructor(node: x.h_2, coordinates: g0_2, rectProvider: () -> f0.d_2?) :
        this(node, coordinates, rectProvider, 6)

    override fun invoke(): Any? {
        return when (kind) {
            0 -> throw IllegalStateException("kind 0 is in src/main")
            // Order matters here: the recorder is reset and loading is cleared before the
            // navigation action runs.
            1 -> {
                (primary as VoiceRecorderController).reset()
                (secondary as TripCreateViewModel).setLoading(false)
                (tertiary as NavigationAction).invoke()
                Unit
            }
            2 -> {
                // A null item ends the task without touching the view model.
                val item = primary as XpCanvasListItem? ?: return Unit
                val viewModel = secondary as CanvasListViewModel
                val stableId = tertiary as XpCanvasListItem
                viewModel.setPending(null)
                // The id is taken from tertiary before resetSession, and it is passed to the
                // launched coroutine together with primary's item.
                val canvasId = stableId.id
                viewModel.resetSession()
                // The coroutine is launched in viewModelScope, so it is cancelled along with the
                // view model; the task itself returns without waiting for it.
                viewModel.viewModelScope.launch(
                    block = StarCanvasItemCoroutine(viewModel, item, true, canvasId, null)
                )
                Unit
            }
            3 -> {
                val shape = (secondary as o.p_2).t
                val scope = tertiary as y0.I_2
                // The value computed from the shape, the layout direction and the scope is stored
                // into primary's ObjectRef, while the branch itself returns Unit.
                val outline = shape.f(scope.d.f(), scope.layoutDirection, scope)
                (primary as Ref.ObjectRef<Any?>).element = outline
                Unit
            }
            4 -> {
                val requester = primary as q.m_2
                val senders = requester.t
                // Entries are taken from the end of the list (index f - 1). Each entry whose
                // bounds are null or pass the N0 check is removed and its continuation resumed
                // with Unit, so waiting callers continue in last-in order.
                while (senders.a.m()) {
                    val requests = senders.a
                    if (requests.l()) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    val bounds = (requests.d[requests.f - 1] as q.i_2).a.invoke() as f0.d_2?
                    // Stop at the first request whose bounds are not yet fully visible.
                    if (bounds != null && !requester.N0(bounds, requester.x)) {
                        break
                    }
                    (requests.o(requests.f - 1) as q.i_2).b.resumeWith(Result.success(Unit))
                }
                // The flag w is cleared only when M0 returns a root that passes the same N0 check
                // used for the requests.
                if (requester.w) {
                    val root = requester.M0()
                    if (root != null && requester.N0(root, requester.x)) {
                        requester.w = false
                    }
                }
                // L0 is computed after the draining loop, and its result is stored in field e of
                // secondary.
                val value = q.m_2.L0(requester, tertiary as q.e_2)
                (secondary as c1_2).e = value
                Unit
            }
            5 -> {
                // Unlike most branches, this one returns the value of the final u.h_2 call rather
                // than Unit.
                val value = (primary as N.E_2<*>).value as u.g_2
                val node = secondary as u.v_2
                val hit = E.k_2(node.d.f.value as E3.d_2, value)
                u.h_2(node, value, tertiary as u.b_2, hit)
            }
            6 -> {
                val coordinates = secondary as g0_2
                val rectProvider = tertiary as () -> f0.d_2?
                val node = primary as x.h_2
                // A null request makes the task return null; otherwise the branch returns whatever
                // request.j gives back.
                val request = x.h_2.L0(node, coordinates, rectProvider)
                if (request != null) {
                    val size = node.q
                    // A check of size.x against 0L through T0.j_2.a throws when it holds, before
                    // any offset is applied.
                    if (T0.j_2.a(size.x, 0L)) {
                        throw IllegalStateException(
                            "Expected BringIntoViewRequester to not be used before parents are placed."
                        )
                    }
                    // Flips the sign bit of both packed float components, i.e. negates the offset.
                    request.j(size.P0(request, size.x) xor -0x7FFFFFFF80000000L)
                } else {
                    null
                }
            }
            7 -> {
                val scope = primary as y0.M_2
                scope.A.j = 0
                val group = scope
                    .A.a
                    .v()
                val size = group.f
                if (size > 0) {
                    var index = 0
                    val items = group.d
                    do {
                        val placeable = (items[index] as y0.G)
                            .C
                            .s!!
                        // The previous order is kept in j and k is reset to Int.MAX_VALUE, which
                        // lets the check after the pass find children that got no new order. For
                        // example, j = 3 with k still Int.MAX_VALUE triggers v0, while j = k =
                        // Int.MAX_VALUE is skipped.
                        placeable.j = placeable.k
                        placeable.k = Int.MAX_VALUE
                        if (placeable.l == y0.D_2.InLayoutBlock) {
                            placeable.l = y0.D_2.NotUsed
                        }
                        index += 1
                    } while (index < size)
                }
                val internal = scope.A
                val refs = internal.a.v()
                val count = refs.f
                if (count > 0) {
                    val node = refs.d
                    var index = 0
                    do {
                        val placeable = (node[index] as y0.G).C.s!!
                        val placement = placeable.t
                        // Each child's t.d flag is cleared before the pass, and the last loop
                        // copies t.d into t.e once the pass is done.
                        placement.d = false
                        index += 1
                    } while (index < count)
                }
                val capability = scope.I().N
                val layoutState = tertiary as y0.P_2
                if (capability != null) {
                    // Each child's k_3 takes capability.k_3 only for the duration of the call on
                    // secondary, and is then set back to false, provided N is non-null both times.
                    val needsTree = capability.k_3
                    val nodes = layoutState.a.n() as P.a_2
                    val length = nodes.d.f
                    var index = 0
                    while (index < length) {
                        val hNode = ((nodes.get(index) as y0.G).B.c as g0_2).S0()
                        if (hNode != null) {
                            hNode.k_3 = needsTree
                        }
                        index += 1
                    }
                }
                (secondary as y0.s_2).D0().j()
                // N is read again after the call, so the reset to false is skipped if N became
                // null during it.
                if (scope.I().N != null) {
                    val nodes = layoutState.a.n() as P.a_2
                    val length = nodes.d.f
                    var index = 0
                    while (index < length) {
                        val hNode = ((nodes.get(index) as y0.G).B.c as g0_2).S0()
                        if (hNode != null) {
                            hNode.k_3 = false
                        }
                        index += 1
                    }
                }
                val layoutNode = internal.a
                val placedRefs = layoutNode.v()
                val placedCount = placedRefs.f
                if (placedCount > 0) {
                    val node = placedRefs.d
                    var index = 0
                    do {
                        val placeable = (node[index] as y0.G).C.s!!
                        val previousOrder = placeable.j
                        val currentOrder = placeable.k
                        // Children that were placed before but not in this pass.
                        if (previousOrder != currentOrder && currentOrder == Int.MAX_VALUE) {
                            placeable.v0()
                        }
                        index += 1
                    } while (index < placedCount)
                }
                val refGroup = layoutNode.v()
                val refCount = refGroup.f
                if (refCount > 0) {
                    val refItems = refGroup.d
                    var index = 0
                    do {
                        val placeable = (refItems[index] as y0.G).C.s!!
                        val placement = placeable.t
                        // This loop runs last, so e holds the d value left by the pass: false
                        // unless the pass set it again.
                        placement.e = placement.d
                        index += 1
                    } while (index < refCount)
                }
                Unit
            }
            8 -> {
                val v = secondary as g0.v_2
                val b = tertiary as j0.b_2
                (primary as g0_2).O0(v, b)
                Unit
            }
            else -> {
                // Handles every kind above 8 or below 0: it detaches the listener from the view,
                // then removes the composition from the collection a obtained through
                // a3.s_2.x(view).
                val view: View = primary as z0.a_2
                view.removeOnAttachStateChangeListener(secondary as z0.z_2)
                val composition = tertiary as E.r_2
                a3.s_2.x(view).a.remove(composition)
                Unit
            }
        }
    }
}
