/*
 * Serves two different lambda bodies over one set of untyped captures, so the type of each field
 * depends on mode. In mode 0 the fields are read as a list state and the inputs of the list
 * content; the body remembers a fling behaviour and a content lambda, then calls Y2.u_2.e. In mode
 * 1, p1 is a TimeMode and p2 an XpTripItem. The body first calls commitWheelEdit, then seeds the
 * edit states from the item, and finally writes the mode's ordinal into the sheet state.
 */
package app.trip.ui

import app.jalvenor.JalvenorViewModel
import app.jalvenor.TimeMode
import app.jalvenor.commitWheelEdit
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem
import dalvorix.PageTracker

// Two lambda bodies share these captures: mode 0 lays out the snapping list,
// mode 1 seeds the wheel edit state from a trip item
class TripTimelineLambda(
    val `$trip`: Any?,
    val `$canvas`: Any?,
    val `$rbVm`: Any?,
    val `$pageTracker`: Any?,
    val `$sheetState`: Any?,
    val `$editItemId`: Any?,
    val `$dayIndexState`: Any?,
    val `$hourState`: Any?,
    val `$minuteState`: Any?,
    val `$durationState`: Any?,
    val mode: Int
) : Function2<Any?, Any?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (mode) {
            0 -> {
                val composer = p1 as N.p_2
                // When the low two bits of p2 equal 2 and composer.B() returns true, composer.Q()
                // replaces the whole body.
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val modifier = F0.m_2.a(Z.n_2.a, false, J.J_2.i)
                    J.B0_2.a
                    val decayBase = L.a_2()
                    val decaySpec = n.x_2(decayBase)
                    val listState = `$trip` as u.v_2
                    // The checks are joined with or rather than ||, so composer.f is evaluated for
                    // both values on every pass.
                    val flingChanged = composer.f(decaySpec) or composer.f(listState)
                    var remembered = composer.L()
                    val empty = N.l_2.a
                    // The fling behaviour is rebuilt only when a change is reported or
                    // composer.L() yields the N.l_2.a marker. The new object is stored with
                    // composer.g0 so that later passes reuse it.
                    if (flingChanged || remembered === empty) {
                        val snapInfo = r.b_2(listState, r.n_2.a)
                        val snapProvider = J.A0(snapInfo)
                        val snapSpec = n.d_2.p(5, null)
                        r.l_2.a
                        val created = r.h_2(snapProvider, decaySpec, snapSpec)
                        composer.g0(created)
                        remembered = created
                    }
                    val flingBehavior = remembered as r.h_2
                    val firstChanged = composer.h(`$canvas` as E3.d_2) or composer.h(`$rbVm` as K.v_2) or
                        composer.f(`$pageTracker` as K.x_2) or composer.f(`$sheetState` as Function1<*, *>)
                    val selection = `$editItemId` as K.u_2
                    val contentChanged = firstChanged or composer.f(selection) or composer.f(`$dayIndexState` as Long?) or
                        composer.h(`$hourState` as J.G0_2) or composer.f(`$minuteState` as J.y0_2) or
                        composer.f(`$durationState` as J.x0_2)
                    var content = composer.L()
                    // The same remember pattern applies: a change in any of the nine values
                    // checked above, or the empty marker, builds a new J.Y0_2 and stores it.
                    if (contentChanged || content === empty) {
                        content = J.Y0_2(
                            `$canvas` as E3.d_2,
                            `$rbVm` as K.v_2,
                            `$pageTracker` as K.x_2,
                            `$sheetState` as Function1<*, *>,
                            selection,
                            `$dayIndexState` as Long?,
                            `$hourState` as J.G0_2,
                            `$minuteState` as J.y0_2,
                            `$durationState` as J.x0_2,
                            0
                        )
                        composer.g0(content)
                    }
                    // The list receives the remembered fling behaviour and content lambda together
                    // with the list state taken from `$trip`.
                    Y2.u_2.e(modifier, listState, null, null, null, flingBehavior, false, content as Function1<*, *>, composer, 0, 188)
                }
            }
            else -> {
                // These casts assume the caller in mode 1 passes a TimeMode and an XpTripItem;
                // anything else throws ClassCastException.
                val kind = p1 as TimeMode
                val item = p2 as XpTripItem
                val minuteState = `$minuteState` as N.f0_2
                val durationState = `$durationState` as N.b0_2<Long>
                // commitWheelEdit runs before any state is overwritten, so it sees the values left
                // by the previous edit. Afterwards a null routeItemId is stored as an empty
                // string.
                commitWheelEdit(
                    `$canvas` as XpCanvas,
                    `$rbVm` as JalvenorViewModel,
                    `$pageTracker` as PageTracker,
                    `$sheetState` as N.f0_2,
                    `$editItemId` as N.b0_2<String>,
                    `$dayIndexState` as N.f0_2,
                    `$hourState` as N.f0_2,
                    minuteState,
                    durationState
                )
                (`$editItemId` as N.b0_2<String>).value = item.routeItemId ?: ""
                (`$dayIndexState` as N.f0_2).g((`$trip` as XpCanvasDay).index)
                // Only TIME and DURATION seed a value. Any other TimeMode leaves the hour, minute
                // and duration states untouched but still sets the sheet state.
                when (kind) {
                    TimeMode.TIME -> {
                        // Falls back to 09:00 when the item has no start time
                        val start = item.startMinutes ?: 540L
                        (`$hourState` as N.f0_2).g((start / 60L).toInt())
                        // The start value is split into hour and minute. The 540 fallback gives
                        // hour 9 and minute 0, and 615 gives hour 10 and minute 15.
                        minuteState.g((start % 60L).toInt())
                    }
                    TimeMode.DURATION -> {
                        // A null durationMinutes is stored as 60.
                        durationState.value = item.durationMinutes ?: 60L
                    }
                    else -> Unit
                }
                (`$sheetState` as N.f0_2).g(kind.ordinal)
            }
        }
    }
}
