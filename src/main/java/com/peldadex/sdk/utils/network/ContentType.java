/*
 * The three body kinds a request can declare: JSON, URL-encoded, or none.
 */
package com.peldadex.sdk.utils.network;

/**
 * 请求体类型；DEFAULT不带Content-Type
 */
public enum ContentType {
    JSON,
    URLENCODED,
    DEFAULT
}
