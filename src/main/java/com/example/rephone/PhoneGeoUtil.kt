package com.example.rephone

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder

import java.util.Locale

object PhoneGeoUtil {
    private val phoneUtil = PhoneNumberUtil.getInstance()
    private val geocoder = PhoneNumberOfflineGeocoder.getInstance()

    // The geocoder names these regions without a suffix, e.g. 广西南宁市.
    private val regionsWithoutSuffix = listOf("内蒙古", "广西", "西藏", "宁夏", "新疆")

    /**
     * The province as a user types it into the province field, e.g. 江苏 for 江苏省常州市 or 北京 for
     * 北京市; an empty string when the number is invalid or fails to parse.
     */
    fun getPhoneProvince(phoneNum: String): String {
        return try {
            val number = phoneUtil.parse(phoneNum, "CN")
            if (phoneUtil.isValidNumber(number)) {
                // 省份取自离线归属地
                val place = geocoder.getDescriptionForNumber(number, Locale.SIMPLIFIED_CHINESE)
                regionsWithoutSuffix.firstOrNull { place.startsWith(it) }
                    ?: place.substringBefore("省").substringBefore("市")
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
                geocoder.getDescriptionForNumber(number, Locale.SIMPLIFIED_CHINESE)
            } else {
                "无效号码"
            }
        } catch (e: Exception) {
            "未知归属地"
        }
    }
}
