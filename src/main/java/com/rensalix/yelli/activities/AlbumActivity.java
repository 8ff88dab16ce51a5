package com.rensalix.yelli.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.FQLFirstSet;
import com.rensalix.yelli.pojo.FQLSecondResult;
import com.rensalix.yelli.pojo.FacebookAlbumFQLResultData;
import com.rensalix.yelli.pojo.UploadImageData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.widgets.LoadingLayerDialog;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * The photo picker of EditProfileActivity's slots. Once user_photos is granted it lists the user's
 * Facebook albums, then the photos of the tapped album. The chosen photo is uploaded into the slot
 * SessionManager.getImageIndex() names (0 profile picture, 1-5 gallery, 6 cover), stored in the
 * session, and the screen closes.
 */
public class AlbumActivity extends BaseFacebookPhotoActivity {

	private static final String TAG = "AlbumActivity";

	private TextView tvTitle;
	private ListView lvAlbums;
	private GridView gvPhotos;
	private LoadingLayerDialog uploadDialog = null;

	/**
	 * The album list, and the photo list of the album shown (albumId; null while the albums show).
	 */
	private FacebookAlbumFQLResultData albumData = new FacebookAlbumFQLResultData();
	private boolean albumsRequested = false;
	private String albumId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		tvTitle = (TextView) findViewById(R.id.tv_album_title);
		lvAlbums = (ListView) findViewById(R.id.lv_albums);
		gvPhotos = (GridView) findViewById(R.id.gv_album_photos);
		lvAlbums.setOnItemClickListener(albumClickListener);
		gvPhotos.setOnItemClickListener(photoClickListener);

		// An open session is checked for user_photos, which is asked for when missing; any other
		// session is opened first.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			checkFacebookPermission(session);
		} else {
			getOpenedSession();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void getAllUserAlbums() {
		albumsRequested = true;
		new Request(Session.getActiveSession(), "/me/albums", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				ArrayList<FQLSecondResult> albums = readData(response, new TypeToken<ArrayList<FQLSecondResult>>() {
				}.getType());
				if (albums != null) {
					albumData.setAlbumList(albums);
					lvAlbums.setAdapter(new AlbumAdapter(albums));
				}
			}
		}).executeAsync();
	}

	/**
	 * Loads the photos of the tapped album. Before an album is tapped the screen shows the album
	 * list, asked for here when user_photos was only just granted (checkFacebookPermission asks for
	 * it itself when the permission was there already).
	 */
	@Override
	public void getAlbumImage() {
		if (albumId == null) {
			if (!albumsRequested) {
				getAllUserAlbums();
			}
			return;
		}
		new Request(Session.getActiveSession(), "/" + albumId + "/photos", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				ArrayList<FQLFirstSet> photos = readData(response, new TypeToken<ArrayList<FQLFirstSet>>() {
				}.getType());
				if (photos != null) {
					albumData.setImageList(photos);
					gvPhotos.setAdapter(new PhotoAdapter(photos));
				}
			}
		}).executeAsync();
	}

	/**
	 * The "data" list of a Graph answer; null, after telling the user, when the request failed.
	 */
	private <T> ArrayList<T> readData(Response response, Type listType) {
		try {
			if (response.getError() == null) {
				String data = response.getGraphObject().getInnerJSONObject().getJSONArray("data").toString();
				return new Gson().fromJson(data, listType);
			}
		} catch (JSONException e) {
			Log.e(TAG, "readData " + e);
		}
		Toast.makeText(this, "Could not load your Facebook photos", Toast.LENGTH_SHORT).show();
		return null;
	}

	private AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FQLSecondResult album = albumData.getAlbumList().get(position);
			albumId = album.getId();
			tvTitle.setText(album.getName());
			gvPhotos.setAdapter(null);
			lvAlbums.setVisibility(View.GONE);
			gvPhotos.setVisibility(View.VISIBLE);
			getAlbumImage();
		}
	};

	private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			new BackgroundTaskForUploadImage().execute(albumData.getImageList().get(position).getSource());
		}
	};

	/**
	 * From an album's photos, back returns to the album list.
	 */
	@Override
	public void onBackPressed() {
		if (albumId != null) {
			albumId = null;
			tvTitle.setText("Choose an album");
			gvPhotos.setVisibility(View.GONE);
			lvAlbums.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	private class AlbumAdapter extends ArrayAdapter<FQLSecondResult> {

		AlbumAdapter(List<FQLSecondResult> albums) {
			super(AlbumActivity.this, R.layout.album_list_item, albums);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.album_list_item, parent, false);
			FQLSecondResult album = getItem(position);
			((TextView) row.findViewById(R.id.tv_album_name)).setText(album.getName());
			((TextView) row.findViewById(R.id.tv_album_count)).setText(album.getCount() + " photos");
			return row;
		}
	}

	private class PhotoAdapter extends ArrayAdapter<FQLFirstSet> {

		PhotoAdapter(List<FQLFirstSet> photos) {
			super(AlbumActivity.this, R.layout.album_photo_item, photos);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView photo = (ImageView) (convertView != null ? convertView : getLayoutInflater().inflate(R.layout.album_photo_item, parent, false));
			ImageLoader.getInstance().displayImage(getItem(position).getPicture(), photo);
			return photo;
		}
	}

	/**
	 * Uploads the photo at the given URL into the session's slot, then stores the answer's URL
	 * in the session and closes the screen.
	 */
	private class BackgroundTaskForUploadImage extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = new APIUtility();
		private int imageIndex;
		private UploadImageData uploadImageData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imageIndex = new SessionManager(AlbumActivity.this).getImageIndex();
			uploadDialog = APIUtility.GetProcessDialog(AlbumActivity.this, "Uploading..");
			uploadDialog.setCancelable(false);
			uploadDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				byte[] photo = APIUtility.readBytes(new URL(params[0]).openStream());
				SessionManager mSessionManager = new SessionManager(AlbumActivity.this);
				// The order is token, device id, slot, then the image bytes in Base64.
				String[] uploadParameter = { mSessionManager.getUserToken(), APIUtility.getDeviceId(AlbumActivity.this),
						String.valueOf(imageIndex), Base64.encodeToString(photo, Base64.NO_WRAP) };
				List<NameValuePair> uploadParams = mAPIUtility.getUploadImageParameter(uploadParameter);
				String response = mAPIUtility.makeHttpRequest(CommonConstant.UPLOAD_PROFILE_IMAGE_ENDPOINT, "POST", uploadParams);
				uploadImageData = new Gson().fromJson(response, UploadImageData.class);
			} catch (Exception e) {
				Log.e(TAG, "BackgroundTaskForUploadImage doInBackground " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			uploadDialog.dismiss();
			if (uploadImageData != null && uploadImageData.getErrFlag() == 0) {
				storeImage(imageIndex, uploadImageData.getImageUrl());
				finish();
			} else if (uploadImageData != null && uploadImageData.getErrNum() == 31) {
				AlertDialogManager.ErrorMessageInvalidSessionToken(AlbumActivity.this, "Oops", uploadImageData.getErrMsg());
			} else {
				Toast.makeText(AlbumActivity.this, uploadImageData != null ? uploadImageData.getErrMsg() : "Could not upload the photo",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Puts the uploaded photo's URL into its slot of the session and raises the flags the profile
	 * screens reload on (ProfileFragment the photos, MainActivity the profile picture).
	 */
	private void storeImage(int imageIndex, String imageUrl) {
		SessionManager mSessionManager = new SessionManager(this);
		if (imageIndex == 0) {
			mSessionManager.setUserProfilePic(imageUrl);
			mSessionManager.setIsProfileImageChanged(true);
		} else if (imageIndex == 6) {
			mSessionManager.setCoverPhoto(imageUrl);
		} else {
			List<String> images = mSessionManager.getAllUserProfileImages();
			images.set(imageIndex - 1, imageUrl);
			mSessionManager.setAllUserProfileImages(images);
		}
		mSessionManager.setIsImageChange(true);
	}
}
