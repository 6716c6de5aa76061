package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Route
import androidx.compose.ui.graphics.vector.ImageVector

/** The icon beside a roadbook segment's distance and driving time. */
val SegmentRouteIcon: ImageVector
    get() = Icons.Filled.Route
