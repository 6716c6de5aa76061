package app.jalvenor

import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpTripItem

/**
 * Forwards a tap on a trip item to [onTap]. In mode 0 it forwards an
 * [NavPoint] built from the item's `routePoint` (with the item name as
 * label); in any other mode it forwards the item itself.
 */
private class TripItemTapAction(
    private val item: XpTripItem,
    private val onTap: (Any) -> Unit,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        // Mode 0 sends only the route point's coordinates, with the item name as label; other
        // modes pass the whole item, hence onTap takes Any.
        when (mode) {
            0 -> {
                val rp = item.routePoint
                onTap(
                    NavPoint(
                        lat = rp.lat,
                        lng = rp.lng,
                        label = item.name,
                    ),
                )
            }
            else -> onTap(item)
        }
    }
}
