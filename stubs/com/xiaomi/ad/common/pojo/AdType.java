/*
 * Stand-in for the Mimo (Xiaomi ads) ad types.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER,
    AD_INTERSTITIAL,
    AD_REWARDED_VIDEO
}
