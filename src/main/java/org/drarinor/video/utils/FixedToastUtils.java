/*
 * Shows a message as a short Android toast from the given context.
 */
package org.drarinor.video.utils;

import android.content.Context;
import android.widget.Toast;

public class FixedToastUtils {

  public static void show(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }
}
