// Stand-in for the player SDK (no registry serves it): a list player over one android.media.MediaPlayer.
package com.aliyun.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListPlayer {
  private final MediaPlayer player = new MediaPlayer();
  // uid -> url, in the order they were added
  private final Map<String, String> urls = new LinkedHashMap<>();
  private String uid = "";
  private String url;
  private SurfaceHolder display;
  private boolean autoPlay;
  private boolean playWhenReady;
  private boolean loading;
  private boolean prepared;
  private IPlayer.OnPreparedListener onPreparedListener;
  private IPlayer.OnLoadingBeginListener onLoadingBeginListener;
  private IPlayer.OnCompletionListener onCompletionListener;
  private IPlayer.OnErrorListener onErrorListener;

  public ListPlayer() {
    player.setOnPreparedListener(mp -> {
      loading = false;
      prepared = true;
      if(playWhenReady) {
        mp.start();
      }
      onPreparedListener.onPrepared();
    });
    player.setOnCompletionListener(mp -> {
      onCompletionListener.onCompletion();
    });
    player.setOnErrorListener((mp, what, extra) -> {
      ErrorCode code = extra == MediaPlayer.MEDIA_ERROR_IO ? ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT
          : extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? ErrorCode.ERROR_LOADING_TIMEOUT : ErrorCode.ERROR_UNKNOWN;
      fail(code, "MediaPlayer error " + what + "/" + extra);
      return true;
    });
  }

  public void addUrl(String url, String uid) {
    urls.put(uid, url);
  }

  /** Plays the entry with this uid; an unknown uid changes nothing. */
  public void moveTo(String uid) {
    if(urls.containsKey(uid)) {
      this.uid = uid;
      url = urls.get(uid);
      prepare();
    }
  }

  public void moveToNext() {
    List<String> uids = new ArrayList<>(urls.keySet());
    int next = uids.indexOf(uid) + 1;
    if(next < uids.size()) {
      moveTo(uids.get(next));
    }
  }

  /** The uid of the current list entry, "" while a source set by setDataSource plays. */
  public String getCurrentUid() {
    return uid;
  }

  public void setDataSource(UrlSource source) {
    uid = "";
    url = source.getUri();
  }

  public void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public void setDisplay(SurfaceHolder display) {
    this.display = display;
    player.setDisplay(display);
  }

  /** Loads the current source; it starts once prepared if autoplay is on. */
  public void prepare() {
    playWhenReady = autoPlay;
    load();
  }

  /** Plays the current source, loading it again when it failed or was never loaded. */
  public void start() {
    playWhenReady = true;
    if(prepared) {
      player.start();
    } else if(!loading) {
      load();
    }
  }

  public void pause() {
    player.pause();
  }

  public void stop() {
    loading = false;
    prepared = false;
    player.reset();
  }

  public void release() {
    player.release();
  }

  public boolean isPlaying() {
    return prepared && player.isPlaying();
  }

  private void load() {
    stop();
    loading = true;
    onLoadingBeginListener.onLoadingBegin();
    try {
      player.setDataSource(url);
      player.setDisplay(display);
      player.prepareAsync();
    } catch(IOException e) {
      fail(ErrorCode.ERROR_NETWORK_COULD_NOT_CONNECT, e.toString());
    } catch(RuntimeException e) {
      fail(ErrorCode.ERROR_UNKNOWN, e.toString());
    }
  }

  private void fail(ErrorCode code, String msg) {
    loading = false;
    prepared = false;
    onErrorListener.onError(new ErrorInfo(code, msg));
  }

  public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
    onPreparedListener = listener;
  }

  public void setOnLoadingBeginListener(IPlayer.OnLoadingBeginListener listener) {
    onLoadingBeginListener = listener;
  }

  public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
    onCompletionListener = listener;
  }

  public void setOnErrorListener(IPlayer.OnErrorListener listener) {
    onErrorListener = listener;
  }
}
