/*
 * Turns blocking on or off by writing switch_enable in block_config according to the broadcast
 * action, the same flag MainActivity's main switch stores.
 */
package com.example.rephone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class TimerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        val sp = context.getSharedPreferences("block_config", Context.MODE_PRIVATE)
        // A null action returns early; any other action leaves the flag unchanged.
        when (intent.action ?: return) {
            "TIMER_OPEN_BLOCK" -> {
                sp.edit().putBoolean("switch_enable", true).apply()
            }
            "TIMER_CLOSE_BLOCK" -> {
                sp.edit().putBoolean("switch_enable", false).apply()
            }
        }
    }
}
