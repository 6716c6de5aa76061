package app.trip.ui

import J.M3_2
import kotlin.jvm.internal.Lambda

/** Draws the progress bar track and fill, then the extra draw callback. */
class ProgressBarDrawer(
    val surfaceContainerHighest: Int,
    val displaySearchItemPerRow: Float,
    val isVerticalPager: Function0<*>,
    val isZoomControlRendered: Long,
    val isWebViewClient: Long,
    val onOverlaysResolved: Function1<i0.d_2, *>,
) : Lambda<Unit>(1), Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        val drawScope = p1 as i0.d_2
        val sizeHeight = f0.f_2.b(drawScope.f())

        // Gap as a fraction of the width; widened by the stroke unless the bar is taller than wide
        val gap = if (surfaceContainerHighest != 0 && !(f0.f_2.b(drawScope.f()) > f0.f_2.d(drawScope.f()))) {
            displaySearchItemPerRow + drawScope.u0(sizeHeight)
        } else {
            displaySearchItemPerRow
        }
        // The gap is turned into a fraction of the width, so the track and fill positions below
        // are fractions in 0..1.
        val adjustedGap = gap / drawScope.u0(f0.f_2.d(drawScope.f()))
        val progressValue = (isVerticalPager.invoke() as Number).toFloat()

        // Draw track (from progress + min(progress, gap) to 1)
        val trackStart = Math.min(progressValue, adjustedGap) + progressValue
        if (trackStart <= 1.0f) {
            M3_2.d(drawScope, trackStart, 1.0f, isZoomControlRendered, sizeHeight, surfaceContainerHighest)
        }

        // Draw progress fill (from 0 to progress)
        M3_2.d(drawScope, 0.0f, progressValue, isWebViewClient, sizeHeight, surfaceContainerHighest)

        // Invoke draw callback (onOverlaysResolved)
        onOverlaysResolved.invoke(drawScope)
    }
}
