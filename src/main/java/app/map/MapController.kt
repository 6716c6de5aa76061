package app.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.mutableStateOf
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style

/**
 * Holds one trip map: its MapLibre view and map, the [MapData] it shows, its load state and the
 * tasks it posts. The map view is made by [createMapView]; [MapReadyHandler] hands it the map, and
 * [ControllerTask]s fit the camera, reload the style and time out a load.
 */
class MapController(
    val context: Context,
    // The view's state kept by [MapDisplayOptions] for this map, restored when it is made again.
    val savedState: Bundle?,
    val style: MapStyle,
) {
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    var mapView: MapView? = null
    @JvmField
    var map: MapLibreMap? = null
    var mapData: MapData? = null
    // Left, top, right, bottom in pixels kept clear around the markers; null until laid out.
    var padding: IntArray? = null
    // Set once the map is torn down; every task checks it first.
    @JvmField
    var isUpdating = false
    // Bumped by each new request, so a style load finishing for an older one adds nothing.
    @JvmField
    var requestCount = 0
    var mapStarted = false
    // True while the view is resumed (see MapLifecycleObserver).
    var rendererPaused = false
    val loadState = MapLoad()
    // The load state the screen shows.
    val status = mutableStateOf(MapLoadState.LOADING)
    val loadTimeout: Runnable = ControllerTask(this, 0)
    @JvmField
    val readyTask: Runnable = ControllerTask(this, 1)
    @JvmField
    val refreshTask: Runnable = ControllerTask(this, 2)

    /** Makes the map view once; a torn-down controller or one that has a view gets an empty container. */
    fun createMapView(context: Context): View {
        val container = FrameLayout(context)
        if (!isUpdating && mapView == null) {
            MapLibre.getInstance(context.applicationContext)
            val options = MapLibreMapOptions.createFromAttributes(context)
                .logoEnabled(false)
                .attributionEnabled(true)
                .setPrefetchZoomDelta(0)
                .minZoomPreference(1.0)
                .maxZoomPreference(18.0)
            val view = MapView(context, options)
            mapView = view
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Saved state is applied only when it carries the "maplibre_savedState" flag.
            view.onCreate(savedState?.takeIf { it.getBoolean("maplibre_savedState") })
            val readyHandler = MapReadyHandler(this, view)
            view.getMapAsync { readyHandler.onMapReady(it) }
            // The new view is brought up to the current lifecycle: started, then resumed.
            if (mapStarted) view.onStart()
            if (rendererPaused) view.onResume()
        }
        return container
    }

    /** Shows [data]: a new key or new content starts a new load. */
    fun setData(data: MapData) {
        if (isUpdating || data == mapData) return
        mapData = data
        loadStyle(true)
    }

    /**
     * Loads the style and draws the data again. [restart] makes it a new request, so a load still
     * running for the old one is dropped.
     */
    fun loadStyle(restart: Boolean) {
        if (isUpdating) return
        if (restart) requestCount++
        loadState.state = MapLoadState.LOADING
        loadState.changed = false
        updateLoadState()
        handler.removeCallbacks(loadTimeout)
        if (mapStarted) handler.postDelayed(loadTimeout, 20000L)
        val view = mapView ?: return
        view.removeCallbacks(refreshTask)
        view.post(refreshTask)
    }

    fun retry() = loadStyle(false)

    /** A finished render makes a loading map READY; the screen then shows what [loadState] holds. */
    fun updateLoadState() {
        if (loadState.changed && loadState.state == MapLoadState.LOADING) {
            loadState.state = MapLoadState.READY
            handler.removeCallbacks(loadTimeout)
        }
        loadState.changed = false
        status.value = loadState.state
    }

    /** A badge with the label and a bitmap of the name, drawn for one marker. */
    internal fun createMarkerIcon(label: String, name: String): MarkerImages {
        val density = context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 13f * density }
        val size = (28f * density).toInt().coerceAtLeast(1)
        val badge = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        Canvas(badge).apply {
            paint.color = style.lineColorId
            drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.color = Color.WHITE
            paint.textAlign = Paint.Align.CENTER
            drawText(label, size / 2f, size / 2f + paint.textSize / 3f, paint)
        }
        paint.textAlign = Paint.Align.LEFT
        val nameWidth = paint.measureText(name).toInt().coerceAtLeast(1)
        val nameBitmap = Bitmap.createBitmap(nameWidth, (paint.textSize * 1.4f).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        Canvas(nameBitmap).apply {
            paint.color = Color.DKGRAY
            drawText(name, 0f, paint.textSize, paint)
        }
        return MarkerImages(badge, nameBitmap)
    }

    /**
     * Moves the camera onto the markers (kept clear of [padding]) and loads a fresh style that
     * [RouteLayerRenderer] draws [data] on, with [images] in marker order.
     */
    internal fun fitCamera(map: MapLibreMap, data: MapData, images: List<MarkerImages>) {
        val revision = requestCount
        val icons = LinkedHashMap<String, MarkerImages>()
        data.markers.forEachIndexed { i, marker -> icons["place-${marker.index}"] = images[i] }
        val points = data.markers.map { LatLng(it.latitude, it.longitude) } +
            data.segments.flatMap { segment -> segment.points.map { LatLng(it.lat, it.lng) } }
        val pad = padding ?: IntArray(4)
        when {
            points.isEmpty() -> Unit
            // One point has no bounds to fit, so it is shown at street level.
            points.distinct().size == 1 -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(points[0], 14.0))
            else -> map.moveCamera(
                CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder().includes(points).build(), pad[0], pad[1], pad[2], pad[3]),
            )
        }
        map.setStyle(Style.Builder().fromJson(STYLE_JSON)) { style ->
            RouteLayerRenderer(this, revision, data, icons).applyStyle(style)
        }
    }

    /** Keeps the logo inside the padding, 4 dp from its edges. */
    fun updateLogoPosition() {
        val pad = padding ?: return
        val gap = (4f * context.resources.displayMetrics.density).toInt()
        map?.uiSettings?.setLogoMargins(pad[0] + gap, pad[1] + gap, pad[2] + gap, pad[3] + gap)
    }

    /** The view's state, to make it again where it was. */
    fun saveState(): Bundle = Bundle().also { mapView?.onSaveInstanceState(it) }

    fun onStop() {
        if (mapStarted) {
            mapStarted = false
            handler.removeCallbacks(loadTimeout)
            mapView?.onStop()
        }
    }

    companion object {
        // The style carries a plain background only: the trip's places and routes are the app's own layers.
        const val STYLE_JSON = "{\"version\":8,\"sources\":{},\"layers\":[{\"id\":\"background\",\"type\":\"background\"," +
            "\"paint\":{\"background-color\":\"#F2EFE9\"}}]}"
    }
}
