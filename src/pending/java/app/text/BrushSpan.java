/*
 * A text span that, on each draw, applies alpha to the paint through P0.i_2.b and sets the shader
 * held in shader. That shader comes from d_2.H over a z_2 bound to this span, alongside sizeState,
 * a state from d_2.R seeded with an f_2 value.
 */
package app.text;

import A.z_2;

import N.E_2;
import N.d_2;
import N.i0_2;

import P0.i_2;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import f0.f_2;

import g0.V_2;

public final class BrushSpan extends CharacterStyle implements UpdateAppearance {
    public final V_2 brush;
    public final float alpha;
    public final i0_2 sizeState;
    public final E_2 shader;

    public final void updateDrawState(TextPaint textPaint) {
        i_2.b(textPaint, this.alpha);
        // The shader is read on every draw, so each redraw uses the current value.
        textPaint.setShader((Shader) this.shader.getValue());
    }

    public BrushSpan(V_2 brush, float alpha) {
        this.brush = brush;
        this.alpha = alpha;
        this.sizeState = d_2.R(new f_2(9205357640488583168L), N.V_2.i);
        this.shader = d_2.H(new z_2(26, this));
    }
}
