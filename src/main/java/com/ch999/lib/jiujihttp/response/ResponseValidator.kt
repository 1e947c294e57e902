package com.ch999.lib.jiujihttp.response

/** Checks a response before its data is used, throwing when it reports a failure. */
interface ResponseValidator<T> {
    fun validate(response: T)
}
