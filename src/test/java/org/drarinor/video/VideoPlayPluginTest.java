/*
 * Drives the plugin through App.exec under Robolectric and checks the view it lays over the page,
 * the uid the list player holds and what is sent back to JS. Every source URL is registered with
 * ShadowMediaPlayer as a 60 s media, and init builds schedules relative to now. The expected entry
 * therefore follows from the elapsed time in 60 s steps. idle advances the main looper so that
 * preparation, completion, timeouts and scheduled errors happen.
 */
package org.drarinor.video;

import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.drarinor.video.widget.AliyunVodPlayerView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class VideoPlayPluginTest {
  private static final String OFFLINE = "网络未连接, 请检查网络...";
  private ActivityController<App> controller;
  private App app;

  @Before
  public void setUp() {
    for(String name : new String[] {"a0", "a1", "a2", "f0", "f1", "live"}) {
      // 100 ms is the preparation delay, so start(1000) leaves time for a source to become ready.
      media(name, 100);
    }
    controller = Robolectric.buildActivity(App.class).setup();
    app = controller.get();
  }

  private static MediaInfo media(String name, int prepareMs) {
    // MediaInfo takes the media duration and then the preparation delay, both in ms.
    MediaInfo info = new MediaInfo(60000, prepareMs);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://v/" + name), info);
    return info;
  }

  // 三段直播 a0..a2 从 liveStart 起循环, 两段固定 f0, f1 从 fixedStart 起, 各 60 秒; 时间相对现在
  private void init(long liveStart, long fixedStart, String liveUri) {
    long now = System.currentTimeMillis();
    // The expectations below treat the live loop as three entries of 60 s, 180 s in all.
    String entry = "{url:'http://v/%s',duration:60000}";
    // top:50 is in dp, and at xhdpi (density 2) it is expected as a 100 px top margin.
    app.exec("init", "i", "[{audioStartTime:" + (now + liveStart) + ",fixedAudioStartTime:" + (now + fixedStart)
        + ",top:50,liveUri:'" + liveUri + "',audio:["
        + String.format(entry + "," + entry + "," + entry, "a0", "a1", "a2") + "],fixedAudio:["
        + String.format(entry + "," + entry, "f0", "f1") + "]}]");
  }

  private void start(long idleMs) {
    app.exec("start", "s", "[]");
    idle(idleMs);
  }

  private static void idle(long ms) {
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private AliyunVodPlayerView view() {
    ViewGroup content = app.findViewById(android.R.id.content);
    // The player view is looked for as the last child of the content frame, so null means no
    // player was added or it has been removed.
    View last = content.getChildAt(content.getChildCount() - 1);
    return last instanceof AliyunVodPlayerView ? (AliyunVodPlayerView) last : null;
  }

  // 播放器上可见的这段文字或这类视图
  private View shown(Object what) {
    // Matches either a child's exact class or the exact text of a TextView. Hidden children never
    // match, which is how a dismissed tip is detected.
    for(int i = 0; i < view().getChildCount(); i++) {
      View child = view().getChildAt(i);
      if(child.getVisibility() == View.VISIBLE && (what.equals(child.getClass())
          || child instanceof TextView && what.equals(((TextView) child).getText().toString()))) {
        return child;
      }
    }
    return null;
  }

  private static String dialogMessage() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  @Test
  public void initLaysThePlayerOverThePageInA16To9BoxUnderTheTopMargin() {
    init(0, 600000, "");
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view().getLayoutParams();
    assertEquals(100, params.topMargin);
    // The box is 16:9: its height is nine sixteenths of the screen width, truncated to int.
    assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 9.0f / 16), params.height);
    assertTrue((app.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
    assertNotNull(shown(ImageView.class));
  }

  @Test
  public void badInitAndCallsBeforeInitAnswerErrors() {
    // [1] carries a number where an object is expected, and its result has status 9. The two calls
    // after it are each answered with their own error message.
    app.exec("init", "i", "[1]");
    app.exec("start", "s", "[]");
    app.exec("online", "o", "[3]");
    assertTrue(app.sent.get(0).startsWith("i 9 "));
    assertEquals(asList("s 9 \"未初值化播放器\"", "o 9 \"请先初值化播放器\""), app.sent.subList(1, 3));
    assertNull(view());
  }

  @Test
  public void startPlaysWhatTheScheduleSays() {
    // The live start is 60 s ahead, so nothing plays and the cover is shown.
    init(60000, 600000, "");
    start(1000);
    assertFalse(view().isPlaying());
    assertNotNull(shown(ImageView.class));
    // At 150 s into the loop, 150000 minus the two earlier entries' 120000 falls in the third
    // entry, vid_2.
    init(-150000, 600000, "");
    start(1000);
    assertEquals("vid_2", view().getCurrentUid());
    assertTrue(view().isPlaying());
    assertNull(shown(ImageView.class));
    // A non-empty liveUri plays that stream instead of a list entry, and the uid is then empty.
    init(0, 600000, "http://v/live");
    start(1000);
    assertEquals("", view().getCurrentUid());
    assertTrue(view().isPlaying());
    // The fixed list began 120 s ago and both its 60 s entries have passed, so nothing is left and
    // the end dialog appears at once.
    init(-600000, -120000, "");
    start(0);
    assertEquals("直播已结束", dialogMessage());
  }

  @Test
  public void liveEntriesPlayOnAndTheLastWrapsToTheFirst() {
    // 270 s modulo 180 s is 90 s, which is inside the second entry. Two more minutes move through
    // the third entry and wrap back to the first.
    init(-270000, 600000, "");
    start(1000);
    assertEquals("vid_1", view().getCurrentUid());
    idle(60000);
    assertEquals("vid_2", view().getCurrentUid());
    idle(60000);
    assertEquals("vid_0", view().getCurrentUid());
    assertTrue(view().isPlaying());
  }

  @Test
  public void theLastFixedEntryEndsInTheDialogWhoseConfirmEndsTheSession() {
    init(-600000, -30000, "");
    // Idling 61 s puts the fixed list 91 s in, inside its second entry. Another 60 s passes its
    // end at 120 s.
    start(61000);
    assertEquals("fixvid_1", view().getCurrentUid());
    assertTrue(view().isPlaying());
    AliyunVodPlayerView view = view();
    idle(60000);
    assertEquals("直播已结束", dialogMessage());
    // Confirming the dialog removes the view and sends a single end result on the start call's id.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle(0);
    assertNull(view.getParent());
    assertEquals(asList("s 1 \"end\""), app.sent);
  }

  @Test
  public void atFixedAudioStartTimeTheFirstFixedEntryPlays() {
    // The fixed list begins 30 s after the live one, so 30 s more brings the first fixed entry in
    // place of vid_0.
    init(0, 30000, "");
    start(1000);
    assertEquals("vid_0", view().getCurrentUid());
    idle(30000);
    assertEquals("fixvid_0", view().getCurrentUid());
    assertTrue(view().isPlaying());
    // 没有固定列表时不切换
    app.exec("init", "i", "[{audio:[{url:'http://v/a0',duration:60000}]}]");
    start(1000);
    assertEquals("vid_0", view().getCurrentUid());
  }

  @Test
  public void onlineShowsTheCount() {
    init(0, 600000, "");
    app.exec("online", "o", "[12]");
    assertNotNull(shown("在线 12"));
  }

  @Test
  public void destroyRemovesThePlayerAndSendsEndOnce() {
    init(0, 600000, "");
    start(1000);
    AliyunVodPlayerView view = view();
    app.exec("destroy", "d", "[]");
    // The second destroy sends nothing more.
    app.exec("destroy", "d", "[]");
    assertNull(view.getParent());
    assertEquals(asList("s 1 \"end\""), app.sent);
  }

  @Test
  public void isIPhonexAnswersFalse() {
    app.exec("isIPhonex", "x", "[]");
    assertEquals(asList("x 1 false"), app.sent);
  }

  @Test
  public void destroyingTheActivityEndsTheSession() {
    init(0, 600000, "");
    start(1000);
    AliyunVodPlayerView view = view();
    // The activity lifecycle alone ends the session, with the same end result as the destroy
    // action.
    controller.pause().stop().destroy();
    assertNull(view.getParent());
    assertEquals(asList("s 1 \"end\""), app.sent);
  }

  @Test
  public void playerErrorsShowTheirTipAndTappingItPlaysAgain() {
    // a0 fails as soon as its source is set, while a1 plays and then fails 1000 ms into playback
    // with a malformed-media error.
    ShadowMediaPlayer.addException(DataSource.toDataSource("http://v/a0"), new IOException("unreachable"));
    media("a1", 100).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
    init(-30000, 600000, "");
    // 30 s in is inside a0, whose failure shows the retry tip.
    start(0);
    assertNotNull(shown("网络不给力，请点击重试！！"));
    // 90 s in is inside a1. 2000 ms leaves time for the 100 ms preparation and the error at 1000
    // ms, whose message becomes the tip text.
    init(-90000, 600000, "");
    start(2000);
    String message = "MediaPlayer error " + MediaPlayer.MEDIA_ERROR_UNKNOWN + "/" + MediaPlayer.MEDIA_ERROR_MALFORMED;
    // Tapping the tip hides it, and within 500 ms the entry is playing again.
    shown(message).performClick();
    idle(500);
    assertNull(shown(message));
    assertTrue(view().isPlaying());
  }

  @Test
  public void lostNetworkIsToldAndItsReturnPlaysTheCurrentEntryOrTheLiveStreamAgain() {
    for(String liveUri : new String[] {"", "http://v/live"}) {
      // The I/O error 1000 ms into playback fires during the offline second that follows, as a
      // broken stream would.
      media(liveUri.isEmpty() ? "a0" : "live", 100)
          .scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
      init(-30000, 600000, liveUri);
      start(500);
      ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
      NetworkInfo online = connectivity.getActiveNetworkInfo();
      // A null active network reads as disconnected, so this broadcast counts as a change.
      shadowOf(connectivity).setActiveNetworkInfo(null);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      idle(1000);
      assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
      assertNotNull(shown(OFFLINE));
      assertFalse(view().isPlaying());
      shadowOf(connectivity).setActiveNetworkInfo(online);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      idle(500);
      // Reconnecting plays the entry for the current time again, or the live stream with its empty
      // uid.
      assertEquals(liveUri.isEmpty() ? "vid_0" : "", view().getCurrentUid());
      assertTrue(view().isPlaying());
    }
  }

  @Test
  public void aSourceNotReadyInTimeIsTold() {
    // A preparation delay of -1 keeps the source from ever becoming prepared, so the 15 s loading
    // timeout is what ends the wait.
    media("a0", -1);
    init(-30000, 600000, "");
    start(15000);
    assertEquals("加载超时，请检查下网络然后重新进入", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void landscapeIsFullScreenAndPortraitTheBoxAgain() {
    init(0, 600000, "");
    // Landscape fills the screen without the top margin and sets the fullscreen flag. Portrait
    // then restores the margin and the 16:9 height on the same LayoutParams object.
    RuntimeEnvironment.setQualifiers("+land");
    app.onConfigurationChanged(app.getResources().getConfiguration());
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view().getLayoutParams();
    assertEquals(asList(0, FrameLayout.LayoutParams.MATCH_PARENT), asList(params.topMargin, params.height));
    assertTrue((app.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
    RuntimeEnvironment.setQualifiers("+port");
    app.onConfigurationChanged(app.getResources().getConfiguration());
    assertEquals(asList(100, (int) (app.getResources().getDisplayMetrics().widthPixels * 9.0f / 16)),
        asList(params.topMargin, params.height));
  }

  @Test
  public void afterResumeNothingStartsByItselfAndAnEndedSessionShowsTheDialog() {
    init(-90000, 600000, "");
    start(1000);
    // Resuming starts nothing: after 60 s the list has reached vid_2 but is not playing.
    controller.pause().resume();
    idle(60000);
    assertEquals("vid_2", view().getCurrentUid());
    assertFalse(view().isPlaying());
    // A fixed start at time 0 makes the fixed list long finished. With no live stream, the next
    // resume finds no current entry and shows the end dialog.
    app.plugin().getConfig().setFixedAudioStartTime(0);
    controller.pause().resume();
    assertEquals("直播已结束", dialogMessage());
  }
}
