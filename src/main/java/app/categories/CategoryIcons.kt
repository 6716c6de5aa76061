package app.categories

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The icon of an expense category by its icon name (the built-in categories' ids and
 * CategoryIconNames' choices); an unknown or missing name gets the generic one.
 */
fun categoryIcon(icon: String?): ImageVector = when (icon) {
    "transport", "local_taxi" -> Icons.Filled.Place
    "lodging", "hotel" -> Icons.Filled.Home
    "food", "restaurant" -> Icons.Filled.ThumbUp
    "tickets", "attractions", "hiking" -> Icons.Filled.Star
    "shopping", "shopping_bag" -> Icons.Filled.ShoppingCart
    else -> Icons.Filled.Info
}
