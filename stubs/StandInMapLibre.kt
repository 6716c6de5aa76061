package stubs

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.Image
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.renderer.MapRenderer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyValue
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.Source
import org.maplibre.geojson.FeatureCollection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max

/**
 * Stands in for MapLibre's native renderer (libmaplibre.so, which does not load on the JVM): Robolectric
 * shadows, registered in src/test/resources/robolectric.properties, of the Java peers whose native
 * calls the app reaches. The rest of MapLibre's Java side runs as it is (org.maplibre.android is
 * instrumented, so a native method nothing here answers does nothing). What the native map would
 * hold is kept here:
 * - [StandInRendererFactory] / [StandInMapRenderer]: the drawing surface; instead of a GL view it gives
 *   a plain view and reports the surface as created, so the map view makes its map.
 * - [StandInNativeMap]: NativeMapView, the map of one map view: its style (loading a style reports it
 *   loaded), the sources, layers and images added to it, and the camera (jumps, eases and flights land
 *   at once; bounds are fitted by their centre and span).
 * - [StandInSource], [StandInGeoJsonSource], [StandInLayer], [StandInLineLayer], [StandInSymbolLayer]:
 *   the ids, source ids, GeoJSON and properties a source or layer is given.
 * [StandInNativeMap.maps] lists the maps made in a run, so a test can read back what the app drew.
 */
/** The drawing surface of a map view: a plain view, created as soon as it is made. */
class StandInMapRenderer(context: Context) : MapRenderer(context, null) {
    private val view = View(context)
    private var mode = RenderingRefreshMode.WHEN_DIRTY

    override fun getView(): View = view
    override fun setRenderingRefreshMode(mode: RenderingRefreshMode) {
        this.mode = mode
    }
    override fun getRenderingRefreshMode(): RenderingRefreshMode = mode
    override fun requestRender() = Unit
    override fun queueEvent(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
    override fun waitForEmpty() = Unit
}

@Implements(value = MapRenderer::class, isInAndroidSdk = false)
class StandInRendererFactory {
    companion object {
        /** Makes the plain surface and reports it created, as a GL surface does once it is up. */
        @JvmStatic
        @Implementation
        fun create(options: MapLibreMapOptions, context: Context, onSurfaceCreated: Runnable): MapRenderer {
            val renderer = StandInMapRenderer(context)
            Handler(Looper.getMainLooper()).post(onSurfaceCreated)
            return renderer
        }
    }
}

// NativeMapView is package-private, so it is named by its class name.
@Implements(className = "org.maplibre.android.maps.NativeMapView", isInAndroidSdk = false)
class StandInNativeMap {
    @RealObject
    private lateinit var real: Any

    var styleText: String? = null
    var styleAddress: String? = null
    val sources = ArrayList<Source>()
    val layers = ArrayList<Layer>()
    val images = LinkedHashMap<String, Image>()
    var camera: CameraPosition = CameraPosition.Builder().target(LatLng(0.0, 0.0)).zoom(0.0).bearing(0.0).tilt(0.0).build()

    init {
        maps.add(this)
    }

    /** What the sources and layers on this map were given, in the order they were added. */
    fun sourceData(): List<StandInSource> = sources.map { Shadow.extract(it) }
    fun layerData(): List<StandInLayer> = layers.map { Shadow.extract(it) }

    // A new style starts empty and reports itself loaded, as the renderer does once it has read it.
    private fun loadStyle() {
        sources.clear()
        layers.clear()
        images.clear()
        Handler(Looper.getMainLooper()).post {
            if (!ReflectionHelpers.callInstanceMethod<Boolean>(real, "isDestroyed")) {
                ReflectionHelpers.callInstanceMethod<Any>(real, "onDidFinishLoadingStyle")
                ReflectionHelpers.callInstanceMethod<Any>(real, "onDidFinishLoadingMap")
            }
        }
    }

    @Implementation
    fun setStyleJson(json: String?) {
        styleText = json
        styleAddress = null
        loadStyle()
    }

    @Implementation
    fun getStyleJson(): String? = styleText

    @Implementation
    fun setStyleUri(url: String?) {
        styleAddress = url
        styleText = null
        loadStyle()
    }

    @Implementation
    fun getStyleUri(): String? = styleAddress

    @Implementation
    fun addSource(source: Source) {
        if (sources.any { it.id == source.id }) {
            throw org.maplibre.android.style.sources.CannotAddSourceException("Source " + source.id + " already exists")
        }
        sources.add(source)
    }

    @Implementation
    fun getSource(id: String): Source? = sources.firstOrNull { it.id == id }

    @Implementation
    fun getSources(): List<Source> = ArrayList(sources)

    @Implementation
    fun removeSource(source: Source): Boolean = sources.remove(source)

    @Implementation
    fun removeSource(id: String): Boolean = sources.removeIf { it.id == id }

    private fun insertLayer(layer: Layer, index: Int) {
        if (layers.any { it.id == layer.id }) {
            throw org.maplibre.android.style.layers.CannotAddLayerException("Layer " + layer.id + " already exists")
        }
        layers.add(index.coerceIn(0, layers.size), layer)
    }

    @Implementation
    fun addLayer(layer: Layer) = insertLayer(layer, layers.size)

    @Implementation
    fun addLayerBelow(layer: Layer, below: String) {
        val at = layers.indexOfFirst { it.id == below }
        insertLayer(layer, if (at < 0) layers.size else at)
    }

    @Implementation
    fun addLayerAbove(layer: Layer, above: String) {
        val at = layers.indexOfFirst { it.id == above }
        insertLayer(layer, if (at < 0) layers.size else at + 1)
    }

    @Implementation
    fun addLayerAt(layer: Layer, index: Int) = insertLayer(layer, index)

    @Implementation
    fun getLayer(id: String): Layer? = layers.firstOrNull { it.id == id }

    @Implementation
    fun getLayers(): List<Layer> = ArrayList(layers)

    @Implementation
    fun removeLayer(id: String): Boolean = layers.removeIf { it.id == id }

    @Implementation
    fun removeLayer(layer: Layer): Boolean = layers.remove(layer)

    @Implementation
    fun addImages(added: Array<Image>) {
        for (image in added) images[ReflectionHelpers.getField(image, "name")] = image
    }

    @Implementation
    fun removeImage(name: String) {
        images.remove(name)
    }

    @Implementation
    fun jumpTo(target: LatLng, zoom: Double, pitch: Double, bearing: Double, padding: DoubleArray?) {
        camera = CameraPosition.Builder().target(target).zoom(zoom).bearing(bearing).tilt(pitch).padding(padding).build()
    }

    @Implementation
    fun easeTo(target: LatLng, bearing: Double, pitch: Double, zoom: Double, padding: DoubleArray?, duration: Long, easing: Boolean) {
        camera = CameraPosition.Builder().target(target).zoom(zoom).bearing(bearing).tilt(pitch).padding(padding).build()
    }

    @Implementation
    fun flyTo(target: LatLng, bearing: Double, pitch: Double, zoom: Double, padding: DoubleArray?, duration: Long) {
        camera = CameraPosition.Builder().target(target).zoom(zoom).bearing(bearing).tilt(pitch).padding(padding).build()
    }

    @Implementation
    fun getCameraPosition(): CameraPosition = camera

    /** The bounds' centre, at the zoom where their wider span fills a 512-pixel tile. */
    @Implementation
    fun getCameraForLatLngBounds(bounds: LatLngBounds, padding: IntArray?, bearing: Double, tilt: Double): CameraPosition {
        val span = max(abs(bounds.latitudeSpan), abs(bounds.longitudeSpan)).coerceAtLeast(1e-6)
        val zoom = (ln(360.0 / span) / ln(2.0)).coerceIn(0.0, 22.0)
        return CameraPosition.Builder().target(bounds.center).zoom(zoom).bearing(bearing).tilt(tilt).build()
    }

    companion object {
        /** The maps made in this run, oldest first. */
        @JvmField
        val maps = ArrayList<StandInNativeMap>()

        @JvmStatic
        @Resetter
        fun reset() = maps.clear()
    }
}

/** A source's id and GeoJSON. */
@Implements(value = Source::class, isInAndroidSdk = false)
open class StandInSource {
    var keptId: String? = null
    var features: FeatureCollection? = null

    @Implementation
    fun getId(): String? = keptId
}

@Implements(value = GeoJsonSource::class, isInAndroidSdk = false)
class StandInGeoJsonSource : StandInSource() {
    @Implementation
    fun __constructor__(id: String, features: FeatureCollection?) {
        keptId = id
        this.features = features
    }

    @Implementation
    fun setGeoJson(features: FeatureCollection?) {
        this.features = features
    }
}

/** A layer's id, its source and the properties set on it by name. */
@Implements(value = Layer::class, isInAndroidSdk = false)
open class StandInLayer {
    var keptId: String? = null
    var sourceId: String? = null
    val properties = LinkedHashMap<String, Any?>()

    @Implementation
    fun getId(): String? = keptId

    @Implementation
    fun setProperties(vararg values: PropertyValue<*>) {
        for (value in values) properties[value.name] = value.value
    }
}

@Implements(value = LineLayer::class, isInAndroidSdk = false)
class StandInLineLayer : StandInLayer() {
    @Implementation
    fun __constructor__(id: String, sourceId: String) {
        keptId = id
        this.sourceId = sourceId
    }
}

@Implements(value = SymbolLayer::class, isInAndroidSdk = false)
class StandInSymbolLayer : StandInLayer() {
    @Implementation
    fun __constructor__(id: String, sourceId: String) {
        keptId = id
        this.sourceId = sourceId
    }
}
