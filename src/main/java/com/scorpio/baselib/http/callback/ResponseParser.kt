package com.scorpio.baselib.http.callback

import com.alibaba.fastjson.JSON
import com.ch999.lib.jiujihttp.response.BaseGenericResponse
import java.lang.reflect.Type

/**
 * Reads the backend's envelope ({"code", "msg", "userMsg", "data"}) and, for a success code,
 * turns "data" into the wanted type; a String keeps the data's JSON text.
 */
open class ResponseParser {
    open fun parse(body: String, type: Type): BaseGenericResponse<Any?> {
        val json = JSON.parseObject(body)
        val response = BaseGenericResponse<Any?>(json.getInteger("code"), json.getString("msg"), json.getString("userMsg"))
        if ((response.code ?: 0) == 0) {
            response.data = if (type == String::class.java) json.getString("data") else json.getObject("data", type)
        }
        return response
    }
}
