/*
 * Extends the default item animator so that a row holder implementing Holder can supply its own
 * Animator for changes. Such animators start at once, are tracked in running and counted by
 * isRunning, so RecyclerView waits for them. When one ends, its holders are reported finished, and
 * once nothing runs, the whole batch is.
 */
package com.evdarix.deskclock

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView

/** The alarm list's item animator; a row whose holder supplies a change animation runs that one. */
class AlarmItemAnimator : DefaultItemAnimator() {
    private val running = ArrayList<Animator>()

    /** A row holder that may animate its own changes; null leaves the default animation. */
    interface Holder {
        fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder, duration: Long): Animator?
        fun animateChangeWithPayloads(payloads: MutableList<Any>?, fromLeft: Int, fromTop: Int, toLeft: Int,
                                      toTop: Int, duration: Long): Animator?
    }

    fun disableChangeAnimations() {
        supportsChangeAnimations = false
    }

    fun disableMoveAnimations() {
        // With a zero move duration, moved rows take no time to reach their places.
        moveDuration = 0
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
                               preInfo: ItemHolderInfo, postInfo: ItemHolderInfo): Boolean {
        val holder = newHolder as? Holder ?: return super.animateChange(oldHolder, newHolder, preInfo, postInfo)
        // The same holder for old and new means an in-place rebind, so it animates from the old
        // position to the new one; otherwise it animates between the two holders.
        val animator = (if (oldHolder === newHolder) holder.animateChangeWithPayloads(null, preInfo.left, preInfo.top,
                postInfo.left, postInfo.top, changeDuration) else holder.animateChange(oldHolder, newHolder, changeDuration))
                ?: return super.animateChange(oldHolder, newHolder, preInfo, postInfo)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                running.remove(animation)
                dispatchAnimationFinished(newHolder)
                // Reported separately only when the holders differ, so no holder is finished
                // twice.
                if (oldHolder !== newHolder) dispatchAnimationFinished(oldHolder)
                if (!isRunning) dispatchAnimationsFinished()
            }
        })
        running.add(animator)
        animator.start()
        // False: the animation has already started, so no runPendingAnimations call is requested.
        return false
    }

    override fun isRunning(): Boolean = super.isRunning() || running.isNotEmpty()

    override fun endAnimations() {
        // Copied first, because ending an animator runs onAnimationEnd, which removes it from
        // running during the iteration.
        running.toList().forEach { it.end() }
        super.endAnimations()
    }
}
