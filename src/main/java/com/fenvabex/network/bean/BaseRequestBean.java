package com.fenvabex.network.bean;

/**
 * Fields every request to the servers carries; subclasses add their own.
 * Serialised with Jackson through the getters.
 */
public class BaseRequestBean {

    private String language;
    private String appId;
    private String channel;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
