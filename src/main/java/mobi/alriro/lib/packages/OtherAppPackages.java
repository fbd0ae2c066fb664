package mobi.alriro.lib.packages;

/**
 * Package names of the other apps that images are shared to.
 */
public class OtherAppPackages {
    public static final String instagramPackage = "com.instagram.android";
    public static final String whatsappPackage = "com.whatsapp";
    public static final String facebookPackage = "com.facebook.katana";
    public static final String messengerPackage = "com.facebook.orca";
}
