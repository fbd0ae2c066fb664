/*
 * Checks that getAppName maps each listed package constant to its short name. SquareQuickNoPro and
 * an unlisted package, the Google Photos app id, both give the default charmingapps. It runs as
 * plain JUnit, with no Android runtime or Robolectric runner.
 */
package mobi.alriro.lib.packages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppPackagesTest {

    @Test
    public void eachListedPackageGivesItsShortNameAndAnyOtherTheDefault() {
        assertEquals("FoodCam", AppPackages.getAppName(AppPackages.FoodCameraPackage));
        assertEquals("quickgrid", AppPackages.getAppName(AppPackages.CollageQuickPackage));
        assertEquals("squarequick", AppPackages.getAppName(AppPackages.SquareQuickPackage));
        assertEquals("lookme", AppPackages.getAppName(AppPackages.BananaCam));
        assertEquals("photocollage", AppPackages.getAppName(AppPackages.FotoCollagePackage));
        assertEquals("VideoCut", AppPackages.getAppName(AppPackages.VideoCutPackage));
        assertEquals("quicksquare", AppPackages.getAppName(AppPackages.QuickSquarePackage));
        assertEquals("collagemaker", AppPackages.getAppName(AppPackages.CollageMakerPackage));
        assertEquals("quicksquarenew", AppPackages.getAppName(AppPackages.QuickSquareNewPackage));
        assertEquals("photomixer", AppPackages.getAppName(AppPackages.PicCollagePackage));
        assertEquals("pixelart", AppPackages.getAppName(AppPackages.PixelArtPackage));
        assertEquals("CameraGo", AppPackages.getAppName(AppPackages.CameraGoPackage));
        assertEquals("MyMovie", AppPackages.getAppName(AppPackages.MyMoviePackage));
        assertEquals("charmingapps", AppPackages.getAppName(AppPackages.SquareQuickNoPro));
        // A package not in the list falls back to the same name that SquareQuickNoPro gives.
        assertEquals("charmingapps", AppPackages.getAppName("com.google.android.apps.photos"));
    }
}
