package app.theme

import androidx.compose.ui.graphics.Color

/** The roadbook's accent: a stop's ring and the border of a highlighted stop row. */
val JalvenorAccent = Color(0xFF1E88E5)

/** The background of a highlighted roadbook stop row. */
val JalvenorAccentLight = Color(0xFFE3F2FD)
