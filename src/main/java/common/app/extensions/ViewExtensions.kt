/*
 * Visibility helpers that use GONE, so a hidden view takes no space.
 */
package common.app.extensions

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
