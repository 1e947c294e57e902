/*
 * Builds the view for a later guide step; its skip and next buttons report through a single
 * callback, false for skip and true for next. The four int overrides return fixed constants.
 */
package user.guide

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.ch999.user.databinding.LayoutUserGuideLayer2Binding

/**
 * 新手引导层2
 */
class UserGuideLayer2(val callback: (Boolean) -> Unit) : Component {

    override fun getAnchor(): Int {
        return 4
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
        val binding = LayoutUserGuideLayer2Binding.inflate(layoutInflater)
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
