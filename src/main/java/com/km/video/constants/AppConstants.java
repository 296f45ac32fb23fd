package com.km.video.constants;

/**
 * 应用常量: 请求头、第三方平台的 id (发布时替换占位值)
 */
public class AppConstants {

    /** 登录用户的请求头名称 */
    public static final String authHeaderName = "Authorization";
    /** 请求头值的前缀, 与 RequestParams 里的写法一致 */
    public static final String bearerPrefix = " Bearer ";
    /** RSA 加密登录参数的请求头名称 */
    public static final String authPrefixKey = "Authorization";
    /** 用户接口的 mid 参数 */
    public static final String appTag = "YOUR_APP_MID";
    /** QQ 登录的 appid */
    public static final String qqAppId = "YOUR_QQ_APP_ID";
    /** 微信登录的 appid */
    public static final String wechatAppId = "YOUR_WEIXIN_APP_ID";
    /** 打开 QQ 群二维码用的 key */
    public static final String wechatAppSecret = "YOUR_QQ_GROUP_KEY";
}
