/*
 * Callback that the player view runs from onDestroy, after stop and before release.
 */
package org.drarinor.video.utils;

public interface OnStoppedListener {
  void onStop();
}
