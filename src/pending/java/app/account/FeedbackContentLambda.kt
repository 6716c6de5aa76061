/*
 * Holds the fixed composable slot contents of the feedback UI. RowScope lambdas show one Text
 * label inside row-based slots, and LazyItemScope lambdas render list entries with a style and
 * color read at composition time. Each is a val on a singleton object, so the same lambda instance
 * is handed out on every recomposition instead of being rebuilt at each call site. None takes
 * parameters, and all wording comes from string resource ids.
 */
package app.account

import J.e0_2
import J.t5
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ledger.ui2.renderWebsiteUpdateCheck

object FeedbackContentLambda {
    val labelA: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131623952))
    }

    /**
     * Unlike labelA, the color is overridden with e0_2.a.current.w, which is looked up each time
     * the lambda composes.
     */
    val labelB: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131623939), color = e0_2.a.current.w)
    }

    val labelC: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624587))
    }

    val labelD: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131623957))
    }

    val labelE: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131623945), color = e0_2.a.current.w)
    }

    val labelF: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624342))
    }

    val labelG: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131623977))
    }

    /**
     * Uses the same resource as labelF, labelO and labelW to labelY. These are separate lambdas
     * with identical output, so changing one id leaves the others unchanged.
     */
    val labelH: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624342))
    }

    val labelI: @Composable LazyItemScope.() -> Unit = {
        val stringRes = stringResource(2131624093)
        val style = t5.a.current.l
        Text(stringRes, color = e0_2.a.current.s, style = style)
    }

    val labelJ: @Composable LazyItemScope.() -> Unit = {
        val stringFormatted = stringResource(2131624087, 3, 5)
        val style = t5.a.current.m
        Text(stringFormatted, color = e0_2.a.current.s, style = style)
    }

    val labelK: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624086))
    }

    val labelL: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624098))
    }

    val labelM: @Composable LazyItemScope.() -> Unit = {
        val stringRes = stringResource(2131624085)
        val style = t5.a.current.o
        Text(stringRes, color = e0_2.a.current.s, style = style)
    }

    val labelN: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624104))
    }

    val labelO: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624342))
    }

    val labelP: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624474))
    }

    /**
     * Adds only an 8 dp vertical gap as a list item, with no text.
     */
    val labelQ: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    val labelR: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624343))
    }

    val labelS: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131623957))
    }

    /**
     * The item's content is whatever renderWebsiteUpdateCheck draws for argument 0.
     */
    val labelT: @Composable LazyItemScope.() -> Unit = {
        renderWebsiteUpdateCheck(0)
    }

    val labelU: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624351), color = e0_2.a.current.w)
    }

    /**
     * Uses the same resource and color as labelU, so the two render identically.
     */
    val labelV: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624351), color = e0_2.a.current.w)
    }

    val labelW: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624342))
    }

    val labelX: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624342))
    }

    val labelY: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624342))
    }

    val labelZ: @Composable RowScope.() -> Unit = {
        Text(stringResource(2131624489))
    }
}
