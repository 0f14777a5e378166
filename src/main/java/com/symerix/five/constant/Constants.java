package com.symerix.five.constant;

/**
 * Ad app ID plus one position ID per ad format: interstitial, banner, splash, feeds and the two
 * app-wall layouts.
 */
public class Constants {
    /**
     * 广告 appid
     */
    public static final String APPId = "YOUR_APP_ID";// 请填写你的 appid
    /**
     * 广告位 ID
     */
    public static final String InterteristalPosId = "YOUR_INTERSTITIAL_POS_ID";// 插屏 ID
    public static final String BannerPosId = "YOUR_BANNER_POS_ID";// banner 位ID
    public static final String SplashPosId = "";// Splash开屏页 ID
    public static final String FeedsPosId = "";// Feeds信息流 ID
    public static final String GridAppWallPosId = ""; // 网格情况下，广告位 ID
    public static final String APPWallPosId = ""; // 应用推荐情况下，广告位 ID
}
