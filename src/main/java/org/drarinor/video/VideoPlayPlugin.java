/*
 * Native video player for a Cordova app, laid over the web view, that plays either one live URI or
 * a looping list of live clips, and moves to a second "fixed" list at a scheduled time. JavaScript
 * calls arrive in execute, which runs the method of the same name on the UI thread by reflection.
 * init must run first: it builds the player view and the static config that start, online and the
 * listeners read. Each entry is keyed by a vid made of a live or fixed prefix plus its index, and
 * the completion listener uses these keys to choose the next entry. destroy resets the shared
 * state, removes the view and reports "end" to the callback saved by start.
 */
package org.drarinor.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.source.UrlSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.drarinor.video.model.LiveAudio;
import org.drarinor.video.model.VideoConfig;
import org.drarinor.video.utils.DensityUtils;
import org.drarinor.video.utils.FixedToastUtils;
import org.drarinor.video.utils.OnStoppedListener;
import org.drarinor.video.utils.ScreenUtils;
import org.drarinor.video.view.tipsview.ErrorInfo;
import org.drarinor.video.widget.AliyunScreenMode;
import org.drarinor.video.widget.AliyunVodPlayerView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayPlugin extends CordovaPlugin {


  private static final String TAG = VideoPlayPlugin.class.getSimpleName();
  private static final int WHAT_SWITCH_TO_FIXED = 0;

  /**
   * Static, so a later init or destroy on any instance replaces it; null means not initialised,
   * and start checks for that.
   */
  private static VideoConfig config = null;
  /**
   * Set during init to the length of the live list, then overwritten by the fixed list's length
   * when a fixedAudio array is present. onReNetConnected reads it to tell list mode from live-URI
   * mode.
   */
  private  static int audioCount = 0;
  /**
   * Vid of the last live entry, for example "vid_2" for three entries; on completion it makes
   * playback wrap back to index 0.
   */
  private static String lastUid = "";
  /**
   * Vid of the last fixed entry; finishing it ends playback with the completion dialog.
   */
  private static String fixLastUid = "";
  private AliyunVodPlayerView mAliyunVodPlayerView;
  private static PlayerHandler playerHandler;
  private Activity myActivity;
  private ErrorInfo currentError = ErrorInfo.Normal;
  private String livePrefix = "vid_";
  private String fixedPrefix = "fixvid_";
  /**
   * Handler that does the timed switch to the fixed list; it holds the plugin only weakly.
   */
  private TimerHandler timerHandler = new TimerHandler(this);
  /**
   * Callback saved by start, so that destroy can send it a single "end" result.
   */
  private String callbackId = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {

    myActivity = cordova.getActivity();
  }

  @Override
  public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

    // 传递到UI线程执行
    myActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // The action name must equal a method declared on this class that takes (JSONArray,
          // CallbackContext). getDeclaredMethod also finds private ones. An unknown name, or an
          // exception thrown by the action, is logged and sent back to the callback as an error.
          Method method = VideoPlayPlugin.class.getDeclaredMethod(action, JSONArray.class, CallbackContext.class);
          method.invoke(VideoPlayPlugin.this, args, callbackContext);
        } catch (NoSuchMethodException e) {
          Log.e(VideoPlayPlugin.TAG, e.toString());
          callbackContext.error(e.toString());
        } catch (InvocationTargetException e) {
          Throwable t = e.getCause();
          t.printStackTrace();
          Log.e(VideoPlayPlugin.TAG, t.toString());
          Log.e(VideoPlayPlugin.TAG, e.toString());
          callbackContext.error(t.toString());
        } catch (Exception e) {
          e.printStackTrace();
          Log.e(TAG, e.toString());
          callbackContext.error(e.toString());
        }
      }
    });

    // Returns true at once for any action name, because the real result or error reaches the
    // callback later from the UI-thread runnable.
    return true;
  }


  public void init(JSONArray args, CallbackContext callback) {
    try {

      // 防止重复初始化
      destroy();

      mAliyunVodPlayerView = new AliyunVodPlayerView(myActivity);

      JSONObject params = args.getJSONObject(0);

      // The config must exist before addUrl, initAliyunPlayerView and updatePlayerViewMode, which
      // read its height, top and lists.
      config = new VideoConfig();

      // 服务器时间
      config.setServerTime(params.optLong("serverTime", System.currentTimeMillis()));

      // 初始化直播时间
      config.setAudioStartTime(params.optLong("audioStartTime", config.getServerTime()));

      // 点播广告开始时间
      config.setFixedAudioStartTime(params.optLong("fixedAudioStartTime", 0L));

      // 上部分边距
      config.setTop(params.optInt("top"));
      config.setHeight(params.optInt("height", 200));

      // 设置封面
      config.setCoverUri(params.optString("coverUri"));

      // 直播地址
      config.setLiveUri(params.optString("liveUri"));
      if(config.getCoverUri().length() > 0) {
        mAliyunVodPlayerView.setCoverUri(config.getCoverUri());
      }

      // 直播列表
      JSONArray audios = params.optJSONArray("audio");
      // The assignment inside the condition leaves audioCount holding the live entry count.
      if(audios != null && (audioCount = audios.length()) > 0) {

        List<LiveAudio> ls = new ArrayList<>();

        long countTime = 0L;
        LiveAudio audio;
        JSONObject audioObject;
        // Example: three entries become vids vid_0, vid_1 and vid_2, with lastUid "vid_2";
        // durations 30, 40 and 50 give a countTime of 120.
        for(int i = 0; i < audioCount; i++) {

          // 添加直播片段
          audioObject = audios.getJSONObject(i);
          audio = new LiveAudio();

          audio.setVid(livePrefix + i);
          audio.setCoverUri(audioObject.optString("coverUri"));
          audio.setUrl(audioObject.optString("url"));
          audio.setDuration(audioObject.optLong("duration"));
          countTime += audio.getDuration();

          // add to  播放列表
          mAliyunVodPlayerView.addUrl(audio.getVid(), audio.getUrl());
          ls.add(audio);
        }
        lastUid = livePrefix + (audioCount - 1);
        config.setAudioCountTime(countTime);
        config.setAudio(ls);

        // The first live entry's cover is shown before anything plays.
        setCover(ls.get(0));
      }

      JSONArray fixedAudioArray = params.optJSONArray("fixedAudio");
      // This reassigns audioCount. A fixedAudio array that is present but empty sets it to 0; a
      // missing array leaves the live count in place.
      if(fixedAudioArray != null && (audioCount = fixedAudioArray.length()) > 0) {

        List<LiveAudio> ls = new ArrayList<>();

        long fixCountTime = 0L;
        LiveAudio fixedAudio;
        JSONObject audioObject;
        for(int i = 0; i < audioCount; i++) {

          // 添加直播片段
          audioObject = fixedAudioArray.getJSONObject(i);
          fixedAudio = new LiveAudio();

          fixedAudio.setVid(fixedPrefix + i);
          fixedAudio.setCoverUri(audioObject.optString("coverUri"));
          fixedAudio.setUrl(audioObject.optString("url"));
          fixedAudio.setDuration(audioObject.optLong("duration"));
          fixCountTime += fixedAudio.getDuration();

          // add to  播放列表
          mAliyunVodPlayerView.addUrl(fixedAudio.getVid(), fixedAudio.getUrl());
          ls.add(fixedAudio);
        }

        fixLastUid = fixedPrefix + (audioCount - 1);
        config.setFixAudioCountTime(fixCountTime);
        config.setFixedAudio(ls);
      }

      // Listeners are attached and the view is added to the layout here; updatePlayerViewMode
      // needs that, because it casts the view's layout params to FrameLayout params.
      initAliyunPlayerView(config);

      updatePlayerViewMode();

    } catch (JSONException e) {
      e.printStackTrace();
      destroy();
      callback.error(e.getMessage());
    }
  }

  /**
   * Chooses which cover call to use from the entry's isMp3 flag; it is also applied on each live
   * completion to the entry about to play.
   */
  private void setCover(LiveAudio audio) {
    if(audio.isMp3()) {
      mAliyunVodPlayerView.setCoverUriAndForever(audio.getCoverUri());
    } else {
      mAliyunVodPlayerView.setCoverUri(audio.getCoverUri());
    }
  }


  public void start(JSONArray args, CallbackContext callback) {
    // Saved before the config check, so even a failed start can later receive "end" from destroy.
    callbackId = callback.getCallbackId();
    if(config == null) {
      callback.error("未初值化播放器");
      return;
    }

    // A non-empty live URI takes priority: the audio lists are then ignored and the URI plays as
    // one source.
    if(config.getLiveUri().length() > 0) {

      // 直播地址
      this.changePlayLocalSource(config.getLiveUri(), "直播");

    } else {

      // 连续播放直播音频列表
      LiveAudio liveAudio = config.getCurrentAudio();
      if(liveAudio == null) {
        // 提示已经结束
        showCompletionMsg();
      } else {

        // The switch to the fixed list is armed only while a live entry is current and a fixed
        // list is given. Each call replaces any earlier pending switch.
        if(!liveAudio.getVid().startsWith(fixedPrefix) && config.getFixedAudio() != null) {
          // 如果不是播放广告，定时切换到广告
          timeDelayed();
        }

        // An entry with the exact vid "noplay_" is not played; only its cover is shown.
        if(!liveAudio.getVid().equals("noplay_")) {
          mAliyunVodPlayerView.moveTo(liveAudio);
        } else {
          mAliyunVodPlayerView.setCoverUri(liveAudio.getCoverUri());
        }

      }

    }
  }

  public void online(JSONArray args, CallbackContext callback) {
    if(mAliyunVodPlayerView == null) {
      callback.error("请先初值化播放器");
    } else {
      // The count comes from the first argument, and optInt gives 0 when it is missing. No success
      // result is sent.
      mAliyunVodPlayerView.setOnLineCount(args.optInt(0));
    }

  }

  public void destroy(JSONArray args, CallbackContext callback) {
    destroy();
  }

  public void isIPhonex(JSONArray args, CallbackContext callback) {
    // On this platform the answer is always false.
    callback.sendPluginResult(new PluginResult(PluginResult.Status.OK, false));
  }

  /**
   * True for a fixed set of device names, two of which also require a matching manufacturer; on
   * these devices landscape mode skips the fullscreen window and system UI flags.
   */
  protected boolean isStrangePhone() {
    return "mx5".equalsIgnoreCase(Build.DEVICE)
        || "Redmi Note2".equalsIgnoreCase(Build.DEVICE)
        || "Z00A_1".equalsIgnoreCase(Build.DEVICE)
        || "hwH60-L02".equalsIgnoreCase(Build.DEVICE)
        || "hermes".equalsIgnoreCase(Build.DEVICE)
        || ("V4".equalsIgnoreCase(Build.DEVICE)) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER)
        || ("m1metal".equalsIgnoreCase(Build.DEVICE)) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
  }



  public VideoConfig getConfig() {
    return config;
  }

  /**
   * Autoplay is on for the first start; onResume turns it off later.
   */
  private void initAliyunPlayerView(VideoConfig config) {
    mAliyunVodPlayerView.setConfig(config);
    mAliyunVodPlayerView.setAutoPlay(true);
    addSubView(mAliyunVodPlayerView);
    mAliyunVodPlayerView.setOnCompletionListener(new IPlayer.OnCompletionListener() {
      @Override
      public void onCompletion() {

        // The vid prefix tells which list finished, and both prefixes route to different next
        // steps below.
        String uid = mAliyunVodPlayerView.getCurrentUid();

        if(uid.startsWith(fixedPrefix)) {
          if(uid.equals(fixLastUid)) {
            // 提示已经结束
            showCompletionMsg();
          } else {
            mAliyunVodPlayerView.next();
          }
        } else if(uid.startsWith(livePrefix)) {
          // Example with lastUid "vid_2": "vid_1" gives index 2 and next(); "vid_2" gives index 0,
          // so the list wraps with moveTo to the first entry, since next() would go beyond the
          // last one.
          int index;
          if(uid.equals(lastUid)) {
            index = 0;
          } else {
            index = Integer.parseInt(uid.replace(livePrefix, "")) + 1;
          }

          LiveAudio audio = config.getAudio().get(index);
          setCover(audio);

          if(index < 1) {
            mAliyunVodPlayerView.moveTo(audio);
          } else {
            // 跳到下一个视频
            mAliyunVodPlayerView.next();
          }
        } else {
          // 提示已经结束
          showCompletionMsg();
        }
      }
    });
    //监听网络都是否链接改变
    mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));
    //失败的监听
    mAliyunVodPlayerView.setOnErrorListener(new IPlayer.OnErrorListener() {
      @Override
      public void onError(com.aliyun.player.bean.ErrorInfo errorInfo) {
        // The error is treated as an offline case when the plugin has recorded a lost connection
        // or the view reports no network.
        if(!ErrorInfo.UnConnectInternet.equals(currentError) && mAliyunVodPlayerView.isNetworkConnected()) {
          String msg = errorInfo.getMsg();
          // The case labels are constants of the code's enum type: each listed network or server
          // code replaces the SDK message with a generic retry prompt, and any other code shows
          // the SDK's own message.
          switch(errorInfo.getCode()) {
            case ERROR_NETWORK_UNKNOWN:
            case ERROR_LOADING_TIMEOUT:
            case ERROR_NETWORK_CONNECT_TIMEOUT:
            case ERROR_REQUEST_FAIL:
            case ERROR_NETWORK_COULD_NOT_CONNECT:
            case ERROR_NETWORK_HTTP_404:
            case ERROR_SERVER_POP_INVALID_PARAMETER:
            case ERROR_SERVER_POP_INTERNAL_ERROR:
            case ERROR_SERVER_MPS_MEDIAID_NOT_EXIST:
            case ERROR_SERVER_POP_ACCESSKEYID_NOT_FOUND:
            case ERROR_SERVER_MPS_MEDIA_RESOURCE_NOT_MATCH:
              msg = "网络不给力，请点击重试！！";
              break;
          }
          mAliyunVodPlayerView.showErrorTipView(msg);
        } else {
          mAliyunVodPlayerView.showErrorTipView("网络未连接, 请检查网络...");
        }
      }
    });
    // 停止回调
    mAliyunVodPlayerView.setOnStoppedListener(new OnStoppedListener() {
      @Override
      public void onStop() {
      }
    });

    mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));

    //时间过期
    mAliyunVodPlayerView.setOnTimeExpiredErrorListener(new MyOnTimeExpiredErrorListener(this));

    // When the view reports it is being destroyed, the user is told the broadcast has ended.
    mAliyunVodPlayerView.setOnDestroyHandleListener(new AliyunVodPlayerView.OnDestroyHandleListener() {
      @Override
      public void destroyHandle() {
        // 直播已结束
        showCompletionMsg();

      }
    });
  }

  // 提示信息
  private void showCompletionMsg() {

    // Pressing the button runs onDestroy, which tears down the player, sends "end" to the
    // JavaScript side and then calls the base plugin's onDestroy.
    new AlertDialog.Builder(myActivity)
        .setTitle("提示")
        .setMessage("直播已结束")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            onDestroy();
          }
        })
        .create()
        .show();
  }

  private void onNetUnConnected() {
    // Recording this state makes later player errors show the not-connected text instead of the
    // SDK message.
    currentError = ErrorInfo.UnConnectInternet;
    FixedToastUtils.show(myActivity, "网络未连接, 请检查网络...");
  }

  private void onReNetConnected(boolean isReconnect) {
    currentError = ErrorInfo.Normal;


    // Only resumes when stopped. A live URI restarts, as it has priority in start(). In list mode
    // the current entry is picked again instead of resuming the old one.
    if (!mAliyunVodPlayerView.isPlaying()) {
      // In list mode the runnable chooses the current entry again; if the list has already ended,
      // the completion dialog appears.
      if(audioCount > 0 && config.getLiveUri().length() == 0) {
        myActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LiveAudio liveAudio = config.getCurrentAudio();
            if(liveAudio == null) {
              // 提示已经结束
              showCompletionMsg();
            } else {
              mAliyunVodPlayerView.moveTo(liveAudio);
            }
          }
        });
      } else {
        mAliyunVodPlayerView.start();
      }
    }
  }


  /**
   * The view is added to the web view's parent, not to the web view, so it sits above the page;
   * its height and top margin are config dp values converted to pixels. Keep-screen-on is set here
   * and cleared by destroy.
   */
  private void addSubView(View view) {
    view.setClickable(true);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(myActivity,config.getHeight()));
    params.topMargin = config.getTop() != null ? DensityUtils.dip2px(myActivity,config.getTop()) : 0;
    ((ViewGroup)webView.getView().getParent()).addView(view, params);
    // 约束屏幕常亮
    myActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }


  /**
   * 视频本地源播放
   */
  private void changePlayLocalSource(String url, String title) {
    UrlSource urlSource = new UrlSource();
    urlSource.setUri(url);
    urlSource.setTitle(title);
    // The source's title is what the caller passes in; start passes a fixed live label.
    mAliyunVodPlayerView.setLocalSource(urlSource);
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // This runs on each rotation, so the view switches between the portrait 16:9 box and full
    // screen.
    updatePlayerViewMode();
  }

  @Override
  public void onResume(boolean multitasking) {
    super.onResume(multitasking);
    updatePlayerViewMode();
    if (mAliyunVodPlayerView != null) {
      // Autoplay is turned off before the view resumes.
      mAliyunVodPlayerView.setAutoPlay(false);
      mAliyunVodPlayerView.onResume();
    }
  }


  @Override
  public void onDestroy()  {

    destroy();

    super.onDestroy();
  }

  /**
   * Delay until the fixed list starts: fixedAudioStartTime minus (now plus the config's diffTime).
   * Example: start 10,000,000, now 9,940,000, diff 0 gives 60,000 ms. A negative delay is
   * delivered as soon as possible, and removing the old message first leaves only one switch
   * pending.
   */
  private boolean timeDelayed() {

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    long delay =  config.getFixedAudioStartTime() - (calendar.getTimeInMillis() +  config.getDiffTime());
    timerHandler.removeMessages(WHAT_SWITCH_TO_FIXED);
    timerHandler.sendEmptyMessageDelayed(WHAT_SWITCH_TO_FIXED, delay);

    return true;
  }

  private void destroy() {

    // These fields are static, so they are cleared here; otherwise a new instance or a new init
    // would see the old vids.
    lastUid = "";
    fixLastUid = "";
    audioCount = 0;

    config = null;
    // Cancels a pending switch to the fixed list, so that it cannot fire against a null view.
    timerHandler.removeMessages(WHAT_SWITCH_TO_FIXED);
    if(mAliyunVodPlayerView != null) {
      mAliyunVodPlayerView.onDestroy();
      ViewGroup vg = (ViewGroup) mAliyunVodPlayerView.getParent();
      if(vg != null) {
        vg.removeView(mAliyunVodPlayerView);
      }
      // addSubView set this flag when the player was added
      myActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      mAliyunVodPlayerView = null;
    }

    // The result carries no keep-callback flag, so "end" is the last message on the start
    // callback; clearing the id stops a second send.
    if(callbackId != null) {
      webView.sendPluginResult(new PluginResult(PluginResult.Status.OK, "end"), callbackId);
      callbackId = null;
    }
  }


  /**
   * Does nothing before init. Otherwise it needs config, for the top margin, and a FrameLayout
   * parent.
   */
  private void updatePlayerViewMode() {
    if (mAliyunVodPlayerView != null) {
      int orientation = myActivity.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        //设置view的布局，宽高之类
        myActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        FrameLayout.LayoutParams aliVcVideoViewLayoutParams = (FrameLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
        aliVcVideoViewLayoutParams.topMargin = config.getTop() != null ? DensityUtils.dip2px(myActivity,config.getTop()) : 0;
        // Portrait height is 9/16 of the screen width, truncated to an int: a 1080 px width gives
        // 607 px.
        aliVcVideoViewLayoutParams.height = (int) ((ScreenUtils.getWidth(myActivity) * 9.0f) / 16);
        aliVcVideoViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;


      } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        if(!isStrangePhone()) {
          myActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams
                  .FLAG_FULLSCREEN);
          mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_FULLSCREEN
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Landscape always fills the parent and drops the top margin, whether or not the
        // fullscreen flags were applied.
        FrameLayout.LayoutParams aliVcVideoViewLayoutParams = (FrameLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
        aliVcVideoViewLayoutParams.topMargin = 0;
        aliVcVideoViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        aliVcVideoViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
      }
    }
  }

  private static class TimerHandler extends Handler {
    private WeakReference<VideoPlayPlugin> weakReference;

    public TimerHandler(VideoPlayPlugin plugin) {
      weakReference = new WeakReference<VideoPlayPlugin>(plugin);
    }

    @Override
    public void handleMessage(Message msg) {

      // The plugin may have been collected by the time the delayed message runs; in that case the
      // switch is skipped.
      final VideoPlayPlugin plugin = weakReference.get();
      if (plugin != null) {
        plugin.myActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Plays the first fixed entry, relying on the view and the fixed list still being set
            // when the message arrives.
            plugin.mAliyunVodPlayerView.moveTo(plugin.getConfig().getFixedAudio().get(0));
          }
        });
      }
      super.handleMessage(msg);
    }
  }


  private static  class PlayerHandler extends Handler  {

    private final WeakReference<VideoPlayPlugin> weakReference;

    public PlayerHandler(VideoPlayPlugin plugin) {
      weakReference = new WeakReference<VideoPlayPlugin>(plugin);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  }

  private static class MyOnErrorListener implements IPlayer.OnErrorListener {
    private WeakReference<VideoPlayPlugin> weakReference;

    public MyOnErrorListener(VideoPlayPlugin plugin) {
      weakReference = new WeakReference<VideoPlayPlugin>(plugin);
    }

    @Override
    public void onError(com.aliyun.player.bean.ErrorInfo errorInfo) {
      VideoPlayPlugin plugin = weakReference.get();
      if (plugin != null) {
        FixedToastUtils.show(plugin.myActivity, errorInfo.getMsg());
      }
    }
  }

  /**
   * 网络连接监听类
   */
  private class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {
    WeakReference<VideoPlayPlugin> weakReference;

    public MyNetConnectedListener(VideoPlayPlugin plugin) {
      weakReference = new WeakReference<VideoPlayPlugin>(plugin);
    }

    @Override
    public void onReNetConnected(boolean isReconnect) {
      VideoPlayPlugin plugin = weakReference.get();
      if (plugin != null) {
        plugin.onReNetConnected(isReconnect);
      }
    }

    @Override
    public void onNetUnConnected() {
      VideoPlayPlugin plugin = weakReference.get();
      if (plugin != null) {
        plugin.onNetUnConnected();
      }
    }
  }

  /**
   * Shows a timeout toast for the still-reachable plugin when the view reports that loading took
   * too long.
   */
  public static class MyOnTimeExpiredErrorListener implements AliyunVodPlayerView.OnTimeExpiredErrorListener {
    WeakReference<VideoPlayPlugin> weakReference;

    public MyOnTimeExpiredErrorListener(VideoPlayPlugin plugin) {
      weakReference = new WeakReference<VideoPlayPlugin>(plugin);
    }

    @Override
    public void onTimeExpiredError() {
      VideoPlayPlugin plugin = weakReference.get();
      if (plugin != null) {
        FixedToastUtils.show(plugin.myActivity, "加载超时，请检查下网络然后重新进入");
      }
    }
  }

  private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {
    private final WeakReference<VideoPlayPlugin> weakReference;

    public MyOrientationChangeListener(VideoPlayPlugin plugin) {
      weakReference = new WeakReference<VideoPlayPlugin>(plugin);
    }

    @Override
    public void orientationChange(boolean from, AliyunScreenMode currentMode) {
    }
  }
}
