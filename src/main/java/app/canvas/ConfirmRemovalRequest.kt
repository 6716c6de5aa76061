package app.canvas

import com.ixtanor.core.shared.XpCanvasListItem

data class ConfirmRemovalRequest(
    val item: XpCanvasListItem,
    val destructive: Boolean,
) : TripsEvent {

    /**
     * Only toString is overridden, with the label ConfirmRemoval. equals and hashCode stay those
     * of the data class.
     */
    override fun toString(): String {
        return "ConfirmRemoval(item=" + item + ", destructive=" + destructive + ")"
    }
}
