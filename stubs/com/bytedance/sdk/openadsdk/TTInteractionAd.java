/*
 * Stand-in for Pangle's interaction ad type (the code only declares a field of it).
 */
package com.bytedance.sdk.openadsdk;

public interface TTInteractionAd {
}
