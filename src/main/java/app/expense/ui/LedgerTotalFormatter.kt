/*
 * A function object whose behaviour is fixed by kind: IGNORE_STRING drops its argument and returns
 * Unit, while MONEY_FORMAT casts it to XpLedgerTotal and formats its cents and currency.
 */
package app.expense.ui

import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.XpLedgerTotal
import kotlin.jvm.functions.Function1

class LedgerTotalFormatter(
    private val kind: Int
) : Function1<Any, Any> {
    override fun invoke(value: Any): Any {
        return when (kind) {
            0 -> Unit
            else -> {
                val total = value as XpLedgerTotal
                LedgerFormat.money(total.totalCents, total.currency)
            }
        }
    }

    companion object {
        val IGNORE_STRING = LedgerTotalFormatter(0)
        val MONEY_FORMAT = LedgerTotalFormatter(1)
    }
}
