// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK, which no registry serves.
package com.umeng.socialize.bean;

/** The share platforms the app offers, with the name the share board shows. */
public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    SINA("新浪微博");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
