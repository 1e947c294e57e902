/*
 * Four-argument callable returning R, implementable by a lambda through SAM conversion.
 */
package app.function

fun interface Function4<P1, P2, P3, P4, R> : Function<R> {

    operator fun invoke(first: P1, second: P2, third: P3, fourth: P4): R
}
