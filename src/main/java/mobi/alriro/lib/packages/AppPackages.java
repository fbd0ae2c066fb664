/*
 * Holds the package names of a family of Android apps and, for most of them, the fully qualified
 * class name of the activity used to launch each one. getAppName maps a package name to a short
 * label through a chain of exact string comparisons. Any package it does not match gets the label
 * "charmingapps". Every member is static, and no state changes at run time.
 */
package mobi.alriro.lib.packages;

public class AppPackages {
    // 快剪app
    public static final String SquareQuickPackage = "club.magicphoto.squarequicknew";
    /**
     * The activity sits under a different prefix than SquareQuickPackage, so a launcher has to
     * pair the two strings rather than derive one from the other.
     */
    public static final String SquareQuickStartPage = "mobi.alriro.squarequick.activity.LoadingActivity";
    //老版本
    public static final String SquareQuickNoPro = "com.cmstudio.squarequick";

    // 快拼app
    public static final String CollageQuickPackage = "mobi.alriro.collagequick";
    public static final String CollageQuickStartPage = "mobi.alriro.collagequick.activity.HomeActivity";

    // 图集大师app
    public static final String PicCollagePackage = "mobi.alriro.piccollage";
    public static final String PicCollageStartPage = "mobi.alriro.piccollage.activity.HomeActivity";

    // 拼图秀app
    public static final String FotoCollagePackage = "mobi.alriro.fotocollage";
    public static final String FotoCollageStartPage = "mobi.alriro.fotocollage.activity.HomeActivity";

    // 像素大作战app
    public static final String PixelArtPackage = "mobi.alriro.pixelart";
    public static final String PixelArtStartPage = "mobi.alriro.pixelart.ui.LoadingActivity";

    // 快剪新版app
    public static final String QuickSquareNewPackage = "mobi.alriro.quicksquarenew";
    /**
     * The value is an activity class name in the squarequick namespace, not a package, despite the
     * constant's name.
     */
    public static final String QuickSquareStartPackage = "mobi.alriro.squarequick.activity.HomeActivity";

    // 相机go
    public static final String CameraGoPackage = "mobi.alriro.bluevcr";
    public static final String CameraGoStartPackage = "mobi.alriro.bluevcr.activity.LoadingActivity";

    // 食物相机
    public static final String FoodCameraPackage = "mobi.alriro.foodcamera";
    public static final String FoodCameraStartPackage = "mobi.alriro.foodcamera.activity.LoadingActivity";

    // 拍图拼图app
    public static final String CollageMakerPackage = "mobi.alriro.collagemaker";
    public static final String CollageMakerStartPackage = "mobi.alriro.collagemaker.activity.HomeActivity";

    // quicksquare app
    public static final String QuickSquarePackage = "club.magicphoto.quicksquare";
    // 照样app
    public static final String BananaCam = "club.magicphoto.bananacam";
    /**
     * BananaCam is paired with this activity the same way the *Package constants are paired with
     * their start pages.
     */
    public static final String BananaCamStartPage = "club.magicphoto.bananacam.activity.CameraActivity";

    // 视频剪辑大师
    public static final String VideoCutPackage = "mobi.alriro.videomaster";
    public static final String VideoCutStartPackage = "mobi.alriro.videomaster.activity.HomeActivity";

    // 我的电影大师
    public static final String MyMoviePackage = "mobi.alriro.mymovie";
    public static final String MyMovieStartPackage = "mobi.alriro.mymovie.activity.HomeActivity";

    /**
     * 返回app的简称，用于统计  Google和其他非自己app默认返回 charmingapps
     *
     * @param packageString 包名
     * @return app的简称
     */
    public static String getAppName(String packageString) {

        // equals is called on the argument, so a null packageString throws NullPointerException.
        // Matching is exact and case-sensitive. Some returned labels mix case, such as "VideoCut",
        // "CameraGo", "MyMovie" and "FoodCam", while others are all lowercase, so callers must
        // compare them exactly as returned. Each constant is distinct, so the order of the
        // branches does not change the result.
        if (packageString.equals(AppPackages.CollageQuickPackage)) {
            // 快拼app
            return "quickgrid";
        } else if (packageString.equals(AppPackages.SquareQuickPackage)) {
            // 快剪app
            return "squarequick";
        } else if (packageString.equals(AppPackages.BananaCam)) {
            // 照样app
            return "lookme";
        } else if (packageString.equals(AppPackages.FotoCollagePackage)) {
            // 拼图秀app
            return "photocollage";
        } else if (packageString.equals(AppPackages.VideoCutPackage)) {
            // 视频剪辑大师
            return "VideoCut";
        } else if (packageString.equals(AppPackages.QuickSquarePackage)) {
            // quicksquare app
            return "quicksquare";

        } else if (packageString.equals(AppPackages.CollageMakerPackage)) {
            // 拍图拼图app
            return "collagemaker";

        } else if (packageString.equals(AppPackages.QuickSquareNewPackage)) {
            // 快剪新版app
            return "quicksquarenew";

        } else if (packageString.equals(AppPackages.PicCollagePackage)) {
            // 图集大师app
            return "photomixer";

        } else if (packageString.equals(AppPackages.PixelArtPackage)) {
            // 像素大作战app
            return "pixelart";

        } else if (packageString.equals(AppPackages.CameraGoPackage)) {
            // 相机go app
            return "CameraGo";
        } else if (packageString.equals(AppPackages.MyMoviePackage)) {
            // 我的电影大师app
            return "MyMovie";
        } else if (packageString.equals(AppPackages.FoodCameraPackage)){
            // 食物相机
            return "FoodCam";
        } else {
            // google 或者其他app
            return "charmingapps";
        }

    }

}
