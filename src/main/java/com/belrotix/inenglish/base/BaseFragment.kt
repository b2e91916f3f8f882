/*
 * Gives subclasses a fixed setup order. The root is inflated without being attached to the
 * container, because the fragment manager adds it, and initView receives that same root.
 */
package com.belrotix.inenglish.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * project:InEnglish
 * description: 布局由getLayoutId给出，onActivityCreated中先initView再initData
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView succeeds here because onCreateView returned an inflated view, unless a
        // subclass overrides onCreateView to return null.
        initView(requireView())
        initData()
    }
}
