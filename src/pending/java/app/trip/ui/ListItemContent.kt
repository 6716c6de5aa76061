/*
 * Composes an outlined text field by building its modifier and handing the field's arguments to
 * BasicTextField. When a label is present, the modifier gets merged semantics and top padding
 * converted from OutlinedFieldLayout.topPadding with the current density. A minimum size is then
 * added. The outline, label, placeholder and icons are drawn by an OutlinedDecorationBox, wrapped
 * by rememberComposableLambda and passed as the decoration box.
 */
package app.trip.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Density
import app.ui.material.TextFieldMetrics
import app.ui.material.getString

class ListItemContent(
    val modifier: Modifier,
    val label: (@Composable () -> Unit)?,
    val density: Density,
    val colors: OutlinedFieldColors,
    val value: String,
    val onValueChange: (String) -> Unit,
    val enabled: Boolean,
    val readOnly: Boolean,
    val textStyle: TextStyle,
    val keyboardOptions: KeyboardOptions,
    val keyboardActions: KeyboardActions,
    val singleLine: Boolean,
    val maxLines: Int,
    val minLines: Int,
    val visualTransformation: VisualTransformation,
    val interactionSource: MutableInteractionSource?,
    val placeholder: ComposableLambda?,
    val leadingIcon: ComposableLambda?,
    val trailingIcon: ComposableLambda?,
    val shape: Shape,
) : (Composer, Int) -> Unit {

    override fun invoke(p1: Composer, p2: Int) {
        // When the low two bits of p2 equal 2 and the composer may skip, the field is not emitted
        // again.
        if (p2 and 3 == 2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            var labelModifier: Modifier = Modifier
            if (label != null) {
                // Without a label, the modifier stays plain Modifier, so neither the merged
                // semantics nor the top padding is added.
                val merged = Modifier.semantics(true, SharedLambdas.emptySemantics)
                val topPadding = OutlinedFieldLayout.topPadding
                labelModifier = merged.padding(top = density.run { topPadding.toDp() })
            }
            val fieldModifier = modifier.then(labelModifier)
            getString(2131624082, p1)
            TextFieldMetrics.spacing
            // defaultMinSize only raises minimums that the incoming constraints leave unset, so a
            // caller's own size still wins.
            val sizedModifier = fieldModifier.defaultMinSize(OutlinedFieldDefaults.minWidth, OutlinedFieldDefaults.minHeight)
            val cursorBrush = SolidColor(colors.cursorColor)
            // rememberComposableLambda keeps one lambda instance at this slot across
            // recompositions and swaps in the new OutlinedDecorationBox each time.
            val decorationBox = rememberComposableLambda(
                1474611661,
                p1,
                OutlinedDecorationBox(
                    value,
                    enabled,
                    singleLine,
                    visualTransformation,
                    interactionSource,
                    label,
                    placeholder,
                    leadingIcon,
                    trailingIcon,
                    colors,
                    shape,
                ),
            )
            // value and onValueChange are passed straight through, so the field holds no text of
            // its own. The caller must feed each new value back in, or the edit will not show.
            BasicTextField(
                value,
                onValueChange,
                sizedModifier,
                enabled,
                readOnly,
                textStyle,
                keyboardOptions,
                keyboardActions,
                singleLine,
                maxLines,
                minLines,
                visualTransformation,
                null,
                interactionSource,
                cursorBrush,
                decorationBox,
                p1,
                0,
            )
        }
    }
}
