package com.example.rephone

import com.google.i18n.phonenumbers.PhoneNumberUtil

object PhoneGeoUtil {
    private val phoneUtil = PhoneNumberUtil.getInstance()

    /**
     * This always returns an empty string, whether the number is valid, invalid or fails to parse.
     */
    fun getPhoneProvince(phoneNum: String): String {
        return try {
            val number = phoneUtil.parse(phoneNum, "CN")
            if (phoneUtil.isValidNumber(number)) {
                // 省份暂不解析，始终返回空串
                ""
            } else ""
        } catch (e: Exception) {
            ""
        }
    }

    fun getPhoneLocation(phoneNum: String): String {
        return try {
            // Numbers without a leading + are read as Chinese numbers.
            val number = phoneUtil.parse(phoneNum, "CN")
            if (phoneUtil.isValidNumber(number)) {
                "网络获取归属地"
            } else {
                "无效号码"
            }
        } catch (e: Exception) {
            "未知归属地"
        }
    }
}
