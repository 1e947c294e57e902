/*
 * Supplies one home guide layer to the guide library's Component interface: four fixed integers and an
 * inflated view whose next button returns control to the caller.
 */
package app.guide

import android.view.LayoutInflater
import android.view.View
import app.function.Function0
import com.binioter.guideview.Component
import com.ch999.home.databinding.LayoutHomeGuideLayer1Binding

class HomeGuideStep(val callback: Function0<Unit>) : Component {
    override fun getAnchor(): Int {
        return 4
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getXOffset(): Int {
        return 0
    }


    override fun getYOffset(): Int {
        return 0
    }

    override fun getView(inflater: LayoutInflater): View {
        val binding = LayoutHomeGuideLayer1Binding.inflate(inflater)
        // Each tap on next invokes callback again; nothing here prevents repeated calls.
        binding.next.setOnClickListener {
            callback.invoke()
        }
        return binding.root
    }
}
