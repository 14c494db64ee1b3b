package helper;

import android.graphics.Color;

public class ColorAlphaHelper {
    /** The colour with each channel lowered by the given fraction; alpha stays. */
    public static int darken(int color, double fraction) {
        double keep = 1 - fraction;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
    }
}
