/*
 * Builds the view for another guide step; its skip and next buttons report through a single
 * callback, false for skip and true for next. The four int overrides return fixed constants.
 */
package user.guide

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.ch999.user.databinding.LayoutUserGuideLayer3Binding

/**
 * 新手引导层3
 */
class UserGuideLayer3(val callback: (Boolean) -> Unit) : Component {

    override fun getAnchor(): Int {
        return 2
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return 0
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getView(layoutInflater: LayoutInflater): View {
        // A fresh binding is inflated on each call, and both listeners are attached to it before
        // the root is returned.
        val binding = LayoutUserGuideLayer3Binding.inflate(layoutInflater)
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
