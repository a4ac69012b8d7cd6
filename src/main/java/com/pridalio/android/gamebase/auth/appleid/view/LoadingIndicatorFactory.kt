/*
 * Builds the view that the loading overlay shows. On devices with spare memory it uses an
 * ImageView whose background is an animation drawable; otherwise it uses a plain indeterminate
 * ProgressBar.
 */
package com.pridalio.android.gamebase.auth.appleid.view

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.imagenotice.loading.LoadingOverlay

internal class LoadingIndicatorFactory : LoadingOverlay() {
    override fun createLoadingView(activity: Activity): View {
        return if (hasEnoughMemory(activity)) {
            ImageView(activity).apply {
                setBackgroundResource(R.drawable.gamebase_appleid_loading_animation)
            }
        } else {
            ProgressBar(activity).apply {
                isIndeterminate = true
            }
        }
    }

    // The frame animation is only used when the device has enough memory.
    private fun hasEnoughMemory(context: Context): Boolean {
        val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(memInfo)

        // memoryClass is the per-app heap limit in megabytes, so a 64 MB device gets the
        // ProgressBar even when lowMemory is false. A 128 MB device gets the animation only while
        // the system is not reporting low memory.
        return actManager.memoryClass > 64 && !memInfo.lowMemory
    }
}
