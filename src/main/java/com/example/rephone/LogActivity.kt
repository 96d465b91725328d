/*
 * Loads the block log that the screening service writes to the "block_log" preferences, shows one
 * line per entry in a ListView, and exports the same entries as a UTF-8 text file in Downloads
 * through MediaStore. The list is read once in onCreate and kept in a field. The export therefore
 * holds the entries as they were when the screen opened, not any calls blocked since then.
 */
package com.example.rephone

import android.content.ContentValues
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 日志记录页面
 * 每条日志展示拦截原因
 * 点击导出，保存到 Download 下载目录
 */
class LogActivity : AppCompatActivity() {

    /**
     * Filled in onCreate; exportLogToTxt relies on it having been set.
     */
    private var logList = listOf<BlockCallService.LogItem>() // 缓存日志数据，用于导出

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)

        supportActionBar?.title = "拦截日志记录"

        val logSp = getSharedPreferences("block_log", MODE_PRIVATE)
        val gson = Gson()

        // 读取日志
        val json = logSp.getString("logs", "[]") ?: "[]"
        val type = object : TypeToken<List<BlockCallService.LogItem>>() {}.type
        // Entries keep their stored order, newest first; null parses to an empty list.
        logList = gson.fromJson(json, type) ?: mutableListOf()

        // 展示格式 显示拦截原因
        val showArr = logList.map {
            "号码：${it.phone} | 时间：${it.time} | 拦截原因：${it.reason}"
        }

        val lv = findViewById<ListView>(R.id.lv_log)
        // simple_list_item_1 shows each formatted string in a single text line.
        lv.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, showArr)

        val btnExport = findViewById<Button>(R.id.btn_export_log)
        val btnBack = findViewById<Button>(R.id.btn_back)

        btnBack.setOnClickListener { finish() }

        // 点击：导出TXT到系统Download文件夹
        btnExport.setOnClickListener {
            exportLogToTxt()
        }
    }

    /**
     * 导出TXT文件到手机系统下载目录
     * 文件名：拦截日志_yyyyMMdd.txt
     */
    private fun exportLogToTxt() {
        // With no entries, a toast is shown and no file is created.
        if (logList.isEmpty()) {
            Toast.makeText(this, "暂无拦截日志", Toast.LENGTH_SHORT).show()
            return
        }

        // 文件名：拦截日志_yyyyMMdd.txt
        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis())
        // The name carries the day of export in yyyyMMdd form, so two exports on one day ask for
        // the same name.
        val fileName = "拦截日志_$dateStr.txt"

        // 构建日志文本内容
        val sb = StringBuilder()
        sb.append("===== 骚扰拦截日志 导出时间：${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())} =====\n\n")
        // Numbering starts at 1 for the newest entry.
        logList.forEachIndexed { i, item ->
            sb.append("${i+1}. 号码：${item.phone}  时间：${item.time}  拦截原因：${item.reason}\n")
        }
        val content = sb.toString()

        // 使用MediaStore API 写入Download目录
        val resolver = contentResolver
        val contentVal = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "text/plain")
        }

        // MediaStore.Downloads needs API 29 or later; a null URI means the entry could not be
        // created.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentVal)
        if (uri == null) {
            Toast.makeText(this, "创建下载文件失败", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // use() closes the stream after writing.
            resolver.openOutputStream(uri)?.use { os ->
                os.write(content.toByteArray(StandardCharsets.UTF_8))
            }
            Toast.makeText(this, "导出成功，保存至Download/$fileName", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            // Any failure while opening or writing is shown with the exception message.
            Toast.makeText(this, "导出失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
