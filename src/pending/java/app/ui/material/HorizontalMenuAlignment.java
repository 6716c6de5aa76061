/*
 * Computes a horizontal menu coordinate from an anchor rectangle, two g_2 alignments and an
 * integer offset, as a HorizontalPositioner. calculatePosition adds anchorRect.a, the anchor
 * alignment's result over the span c minus a, and the offset, which is negated for right-to-left.
 * It then subtracts the menu alignment's result over the viewport width. equals, hashCode and
 * toString cover the same three fields.
 */
package app.ui.material;

import app.ui.StringUtils;
import app.util.HashUtils;

import androidx.compose.ui.unit.LayoutDirection;

import T0.i_2;

import Z.g_2;

public final class HorizontalMenuAlignment implements HorizontalPositioner {
    public final g_2 anchorAlignment;
    public final int offset;
    public final g_2 menuAlignment;

    public HorizontalMenuAlignment(g_2 menuAlignment, g_2 anchorAlignment, int offset) {
        this.menuAlignment = menuAlignment;
        this.anchorAlignment = anchorAlignment;
        this.offset = offset;
    }

    public final int calculatePosition(i_2 anchorRect, long popupSize, int viewportWidth, LayoutDirection layoutDirection) {
        // Example: in Ltr with offset 8, anchorAlignment.a giving 40, menuAlignment.a giving 100
        // and anchorRect.a at 200, the result is -100 + 40 + 200 + 8 = 148. In Rtl the offset term
        // becomes -8, giving 132.
        int anchorOffset = this.anchorAlignment.a(0, anchorRect.c - anchorRect.a, layoutDirection);
        int menuOffset = -this.menuAlignment.a(0, viewportWidth, layoutDirection);
        int userOffset = layoutDirection == LayoutDirection.Ltr ? this.offset : -this.offset;
        return menuOffset + anchorOffset + anchorRect.a + userOffset;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HorizontalMenuAlignment)) {
            return false;
        }
        HorizontalMenuAlignment that = (HorizontalMenuAlignment) other;
        // Equality needs both alignments to be equal under their own equals and the offsets to
        // match exactly.
        return this.menuAlignment.equals(that.menuAlignment) && this.anchorAlignment.equals(that.anchorAlignment) && this.offset == that.offset;
    }

    public final int hashCode() {
        // Mixes each alignment's float field a and the offset with multiplier 31, using
        // HashUtils.addFloatHash for the anchor term.
        int hash = Float.hashCode(this.menuAlignment.a) * 31;
        return Integer.hashCode(this.offset) + HashUtils.addFloatHash(this.anchorAlignment.a, hash, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Horizontal(menuAlignment=");
        sb.append(this.menuAlignment);
        sb.append(", anchorAlignment=");
        sb.append(this.anchorAlignment);
        sb.append(", offset=");
        return StringUtils.appendIntThenChar(sb, this.offset, ')');
    }
}
