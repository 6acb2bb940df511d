package com.zalvovik.hiperwebroutes.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.zalvovik.hiperwebroutes.utils.UpdateLocation;

public class AlarmReceiver extends BroadcastReceiver {
	
	private String action = "";
	private static final String DEBUG_TAG = "AlarmReceiver"; 

  /**
   * Each alarm starts the UpdateLocation service, which posts the device's new positions; while it
   * runs, a start only reaches its onStartCommand.
   */
  @Override
  public void onReceive(final Context context, Intent intent) {
	  try {
		  ContextCompat.startForegroundService(context, new Intent(context, UpdateLocation.class));
	  } catch (IllegalStateException e) {
		  // From Android 12 a foreground service cannot be started while the app is in the background.
	  }
  }
  
}
