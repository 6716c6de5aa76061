/*
 * Marker-to-text selectors; the second joins label and name with a space.
 */
package app.map

/** 地图标记的文本选择器：仅标签，或标签加名称。 */
internal val labelSelector: (MapMarker) -> Any = { it.label }
internal val labelWithNameSelector: (MapMarker) -> Any = { "${it.label} ${it.name}" }
