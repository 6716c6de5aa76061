package app.expense.format

import app.expense.ui.ExpenseDraftModel

/** The name a person of the draft's ledger goes by; an unknown id shows as itself. */
fun personDisplayName(form: ExpenseDraftModel, personId: String): String =
    form.persons.firstOrNull { it.personId == personId }?.displayName ?: personId
