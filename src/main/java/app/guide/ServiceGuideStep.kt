package app.guide

import android.view.LayoutInflater
import android.view.View
import app.function.Function0
import com.binioter.guideview.Component
import com.ch999.home.databinding.LayoutServiceGuideLayer1Binding

/**
 * Supplies one service guide layer to Component, matching HomeGuideStep except that getFitPosition
 * returns 48 and a different layout is inflated.
 */
class ServiceGuideStep(val callback: Function0<Unit>) : Component {
    override fun getAnchor(): Int {
        return 4
    }

    override fun getFitPosition(): Int {
        return 48
    }

    override fun getXOffset(): Int {
        return 0
    }


    override fun getYOffset(): Int {
        return 0
    }

    override fun getView(inflater: LayoutInflater): View {
        val binding = LayoutServiceGuideLayer1Binding.inflate(inflater)
        // The callback alone decides what follows a tap; this step keeps no state between taps.
        binding.next.setOnClickListener {
            callback.invoke()
        }
        return binding.root
    }
}
