/*
 * Runnable that runs one of three MapController operations, chosen by an integer action code, so
 * each operation can be handed around as a Runnable.
 */
package app.map

internal class ControllerTask(
    private val controller: MapController,
    private val action: Int,
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                if (controller.isUpdating) {
                    return
                }
                val holder = controller.loadState
                // Only a state that is still LOADING becomes FAILED; any other state is kept as it
                // is before updateLoadState runs.
                if (holder.state == MapLoadState.LOADING) {
                    holder.state = MapLoadState.FAILED
                }
                controller.updateLoadState()
            }

            1 -> controller.loadStyle(true)
            else -> {
                val map = controller.map
                val data = controller.mapData
                // Reached for any action other than 0 or 1; it needs padding, a map and map data,
                // and does nothing if any of them is missing.
                if (controller.isUpdating || controller.padding == null || map == null || data == null) {
                    return
                }
                // One icon per marker, in marker order, handed to fitCamera with the data.
                val images = data.markers.map { marker ->
                    controller.createMarkerIcon(marker.label, marker.name)
                }
                controller.fitCamera(map, data, images)
                controller.updateLogoPosition()
            }
        }
    }
}
