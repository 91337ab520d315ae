package app.invoke

import kotlin.jvm.internal.FunctionBase

/** Callable taking any number of arguments. */
interface VarargCallable: Function<Any?>, FunctionBase<Any?> {
    /**
     * Zero arguments and null elements are allowed; spread an existing array with *.
     */
    fun invokeWith(vararg args: Any?): Any?
}
