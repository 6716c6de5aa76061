/*
 * Supplies a default value for each index as a zero-argument function, for callers that need an
 * initial state holder or a placeholder result. invoke picks the value by index on every call, so
 * each call builds a new object rather than sharing one. The companion holds one instance for each
 * index from 0 to 20, all built with arity 0.
 */
package app.jalvenor

import kotlin.jvm.internal.Lambda

class DefaultValueFactory(arity: Int, val index: Int) : Lambda<Any?>(arity), Function0<Any?> {

    override fun invoke(): Any? {
        // Indexes 1, 2, 3 and 5 return null or Unit rather than a state holder, so callers must
        // not treat those results as state.
        return when (index) {
            0 -> ComposeRuntime.mutableStateOf(false, EqualityPolicy.Neverequal)
            1 -> null
            2 -> Unit
            3 -> Unit
            4 -> ComposeRuntime.mutableStateOf(false, EqualityPolicy.Neverequal)
            5 -> Unit
            // Index 6 is a plain JalvenorState, not state wrapped for observation.
            6 -> JalvenorState(0, 0)
            7 -> ComposeRuntime.mutableStateOf(null, EqualityPolicy.Neverequal)
            8 -> ComposeRuntime.mutableStateOf(null, EqualityPolicy.Neverequal)
            // Primitive holders are used for the long and int defaults at 9, 14, 15, 17 and 19,
            // while 16 keeps 60L in a general holder.
            9 -> ComposeRuntime.mutableLongStateOf(0L)
            10 -> ComposeRuntime.mutableStateOf(false, EqualityPolicy.Neverequal)
            11 -> ComposeRuntime.mutableStateOf("", EqualityPolicy.Neverequal)
            12 -> ComposeRuntime.mutableStateOf(false, EqualityPolicy.Neverequal)
            13 -> ComposeRuntime.mutableStateOf("", EqualityPolicy.Neverequal)
            14 -> ComposeRuntime.mutableIntStateOf(0)
            15 -> ComposeRuntime.mutableIntStateOf(-1)
            16 -> ComposeRuntime.mutableStateOf(60L, EqualityPolicy.Neverequal)
            17 -> ComposeRuntime.mutableIntStateOf(9)
            18 -> ComposeRuntime.mutableStateOf("", EqualityPolicy.Neverequal)
            // Stores the ordinal of SortField.NONE, not the enum, so readers must map the int back
            // to a SortField.
            19 -> ComposeRuntime.mutableIntStateOf(SortField.NONE.ordinal)
            else -> ComposeRuntime.mutableIntStateOf(0)
        }
    }

    companion object {

        @JvmField val DEFAULT_FALSE_0 = DefaultValueFactory(0, 0)
        @JvmField val DEFAULT_NULL_1 = DefaultValueFactory(0, 1)
        @JvmField val CLEAR_SEMANTICS_10 = DefaultValueFactory(0, 10)
        @JvmField val CLEAR_SEMANTICS_11 = DefaultValueFactory(0, 11)
        @JvmField val CLEAR_SEMANTICS_12 = DefaultValueFactory(0, 12)
        @JvmField val CLEAR_SEMANTICS_13 = DefaultValueFactory(0, 13)
        @JvmField val CLEAR_SEMANTICS_14 = DefaultValueFactory(0, 14)
        @JvmField val CLEAR_SEMANTICS_15 = DefaultValueFactory(0, 15)
        @JvmField val CLEAR_SEMANTICS_16 = DefaultValueFactory(0, 16)
        @JvmField val CLEAR_SEMANTICS_17 = DefaultValueFactory(0, 17)
        @JvmField val CLEAR_SEMANTICS_18 = DefaultValueFactory(0, 18)
        @JvmField val CLEAR_SEMANTICS_19 = DefaultValueFactory(0, 19)
        @JvmField val CLEAR_SEMANTICS_2 = DefaultValueFactory(0, 2)
        /**
         * Index 20 has no branch of its own and falls to the else case, an int holder starting at
         * 0.
         */
        @JvmField val CLEAR_SEMANTICS_20 = DefaultValueFactory(0, 20)
        @JvmField val CLEAR_SEMANTICS_3 = DefaultValueFactory(0, 3)
        @JvmField val CLEAR_SEMANTICS_4 = DefaultValueFactory(0, 4)
        @JvmField val CLEAR_SEMANTICS_5 = DefaultValueFactory(0, 5)
        @JvmField val CLEAR_SEMANTICS_6 = DefaultValueFactory(0, 6)
        @JvmField val CLEAR_SEMANTICS_7 = DefaultValueFactory(0, 7)
        @JvmField val CLEAR_SEMANTICS_8 = DefaultValueFactory(0, 8)
        @JvmField val CLEAR_SEMANTICS_9 = DefaultValueFactory(0, 9)
    }
}
