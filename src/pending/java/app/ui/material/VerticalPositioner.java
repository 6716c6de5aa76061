/*
 * Computes a vertical coordinate from an anchor, a popup size and a viewport height.
 */
package app.ui.material;

public interface VerticalPositioner {
    int calculatePosition(T0.i_2 anchorRect, long popupSize, int viewportHeight);
}
