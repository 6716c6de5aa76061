package split

import com.ixtanor.core.shared.XpMoneyRow

/** The share rows of an expense that [personId] alone shares; the core fills in the cents. */
fun sharesFor(personId: String): List<XpMoneyRow> =
    listOf(XpMoneyRow().also { it.personId = personId })
