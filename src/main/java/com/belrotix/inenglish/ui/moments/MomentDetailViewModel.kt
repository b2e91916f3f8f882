package com.belrotix.inenglish.ui.moments

import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.common.launch
import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.MomentInfo
import com.belrotix.inenglish.network.LoadState

/**
 * Holds one moment and its comment list, loads comments, adds new comments and toggles the owner's
 * like, publishing results through the inherited data and loadState.
 */
class MomentDetailViewModel : BaseViewModel() {

    /**
     * Read once when the view model is created, so later changes to TextBookManager.momentInfo are
     * not seen here.
     */
    var moment: MomentInfo? = TextBookManager.momentInfo

    var comments = mutableListOf<MomentInfo.MomentCommentInfo>()

    /**
     * Fetches comments for the current moment, sending an empty id when moment is null.
     */
    override suspend fun handelRequest(): BaseModel<Any>? {
        val baseModel = momentService.fetchMomentComments(
            toRequestBody(
                mapOf("momentId" to (moment?.momentId ?: ""))
            )
        )
        // Cleared before refilling so repeated loads replace the list instead of appending
        // duplicates.
        comments.clear()
        if (baseModel.data != null) comments.addAll(baseModel.data!!)
        return baseModel as? BaseModel<Any>
    }

    fun addComment(content: String) {
        launch({
            loadState.value = LoadState.Loading()
            val response = momentService.addCommentForMoment(
                toRequestBody(
                    mapOf(
                        "momentId" to (moment?.momentId ?: ""),
                        "userId" to UserCenter.userId(),
                        "commentContent" to content
                    )
                )
            )
            if (response.code == 0 && response.data != null) {
                // Inserted at index 0 so the newest comment comes first; every earlier comment's
                // index rises by one.
                comments.add(0, response.data!!)
                response.msg = "评论成功～"
                // The local count changes only when the server returns code 0 with data.
                moment?.let { it.commentCount += 1 }
            } else {
                response.msg = "评论失败～"
            }
            // Publishing the response lets observers show the success or failure message set
            // above.
            data.value = response as BaseModel<Any>
            loadState.value = LoadState.Success()
        }, {
            loadState.value = LoadState.Fail()
        })
    }

    /**
     * flag true calls the like endpoint, false the unlike endpoint.
     */
    private suspend fun doLike(flag: Boolean, momentId: String) {
        launch({
            val requestBody = toRequestBody(
                mapOf("momentId" to momentId, "userId" to UserCenter.userId())
            )
            if (flag) {
                momentService.likeMoment(requestBody)
            } else {
                momentService.unLikedMoment(requestBody)
            }
        })
    }

    fun likeMoment() {
        launch({
            moment?.let {
                // Toggle the like locally first, then sync with the server
                if (it.isOwnerLiked) {
                    it.likeCount -= 1
                    it.isOwnerLiked = false
                    UserCenter.removeLikedMoment(it.momentId)
                } else {
                    it.likeCount += 1
                    it.isOwnerLiked = true
                    UserCenter.recordLikedMoment(it.momentId)
                }
                // Code-0 placeholder notifies observers of the local toggle before the server
                // call.
                data.value = BaseModel<Any>(0, "", 0)
                doLike(it.isOwnerLiked, it.momentId)
            }
        })
    }

    fun numberOfMomentComments(): Int {
        return comments.size
    }

    /**
     * Valid indexes are 0 until numberOfMomentComments(); others throw.
     */
    fun commentInfo(index: Int): MomentInfo.MomentCommentInfo? {
        return comments[index]
    }
}
