/*
 * Payment analytics event with method, result and failure-reason codes plus an order id, each
 * reported under its @ParamsName key. The private constructor fixes the event name to the PAY
 * type's name, sets the tip through BaseEntity and copies the builder's values.
 */
package com.peldadex.sdk.bean;

import com.peldadex.sdk.ParamsName;
import com.peldadex.sdk.analytics.EventType;

/**
 * 支付事件；事件名固定为EventType.PAY，只经Builder创建。
 */
class PayBean extends BaseEntity {

    @ParamsName("pay_method")
    private int payMethod;
    @ParamsName("pay_result")
    private int payResult;
    @ParamsName("pay_fail_reason")
    private int payFailReason;
    @ParamsName("pay_order_id")
    private String payOrderId;

    private PayBean(Builder builder) {
        setEvent(EventType.PAY.getName());
        setTip(builder.tip);
        this.payMethod = builder.payMethod;
        this.payResult = builder.payResult;
        this.payFailReason = builder.payFailReason;
        this.payOrderId = builder.payOrderId;
    }

    static final class Builder {
        /**
         * All three int codes start at -9999 and the strings at "", so a bean built without
         * setPayFailReason still carries -9999 for pay_fail_reason.
         */
        private int payMethod = -9999;
        private int payResult = -9999;
        private int payFailReason = -9999;
        private String payOrderId = "";
        private String tip = "";

        /**
         * Builds a fresh bean from the current builder values on each call.
         */
        public PayBean build() {
            return new PayBean(this);
        }

        public Builder setPayMethod(int payMethod) {
            this.payMethod = payMethod;
            return this;
        }

        public Builder setPayResult(int payResult) {
            this.payResult = payResult;
            return this;
        }

        public Builder setPayFailReason(int payFailReason) {
            this.payFailReason = payFailReason;
            return this;
        }

        public Builder setpayOrderId(String payOrderId) {
            this.payOrderId = payOrderId;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }
    }
}
