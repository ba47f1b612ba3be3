package app.client.util

import android.app.Fragment
import android.content.Context
import androidx.annotation.StringRes
import app.client.ui.base.dialog.positiveButton
import app.common.ui.dialogs.builder.DialogBuilderHost
import app.common.ui.dialogs.builder.show
import by.NorneNo.MinskIpKlachekAn.R

/** Shows a dialog with the message res; block adds the buttons. */
fun Fragment.showDialog(@StringRes res: Int, block: (DialogBuilderHost) -> Unit) {
    context.showMessageDialog(res, block)
}

/** Shows a dialog with the message text; block adds the buttons. */
fun Fragment.showTextDialog(text: String, block: (DialogBuilderHost) -> Unit) {
    context.showText(text, block)
}

/** Shows the generic error message with an OK button. */
fun Fragment.showErrorDialog() {
    // The OK button's action is empty, so it only closes the dialog.
    showDialog(R.string.error_general) { builder -> builder.positiveButton { } }
}

/** Shows a dialog with the message res; block adds the buttons. */
fun Context.showMessageDialog(@StringRes res: Int, block: (DialogBuilderHost) -> Unit) {
    showText(getString(res), block)
}

/**
 * The message is set before block runs, so block only adds buttons; show then builds and shows the
 * dialog.
 */
private fun Context.showText(text: String, block: (DialogBuilderHost) -> Unit) {
    val builder = DialogBuilderHost(this)
    builder.setMessage(text)
    builder.show { block(this) }
}
