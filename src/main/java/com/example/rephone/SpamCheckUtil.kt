package com.example.rephone

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * 骚扰标记次数查询
 * 向标记查询服务（"block_config" 的 spam_api_url）询问号码被标记的次数
 */
object SpamCheckUtil {
    // 默认指向本机的查询服务（stubs/spam-mark-server）
    private const val DEFAULT_API_URL = "http://127.0.0.1:8765/spam"
    private const val TIMEOUT_MS = 3000

    // Returns -1 when no count can be had: no connection, a time-out, an error status or a body
    // that is not a number.
    suspend fun getSpamMarkCount(phone: String, context: Context): Int = withContext(Dispatchers.IO) {
        val sp = context.getSharedPreferences("block_config", Context.MODE_PRIVATE)
        val api = sp.getString("spam_api_url", DEFAULT_API_URL) ?: DEFAULT_API_URL
        try {
            val url = URL("$api?phone=" + URLEncoder.encode(phone, "UTF-8"))
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext -1
                conn.inputStream.bufferedReader().use { it.readText().trim().toIntOrNull() ?: -1 }
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            -1
        }
    }
}
