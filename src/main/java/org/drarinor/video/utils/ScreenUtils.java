/*
 * Gives the current screen width in pixels from the context's display metrics.
 */
package org.drarinor.video.utils;

import android.content.Context;

public class ScreenUtils {

  // 屏幕宽度 px
  public static int getWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }
}
