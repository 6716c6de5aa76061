/*
 * Keeps a gesture inside this layout once a child accepts it, by stopping the parent from
 * intercepting until the gesture ends with up or cancel.
 */
package app.jalvenor

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

internal class TouchInterceptFrameLayout(context: Context) : FrameLayout(context) {
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val dispatchTouchEvent = super.dispatchTouchEvent(event)
        when (event.actionMasked) {
            // Claimed only when a child handled the down event; otherwise the parent may intercept
            // as usual.
            MotionEvent.ACTION_DOWN -> if (dispatchTouchEvent) parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return dispatchTouchEvent
    }
}
