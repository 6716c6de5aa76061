/*
 * Fills the accessibility semantics of a text field from its state. It publishes the label as the
 * editable text, the selection range, disabled and password flags, and whether the field is
 * editable. It then registers action handlers: editing actions such as set text, insert and paste
 * only when the field is editable, copy only for a non-collapsed selection outside password mode,
 * and cut only when both hold.
 */
package app.ui

import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.getTextLayoutResult
import app.core.state.StateMachine
import app.nav.Navigator
import app.ui.state.DataSource
import app.ui.state.ResultCode
import app.ui.state.ScreenOptions
import app.ui.state.ValueBox

class StateConfigurer(val options: ScreenOptions, val timing: ValueBox, val isEnabled: Boolean, val isCompact: Boolean, val isSecondary: Boolean, val layout: ResultCode, val session: SessionGate, val dataSource: DataSource, val navigator: Navigator, val callback: StateMachine) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(builder: SemanticsPropertyReceiver) {
        val label = options.label
        builder.set(SemanticsProperties.EditableText, label)
        val key = timing.key
        builder.set(SemanticsProperties.TextSelectionRange, key)
        if (!isEnabled) {
            builder.set(SemanticsProperties.Disabled, Unit)
        }
        if (isCompact) {
            // isCompact marks the node as a password field, which also withholds copy and cut
            // below.
            builder.set(SemanticsProperties.Password, Unit)
        }
        // Editable means enabled and not isSecondary; this one value gates SetText,
        // InsertTextAtCursor, CutText and PasteText.
        val isChecked = isEnabled && !isSecondary
        builder.set(SemanticsProperties.IsEditable, isChecked)
        builder.getTextLayoutResult(action = SessionLambda(session, 2))
        if (isChecked) {
            val selectedItem = SessionLambda(session, builder)
            builder.set(SemanticsActions.SetText, AccessibilityAction(null, selectedItem))
            val toggleDay = TimingLambda(isSecondary, isEnabled, session, builder, timing)
            builder.set(SemanticsActions.InsertTextAtCursor, AccessibilityAction(null, toggleDay))
        }
        // SetSelection is registered even for disabled or read-only fields.
        val computeDayBounds = TripContentLambda(dataSource, isEnabled, timing, navigator, session, 0)
        builder.set(SemanticsActions.SetSelection, AccessibilityAction(null, computeDayBounds))
        val compactTextVariant = DayLayout(2, session, layout)
        val index = layout.code
        // The IME action advertised comes from layout.code, and OnImeAction runs a DayLayout built
        // on the same layout.
        builder.set(SemanticsProperties.ImeAction, index)
        builder.set(SemanticsActions.OnImeAction, AccessibilityAction(null, compactTextVariant))
        val selectedItem2 = TripCallbacks(session, callback, isSecondary, 0)
        builder.set(SemanticsActions.OnClick, AccessibilityAction(null, selectedItem2))
        val smallTextVariant = LoadRequest(navigator, 1)
        builder.set(SemanticsActions.OnLongClick, AccessibilityAction(null, smallTextVariant))
        // Copy and cut need a real selection, so a collapsed cursor offers neither, and a password
        // field never does.
        if (!key.collapsed && !isCompact) {
            val compactTextVariant2 = LoadRequest(navigator, 2)
            builder.set(SemanticsActions.CopyText, AccessibilityAction(null, compactTextVariant2))
            if (isChecked) {
                val year = LoadRequest(navigator, 3)
                builder.set(SemanticsActions.CutText, AccessibilityAction(null, year))
            }
        }
        if (isChecked) {
            val smallTextVariant2 = LoadRequest(navigator, 0)
            builder.set(SemanticsActions.PasteText, AccessibilityAction(null, smallTextVariant2))
        }
    }
}
