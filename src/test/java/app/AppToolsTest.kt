/*
 * Checks GenericResponseValidator and ThreadLocalRandomSource. failureOf turns one validation into
 * the thrown message, or null when it passes, so each case fits in one assertEquals.
 */
package app

import app.random.ThreadLocalRandomSource
import app.validation.GenericResponseValidator
import com.ch999.lib.jiujihttp.response.BaseGenericResponse
import exception.ResponseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppToolsTest {
    private fun failureOf(response: BaseGenericResponse<Any>): String? =
        try {
            GenericResponseValidator().validate(response)
            null
        } catch (e: ResponseException) {
            e.message
        }

    @Test
    fun validatorPassesNullAndZeroCodes() {
        // A null code passes just as 0 does.
        assertEquals(null, failureOf(BaseGenericResponse(code = null, msg = "x")))
        assertEquals(null, failureOf(BaseGenericResponse(code = 0, msg = "x")))
    }

    @Test
    fun validatorPrefersUserMsgThenMsgThenCode() {
        // Message order: a non-empty userMsg wins, an empty one falls back to msg, and with
        // neither the text is "code = " plus the code.
        assertEquals("user", failureOf(BaseGenericResponse(code = 3, msg = "msg", userMsg = "user")))
        assertEquals("msg", failureOf(BaseGenericResponse(code = 3, msg = "msg", userMsg = "")))
        assertEquals("code = 5", failureOf(BaseGenericResponse(code = 5)))
    }

    @Test
    fun randomSourceDrawsWithinBounds() {
        val random: kotlin.random.Random = ThreadLocalRandomSource()
        // 200 draws per bound. Kotlin Random's upper bounds are exclusive for nextInt and
        // nextLong, and nextDouble starts at 0.
        repeat(200) {
            assertTrue(random.nextInt(3, 7) in 3 until 7)
            assertTrue(random.nextLong(10L, 12L) in 10L until 12L)
            assertTrue(random.nextDouble(2.0) in 0.0..2.0)
        }
    }
}
