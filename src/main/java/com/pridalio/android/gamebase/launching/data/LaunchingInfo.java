package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.pridalio.android.gamebase.base.ValueObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 런칭 정보를 나타내는 값 객체.
 */
public class LaunchingInfo extends ValueObject {

    /**
     * Values that getAppTypeCode is documented to return.
     */
    public static final String APP_TYPE_CODE_REAL = "REAL";
    public static final String APP_TYPE_CODE_SANDBOX = "SANDBOX";

    /**
     * Accepted by getAppKey. It matches them ignoring case, so "GAMEBASE" selects the same key as
     * "gamebase".
     */
    public static final String TCPRODUCT_TYPE_TCLAUNCHING = "tcLaunching";
    public static final String TCPRODUCT_TYPE_GAMEBASE = "gamebase";
    public static final String TCPRODUCT_TYPE_IAP = "iap";
    public static final String TCPRODUCT_TYPE_PUSH = "push";

    @StringDef({TCPRODUCT_TYPE_TCLAUNCHING, TCPRODUCT_TYPE_GAMEBASE, TCPRODUCT_TYPE_IAP, TCPRODUCT_TYPE_PUSH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TcProductType { }

    private static final class TcIapInfo {
        String id;
        String name;
        String storeCode;
        String storeAppId;
    }

    private static final class TcProduct {
        private static final class TcProductAppKeyInfo {
            String appKey;
        }

        TcProductAppKeyInfo tcLaunching;
        TcProductAppKeyInfo gamebase;
        TcProductAppKeyInfo iap;
        TcProductAppKeyInfo push;
    }

    private static final class Launching {
        private static final class App {
            private static final class AccessInfo {
                public String serverAddress;
                public String csInfo;
            }

            private static final class RelatedUrls {
                public String termsUrl;
                public String csUrl;
                public String punishRuleUrl;
                public String personalInfoCollectionUrl;
            }

            private static final class Install {
                public String url;
                public String detailUrl;
            }

            private static final class Language {
                public String deviceLanguage;
                public String defaultLanguage;
            }

            private static final class CustomerService {
                public String type;
                public String accessInfo;
                public String url;
            }

            private static final class TermsService {
                public boolean showTermsFlag;
                public String termsUrl;
            }

            private static final class LoginUrls {
                public String gamebaseUrl;
            }

            private static final class WebView {
                @Nullable
                public List<String> ignoredSchemes;
            }

            private static final class Encryption {
                @Nullable
                public List<String> invalidCharacters;
                @Nullable
                public List<String> checkingKeywords;
            }

            /**
             * These nested objects are created up front because several getters below, such as
             * getAppServerAddress, dereference launching.app and its children without null checks.
             * If one of them is ever null, those getters throw instead of returning null.
             */
            @NonNull
            String typeCode = "";

            @NonNull
            AccessInfo accessInfo = new AccessInfo();
            @NonNull
            RelatedUrls relatedUrls = new RelatedUrls();
            @NonNull
            Install install = new Install();
            @NonNull
            Map<String, Object> idP = new HashMap<>();
            @NonNull
            Language language = new Language();
            @NonNull
            CustomerService customerService = new CustomerService();
            @NonNull
            TermsService termsService = new TermsService();
            @NonNull
            LoginUrls loginUrls = new LoginUrls();
            @NonNull
            WebView webView = new WebView();
            @Nullable
            Encryption encryption = new Encryption();

            App() {}
        }

        private static final class User {
            private static final class TestDevice {
                boolean matchingFlag;
                @Nullable
                List<String> matchingTypes;
            }

            @Nullable
            TestDevice testDevice;
        }

        @NonNull
        LaunchingStatus status = new LaunchingStatus();
        @NonNull
        App app = new App();
        @NonNull
        LaunchingMaintenanceInfo maintenance = new LaunchingMaintenanceInfo();
        @Nullable
        LaunchingNoticeInfo notice;

        @Nullable
        LaunchingTcgbClient tcgbClient;

        @Nullable
        User user;

        Launching() {}
    }

    @NonNull
    Launching launching = new Launching();
    @NonNull
    TcProduct tcProduct = new TcProduct();
    @Nullable
    String tcLaunching;
    @Nullable
    List<TcIapInfo> tcIap;

    /**
     * 기본 앱키를 반환한다.
     *
     * @param tcProductType 앱키 타입
     * @return 앱키 문자열
     */
    public String getAppKey(@NonNull @TcProductType String tcProductType) {
        // If the product entry is present but its appKey is null, this returns null. The ""
        // fallback below applies only to an unknown type or a missing entry.
        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_GAMEBASE) && tcProduct.gamebase != null) {
            return tcProduct.gamebase.appKey;
        }
        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_TCLAUNCHING) && tcProduct.tcLaunching != null) {
            return tcProduct.tcLaunching.appKey;
        }
        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_IAP) && tcProduct.iap != null) {
            return tcProduct.iap.appKey;
        }
        if (tcProductType.equalsIgnoreCase(TCPRODUCT_TYPE_PUSH) && tcProduct.push != null) {
            return tcProduct.push.appKey;
        }

        // Callers get an empty string rather than null when no entry matches.
        return "";
    }

    /**
     * 앱서버의 접속 주소를 반환한다.
     *
     * @return 접속 주소
     */
    public String getAppServerAddress() {
        return launching.app.accessInfo.serverAddress;
    }

    /**
     * 앱 타입 코드를 반환한다.<br>
     * 지원되는 값<br>
     * - "REAL": 실제 서비스<br>
     * - "SANDBOX": 테스트 환경<br>
     *
     * @return 게임이 속한 앱 타입
     */
    public String getAppTypeCode() {
        return launching.app.typeCode;
    }

    /**
     * CS 접속 정보를 반환한다.
     *
     * @return CS 접속 정보
     */
    @Nullable
    public String getCsInfo() {
        return launching.app.customerService.accessInfo;
    }

    /**
     * CS type 정보를 반환한다.
     *
     * @return CS type 정보
     */
    @Nullable
    public String getCsType() {
        return launching.app.customerService.type;
    }

    /**
     * CS URL 정보를 반환한다.
     *
     * @return CS URL 정보
     */
    @Nullable
    public String getCsUrl() {
        return launching.app.customerService.url;
    }

    /**
     * 런칭에서 받은 기본 언어 코드를 반환한다.
     *
     * @return 언어 코드
     */
    public String getDefaultLanguageCodeFromLaunching() {
        return launching.app.language.defaultLanguage;
    }

    /**
     * Return device language code from launching.
     *
     * @return device language code
     */
    public String getDeviceLanguageCodeFromLaunching() {
        return launching.app.language.deviceLanguage;
    }

    /**
     * 암호화 문자열 검증용 키워드 목록을 반환한다.
     *
     * @return 키워드 목록
     */
    @Nullable
    public List<String> getEncryptionCheckingKeywords() {
        // Returns null, not an empty list, whenever any link in the chain is missing.
        if (launching != null && launching.app != null && launching.app.encryption != null && launching.app.encryption.checkingKeywords != null) {
            return launching.app.encryption.checkingKeywords;
        }

        return null;
    }

    /**
     * 암호화에서 사용할 수 없는 문자열 목록을 반환한다.
     *
     * @return 문자열 목록
     */
    @Nullable
    public List<String> getEncryptionInvalidCharacters() {
        if (launching != null && launching.app != null && launching.app.encryption != null && launching.app.encryption.invalidCharacters != null) {
            return launching.app.encryption.invalidCharacters;
        }

        return null;
    }

    /**
     * 업데이트 상세 URL을 반환한다.
     *
     * @return 상세 URL
     */
    public String getForceUpdateDetailUrl() {
        return launching.app.install.detailUrl;
    }

    /**
     * Gamebase URL 정보를 반환한다.
     *
     * @return Gamebase URL 정보
     */
    @Nullable
    public String getGamebaseUrl() {
        return launching.app.loginUrls.gamebaseUrl;
    }

    /**
     * 스토어별 TC IAP ID 반환
     *
     * @param storeCode 해당 스토어 코드
     * @return TC IAP ID
     */
    public String getIapId(@NonNull String storeCode) {
        if (tcIap != null) {
            // Matches ignoring case and returns the first entry that does. For example, with
            // ("GG","a") and ("gg","b") in order, getIapId("gg") returns "a". An id that is null
            // is returned as null.
            for (TcIapInfo it: tcIap) {
                if (storeCode.equalsIgnoreCase(it.storeCode)) {
                    return it.id;
                }
            }
        }

        return "";
    }

    /**
     * 스토어별 TC IAP ID 맵을 반환
     *
     * @return TC IAP ID Map
     */
    @NonNull
    public Map<String, String> getIapIdMap() {
        // Always returns a new map, which is empty when tcIap is null or empty.
        Map<String, String> iapIdMap = new HashMap<>();

        if (tcIap != null && !tcIap.isEmpty()) {
            for (TcIapInfo it: tcIap) {
                // Entries with a null or empty store code or id are skipped, so every map value is
                // a non-empty id.
                if (it.storeCode == null || it.storeCode.isEmpty() ||
                        it.id == null || it.id.isEmpty()) {
                    continue;
                }

                // Keys are case-sensitive here, unlike getIapId. ("GG","a") and ("gg","b") become
                // two keys, and a repeated exact store code keeps the last id.
                iapIdMap.put(it.storeCode, it.id);
            }
        }

        return iapIdMap;
    }

    /**
     * IdP 접속 정보에 대한 Map을 반환한다.
     *
     * @return IdP 접속 정보
     */
    public Map<String, Object> getIdpInfo() {
        // Returns the live map held by this object, not a copy.
        return launching.app.idP;
    }

    /**
     * WebView 에서 무시할 url 의 scheme 목록
     *
     * @return 무시할 scheme 목록
     */
    @Nullable
    public List<String> getIgnoredSchemes() {
        if (launching != null && launching.app != null && launching.app.webView != null && launching.app.webView.ignoredSchemes != null) {
            return launching.app.webView.ignoredSchemes;
        }

        return null;
    }

    /**
     * 점검 정보를 반환한다.
     *
     * @return 점검 정보
     */
    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return launching.maintenance;
    }

    /**
     * 마켓 URL을 반환한다.
     *
     * @return 마켓 URL
     */
    public String getMarketUrl() {
        return launching.app.install.url;
    }

    /**
     * Notice 정보를 반환한다.
     *
     * @return 공지 정보
     */
    public LaunchingNoticeInfo getNoticeInfo() {
        return launching.notice;
    }

    /**
     * 약관 화면 노출 플래그를 반환한다.
     *
     * @return 약관 화면 노출 플래그
     */
    public boolean getShowTermsFlag() {
        return launching.app.termsService.showTermsFlag;
    }

    /**
     * 앱의 현재 상태를 보여준다.
     *
     * @return 앱 상태
     */
    @NonNull
    public LaunchingStatus getStatus() {
        return launching.status;
    }

    /**
     * 런칭 데이터를 반환한다.
     *
     * @return 런칭 데이터
     */
    @Nullable
    public String getTcLaunching() {
        return tcLaunching;
    }

    /**
     * 런칭을 통해 받은 tcgbClient 데이터 구조체를 반환한다.
     * 없는 경우 null 을 반환한다.
     *
     * @return tcgbClient 데이터 구조체
     */
    @Nullable
    public LaunchingTcgbClient getTcgbClient() {
        return launching.tcgbClient;
    }

    /**
     * 런칭을 통해 받은 TC GBC 클라이언트 원격 설정 강제 적용 플래그를 반환한다.
     * tcgbClient 가 없는 경우에는 null을 반환한다.
     *
     * @return TC GBC 클라이언트 원격 설정 강제 적용 플래그
     */
    @Nullable
    public LaunchingForceRemoteSettings getTcgbForceRemoteSettings() {
        // Returns null only when tcgbClient is absent. Even when it is present,
        // forceRemoteSettings itself is @Nullable and may be null.
        if (launching.tcgbClient == null) {
            return null;
        }

        return launching.tcgbClient.forceRemoteSettings;
    }

    /**
     * 런칭을 통해 받은 TC GBC 공통 연동 설정 구조체를 반환한다.
     * tcgbClient 가 없는 경우에는 null을 반환한다.
     *
     * @return TC GBC 클라이언트 공통 연동 설정 구조체
     */
    @Nullable
    public LaunchingInnerCommonIndicator getTcgbInnerCommonIndicator() {
        if (launching.tcgbClient == null) {
            return null;
        }

        return launching.tcgbClient.innerCommonIndicator;
    }

    /**
     * 런칭을 통해 받은 tcgbClient 의 stability 데이터 구조체를 반환한다.
     * tcgbClient 가 없는 경우에는 null을 반환한다.
     *
     * @return tcgbClient 의 stability 데이터 구조체
     */
    @Nullable
    public LaunchingStability getTcgbStability() {
        if (launching.tcgbClient == null) {
            return null;
        }

        return launching.tcgbClient.stability;
    }

    /**
     * 약관 URL 정보를 반환한다.
     *
     * @return 약관 URL 정보
     */
    @Nullable
    public String getTermsUrl() {
        return launching.app.termsService.termsUrl;
    }

    /**
     * 테스트 디바이스 매칭 대상 리스트를 반환한다.
     *
     * @return 매칭 대상 리스트
     */
    @Nullable
    public List<String> getTestDeviceMatchingTypes() {
        if (launching != null && launching.user != null && launching.user.testDevice != null) {
            // Can still return null when testDevice is present but its matchingTypes is null.
            return launching.user.testDevice.matchingTypes;
        }

        return null;
    }

    public boolean hasNoticeInfo() {
        // true exactly when getNoticeInfo would return non-null.
        return launching.notice != null;
    }

    /**
     * 접속한 디바이스가 테스트 디바이스인지 여부를 알려준다.
     *
     * @return 테스트 디바이스 여부(true: 테스트 디바이스, false: 테스트 디바이스가 아님)
     */
    public boolean isTestDevice() {
        if (launching != null && launching.user != null && launching.user.testDevice != null) {
            // A missing user or testDevice counts as not a test device.
            return launching.user.testDevice.matchingFlag;
        }

        return false;
    }

    /**
     * 런칭 상태를 세팅한다.
     *
     * @param status 런칭 상태
     */
    @Deprecated
    public void setStatus(@NonNull final LaunchingStatus status) {
        // Replaces the status object, so any reference obtained earlier from getStatus no longer
        // reflects this instance.
        this.launching.status = status;
    }

    /**
     * key 에 해당하는 IdP 정보를 반환한다.
     *
     * @param key Idp 정보에 대한 key
     * @return Idp
     */
    public Object getIdpInfo(final String key) {
        // Returns null both for an unknown key and for a key stored with a null value.
        return launching.app.idP.get(key);
    }
}
