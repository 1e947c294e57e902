/*
 * Ten-argument callable to R; invoke keeps positional order, first through tenth.
 */
package app.function

fun interface Function10<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, R> : Function<R> {

    operator fun invoke(first: P1, second: P2, third: P3, fourth: P4, fifth: P5, sixth: P6, seventh: P7, eighth: P8, ninth: P9, tenth: P10): R
}
