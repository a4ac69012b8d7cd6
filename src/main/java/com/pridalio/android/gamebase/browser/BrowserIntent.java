package com.pridalio.android.gamebase.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.webprotocol.WebProtocolInfo;
import com.pridalio.android.gamebase.webview.BackPressAction;

/**
 * 게임베이스 브라우저 기동을 위한 Intent 클래스
 */
public class BrowserIntent extends Intent {

    public BrowserIntent() {
        super();
    }

    public BrowserIntent(Intent intent) {
        super(intent);
    }

    public BrowserIntent(Context context, Class<?> cls) {
        super(context, cls);
    }


    /**
     * These key strings are shared between whoever fills the intent and whoever reads it. Renaming
     * one makes values stored under the old name fall back to the getter's default.
     */
    public static final String LAYOUT_RESOURCE_ID = "layout_resource_id";
    public static final String URL = "url";
    public static final String TITLE_TEXT = "title_text";
    public static final String FIXED_FONT_SIZE = "fixed_font_size";
    public static final String SCREEN_ORIENTATION = "screen_orientation";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String NAVIGATION_BAR_COLOR = "navigation_bar_color";
    public static final String NAVIGATION_BAR_HEIGHT = "navigation_bar_height";
    public static final String NAVIGATION_BAR_VISIBLE = "navigation_bar_visible";
    public static final String BACK_BUTTON_VISIBLE  = "back_button_visible";
    public static final String BACK_BUTTON_IMAGE_RESOURCE = "back_button_image_resource";
    public static final String CLOSE_BUTTON_IMAGE_RESOURCE = "close_button_image_resource";
    public static final String GAMEBASE_DEBUG_MODE = "isGamebaseDebugMode";
    public static final String HTML_STRING = "html_string";
    /**
     * 웹페이지 유형 코드. 지정되지 않으면 DEFAULT_PAGE_TYPE_CODE 를 사용한다.
     */
    public static final String PAGE_TYPE_CODE = "page_type_code";
    public static final String DEFAULT_PAGE_TYPE_CODE = "DEFAULT";
    public static final String AUTO_CLOSE_BY_CUSTOM_SCHEME = "autoCloseByCustomScheme";
    public static final String BACK_KEY_ACTION = "backKeyAction";

    public static final String RENDER_OUTSIDE_SAFE_AREA = "renderOutsideSafeArea";

    @Deprecated
    public static final String WEB_PROTOCOLS = "web_protocols";

    /**
     * Used when the caller never set a back button image, so the browser always has a drawable to
     * show.
     */
    public static final int BACK_BUTTON_IMAGE_RESOURCE_DEFAULT = R.drawable.gamebase_webview_browser_back_button;
    public static final int CLOSE_BUTTON_IMAGE_RESOURCE_DEFAULT = R.drawable.gamebase_webview_browser_close_button;

    public int getLayoutResourceId(int defaultLayoutId) {
        return getIntExtra(LAYOUT_RESOURCE_ID, defaultLayoutId);
    }

    public String getHtmlString() {
        return getStringExtra(HTML_STRING);
    }

    public void setPageTypeCode(String typeCode) {
        putExtra(PAGE_TYPE_CODE, typeCode);
    }

    public String getPageTypeCode() {
        // Only a missing extra falls back to DEFAULT_PAGE_TYPE_CODE. An empty string that was
        // explicitly set is returned as it is.
        String pageTypeCode = getStringExtra(PAGE_TYPE_CODE);
        return (pageTypeCode == null) ? DEFAULT_PAGE_TYPE_CODE : pageTypeCode;
    }

    public boolean isRenderOutsideSafeArea() {
        return getBooleanExtra(RENDER_OUTSIDE_SAFE_AREA, false);
    }



    public boolean isFixedFontSize() {
        return getBooleanExtra(FIXED_FONT_SIZE, false);
    }

    public String getTitleText() {
        return getStringExtra(TITLE_TEXT);
    }

    public String getUrl() {
        return getStringExtra(URL);
    }

    public int getBackButtonImageResource() {
        return getIntExtra(BACK_BUTTON_IMAGE_RESOURCE, BACK_BUTTON_IMAGE_RESOURCE_DEFAULT);
    }

    public int getCloseButtonImageResource() {
        return getIntExtra(CLOSE_BUTTON_IMAGE_RESOURCE, CLOSE_BUTTON_IMAGE_RESOURCE_DEFAULT);
    }

    /**
     * 배경색을 반환합니다. 지정되지 않은 경우 흰색입니다.
     *
     * @return 배경색 값.
     */
    public int getBackgroundColor() {
        // Unlike most getters here, the default is fixed rather than passed in by the caller.
        return getIntExtra(BACKGROUND_COLOR, Color.WHITE);
    }

    /**
     * @return navigation 바에 대한 배경색 및 항목 고정 색상에 대한 값.
     */
    public int getNavigationBarColor(int defaultColor) {
        return getIntExtra(NAVIGATION_BAR_COLOR, defaultColor);
    }

    /**
     * @return navigation height 값.
     */
    public int getNavigationBarHeight(int defaultHeight) {
        return getIntExtra(NAVIGATION_BAR_HEIGHT, defaultHeight);
    }

    public boolean isNavigationBarVisible() {
        // Defaults to true, so the bar shows unless it is explicitly hidden.
        return getBooleanExtra(NAVIGATION_BAR_VISIBLE, true);
    }

    public int getScreenOrientation(int defaultOrientation) {
        return getIntExtra(SCREEN_ORIENTATION, defaultOrientation);
    }

    public boolean isBackButtonVisible(boolean defaultVisible) {
        return getBooleanExtra(BACK_BUTTON_VISIBLE, defaultVisible);
    }

    /**
     * Get gamebase debug mode when started gamebase browser.
     *
     * @return is gamebase debug mode
     */
    public boolean isGamebaseDebugMode() {
        return getBooleanExtra(GAMEBASE_DEBUG_MODE, false);
    }

    public boolean isAutoCloseByCustomScheme() {
        // Defaults to true, which matches the setter's documented default.
        return getBooleanExtra(AUTO_CLOSE_BY_CUSTOM_SCHEME, true);
    }

    @Deprecated
    public WebProtocolInfo getWebProtocols() {
        return getParcelableExtra(WEB_PROTOCOLS);
    }

    public BackPressAction getBackKeyAction() {
        // The stored int comes from BackPressAction.getValue() and is used directly as an index
        // into values(). The two therefore have to line up with the enum's declaration order, and
        // a stored value outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
        int actionValue = getIntExtra(BACK_KEY_ACTION, BackPressAction.GO_BACK_OR_CLOSE.getValue());
        return BackPressAction.values()[actionValue];
    }

    /**
     * 브라우저에 표시할 html 문자열을 설정합니다.
     *
     * @param htmlString html 문자열
     */
    public void setHtmlString(String htmlString) {
        putExtra(HTML_STRING, htmlString);
    }

    /**
     * 브라우저 화면 타이틀바의 타이틀을 설정합니다.
     *
     * @param titleText 브라우저의 타이틀바에 표시될 텍스트입니다.
     */
    public void setTitleText(String titleText) {
        putExtra(TITLE_TEXT, titleText);
    }

    /**
     * 접속을 위한 url 값을 입력합니다.
     *
     * @param url 입력받을 url 주소값입니다.
     */
    public void setUrl(String url) {
        putExtra(URL, url);
    }

    /**
     * Set value of gamebase debug mode when started gamebase browser.
     *
     * @param isDebug isGamebaseDebugMode
     */
    public void setGamebaseDebugMode(boolean isDebug) {
        putExtra(GAMEBASE_DEBUG_MODE, isDebug);
    }

    /**
     * 표시될 화면의 기본 방향을 설정합니다.
     *
     * @param screenOrientation screen orientation
     */
    public void setScreenOrientation(int screenOrientation) {
        putExtra(SCREEN_ORIENTATION, screenOrientation);
    }

    /**
     * WebView의 자동 닫기 기능 사용 여부를 설정합니다. 기본 값은 true 입니다.
     *
     * @param autoClose true 인 경우 자동으로 close 되며, false인 경우 자동으로 close 되지 않음. default: true
     */
    public void setAutoCloseByCustomScheme(boolean autoClose) {
        putExtra(AUTO_CLOSE_BY_CUSTOM_SCHEME, autoClose);
    }

    /**
     * WebView의 backKeyAction을 설정합니다.
     *
     * @param action back key 동작, default: `GO_BACK_OR_CLOSE`
     */
    public void setBackKeyAction(BackPressAction action) {
        // Stores the int value, not the enum itself, so a null action throws NullPointerException
        // here.
        putExtra(BACK_KEY_ACTION, action.getValue());
    }

    /**
     * @param layoutId 브라우저에 사용할 layout 리소스 id
     */
    public void setLayoutResourceId(@LayoutRes int layoutId) {
        putExtra(LAYOUT_RESOURCE_ID, layoutId);
    }

    /**
     * 브라우저 화면 title 영역에 뒤로가기 버튼의 노출 여부를 설정합니다.<br/>
     *
     * @param visible 브라우저 화면 title 영역에 뒤로가기 버튼의 노출 여부
     */
    public void setBackButtonVisible(boolean visible) {
        putExtra(BACK_BUTTON_VISIBLE, visible);
    }

    /**
     * 브라우저 화면 title 영역에 닫기 버튼 이미지를 설정합니다.
     *
     * @param resourceId 브라우저 화면 title 영역에 닫기 버튼 이미지의 resource id
     */
    public void setCloseButtonImageResource(@DrawableRes int resourceId) {
        putExtra(CLOSE_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    /**
     * 브라우저 화면 title 영역에 뒤로가기 버튼 이미지를 설정합니다.
     *
     * @param resourceId 브라우저 화면 title 영역에 뒤로가기 버튼 이미지의 resource id
     */
    public void setBackButtonImageResource(@DrawableRes int resourceId) {
        putExtra(BACK_BUTTON_IMAGE_RESOURCE, resourceId);
    }

    public void setBackgroundColor(int backgroundColor) {
        putExtra(BACKGROUND_COLOR, backgroundColor);
    }

    /**
     * 브라우저 상단 navigation bar의 색을 지정할 수 있습니다.
     *
     * @param navigationBarColor navigation bar의 지정 색
     */
    public void setNavigationBarColor(int navigationBarColor) {
        putExtra(NAVIGATION_BAR_COLOR, navigationBarColor);
    }

    /**
     * 브라우저 상단 navigation bar의 높이를 지정할 수 있습니다.
     *
     * @param height navigation bar의 높이
     */
    public void setNavigationBarHeight(int height) {
        putExtra(NAVIGATION_BAR_HEIGHT, height);
    }

    /**
     * 브라우저 상단 navigation bar의 노출 여부를 설정합니다.
     *
     * @param visible navigation bar의 노출 여부 기본 값은 true 입니다.
     */
    public void setNavigationBarVisible(boolean visible) {
        putExtra(NAVIGATION_BAR_VISIBLE, visible);
    }

    /**
     * 브라우저 화면의 폰트 배율 자동 설정을 적용할지 지정합니다.
     *
     * @param fixedFontSize 폰트 배율 자동 계산 적용 여부, 기본 값은 false 입니다.
     */
    public void setFixedFontSize(boolean fixedFontSize) {
        putExtra(FIXED_FONT_SIZE, fixedFontSize);
    }

    /**
     * safe area 바깥 영역까지 렌더링할지 설정합니다.
     *
     * @param isRender safe area 바깥 영역 렌더링 여부. 기본값은 false입니다.
     */
    public void setRenderOutsideSafeArea(boolean isRender) {
        putExtra(RENDER_OUTSIDE_SAFE_AREA, isRender);
    }

    @Deprecated
    public void setWebProtocols(WebProtocolInfo webProtocols) {
        // WebProtocolInfo is stored as a Parcelable extra and read back with getParcelableExtra
        // under the same key.
        putExtra(WEB_PROTOCOLS, webProtocols);
    }
}
