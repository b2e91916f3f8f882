/*
 * Carries the registration form values, turns them into a multipart upload for
 * userService.register and then stores the returned user. handelRequest builds the parts from the
 * fields the activity set, and after loading, syncUser copies the loaded data into UserCenter.
 */
package com.belrotix.inenglish.ui.login

import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.UserInfo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class RegisterInfoViewModel : BaseViewModel()
{
    var avatarPath: String = ""
    var gender: String = ""
    var enName: String = ""
    var cnName: String = ""
    var tip: String = ""

    override suspend fun handelRequest(): BaseModel<Any>?
    {
        val parts = partsBody()
        return userService.register(parts) as? BaseModel<Any>
    }

    private fun partsBody(): List<MultipartBody.Part>
    {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("userId", UserCenter.userId())
            .addFormDataPart("userGender", gender)
            .addFormDataPart("userTip", tip)
            .addFormDataPart("userName", cnName)
            .addFormDataPart("userEnName", enName)
        // The avatar file part is added only when a picture was picked, so an edit without a new
        // picture sends only the text fields.
        if (this.avatarPath.isNotEmpty())
        {
            builder.addFormDataPart("userAvatar", "avatar.jpg",
                File(avatarPath).asRequestBody("multipart/form-data".toMediaTypeOrNull()))
        }
        return builder.build().parts

    }

    fun syncUser():Boolean
    {
        (getDataValue() as? UserInfo)?.let {
            UserCenter.updateUser(it)
            return UserCenter.user() != null
        }
        return false
    }
}
