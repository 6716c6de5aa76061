/*
 * Replays one of four composable calls from stored arguments, picked by kind. Each secondary
 * constructor fixes a kind and packs its arguments into shared untyped slots. invoke casts those
 * slots back in the same order for that kind, so a constructor and its branch must change
 * together. The slot names fit kinds 0 and 1, but kinds 2 and 3 store functions and other objects
 * in slots named for strings.
 */
package app.expense.ui

import J.B1_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ledger.ui.showExpenseDetailsRow
import app.ledger.ui2.CategorySection
import com.ixtanor.core.shared.XpLedger
import kotlin.jvm.functions.Function2

/**
 * The primary constructor takes kind directly, so any value other than 0, 1 or 2 runs the last
 * branch.
 */
class ComposableCallLambda(
    private val kind: Int,
    private val flags: Int,
    private val source: Any?,
    private val stringArgOne: Any?,
    private val stringArgTwo: Any?,
    private val listArg: Any?,
    private val stringArgThree: Any?,
    private val extra: Any?,
    private val callback: Any?
) : Function2<Composer, Int, Unit> {
    /**
     * Kind 0: the slots hold the draft model, three Strings, a list, a String extra and a
     * no-argument callback.
     */
    constructor(
        target: ExpenseDraftModel,
        stringArgOne: String,
        stringArgTwo: String,
        stringArgThree: String,
        listArg: List<*>,
        extra: String,
        callback: kotlin.jvm.functions.Function0<Unit>,
        flags: Int
    ) : this(0, flags, target, stringArgOne, stringArgTwo, listArg, stringArgThree, extra, callback)

    /**
     * Kind 1: the ledger goes in source and the view model goes in extra.
     */
    constructor(
        stringArgOne: String,
        stringArgTwo: String,
        listArg: List<*>,
        stringArgThree: String,
        ledger: XpLedger,
        viewModel: LedgerViewModel,
        callback: DispatchLambda,
        flags: Int
    ) : this(1, flags, ledger, stringArgOne, stringArgTwo, listArg, stringArgThree, viewModel, callback)

    /**
     * Kind 2: the Function1 sits in stringArgThree and the String sits in stringArgOne.
     */
    constructor(
        source: B1_2,
        stringArgTwo: Z.q_2,
        stringArgThree: Function1<*, *>,
        extra: Z.i_2,
        stringArgOne: String,
        listArg: m.d_2,
        callback: V.a_2,
        flags: Int
    ) : this(2, flags, source, stringArgOne, stringArgTwo, listArg, stringArgThree, extra, callback)

    /**
     * Kind 3: a Function1 sits in stringArgOne and a Function2 sits in listArg.
     */
    constructor(
        source: n.l0_2,
        stringArgOne: Function1<*, *>,
        stringArgTwo: Z.q_2,
        stringArgThree: m.H,
        extra: m.I_2,
        listArg: Function2<*, *, *>,
        callback: V.a_2,
        flags: Int
    ) : this(3, flags, source, stringArgOne, stringArgTwo, listArg, stringArgThree, extra, callback)

    /**
     * The incoming changed value is ignored. After the composer, each branch passes the stored
     * flags with the lowest bit set, run through updateChangedFlags.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> showExpenseDetailsRow(
                source as ExpenseDraftModel,
                stringArgOne as String,
                stringArgTwo as String,
                stringArgThree as String,
                listArg as List<*>,
                extra as String,
                callback as kotlin.jvm.functions.Function0<Unit>,
                composer,
                updateChangedFlags(flags or 1)
            )
            1 -> CategorySection(
                stringArgOne as String,
                stringArgTwo as String,
                listArg as List<*>,
                stringArgThree as String,
                source as XpLedger,
                extra as LedgerViewModel,
                callback as DispatchLambda,
                composer,
                updateChangedFlags(flags or 1)
            )
            2 -> app.canvas.P_2.a(
                source as B1_2,
                stringArgTwo as Z.q_2,
                stringArgThree as Function1<Any?, Any?>,
                extra as Z.i_2,
                stringArgOne as String,
                listArg as m.d_2,
                callback as V.a_2,
                composer,
                updateChangedFlags(flags or 1)
            )
            else -> androidx.compose.animation.a_2.a(
                source as n.l0_2,
                stringArgOne as Function1<Any?, Any?>,
                stringArgTwo as Z.q_2,
                stringArgThree as m.H,
                extra as m.I_2,
                listArg as Function2<Any?, Any?, Any?>,
                callback as V.a_2,
                composer,
                updateChangedFlags(flags or 1)
            )
        }
    }
}
