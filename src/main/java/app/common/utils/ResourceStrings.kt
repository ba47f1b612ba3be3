package app.common.utils

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes

/**
 * Strings of the app's resources without a context at hand; App gives it one on start.
 */
@SuppressLint("StaticFieldLeak")
object ResourceStrings {
    private lateinit var context: Context

    fun init(context: Context) {
        // The application context outlives any activity, so keeping it holds no activity.
        this.context = context.applicationContext ?: context
    }

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    /**
     * zeroResId names a string ending in "_zero"; the one used is the sibling ending in "_zero",
     * "_one" or "_other" for the count, formatted with formatArgs.
     */
    fun getQuantityString(@StringRes zeroResId: Int, count: Int, vararg formatArgs: Any): String {
        val resources = context.resources
        val suffix = when (count) {
            0 -> "_zero"
            1 -> "_one"
            else -> "_other"
        }
        // Example: count 5 with a string named items_zero uses items_other.
        val name = resources.getResourceEntryName(zeroResId).removeSuffix("_zero") + suffix
        // A missing sibling gives id 0, and getString then throws.
        val resId = resources.getIdentifier(name, "string", resources.getResourcePackageName(zeroResId))
        return String.format(resources.getString(resId), *formatArgs)
    }
}
