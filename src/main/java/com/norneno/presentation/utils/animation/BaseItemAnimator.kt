/*
 * Collects the rows RecyclerView asks to remove or add in two pending lists, and on
 * runPendingAnimations hands each queued row to the subclass's animateRemoveImpl or
 * animateAddImpl. A subclass starts the view animation there and attaches a RemoveAnimatorListener
 * or AddAnimatorListener, whose onAnimationEnd detaches itself, calls resetTranslation and reports
 * the finished row back to RecyclerView. prepareForAdd runs as soon as a row is queued, so an
 * added row already sits at its starting state while it waits for the pass.
 */
package com.norneno.presentation.utils.animation

import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Queues the list's add and remove animations and runs them on runPendingAnimations; subclasses
 * say how a row animates in and out.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {

    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()

    protected abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder?)

    protected abstract fun animateAddImpl(holder: RecyclerView.ViewHolder?)

    /** Puts an added row where its add animation starts. */
    protected open fun prepareForAdd(holder: RecyclerView.ViewHolder?) {
    }

    /** Clears what the animations left on a row's view. */
    protected open fun resetTranslation(holder: RecyclerView.ViewHolder?) {
    }

    protected fun removeDelay(holder: RecyclerView.ViewHolder?): Long = 0L

    protected fun addDelay(holder: RecyclerView.ViewHolder?): Long = 0L

    /**
     * Returning true tells RecyclerView an animation is pending, so it later calls
     * runPendingAnimations; the row is only released once dispatchRemoveFinished runs.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        pendingRemovals.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        prepareForAdd(holder)
        pendingAdditions.add(holder)
        return true
    }

    /** Removals start first, then additions. */
    override fun runPendingAnimations() {
        // The queues are copied and cleared before any animation starts, so a row queued while
        // this pass runs waits for the next pass instead of changing a list that is being looped
        // over.
        val removals = ArrayList(pendingRemovals)
        val additions = ArrayList(pendingAdditions)
        pendingRemovals.clear()
        pendingAdditions.clear()
        removals.forEach { animateRemoveImpl(it) }
        additions.forEach { animateAddImpl(it) }
    }

    protected open inner class RemoveAnimatorListener(private val holder: RecyclerView.ViewHolder) : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View) {
        }

        override fun onAnimationEnd(view: View) {
            ViewCompat.animate(view).setListener(null)
            resetTranslation(holder)
            dispatchRemoveFinished(holder)
        }

        override fun onAnimationCancel(view: View) {
        }
    }

    protected open inner class AddAnimatorListener(private val holder: RecyclerView.ViewHolder) : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View) {
        }

        override fun onAnimationEnd(view: View) {
            ViewCompat.animate(view).setListener(null)
            resetTranslation(holder)
            dispatchAddFinished(holder)
        }

        override fun onAnimationCancel(view: View) {
        }
    }
}
