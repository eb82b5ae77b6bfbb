/*
 * Stand-in for Pangle's native ad type (the code only declares a field of it).
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
}
