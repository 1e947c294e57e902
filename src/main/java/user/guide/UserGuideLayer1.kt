/*
 * Builds the view for one step of a guide overlay; its skip and next buttons report the user's
 * choice through a single callback, false for skip and true for next. The four int overrides
 * return fixed constants.
 */
package user.guide

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.ch999.user.databinding.LayoutUserGuideLayer1Binding

/**
 * 新手引导层1
 */
class UserGuideLayer1(val callback: (Boolean) -> Unit) : Component {

    override fun getAnchor(): Int {
        return 4
    }

    override fun getXOffset(): Int {
        return 15
    }

    override fun getYOffset(): Int {
        return -3
    }

    override fun getFitPosition(): Int {
        return 48
    }

    override fun getView(layoutInflater: LayoutInflater): View {
        // A fresh binding is inflated on each call, and both listeners are attached to it before
        // the root is returned.
        val binding = LayoutUserGuideLayer1Binding.inflate(layoutInflater)
        binding.skip.setOnClickListener(::onSkipClick)
        binding.next.setOnClickListener(::onNextClick)
        return binding.root
    }

    private fun onSkipClick(v: View) {
        callback.invoke(false)
    }

    private fun onNextClick(v: View) {
        callback.invoke(true)
    }
}
