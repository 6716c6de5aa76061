package theme

import androidx.compose.ui.graphics.Color

/** The accent behind and on a profile avatar's initial. */
val AvatarAccentColor = Color(0xFF4F46E5)
