/*
 * Holds one play-list entry in plain fields set through setters. The vid is the uid the entry is
 * added under in the player, and the duration in ms is what the schedule walks to find the entry
 * playing now.
 */
package org.drarinor.video.model;

/**
 * One entry of a play list: its uid in the player, cover, URL and length in ms.
 */
public class LiveAudio {
  private String vid;
  private String coverUri;
  private String url;
  private long duration;

  public String getVid() {
    return vid;
  }

  public void setVid(String vid) {
    this.vid = vid;
  }

  public String getCoverUri() {
    return coverUri;
  }

  public void setCoverUri(String coverUri) {
    this.coverUri = coverUri;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  // 音频没有画面，封面一直显示
  public boolean isMp3() {
    // Lower-casing first lets "a.MP3" match too. A URL with text after the extension, such as
    // "a.mp3?x=1", does not match.
    return url.toLowerCase().endsWith(".mp3");
  }
}
