package app.theme

import androidx.compose.ui.graphics.Color

/** The splash poster's label colour on the day and dusk backgrounds (white at night). */
val DarkText = Color(0xFF1F2328)
