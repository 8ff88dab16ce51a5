/*
 * Base screen for the app's activities that lets any one screen close the others by broadcast,
 * plus shared helpers. onCreate registers a receiver for the FINISH_ACTIVITIES action and
 * onDestroy unregisters it, so each subclass instance listens while it lives.
 * sendBroadcastToFinishActivities tags the broadcast with the sender's class string, and each
 * receiver compares that with its own getClassAsString() result to spare the sender. The other
 * helpers give buttons a press-scale animation, swallow the menu key, log signing-key hashes and
 * close the Facebook session.
 */
package com.rensalix.yelli.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.facebook.Session;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Set only by registerReceiverToFinishActivities; it stays null if that never ran, which is
	 * why onDestroy checks it before unregistering.
	 */
	private BroadcastReceiver finishReceiver;
	
	private static final String TAG = "BaseActivity";

	public void registerReceiverToFinishActivities() {
		finishReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any instance whose class string matches the extra stays open, including other
				// instances of the sender's class; a missing extra matches nothing, so every
				// receiver finishes.
				if (intent.getAction().equals("FINISH_ACTIVITIES")) {
					String className = intent.getStringExtra("IGNORE_FINISH_MESSAGE");
					if (!getClassAsString().equals(className)) {
						finish();
					}
				}
			}
		};

		registerReceiver(finishReceiver, new IntentFilter("FINISH_ACTIVITIES"));

	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate of the package under the KeyHash: tag;
	 * lookup failures are only logged.
	 */
	public void generateHashCode(){
		try {
			String packageName = "com.rensalix.yelli";
			PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) { 
			Log.e(TAG, "Exception(NameNotFoundException) : " + e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Exception(NoSuchAlgorithmException) : " + e);
		}
	}
	
	public String getClassAsString() {
		return getClass().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiverToFinishActivities();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
	}

	public void sendBroadcastToFinishActivities() {
		Intent intent = new Intent("FINISH_ACTIVITIES");
		// Uses the same getClass().toString() form as getClassAsString(), so the receiver's
		// comparison spares this activity.
		intent.putExtra("IGNORE_FINISH_MESSAGE", getClass().toString());
		sendBroadcast(intent);
	}

	
	/**
	 * Shrinks the touched view to 80% on press and restores full size on release or cancel, each
	 * over 100 ms; returning false leaves the event unconsumed so click listeners still run.
	 */
	private View.OnTouchListener mButtonPressListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
				PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat("scaleY", 0.8f);
				ObjectAnimator animDown = ObjectAnimator.ofPropertyValuesHolder(v, scaleDownX, scaleDownY);
				animDown.setDuration(100).setInterpolator(new DecelerateInterpolator());
				animDown.start();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
				PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
				ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY);
				anim.setDuration(100).setInterpolator(new AccelerateInterpolator());
				anim.start();
				break;
			}
			return false;
		}
	};

	public void setupButton(View button) {
		button.setOnTouchListener(mButtonPressListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the menu key marks it handled, so it never reaches the base class
		// handling.
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}

	public void closeActiveSessionFacebook() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}


}
