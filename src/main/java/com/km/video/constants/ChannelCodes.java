package com.km.video.constants;

/**
 * 频道类型、频道编码
 */
public class ChannelCodes {

    /** 内容是 H5 页面的频道类型 */
    public static final String h5Code = "h5";
    /** 推荐频道 */
    public static final String recommendCode = "tj";
}
