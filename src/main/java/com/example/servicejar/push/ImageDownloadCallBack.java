package com.example.servicejar.push;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Receives the results of icon downloads started by AdListCallBack, and only prints the stack
 * trace when a download fails.
 */
final class ImageDownloadCallBack extends AjaxCallBack<File>{
 
  @Override
  public final void onFailure(Throwable t, int errorNo, String strMsg) {
      super.onFailure(t, errorNo, strMsg);
      t.printStackTrace();
  } 
  @Override
  public final void onStart() {
      super.onStart();
  }
  
}
