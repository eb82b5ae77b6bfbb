/*
 * Holds one game order's product, price, identifiers and a channel-specific extension string, and
 * can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel is read by position.
 * Equality and hashing depend only on orderId, so orders with matching IDs are treated as the same
 * order. The payment plugins read the extension as JSON: AliPay expects a "body" entry and
 * WechatPay expects the fields of a WeChat pay request.
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class MiGameOrder implements Parcelable {
    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<MiGameOrder> CREATOR = new Creator<MiGameOrder>() {
        @Override
        public MiGameOrder createFromParcel(Parcel parcel) {
            return new MiGameOrder(parcel);
        }

        @Override
        public MiGameOrder[] newArray(int size) {
            return new MiGameOrder[size];
        }
    };

    /**
     * Stays -1 unless setChannelId is called or the order is read from a Parcel.
     */
    private int channelId = -1;

    private String cpOrderId;

    private String cpTransparent;

    private long createtime;

    private String currencyType;

    /**
     * Payload that the payment plugins parse as JSON; this class imposes no format on it.
     */
    private String extension;

    private String extraInfo;

    private String money;

    private String orderId;

    private String productDesc;

    private String productId;

    private String productName;

    private String quantity;

    /**
     * Not written to or read from the Parcel, so a copy rebuilt from a Parcel holds 0 here.
     */
    private int stateCode;

    /**
     * Leaves every field at its default, with channelId -1 and createtime 0.
     */
    public MiGameOrder() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: orderId, then the long
     * createtime, then the strings, ending with the int channelId. A new field must be added to
     * both methods at the same position, otherwise every later value is read into the wrong field.
     */
    protected MiGameOrder(Parcel parcel) {
        this.orderId = parcel.readString();
        this.createtime = parcel.readLong();
        this.productId = parcel.readString();
        this.productName = parcel.readString();
        this.productDesc = parcel.readString();
        this.quantity = parcel.readString();
        this.money = parcel.readString();
        this.extraInfo = parcel.readString();
        this.cpOrderId = parcel.readString();
        this.cpTransparent = parcel.readString();
        this.extension = parcel.readString();
        this.currencyType = parcel.readString();
        this.channelId = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Compares orderId only. Two orders with the ID "A" but different money are equal, and two
     * orders whose IDs are both null are equal too.
     */
    @Override
    public boolean equals(Object other) {
        boolean z = true;
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        MiGameOrder order = (MiGameOrder) other;
        if (this.orderId != null) {
            return this.orderId.equals(order.orderId);
        }
        if (order.orderId != null) {
            z = false;
        }
        return z;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public String getCpTransparent() {
        return this.cpTransparent;
    }

    public long getCreatetime() {
        return this.createtime;
    }

    public String getCurrencyType() {
        return this.currencyType;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getMoney() {
        return this.money;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getQuantity() {
        return this.quantity;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null orderId hashes to 0, and otherwise the ID string's
        // own hash is used.
        return this.orderId != null ? this.orderId.hashCode() : 0;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpTransparent(String cpTransparent) {
        this.cpTransparent = cpTransparent;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        // createtime is the only long and is written second. Reading it at any other position
        // would misalign every value after it.
        dest.writeLong(this.createtime);
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productDesc);
        dest.writeString(this.quantity);
        dest.writeString(this.money);
        dest.writeString(this.extraInfo);
        dest.writeString(this.cpOrderId);
        dest.writeString(this.cpTransparent);
        dest.writeString(this.extension);
        dest.writeString(this.currencyType);
        dest.writeInt(this.channelId);
    }
}
