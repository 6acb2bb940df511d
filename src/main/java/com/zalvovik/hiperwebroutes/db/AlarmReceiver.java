package com.zalvovik.hiperwebroutes.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	
	private String action = "";
	private static final String DEBUG_TAG = "AlarmReceiver"; 

  /**
   * onReceive has no body, so every broadcast delivered here is ignored.
   */
  @Override
  public void onReceive(final Context context, Intent intent) {
  }
  
}
