/*
 * Picks the sponsor logo URL that suits the screen. It snaps the device's dpi to the nearest
 * platform density bucket, then takes the image for that bucket's scale. When the preferred image
 * is empty it falls back to smaller scales. The result is an empty string when no suitable image
 * is set.
 */
package android24.ui.collectionview;

import android.os.Build;
import android.util.DisplayMetrics;

import app.StringUtils;

import com.miritix.Ui;
import com.miritix.services.ArticleSponsor;

public class ArticleSponsorLogoUtil {

    /**
     * Expects a non-null sponsor with non-null images, since every branch dereferences both.
     * Returns "" when no fitting image is found.
     */
    public static String fetchDeviceSpecificImageUrl(ArticleSponsor sponsor) {

        String deviceSpecificImageUrl = "";

        DisplayMetrics metrics = Ui.getAppContext().getResources().getDisplayMetrics();
        int deviceDesnsity = metrics.densityDpi;

        // Medium uses only 1x. High and xhigh prefer 2x, then 1x. Xxhigh (480) and 640 prefer 3x,
        // then 2x, then 1x. The 640 returned by mappedDeviceDensity equals DENSITY_XXXHIGH, so it
        // lands on that case.
        switch (mappedDeviceDensity(deviceDesnsity)) {
            case DisplayMetrics.DENSITY_MEDIUM:
                if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage1x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage1x();
                }
                break;

            case DisplayMetrics.DENSITY_HIGH:
                if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage2x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage2x();
                } else if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage1x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage1x();
                }
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage2x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage2x();
                } else if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage1x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage1x();
                }
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage3x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage3x();
                } else if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage2x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage2x();
                } else if (StringUtils.isNotEmpty(sponsor.getArticleSponsorImages().getImage1x())) {
                    deviceSpecificImageUrl = sponsor.getArticleSponsorImages().getImage1x();
                }
                break;

            default:

                break;
        }
        return deviceSpecificImageUrl;
    }

    /**
     * Plain int copies of the 480 and 640 platform values, so these comparisons do not read the
     * newer DisplayMetrics constants.
     */
    private static int DISPLAY_DENSITY_XXHIGH = 480;
    private static int DISPLAY_DENSITY_X640 = 640;

    /**
     * Snaps to the nearer bound of the range the dpi falls in. For example, 213 dpi lies in [160,
     * 240): it is 53 from 160 and 27 from 240, so it maps to 240. On API 18 and up, 400 dpi lies
     * in [320, 480) with 80 on each side, and the tie goes to 480.
     */
    private static int mappedDeviceDensity(int density) {
        // Medium density
        if (density >= DisplayMetrics.DENSITY_MEDIUM && density < DisplayMetrics.DENSITY_HIGH) {
            return mapDeviceToPlatformDensity(density, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH);
        }
        // High density
        if (density >= DisplayMetrics.DENSITY_HIGH && density < DisplayMetrics.DENSITY_XHIGH) {
            return mapDeviceToPlatformDensity(density, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH);
        }
        // New Display density added on API >= 16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //XHigh Density
            if (density >= DisplayMetrics.DENSITY_XHIGH && density < DISPLAY_DENSITY_XXHIGH) {
                return mapDeviceToPlatformDensity(density, DisplayMetrics.DENSITY_XHIGH, DISPLAY_DENSITY_XXHIGH);
            }
            // New display density added on API >= 18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //Images can be even bigger than on XXHIGH
                if (density >= DISPLAY_DENSITY_XXHIGH && density < DISPLAY_DENSITY_X640) {
                    return mapDeviceToPlatformDensity(density, DISPLAY_DENSITY_XXHIGH, DISPLAY_DENSITY_X640);
                } else if (density >= DISPLAY_DENSITY_X640) {
                    return DISPLAY_DENSITY_X640;
                }
            }
        }
        // Reached for dpi below medium and for dpi above the ranges checked at the running API
        // level.
        return DisplayMetrics.DENSITY_XHIGH;
    }

    private static int mapDeviceToPlatformDensity(int density, int lowDensity, int highDensity) {

        double mapLowDensity = Math.abs(lowDensity - density);
        double mapHighDensity = Math.abs(highDensity - density);
        // Ties pick the higher density, because the low bound wins only when strictly closer.
        return mapLowDensity < mapHighDensity ? lowDensity : highDensity;

    }
}
