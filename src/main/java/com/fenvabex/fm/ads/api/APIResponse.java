/*
 * Server reply for an API ad, wrapping one Ad as its data.
 */
package com.fenvabex.fm.ads.api;

import com.fenvabex.network.bean.BaseResponseBean;

/**
 * API 广告服务器的应答，act 为 0 时 data 为广告
 */
public class APIResponse extends BaseResponseBean<APIResponse.Ad> {

    /**
     * A zero act alone is not enough: a null data also counts as failure, so once this returns
     * true getData() can be used without a null check.
     */
    public boolean isSuccessFul() {
        return getAct() == 0 && getData() != null;
    }

    /**
     * One ad's display text, icon and image URLs and its click target; fields have only getters,
     * and the type and link type take the values listed beside them.
     */
    public static class Ad {
        private String type;  // ban / splash / inter
        private String appId;  // 推广的应用
        private String title;
        private String desc;
        private String buttonText;
        private String iconUrl;
        private String imageUrl;
        private String linkType;  // app / url / download
        private String link;  // 点击后打开的地址

        public String getType() {
            return type;
        }

        public String getAppId() {
            return appId;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getLink() {
            return link;
        }
    }
}
