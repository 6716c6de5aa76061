package app.ui3

import androidx.compose.material3.Typography

/** The app's type scale: Material 3's default styles. */
val AppTypography = Typography()
