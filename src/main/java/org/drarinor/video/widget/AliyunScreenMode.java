/*
 * The mode reported on rotation: Full for landscape, Small for anything else.
 */
package org.drarinor.video.widget;

public enum AliyunScreenMode {
  Small,
  Full
}
