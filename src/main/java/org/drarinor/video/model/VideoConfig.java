/*
 * Holds the play schedule and works out which entry plays now. setServerTime stores the gap
 * between the server and local clocks, and getCurrentAudio adds that gap to the local clock. It
 * then checks the fixed list, the looping live list or a cover placeholder in that order, and find
 * walks the entry durations to pick the entry.
 */
package org.drarinor.video.model;

import java.util.List;

/**
 * The session that init describes: a live list that loops from audioStartTime, then from
 * fixedAudioStartTime a fixed list that plays once. Times are ms on the server clock.
 */
public class VideoConfig {
  private long serverTime;
  // 服务器时间减本机时间
  private long diffTime;
  private long audioStartTime;
  private long fixedAudioStartTime;
  private Integer top;
  private int height;
  private String coverUri;
  private String liveUri;
  /**
   * This is the length in ms of one loop of the live list, and getCurrentAudio takes the elapsed
   * time modulo it. It has to be above zero once the live start has passed.
   */
  private long audioCountTime;
  private long fixAudioCountTime;
  private List<LiveAudio> audio;
  private List<LiveAudio> fixedAudio;

  public long getServerTime() {
    return serverTime;
  }

  public void setServerTime(long serverTime) {
    this.serverTime = serverTime;
    // The gap is taken against the local clock at the moment of this call. For example, server
    // 10000 and local 9000 give 1000, so every later local time plus 1000 reads as server time.
    this.diffTime = serverTime - System.currentTimeMillis();
  }

  public long getDiffTime() {
    return diffTime;
  }

  public void setAudioStartTime(long audioStartTime) {
    this.audioStartTime = audioStartTime;
  }

  public long getFixedAudioStartTime() {
    return fixedAudioStartTime;
  }

  public void setFixedAudioStartTime(long fixedAudioStartTime) {
    this.fixedAudioStartTime = fixedAudioStartTime;
  }

  public Integer getTop() {
    return top;
  }

  public void setTop(Integer top) {
    this.top = top;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public String getCoverUri() {
    return coverUri;
  }

  public void setCoverUri(String coverUri) {
    this.coverUri = coverUri;
  }

  public String getLiveUri() {
    return liveUri;
  }

  public void setLiveUri(String liveUri) {
    this.liveUri = liveUri;
  }

  public void setAudioCountTime(long audioCountTime) {
    this.audioCountTime = audioCountTime;
  }

  public void setFixAudioCountTime(long fixAudioCountTime) {
    this.fixAudioCountTime = fixAudioCountTime;
  }

  public List<LiveAudio> getAudio() {
    return audio;
  }

  public void setAudio(List<LiveAudio> audio) {
    this.audio = audio;
  }

  public List<LiveAudio> getFixedAudio() {
    return fixedAudio;
  }

  public void setFixedAudio(List<LiveAudio> fixedAudio) {
    this.fixedAudio = fixedAudio;
  }

  /**
   * The entry that plays now on the server clock: a fixed entry once fixedAudioStartTime is
   * reached (null when the fixed list has run out), else a live entry, the live list looping
   * from audioStartTime; before that a "noplay_" entry with the cover. Null with no lists.
   */
  public LiveAudio getCurrentAudio() {
    long now = System.currentTimeMillis() + diffTime;
    // This is checked before the live list. Once the fixed start has passed, the live list is
    // never used again, even when find returns null because the fixed entries have run out.
    if(fixedAudio != null && now >= fixedAudioStartTime) {
      return find(fixedAudio, now - fixedAudioStartTime);
    }
    if(audio == null) {
      return null;
    }
    // Before the live start there is nothing to play, so the placeholder carries only the cover
    // and the vid "noplay_", with no URL.
    if(now < audioStartTime) {
      LiveAudio cover = new LiveAudio();
      cover.setVid("noplay_");
      cover.setCoverUri(coverUri);
      return cover;
    }
    // Example: three 60000 ms entries and a loop of 180000. At 270000 ms after the start the
    // offset is 90000, which passes the first entry and lands 30000 ms into the second.
    return find(audio, (now - audioStartTime) % audioCountTime);
  }

  /**
   * Subtracts each duration from the offset until the offset falls inside an entry. An entry of
   * length zero is never chosen, and an offset past the sum of durations gives null.
   */
  private static LiveAudio find(List<LiveAudio> list, long offset) {
    for(LiveAudio entry : list) {
      if(offset < entry.getDuration()) {
        return entry;
      }
      offset -= entry.getDuration();
    }
    return null;
  }
}
