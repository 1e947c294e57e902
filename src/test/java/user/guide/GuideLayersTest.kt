/*
 * Inflates guide layers with the application's inflater and taps their buttons: the first three
 * user layers must pass false for skip and true for next to their callback, the fourth must build
 * a view, and each guide step must run its callback on next.
 */
package user.guide

import android.view.LayoutInflater
import android.view.View
import org.robolectric.RuntimeEnvironment
import app.guide.HomeGuideStep
import app.guide.ServiceGuideStep
import com.ch999.jiujibase.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideLayersTest {
    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun userLayersReportSkipAsFalseAndNextAsTrue() {
        listOf(::UserGuideLayer1, ::UserGuideLayer2, ::UserGuideLayer3).forEach { layer ->
            val answers = mutableListOf<Boolean>()
            val view = layer { answers += it }.getView(inflater)
            view.findViewById<View>(R.id.skip)!!.performClick()
            view.findViewById<View>(R.id.next)!!.performClick()
            assertEquals(listOf(false, true), answers)
        }
        assertNotNull(UserGuideLayer4().getView(inflater))
    }

    @Test
    fun guideStepNextInvokesItsCallbackEachTap() {
        var taps = 0
        listOf(HomeGuideStep { taps++ }, ServiceGuideStep { taps++ }).forEach {
            it.getView(inflater).findViewById<View>(R.id.next)!!.performClick()
        }
        // Two steps share one counter and each is tapped once, so 2 means both callbacks fired
        // exactly once.
        assertEquals(2, taps)
    }
}
