/*
 * Mutable holder for one app entry made of string fields, each with a plain getter and setter and
 * no validation, so every field stays null until set. DataBean keeps lists of these.
 */
package com.fenvabex.libmoregame.bean;

public class AppInfoBean {


    /**
     * Names, descriptions and banner pictures come in cn and en pairs; the bean stores both and
     * leaves the choice between them to callers.
     */
    private String cnAppName;
    private String appId;
    private String enAppName;
    private String icon;
    private String cnDesc;
    private String enBanPic;
    private String androidLink;
    private String enDesc;
    private String cnBanPic;
    /**
     * androidLaunchUrl and androidLink are separate strings, and nothing here ties either of them
     * to linkType.
     */
    private String androidLaunchUrl;
    /**
     * Free-form string; no set of allowed values is enforced.
     */
    private String linkType;

    public String getLinkType() {
        return linkType;
    }

    /**
     * Each setter stores the reference as given, including null or an empty string.
     */
    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getCnDesc() {
        return cnDesc;
    }

    public void setCnDesc(String cnDesc) {
        this.cnDesc = cnDesc;
    }

    public String getEnAppName() {
        return enAppName;
    }

    public void setEnAppName(String enAppName) {
        this.enAppName = enAppName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getEnBanPic() {
        return enBanPic;
    }

    public void setEnBanPic(String enBanPic) {
        this.enBanPic = enBanPic;
    }

    public String getAndroidLaunchUrl() {
        return androidLaunchUrl;
    }

    public void setAndroidLaunchUrl(String androidLaunchUrl) {
        this.androidLaunchUrl = androidLaunchUrl;
    }

    public String getCnBanPic() {
        return cnBanPic;
    }

    public void setCnBanPic(String cnBanPic) {
        this.cnBanPic = cnBanPic;
    }

    public String getEnDesc() {
        return enDesc;
    }

    public void setEnDesc(String enDesc) {
        this.enDesc = enDesc;
    }

    public String getAndroidLink() {
        return androidLink;
    }

    public void setAndroidLink(String androidLink) {
        this.androidLink = androidLink;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCnAppName() {
        return cnAppName;
    }

    public void setCnAppName(String cnAppName) {
        this.cnAppName = cnAppName;
    }


}
