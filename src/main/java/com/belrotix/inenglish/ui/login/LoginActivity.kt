/*
 * Runs the login screen, which offers three ways to sign in: SMS code, carrier one-tap
 * verification and WeChat authorization. Every route ends the same way. It sets LoginViewModel's
 * flags (isLoginWithToken, isLoginWithWX) and the matching account, loginToken or loginWXCode,
 * registers this activity as observer, and calls loadData. When loading ends, loadFinished asks
 * syncUser and needRegister whether to open registration or the main screen. The SMS route first
 * sends a code, which starts a 120-second countdown that locks the resend button. The code is then
 * checked before doLogin runs. The WeChat code comes back through the companion field loginWXCode,
 * which onResume uses once. Until privacy terms are accepted, a dialog that cannot be dismissed
 * blocks the screen.
 */
package com.belrotix.inenglish.ui.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView


import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.PreLoginListener
import cn.jiguang.verifysdk.api.VerifyListener

import cn.jpush.sms.SMSSDK
import cn.jpush.sms.listener.SmscheckListener
import cn.jpush.sms.listener.SmscodeListener

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.belrotix.inenglish.MyApplication
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.ToastUtils
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.jpush.PermissionUtils
import com.belrotix.inenglish.network.LoadState
import com.belrotix.inenglish.ui.privicay.PrivicyActivity

import kotlinx.android.synthetic.main.activity_login.*

import java.util.Timer
import java.util.TimerTask

/**
 * Implements LoadDataObserver so the view model can call loadFinished back when a login request
 * completes.
 */
class LoginActivity : BaseActivity(),LoadDataObserver {
    private lateinit var viewModel: LoginViewModel
    private var wxApi: IWXAPI? = null
    /**
     * Set only by the permission callback; once true, later taps on the one-tap button skip the
     * request and open the verification page directly.
     */
    private var mHasPermission = false
    private var securityDialog: Dialog? = null

    /**
     * Timer and task are created together in startTimer; stopTimer cancels and nulls both, so each
     * new code request gets fresh ones.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Countdown shown on codeTextView; reset to 120 on each start and changed only inside
     * runOnUiThread.
     */
    var secondsLeft = 120

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        viewModel = LoginViewModel(this)
        codeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Only emptiness is checked here; any other problem with the number comes back
                // from the SMS service as errmsg and is shown as a toast.
                if(phoneNumField.text.isEmpty()) {
                    ToastUtils.showShort("请输入您的手机号码")
                } else {
                    showLoading("获取验证码")
                    SMSSDK.getInstance().getSmsCodeAsyn(phoneNumField.text.toString(), "1", object : SmscodeListener {
                        override fun getCodeSuccess(uuid: String) {
                            //获取验证码成功
                            hideHUD()
                            // Stays unclickable until stopTimer re-enables it, which happens when
                            // the countdown reaches zero, on send failure, or on destroy.
                            codeTextView.setClickable(false)
                            startTimer()
                        }

                        override fun getCodeFail(errCode: Int, errmsg: String) {
                            //获取验证码失败
                            hideHUD()
                            ToastUtils.showShort(errmsg)
                            // stopTimer also restores the label, colour and clickability, so a
                            // failed send leaves the button ready to retry.
                            stopTimer()
                        }
                    })
                }
            }

        })

        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if(phoneNumField.text.isEmpty()) {
                    ToastUtils.showShort("请输入您的手机号码")
                } else if(codeTextField.text.isEmpty()) {
                    ToastUtils.showShort("请输入验证码")
                } else {
                    showLoading("正在登录")
                    // The code is verified with the SMS service first, and only on success does
                    // doLogin send the account to the view model; the loading shown above stays up
                    // until loadFinished hides it.
                    SMSSDK.getInstance().checkSmsCodeAsyn(phoneNumField.text.toString(), codeTextField.text.toString(), object : SmscheckListener {
                        override fun checkCodeSuccess(code : String) {
                            //提交验证成功
                            doLogin()
                        }

                        override fun checkCodeFail(errCode: Int, errmsg: String) {
                            //提交验证失败
                            hideHUD()
                            ToastUtils.showShort(errmsg)
                        }
                    })
                }
            }
        })
        oneKeyLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The first tap asks for permissions, and if they are granted the callback opens
                // the verification page itself, so a second tap is not needed.
                if(!mHasPermission){
                    initPermission()
                } else {
                    showOneKey()
                }

            }
        })
        //判断一键登录是否可用
        if (JVerificationInterface.checkVerifyEnable(this)) {
            oneKeyLogin.setVisibility(View.VISIBLE)
            JVerificationInterface.preLogin(this, 5000,object : PreLoginListener{
                override fun onResult(code : Int, msg:String?) {
                    print(code)
                }
            })
        } else {
            oneKeyLogin.setVisibility(View.GONE)
        }

        //填写微信 `appId` 参数，创建微信 API
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID,false)
        //调用 `SendAuthReq` 方法请求，即可拉起微信授权
        wxButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Authorization results are not handled in this listener; onResume starts the
                // WeChat login once loginWXCode has been filled in.
                if (wxApi != null) {
                    if (wxApi!!.isWXAppInstalled) {
                        val req = SendAuth.Req()
                        req.scope = "snsapi_userinfo"
                        req.state = "none"
                        wxApi?.sendReq(req)
                    } else {
                        ToastUtils.showShort("您还没有安装微信App～")
                    }
                }
            }

        })

        // The dialog keeps appearing on each launch until the OK button makes UserCenter record
        // acceptance.
        if (!UserCenter.isPrivacyInfo()) {
            showSecurityDialog()
        }

    }

    private fun showSecurityDialog() {
        securityDialog = Dialog(this)
        // Neither back nor an outside touch closes it, so the user must pick OK or Cancel.
        securityDialog!!.setCancelable(false)
        securityDialog!!.setCanceledOnTouchOutside(false)
        val view = View.inflate(this, R.layout.privicay_layout, null)
        val tvXieyi = view
            .findViewById<TextView>(R.id.tv_xieyi)
        val tvCancel = view
            .findViewById<TextView>(R.id.sercurity_tv_cancel)
        val tvOk = view
            .findViewById<TextView>(R.id.sercurity_tv_ok)
        val style = SpannableStringBuilder(tvXieyi.text)

        tvXieyi.movementMethod = LinkMovementMethod.getInstance()
        // The offsets are character indices into the tv_xieyi text from the layout: 77 to 83 and
        // 84 to 90, six characters each. If that string changes, these ranges must move too, or
        // the links land on the wrong words, or setSpan throws when a range runs past the end.
        style.setSpan(TextClick(this, "http://app.example/index/appUserService/"), 77, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(TextClick(this, PRIVACY_URL), 84, 90, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvXieyi.text = style
        // The alpha byte is 00, so the press highlight is fully transparent and tapping a link
        // shows no box.
        tvXieyi.highlightColor = Color.parseColor("#00296DF9")

        tvCancel.setOnClickListener {
            securityDialog!!.dismiss()
            // Declining closes the login screen entirely, since no sign-in route is available
            // without acceptance.
            finish()
        }
        tvOk.setOnClickListener {
            UserCenter.syncPrivacyInfo()
            securityDialog!!.dismiss()

        }
        securityDialog!!.setContentView(view)
        securityDialog!!.show()
    }



    /**
     * A clickable span that paints its text in a fixed colour and opens PrivicyActivity with its
     * own URL in the "url" extra.
     */
    private class TextClick : ClickableSpan {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#C89C3C") //设置文字颜色
        }

        private var context: Context
        private var urlStr: String

        /**
         * Keeps the context because onClick has only the widget and needs a context to start
         * PrivicyActivity.
         */
        constructor(contextA: Context, url: String) {
            context = contextA
            urlStr = url
        }

        override fun onClick(widget: View) {
//设置文本的点击事件
            val intent = Intent(context, PrivicyActivity::class.java)
            intent.putExtra("url", urlStr)
            context.startActivity(intent)
        }
    }

    private fun showOneKey() {
        JVerificationInterface.setCustomUIWithConfig(getFullScreenPortraitConfig(), null)
        JVerificationInterface.loginAuth(this, object : VerifyListener {
            override fun onResult(code: Int, token: String?, operator: String?) {
                // The toast and the login steps are posted to the UI thread, whatever thread the
                // SDK uses for this callback.
                runOnUiThread(object : Runnable {
                    override fun run() {
                        // Only 6000 continues to a token login; 6002 is ignored without feedback,
                        // and every other code shows the no-SIM toast.
                        if (code == 6000) {
                            doLoginWithToken(token!!)
                        } else if (code == 6002) {
                        } else {
                            ToastUtils.showShort("无法获取本机手机号码信息，请确认是否有电话卡！")
                        }
                    }
                })
            }
        })
    }


    /**
     * Builds the look of the SDK's one-tap page, with offsets, sizes, colours and images passed by
     * name. The privacy checkbox is hidden but preset to checked, so the user cannot untick it.
     */
    private fun getFullScreenPortraitConfig():JVerifyUIConfig? {
        var  builder = JVerifyUIConfig.Builder()
        builder.setSloganTextColor(0xffd0d0d9.toInt())
        builder.setLogoOffsetY(103)
        builder.setNumFieldOffsetY(190)
        //设置授权协议默认勾选
        builder.setPrivacyState(true)
        builder.setLogoImgPath("ic_icon")   //传入图标的名称
        builder.setNavTransparent(false)
        builder.setNavReturnImgPath("btn_back")
        builder.setCheckedImgPath(null)
        builder.setNumberColor(0xff222328.toInt())
        builder.setLogBtnImgPath("selector_btn_normal")   //设置按钮图片
        builder.setLogBtnTextColor(Color.WHITE)
        builder.setLogBtnText("本机号码一键登录")
        builder.setLogBtnOffsetY(255)
        builder.setLogBtnWidth(300)
        builder.setLogBtnHeight(45)
        builder.setNavColor(0xff0086d0.toInt())
        builder.setNavText("登录")
        builder.setNavTextColor(0xffffffff.toInt())
        builder.setAppPrivacyColor(0xffbbbcc5.toInt(), 0xff8998ff.toInt())
        builder.setPrivacyText("登录即同意《", "", "", "》并授权灵芽App获取本机号码")
        builder.setPrivacyCheckboxHidden(true)
        builder.setPrivacyTextSize(12)
        return builder.build()
    }
    /**
     * Clears the WeChat flag and sets the token flag so loadData picks the token route; the
     * observer is registered again on every attempt.
     */
    internal fun doLoginWithToken(token : String) {
        showLoading("正在登录...")
        viewModel.isLoginWithToken = true
        viewModel.isLoginWithWX = false
        viewModel.loginToken = token

        viewModel.addOnLoadObserver(this, this)
        viewModel.loadData(this, this)
    }

    /**
     * Shows no loading of its own, because the SMS check path has already shown one, which
     * loadFinished hides.
     */
    internal fun doLogin() {
        viewModel.isLoginWithToken = false
        viewModel.isLoginWithWX = false
        viewModel.account = phoneNumField.text.toString()
        viewModel.addOnLoadObserver(this, this)
        viewModel.loadData(this, this)
    }

    private fun doLoginWithWX() {
        showLoading("正在登录")
        viewModel.isLoginWithWX = true
        viewModel.isLoginWithToken = false
        viewModel.account = phoneNumField.text.toString()
        viewModel.addOnLoadObserver(this, this)
        viewModel.loadData(this, this)
    }

    /**
     * Called after loadData. A true result from syncUser counts as success and closes this
     * activity, so back does not return to login. On false the screen stays open for a retry.
     */
    override fun loadFinished() {
        hideHUD()
        if (viewModel.syncUser(this)) {
            if(viewModel.needRegister()) {
                startActivity(Intent(this, RegisterInfoActivity::class.java))
            } else {
                MyApplication.application?.gotoMain(this)
            }
            finish()
        } else {
            ToastUtils.showShort("登录失败！")
        }
    }

    override fun onResume() {
        super.onResume()
        // The shared code is cleared before logging in, so later resumes do not submit the same
        // code again.
        if(loginWXCode.length > 0) {
            viewModel.isLoginWithWX = true
            viewModel.loginWXCode = loginWXCode
            loginWXCode = ""
            doLoginWithWX()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so the timer thread does not keep posting updates to a destroyed
        // activity.
        stopTimer()
    }

    override fun changeLoadState(loadState: LoadState) {
    }



    /**
     * Ticks start after 1000 ms and repeat every second, so the label goes 120s, 119s, and so on.
     * The tick that brings secondsLeft to 0 calls stopTimer, about 120 seconds after the start.
     */
    internal fun startTimer() {
        secondsLeft = 120
        codeTextView.setTextColor(resources.getColor(R.color.color99))
        codeTextView.text = secondsLeft.toString() + "s"

        if (timerTask == null) {
            timerTask = object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's own thread, so both the decrement and the view
                    // changes are posted to the UI thread.
                    runOnUiThread {
                        secondsLeft--
                        if (secondsLeft <= 0) {
                            stopTimer()
                        } else {
                            codeTextView.text = secondsLeft.toString() + "s"
                        }
                    }
                }
            }
        }

        if (timer == null) {
            timer = Timer()
        }
        timer!!.schedule(timerTask, 1000, 1000)
    }

    internal fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timerTask != null) {
            timerTask!!.cancel()
            timerTask = null
        }
        codeTextView.text = "重新获取"
        codeTextView.setTextColor(resources.getColor(R.color.orange))
        codeTextView.setClickable(true)
    }

    private fun initPermission() {

        // On grant the flag is set and the one-tap page opens at once; on denial the flag stays
        // false, so the next tap asks again.
        PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.PHONE").callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                mHasPermission = true
                showOneKey()
            }

            override fun onDenied() {
                mHasPermission = false
            }
        }).request()
    }

    companion object {
        /**
         * Shared across instances; an empty string means no WeChat code is pending, and onResume
         * resets it after use.
         */
        var loginWXCode = ""
        const val WX_APP_ID = "YOUR_WX_APP_ID"
        const val PRIVACY_URL = "http://app.example/index/appUserPrivacy/"
    }

}
