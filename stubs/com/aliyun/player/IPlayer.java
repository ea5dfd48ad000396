// Stand-in for the player SDK (no registry serves it): the listener types that the plugin and its view use.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;

public interface IPlayer {

  interface OnPreparedListener {
    void onPrepared();
  }

  interface OnLoadingBeginListener {
    void onLoadingBegin();
  }

  interface OnCompletionListener {
    void onCompletion();
  }

  interface OnErrorListener {
    void onError(ErrorInfo errorInfo);
  }
}
