/*
 * Holds the texts for one apply dialog (title, content, extra detail text and the two button
 * labels) plus an int request code, all fixed once built. Values are gathered on the nested
 * Builder and copied in by the constructor, and any text never set stays null. The Builder's
 * setters return the same Builder so calls chain, ending in build().
 */
package com.xiaomi.mgp.sdk.plugins.dialog;

import java.io.Serializable;

public class ApplyBean implements Serializable {

    private final int requestCode;// 请求码
    private final String title;
    private final String content;
    private final String extra;
    private final String acceptedBtn;
    private final String deniedBtn;

    /**
     * Copies each builder field once, so later setter calls on the same Builder do not change a
     * bean already built, and build() can be called again to get another bean.
     */
    public ApplyBean(Builder builder) {
        requestCode = builder.code;
        title = builder.title;
        content = builder.content;
        extra = builder.extra;
        acceptedBtn = builder.acceptedBtn;
        deniedBtn = builder.deniedBtn;
    }

    public String getAcceptedBtn() {
        return acceptedBtn;
    }

    public String getContent() {
        return content;
    }

    public String getDeniedBtn() {
        return deniedBtn;
    }

    public String getExtra() {
        return extra;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * ApplyBean  Builder
     */
    public static class Builder {

        /**
         * The request code is the only value the Builder requires, so it is final and set only
         * through the constructor.
         */
        private final int code;
        private String title;
        private String content;
        private String extra;
        private String acceptedBtn;
        private String deniedBtn;

        public Builder(int code) {
            this.code = code;
        }


        public ApplyBean build() {
            return new ApplyBean(this);
        }

        public Builder setAcceptedBtn(String acceptedBtn) {
            this.acceptedBtn = acceptedBtn;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setDeniedBtn(String deniedBtn) {
            this.deniedBtn = deniedBtn;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
