/*
 * Converts dp to whole pixels by screen density. Adding 0.5 before truncating rounds positive
 * values to the nearest pixel.
 */
package org.drarinor.video.utils;

import android.content.Context;

public class DensityUtils {

  // dp 转 px
  public static int dip2px(Context context, float dp) {
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }
}
