/*
 * Helpers for a WebView screen that share no state: one packs a render-process-gone event into a
 * map naming the installed WebView provider and the cause, one switches a window between drawing
 * under the display cutout with the navigation bar hidden and the default cutout layout, and one
 * shows a localized alert when a permission or the camera is missing.
 */
package com.pridalio.android.gamebase.browser

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.R

/**
 * WebView 크래시 정보 데이터 생성
 * @param webView WebView 객체
 * @param detail WebView 크래시 정보
 */
@RequiresApi(Build.VERSION_CODES.O)
fun buildRenderGoneInfo(
    webView: WebView?,
    detail: RenderProcessGoneDetail
): Map<String, Any>? {
    // A null WebView yields null instead of a map, so callers must handle a missing result.
    if (webView == null) return null

    // The provider package may be null; both fields then hold an empty string, so a returned map
    // always has all three keys.
    val webViewPackage = WebView.getCurrentWebViewPackage()
    val versionName: String = webViewPackage?.versionName ?: ""
    val packageName: String = webViewPackage?.packageName ?: ""
    // When didCrash() is false the renderer was stopped by the system, and the cause records a
    // likely low-memory kill.
    val crashInfo =
        if (detail.didCrash()) "render process crashed" else "killed by system (most likely low memory)"

    val map: MutableMap<String, Any> = HashMap()
    map["packageName"] = packageName
    map["versionName"] = versionName
    map["cause"] = crashInfo

    return map
}

/**
 * window 의 display cutout 모드를 설정한다.
 * @param isBrowserStyle WebView 가 브라우저 스타일인지 여부
 * @param renderOutsideSafeArea WebView 노치 영역(safe area) 까지 렌더링 여부
 * @param window window 객체
 */
fun applyDisplayCutoutMode(isBrowserStyle: Boolean, renderOutsideSafeArea: Boolean, window: Window) {
    // 브라우저 스타일이 아니면 display cutout 모드 설정을 하지 않는다.
    if (!isBrowserStyle) return
    // Cutout modes need API 28, so older devices get no change at all, including none of the flags
    // or bar changes below.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return

    if (renderOutsideSafeArea) {
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        val decorView = window.decorView
        // From API 30 only the navigation bar is hidden through the insets controller and
        // reappears briefly on a swipe; older versions reach a similar sticky immersive state with
        // the deprecated systemUiVisibility flags, laying content out behind the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.apply {
                hide(WindowInsets.Type.navigationBars())
                systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    } else {
        // Only the cutout mode is reset here; flags and bar visibility set by an earlier call with
        // renderOutsideSafeArea true stay as they are.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
    }
}

/**
 * 이용권한이 없을 때 안내 다이얼로그를 호출한다.
 * @param activity 액티비티 객체
 * @param permission 이용권한 문자열
 */
fun showPermissionDialog(
    activity: Activity,
    permission: String?
) {
    val gamebaseLanguage = GamebaseSystemInfo.getInstance().gamebaseLanguage
    val message = when (permission) {
        Manifest.permission.CAMERA -> {
            // cs 카메라 업로드
            gamebaseLanguage.getLocalizedStringValue("gamebase_base_webview_cs_camera_upload_no_authorization")
        }

        Manifest.permission.READ_EXTERNAL_STORAGE -> {
            // cs 사진 업로드
            gamebaseLanguage.getLocalizedStringValue("gamebase_base_webview_cs_photo_upload_no_authorization")
        }

        // FEATURE_CAMERA_ANY is a device feature name, not a permission, so passing it selects the
        // no-camera message; null and any other string get the general message.
        PackageManager.FEATURE_CAMERA_ANY -> {
            // 카메라 장치 없음
            gamebaseLanguage.getLocalizedStringValue("gamebase_base_webview_no_camera")
        }

        else -> {
            gamebaseLanguage.getLocalizedStringValue("gamebase_base_webview_no_general_permission")
        }
    }

    val okText = gamebaseLanguage.getLocalizedStringValue("common_ok_button")
    AlertDialog.Builder(activity, R.style.GamebaseTheme_Dialog)
        .setMessage(message)
        .setPositiveButton(okText, ::dismissDialog)
        .show()
}

/**
 * Matches the DialogInterface.OnClickListener signature so it can be passed as a function
 * reference; which is not read.
 */
private fun dismissDialog(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
}
