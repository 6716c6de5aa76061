package stubs

import com.ixtanor.core.shared.NativeResult
import com.ixtanor.core.shared.XpCityThumbnail
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import javax.imageio.ImageIO

/**
 * Stands in for the core's photo server and analytics sink (part of the stand-in for libxingpu_jni).
 * City photos (ops 57 thumbnail, 76 large) are computed from the request: a solid PNG whose colour
 * comes from the photo url, which names the city. Analytics ops (54 page visible, 55 feature or
 * attempt, 56 flush, 62 view rendered, 74 app opened) and photo reads are kept in order in
 * analytics.json, so a run can read what the app sent.
 */
internal class AnalyticsArea {
    var events = ArrayList<AnalyticsEvent>()
}

internal class AnalyticsEvent {
    var op = 0
    var strings = listOf<String?>()
    var ints = listOf<Int>()
    var longs = listOf<Long>()
    var bools = listOf<Boolean>()
    var props = LinkedHashMap<String, String?>()
    var receipt = 0L
}

/** The list's photo of a city: its url names the city, so the photo server can draw it. */
internal fun StandInCore.cityThumbnail(city: String) = XpCityThumbnail().apply {
    imageId = StandInCore.digest(city).take(12)
    url = apiOrigin + "/city-photos/" + URLEncoder.encode(city, "UTF-8")
    version = "1"
}

internal fun StandInCore.record(kind: Int, a: Args, receipt: Long = a.raw.analyticsReceipt) {
    store.update("analytics", AnalyticsArea::class.java) { area ->
        area.events.add(AnalyticsEvent().apply {
            op = kind
            strings = a.raw.strings.toList()
            ints = a.raw.ints.toList()
            longs = a.raw.longs.toList()
            bools = a.raw.bools.toList()
            a.raw.props?.forEach { p -> props[p.key ?: ""] = p.strValue ?: if (p.kind == 3) p.boolValue.toString() else p.intValue.toString() }
            this.receipt = receipt
        })
    }
}

/** A photo of the asked size, 64 or 256 pixels, in one colour taken from the url. */
internal fun StandInCore.cityPhoto(kind: Int, a: Args): NativeResult {
    online()
    val url = a.req(0, "PHOTO_URL")
    record(kind, a)
    val side = if (kind == 57) 64 else 256
    val image = BufferedImage(side, side, BufferedImage.TYPE_INT_RGB)
    val rgb = StandInCore.digest(url).take(6).toInt(16)
    for (x in 0 until side) for (y in 0 until side) image.setRGB(x, y, rgb)
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return result(24) { elnoTraBytes = png }
}
