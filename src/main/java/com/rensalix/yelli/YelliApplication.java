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
 * which reads it through isGpsOn, getCurrentLocation and myCurrentLocation.
 */
public class YelliApplication extends Application {

	/**
	 * The last fix getCurrentLocation read; null until one has been read.
	 */
	public static Location myCurrentLocation = null;
	private static Context context = null;
	private static MyLocationManager locationManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		locationManager = new MyLocationManager(context);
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
	 * Reads the device's last fix into myCurrentLocation. The location client is connected first
	 * when needed; a client that connects at once gives the fix in this same call. With no fix,
	 * myCurrentLocation keeps its previous value and the client asks for updates.
	 */
	public static Location getCurrentLocation() {
		if (!locationManager.isConnected() && locationManager.checkPlayServices()) {
			locationManager.connectLocationClient();
		}
		Location location = locationManager.getMyCurrentLocation();
		if (location != null) {
			myCurrentLocation = location;
		}
		return myCurrentLocation;
	}
}
