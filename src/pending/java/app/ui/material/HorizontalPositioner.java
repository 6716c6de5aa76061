/*
 * Computes a horizontal coordinate from an anchor, a popup size, a viewport width and a layout
 * direction.
 */
package app.ui.material;

import androidx.compose.ui.unit.LayoutDirection;

public interface HorizontalPositioner {
    int calculatePosition(T0.i_2 anchorRect, long popupSize, int viewportWidth, LayoutDirection layoutDirection);
}
