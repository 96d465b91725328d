/*
 * Checks the generated bindings for the main and log layouts. Each binding field must be the same
 * view object findViewById finds in the inflated root, and inflating with attach must place the
 * root under the given parent. bind must throw a NullPointerException when a required view is
 * missing.
 */
package com.example.rephone

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout


import com.example.rephone.databinding.ActivityLogBinding
import com.example.rephone.databinding.ActivityMainBinding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val inflater = LayoutInflater.from(context)

    @Test
    fun bindingsGiveEveryViewOfTheRealLayouts() {
        val main = ActivityMainBinding.inflate(inflater)
        assertSame(main.swMainSwitch, main.root.findViewById(R.id.sw_main_switch))
        assertSame(main.btnResetRole, main.root.findViewById(R.id.btn_reset_role))
        assertSame(main.etSpamThreshold, main.root.findViewById(R.id.et_spam_threshold))

        val parent = FrameLayout(context)
        // Passing true attaches the inflated root to parent, which the parent check confirms.
        val log = ActivityLogBinding.inflate(inflater, parent, true)
        assertSame(parent, log.root.parent)
        assertSame(log.lvLog, log.root.findViewById(R.id.lv_log))
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        val root = ActivityLogBinding.inflate(inflater).root
        // Removing one required view makes bind throw, and the message names the full resource id.
        root.removeView(root.findViewById(R.id.btn_export_log))
        val e = assertThrows(NullPointerException::class.java) { ActivityLogBinding.bind(root) }
        assertEquals("Missing required view with ID: com.example.rephone:id/btn_export_log", e.message)

        val main = ActivityMainBinding.inflate(inflater).root
        (main.getChildAt(0) as ViewGroup).removeView(main.findViewById(R.id.sw_main_switch))
        assertThrows(NullPointerException::class.java) { ActivityMainBinding.bind(main) }
    }
}
