/*
 * Screens each incoming call by running a fixed chain of checks against settings stored as
 * booleans, an int and JSON string sets in the "block_config" preferences. The first rule that
 * matches rejects the call and prepends a reason entry to a JSON log in "block_log". A call that
 * passes every rule is allowed. Contacts are checked before any blocking rule, and each step
 * responds and returns, so the order of the steps decides which rule wins. Settings are read again
 * on every call, so a change applies from the next call.
 */
package com.example.rephone

import android.content.SharedPreferences
import android.provider.ContactsContract
import android.telecom.Call
import android.telecom.CallScreeningService

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.runBlocking

/**
 * 通话拦截服务
 * 含：来电监听+拦截+日志+白名单+屏蔽规则+骚扰标记次数拦截
 */
class BlockCallService : CallScreeningService() {

    // 本地 SP 实例
    private val sp: SharedPreferences by lazy {
        getSharedPreferences("block_config", MODE_PRIVATE)
    }
    /**
     * Separate file for the log; LogActivity reads the same "logs" key from it.
     */
    private val logSp: SharedPreferences by lazy {
        getSharedPreferences("block_log", MODE_PRIVATE)
    }
    private val gson = Gson()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    // 拦截日志实体
    data class LogItem(
        val phone: String,
        val time: String,
        val reason: String = ""
    )

    // 读取开关
    private fun isBlockEnable(): Boolean = sp.getBoolean("switch_enable", true)

    // 读取手动黑名单
    private fun getBlockPhoneSet(): Set<String> {
        // A missing key falls back to "[]", an empty set, so that rule never matches.
        val json = sp.getString("phone_list", "[]") ?: "[]"
        return parseSet(json)
    }

    // 座机区号黑名单
    private fun getBlockAreaSet(): Set<String> {
        val json = sp.getString("area_black_list", "[]") ?: "[]"
        return parseSet(json)
    }

    // 座机区号白名单
    private fun getWhiteAreaSet(): Set<String> {
        val json = sp.getString("area_white_list", "[]") ?: "[]"
        return parseSet(json)
    }

    /**
     * False by default, which puts landlines in blacklist mode; in white mode an empty white set
     * rejects every landline that reaches step 7.
     */
    private fun isWhiteAreaMode(): Boolean = sp.getBoolean("area_white_mode", false)
    private fun contactWhiteListEnable(): Boolean = sp.getBoolean("contact_white_enable", true)

    // 屏蔽所有陌生手机号
    private fun blockAllStrangeMobile(): Boolean = sp.getBoolean("block_strange_mobile", false)

    // 屏蔽归属地集合
    private fun getBlockProvinceSet(): Set<String> {
        val json = sp.getString("block_province_list", "[]") ?: "[]"
        return parseSet(json)
    }

    // 骚扰标记拦截 读取本地配置
    private fun getSpamThreshold(): Int = sp.getInt("spam_threshold", 3)
    /**
     * With the default threshold of 3, a mobile number marked 3 or more times is rejected when
     * nothing is configured.
     */
    private fun enableSpamCheck(): Boolean = sp.getBoolean("enable_spam_check", true)

    // 工具：解析本地SP的Set字符串
    private fun parseSet(json: String): Set<String> {
        // The TypeToken keeps the generic Set<String> type for Gson at runtime.
        val type = object : TypeToken<Set<String>>() {}.type
        // A stored "null" parses to null and becomes an empty set; malformed JSON throws from
        // Gson.
        return gson.fromJson<Set<String>>(json, type) ?: mutableSetOf()
    }

    // 保存拦截日志 存储拦截原因
    private fun saveBlockLog(phone: String, reason: String = "常规拦截") {
        val time = dateFormat.format(System.currentTimeMillis())
        val logJson = logSp.getString("logs", "[]") ?: "[]"
        val type = object : TypeToken<MutableList<LogItem>>() {}.type
        // The whole list is read, changed and rewritten on each rejected call.
        val logList = gson.fromJson<MutableList<LogItem>>(logJson, type) ?: mutableListOf()

        // Newest entry goes first, so trimming the end drops the oldest one and keeps at most 500
        // entries.
        logList.add(0, LogItem(phone, time, reason))
        if (logList.size > 500) logList.removeLast()

        // apply() writes in the background without waiting.
        logSp.edit().putString("logs", gson.toJson(logList)).apply()
    }

    // 判断：号码是否在通讯录白名单
    private fun isInContacts(phoneNumber: String): Boolean {
        // With the contact whitelist off, no number counts as a contact, so step 1 never allows a
        // call.
        if (!contactWhiteListEnable()) return false
        val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
        // Reads every phone number in the contacts and scans them in a row; a null cursor means no
        // match.
        val cursor = contentResolver.query(uri, projection, null, null, null) ?: return false
        // Digits only, e.g. "+86 138-0000-0000" becomes "8613800000000".
        val cleanTarget = phoneNumber.replace("[^0-9]".toRegex(), "")
        while (cursor.moveToNext()) {
            val contactNum = cursor.getString(0).replace("[^0-9]".toRegex(), "")
            // Suffix matching in either direction lets a stored "8613800000000" match an incoming
            // "13800000000". It needs 7 digits, the shortest local number, on both sides; a
            // shorter number such as 10086 matches only itself, and one without digits nothing.
            if (contactNum.isNotEmpty() && (contactNum == cleanTarget || minOf(contactNum.length, cleanTarget.length) >= 7 &&
                    (contactNum.endsWith(cleanTarget) || cleanTarget.endsWith(contactNum)))) {
                // The cursor is closed on both the match exit and the end of the scan.
                cursor.close()
                return true
            }
        }
        cursor.close()
        return false
    }

    /**
     * 系统来电监听核心回调
     */
    override fun onScreenCall(callDetails: Call.Details) {
        // 总开关关闭放行
        if (!isBlockEnable()) {
            // With the master switch off, every call is allowed and nothing is logged.
            allowCall(callDetails)
            return
        }

        val phoneUri = callDetails.handle
        // For a tel: handle this is the number as the system gave it; a null handle lets the call
        // through.
        val numberRaw = phoneUri?.schemeSpecificPart
        if (numberRaw == null) {
            allowCall(callDetails)
            return
        }

        // cleanPhone is used for logging and the mobile test, while the contact, province, spam,
        // blacklist and prefix checks all use the raw string.
        val cleanPhone = numberRaw.replace("[^0-9]".toRegex(), "")
        // Mobile means 11 digits starting with 1, after an "86" country code if there is one.
        val isMobile = cleanPhone.removePrefix("86").let { it.length == 11 && it.startsWith("1") }

        // 1、通讯录白名单直接放行
        if (isInContacts(numberRaw)) {
            allowCall(callDetails)
            return
        }

        // 2、陌生手机号 一刀切规则
        if (blockAllStrangeMobile() && isMobile) {
            // When on, every mobile number that is not a contact is rejected here, so steps 3 and
            // 4 never see a mobile number.
            reject(callDetails, cleanPhone, "陌生手机号拦截")
            return
        }

        // 3、归属地黑名单 手机号专属
        if (isMobile) {
            val province = PhoneGeoUtil.getPhoneProvince(numberRaw)
            val blockProvinceSet = getBlockProvinceSet()
            // Exact string match of the looked-up province against the stored set.
            if (blockProvinceSet.contains(province)) {
                reject(callDetails, cleanPhone, "归属地【$province】在黑名单")
                return
            }
        }

        // 4、骚扰标记次数拦截
        if (enableSpamCheck() && isMobile) {
            // runBlocking holds the screening callback until the mark count returns.
            val spamCount = runBlocking {
                SpamCheckUtil.getSpamMarkCount(numberRaw, this@BlockCallService)
            }
            val threshold = getSpamThreshold()
            // A count of -1 is ignored and the call goes on to the later steps.
            if (spamCount != -1 && spamCount >= threshold) {
                reject(callDetails, cleanPhone, "骚扰标记次数:$spamCount 达到阈值$threshold")
                return
            }
        }

        // 5、手动黑名单精准拦截
        val blockPhoneSet = getBlockPhoneSet()
        // Exact match on the raw number, so stored entries must use the same format;
        // "+8613800000000" does not match "13800000000".
        if (blockPhoneSet.contains(numberRaw)) {
            reject(callDetails, cleanPhone, "手动黑名单号码")
            return
        }

        // 6、通用广告推销规则：400/95/96/00开头号码拦截
        if (
            numberRaw.startsWith("400") ||
            numberRaw.startsWith("95") ||
            numberRaw.startsWith("96") ||
            numberRaw.startsWith("00")
        ) {
            reject(callDetails, cleanPhone, "广告推销固话")
            return
        }

        // 7、座机区号判定
        val isLandline = numberRaw.startsWith("0") && cleanPhone.length in 7..13
        if (isLandline) {
            val whiteSet = getWhiteAreaSet()
            val blackSet = getBlockAreaSet()
            val currentArea = extractAreaCode(numberRaw)

            if (isWhiteAreaMode()) {
                if (!whiteSet.contains(currentArea)) {
                    reject(callDetails, cleanPhone, "座机区号不在白名单")
                    return
                }
            } else {
                if (blackSet.contains(currentArea)) {
                    reject(callDetails, cleanPhone, "座机区号黑名单")
                    return
                }
            }
        }

        // 全部检测通过 正常放行
        allowCall(callDetails)
    }

    // 提取标准座机区号
    private fun extractAreaCode(phone: String): String {
        // Numbers starting with "02" give three characters and all others give four, e.g.
        // "05711234567" gives "0571"; the caller guarantees at least 7 characters.
        return when {
            phone.startsWith("010") -> "010"
            phone.startsWith("021") -> "021"
            phone.startsWith("022") -> "022"
            phone.startsWith("023") -> "023"
            phone.startsWith("02") -> phone.substring(0, 3)
            else -> phone.substring(0, 4)
        }
    }

    // 执行拦截
    private fun reject(details: Call.Details, phone: String, reason: String = "") {
        // The log is written before the system gets the response.
        saveBlockLog(phone, reason)
        // The call is blocked and rejected, but it still shows in the call log and raises a
        // notification.
        respondToCall(details, CallResponse.Builder()
            .setDisallowCall(true)
            .setRejectCall(true)
            .setSkipCallLog(false)
            .setSkipNotification(false)
            .build())
    }

    // 正常放行
    private fun allowCall(details: Call.Details) {
        // A default response with no flags set lets the call through.
        respondToCall(details, CallResponse.Builder().build())
    }
}
