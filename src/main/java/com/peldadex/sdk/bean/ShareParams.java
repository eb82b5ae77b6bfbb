package com.peldadex.sdk.bean;

/**
 * 分享参数，原样交给渠道的分享插件
 */
public class ShareParams {
}
