/*
 * Checks PhoneGeoUtil on sample numbers: getPhoneLocation gives province and city, and
 * getPhoneProvince gives the short province name. A five-digit number is reported as invalid and a
 * non-digit string as unknown; both give an empty province.
 */
package com.example.rephone

import org.junit.Assert.assertEquals
import org.junit.Test

class PhoneGeoUtilTest {

    @Test
    fun provinceAndPlaceOfANumber() {
        assertEquals("江苏省常州市", PhoneGeoUtil.getPhoneLocation("13912345678"))
        assertEquals("江苏", PhoneGeoUtil.getPhoneProvince("13912345678"))
        assertEquals("北京", PhoneGeoUtil.getPhoneProvince("13800138000"))
        assertEquals("广西", PhoneGeoUtil.getPhoneProvince("13005921234"))
        assertEquals("内蒙古", PhoneGeoUtil.getPhoneProvince("13015171234"))

        assertEquals("无效号码", PhoneGeoUtil.getPhoneLocation("12345"))
        assertEquals("", PhoneGeoUtil.getPhoneProvince("12345"))
        assertEquals("未知归属地", PhoneGeoUtil.getPhoneLocation("号码"))
        assertEquals("", PhoneGeoUtil.getPhoneProvince("号码"))
    }
}
