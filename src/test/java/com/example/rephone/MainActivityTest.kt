/*
 * Drives MainActivity under Robolectric and checks several things: the switch and threshold values
 * it loads from block_config, the keys they write back, the list-editing buttons, and the
 * call-screening role request. Role state comes from ShadowRoleManager, where holdRole makes this
 * package the holder. Without that, opening the activity starts a role request, which the tests
 * answer through receiveResult. Toasts are checked through ShadowToast, which reports the latest
 * one.
 */
package com.example.rephone

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import android.widget.Button
import android.widget.EditText
import android.widget.Switch


import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowRoleManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val sp: SharedPreferences = RuntimeEnvironment.getApplication()
        .getSharedPreferences("block_config", Context.MODE_PRIVATE)

    /**
     * setup runs create, start and resume, so anything the activity does at startup, such as
     * asking for the role, has already happened by the time this returns.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun holdRole() = ShadowRoleManager.addRoleHolder(
        RoleManager.ROLE_CALL_SCREENING, "com.example.rephone", Process.myUserHandle())

    /**
     * Switch is a Button subclass, so this helper also toggles switches.
     */
    private fun MainActivity.click(id: Int) = findViewById<Button>(id).performClick()

    private fun MainActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun opensWithDefaultsThenWithSavedSettings() {
        // The defaults are: main switch, contact whitelist and spam check on; strange-mobile
        // blocking and area white mode off; threshold 3.
        var activity = open()
        assertTrue(activity.findViewById<Switch>(R.id.sw_main_switch).isChecked)
        assertTrue(activity.findViewById<Switch>(R.id.sw_contact_white).isChecked)
        assertFalse(activity.findViewById<Switch>(R.id.sw_block_strange_mobile).isChecked)
        assertFalse(activity.findViewById<Switch>(R.id.sw_area_white_mode).isChecked)
        assertTrue(activity.findViewById<Switch>(R.id.sw_enable_spam_check).isChecked)
        assertEquals("3", activity.findViewById<EditText>(R.id.et_spam_threshold).text.toString())

        // A single commit writes all six keys before the reopen, so the new instance loads them.
        sp.edit().putBoolean("switch_enable", false).putBoolean("contact_white_enable", false)
            .putBoolean("block_strange_mobile", true).putBoolean("area_white_mode", true)
            .putBoolean("enable_spam_check", false).putInt("spam_threshold", 7).commit()
        activity = open()
        assertFalse(activity.findViewById<Switch>(R.id.sw_main_switch).isChecked)
        assertFalse(activity.findViewById<Switch>(R.id.sw_contact_white).isChecked)
        assertTrue(activity.findViewById<Switch>(R.id.sw_block_strange_mobile).isChecked)
        assertTrue(activity.findViewById<Switch>(R.id.sw_area_white_mode).isChecked)
        assertFalse(activity.findViewById<Switch>(R.id.sw_enable_spam_check).isChecked)
        assertEquals("7", activity.findViewById<EditText>(R.id.et_spam_threshold).text.toString())
    }

    @Test
    fun asksForTheRoleWhenNotHeldAndToastsTheOutcome() {
        val activity = open()
        // Takes the role request queued at startup; its action shows the activity asked for the
        // call-screening role.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.action)

        // Sending RESULT_CANCELED back runs the activity's result handling, which toasts the
        // not-granted warning.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("⚠️未授予呼叫筛选权限，来电拦截不会生效", ShadowToast.getTextOfLatestToast())
        activity.click(R.id.btn_check_role)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("❌权限状态"))

        // The role is made held before the reset click, so the later status check reports it
        // granted; btn_reset_role still starts a fresh request.
        holdRole()
        activity.click(R.id.btn_reset_role)
        val again = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, null)
        assertEquals("✅已授予呼叫筛选权限，拦截可用", ShadowToast.getTextOfLatestToast())
        activity.click(R.id.btn_check_role)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("✅权限状态"))
    }

    @Test
    fun doesNotAskWhenTheRoleIsHeld() {
        holdRole()
        assertNull(shadowOf(open()).nextStartedActivityForResult)
    }

    @Test
    fun switchesSaveTheirKeys() {
        val activity = open()
        // Each click flips the switch and saves its key at once. The main switch also toasts its
        // new state.
        activity.click(R.id.sw_main_switch)
        assertFalse(sp.getBoolean("switch_enable", true))
        assertEquals("拦截关闭", ShadowToast.getTextOfLatestToast())
        activity.click(R.id.sw_main_switch)
        assertTrue(sp.getBoolean("switch_enable", false))
        assertEquals("拦截已开启", ShadowToast.getTextOfLatestToast())

        activity.click(R.id.sw_contact_white)
        activity.click(R.id.sw_block_strange_mobile)
        activity.click(R.id.sw_area_white_mode)
        activity.click(R.id.sw_enable_spam_check)
        assertFalse(sp.getBoolean("contact_white_enable", true))
        assertTrue(sp.getBoolean("block_strange_mobile", false))
        assertTrue(sp.getBoolean("area_white_mode", false))
        assertFalse(sp.getBoolean("enable_spam_check", true))
    }

    @Test
    fun thresholdIsSavedWhenFocusLeaves() {
        val activity = open()
        val field = activity.findViewById<EditText>(R.id.et_spam_threshold)
        // The value is saved only when focus leaves. Non-numeric text such as "abc" saves 3 rather
        // than keeping the earlier 5.
        field.requestFocus()
        field.setText("5")
        field.clearFocus()
        assertEquals(5, sp.getInt("spam_threshold", 0))
        assertEquals("阈值=5", ShadowToast.getTextOfLatestToast())

        field.requestFocus()
        field.setText("abc")
        field.clearFocus()
        assertEquals(3, sp.getInt("spam_threshold", 0))
    }

    @Test
    fun provinceBlacklistAddsAndClears() {
        val activity = open()
        // With empty input, no key is written. Input is trimmed, so " 江苏 " is stored as 江苏, and
        // entries keep insertion order. Clearing stores "[]" rather than removing the key.
        activity.click(R.id.btn_add_province)
        assertNull(sp.getString("block_province_list", null))

        activity.type(R.id.et_block_province, "广东")
        activity.click(R.id.btn_add_province)
        activity.type(R.id.et_block_province, " 江苏 ")
        activity.click(R.id.btn_add_province)
        assertEquals("[\"广东\",\"江苏\"]", sp.getString("block_province_list", null))

        activity.click(R.id.btn_clear_province)
        assertEquals("[]", sp.getString("block_province_list", null))
    }

    @Test
    fun areaCodesGoToTheBlackListOrInWhiteModeTheWhiteList() {
        val activity = open()
        // The area white mode switch decides which list receives the code. The other list is left
        // unchanged.
        activity.click(R.id.btn_add_area)
        assertNull(sp.getString("area_black_list", null))

        activity.type(R.id.et_area_code, "0571")
        activity.click(R.id.btn_add_area)
        assertEquals("[\"0571\"]", sp.getString("area_black_list", null))

        activity.click(R.id.sw_area_white_mode)
        activity.type(R.id.et_area_code, "010")
        activity.click(R.id.btn_add_area)
        assertEquals("[\"010\"]", sp.getString("area_white_list", null))
        assertEquals("[\"0571\"]", sp.getString("area_black_list", null))
    }

    @Test
    fun phoneBlacklistAddsNonEmptyNumbers() {
        val activity = open()
        // An empty number is ignored. After a successful add, the field is cleared.
        activity.click(R.id.btn_add_phone)
        assertNull(sp.getString("phone_list", null))

        activity.type(R.id.et_black_phone, "13800138000")
        activity.click(R.id.btn_add_phone)
        assertEquals("[\"13800138000\"]", sp.getString("phone_list", null))
        assertEquals("", activity.findViewById<EditText>(R.id.et_black_phone).text.toString())
    }

    @Test
    fun openLogStartsTheLogScreen() {
        // With the role already held, no role request is queued, so the next started activity is
        // the log screen.
        holdRole()
        val activity = open()
        activity.click(R.id.btn_open_log)
        assertEquals(LogActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
