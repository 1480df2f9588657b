/*
 * Builds every server endpoint from one root, read once from the app.server system property when
 * the class loads. It also names the broadcast actions that the app sends and receives.
 */
package com.bu.shanxigonganjiaotong;

/**
 * 服务器地址和广播常量. The server address is a setting: the system property "app.server".
 */
public class AppConfig {

    private static final String SERVER_URL = System.getProperty("app.server", "https://api.example/traffic/");
    /**
     * Page endpoints are routes under this index.php prefix, and the share and upload URLs below
     * append their paths to it.
     */
    public static final String baseUrl = SERVER_URL + "index.php?s=/home/";
    // 图片、视频等相对路径的前缀
    public static final String IMAGE_URL = SERVER_URL;
    public static final String videoBaseUrl = SERVER_URL + "Uploads/video/";
    public static final String NEWS_SHARE_URL = baseUrl + "NewsShare/newsShare/newsId/";
    public static final String UPLOAD_PHOTO_URL = baseUrl + "UploadPhoto/uploadPhoto";

    public static final String ACTION_SHARE = "com.bu.shanxigonganjiaotong.ACTION_SHARE";
    public static final String MOVE_CAR_ACTION = "com.bu.shanxigonganjiaotong.MOVE_CAR_ACTION";
    public static final String ACTION_CHAT_FINISHED = "com.bu.shanxigonganjiaotong.ACTION_CHAT_FINISHED";
}
