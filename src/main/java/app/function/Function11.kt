/*
 * Eleven-argument callable to R; arguments pass positionally, and a matching lambda converts to
 * it.
 */
package app.function

fun interface Function11<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, P11, R> : Function<R> {

    operator fun invoke(first: P1, second: P2, third: P3, fourth: P4, fifth: P5, sixth: P6, seventh: P7, eighth: P8, ninth: P9, tenth: P10, eleventh: P11): R
}
