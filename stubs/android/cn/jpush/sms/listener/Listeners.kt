// Stand-in for JSMS (cn.jpush.sms): its callbacks.
package cn.jpush.sms.listener

interface SmscodeListener {
    fun getCodeSuccess(uuid: String)
    fun getCodeFail(errCode: Int, errmsg: String)
}

interface SmscheckListener {
    fun checkCodeSuccess(code: String)
    fun checkCodeFail(errCode: Int, errmsg: String)
}
