/*
 * Builds the final guide step's view by inflating its layout and returning the root. Unlike the
 * other layers, it takes no callback, attaches no listeners and reports nothing back.
 */
package user.guide

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.ch999.user.databinding.LayoutUserGuideLayer4Binding

/**
 * 新手引导层4
 */
class UserGuideLayer4 : Component {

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
        val binding = LayoutUserGuideLayer4Binding.inflate(layoutInflater)
        return binding.root
    }
}
