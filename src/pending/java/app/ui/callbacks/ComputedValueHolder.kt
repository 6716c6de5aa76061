/*
 * Wraps a one-argument function as a ComputedValue and forwards each compute call to it; equality,
 * hash and text all derive from that function alone.
 */
package app.ui.callbacks

import kotlin.jvm.functions.Function1

class ComputedValueHolder(val compute: Function1<ValueScope, Any?>) : ComputedValue {
  override fun compute(context: ValueScope): Any? {
    return compute.invoke(context);
  }

  override fun equals(other: Any?): Boolean {
    return this === other || (other is app.ui.callbacks.ComputedValueHolder && compute == other.compute);
  }

  override fun hashCode(): Int {
    return compute.hashCode();
  }

  override fun toString(): String {
    return "ComputedValueHolder(compute=" + compute + ")";
  }
}
