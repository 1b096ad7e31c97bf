/*
 * Turns dp into whole pixels by density, rounding half up for positive values: 10 dp at density
 * 2.75 gives 27.5 + 0.5 = 28.
 */
package com.smart.woome.utils;

import android.content.Context;

public class DensityUtils {

    public static int dpTopx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
