package app.map

import com.ixtanor.core.shared.XpMapPoint

/** A road segment's polyline, named by its segment key. */
data class RouteSegment(val name: String, val points: List<XpMapPoint>)
