/*
 * Builds GeoJSON sources and layers on a MapLibre style for one route update: marker points with
 * badge and name images, dashed straight lines between point pairs, and optional road segments
 * drawn as a wide casing under a thinner coloured line. A call is ignored while
 * controller.isUpdating is true or when its revision no longer equals controller.requestCount, so
 * an older request cannot draw over a newer one. Once drawing is done it flags the load state as
 * changed and asks the controller to update it.
 */
package app.map

import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap
import org.maplibre.android.style.layers.PropertyFactory.iconAnchor
import org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement
import org.maplibre.android.style.layers.PropertyFactory.iconImage
import org.maplibre.android.style.layers.PropertyFactory.iconOffset
import org.maplibre.android.style.layers.PropertyFactory.iconPadding
import org.maplibre.android.style.layers.PropertyFactory.lineColor
import org.maplibre.android.style.layers.PropertyFactory.lineDasharray
import org.maplibre.android.style.layers.PropertyFactory.lineWidth
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/** 将路线更新任务的数据（点、连线、路段）应用到地图样式上。 */
internal class RouteLayerRenderer(
    private val controller: MapController,
    private val revision: Int,
    private val content: MapData,
    private val markerImages: LinkedHashMap<String, MarkerImages>,
) {
    fun applyStyle(style: Style) {
        if (controller.isUpdating || revision != controller.requestCount) {
            return
        }
        val pointFeatures = content.markers.map { marker ->
            val feature = Feature.fromGeometry(Point.fromLngLat(marker.longitude, marker.latitude))
            // Images are looked up by place-<index>, so markerImages must hold an entry for every
            // marker index, or this throws.
            val iconId = "place-${marker.index}"
            val icons = markerImages[iconId] ?: throw IllegalStateException("Required value was null.")
            style.addImage("$iconId-badge", icons.badge)
            style.addImage("$iconId-name", icons.name)
            feature.addStringProperty("badge", "$iconId-badge")
            // A marker with an empty name gets an empty string instead of an image id, so no name
            // image is referenced for it.
            feature.addStringProperty("name", if (marker.name.isEmpty()) "" else "$iconId-name")
            feature
        }
        // Each line becomes a two-point LineString from its start point to its end point, in
        // longitude, latitude order.
        val lineFeatures = content.lines.map { line ->
            Feature.fromGeometry(
                LineString.fromLngLats(
                    listOf(
                        Point.fromLngLat(line.from.longitude, line.from.latitude),
                        Point.fromLngLat(line.to.longitude, line.to.latitude),
                    ),
                ),
            )
        }
        // The source and its layer share the id trip-edges; a style keeps source ids and layer ids
        // apart.
        style.addSource(GeoJsonSource("trip-edges", FeatureCollection.fromFeatures(lineFeatures)))
        style.addLayer(
            LineLayer("trip-edges", "trip-edges").apply {
                setProperties(
                    lineColor(controller.style.lineColorId),
                    lineWidth(3f),
                    lineDasharray(arrayOf(2f, 2f)),
                )
            },
        )
        // A segment with fewer than two points cannot form a line and is dropped; if none are
        // left, the selected-road source and both of its layers are skipped.
        if (content.segments.any { it.points.size >= 2 }) {
            val segmentFeatures = content.segments
                .filter { it.points.size >= 2 }
                .map { segment ->
                    Feature.fromGeometry(
                        LineString.fromLngLats(segment.points.map { point -> Point.fromLngLat(point.lng, point.lat) }),
                    ).also { feature -> feature.addStringProperty("segment", segment.name) }
                }
            style.addSource(GeoJsonSource("selected-road", FeatureCollection.fromFeatures(segmentFeatures)))
            // The casing is added first, so the 10-wide casing draws under the 6-wide line and
            // shows 2 units on each side.
            style.addLayer(
                LineLayer("selected-road-casing", "selected-road").apply {
                    setProperties(
                        lineColor(controller.style.casingColorId),
                        lineWidth(10f),
                    )
                },
            )
            style.addLayer(
                LineLayer("selected-road", "selected-road").apply {
                    setProperties(
                        lineColor(controller.style.lineColorId),
                        lineWidth(6f),
                    )
                },
            )
        }
        style.addSource(GeoJsonSource("trip-points", FeatureCollection.fromFeatures(pointFeatures)))
        // Height of the tallest badge in pixels, or 0 when there are no images.
        val badgeHeight = markerImages.values.maxOfOrNull { it.badge.height } ?: 0
        // Converted to dp, raised by 4 more and made negative to lift the names above the badges:
        // a 48 px badge at density 2 gives -(24 + 4) = -28.
        val badgeOffset = -(badgeHeight / controller.context.resources.displayMetrics.density + 4f)
        // The names layer is added before the badges layer, so badges draw on top. Names give way
        // to collisions and can be hidden, while badges are placed even when they overlap.
        style.addLayer(
            SymbolLayer("trip-point-names", "trip-points").apply {
                setProperties(
                    iconImage(Expression.get("name")),
                    iconAnchor("bottom"),
                    iconOffset(arrayOf(0f, badgeOffset)),
                    iconAllowOverlap(false),
                    iconIgnorePlacement(false),
                    iconPadding(2f),
                )
            },
        )
        style.addLayer(
            SymbolLayer("trip-points", "trip-points").apply {
                setProperties(
                    iconImage(Expression.get("badge")),
                    iconAnchor("bottom"),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true),
                    iconPadding(2f),
                )
            },
        )
        controller.loadState.changed = true
        controller.updateLoadState()
    }
}
