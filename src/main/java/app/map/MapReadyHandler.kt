/*
 * Applies one-time UI settings once the map is ready and queues the controller's refresh task on
 * the map view; nothing happens while the controller is updating.
 */
package app.map

import android.view.View
import app.R
import android.view.Gravity
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView

/** 地图初始化完成后的配置：UI 设置和初始刷新。 */
internal class MapReadyHandler(
    private val controller: MapController,
    private val mapView: MapView,
) {
    fun onMapReady(map: MapLibreMap) {
        if (controller.isUpdating) {
            return
        }
        // Stored on the controller; ControllerTask's camera fitting returns early while this is
        // null.
        controller.map = map
        val ui = map.uiSettings
        ui.isRotateGesturesEnabled = false
        ui.isAttributionEnabled = true
        ui.logoGravity = Gravity.BOTTOM or Gravity.END
        // 4 dp converted to pixels, e.g. density 2.5 gives 10 px for each logo margin.
        val gap = (4f * controller.context.resources.displayMetrics.density).toInt()
        ui.setLogoMargins(gap, gap, gap, gap)
        mapView.findViewWithTag<View>("attrView")?.contentDescription =
            controller.context.getString(R.string.map_attribution_button_description)

        // Removing first leaves exactly one pending copy of the refresh task.
        mapView.removeCallbacks(controller.refreshTask)
        mapView.post(controller.refreshTask)
    }
}
