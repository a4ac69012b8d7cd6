package com.pridalio.android.gamebase.imagenotice.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.util.StringUtil;
import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * 이미지 공지사항에 대한 정보를 나타낸다.
 */
public class ImageNoticeInfo extends ValueObject {

    /**
     * 이미지 크기를 나타낸다.
     */
    public static class ImageInfo {
        public int width;
        public int height;

    }

    /**
     * 페이지를 나타낸다.
     */
    public static class PageInfo {
        public long imageNoticeId;
        public String path;
        public ImageInfo imageInfo;
        public String clickType;
        public String clickScheme;

    }

    public boolean hasImageNotice;
    /**
     * May be null when the JSON has no "pageList" field.
     */
    public List<PageInfo> pageList;
    public String type;
    public String address;
    public String theme;
    public Long nextPopupTimeMillis;
    public Long rollingImageNoticeId;
    public int footerHeight;

    /**
     * 이미지 공지 정보를 담고있는 json 형식의 파라미터를 ImageNoticeInfo로 변환한다.
     *
     * @param json json 형식의 문자열
     * @return ImageNoticeInfo object
     */
    public static ImageNoticeInfo from(@Nullable final String json) {
        // Returns null for a null or empty string and for any parse failure, so callers must
        // null-check instead of catching exceptions.
        if (StringUtil.isNullOrEmpty(json)) {
            return null;
        }

        try {
            // Every exception from parsing is swallowed here; malformed JSON and a type mismatch
            // both end up as the same null result.
            return ValueObject.fromJson(json, ImageNoticeInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

}
