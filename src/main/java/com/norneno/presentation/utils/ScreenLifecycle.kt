package com.norneno.presentation.utils

import android.app.Activity
import android.view.View
import android.view.WindowManager

/**
 * While the screen is started, the window resizes for the keyboard, so the screen's fields stay
 * above it. The window's previous mode comes back on stop.
 */
class ScreenLifecycle(private val activity: Activity, private val view: View) {
    /**
     * Non-null only between onStart and onStop, so it also tells whether the screen is started.
     */
    private var previousMode: Int? = null

    fun onStart() {
        previousMode = activity.window.attributes.softInputMode
        applyResize()
    }

    fun onStop() {
        // A stop without a start, or a second stop, leaves the window's mode alone.
        val mode = previousMode ?: return
        activity.window.setSoftInputMode(mode)
        previousMode = null
    }

    /**
     * A configuration change can reset the window, so a started screen sets its mode again.
     */
    fun onConfigurationChanged() {
        if (previousMode != null) {
            applyResize()
        }
    }

    private fun applyResize() {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        view.requestLayout()
    }
}
