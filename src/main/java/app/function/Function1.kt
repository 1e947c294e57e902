/*
 * One-argument callable from P1 to R; lambdas convert via SAM.
 */
package app.function

fun interface Function1<P1, R> : Function<R> {

    operator fun invoke(first: P1): R
}
