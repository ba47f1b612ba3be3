/*
 * Lets callers show and hide a busy indicator without knowing the view.
 */
package com.norneno.presentation.base.view

interface ProgressView {
    fun showProgress()

    fun hideProgress()
}
