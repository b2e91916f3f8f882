package com.belrotix.inenglish.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.belrotix.inenglish.common.launch
import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.network.LoadState
import com.belrotix.inenglish.network.MomentService
import com.belrotix.inenglish.network.NetworkService
import com.belrotix.inenglish.network.UserService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * project:InEnglish
 * description: 基于结果包装的BaseViewModel
 *
 */
open class BaseViewModel : ViewModel() {

    val userService: UserService = NetworkService.userService
    val momentService: MomentService = NetworkService.momentService

    /**
     * 外界回调的观察者
     */
    var observer: LoadDataObserver? = null

    /**
     * loadState
     */
    val loadState = MutableLiveData<LoadState>()

    /**
     * 泛型接口对象
     */
    val data = MutableLiveData<BaseModel<Any>>()

    /**
     * 需要子类重写的请求
     */
    open suspend fun handelRequest():BaseModel<Any>? {
        return null
    }

    /**
     * Observes data and loadState only while each has no observer yet, so a screen may call this
     * before every request and still handles each result once; only the latest observer is kept in
     * the field.
     */
    fun addOnLoadObserver(owner: LifecycleOwner, observer: LoadDataObserver) {
        this.observer = observer
        if (!data.hasObservers()) data.observe(owner, Observer {
            // Fires on every data update, including a null result from handelRequest.
            observer.loadFinished()
        })
        if (!loadState.hasObservers()) this.loadState.observe(owner, Observer {
            observer.changeLoadState(it)
        })
    }

    /**
     * Runs onResult once, for the next data value only: the value held now is not delivered, and
     * the observer is removed after it has run.
     */
    fun observeNextData(owner: LifecycleOwner, onResult: () -> Unit) {
        val held = data.value
        data.observe(owner, object : Observer<BaseModel<Any>> {
            override fun onChanged(model: BaseModel<Any>?) {
                if (model === held) return
                data.removeObserver(this)
                onResult()
            }
        })
    }

    fun loadData(owner: LifecycleOwner,observer: LoadDataObserver) {
        // The owner and observer arguments are not used here; callbacks come only through
        // addOnLoadObserver.
        launch({
            // Show Loading State
            loadState.value = LoadState.Loading()
            // Request
            data.value = handelRequest() // data指定为对象
            // verify
            loadState.value = LoadState.Success()
        }, {
            // verify fail
            loadState.value = LoadState.Fail()
        })
    }

    /**
     * 对应的data
     * @return Any?
     */
    fun getDataValue():Any?{
        return  data.value?.data
    }

    /**
     * 信息
     * @return String
     */
    fun getMSGValue(): String{
        // Empty string when no response has been loaded yet.
        return  data.value?.msg ?: ""
    }

    /**
     * 条目
     * @return Int
     */
    fun getTotalCountValue():Int{
        return  data.value?.totalCount ?: 0
    }

    /**
     * code
     * @return Int?
     */
    fun getCodeValue():Int?{
        return  data.value?.code
    }

    /**
     * JSON相关
     * @return RequestBody
     */
    fun toRequestBody(map:Map<String,Any>):RequestBody{
        // Map values are serialized by JSONObject; nested maps and lists become nested JSON.
        return JSONObject(map)
            .toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    @JvmName("mapToRequestBody")
    fun Map<String, Any>.toRequestBody(): RequestBody = toRequestBody(this)

}
