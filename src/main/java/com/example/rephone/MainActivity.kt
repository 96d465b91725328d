/*
 * Settings screen for call blocking: it requests the call-screening role and stores every toggle,
 * threshold and list in the block_config SharedPreferences. onCreate binds the views and their
 * listeners first, then loadSwitchState copies saved values into the widgets. onStart requests the
 * role when it is not held, and roleRequestLauncher reports the outcome. Lists are kept as Gson
 * JSON string arrays: getSet reads one, a handler changes it in memory, and saveSet writes it back
 * whole.
 */
package com.example.rephone

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MainActivity : AppCompatActivity() {
    private lateinit var sp: SharedPreferences
    private val gson = Gson()

    // 调起系统的呼叫筛选角色授权页，返回后提示授权结果
    private val roleRequestLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code is not read; the role is queried again, so the toast shows the actual
        // state even if the page was left without a choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = getSystemService(RoleManager::class.java)
            val isHeld = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
            if (isHeld) {
                Toast.makeText(this, "✅已授予呼叫筛选权限，拦截可用", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "⚠️未授予呼叫筛选权限，来电拦截不会生效", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sp = getSharedPreferences("block_config", Context.MODE_PRIVATE)
        // initView must run first so the listeners exist; each switch whose restored state differs
        // from its layout state then fires its listener, which writes the same value back (the
        // main switch also shows a toast).
        initView()
        loadSwitchState()
    }

    // 启动页自动触发原生权限申请
    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible, so while the role is missing the request
        // page is offered again on every return.
        requestCallScreenRole()
    }

    // Android10+ 通过 RoleManager 申请呼叫筛选角色（已持有则跳过）
    private fun requestCallScreenRole() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

        // If the service is unavailable the request is skipped without any message.
        val roleManager = getSystemService(RoleManager::class.java) ?: return
        if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) return

        val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
        roleRequestLauncher.launch(intent)
    }

    /**
     * 检查当前是否拥有呼叫筛选角色
     */
    private fun checkCurrentRoleStatus() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Toast.makeText(this, "系统版本过低，不支持呼叫筛选", Toast.LENGTH_SHORT).show()
            return
        }
        val roleManager = getSystemService(RoleManager::class.java) ?: return
        if (roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)) {
            Toast.makeText(this, "✅权限状态：已获取呼叫筛选角色，来电拦截可以工作", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "❌权限状态：未获取呼叫筛选角色，拦截无效（国产ROM可能被系统限制）", Toast.LENGTH_LONG).show()
        }
    }

    private fun initView() {
        val swMain: Switch = findViewById(R.id.sw_main_switch)
        val swContactWhite: Switch = findViewById(R.id.sw_contact_white)
        val swBlockStrange: Switch = findViewById(R.id.sw_block_strange_mobile)
        val swAreaWhiteMode: Switch = findViewById(R.id.sw_area_white_mode)
        val swSpamCheck: Switch = findViewById(R.id.sw_enable_spam_check)
        val etThreshold: EditText = findViewById(R.id.et_spam_threshold)

        val etProvince: EditText = findViewById(R.id.et_block_province)
        val btnAddProvince: Button = findViewById(R.id.btn_add_province)
        val btnClearProvince: Button = findViewById(R.id.btn_clear_province)

        val etArea: EditText = findViewById(R.id.et_area_code)
        val btnAddArea: Button = findViewById(R.id.btn_add_area)
        val etPhone: EditText = findViewById(R.id.et_black_phone)
        val btnAddPhone: Button = findViewById(R.id.btn_add_phone)
        val btnOpenLog: Button = findViewById(R.id.btn_open_log)

        // 角色权限相关按钮
        val btnCheckRole: Button = findViewById(R.id.btn_check_role)
        val btnResetRole: Button = findViewById(R.id.btn_reset_role)

        // 检查权限按钮点击
        btnCheckRole.setOnClickListener {
            checkCurrentRoleStatus()
        }

        // 重新发起权限申请
        btnResetRole.setOnClickListener {
            // Unlike requestCallScreenRole, this skips the isRoleHeld check, so the page is
            // launched even when the role is already held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val roleManager = getSystemService(RoleManager::class.java) ?: return@setOnClickListener
                val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
                roleRequestLauncher.launch(intent)
            } else {
                Toast.makeText(this, "版本不支持", Toast.LENGTH_SHORT).show()
            }
        }

        // Each toggle is saved under the key that loadSwitchState reads back; apply writes
        // asynchronously.
        swMain.setOnCheckedChangeListener { _, isChecked ->
            sp.edit().putBoolean("switch_enable", isChecked).apply()
            Toast.makeText(this, if (isChecked) "拦截已开启" else "拦截关闭", Toast.LENGTH_SHORT).show()
        }
        swContactWhite.setOnCheckedChangeListener { _, isChecked ->
            sp.edit().putBoolean("contact_white_enable", isChecked).apply()
        }
        swBlockStrange.setOnCheckedChangeListener { _, isChecked ->
            sp.edit().putBoolean("block_strange_mobile", isChecked).apply()
        }
        swAreaWhiteMode.setOnCheckedChangeListener { _, isChecked ->
            sp.edit().putBoolean("area_white_mode", isChecked).apply()
        }
        swSpamCheck.setOnCheckedChangeListener { _, isChecked ->
            sp.edit().putBoolean("enable_spam_check", isChecked).apply()
        }

        etThreshold.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Any text that is not an integer, including an empty field, is stored as 3; e.g.
                // "5 " trims to 5 while "abc" becomes 3. Saving happens only when focus leaves the
                // field.
                val num = try { etThreshold.text.toString().trim().toInt() } catch (e: Exception) { 3 }
                sp.edit().putInt("spam_threshold", num).apply()
                Toast.makeText(this, "阈值=$num", Toast.LENGTH_SHORT).show()
            }
        }

        btnAddProvince.setOnClickListener {
            val pro = etProvince.text.toString().trim()
            if (pro.isEmpty()) return@setOnClickListener
            // Adding a province already in the set leaves it unchanged, though the toast still
            // appears.
            val set = getSet("block_province_list")
            set.add(pro)
            saveSet("block_province_list", set)
            etProvince.text.clear()
            Toast.makeText(this, "已拉黑省份:$pro", Toast.LENGTH_SHORT).show()
        }

        btnClearProvince.setOnClickListener {
            // Clearing writes an empty JSON array instead of removing the key, so getSet then
            // returns an empty set.
            saveSet("block_province_list", linkedSetOf())
            Toast.makeText(this, "清空归属黑名单", Toast.LENGTH_SHORT).show()
        }

        btnAddArea.setOnClickListener {
            val area = etArea.text.toString().trim()
            if (area.isEmpty()) return@setOnClickListener
            // The target list follows the mode saved at click time, so codes added in white mode
            // stay in area_white_list if the mode is later switched.
            val whiteMode = sp.getBoolean("area_white_mode", false)
            val key = if (whiteMode) "area_white_list" else "area_black_list"
            val set = getSet(key)
            set.add(area)
            saveSet(key, set)
            etArea.text.clear()
            Toast.makeText(this, "区号添加成功", Toast.LENGTH_SHORT).show()
        }

        btnAddPhone.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            if (phone.isEmpty()) return@setOnClickListener
            // Numbers are stored as typed after trimming, so one number typed in two formats
            // becomes two entries.
            val set = getSet("phone_list")
            set.add(phone)
            saveSet("phone_list", set)
            etPhone.text.clear()
            Toast.makeText(this, "号码已拉黑", Toast.LENGTH_SHORT).show()
        }

        btnOpenLog.setOnClickListener {
            startActivity(Intent(this, LogActivity::class.java))
        }
    }

    private fun loadSwitchState() {
        // Defaults apply until a key is first written: blocking, contact whitelist and spam check
        // start on, the other two off, and the threshold starts at 3.
        findViewById<Switch>(R.id.sw_main_switch).isChecked = sp.getBoolean("switch_enable", true)
        findViewById<Switch>(R.id.sw_contact_white).isChecked = sp.getBoolean("contact_white_enable", true)
        findViewById<Switch>(R.id.sw_block_strange_mobile).isChecked = sp.getBoolean("block_strange_mobile", false)
        findViewById<Switch>(R.id.sw_area_white_mode).isChecked = sp.getBoolean("area_white_mode", false)
        findViewById<Switch>(R.id.sw_enable_spam_check).isChecked = sp.getBoolean("enable_spam_check", true)
        findViewById<EditText>(R.id.et_spam_threshold).setText(sp.getInt("spam_threshold", 3).toString())
    }

    private fun getSet(key: String): MutableSet<String> {
        // getString is typed nullable even with a default, hence the second fallback; a missing
        // key yields "[]" and so an empty set.
        val json = sp.getString(key, "[]") ?: "[]"
        val type = object : TypeToken<Set<String>>() {}.type
        // A stored JSON null parses to null and is replaced by an empty set; the result is mutable
        // so callers can add to it before saving.
        return gson.fromJson(json, type) ?: linkedSetOf()
    }

    private fun saveSet(key: String, set: Set<String>) {
        sp.edit().putString(key, gson.toJson(set)).apply()
    }
}
