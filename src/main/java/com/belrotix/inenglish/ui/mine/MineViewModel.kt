/*
 * Fetches the current user's statistics with the user id as the only request field, stores any
 * returned data in UserCenter, and hands the response back to the base view model.
 */
package com.belrotix.inenglish.ui.mine

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.BaseModel

class MineViewModel : BaseViewModel() {

    lateinit var context:Context
    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text

    override suspend fun handelRequest(): BaseModel<Any> ?{
       var map = mutableMapOf<String,Any>().apply {
            put("userId",UserCenter.userId())
        }
        var response =  userService.getStatisticsInfo(map.toRequestBody())
        // UserCenter changes only when both the response and its data are non-null.
        response?.data?.let {
            UserCenter.updateStatisticsInfo(it)
        }
        // A null response, or one that isn't a BaseModel, comes back as null.
        return response as? BaseModel<Any>
    }

}
