package app.common.utils

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.common.ui.dialogs.builder.DialogBuilderHost
import app.common.ui.dialogs.builder.setup

/**
 * A dialog with the message res; the callback adds what it needs and shows it.
 */
fun Context.showDialog(@StringRes res: Int, callback: (DialogBuilderHost) -> Unit) {
    val builder = DialogBuilderHost(this)
    builder.setMessage(getString(res))
    // Nothing here shows the dialog; the callback has to, for example through show.
    callback(builder)
}

/**
 * A dialog with a title and a view; the callback sets it up. Returned built, not shown.
 */
fun Context.showViewDialog(title: String, view: View, callback: (DialogBuilderHost) -> Unit): AlertDialog {
    val builder = DialogBuilderHost(this)
    builder.setTitle(title)
    builder.setView(view)
    callback(builder)
    // When the callback has not built a dialog, it is built here from what the callback set.
    return builder.dialog ?: builder.setup {}
}
