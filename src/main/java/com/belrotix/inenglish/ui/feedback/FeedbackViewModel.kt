/*
 * Holds the feedback text set by FeedbackActivity and posts it with the current user's ID. When
 * UserCenter has no user, an empty ID is sent.
 */
package com.belrotix.inenglish.ui.feedback

import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.BaseModel

class FeedbackViewModel : BaseViewModel(){

    var content: String = ""

    override suspend fun handelRequest(): BaseModel<Any>? {
        return userService.feedback(mapOf(
            "userId" to (UserCenter.user()?.userId ?: ""),
            "content" to content
        ).toRequestBody())
    }
}
