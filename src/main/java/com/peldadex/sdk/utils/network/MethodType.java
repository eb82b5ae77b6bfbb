/*
 * GET and PUT are the only request methods defined here.
 */
package com.peldadex.sdk.utils.network;

/**
 * HTTP方法，name()直接作为方法名
 */
public enum MethodType {
    GET,
    PUT
}
