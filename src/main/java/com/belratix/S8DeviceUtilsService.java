/*
 * Forwards the system's low-memory trim signal to a Unity object. StartService stores the target
 * object name in a static field that the service reads, then starts the service. onCreate
 * registers a memory callback that sends OnApplicationDidReceiveMemoryWarning, with the level as
 * text, only at TRIM_MEMORY_RUNNING_LOW.
 */
package com.belratix;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

public class S8DeviceUtilsService extends Service{
	private static String _targetObjectName;
	
	public static void StartService(Activity activity, String targetObjectName){		
		_targetObjectName = targetObjectName;
		activity.startService(new Intent(activity, S8DeviceUtilsService.class));
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service; it is only started.
		return null;
	}
	@Override
	public void onCreate(){
		registerComponentCallbacks(new ComponentCallbacks2(){

			@Override
			public void onConfigurationChanged(Configuration configuration) {
			}
			@Override
			public void onLowMemory() {
			}
			@Override
			public void onTrimMemory(int level) {
				if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW){
					try{
						// An UnsatisfiedLinkError from the native call is swallowed, so the
						// callback returns quietly.
						UnityPlayer.UnitySendMessage(S8DeviceUtilsService._targetObjectName, "OnApplicationDidReceiveMemoryWarning", "" + level);
					}catch(UnsatisfiedLinkError ignored){}
				}
			}
			
		});
	}
}
