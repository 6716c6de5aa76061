package app.map

import android.graphics.Bitmap

/** 地图标记的徽章位图与名称位图。 */
internal data class MarkerImages(val badge: Bitmap, val name: Bitmap)
