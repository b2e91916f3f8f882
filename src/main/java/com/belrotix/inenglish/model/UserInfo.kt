/*
 * Holds a user's profile in mutable, non-null fields with defaults, plus a nested
 * learning-statistics record. Helpers turn the gender code into a label and flatten the profile
 * into a string-keyed map.
 */
package com.belrotix.inenglish.model

class UserInfo {

    var userId = ""
    var account = ""
    var name = ""
    var avatar = ""
    var gender = ""
    var enName = "UFO"
    var userTip = "做个英语小达人"
    var registrationID = ""

    fun genderDes(): String {
        // Only the code "1" gives 女. Empty or any other value falls through to 男, the same test
        // isFemale uses.
        return if (gender == "1") {
            "女"
        }else {
            "男"
        }
    }

    fun isFemale(): Boolean {
        return gender == "1"
    }

    /**
     * Because enName starts as "UFO", this stays true unless both names are set to empty.
     */
    fun isVerified():Boolean {
        return name.isNotEmpty() || enName.isNotEmpty()
    }

    /**
     * statisticsInfo is not part of the map.
     */
    fun data(): Map<String, Any> {
        return mapOf(
            "userId" to userId,
            "account" to account,
            "name" to name,
            "avatar" to avatar,
            "userTip" to userTip,
            "registrationID" to registrationID,
            "gender" to gender,
            "enName" to enName
        )
    }

    var statisticsInfo = StatisticsInfo()

    class StatisticsInfo {
        var followersCount = 0
        var words = 0
        var statisticsId = ""
        var userId = ""
        var learnTime = "0" // 学习时间，单位s
        var updateDate = ""

        fun learnTimeDes(): String {
            return "%.2f".format(learnTime.toDouble()/3600.00)
        }

    }
}
