/*
 * Shows a full-window loading indicator over an activity's content, optionally with a dimmed
 * background and blocking touches, and removes it later. showOverlayDelayed builds a new container
 * and indicator view, then posts the attach step to a main-thread handler after the given delay.
 * show and showOverlay are zero-delay shortcuts to it. hide cancels an attach step that has not
 * run yet and posts the removal on the same handler. The container, indicator and animation are
 * instance fields shared by the add and remove steps, so each instance tracks only the overlay
 * from its latest show call.
 */
package com.pridalio.android.gamebase.imagenotice.loading

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.imagenoticesupport.dpToPx

/**
 * Loading Overlay UI.
 */
internal open class LoadingOverlay {
    private var container: FrameLayout? = null
    private var loadingImage: View? = null
    private var animation: AnimationDrawable? = null
    private val handler = Handler(Looper.getMainLooper())
    private var pendingAdd: Runnable? = null

    private val loadingResId: Int
        get() = R.drawable.gamebase_member_webview_login_loading_animation

    /**
     * Subclasses can override this to supply a different indicator. addOverlay casts the view's
     * background to AnimationDrawable, so a replacement's background must be one, or null, in
     * which case no animation starts.
     */
    open fun createLoadingView(activity: Activity): View? {
        return ImageView(activity).apply {
            setBackgroundResource(loadingResId)
        }
    }

    fun show(activity: Activity) = showOverlay(activity, false, false)

    fun showOverlay(activity: Activity, disableBackInput: Boolean, withDimmedBg: Boolean) {
        showOverlayDelayed(activity, disableBackInput, withDimmedBg, 0L)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showOverlayDelayed(
        activity: Activity,
        disableBackInput: Boolean,
        withDimmedBg: Boolean,
        delayMillis: Long
    ) {
        // These fields replace any from an earlier call, so hide only reaches the overlay created
        // by the most recent show.
        container = FrameLayout(activity)
        loadingImage = createLoadingView(activity)

        // The runnable is kept so hide can cancel it. Even with delayMillis 0 it runs on a later
        // main-loop pass, never inline.
        pendingAdd = Runnable {
            addOverlay(activity, this, withDimmedBg, disableBackInput)
        }.also { handler.postDelayed(it, delayMillis) }
    }

    private fun addOverlay(
        activity: Activity,
        overlay: LoadingOverlay,
        withDimmedBg: Boolean,
        disableBackInput: Boolean
    ) {
        // addContentView puts the container on top of the activity's existing content, filling the
        // window.
        activity.addContentView(
            overlay.container,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val bgColor = if (withDimmedBg) Color.parseColor("#50000000") else Color.TRANSPARENT
        overlay.container?.setBackgroundColor(bgColor)

        // The listener returns true for every event, so touches never reach the views beneath the
        // overlay.
        if (disableBackInput) {
            overlay.container?.setOnTouchListener { v, e -> consumeTouch(v, e) }
        }

        val size = dpToPx(activity, 35).toInt()
        overlay.container?.addView(
            overlay.loadingImage,
            FrameLayout.LayoutParams(size, size, Gravity.CENTER)
        )

        // The animation is stored on the instance so removeOverlay can stop it later.
        overlay.animation = (overlay.loadingImage?.background as AnimationDrawable?)
        overlay.animation?.start()
    }

    fun hide() {
        // A delayed add that has not run yet is cancelled, so it cannot leave the overlay behind.
        pendingAdd?.let { handler.removeCallbacks(it) }
        // Posting runs the removal on the main thread, after messages already queued on this
        // handler.
        handler.post {
            removeOverlay(this)
        }
    }

    /**
     * Stops the animation, hides the container and detaches it. If the overlay was never attached,
     * parent is null and the final detach does nothing.
     */
    private fun removeOverlay(overlay: LoadingOverlay) {
        overlay.animation?.stop()
        overlay.container?.visibility = View.INVISIBLE
        overlay.container?.removeView(overlay.loadingImage)
        (overlay.container?.parent as ViewManager?)?.removeView(overlay.container)
    }

    private fun consumeTouch(v: View, e: MotionEvent): Boolean {
        return true
    }
}
