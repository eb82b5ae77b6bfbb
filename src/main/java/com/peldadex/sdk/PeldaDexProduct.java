/*
 * Holds one store product's display data as strings. fromJson maps a server JSON object, turning a
 * null object into a null result. It renames productName to the title and note to the description,
 * and turns the integer productPrice into a two-decimal amount. The public no-argument constructor
 * and setters let callers build a product by hand, and toString prints every field.
 */
package com.peldadex.sdk;

import org.json.JSONObject;

public class PeldaDexProduct {
    private String productId;
    private String productTitle;
    private String productDesc;
    private String priceAmount;
    private String priceCurrencyCode;
    private String priceFormatted;
    private String productNum;

    public PeldaDexProduct() {
    }

    /**
     * Private so that JSON input only arrives through fromJson; the null guard keeps the fields
     * null if it is ever reached with null.
     */
    private PeldaDexProduct(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString gives "" for a missing key, so fields filled from JSON are never null,
            // unlike a product built with the no-argument constructor.
            productId = jsonObject.optString("productId");
            productTitle = jsonObject.optString("productName");
            // The integer is divided by 100 and formatted to two places: 1999 gives "19.99", and a
            // missing key gives 0, so "0.00". String.format uses the default locale, so some
            // locales print a comma, as in "19,99".
            priceAmount = String.format("%.2f", Float.valueOf(Float.valueOf(jsonObject.optInt("productPrice"))
                .floatValue() / 100.0f));
            priceCurrencyCode = jsonObject.optString("monetaryUnit");
            // Taken as-is from the server, independent of priceAmount; the two are never checked
            // against each other.
            priceFormatted = jsonObject.optString("priceFormatted");
            productDesc = jsonObject.optString("note");
            productNum = jsonObject.optString("productNum");
        }
    }
    public static PeldaDexProduct fromJson(JSONObject jsonObject) {
        return null == jsonObject ? null : new PeldaDexProduct(jsonObject);
    }

    /**
     * Holds the two-decimal string from fromJson, or whatever a caller last passed to
     * setPriceAmount.
     */
    public String getPriceAmount() {
        return priceAmount;
    }
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
    public String getPriceFormatted() {
        return priceFormatted;
    }
    public String getProductDesc() {
        return productDesc;
    }
    public String getProductId() {
        return productId;
    }
    public String getProductNum() {
        return productNum;
    }
    public String getProductTitle() {
        return productTitle;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }
    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }
    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }
    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    @Override
    public String toString() {
        return "PeldaDexProduct{" +
            "productId='" + productId + '\'' +
            ", productTitle='" + productTitle + '\'' +
            ", productDesc='" + productDesc + '\'' +
            ", priceAmount='" + priceAmount + '\'' +
            ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
            ", priceFormatted='" + priceFormatted + '\'' +
            ", productNum='" + productNum + '\'' +
            '}';
    }
}
