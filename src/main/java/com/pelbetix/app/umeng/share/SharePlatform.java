package com.pelbetix.app.umeng.share;

/**
 * The platforms one can share to or sign in with; the names are those of the share SDK's
 * SHARE_MEDIA constants.
 */
public enum SharePlatform {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    SINA
}
