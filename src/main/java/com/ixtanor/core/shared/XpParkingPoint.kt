/*
 * Mutable parking location; a no-argument instance sits at latitude 0, longitude 0 with no
 * timestamp.
 */
package com.ixtanor.core.shared

class XpParkingPoint(
    @JvmField var latitude: Double = 0.0,
    @JvmField var longitude: Double = 0.0,
    @JvmField var accuracyMeters: Double = 0.0,
    @JvmField var capturedAt: String? = null,
    @JvmField var approximate: Boolean = false,
    @JvmField var note: String? = null,
)
