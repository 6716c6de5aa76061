package app.map

import android.view.View
import android.widget.FrameLayout
import app.R
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.O_2
import org.maplibre.android.maps.w_2

/** 地图初始化完成后的配置：UI 设置、监听器注册和初始刷新。 */
internal class MapReadyHandler(
    private val controller: MapController,
    private val mapView: MapView,
) {
    fun onMapReady(map: w_2) {
        if (controller.isUpdating) {
            return
        }
        controller.map = map
        val ui = map.b
        ui.f(false)
        ui.d(true)
        ui.f?.let { logo ->
            val layoutParams = logo.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = 8388693
            logo.layoutParams = layoutParams
        }
        // 4 dp as whole pixels, e.g. density 2.5 gives 10.
        val gap = (4f * controller.context.resources.displayMetrics.density).toInt()
        ui.f?.let { logo ->
            O_2.g(logo, gap, gap, gap, gap, ui.g)
        }
        mapView.findViewWithTag<View>("attrView")?.contentDescription =
            controller.context.getString(R.string.map_attribution_button_description)

        map.e.d.add(CompassAction(controller))
        map.e.f.add(DismissAction(controller))
        map.e.g.add(ControllerListener(controller))
        // Removing first keeps at most one refresh queued on the view.
        mapView.removeCallbacks(controller.refreshTask)
        mapView.post(controller.refreshTask)
    }
}
