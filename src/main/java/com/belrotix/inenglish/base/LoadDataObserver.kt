/*
 * Callback through which BaseViewModel reports each load-state change and each finished request.
 */
package com.belrotix.inenglish.base

import com.belrotix.inenglish.network.LoadState

/**
 * project:InEnglish
 * description: 数据加载状态的回调
 *
 */
interface LoadDataObserver {
    fun changeLoadState(loadState: LoadState)
    fun loadFinished()
}
