package app.client.ui.base.dialog

import app.common.ui.dialogs.builder.DialogBuilderHost
import by.NorneNo.MinskIpKlachekAn.R

/** Adds an OK button that runs action. */
fun DialogBuilderHost.positiveButton(action: () -> Unit) {
    // The dialog closes after action runs, so an empty action only dismisses it.
    setPositiveButton(R.string.ok, action)
}

/** Adds a Cancel button that runs action. */
fun DialogBuilderHost.negativeButton(action: () -> Unit) {
    setNegativeButton(R.string.cancel, action)
}
