/*
 * Login event bean that can only be built through its nested Builder. The constructor sets the
 * event name from the LOGIN event type and copies the tip, ref tip and four login fields. Each
 * login field carries a ParamsName annotation, so BaseEntity.toMap reports it under a snake_case
 * key such as login_result.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

class LoginBean extends BaseEntity {

    @ParamsName("login_result")
    private int loginResult;
    @ParamsName("login_fail_reason")
    private String loginFailReason = "";
    @ParamsName("login_method")
    private int loginMethod;
    @ParamsName("login_type")
    private int loginType;

    /**
     * The constructor is private, so build() is the only way to create a bean. The setters run
     * after the field initialisers and overwrite them.
     */
    private LoginBean(Builder builder) {
        setEvent(EventType.LOGIN.getName());
        setTip(builder.tip);
        setRefTip(builder.refTip);
        setLoginResult(builder.loginResult);
        setLoginFailReason(builder.loginFailReason);
        setLoginMethod(builder.loginMethod);
        setLoginType(builder.loginType);
    }

    public String getLoginFailReason() {
        return this.loginFailReason;
    }

    public int getLoginMethod() {
        return this.loginMethod;
    }

    public int getLoginResult() {
        return this.loginResult;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public void setLoginFailReason(String loginFailReason) {
        this.loginFailReason = loginFailReason;
    }

    public void setLoginMethod(int loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setLoginResult(int loginResult) {
        this.loginResult = loginResult;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    static final class Builder {
        private String loginFailReason = "";
        /**
         * -9999 marks an int that was never set. Int fields can never be null, so toMap always
         * includes them, e.g. as "-9999".
         */
        private int loginMethod = -9999;
        private int loginResult = -9999;
        private int loginType = -9999;
        /**
         * Stays null unless set, so ref_tip is missing from toMap by default, and no BeanFactory
         * method sets it.
         */
        private String refTip;
        private String tip = "";

        public Builder() {
        }

        public LoginBean build() {
            return new LoginBean(this);
        }

        public Builder setLoginFailReason(String loginFailReason) {
            this.loginFailReason = loginFailReason;
            return this;
        }

        public Builder setLoginMethod(int loginMethod) {
            this.loginMethod = loginMethod;
            return this;
        }

        public Builder setLoginResult(int loginResult) {
            this.loginResult = loginResult;
            return this;
        }

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setRefTip(String refTip) {
            this.refTip = refTip;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
    }
}
