/*
 * Mutable holder whose fields are exposed directly to Java and default to zero, false or null.
 */
package com.ixtanor.core.shared

data class XpTripCreation(
    @JvmField var taskId: Long = 0,
    @JvmField var state: Int = 0,
    @JvmField var canvasId: String? = null,
    @JvmField var stage: Int = 0,
    @JvmField var linked: Boolean = false,
    @JvmField var lastError: CoreException? = null,
    @JvmField var planningStep: Int = 0,
)
