package app.client.analytics.events

import android.util.Log

/**
 * The analytics service is not part of this program, so the events go to the log under one tag.
 */
internal object AnalyticsLog {
    const val TAG = "Analytics"

    fun event(name: String, vararg values: String) {
        // Without values the bare name is logged, so no trailing space follows it.
        if (values.isEmpty()) {
            Log.i(TAG, name)
        } else {
            Log.i(TAG, name + " " + values.joinToString(" "))
        }
    }
}
