/*
 * Converts a dp length to whole pixels by handing it to Utils.dpToPx.
 */
package com.belrotix.inenglish.soulplanet.utils

import android.content.Context
import com.belrotix.inenglish.common.Utils

object SizeUtils {
    fun dp2px(context: Context, dpValue: Float): Int = Utils.dpToPx(context, dpValue)
}
