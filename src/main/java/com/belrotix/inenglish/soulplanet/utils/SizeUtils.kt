package com.belrotix.inenglish.soulplanet.utils

import android.content.Context

object SizeUtils {
    fun dp2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
