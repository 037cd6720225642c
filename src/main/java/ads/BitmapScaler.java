/*
 * Scales a bitmap up or down so that its longer side matches appWidth, keeping the aspect ratio.
 * scaleBitmap gets one uniform factor from getScaleFactor, always in its default mode, applies it
 * through a filtered Matrix, and recycles the source when a new bitmap was made.
 */
package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class BitmapScaler {

    /**
     * The input bitmap is recycled, unless it comes back as it is (a scale factor of 1), so
     * callers must use the returned one only. appHeight is not used in the sizing.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmapToScale, final int appWidth, final int appHeight) {
        Matrix matrix = new Matrix();
        matrix.set(new Matrix());
        float origHeight = bitmapToScale.getHeight();
        float origWidth = bitmapToScale.getWidth();

        float scaleFactor = getScaleFactor(0, bitmapToScale, appWidth, appHeight);
        matrix.reset();
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);
        Log.v("Posle skaliranja bitmape", "Visina " + String.valueOf(scaledBitmap.getHeight()) + "Sirina " + String.valueOf(scaledBitmap.getWidth()));

        // Only a distinct source is recycled, so the returned bitmap stays usable.
        if (scaledBitmap != bitmapToScale) {
            bitmapToScale.recycle();
        }
        matrix.reset();

        return scaledBitmap;
    }

    /**
     * Returns the uniform factor for a mode: cases 1 and 4 divide appWidth by the height, case 2
     * by the width, and cases 3 and 5 keep the size.
     */
    private static float getScaleFactor(int mode, Bitmap bitmapToScale, int appWidth, int appHeight) {
        float scaleFactor = 1.0f;
        switch (mode) {
            case 1:
                scaleFactor = appWidth / (float) bitmapToScale.getHeight();
                break;
            case 2:
                scaleFactor = appWidth / (float) bitmapToScale.getWidth();
                break;
            case 3:
                scaleFactor = 1.0f;
                break;
            case 4:
                scaleFactor = appWidth / (float) bitmapToScale.getHeight();

                break;
            case 5:

                scaleFactor = 1.0f;
                break;

            default:
                Log.v("Visina ekrana je", String.valueOf(appWidth));
                // The longer side is compared with appWidth. For example, a 2000x1000 bitmap with
                // appWidth 1000 gives a factor of 0.5, and so does a 1000x2000 one.
                if (bitmapToScale.getWidth() > appWidth && bitmapToScale.getWidth() >= bitmapToScale.getHeight()) {
                    Log.v("GetScaleFactor", "sirina veca od visine bmp i sirine ekrana");
                    scaleFactor = appWidth / (float)bitmapToScale.getWidth();
                } else if (bitmapToScale.getHeight() > appWidth) {
                    Log.v("GetScaleFactor drugi uslov", "visina" + String.valueOf(bitmapToScale.getHeight()) + "veca od sirine bmp i visine ekrana");
                    scaleFactor = appWidth / (float)bitmapToScale.getHeight();
                    Log.v("GetScaleFactor", String.valueOf(appWidth / bitmapToScale.getHeight()));
                } else {
                    Log.v("GetScaleFactor", "ostalo");
                    // Here both sides fit, so the factor is 1 or more and the smaller ratio
                    // enlarges the longer side up to appWidth; for example 500x250 with appWidth
                    // 1000 gives min(2, 4) = 2, a 1000x500 result.
                    scaleFactor = Math.min(appWidth / (float)bitmapToScale.getWidth(), appWidth / (float) bitmapToScale.getHeight());
                }
                break;
        }

        return scaleFactor;
    }

}
