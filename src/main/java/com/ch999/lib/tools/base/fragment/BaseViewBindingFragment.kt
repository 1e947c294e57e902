/*
 * Inflates a view binding in onCreateView through the subclass's createBinding, then runs initView
 * and initData once the view exists, and drops the binding in onDestroyView so it does not outlive
 * the view.
 */
package com.ch999.lib.tools.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

abstract class BaseViewBindingFragment<VB: ViewBinding>: BaseUtilFragment() {
    private var _binding: VB? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    protected val binding get() = _binding!!

    protected abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): VB
    protected open fun initView() {}
    protected open fun initData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = createBinding(inflater, container)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initData()
    }
}
