/*
 * Keeps a paged list of moments, either the feed or the current user's own, and the actions taken
 * on its items. handelRequest first loads the user's liked moments into UserCenter, then fetches
 * one page, marks each new item's liked flag from that set and appends it to moments. The other
 * methods read or change entries by list position or momentId, so the positions must match moments
 * as it currently stands. follow posts its result or failure to data, while likeMoment posts
 * nothing.
 */
package com.belrotix.inenglish.ui.moments

import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.common.launch
import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.MomentInfo
import com.belrotix.inenglish.network.NetworkService

class MomentsViewModel : BaseViewModel() {

    /**
     * Selects fetchMyMoments instead of fetchMoments in handelRequest, so it must be set before
     * the first load.
     */
    var isSelfMoments: Boolean = false

    var page = 1
    var pageSize = 50

    val moments = mutableListOf<MomentInfo>()

    /**
     * While true, every handelRequest empties moments and restarts at page 1; nothing here sets it
     * to false, so paging depends on the caller clearing it.
     */
    var isRefresh = true

    override suspend fun handelRequest(): BaseModel<Any>? {

        if (isRefresh) {
            moments.clear()
            page = 1
        }
        // Example: page 2 with pageSize 50 asks for items 51 to 100 of the chosen list.
        val map = mapOf(
            "userId" to UserCenter.userId(),
            "page" to page.toString(),
            "pageSize" to pageSize.toString()
        )
        val momentsBodyRequest = map.toRequestBody()
        val bodyRequest = mapOf("userId" to UserCenter.userId()).toRequestBody()
        // Liked moments are loaded before the feed so that each new item's isOwnerLiked flag can be
        // set from the current liked set.
        val likedModel = momentService.fetchLikedMoment(bodyRequest)
        likedModel.data?.let {
            UserCenter.updateLikedMoment(it)
        }
        val model = if (isSelfMoments) {
            momentService.fetchMyMoments(momentsBodyRequest)
        } else {
            momentService.fetchMoments(momentsBodyRequest)
        }

        // An empty or missing page adds nothing and leaves the page number unchanged.
        if (model.data?.isNotEmpty() == true) {
            model.data!!.forEach {
                it.isOwnerLiked = UserCenter.isLiked(it.momentId)
            }
            moments.addAll(model.data!!)
            // The page only advances while fewer items are held than this answer's totalCount, so a
            // further load at the end asks for the same page again.
            if (moments.size < model.totalCount) {
                page++
            }
        }
        return model as? BaseModel<Any>
    }

    /**
     * With 50 items held and a total count of 50 this reports the end.
     */
    fun isEndData() = moments.size >= getTotalCountValue()

    fun canFollow(position: Int): Boolean {
        val momentInfo = moments[position]
        // Only authors not yet followed, other than the current user, can be followed.
        return !momentInfo.isFollowed && momentInfo.userId != UserCenter.userId()
    }

    fun follow(position: Int) {
        launch({
            val map = mapOf(
                "followedUserId" to moments[position].userId,
                "userId" to UserCenter.userId()
            ).toRequestBody()

            val model = userService.followUser(map)
            // Only code 0 together with the exact message "Success" marks the item followed; the
            // model is posted either way, and the second block posts a code -1 model instead.
            if (model.code == 0 && model.msg == "Success") {
                moments[position].isFollowed = true
            }
            data.value = model
        }, {
            data.value = BaseModel(-1, "fail", Any(), 0)
        })
    }

    /**
     * Sends a like or unlike request only; neither the item's flags and counts nor the liked set
     * change here.
     */
    fun likeMoment(isLike: Boolean, momentId: String) {
        launch({
            val bodyRequest = mapOf(
                "momentId" to momentId,
                "userId" to UserCenter.userId()
            ).toRequestBody()
            if (isLike) {
                momentService.likeMoment(bodyRequest)
            } else {
                momentService.unLikedMoment(bodyRequest)
            }
        })
    }

    fun shareInfo(index: Int): Pair<String, String> {
        // Example: sharedURL "share" and momentId "7" give baseURL() + "share?momentId=7",
        // returned with the title.
        val linkURL =
            NetworkService.baseURL() + moments[index].sharedURL + "?momentId=" + moments[index].momentId
        return Pair(moments[index].momentTitle, linkURL)
    }

    fun numberOfMoments(): Int {
        return moments.size
    }

    fun momentInfo(index: Int): MomentInfo {
        return moments[index]
    }

    fun addMoment(momentInfo: MomentInfo): Int {
        // New moments go in front, so the returned index is 0 and every held item's position
        // shifts by one.
        moments.add(0, momentInfo)
        return 0
    }

    fun updateWithMomentInfo(momentInfo: MomentInfo): Int? {

        // Only the first item whose momentId matches is updated, and only its liked flag and three
        // counters; the returned index lets the caller refresh that row, and null means it is not
        // held.
        moments.forEachIndexed { index, moment ->
            if (moment.momentId == momentInfo.momentId) {
                moment.isOwnerLiked = momentInfo.isOwnerLiked
                moment.likeCount = momentInfo.likeCount
                moment.commentCount = momentInfo.commentCount
                moment.sharedCount = momentInfo.sharedCount

                return index
            }
        }
        return null
    }

}
