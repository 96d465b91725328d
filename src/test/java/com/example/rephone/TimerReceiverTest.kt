/*
 * Sends broadcasts to this package and checks the switch_enable value they leave behind. broadcast
 * idles the main looper so the receiver has run, and returns null while the key is absent. An
 * unrelated action leaves the key as it was, whether absent or false, while the close and open
 * timer actions write false and true.
 */
package com.example.rephone

import android.content.Context
import android.content.Intent
import android.os.Looper


import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerReceiverTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val sp = context.getSharedPreferences("block_config", Context.MODE_PRIVATE)

    private fun broadcast(action: String): Boolean? {
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        return if (sp.contains("switch_enable")) sp.getBoolean("switch_enable", false) else null
    }

    @Test
    fun timerActionsTurnBlockingOffAndOn() {
        assertEquals(null, broadcast("SOME_OTHER_ACTION"))
        assertEquals(false, broadcast("TIMER_CLOSE_BLOCK"))
        assertEquals(false, broadcast("SOME_OTHER_ACTION"))
        assertEquals(true, broadcast("TIMER_OPEN_BLOCK"))
    }
}
