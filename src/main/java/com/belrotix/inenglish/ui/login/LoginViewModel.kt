/*
 * Builds the login request for one of three modes, token, WX code or account, each with
 * registration and device info, and then reads the user state kept by UserCenter.
 */
package com.belrotix.inenglish.ui.login

import android.content.Context
import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.DeviceInfoUtil
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.UserInfo

class LoginViewModel(var context: Context) : BaseViewModel() {

    var account: String = ""
    var isLoginWithToken: Boolean = false
    var isLoginWithWX: Boolean = false
    var loginToken: String = ""
    var loginWXCode: String = ""

    override suspend fun handelRequest(): BaseModel<Any>? {

        val requestMap = mutableMapOf(
            "registrationID" to UserCenter.registrationID,
            "deviceInfo" to DeviceInfoUtil.getDeviceInfoUtil(context).deviceInfo()
        )

        // Token login wins when both flags are set; each flag is cleared once used, so a later
        // call falls back to account login unless a flag is set again.
        return if (isLoginWithToken) {
            isLoginWithToken = false
            requestMap["loginToken"] = loginToken
            return userService.loginWithToken(requestMap.toRequestBody()) as? BaseModel<Any>
        } else if (isLoginWithWX) {
            isLoginWithWX = false
            requestMap["loginCode"] = loginWXCode
            return userService.loginWithWEIXIN(requestMap.toRequestBody()) as? BaseModel<Any>
        } else {
            requestMap["userAccount"] = account
            return userService.login(requestMap.toRequestBody()) as? BaseModel<Any>
        }
    }

    fun needRegister(): Boolean {
        val info = UserCenter.user()
        // False when no user is stored; true only for a stored user that is not verified.
        return if (info != null) !info.isVerified() else false
    }

    fun syncUser(context: Context): Boolean {
        val data = getDataValue()
        return if (data is UserInfo) {
            UserCenter.updateUser(data)
            UserCenter.user() != null
        } else false
    }
}
