// Stand-in for JVerification (cn.jiguang.verifysdk): the look of its sign-in page, which the
// stand-in does not show, so the settings are taken and not used.
package cn.jiguang.verifysdk.api

class JVerifyUIConfig private constructor() {

    class Builder {
        fun setSloganTextColor(color: Int) = this
        fun setLogoOffsetY(offset: Int) = this
        fun setNumFieldOffsetY(offset: Int) = this
        fun setPrivacyState(checked: Boolean) = this
        fun setLogoImgPath(path: String?) = this
        fun setNavTransparent(transparent: Boolean) = this
        fun setNavReturnImgPath(path: String?) = this
        fun setCheckedImgPath(path: String?) = this
        fun setNumberColor(color: Int) = this
        fun setLogBtnImgPath(path: String?) = this
        fun setLogBtnTextColor(color: Int) = this
        fun setLogBtnText(text: String) = this
        fun setLogBtnOffsetY(offset: Int) = this
        fun setLogBtnWidth(width: Int) = this
        fun setLogBtnHeight(height: Int) = this
        fun setNavColor(color: Int) = this
        fun setNavText(text: String) = this
        fun setNavTextColor(color: Int) = this
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = this
        fun setPrivacyText(start: String, and1: String, and2: String, end: String) = this
        fun setPrivacyCheckboxHidden(hidden: Boolean) = this
        fun setPrivacyTextSize(size: Int) = this
        fun build() = JVerifyUIConfig()
    }
}
