/*
 * Opens LogActivity with a chosen block_log content and checks its list, its back button and its
 * export to Downloads. open writes the logs JSON only when given one, so null leaves the
 * preference absent. The activity then goes through full setup, so its views exist. The export
 * tests read MediaStore Downloads through the app's content resolver. One test swaps in a media
 * provider that refuses inserts.
 */
package com.example.rephone

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.ListView


import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LogActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun open(logs: String?): LogActivity {
        if (logs != null) {
            context.getSharedPreferences("block_log", Context.MODE_PRIVATE).edit().putString("logs", logs).commit()
        }
        return Robolectric.buildActivity(LogActivity::class.java).setup().get()
    }

    /**
     * Already stored newest first, so the displayed order equals the stored order.
     */
    private val twoEntries = """[{"phone":"4001234567","time":"2026-12-02 10:00:00","reason":"广告推销固话"},
        {"phone":"13800138000","time":"2026-12-01 09:00:00","reason":"手动黑名单号码"}]"""

    /**
     * Lists the display names of every row in Downloads; a null cursor counts as empty.
     * generateSequence ends at the first null, which is when moveToNext runs out of rows.
     */
    private fun downloads(): List<String> {
        val cursor = context.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null) ?: return emptyList()
        return cursor.use { generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList() }
    }

    @Test
    fun listsTheLogNewestFirstAndBackCloses() {
        val activity = open(twoEntries)
        val list = activity.findViewById<ListView>(R.id.lv_log)
        assertEquals(2, list.adapter.count)
        assertEquals("号码：4001234567 | 时间：2026-12-02 10:00:00 | 拦截原因：广告推销固话", list.adapter.getItem(0))
        assertEquals("号码：13800138000 | 时间：2026-12-01 09:00:00 | 拦截原因：手动黑名单号码", list.adapter.getItem(1))

        activity.findViewById<Button>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exportsTheLogIntoDownloads() {
        val activity = open(twoEntries)
        activity.findViewById<Button>(R.id.btn_export_log).performClick()

        // The file name is built from the current day in yyyyMMdd form and is checked against both
        // the toast and the row's DISPLAY_NAME.
        val name = "拦截日志_" + SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()) + ".txt"
        assertEquals("导出成功，保存至Download/$name", ShadowToast.getTextOfLatestToast())
        val resolver = context.contentResolver
        val cursor = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!
        cursor.use {
            assertTrue(it.moveToFirst())
            assertEquals(name, it.getString(1))
            // Builds the item URI from the row's _ID and reads its bytes as UTF-8. contains checks
            // the two numbered lines, which use two-space separators and each end in a newline,
            // and it allows other text around them.
            val uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, it.getLong(0).toString())
            val text = resolver.openInputStream(uri)!!.use { s -> String(s.readBytes(), Charsets.UTF_8) }
            assertTrue(text.contains("1. 号码：4001234567  时间：2026-12-02 10:00:00  拦截原因：广告推销固话\n" +
                "2. 号码：13800138000  时间：2026-12-01 09:00:00  拦截原因：手动黑名单号码\n"))
        }
    }

    @Test
    fun anEmptyLogWritesNothing() {
        open(null).findViewById<Button>(R.id.btn_export_log).performClick()
        // With no stored log, export stops at a toast and adds no row to Downloads.
        assertEquals("暂无拦截日志", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), downloads())
    }

    /** A media provider that refuses every insert. */
    class RefusingMediaProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        /**
         * A null Uri from insert is what the activity reports as the failed-to-create toast.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aFailedInsertIsToasted() {
        // Registers under MediaStore.AUTHORITY, replacing the media provider for this test only.
        Robolectric.setupContentProvider(RefusingMediaProvider::class.java, MediaStore.AUTHORITY)
        open(twoEntries).findViewById<Button>(R.id.btn_export_log).performClick()
        assertEquals("创建下载文件失败", ShadowToast.getTextOfLatestToast())
    }
}
