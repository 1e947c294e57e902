/*
 * Two-argument callable to R; being a fun interface, lambdas convert directly.
 */
package app.function

fun interface Function2<P1, P2, R> : Function<R> {

    operator fun invoke(first: P1, second: P2): R
}
