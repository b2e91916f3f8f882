// Stand-in for JSMS (cn.jpush.sms), an SMS code service that cannot be had here. A code "sent" to a
// number is written to the device's log, as the SMS would bring it.
package cn.jpush.sms

import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.jpush.sms.listener.SmscheckListener
import cn.jpush.sms.listener.SmscodeListener
import java.security.SecureRandom
import java.util.UUID

class SMSSDK private constructor() {

    private val random = SecureRandom()
    private val lastCodes = mutableMapOf<String, String>()

    /**
     * Makes a fresh six-digit code for the number; only the last one sent to it is accepted.
     */
    fun getSmsCodeAsyn(phone: String, templateId: String, listener: SmscodeListener) {
        val code = String.format("%06d", random.nextInt(1000000))
        synchronized(lastCodes) { lastCodes[phone] = code }
        Log.i(TAG, "SMS to $phone: 验证码 $code")
        // This stub never calls getCodeFail, unlike JSMS, which reports send failures through it.
        main { listener.getCodeSuccess(UUID.randomUUID().toString()) }
    }

    fun checkSmsCodeAsyn(phone: String, code: String, listener: SmscheckListener) {
        val sent = synchronized(lastCodes) { lastCodes[phone] }
        main {
            if (sent != null && sent == code) listener.checkCodeSuccess(code)
            else listener.checkCodeFail(ERROR_WRONG_CODE, "验证码错误")
        }
    }

    private fun main(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        const val TAG = "SMSSDK"
        const val ERROR_WRONG_CODE = 3002
        private val instance = SMSSDK()

        fun getInstance() = instance
    }
}
