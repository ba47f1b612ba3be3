package app.common.ui.dialogs.builder

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Collects what a dialog shows (title, message or view, buttons, width) and builds the
 * AlertDialog from it. A button's action runs, then the dialog closes.
 */
class DialogBuilderHost(val context: Context) {
    enum class Width { WIDTH_BIG }

    private var title: String? = null
    private var message: String? = null
    private var view: View? = null
    private var width: Width? = null
    /**
     * Keyed by button slot, so setting the same button twice keeps the last; LinkedHashMap keeps
     * the order they were first set.
     */
    private val buttons = LinkedHashMap<Int, Pair<Int, () -> Unit>>()

    /** The dialog last built by show or setup. */
    var dialog: AlertDialog? = null
        private set

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setView(view: View) {
        this.view = view
    }

    fun setPositiveButton(@StringRes textRes: Int, action: () -> Unit) {
        buttons[DialogInterface.BUTTON_POSITIVE] = textRes to action
    }

    fun setNegativeButton(@StringRes textRes: Int, action: () -> Unit) {
        buttons[DialogInterface.BUTTON_NEGATIVE] = textRes to action
    }

    fun setWidth(width: Width) {
        this.width = width
    }

    internal fun build(): AlertDialog {
        // Every call makes a new AlertDialog and keeps it as dialog.
        val alertDialog = AlertDialog(context)
        title?.let { alertDialog.setTitle(it) }
        message?.let { alertDialog.setMessage(it) }
        view?.let { alertDialog.setView(it) }
        for ((which, button) in buttons) {
            // The action runs inside the click; AlertDialog dismisses itself after it.
            alertDialog.setButton(which, context.getString(button.first)) { _, _ -> button.second() }
        }
        if (width == Width.WIDTH_BIG) {
            // The window's size is set when its content is made, so make it first.
            alertDialog.create()
            // Full width; the height follows the content.
            alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog = alertDialog
        return alertDialog
    }
}

/** Lets block finish the setup, then builds and shows the dialog. */
fun DialogBuilderHost.show(block: DialogBuilderHost.() -> Unit): AlertDialog {
    // block runs before build, so everything it sets reaches the dialog.
    val alertDialog = setup(block)
    alertDialog.show()
    return alertDialog
}

/** Lets block finish the setup, then builds the dialog without showing it. */
fun DialogBuilderHost.setup(block: DialogBuilderHost.() -> Unit): AlertDialog {
    block()
    return build()
}
