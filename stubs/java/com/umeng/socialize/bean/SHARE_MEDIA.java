// Stand-in for the share SDK's platform enum.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only three values, while the SDK's platform enum lists many more.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA
}
