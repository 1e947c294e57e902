package com.ch999.lib.jiujihttp.response

/** The envelope of every backend answer: a code (0 or none for success), messages and the data. */
open class BaseGenericResponse<T>(
    var code: Int? = null,
    var msg: String? = null,
    var userMsg: String? = null,
    var data: T? = null,
)
