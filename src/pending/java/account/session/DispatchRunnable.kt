/*
 * Runs the action chosen by kind, casting first and second to that kind's types, so a mismatched
 * pair throws ClassCastException. Kind 0 releases a NetworkSessionState that is still open, then
 * invokes second; a closed state is skipped.
 */
package account.session

import android.os.Parcelable
import android.util.LongSparseArray
import org.maplibre.android.snapshotter.MapSnapshotter

class DispatchRunnable(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (first as NetworkSessionState).takeIf { !it.isClosed }
                ?.run {
                    release()
                    (second as () -> Unit).invoke()
                }
            1 -> (first as b.m_2).d.a(R2.k4_2(2, second as b.A_2, first))
            2 -> b0.b_2.a(first as b0.d_2, second as LongSparseArray<Parcelable>)
            else -> (first as MapSnapshotter).javaClass
        }
    }
}
