package com.belrotix.inenglish.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.belrotix.inenglish.ui.login.LoginActivity

/**
 * WeChat hands its answers to this activity; an authorised login leaves its code for LoginActivity,
 * which logs in with it when it resumes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val wxApi = WXAPIFactory.createWXAPI(this, LoginActivity.WX_APP_ID, false)
        // An intent the SDK does not handle closes the activity at once. Otherwise onReq or onResp
        // closes it.
        if (!wxApi.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only a successful authorisation stores a code. A cancel or an error leaves loginWXCode
        // as it was.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // A null code is stored as an empty string.
            LoginActivity.loginWXCode = resp.code ?: ""
        }
        finish()
    }
}
