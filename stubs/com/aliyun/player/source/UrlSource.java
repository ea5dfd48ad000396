// Stand-in for the player SDK (no registry serves it): a source given by its URL.
package com.aliyun.player.source;

public class UrlSource {
  private String uri;
  private String title;

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
