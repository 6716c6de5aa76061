package app.ui.kit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The trip screens' accent: numbers, placeholders, chips and the main action. */
val TripAccent = Color(0xFF4F46E5)

/** A filled button in the trip accent. */
@Composable
fun AccentButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Button(onClick = onClick, modifier = modifier, colors = ButtonDefaults.buttonColors(containerColor = TripAccent), content = content)
}
