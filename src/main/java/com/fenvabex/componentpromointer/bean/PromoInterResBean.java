/*
 * Response model for the promotional interstitial. The base response carries one AppInfoBean as
 * its data, holding an open flag, an app id, link type and link fields, a launch URL and an
 * ImageBean. Every field has only a getter, so nothing in these classes fills them.
 */
package com.fenvabex.componentpromointer.bean;

import com.fenvabex.network.bean.BaseResponseBean;

/**
 * 推广插屏响应数据
 */
public class PromoInterResBean extends BaseResponseBean<PromoInterResBean.AppInfoBean> {

    public static class AppInfoBean {
        private boolean ifAdOpen;
        private String appId;
        private String linkType;
        private String appLink;
        private String appLaunchUrl;
        private ImageBean image;

        public boolean isIfAdOpen() {
            return ifAdOpen;
        }

        public String getAppId() {
            return appId;
        }

        public String getLinkType() {
            return linkType;
        }

        public String getAppLink() {
            return appLink;
        }

        public String getAppLaunchUrl() {
            return appLaunchUrl;
        }

        public ImageBean getImage() {
            return image;
        }

        /**
         * Separate image URLs for landscape and portrait layouts; either may be null if the
         * response leaves it out.
         */
        public static class ImageBean {
            private String landscapeUrl;
            private String portraitUrl;

            public String getLandscapeUrl() {
                return landscapeUrl;
            }

            public String getPortraitUrl() {
                return portraitUrl;
            }
        }
    }
}
