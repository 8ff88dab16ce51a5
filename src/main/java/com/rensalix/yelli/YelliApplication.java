package com.rensalix.yelli;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.utility.MyLocationManager;

/**
 * Sets up the image loader every screen uses and holds the device location for MainActivity,
 * which reads it through isGpsOn, getCurrentLocation and myCurrentLocation. It listens to the
 * location client and reads the fix once the client has connected.
 */
public class YelliApplication extends Application implements MyLocationManager.OnLocationConnectedCallbacks {

	/**
	 * The last fix read from the location client; null until one has been read.
	 */
	public static Location myCurrentLocation = null;
	private static Context context = null;
	private static MyLocationManager locationManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		locationManager = new MyLocationManager(context);
		locationManager.setOnLocationConnectedListener(this);
		initImageLoader();
	}

	/**
	 * Images are cached in memory and on disk by default, within the sizes in CommonConstant.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheSize(CommonConstant.MAX_MEMORY_CACHE_SIZE)
				.diskCacheSize(CommonConstant.MAX_DISK_CACHE_SIZE)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * True when either the GPS or the network location provider is enabled.
	 */
	public static boolean isGpsOn() {
		return locationManager.isLocationEnabled();
	}

	/**
	 * Called when the location client has connected, failed or been suspended; only a connected
	 * client gives a fix.
	 */
	@Override
	public void onConnectionFinished() {
		if (locationManager.isConnected()) {
			readLastFix();
		}
	}

	/**
	 * Returns myCurrentLocation. A client not yet connected is connected, and onConnectionFinished
	 * reads the fix when it has connected (a client that connects at once gives it in this same
	 * call); a connected client's fix is read here.
	 */
	public static Location getCurrentLocation() {
		if (locationManager.isConnected()) {
			readLastFix();
		} else if (locationManager.checkPlayServices()) {
			locationManager.connectLocationClient();
		}
		return myCurrentLocation;
	}

	/**
	 * Reads the device's last fix into myCurrentLocation. With no fix, myCurrentLocation keeps its
	 * previous value and the client asks for updates.
	 */
	private static void readLastFix() {
		Location location = locationManager.getMyCurrentLocation();
		if (location != null) {
			myCurrentLocation = location;
		}
	}
}
