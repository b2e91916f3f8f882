// Stand-in for JVerification (cn.jiguang.verifysdk): its callbacks.
package cn.jiguang.verifysdk.api

interface PreLoginListener {
    fun onResult(code: Int, msg: String?)
}

interface VerifyListener {
    fun onResult(code: Int, token: String?, operator: String?)
}
