/*
 * Runs BlockCallService.onScreenCall under Robolectric and checks both the call response it
 * returns and the JSON log it leaves in block_log. Each test first writes the block_config
 * settings it needs. It then screens numbers through screen, which builds fresh call details and
 * reads the last response the shadow recorded. Before every test a loopback HTTP server starts,
 * answering spam-mark lookups from the marks map, and its URL is saved as spam_api_url so the
 * service asks it instead of the default address. The server is stopped after each test.
 */
package com.example.rephone

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.telecom.CallScreeningService.CallResponse

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CallDetailsBuilder

import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class BlockCallServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is the same block_config file the service reads, so edits here change its decisions.
     * Every edit uses commit, so the write has landed before the next screen call.
     */
    private val sp = context.getSharedPreferences("block_config", Context.MODE_PRIVATE)

    // A spam-mark lookup service on loopback: answers marks[phone], or 0.
    private val marks = mutableMapOf<String, Int>()
    private lateinit var spamServer: HttpServer

    @Before
    fun startSpamServer() {
        // Port 0 lets the system pick a free port, which is read back from spamServer.address when
        // the URL is built; the second 0 asks for the default backlog.
        spamServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        spamServer.createContext("/spam") { exchange ->
            val phone = exchange.requestURI.query.removePrefix("phone=")
            // A number with no marks entry answers "0".
            val body = (marks[phone] ?: 0).toString().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        spamServer.start()
        // Sends the service to this server's /spam path. Tests that want a failing lookup
        // overwrite this key.
        sp.edit().putString("spam_api_url", "http://127.0.0.1:${spamServer.address.port}/spam").commit()
    }

    @After
    fun stopSpamServer() = spamServer.stop(0)

    /**
     * Each call sets up a new service instance. A null number leaves the details without a handle.
     * If onScreenCall never responded, get() on the empty result fails the test, so every path
     * through the service must respond.
     */
    private fun screen(number: String?): CallResponse {
        val service = Robolectric.setupService(BlockCallService::class.java)
        val details = CallDetailsBuilder.newBuilder()
        if (number != null) details.setHandle(Uri.parse("tel:$number"))
        service.onScreenCall(details.build())
        return shadowOf(service).lastRespondToCallInput.get().callResponse
    }

    /**
     * Asserting that disallowCall and rejectCall agree means each response is either a full
     * rejection or a plain allow; the helper then reports that single flag.
     */
    private fun rejected(number: String?): Boolean {
        val response = screen(number)
        assertEquals(response.disallowCall, response.rejectCall)
        return response.disallowCall
    }

    /**
     * Parses the "logs" string as a JSON list of LogItem. The "[]" default makes a missing log
     * read as an empty list.
     */
    private fun logs(): List<BlockCallService.LogItem> = Gson().fromJson(
        context.getSharedPreferences("block_log", Context.MODE_PRIVATE).getString("logs", "[]"),
        object : TypeToken<List<BlockCallService.LogItem>>() {}.type)

    /**
     * The values pass through a Set before JSON, so duplicates collapse and the result is stored
     * as a JSON array of strings.
     */
    private fun saveList(key: String, vararg values: String) =
        sp.edit().putString(key, Gson().toJson(values.toSet())).commit()

    @Test
    fun answersEachCallAndLogsRejections() {
        saveList("phone_list", "13700001111")
        assertFalse(rejected("13800138000"))
        assertTrue(rejected("13700001111"))
        // Allowed calls add nothing to the log: after one allow and one rejection, it holds just
        // the rejected number with the manual-blacklist reason.
        assertEquals(listOf("13700001111" to "手动黑名单号码"), logs().map { it.phone to it.reason })
    }

    @Test
    fun mainSwitchOffOrNoHandleAllows() {
        saveList("phone_list", "13700001111")
        // A call with no handle is allowed even though a blacklisted number is saved and the main
        // switch is at its default.
        assertFalse(rejected(null))
        sp.edit().putBoolean("switch_enable", false).commit()
        assertFalse(rejected("13700001111"))
        assertEquals(emptyList<BlockCallService.LogItem>(), logs())
    }

    /** A contacts provider holding one number. */
    class OneContactProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores every query argument and returns a single row formatted as "+86 137-0000-1111",
         * so the service must reduce it to 13700001111 to match the screened number.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply { addRow(arrayOf("+86 137-0000-1111")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun contactsAreAllowedAndOtherMobilesRejectedWhenStrangeMobilesAreBlocked() {
        // Registers the provider under the contacts authority, so the service's contacts lookup
        // reaches it.
        Robolectric.setupContentProvider(OneContactProvider::class.java, ContactsContract.AUTHORITY)
        sp.edit().putBoolean("block_strange_mobile", true).commit()
        assertFalse(rejected("13700001111"))
        assertTrue(rejected("13800138000"))
        assertEquals("陌生手机号拦截", logs()[0].reason)

        // With contact whitelisting off, the saved contact is treated like any other strange
        // mobile and rejected.
        sp.edit().putBoolean("contact_white_enable", false).commit()
        assertTrue(rejected("13700001111"))
    }

    @Test
    fun provinceBlacklistRejectsMobilesFromThatProvince() {
        saveList("block_province_list", "江苏")
        // According to PhoneGeoUtilTest, 13912345678 maps to 江苏 and 13800138000 to 北京, so only the
        // first matches the saved province.
        assertTrue(rejected("13912345678"))
        assertEquals("归属地【江苏】在黑名单", logs()[0].reason)
        assertFalse(rejected("13800138000"))
    }

    @Test
    fun spamCountAtTheThresholdRejects() {
        // The default threshold is 3 and the check is at-or-above: 3 marks reject, 2 marks allow
        // until spam_threshold is lowered to 2. With enable_spam_check off, even 3 marks allow.
        marks["13800138000"] = 3
        marks["13700001111"] = 2
        assertTrue(rejected("13800138000"))
        assertEquals("骚扰标记次数:3 达到阈值3", logs()[0].reason)
        assertFalse(rejected("13700001111"))

        sp.edit().putInt("spam_threshold", 2).commit()
        assertTrue(rejected("13700001111"))
        sp.edit().putBoolean("enable_spam_check", false).commit()
        assertFalse(rejected("13800138000"))
    }

    @Test
    fun anUnreachableOrBrokenSpamServiceAllows() {
        marks["13800138000"] = 9
        // A 500 status with length -1 sends no body. SpamCheckUtil turns the status into -1, and
        // the call is allowed even though marks holds 9.
        spamServer.createContext("/broken") { exchange ->
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        sp.edit().putString("spam_api_url", "http://127.0.0.1:${spamServer.address.port}/broken").commit()
        assertFalse(rejected("13800138000"))
        // Once the server is stopped the port stops answering, so the lookup fails inside
        // SpamCheckUtil's catch and yields -1 again.
        spamServer.stop(0)
        sp.edit().putString("spam_api_url", "http://127.0.0.1:${spamServer.address.port}/spam").commit()
        assertFalse(rejected("13800138000"))
    }

    @Test
    fun servicePrefixesAreRejected() {
        for (number in listOf("4008001234", "95588", "96110", "0085212345678")) {
            assertTrue(number, rejected(number))
        }
        // logs()[0] is the newest entry, so this reason belongs to the last number screened.
        assertEquals("广告推销固话", logs()[0].reason)
    }

    @Test
    fun landlineAreasFollowTheBlackOrWhiteList() {
        // The black list holds a four-digit and a three-digit area code, and both are matched. In
        // black mode an unlisted code such as 0755 is allowed. In white mode the same code is
        // rejected, and the last reason logged is the not-in-white-list one.
        saveList("area_black_list", "0571", "010")
        saveList("area_white_list", "021")
        assertTrue(rejected("057112345678"))
        assertTrue(rejected("01012345678"))
        assertEquals("座机区号黑名单", logs()[0].reason)
        assertFalse(rejected("02112345678"))
        assertFalse(rejected("075512345678"))

        sp.edit().putBoolean("area_white_mode", true).commit()
        assertFalse(rejected("02112345678"))
        assertTrue(rejected("057112345678"))
        assertTrue(rejected("075512345678"))
        assertEquals("座机区号不在白名单", logs()[0].reason)
    }

    @Test
    fun theLogKeepsTheNewest500() {
        // The log holds 500 old entries. One more rejection puts the new entry first and drops the
        // last old entry, "1000499", so index 499 is "1000498".
        val old = List(500) { BlockCallService.LogItem("1000$it", "2026-01-01 00:00:00", "旧") }
        context.getSharedPreferences("block_log", Context.MODE_PRIVATE).edit()
            .putString("logs", Gson().toJson(old)).commit()
        assertTrue(rejected("4008001234"))
        val logs = logs()
        assertEquals(500, logs.size)
        assertEquals("4008001234", logs[0].phone)
        assertEquals("1000498", logs[499].phone)
    }
}
