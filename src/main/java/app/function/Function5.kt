/*
 * Five-argument callable returning R; its single abstract invoke permits lambda conversion.
 */
package app.function

fun interface Function5<P1, P2, P3, P4, P5, R> : Function<R> {

    operator fun invoke(first: P1, second: P2, third: P3, fourth: P4, fifth: P5): R
}
