/*
 * Holds one moment post: its author, like and comment counts, follow and like flags, and media
 * items, plus a separate shape for one comment on a post.
 */
package com.belrotix.inenglish.model

/**
 *  description : 朋友圈消息
 */
class MomentInfo {

    var commentCount = 0
    var isFollowed = false
    var isOwnerLiked = false
    var likeCount = 0
    var momentDate = ""
    var momentTitle = ""
    var momentId = ""
    var userId = ""
    var userAvatar = ""
    var userGender = ""
    var userEnName = ""
    var momentType = ""
    /**
     * Starts as an empty list, so a post with no media still has a non-null list.
     */
    var momentContents : MutableList<ContentInfo> = ArrayList<ContentInfo>()
    var sharedURL = ""
    var sharedCount = ""

    class ContentInfo {

        var contentCover = ""
        var contentUrl = ""

    }

    class MomentCommentInfo {

        var commentId = ""
        var userId = ""
        var userAvatar = ""
        var userGender = ""
        var userEnName = ""
        var commentContent =""
        var commentDate = ""

    }

}
