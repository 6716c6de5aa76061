package app.ui.jalvenor

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy

/**
 * Initial state holders used by the jalvenor screen; each entry creates one kind of state.
 */
enum class StateFactory(private val variant: Int) {

    /** An integer state, initially 0 */
    INT_ZERO_A(0),

    /** An integer state, initially 0 */
    INT_ZERO_B(1),

    /** A nullable reference state, initially null */
    NULLABLE_NULL(2),

    /** A boolean state, initially false */
    BOOLEAN_FALSE_A(3),

    /** A boolean state, initially false */
    BOOLEAN_FALSE_B(4);

    /**
     * Creates the state for this entry. Callers cast the result to the expected state type.
     */
    fun create(): Any? = when (variant) {
        // An integer state, initially 0
        0 -> mutableIntStateOf(0)

        // An integer state, initially 0
        1 -> mutableIntStateOf(0)

        // A nullable reference state, initially null
        2 -> mutableStateOf<Any?>(null, structuralEqualityPolicy())

        // A boolean state, initially false
        3 -> mutableStateOf<Any?>(false, structuralEqualityPolicy())

        // A boolean state, initially false
        else -> mutableStateOf<Any?>(false, structuralEqualityPolicy())
    }
}
