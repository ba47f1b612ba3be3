/*
 * Animates RecyclerView items by sliding them sideways. prepareForAdd sets a new item one measured
 * width to the left, animateAddImpl slides it back to zero, and animateRemoveImpl slides a removed
 * item one width to the right. Each animation uses the shared interpolator, the durations set in
 * init, and per-holder start delays and listeners from the base class.
 */
package com.norneno.presentation.utils.animation

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Slides added items in from the left and removed items out to the right.
 */
class SlideItemAnimator(private val interpolator: Interpolator? = LinearInterpolator()) : BaseItemAnimator() {

    init {
        supportsChangeAnimations = false

        // Both durations are 60 ms, and the add and remove animations read them.
        removeDuration = 60L
        addDuration = 60L
    }

    override fun animateRemoveImpl(holder: RecyclerView.ViewHolder?) {
        ViewCompat.animate(holder!!.itemView)
            .translationX(holder.itemView.measuredWidth.toFloat())
            .setDuration(removeDuration)
            .setInterpolator(interpolator)
            .setListener(RemoveAnimatorListener(holder))
            .setStartDelay(removeDelay(holder))
            .start()
    }

    override fun animateAddImpl(holder: RecyclerView.ViewHolder?) {
        ViewCompat.animate(holder!!.itemView)
            .translationX(0F)
            .setDuration(addDuration)
            .setInterpolator(interpolator)
            .setListener(AddAnimatorListener(holder))
            .setStartDelay(addDelay(holder))
            .start()
    }

    override fun prepareForAdd(holder: RecyclerView.ViewHolder?) {
        holder!!.itemView.alpha = 1f
        // Example: an item 1080 px wide starts at translationX -1080, and animateAddImpl moves it
        // to 0.
        holder.itemView.translationX = -holder.itemView.measuredWidth.toFloat()
    }

    override fun resetTranslation(holder: RecyclerView.ViewHolder?) {
        holder!!.itemView.translationX = 0F
    }

}
