/*
 * Packs the arguments of one of three composable calls into a single (Composer, Int) function
 * object that can be invoked again to re-run that call. The private constructor keeps a variant
 * number and five untyped slots. Each public constructor fills the slots in its own order, and
 * invoke casts them back and dispatches on the variant.
 */
package app.login

import V.a_2
import Z.n_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.jalvenor.ui.JalvenorUi
import app.trip.ui2.PlanViewModel
import app.ui.common.CommonComposables
import app.ui.zalvera.JalvenorComposables
import app.webview.ReadingViewport
import com.ixtanor.core.shared.XpNativeRegistrationContext
import n.p0_2

/**
 * Restart callback shared by three composables: re-invokes the composable
 * selected by [variant] with its captured arguments.
 */
class LoginScreenLambda private constructor(
    private val variant: Int,

    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
    private val fifthArg: Any?,
    private val changed: Int,
    private val defaults: Int,
) : (Composer, Int) -> Unit {

    /**
     * Variant 0 stores (otherCallback, viewModel, action, registrationContext, callback). Invoke
     * reads the fifth, third, first, second and fourth slots, which restores this constructor's
     * parameter order.
     */
    constructor(
        callback: Function1<*, *>,
        action: () -> Unit,
        otherCallback: Function1<*, *>,
        viewModel: LoginViewModel,
        registrationContext: XpNativeRegistrationContext,
        changed: Int,
        defaults: Int,
    ) : this(0, otherCallback, viewModel, action, registrationContext, callback, changed, defaults)

    /**
     * Variant 1 stores its arguments in parameter order, and invoke reads them back as the first
     * through fifth slots.
     */
    constructor(
        planViewModel: PlanViewModel,
        text: String,
        action: () -> Unit,
        viewport: ReadingViewport,
        callback: Function1<*, *>,
        changed: Int,
        defaults: Int,
    ) : this(1, planViewModel, text, action, viewport, callback, changed, defaults)

    /**
     * Variant 2 stores (config, text, target, content, flag). Invoke reads the fifth, third,
     * first, second and fourth slots, giving back flag, target, config, text and content.
     */
    constructor(
        flag: Boolean?,
        target: n_2,
        config: p0_2,
        text: String,
        content: a_2,
        changed: Int,
        defaults: Int,
    ) : this(2, config, text, target, content, flag, changed, defaults)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, ignoredChanged: Int) {
        // The caller's Int is ignored. The stored changed value with its lowest bit set (for
        // example 6 becomes 7) goes through updateChangedFlags, while defaults is passed
        // unchanged.
        val updatedChanged = updateChangedFlags(changed or 1)
        // Variant 2, or any number other than 0 or 1, reaches the else branch. A slot holding the
        // wrong type fails at its cast.
        when (variant) {
            0 -> JalvenorComposables.showAuthScreen(
                fifthArg as (Any?) -> Unit,
                thirdArg as () -> Unit,
                firstArg as (Any?) -> Unit,
                secondArg as LoginViewModel,
                fourthArg as XpNativeRegistrationContext,
                composer,
                updatedChanged,
                defaults,
            )
            1 -> JalvenorUi.parkingTripPanel(
                firstArg as PlanViewModel,
                secondArg as String,
                thirdArg as () -> Unit,
                fourthArg as ReadingViewport,
                fifthArg as (Any?) -> Unit,
                composer,
                updatedChanged,
                defaults,
            )
            else -> CommonComposables.labeledContent(
                fifthArg as Boolean?,
                thirdArg as n_2,
                firstArg as p0_2,
                secondArg as String,
                fourthArg as a_2,
                composer,
                updatedChanged,
                defaults,
            )
        }
    }
}
