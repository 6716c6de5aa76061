/*
 * Renders posters from poster(dayCount) through PosterRenderer.renderPoster with one
 * ResourceBitmapFunction and checks three outcomes. A shared link adds a fixed height to the
 * header, a QR text of 200 characters fails with POSTER_INVALID_QR, and sixty days fail with
 * POSTER_TOO_LONG. Both failures are IllegalArgumentExceptions whose message is the code.
 */
package app.poster

import android.graphics.Bitmap
import com.ixtanor.core.shared.XpPoster
import com.ixtanor.core.shared.XpPosterDay
import com.ixtanor.core.shared.XpPosterItem
import com.ixtanor.core.shared.XpPosterStat
import common.ResourceBitmapFunction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PosterRendererTest {
    private val resources = RuntimeEnvironment.getApplication().resources
    private val drawWith = ResourceBitmapFunction(14, Bitmap.createBitmap(34, 34, Bitmap.Config.ARGB_8888), resources)

    /**
     * Every day gets the same two items, so the poster's height changes only with dayCount; only
     * the second item carries transit distance and time.
     */
    private fun poster(dayCount: Int) = XpPoster().apply {
        title = "Hangzhou in three days"
        subtitle = "West Lake and tea fields"
        stats = listOf(
            XpPosterStat().apply { key = "cities"; label = "Cities"; value = "2"; sub = "Hangzhou" },
            XpPosterStat().apply { key = "distance"; label = "Distance"; value = "38 km" },
        )
        days = (1..dayCount).map { n ->
            XpPosterDay().apply {
                index = n
                date = "2026-05-0$n"
                title = "Day $n"
                items = listOf(
                    XpPosterItem().apply { time = "09:00"; name = "Lingyin Temple"; subType = "temple" },
                    XpPosterItem().apply { time = "14:00"; name = "Longjing tea fields"; transitDistanceKm = 6.2; transitDurationMinutes = 25L },
                )
            }
        }
    }

    @Test
    fun sharedLinkPutsAQrCardInTheHeader() {
        // Both renders use the same two-day poster and function and differ only in the link, so
        // their height difference is the QR card alone.
        val withQr = PosterRenderer.renderPoster(poster(2), "https://service.example/s/7fK2pQ", null, drawWith)
        val withoutQr = PosterRenderer.renderPoster(poster(2), null, null, drawWith)
        // 750 logical units at scale 2.
        assertEquals(1500, withQr.width)
        // The QR card makes the header 190 units tall instead of 84: 106 units, 212 pixels.
        assertEquals(212, withQr.height - withoutQr.height)
    }

    @Test
    fun qrTextBeyondTheEncoderFailsThePoster() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            PosterRenderer.renderPoster(poster(1), "x".repeat(200), null, drawWith)
        }
        assertEquals("POSTER_INVALID_QR", error.message)
    }

    @Test
    fun posterTallerThanTheCapIsRejected() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            // Sixty days of two items each must exceed the renderer's height cap, which two days
            // stay below.
            PosterRenderer.renderPoster(poster(60), null, null, drawWith)
        }
        assertEquals("POSTER_TOO_LONG", error.message)
    }
}
