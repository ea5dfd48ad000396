/*
 * Builds a black frame that stacks a video surface, a cover image, an online-count label and a
 * hidden error tip, and wraps one ListPlayer behind simple playback methods. Player callbacks
 * start and cancel a 15 s loading timeout, and they hide the cover once a source is prepared
 * unless coverForever is set. A connectivity receiver registered in the constructor reports only
 * changes in network state. onDestroy unregisters that receiver and stops and releases the player,
 * so the constructor and onDestroy go in pairs. The listeners other than onStoppedListener are
 * called without a null check, so the owner sets them before their events can fire.
 */
package org.drarinor.video.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.ListPlayer;
import com.aliyun.player.source.UrlSource;

import java.io.InputStream;
import java.net.URL;

import org.drarinor.video.model.LiveAudio;
import org.drarinor.video.model.VideoConfig;
import org.drarinor.video.utils.OnStoppedListener;

/**
 * The player laid over the web page: the video surface, a cover, the online count and an error
 * tip, over one list player.
 */
public class AliyunVodPlayerView extends FrameLayout {

  private static final String TAG = AliyunVodPlayerView.class.getSimpleName();
  // 加载超时 ms
  private static final int LOADING_TIMEOUT = 15000;

  private final ListPlayer player = new ListPlayer();
  private final ImageView coverView;
  private final TextView onLineCountView;
  private final TextView errorTipView;
  /**
   * When true, the cover stays over the surface after a source is prepared; setCoverUriAndForever
   * sets it and setCoverUri clears it.
   */
  private boolean coverForever;
  private VideoConfig config;
  /**
   * The last known connection state, kept so the receiver reports only transitions. It starts from
   * the network state at construction.
   */
  private boolean netConnected;
  /**
   * The orientation before the latest configuration change, which lets onConfigurationChanged tell
   * the listener where it came from.
   */
  private int orientation;
  private NetConnectedListener netConnectedListener;
  private OnTimeExpiredErrorListener onTimeExpiredErrorListener;
  private OnOrientationChangeListener orientationChangeListener;
  private OnDestroyHandleListener onDestroyHandleListener;
  private OnStoppedListener onStoppedListener;

  /**
   * Posted on the view's queue when loading begins, and removed on prepare, on error and in
   * onDestroy. It therefore runs only when a load stays unprepared for LOADING_TIMEOUT ms.
   */
  private final Runnable loadingTimeout = new Runnable() {
    @Override
    public void run() {
      onTimeExpiredErrorListener.onTimeExpiredError();
    }
  };

  // 网络变化，只报告改变
  private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      boolean connected = isNetworkConnected();
      // Repeated broadcasts with an unchanged state call no listener, and a reconnect always
      // passes true to onReNetConnected.
      if(connected != netConnected) {
        if(connected) {
          netConnectedListener.onReNetConnected(true);
        } else {
          netConnectedListener.onNetUnConnected();
        }
      }
      netConnected = connected;
    }
  };

  public AliyunVodPlayerView(Context context) {
    super(context);
    setBackgroundColor(Color.BLACK);
    SurfaceView surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        // The surface is handed to the player only once it exists and is taken back when it is
        // destroyed, so video is drawn only while the surface is alive.
        player.setDisplay(holder);
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
      }
    });
    addView(surfaceView);
    coverView = new ImageView(context);
    coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Children are drawn in the order they are added, so the cover sits over the video and the
    // error tip, added last, covers everything when shown.
    addView(coverView);
    onLineCountView = new TextView(context);
    onLineCountView.setTextColor(Color.WHITE);
    addView(onLineCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    errorTipView = new TextView(context);
    errorTipView.setTextColor(Color.WHITE);
    errorTipView.setBackgroundColor(0xCC000000);
    errorTipView.setGravity(Gravity.CENTER);
    errorTipView.setVisibility(GONE);
    errorTipView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 点击重试
        errorTipView.setVisibility(GONE);
        // Hiding the tip before start means a new error can show it again with its own message.
        start();
      }
    });
    addView(errorTipView);
    // 点击暂停或播放
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if(player.isPlaying()) {
          player.pause();
        } else {
          start();
        }
      }
    });

    player.setOnLoadingBeginListener(new IPlayer.OnLoadingBeginListener() {
      @Override
      public void onLoadingBegin() {
        // Removing first keeps a single pending timeout, so each new load restarts the 15 s count
        // instead of stacking runnables.
        removeCallbacks(loadingTimeout);
        postDelayed(loadingTimeout, LOADING_TIMEOUT);
      }
    });
    player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
      @Override
      public void onPrepared() {
        removeCallbacks(loadingTimeout);
        // coverForever is read here at prepare time, so a setCoverUri call before the next prepare
        // brings back the hiding.
        if(!coverForever) {
          coverView.setVisibility(GONE);
        }
      }
    });

    orientation = getResources().getConfiguration().orientation;
    netConnected = isNetworkConnected();
    // The receiver is registered on the given context, and onDestroy unregisters it through
    // getContext(), which is that same context.
    context.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  public void setConfig(VideoConfig config) {
    this.config = config;
  }

  public void setCoverUri(String uri) {
    coverForever = false;
    loadCover(uri);
  }

  // 音频没有画面，播放时封面也不隐藏
  public void setCoverUriAndForever(String uri) {
    coverForever = true;
    loadCover(uri);
  }

  /**
   * Shows the cover view at once, downloads and decodes the image off the main thread, then posts
   * the bitmap back because views may be touched only on the main thread. A failed download is
   * only logged and leaves the previous image in place. A stream that does not decode gives a null
   * bitmap, which clears the image.
   */
  private void loadCover(final String uri) {
    coverView.setVisibility(VISIBLE);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try(InputStream in = new URL(uri).openStream()) {
          final Bitmap bitmap = BitmapFactory.decodeStream(in);
          post(new Runnable() {
            @Override
            public void run() {
              coverView.setImageBitmap(bitmap);
            }
          });
        } catch(Exception e) {
          Log.e(TAG, e.toString());
        }
      }
    }).start();
  }

  public void addUrl(String vid, String url) {
    player.addUrl(url, vid);
  }

  /**
   * The entry's vid is the uid it was added under in addUrl.
   */
  public void moveTo(LiveAudio audio) {
    player.moveTo(audio.getVid());
  }

  public void next() {
    player.moveToNext();
  }

  public String getCurrentUid() {
    return player.getCurrentUid();
  }

  /**
   * Plays outside the list by setting one URL source and preparing it straight away.
   */
  public void setLocalSource(UrlSource source) {
    player.setDataSource(source);
    player.prepare();
  }

  public void setAutoPlay(boolean autoPlay) {
    player.setAutoPlay(autoPlay);
  }

  public void start() {
    player.start();
  }

  public boolean isPlaying() {
    return player.isPlaying();
  }

  public void setOnLineCount(int count) {
    onLineCountView.setText("在线 " + count);
  }

  public void showErrorTipView(String msg) {
    errorTipView.setText(msg);
    errorTipView.setVisibility(VISIBLE);
  }

  /**
   * Reads the active network at call time, and no active network counts as disconnected.
   */
  public boolean isNetworkConnected() {
    ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // This is taken before orientation is overwritten. The new mode is Full only for landscape, so
    // an undefined orientation reports Small.
    boolean fromPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
    orientation = newConfig.orientation;
    orientationChangeListener.orientationChange(fromPortrait,
        orientation == Configuration.ORIENTATION_LANDSCAPE ? AliyunScreenMode.Full : AliyunScreenMode.Small);
  }

  public void onResume() {
    // 切到后台期间直播已结束
    if(config.getLiveUri().length() == 0 && config.getCurrentAudio() == null) {
      onDestroyHandleListener.destroyHandle();
    }
  }

  /**
   * The timeout is removed and the receiver unregistered first, so neither can call out after
   * teardown. The stopped listener runs after stop and before release.
   */
  public void onDestroy() {
    removeCallbacks(loadingTimeout);
    getContext().unregisterReceiver(netReceiver);
    player.stop();
    if(onStoppedListener != null) {
      onStoppedListener.onStop();
    }
    player.release();
  }

  public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
    player.setOnCompletionListener(listener);
  }

  /**
   * Wraps the owner's listener so that any player error also cancels the pending loading timeout
   * before the owner sees the error.
   */
  public void setOnErrorListener(final IPlayer.OnErrorListener listener) {
    player.setOnErrorListener(new IPlayer.OnErrorListener() {
      @Override
      public void onError(com.aliyun.player.bean.ErrorInfo errorInfo) {
        removeCallbacks(loadingTimeout);
        listener.onError(errorInfo);
      }
    });
  }

  public void setOnStoppedListener(OnStoppedListener listener) {
    onStoppedListener = listener;
  }

  public void setNetConnectedListener(NetConnectedListener listener) {
    netConnectedListener = listener;
  }

  public void setOnTimeExpiredErrorListener(OnTimeExpiredErrorListener listener) {
    onTimeExpiredErrorListener = listener;
  }

  public void setOrientationChangeListener(OnOrientationChangeListener listener) {
    orientationChangeListener = listener;
  }

  public void setOnDestroyHandleListener(OnDestroyHandleListener listener) {
    onDestroyHandleListener = listener;
  }

  public interface NetConnectedListener {
    void onReNetConnected(boolean isReconnect);

    void onNetUnConnected();
  }

  public interface OnTimeExpiredErrorListener {
    void onTimeExpiredError();
  }

  public interface OnOrientationChangeListener {
    void orientationChange(boolean from, AliyunScreenMode currentMode);
  }

  public interface OnDestroyHandleListener {
    void destroyHandle();
  }
}
