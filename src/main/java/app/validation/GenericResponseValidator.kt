/*
 * Checks a generic response and throws ResponseException for any nonzero code, while null and zero
 * codes pass without error.
 */
package app.validation

import exception.ResponseException
import com.ch999.lib.jiujihttp.response.BaseGenericResponse
import com.ch999.lib.jiujihttp.response.ResponseValidator

class GenericResponseValidator : ResponseValidator<BaseGenericResponse<*>> {

    @Throws(ResponseException::class)
    override fun validate(response: BaseGenericResponse<*>) {
        val code = response.code ?: return
        if (code != 0) {
            var userMsg = response.userMsg
            var msg = response.msg
            // Message priority is userMsg, then msg, then text built from the code; for example,
            // code 5 with both messages empty throws "code = 5".
            if (userMsg.isNullOrEmpty()) {
                if (msg.isNullOrEmpty()) {
                    userMsg = "code = $code"
                    msg = userMsg
                }
            } else {
                msg = userMsg
            }
            throw ResponseException(msg)
        }
    }
}
