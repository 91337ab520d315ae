package app.invoke

import function.ArgsCallable
import kotlin.jvm.internal.s_2

/** Callable taking any number of arguments. */
interface VarargCallable: ArgsCallable, s_2 {
    /**
     * Zero arguments and null elements are allowed; spread an existing array with *.
     */
    fun invokeWith(vararg args: Any?): Any?
}
