/*
 * Runs the plugin inside a Cordova activity for tests. loadConfig builds the preferences, launch
 * URL and plugin entries from plugin.xml. makeWebView records every plugin result before passing
 * it on. exec calls a plugin action the way the JavaScript bridge would, so a test can check the
 * exact results returned for each call.
 */
package org.drarinor.video;

import android.os.Bundle;
import android.util.Xml;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.xmlpull.v1.XmlPullParser;

/**
 * The app's MainActivity: registers the plugin as plugin.xml says and records what is sent back to
 * JS as "callbackId status message".
 */
public class App extends CordovaActivity {
  final List<String> sent = new ArrayList<>();

  @Override
  protected void loadConfig() {
    ConfigXmlParser parser = new ConfigXmlParser();
    // The path is relative to the working directory, and any read or parse failure stops the
    // activity from being set up.
    try(FileReader reader = new FileReader("plugin.xml")) {
      XmlPullParser xml = Xml.newPullParser();
      xml.setInput(reader);
      parser.parse(xml);
    } catch(Exception e) {
      throw new IllegalStateException(e);
    }
    preferences = parser.getPreferences();
    launchUrl = parser.getLaunchUrl();
    pluginEntries = parser.getPluginEntries();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // launchUrl is the one read from plugin.xml in loadConfig, which runs during super.onCreate.
    loadUrl(launchUrl);
  }

  @Override
  protected CordovaWebView makeWebView() {
    return new CordovaWebViewImpl(makeWebViewEngine()) {
      @Override
      public void sendPluginResult(PluginResult result, String callbackId) {
        // The status is Cordova's numeric status, 1 for OK and 9 for ERROR, and the message is
        // JSON-encoded. A string result is therefore recorded quoted, as in s 1 "end".
        sent.add(callbackId + " " + result.getStatus() + " " + result.getMessage());
        super.sendPluginResult(result, callbackId);
      }
    };
  }

  // 如同 JS 桥: cordova.exec(ok, fail, "VideoPlayPlugin", action, args)
  void exec(String action, String callbackId, String args) {
    appView.getPluginManager().exec("VideoPlayPlugin", action, callbackId, args);
  }

  VideoPlayPlugin plugin() {
    // Returns the instance the plugin manager holds, so tests can reach its config directly.
    return (VideoPlayPlugin) appView.getPluginManager().getPlugin("VideoPlayPlugin");
  }
}
