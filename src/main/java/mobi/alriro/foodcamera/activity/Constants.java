/*
 * Holds one shared constant, the WeChat open platform app id.
 */
package mobi.alriro.foodcamera.activity;

public class Constants {

    //wxapi对应的APPID（开放平台微信appid）
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

}
