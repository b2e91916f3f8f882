/*
 * Keeps the signed-in user, the liked moment ids and the privacy-consent flag for the process. The
 * user lives in memory and is mirrored to the private "UserInfo" preferences: updateUser writes
 * it, and syncUser rebuilds it from there. Statistics and liked moments are held in memory only.
 * Consent lives in a separate preferences file holding one boolean.
 */
package com.belrotix.inenglish.common

import android.content.Context
import android.content.SharedPreferences
import com.belrotix.inenglish.MyApplication
import com.belrotix.inenglish.model.UserInfo

/**
 * ==============================
 * Describe：用户信息管理类
 */
object UserCenter {
    /**
     * syncUser and updateUser must use the same key for each field, or saved values are not read
     * back.
     */
    private val kUserId = "userId"
    private val kUserName = "name"
    private val kUserAvatar = "avatar"
    private val kUserRegisterID = "registrationID"
    private val kUserGender = "gender"
    private val kUserEnName = "enName"
    private val kUserTip = "userTip"
    private val kUserAccount = "account"

    private var currentUser : UserInfo? = null

    private val mLikedMoments = mutableListOf<String>()

    var registrationID: String = ""

    fun user() : UserInfo? {
        return currentUser
    }

    fun userId() : String {
        val user = user()?.userId
        // Returns an empty string both when no user is loaded and when the id is blank.
        return if (user.isNullOrBlank()) "" else user
    }

    fun syncUser() {
        val context = MyApplication.application?.context ?: return
        val sharedPref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE) ?: return
        // With a "" default, a missing key yields "", so having no saved id means no user is
        // built.
        val userId = sharedPref.getString(kUserId, "").toString()
        // An empty stored id leaves currentUser unchanged, whether it is null or already set.
        if (userId.isEmpty()) return
        val user = UserInfo()
        currentUser = user
        user.userId = userId
        user.name = sharedPref.getString(kUserName, "").toString()
        user.avatar = sharedPref.getString(kUserAvatar, "").toString()
        user.registrationID = sharedPref.getString(kUserRegisterID, "").toString()
        user.gender = sharedPref.getString(kUserGender, "1").toString()
        user.enName = sharedPref.getString(kUserEnName, "").toString()
        user.userTip = sharedPref.getString(kUserTip, "").toString()
        user.account = sharedPref.getString(kUserAccount, "").toString()
    }

    fun updateStatisticsInfo(info: UserInfo.StatisticsInfo) {
        currentUser?.statisticsInfo = info
    }

    fun updateUser(userInfo: UserInfo) {
        // The in-memory user is replaced even when no context is available and nothing is
        // persisted; apply writes in the background.
        currentUser = userInfo
        val context = MyApplication.application?.context ?: return
        val sharedPref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE) ?: return
        with(sharedPref.edit()){
            putString(kUserId, userInfo.userId)
            putString(kUserAccount, userInfo.account)
            putString(kUserName, userInfo.name)
            putString(kUserAvatar, userInfo.avatar)
            putString(kUserRegisterID, userInfo.registrationID)
            putString(kUserGender, userInfo.gender)
            putString(kUserEnName, userInfo.enName)
            putString(kUserTip, userInfo.userTip)
            apply()
        }
    }

    fun isPrivacyInfo(): Boolean {
        val context = MyApplication.application?.context ?: return false
        val sharePref = context.getSharedPreferences("agreePrivacy", Context.MODE_PRIVATE) ?: return false
        // False until syncPrivacyInfo has stored consent, and also when no context is available.
        return sharePref.getBoolean("agreePrivacy", false)
    }

    fun syncPrivacyInfo() {
        val context = MyApplication.application?.context ?: return
        val sharePref = context.getSharedPreferences("agreePrivacy", Context.MODE_PRIVATE) ?: return
        with(sharePref.edit()) {
            putBoolean("agreePrivacy", true)
            apply()
        }
    }

    fun isLiked(momentId: String): Boolean {
        return mLikedMoments.contains(momentId)
    }

    fun removeLikedMoment(momentId: String) {
        mLikedMoments.remove(momentId)
    }

    fun updateLikedMoment(moments: List<String>) {
        mLikedMoments.clear()
        mLikedMoments.addAll(moments)
    }

    fun recordLikedMoment(momentId: String) {
        // Duplicates are not checked, so an id recorded twice needs two removeLikedMoment calls
        // before isLiked returns false.
        mLikedMoments.add(momentId)
    }
}
