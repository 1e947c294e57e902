/*
 * Callers pass every argument to invokeVararg as one array of non-null Any, while arity,
 * overriding FunctionBase, states how many are expected.
 */
package app.function

import kotlin.SinceKotlin
import kotlin.jvm.internal.FunctionBase

/**
 * Function type that takes its arguments as a variable-length array.
 *
 * @property arity the number of parameters.
 */
@SinceKotlin("1.3")
interface VariadicFunction<out R> : Function<R>, FunctionBase<R> {
    override val arity: Int

    fun invokeVararg(vararg params: Any): R
}
