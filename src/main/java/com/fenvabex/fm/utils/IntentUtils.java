/*
 * Moves an activity on to the next screen by building implicit intents whose action is the package
 * name plus a fixed suffix, starting the first one that resolves and finishing the current
 * activity. The route toward the splash screen ends with an explicit class and ends the process
 * when that class is absent.
 */
package com.fenvabex.fm.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.fm.app.GameProcess;
import com.fenvabex.utils.AppInfoUtils;

public final class IntentUtils {

	private static IntentUtils sInstance = null;
	private final static String ACTION_HOST = ".game_activity";
	private final static String ACTION_TRANSITION = ".transition_activity";
	public  final static String ACTION_SPLASH  = ".splash_activity";
	
	public static IntentUtils getsInstance() {
		if (sInstance == null) {
			synchronized (IntentUtils.class) {
				if (sInstance == null) {
					sInstance = new IntentUtils();
				}
			}
		}
		return sInstance;
	}
	
	private IntentUtils() {
	}
	
	public void jumpSplashNextAct(final Activity activity) {
		Intent intentTransition = new Intent(activity.getPackageName() + ACTION_TRANSITION);
		Intent intentHostDefault = new Intent(activity.getPackageName() + ACTION_HOST);
		
		// Nothing is started for an activity that is already finishing.
		if (activity.isFinishing()) {
			return;
		}

		if (AppInfoUtils.specifiedActivityExist(intentTransition)) {
			activity.startActivity(intentTransition);
			activity.finish();
		} else if (AppInfoUtils.specifiedActivityExist(intentHostDefault)) {
			activity.startActivity(intentHostDefault);
			activity.finish();
		}
	}


	public void jumpToSplashActivity(final Activity activity) {
		Intent intentSplash = new Intent(activity.getPackageName() + ACTION_SPLASH);
		Intent intentHostDefault = new Intent(activity.getPackageName() + ACTION_HOST);

		if (activity.isFinishing()) {
			return;
		}

		if (AppInfoUtils.specifiedActivityExist(intentSplash)) {
			activity.startActivity(intentSplash);
			activity.finish();
		} else if (AppInfoUtils.specifiedActivityExist(intentHostDefault)) {
			activity.startActivity(intentHostDefault);
			activity.finish();
		} else  {
			// 回退到默认的宿主 Activity 类，找不到则结束进程
			try {
				// Last fallback names the host class directly; when it cannot be loaded, the error
				// is logged and the process is killed instead of leaving the current screen.
				intentHostDefault = new Intent(activity, Class.forName("com.fenvabex.AppActivity"));
				activity.startActivity(intentHostDefault);
				activity.finish();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				GameProcess.killMyself();
			}

		}
	}
}
