/*
 * Turns raw touches on this layout into clock-screen callbacks for a registered
 * FullscreenclockListener. Each constructor builds one GestureDetectorCompat: its gesture listener
 * forwards vertical scroll distances, and its double-tap listener reports a finished double tap.
 * onTouchEvent reports every release or cancel itself, then hands the event to that detector.
 * Callbacks are dropped until setFullscreenclockListener is called.
 */
package com.evdarix.deskclock.bedside

import android.content.Context
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.RelativeLayout

class GestureDetectorView : RelativeLayout {
    private var scrolling = false
    /**
     * Null until setFullscreenclockListener runs; each forwarding site copies it into a local and
     * checks it first.
     */
    private var fullscreenclockListener: FullscreenclockListener? = null
    private var gestureDetector: GestureDetectorCompat? = null

    interface FullscreenclockListener {
        fun onDoubleTap()
        /**
         * distanceY is the change in Y since the previous scroll callback, not since the first
         * event, and is positive when the finger moves up; the horizontal distance is never passed
         * on.
         */
        fun onScroll(motionEvent: MotionEvent, e2: MotionEvent, distanceY: Float)
        fun onSingleTap()
    }

    companion object {
        private val TAG = GestureDetectorView::class.java.simpleName
    }

    /**
     * Only constructors taking an AttributeSet exist, so the view comes from a layout; both build
     * the detector, which the non-null assertions in onTouchEvent rely on.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupGestureDetectors(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupGestureDetectors(context)
    }

    private fun setupGestureDetectors(context: Context) {
        gestureDetector = GestureDetectorCompat(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent) {}

            // Returning true makes the detector report the down as handled, which lets the view
            // keep receiving the rest of the gesture.
            override fun onDown(motionEvent: MotionEvent): Boolean {
                scrolling = false
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return true
            }

            override fun onScroll(motionEvent: MotionEvent, motionEvent2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val fullscreenclockListener = fullscreenclockListener
                if (fullscreenclockListener != null) {
                    fullscreenclockListener.onScroll(motionEvent, motionEvent2, distanceY)
                }
                scrolling = true
                return true
            }

            override fun onLongPress(motionEvent: MotionEvent) {}

            override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                return true
            }
        })
        // With this listener attached, the detector waits out the double-tap timeout before
        // confirming a single tap; that confirmation is ignored here, because single taps are
        // reported from onTouchEvent instead.
        gestureDetector!!.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(motionEvent: MotionEvent): Boolean {
                return true
            }

            override fun onDoubleTap(motionEvent: MotionEvent): Boolean {
                return true
            }

            override fun onDoubleTapEvent(motionEvent: MotionEvent): Boolean {
                // This fires when the second tap is released, not when it lands.
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    val fullscreenclockListener = fullscreenclockListener
                    if (fullscreenclockListener != null) {
                        fullscreenclockListener.onDoubleTap()
                    }
                }
                return true
            }
        })
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            // The release is reported for every gesture, including scrolls and double taps, and
            // before the detector sees the event.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val fullscreenclockListener = fullscreenclockListener
                if (fullscreenclockListener != null)
                    fullscreenclockListener.onSingleTap()
            }
        }

        // The check above does not return, so every event, including the release just reported,
        // still reaches the detector, and its result becomes this view's result.
        return gestureDetector!!.onTouchEvent(motionEvent)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    fun setFullscreenclockListener(listener: FullscreenclockListener) {
        fullscreenclockListener = listener
    }
}
