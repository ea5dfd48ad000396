/*
 * Two tip states, Normal and UnConnectInternet, as a plain enum with no data.
 */
package org.drarinor.video.view.tipsview;

public enum ErrorInfo {
  Normal,
  UnConnectInternet
}
