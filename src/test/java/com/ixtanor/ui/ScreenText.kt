/*
 * Flattens the merged Compose semantics tree into indented text lines that a test can assert on. A
 * local walk visits the nodes depth-first from the root and adds to one shared list in visit
 * order.
 */
package com.ixtanor.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot

/** What the screen shows, one line per node: its texts, whether it is a button or a tab, selected. */
fun ComposeTestRule.screenLines(): List<String> {
    val lines = ArrayList<String>()
    fun walk(node: SemanticsNode, depth: Int) {
        val config = node.config
        // Plain texts come first, then the edited text if it is not empty, then content
        // descriptions.
        val texts = config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            config.getOrNull(SemanticsProperties.EditableText)?.text.let { if (it.isNullOrEmpty()) emptyList() else listOf(it) } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        val role = config.getOrNull(SemanticsProperties.Role)
        val tag = config.getOrNull(SemanticsProperties.TestTag)
        val selected = config.getOrNull(SemanticsProperties.Selected)
        val clickable = config.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        val kind = when {
            role == Role.Tab -> if (selected == true) "tab (selected)" else "tab"
            // A clickable node with text counts as a button even without the Button role.
            role == Role.Button || (clickable && texts.isNotEmpty()) -> "button"
            else -> null
        }
        // A node with only a tag prints nothing, but its children still indent one level deeper.
        // For example, a selected tab reading Home with tag nav prints "[tab (selected)] Home
        // #nav".
        if (texts.isNotEmpty() || kind != null) {
            val parts = listOfNotNull(kind?.let { "[$it]" }, texts.joinToString(" / ").takeIf { it.isNotEmpty() }, tag?.let { "#$it" })
            lines.add("  ".repeat(depth) + parts.joinToString(" "))
        }
        node.children.forEach { walk(it, depth + 1) }
    }
    walk(onRoot().fetchSemanticsNode(), 0)
    return lines
}
