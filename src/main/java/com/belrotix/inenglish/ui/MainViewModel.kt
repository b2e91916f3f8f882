/*
 * Fetches the current user's info, sending the registration ID and device details. If the call
 * succeeds, it stores the result in UserCenter. It then reports an app launch. handelRequest
 * overrides BaseViewModel's request hook and hands back the user-info response.
 */
package com.belrotix.inenglish.ui

import android.content.Context
import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.DeviceInfoUtil
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.BaseModel

class MainViewModel(private var context: Context) : BaseViewModel() {

    override suspend fun handelRequest(): BaseModel<Any>? {
        val param = mutableMapOf<String, Any>(
            "registrationID" to UserCenter.registrationID,
            "userId" to UserCenter.userId(),
            "deviceInfo" to DeviceInfoUtil.getDeviceInfoUtil(context).deviceInfo()
        )

        val result = userService.getUserInfo(param.toRequestBody())
        // The user is updated only when the code is zero and data is present; otherwise UserCenter
        // keeps what it had.
        if (result.code == 0 && result.data != null) {
            UserCenter.updateUser(result.data!!)
        }

        // Report the app launch for this user and device
        val param2 = mutableMapOf<String, Any>(
            "appId" to "com.belrotix.ine",
            "appName" to "灵芽",
            "userId" to UserCenter.userId(),
            "userDevice" to DeviceInfoUtil.getDeviceInfoUtil(context).deviceInfo()
        )
        // The log call's result is ignored, so a failed report doesn't change the return value,
        // though a thrown exception would still propagate.
        userService.registerAppLog(param2.toRequestBody())

        // Type arguments are erased, so this cast succeeds for any BaseModel and returns the
        // getUserInfo response unchanged.
        return result as? BaseModel<Any>
    }
}
