/*
 * Extends the platform TextPaint with setters that skip work when given the attribute already
 * applied, remembering the last draw style, decoration, shadow, brush and size. Shader brushes get
 * their shader from a derived state that is rebuilt only when the brush or size changes. Setting
 * any plain color drops that cached shader state.
 */
package app.ui2

import android.graphics.Paint
import android.graphics.Shader
import android.text.TextPaint
import drawing.DrawStyle
import drawing.Fill
import drawing.Stroke
import geometry.Color2
import graphics.CanvasOptions
import graphics.LoadingState
import graphics.PaintHelper
import graphics.ShaderBrush
import graphics.SolidBrush
import graphics.toArgb
import app.ui.callbacks.State
import runtime.derivedState
import style.TextDecoration
import util.modulateAlpha

public class AndroidTextPaint(
    flags: Int,
) : TextPaint(flags) {

    private var drawStyle: DrawStyle? = null

    private var paintHelper: PaintHelper? = null
    /**
     * Created on first access and reused afterwards.
     */
    public val paint: PaintHelper
        get() = paintHelper ?: PaintHelper(this).also { paintHelper = it }

    private var shadow: LoadingState? = null
    private var textDecoration: TextDecoration? = null
    private var brush: CanvasOptions? = null
    private var shaderState: State<android.graphics.Shader>? = null
    private var shaderSize: Color2? = null
    public var blendMode: Int = 0.toInt()
        set(value) {
            if (value == field) return
            paint.blendMode = value
            field = value
        }

    /**
     * A null brush removes the shader and forgets the cached brush and size.
     */
    public fun setBrush(brush: CanvasOptions?, size: Color2, alpha: Float) {
        if (brush == null) {
            shaderState = null
            this.brush = null
            shaderSize = null
            shader = null
        } else {
            if (brush is SolidBrush) {
                setColor2(modulateAlpha(alpha, brush.color))
            } else if (brush is ShaderBrush) {
                val sameBrush = this.brush == brush
                val sizeChanged = shaderSize != size
                // The same brush and size reuse the existing shader state; alpha is still
                // reapplied on every call.
                if (!sameBrush || sizeChanged) {
                    // the sentinel size never gets a shader
                    if (size.packedValue != 0x7FC000007FC00000L) {
                        this.brush = brush
                        shaderSize = size
                        shaderState = derivedState { brush.createShader(size) }
                    }
                }

                val target = paint
                target.shader = shaderState?.value
                applyAlpha(alpha)
            }
        }
    }

    public fun setDrawStyle(value: DrawStyle?) {
        if (value == null) {
            return
        }
        if (drawStyle == value) {
            return
        }
        drawStyle = value
        // Fill maps to the platform fill style; a Stroke copies its width, miter, join, cap and
        // path effect; any other style is only remembered.
        if (value == Fill) {
            style = Paint.Style.FILL
        } else {
            if (value is Stroke) {
                paint.apply {
                    paintStyle = 1
                    strokeWidth = value.width
                    paint.strokeMiter = value.miter
                    strokeJoin = value.join
                    strokeCap = value.cap
                    paint.pathEffect = value.pathEffect
                }
            }
        }
    }

    public fun setColor2(rawColor: Long) {
        // 16 marks a color that leaves the paint untouched
        if (rawColor != 16L) {
            // Any color applied here discards the shader, so a solid brush replaces an earlier
            // shader brush.
            color = rawColor.toArgb()
            shaderState = null
            brush = null
            shaderSize = null
            shader = null
        }
    }

    public fun setTextDecoration(td: TextDecoration?) {
        if (td == null) return
        if (this.textDecoration == td) return
        this.textDecoration = td
        // bit 1: underline, bit 2: line-through
        isUnderlineText = (td.mask or 1) == td.mask
        isStrikeThruText = (td.mask or 2) == td.mask
    }

    public fun setShadow(newShadow: LoadingState?) {
        if (newShadow == null) return
        if (shadow == newShadow) return
        shadow = newShadow
        // None clears the shadow layer; any other value sets one from its blur, offset and color.
        if (shadow == LoadingState.None) {
            clearShadowLayer()
        } else {
            // A zero blur is raised to Float.MIN_VALUE because the platform removes the shadow
            // layer when the radius is 0.
            setShadowLayer(
                shadow!!.blurRadius.let { if (it == 0f) Float.MIN_VALUE else it },
                shadow!!.offset.offsetX,
                shadow!!.offset.offsetY,
                shadow!!.color.toArgb(),
            )
        }
    }
}
