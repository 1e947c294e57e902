/*
 * Zero-argument callable returning R; lambdas convert through the fun interface.
 */
package app.function

fun interface Function0<R>: Function<R> {

    operator fun invoke(): R
}
