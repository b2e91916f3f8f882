// Stand-in for JVerification (cn.jiguang.verifysdk), a one-key sign-in service that cannot be had
// here. It reads the device's own number and answers with a token that stands for it.
package cn.jiguang.verifysdk.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Base64

object JVerificationInterface {

    const val CODE_LOGIN_SUCCESS = 6000
    const val CODE_NO_NUMBER = 6001
    const val CODE_PRELOGIN_SUCCESS = 7000
    const val TOKEN_PREFIX = "jverify:"

    private var uiConfig: JVerifyUIConfig? = null

    /**
     * True when the device has a SIM with a phone number; before the phone permission is granted
     * the number cannot be read, and a ready SIM is taken to have one.
     */
    fun checkVerifyEnable(context: Context): Boolean = phoneNumber(context)?.isNotEmpty() ?: true

    fun preLogin(context: Context, timeout: Int, listener: PreLoginListener) {
        val enabled = checkVerifyEnable(context)
        main { listener.onResult(if (enabled) CODE_PRELOGIN_SUCCESS else CODE_NO_NUMBER, if (enabled) "prelogin success" else "no phone number") }
    }

    fun setCustomUIWithConfig(portraitConfig: JVerifyUIConfig?, landscapeConfig: JVerifyUIConfig?) {
        uiConfig = portraitConfig
    }

    /**
     * Answers 6000 with a token for the device's number, or 6001 when it has none.
     */
    fun loginAuth(context: Context, listener: VerifyListener) {
        val number = phoneNumber(context) ?: ""
        main {
            if (number.isEmpty()) {
                listener.onResult(CODE_NO_NUMBER, null, null)
            } else {
                // This stub shows no sign-in page and makes the token from the number itself,
                // unlike JVerification, which shows its authorization page first.
                val token = Base64.encodeToString((TOKEN_PREFIX + number).toByteArray(), Base64.NO_WRAP)
                listener.onResult(CODE_LOGIN_SUCCESS, token, "CM")
            }
        }
    }

    /**
     * The number of the device's ready SIM, "" without one, or null while the phone permission that
     * reading it needs is not granted.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun phoneNumber(context: Context): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        if (telephony.simState != TelephonyManager.SIM_STATE_READY) return ""
        return try {
            telephony.line1Number ?: ""
        } catch (e: SecurityException) {
            null
        }
    }

    private fun main(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
