/*
 * Three-argument callable to R; lambdas convert because it is a fun interface.
 */
package app.function

fun interface Function3<P1, P2, P3, R> : Function<R> {

    operator fun invoke(first: P1, second: P2, third: P3): R
}
