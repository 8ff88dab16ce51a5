/*
 * Shows the current user's profile screen: photos, name, age and location come from
 * SessionManager, and the optional "extended" sections are driven by a cached extended profile and
 * the number of gallery photos. onCreateView hides every extended section and starts
 * BackGroundTaskForDownloadProfileImage. Its onPostExecute replaces imageList and calls
 * displayDataOnScreen, which either fetches the extended profile first or goes straight to
 * updateExtendedProfile. updateExtendedProfile resets the sections, reveals the photo-dependent
 * ones by list size, then lets viewUserPreference fill each stored preference; an ethnicity
 * preference also starts BackGroundTaskForGetFlag. The two profile tasks share the single mDialog
 * field, and onResume re-enters this flow when the session reports changed images or a pending
 * reload.
 */
package com.rensalix.yelli.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.GalleryData;
import com.rensalix.yelli.pojo.MExtendedProfileSection;
import com.rensalix.yelli.pojo.MExtendedProfileSectionPreference;
import com.rensalix.yelli.tasks.BackgroundTaskGetExtendedProfile;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.ConnectionDetector;
import com.rensalix.yelli.utility.IFAmaroFilter;
import com.rensalix.yelli.utility.PicassoFactory;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.utility.Utility;
import com.rensalix.yelli.widgets.LoadingLayerDialog;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.apache.http.NameValuePair;

/**
 * Fragment for the logged-in user's own profile; every displayed value is read from SessionManager
 * rather than passed in through arguments.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Shared by the image task and the extended-profile task. The image task's onPreExecute reuses
	 * a dialog still held here, the extended-profile task's replaces it, and each one's
	 * onPostExecute dismisses it and sets it to null.
	 */
	private LoadingLayerDialog mDialog = null;
	/**
	 * Created in onCreateView and consulted there once; a missing connection only raises an alert
	 * and does not stop the image task.
	 */
	private ConnectionDetector cd = null;
	private View profileView = null;
	/**
	 * Cleared at the very end of updateExtendedProfile, after the sections, scroll animation and
	 * tutorial have been handled.
	 */
	boolean needsReload = true;

	/**
	 * The hosting activity, captured in onCreateView before the first task starts, because both
	 * tasks cast it to Activity to build their progress dialog.
	 */
	private Context mContext;

	private ImageView ivProfileCover;
	private CircleImageView ivMainProfile;
	/**
	 * Text fields filled either from SessionManager getters in updateExtendedProfile or from
	 * preference options in viewUserPreference.
	 */
	private TextView tvName, tvAge, tvAddress, tvRelationshipStatus, tvAboutMe, tvMySpouse, tvEducationHonorsDegree,
			tvEducationHonorsUniversity, tvEducationHonorsAbout, tvHeight, tvMyHobbiesWithImage,
			tvMyHobbiesWithoutImage, tvFavoriteQuote, tvFavoriteQuoteAuthor, tvFavoriteBook1Name,
			tvFavoriteBook1Author, tvFavoriteBook2Name, tvFavoriteBook2Author, tvFavoriteBook3Name,
			tvFavoriteBook3Author, tvFavoriteMovie1Name, tvFavoriteMovie1Year, tvFavoriteMovie2Name,
			tvFavoriteMovie2Year, tvFavoriteMovie3Name, tvFavoriteMovie3Year, tvReligiousViewLevel, tvReligiousView,
			tvRoleModelsWithImage, tvRoleModelsWithoutImage, tvEmployeePositionWithoutImage,
			tvEmployeePositionWithImage, tvEmployeeCompanyWithoutImage, tvEmployeeCompanyWithImage, tvEmployeeTitle,
			tvEthnicityTitle, tvEthnicityWithImage, tvEthnicityWithoutImage, tvMySpouseTitle, tvRoleModelsTitle,
			tvMyHobbiesTitle;
	/**
	 * ivSecondPhoto through ivFifthPhoto, plus ivMySpouse, receive the filtered gallery photos at
	 * list indices 1 to 4 and 0; the rest hold bundled gender, flag or decoration art.
	 */
	private ImageView ivReligiousView, ivAboutMe, ivMySpouse, ivMySpouseWave, ivSecondPhoto, ivEthnicityWithImage,
			ivEthnicityWithoutImage, ivThirdPhoto, ivFourthPhoto, ivRoleModels, ivMyHobbiesToyBox, ivEmployeePhotoWithImage,
			ivEmployeePhotoWithoutImage, ivFifthPhoto;
	/**
	 * Several sections come in a with-image and a without-image variant; updateExtendedProfile
	 * shows one of each pair depending on whether the matching gallery photo exists.
	 */
	private LinearLayout llMyHobbiesWithImage, llMyHobbiesWithoutImage;
	private RelativeLayout rlAboutMe, rlEthnicity, rlEthnicityWithImage, rlEthnicityWithoutImage, rlHeight, rlMyHobbies,
			rlFavoriteQuote, rlReligiousView, rlEducationHonors, rlEmployee, rlEmployeeWithImage,
			rlEmployeeWithoutImage, rlFavoriteBooks, rlFavoriteMovies, rlRoleModels, rlRoleModelsHeader,
			rlRoleModelsBackground, rlEthnicityWithImageFlag, rlEthnicityWithoutImageFlag, rlMySpouse;
	/**
	 * Replaced as a whole by the image task's onPostExecute. Its size picks the photo sections: 1
	 * or more shows the spouse photo, 2 the ethnicity photo, 3 hobbies, 4 role models, and exactly
	 * 5 the employee photo.
	 */
	public ArrayList<GalleryData> imageList;

	/**
	 * Callback handed to the Facebook SDK when getOpenedSession opens a session.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		profileView = inflater.inflate(R.layout.fragment_login_user_profile, container, false);

		// Must run before hideAllExtendedProfile, which dereferences the view fields this call
		// fills.
		initLayoutResource();
		hideAllExtendedProfile();

		// Created before the task and before onResume, so an updateExtendedProfile call triggered
		// from onResume sees an empty list instead of null.
		imageList = new ArrayList<GalleryData>();
		// Set before the task executes, since its onPreExecute runs synchronously inside execute()
		// and uses mContext.
		mContext = getActivity();
		new BackGroundTaskForDownloadProfileImage().execute();

		cd = new ConnectionDetector(getActivity());
		// Only warns; the image task above has already been started and still reads local session
		// data.
		if (!cd.isConnectingToInternet())
		{
			AlertDialogManager.internetConnectionErrorAlertDialog(getActivity());
		}
		return profileView;
	}

	/**
	 * Looks up every view once against profileView, so it must be called after inflation and
	 * before any method that touches these fields.
	 */
	private void initLayoutResource()
	{
		ivProfileCover = (ImageView) profileView.findViewById(R.id.iv_profile_cover);
		ivMainProfile = (CircleImageView) profileView.findViewById(R.id.iv_profile_avatar);
		tvName = (TextView) profileView.findViewById(R.id.tv_profile_name);
		tvAge = (TextView) profileView.findViewById(R.id.tv_profile_age);
		tvAddress = (TextView) profileView.findViewById(R.id.tv_profile_address);
		tvRelationshipStatus = (TextView) profileView.findViewById(R.id.tv_profile_relationship_status);
		rlAboutMe = (RelativeLayout) profileView.findViewById(R.id.layout_profile_about_me);
		tvAboutMe = (TextView) profileView.findViewById(R.id.tv_profile_about);
		tvMySpouseTitle = (TextView) profileView.findViewById(R.id.tv_my_spouse_title);
		ivAboutMe = (ImageView) profileView.findViewById(R.id.iv_profile_gender);
		rlMySpouse = (RelativeLayout) profileView.findViewById(R.id.layout_profile_my_spouse);
		tvMySpouse = (TextView) profileView.findViewById(R.id.tv_profile_my_spouse);
		ivMySpouse = (ImageView) profileView.findViewById(R.id.iv_my_spouse_gender);
		ivMySpouseWave = (ImageView) profileView.findViewById(R.id.iv_my_spouse_wave);
		rlEthnicity = (RelativeLayout) profileView.findViewById(R.id.layout_profile_ethnicity);
		rlEthnicityWithImage = (RelativeLayout) profileView.findViewById(R.id.rl_ethnicity_with_image);
		rlEthnicityWithoutImage = (RelativeLayout) profileView.findViewById(R.id.rl_ethnicity_without_image);
		rlEthnicityWithoutImageFlag = (RelativeLayout) profileView.findViewById(R.id.rl_ethnicity_without_image_flag);
		rlEthnicityWithImageFlag = (RelativeLayout) profileView.findViewById(R.id.rl_ethnicity_with_image_flag);
		ivEthnicityWithImage = (ImageView) profileView.findViewById(R.id.iv_profile_flag_with_2nd_image);
		ivEthnicityWithoutImage = (ImageView) profileView.findViewById(R.id.iv_profile_flag_without_2nd_image);
		ivSecondPhoto = (ImageView) profileView.findViewById(R.id.iv_ethnicity_image);
		tvEthnicityWithImage = (TextView) profileView.findViewById(R.id.tv_profile_ethnicity_with_2nd_image);
		tvEthnicityWithoutImage = (TextView) profileView.findViewById(R.id.tv_profile_ethnicity_without_2nd_image);
		tvEthnicityTitle = (TextView) profileView.findViewById(R.id.tv_ethnicity_title);
		rlHeight = (RelativeLayout) profileView.findViewById(R.id.layout_profile_height);
		tvHeight = (TextView) profileView.findViewById(R.id.tv_profile_height);
		rlMyHobbies = (RelativeLayout) profileView.findViewById(R.id.layout_profile_hobbies);
		ivThirdPhoto = (ImageView) profileView.findViewById(R.id.iv_third_photo);
		ivMyHobbiesToyBox = (ImageView) profileView.findViewById(R.id.iv_my_hobbies_toy_box);
		llMyHobbiesWithImage = (LinearLayout) profileView.findViewById(R.id.ll_profile_hobbies_with_image);
		llMyHobbiesWithoutImage = (LinearLayout) profileView.findViewById(R.id.ll_profile_hobbies_without_image);
		tvMyHobbiesWithImage = (TextView) profileView.findViewById(R.id.tv_profile_hobbies_with_image);
		tvMyHobbiesWithoutImage = (TextView) profileView.findViewById(R.id.tv_profile_hobbies_without_image);
		tvMyHobbiesTitle = (TextView) profileView.findViewById(R.id.tv_my_hobbies_title);
		rlFavoriteQuote = (RelativeLayout) profileView.findViewById(R.id.layout_profile_favorite_quote);
		tvFavoriteQuote = (TextView) profileView.findViewById(R.id.tv_profile_favorite_quote);
		tvFavoriteQuoteAuthor = (TextView) profileView.findViewById(R.id.tv_profile_favorite_quote_arthur);
		rlRoleModels = (RelativeLayout) profileView.findViewById(R.id.layout_profile_role_models);
		rlRoleModelsHeader = (RelativeLayout) profileView.findViewById(R.id.rl_profile_role_models_header);
		rlRoleModelsBackground = (RelativeLayout) profileView.findViewById(R.id.rl_role_models_background);
		tvRoleModelsWithImage = (TextView) profileView.findViewById(R.id.tv_profile_role_models_with_image);
		tvRoleModelsWithoutImage = (TextView) profileView.findViewById(R.id.tv_profile_role_models_without_image);
		tvRoleModelsTitle = (TextView) profileView.findViewById(R.id.tv_role_models_title);
		ivRoleModels = (ImageView) profileView.findViewById(R.id.iv_role_models);
		ivFourthPhoto = (ImageView) profileView.findViewById(R.id.iv_forth_photo);
		rlReligiousView = (RelativeLayout) profileView.findViewById(R.id.layout_profile_religious_view);
		tvReligiousViewLevel = (TextView) profileView.findViewById(R.id.tv_profile_religious_view_level);
		tvReligiousView = (TextView) profileView.findViewById(R.id.tv_profile_religious_view);
		ivReligiousView = (ImageView) profileView.findViewById(R.id.iv_religious_view_gender);
		rlEducationHonors = (RelativeLayout) profileView.findViewById(R.id.layout_profile_education_honors);
		tvEducationHonorsDegree = (TextView) profileView.findViewById(R.id.tv_profile_education_honors_degree);
		tvEducationHonorsUniversity = (TextView) profileView.findViewById(R.id.tv_profile_education_honors_university);
		tvEducationHonorsAbout = (TextView) profileView.findViewById(R.id.tv_profile_education_honors_about);
		rlEmployee = (RelativeLayout) profileView.findViewById(R.id.layout_profile_employee);
		rlEmployeeWithoutImage = (RelativeLayout) profileView.findViewById(R.id.rl_employee_without_image);
		rlEmployeeWithImage = (RelativeLayout) profileView.findViewById(R.id.rl_employee_with_image);
		tvEmployeePositionWithoutImage = (TextView) profileView.findViewById(R.id.tv_profile_employee_position_without_image);
		tvEmployeePositionWithImage = (TextView) profileView.findViewById(R.id.tv_profile_employee_position_with_image);
		tvEmployeeCompanyWithoutImage = (TextView) profileView.findViewById(R.id.tv_profile_employee_company_without_image);
		tvEmployeeCompanyWithImage = (TextView) profileView.findViewById(R.id.tv_profile_employee_company_with_image);
		ivEmployeePhotoWithImage = (ImageView) profileView.findViewById(R.id.iv_employee_with_image);
		ivEmployeePhotoWithoutImage = (ImageView) profileView.findViewById(R.id.iv_employee_without_image);
		ivFifthPhoto = (ImageView) profileView.findViewById(R.id.iv_employee_image);
		tvEmployeeTitle = (TextView) profileView.findViewById(R.id.tv_employee_title);
		rlFavoriteBooks = (RelativeLayout) profileView.findViewById(R.id.layout_profile_favorite_books);
		tvFavoriteBook1Name = (TextView) profileView.findViewById(R.id.tv_profile_favorite_book_1_name);
		tvFavoriteBook1Author = (TextView) profileView.findViewById(R.id.tv_profile_favorite_book_1_arthur);
		tvFavoriteBook2Name = (TextView) profileView.findViewById(R.id.tv_profile_favorite_book_2_name);
		tvFavoriteBook2Author = (TextView) profileView.findViewById(R.id.tv_profile_favorite_book_2_arthur);
		tvFavoriteBook3Name = (TextView) profileView.findViewById(R.id.tv_profile_favorite_book_3_name);
		tvFavoriteBook3Author = (TextView) profileView.findViewById(R.id.tv_profile_favorite_book_3_arthur);
		rlFavoriteMovies = (RelativeLayout) profileView.findViewById(R.id.layout_profile_favorite_movies);
		tvFavoriteMovie1Name = (TextView) profileView.findViewById(R.id.tv_profile_favorite_movie_1_name);
		tvFavoriteMovie1Year = (TextView) profileView.findViewById(R.id.tv_profile_favorite_movie_1_year);
		tvFavoriteMovie2Name = (TextView) profileView.findViewById(R.id.tv_profile_favorite_movie_2_name);
		tvFavoriteMovie2Year = (TextView) profileView.findViewById(R.id.tv_profile_favorite_movie_2_year);
		tvFavoriteMovie3Name = (TextView) profileView.findViewById(R.id.tv_profile_favorite_movie_3_name);
		tvFavoriteMovie3Year = (TextView) profileView.findViewById(R.id.tv_profile_favorite_movie_3_year);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A fresh SessionManager per resume; the flags it reads are shared with other screens that
		// set them.
		SessionManager sessionManager = new SessionManager(getActivity());

		// Changed images take priority: the image task ends in updateExtendedProfile anyway, so
		// the reload branch is not needed in that case. The image-change flag is cleared before
		// the task starts so a later resume does not reload again.
		if (sessionManager.isImageChange())
		{
			sessionManager.setIsImageChange(false);
			new BackGroundTaskForDownloadProfileImage().execute();
		}
		else if (sessionManager.shouldReloadProfile())
		{
			updateExtendedProfile();
		}
	}

	/**
	 * Reads the gallery URLs, cover and avatar from SessionManager off the main thread, then
	 * applies them to the views and continues into the extended profile.
	 */
	private class BackGroundTaskForDownloadProfileImage extends AsyncTask<String, Void, Void>
	{
		/**
		 * Reassigned for every non-null URL in the loop; each list entry is a separate GalleryData
		 * object.
		 */
		private GalleryData mGalleryData;
		private ArrayList<GalleryData> gallery = new ArrayList<GalleryData>();
		private String coverPhoto;
		private String profilePic;
		private APIUtility mAPIUtility = new APIUtility();
		/**
		 * Built when the task is constructed on the main thread, while getActivity() still returns
		 * the host.
		 */
		private SessionManager mSessionManager = new SessionManager(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Reuses a dialog left in mDialog, for example one that onPause dismissed without
				// clearing the field.
				if (mDialog == null)
				{
					mDialog = APIUtility.GetProcessDialog((Activity) mContext);
				}
				mDialog.setMessage("Please Wait..");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				// The images are collected in this task's own list on the worker thread;
				// onPostExecute hands it to imageList on the main thread.
				List<String> userImages = mSessionManager.getAllUserProfileImages();

				// Null URLs are dropped, which shifts later photos forward: stored images [a,
				// null, c] give gallery [a, c], so c is treated as the second photo and lands in
				// the ethnicity section.
				for (int i = 0; i < userImages.size(); i++)
				{
					if (userImages.get(i) != null)
					{
						mGalleryData = new GalleryData();
						mGalleryData.setImageUrl(userImages.get(i));
						gallery.add(mGalleryData);
					}
				}

				// If an exception stops the loop early, these stay null and displayDataOnScreen
				// falls back to the bundled avatar and cover.
				coverPhoto = mSessionManager.getCoverPhoto();
				profilePic = mSessionManager.getUserProfilePic();
			}
			catch (Exception e)
			{

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				// Closes whichever dialog mDialog currently holds, then clears the field so the
				// next task builds or reuses one from a known state.
				if (mDialog != null)
				{
					mDialog.dismiss();
				}
				mDialog = null;
				// Handed over on the main thread so updateExtendedProfile, reached through
				// displayDataOnScreen, reads the new list.
				imageList = gallery;

				displayDataOnScreen();
			}
			catch (Exception e)
			{

			}
		}

		/**
		 * Loads avatar and cover through Picasso, sets name and age, then either fetches the
		 * extended profile or renders it from the session cache.
		 */
		private void displayDataOnScreen()
		{
			// A null or empty URL loads the bundled placeholder avatar instead, so an earlier
			// image is replaced either way.
			if (profilePic != null && !profilePic.isEmpty())
			{
				PicassoFactory.getPicasso(getActivity()).load(profilePic).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivMainProfile);
			}
			else
			{
				PicassoFactory.getPicasso(getActivity()).load(R.drawable.icon_avatar_placeholder).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivMainProfile);
			}

			// Same rule for the cover: no URL means the bundled sample cover.
			if (coverPhoto != null && !coverPhoto.isEmpty())
			{
				PicassoFactory.getPicasso(getActivity()).load(coverPhoto).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivProfileCover);
			}
			else
			{
				PicassoFactory.getPicasso(getActivity()).load(R.drawable.img_sample_cover).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivProfileCover);
			}

			tvName.setText(mSessionManager.getUserProfileName());
			tvAge.setText(mSessionManager.getUserAge());
			// The extended profile is fetched only when the session singleton has none cached;
			// later runs reuse the cached copy.
			if (SessionManager.getInstance(mContext).getExtendedProfile() == null)
			{
				// Anonymous subclass that adds dialog handling and caching around the base task's
				// fetch; the base class supplies the extendedProfile field read below.
				new BackgroundTaskGetExtendedProfile(mContext)
				{
					@Override
					protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						try
						{
							// By this point the image task has already dismissed and cleared its
							// own dialog, so this dismisses the one created in this task's
							// onPreExecute.
							if (mDialog != null)
							{
								mDialog.dismiss();
							}
							mDialog = null;

							// Stored before updateExtendedProfile because its preference loop
							// reads the profile from the session, not from this task.
							SessionManager.getInstance(mContext).setExtendedProfile(extendedProfile);
							updateExtendedProfile();
						}
						catch (Exception e)
						{

						}
					}

					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();
						try
						{
							// Unlike the image task, a new dialog is built every time; it safely
							// overwrites the field because the previous dialog was cleared in the
							// image task's onPostExecute.
							mDialog = APIUtility.GetProcessDialog((Activity) mContext);
							mDialog.setMessage("Please wait...");
							mDialog.setCancelable(false);
							mDialog.show();
						}
						catch (Exception e)
						{

						}
					};
				}.execute();
			}
			else
			{
				updateExtendedProfile();
			}
		}
	}

	/**
	 * Opens the Facebook session with login UI allowed, reporting state changes to statusCallback.
	 */
	private void getOpenedSession() {

		Session.openActiveSession(getActivity(), true, statusCallback);
	}

	@Override
	public void onClick(View arg0)
	{

	}

	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			// Acts only when the SDK reports the session as open; other states are ignored.
			if (session.isOpened())
			{
				SessionManager mSessionManager = new SessionManager(getActivity());
				String[] params = { mSessionManager.getFacebookId() };
			}
		}
	}

	/**
	 * Dismisses any showing dialog but leaves mDialog set, so a later image task reuses and
	 * re-shows that same dialog.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (mDialog != null)
		{
			try
			{
				mDialog.dismiss();
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Resets titles to the generic photos string and hides every extended section, so each
	 * updateExtendedProfile run starts from the same base before showing what the data supports.
	 */
	private void hideAllExtendedProfile()
	{
		tvEthnicityTitle.setText(getString(R.string.photos));
		tvMyHobbiesTitle.setText(getString(R.string.photos));
		tvRoleModelsTitle.setText(getString(R.string.photos));
		tvEmployeeTitle.setText(getString(R.string.photos));
		tvMySpouseTitle.setText(getString(R.string.photos));

		ivMySpouseWave.setVisibility(View.GONE);
		ivRoleModels.setVisibility(View.GONE);
		ivMyHobbiesToyBox.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the flag and ethnicity text areas reserving their space
		// in the layout.
		rlEthnicityWithImageFlag.setVisibility(View.INVISIBLE);
		rlEthnicityWithoutImageFlag.setVisibility(View.INVISIBLE);
		tvEthnicityWithImage.setVisibility(View.INVISIBLE);
		tvEthnicityWithoutImage.setVisibility(View.INVISIBLE);

		rlAboutMe.setVisibility(View.GONE);
		rlEthnicity.setVisibility(View.GONE);
		rlHeight.setVisibility(View.GONE);
		rlMyHobbies.setVisibility(View.GONE);
		rlFavoriteQuote.setVisibility(View.GONE);
		rlRoleModels.setVisibility(View.GONE);
		rlReligiousView.setVisibility(View.GONE);
		rlEducationHonors.setVisibility(View.GONE);
		rlEmployee.setVisibility(View.GONE);
		rlFavoriteBooks.setVisibility(View.GONE);
		rlFavoriteMovies.setVisibility(View.GONE);
	}

	/**
	 * Builds the address line from city, state and country; for example a United States user with
	 * city Austin and state Texas gets "Austin,  Texas", one in Lyon, France gets "Lyon, France".
	 */
	private void updateLocation()
	{
		String location = "";
		String city = SessionManager.getInstance(mContext).getUserCity();
		String state = SessionManager.getInstance(mContext).getUserState();
		String country = SessionManager.getInstance(mContext).getUserCountry();

		if (!TextUtils.isEmpty(country))
		{
			// US
			if (country.equalsIgnoreCase("United States"))
			{
				if (!TextUtils.isEmpty(city))
				{
					if (!TextUtils.isEmpty(state))
					{
						location = city.concat(",  ").concat(state);
					}
					else
					{
						location = city.concat(",  ").concat(country);
					}
				}
				else
				{
					// No City

					if (!TextUtils.isEmpty(state))
					{
						location = state.concat(",  ").concat(country);
					}
				}
			}
			else
			{
				// Country is not US
				if (!TextUtils.isEmpty(city))
				{
					location = city.concat(", ").concat(country);
				}
				else
				{
					// No City
					location = country;
				}
			}
		}
		else
		{
			// With no country the city is shown alone, or nothing when it is empty too.
			if (!TextUtils.isEmpty(city))
			{
				location = city;
			}
		}
		tvAddress.setText(location);
	}

	/**
	 * Recomputes every extended section from SessionManager and imageList; it is called from
	 * onResume, the image task and the extended-profile task, so it must stay repeatable.
	 */
	private void updateExtendedProfile()
	{
		hideAllExtendedProfile();
		updateLocation();

		// About Me
		if (!TextUtils.isEmpty(SessionManager.getInstance(mContext).getUserAbout()))
		{
			rlAboutMe.setVisibility(View.VISIBLE);
			tvAboutMe.setText(SessionManager.getInstance(mContext).getUserAbout());

			// A sex value of "1" selects the male artwork; any other value selects the female one.
			if (SessionManager.getInstance(mContext).getUserSex().equals("1"))
			{
				ivAboutMe.setImageResource(R.drawable.img_male);
			}
			else
			{
				ivAboutMe.setImageResource(R.drawable.img_female);
			}
		}

		// Education
		String university = SessionManager.getInstance(mContext).getUserEducation();
		String degree = SessionManager.getInstance(mContext).getUserDegree();

		// The section appears when either field is present; the university is wrapped in
		// parentheses, so "State University" shows as "(State University)", and an empty field
		// hides its own line.
		if (TextUtils.isEmpty(degree) && TextUtils.isEmpty(university))
		{
			rlEducationHonors.setVisibility(View.GONE);
		}
		else
		{
			rlEducationHonors.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(university))
			{
				tvEducationHonorsUniversity.setText("(" + university + ")");
				tvEducationHonorsUniversity.setVisibility(View.VISIBLE);
			}
			else
			{
				tvEducationHonorsUniversity.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(degree))
			{
				tvEducationHonorsDegree.setText(degree);
				tvEducationHonorsDegree.setVisibility(View.VISIBLE);
			}
			else
			{
				tvEducationHonorsDegree.setVisibility(View.GONE);
			}

		}

		// Work
		String work = SessionManager.getInstance(mContext).getUserWork();
		String workPosition = SessionManager.getInstance(mContext).getUserWorkPosition();

		// Company and position each appear in both employee layouts, because which layout is
		// visible is decided separately by the photo check below.
		if (TextUtils.isEmpty(work) && TextUtils.isEmpty(workPosition))
		{
			rlEmployee.setVisibility(View.GONE);
			tvEmployeeCompanyWithImage.setVisibility(View.GONE);
			tvEmployeeCompanyWithoutImage.setVisibility(View.GONE);
		}
		else
		{
			rlEmployee.setVisibility(View.VISIBLE);
			tvEmployeeTitle.setText(getString(R.string.employee));
			if (!TextUtils.isEmpty(work))
			{
				tvEmployeeCompanyWithImage.setVisibility(View.VISIBLE);
				tvEmployeeCompanyWithoutImage.setVisibility(View.VISIBLE);

				tvEmployeeCompanyWithImage.setText("(" + work + ")");
				tvEmployeeCompanyWithoutImage.setText("(" + work + ")");
			}
			else
			{
				tvEmployeeCompanyWithImage.setVisibility(View.GONE);
				tvEmployeeCompanyWithoutImage.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(workPosition))
			{

				tvEmployeePositionWithImage.setText(workPosition);
				tvEmployeePositionWithoutImage.setText(workPosition);

				tvEmployeePositionWithImage.setVisibility(View.VISIBLE);
				tvEmployeePositionWithoutImage.setVisibility(View.VISIBLE);
			}
			else
			{
				tvEmployeePositionWithImage.setVisibility(View.GONE);
				tvEmployeePositionWithoutImage.setVisibility(View.GONE);
			}

		}

		// Employee Photo
		if (imageList.size() == 5)
		{
			loadImageWithFilter(imageList.get(4).getImageUrl(), ivFifthPhoto);
			rlEmployee.setVisibility(View.VISIBLE);

			// The employee photo still shows when there is no work text, but the text block beside
			// it is hidden.
			if (TextUtils.isEmpty(workPosition) && TextUtils.isEmpty(work))
			{
				rlEmployeeWithImage.setVisibility(View.GONE);
			}
			else
			{
				rlEmployeeWithImage.setVisibility(View.VISIBLE);
			}

			rlEmployeeWithoutImage.setVisibility(View.GONE);
			ivFifthPhoto.setVisibility(View.VISIBLE);

			if (SessionManager.getInstance(mContext).getUserSex().equals("1"))
			{
				ivEmployeePhotoWithImage.setImageResource(R.drawable.img_employee_male);
			}
			else
			{
				ivEmployeePhotoWithImage.setImageResource(R.drawable.img_employee_female);
			}

		}
		else
		{
			rlEmployeeWithImage.setVisibility(View.GONE);
			ivFifthPhoto.setVisibility(View.GONE);
			rlEmployeeWithoutImage.setVisibility(View.VISIBLE);

			if (SessionManager.getInstance(mContext).getUserSex().equals("1"))
			{
				ivEmployeePhotoWithoutImage.setImageResource(R.drawable.img_employee_male);
			}
			else
			{
				ivEmployeePhotoWithoutImage.setImageResource(R.drawable.img_employee_female);
			}
		}

		// Ethnicity Second Photo
		if (imageList.size() >= 2)
		{
			loadImageWithFilter(imageList.get(1).getImageUrl(), ivSecondPhoto);
			rlEthnicity.setVisibility(View.VISIBLE);
			rlEthnicityWithImage.setVisibility(View.GONE);
			rlEthnicityWithoutImage.setVisibility(View.GONE);
			ivSecondPhoto.setVisibility(View.VISIBLE);
		}
		else
		{
			rlEthnicity.setVisibility(View.GONE);
			rlEthnicityWithImage.setVisibility(View.GONE);
			rlEthnicityWithoutImage.setVisibility(View.GONE);
			ivSecondPhoto.setVisibility(View.GONE);
		}

		// Role Models Forth Photo
		if (imageList.size() >= 4)
		{
			loadImageWithFilter(imageList.get(3).getImageUrl(), ivFourthPhoto);
			rlRoleModels.setVisibility(View.VISIBLE);
			tvRoleModelsWithImage.setVisibility(View.VISIBLE);
			tvRoleModelsWithoutImage.setVisibility(View.GONE);
			// getResources can throw when the fragment is no longer attached; the colour change is
			// then skipped and the rest of the update continues.
			try
			{
				rlRoleModelsHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
				rlRoleModelsBackground.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			catch (Exception e)
			{
				
			}
			ivRoleModels.setImageResource(R.drawable.img_role_model_with_image);
		}
		else
		{
			rlRoleModels.setVisibility(View.GONE);
			tvRoleModelsWithImage.setVisibility(View.GONE);
			tvRoleModelsWithoutImage.setVisibility(View.VISIBLE);
			try
			{
				rlRoleModelsHeader.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
				rlRoleModelsBackground.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
			}
			catch (Exception e)
			{
				
			}
			ivRoleModels.setImageResource(R.drawable.img_role_model_without_image);
		}

		// My Spouse Photo
		if (imageList.size() >= 1)
		{
			rlMySpouse.setVisibility(View.VISIBLE);
			loadImageWithFilter(imageList.get(0).getImageUrl(), ivMySpouse);
		}

		// My Hobbies Third Photo
		if (imageList.size() >= 3)
		{
			loadImageWithFilter(imageList.get(2).getImageUrl(), ivThirdPhoto);
			rlMyHobbies.setVisibility(View.VISIBLE);
			llMyHobbiesWithImage.setVisibility(View.VISIBLE);
			llMyHobbiesWithoutImage.setVisibility(View.GONE);
			tvMyHobbiesWithImage.setVisibility(View.VISIBLE);
			tvMyHobbiesWithoutImage.setVisibility(View.GONE);
		}
		else
		{
			rlMyHobbies.setVisibility(View.GONE);
			llMyHobbiesWithImage.setVisibility(View.GONE);
			llMyHobbiesWithoutImage.setVisibility(View.VISIBLE);
			tvMyHobbiesWithImage.setVisibility(View.GONE);
			tvMyHobbiesWithoutImage.setVisibility(View.VISIBLE);
		}

		/* Load User Preferences */
		if (SessionManager.getInstance(mContext).getExtendedProfile() != null
				&& SessionManager.getInstance(mContext).getExtendedProfile().sections != null)
		{
			for (MExtendedProfileSection mExtendedProfileSection : SessionManager.getInstance(mContext).getExtendedProfile().sections)
			{
				for (MExtendedProfileSectionPreference mExtendedProfileSectionPreference : mExtendedProfileSection.preferences)
				{
					viewUserPreference(mExtendedProfileSectionPreference);
				}
			}
		}

		// After the next layout pass the scroll view jumps to the bottom and animates back to the
		// top over 1000 ms. The listener removes itself on its first call, so each update plays
		// the animation once.
		final RelativeLayout scrollViewChild = (RelativeLayout) profileView.findViewById(R.id.myprofile_layout_sv_child);
		ViewTreeObserver vto = scrollViewChild.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				scrollViewChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ScrollView scrollView = (ScrollView) profileView.findViewById(R.id.myprofile_layout_sv);
				int height = scrollViewChild.getMeasuredHeight();
				scrollView.scrollTo(0, height);
				ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(1000).start();
			}
		});

		/* Show First Time View Profile Tutorial */
		if (SessionManager.getInstance(mContext).isFirstTimeLogin()
				&& SessionManager.getInstance(mContext).shouldShowFirstTimeViewProfileTutorial())
		{
			AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(mContext);
			alertBuilder.setTitle("Nice Looking Profile");
			alertBuilder.setMessage("This is how your profile will appear to other members.\n\n"
					+ "Feel free to edit your profile or click the Home icon to begin your" + " journey towards marriage.");

			alertBuilder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
				}
			});
			alertBuilder.create().show();

			SessionManager.getInstance(mContext).setShouldShowFirstTimeViewProfileTutorial(false);
		}

		needsReload = false;
	}

	/**
	 * Downloads the image resized to 720×1080 and centre-cropped into a Picasso Target, then
	 * applies the Amaro-style GPUImage filter and sets the result on the view.
	 */
	private void loadImageWithFilter(final String imageUrl, final ImageView imageView)
	{
		Target target = new Target() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1)
			{
				// Runs in Picasso's delivery callback on the main thread, so the filter is applied
				// there.
				GPUImage mGPUImage = new GPUImage(mContext);
				mGPUImage.setImage(bitmap);
				mGPUImage.setFilter(new IFAmaroFilter(mContext));
				imageView.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());
			}

			// The blank placeholder and error drawables reach only onPrepareLoad and
			// onBitmapFailed, which leave the view unchanged.
			@Override
			public void onBitmapFailed(Drawable arg0)
			{

			}

			@Override
			public void onPrepareLoad(Drawable arg0)
			{

			}
		};
		// Keep a strong reference to the target so it is not garbage collected before loading finishes
		imageView.setTag(target);
		PicassoFactory.getPicasso(mContext).load(imageUrl)
				.resize(720, 1080).centerCrop()
				.error(R.drawable.blank).placeholder(R.drawable.blank).into(target);
	}

	private void viewUserPreference(MExtendedProfileSectionPreference mExtendedProfileSectionPreference)
	{

		// Ids with no matching case fall through to default and change nothing.
		switch (mExtendedProfileSectionPreference.id)
		{
		// My Spouse
		case CommonConstant.MY_SPOUSE_ID:
			// Reveals the spouse section even without a photo and swaps the generic title for the
			// spouse title and wave art.
			rlMySpouse.setVisibility(View.VISIBLE);
			tvMySpouseTitle.setText(getString(R.string.my_spouse));
			ivMySpouseWave.setVisibility(View.VISIBLE);
			tvMySpouse.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));

			break;

		// Relationship
		case CommonConstant.RELATIONSHIP_STATUS_ID:
			tvRelationshipStatus.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		// Ethnicity
		case CommonConstant.ETHNICITY_ID:
			rlEthnicity.setVisibility(View.VISIBLE);
			rlEthnicityWithImageFlag.setVisibility(View.VISIBLE);
			rlEthnicityWithoutImageFlag.setVisibility(View.VISIBLE);
			tvEthnicityWithImage.setVisibility(View.VISIBLE);
			tvEthnicityWithoutImage.setVisibility(View.VISIBLE);

			// The with-image layout goes with the second photo, which the photo block above
			// shows from two images on.
			if (imageList.size() >= 2)
			{
				rlEthnicityWithImage.setVisibility(View.VISIBLE);
			}
			else
			{
				rlEthnicityWithoutImage.setVisibility(View.VISIBLE);
			}

			tvEthnicityTitle.setText(getString(R.string.ethnicity));

			tvEthnicityWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			tvEthnicityWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));

			// Token, device id and ethnicity text are passed in this order and forwarded unchanged
			// to getFlagParameter.
			String deviceId = APIUtility.getDeviceId(mContext);
			String sessionToken = SessionManager.getInstance(mContext).getUserToken();

			String[] params = new String[] { sessionToken, deviceId,
					Utility.normalizeString(mExtendedProfileSectionPreference.options) };

			// Each ethnicity preference starts its own task; the task's result goes into both flag
			// views.
			new BackGroundTaskForGetFlag().execute(params);
			break;

		// Height
		case CommonConstant.HEIGHT_ID:
			rlHeight.setVisibility(View.VISIBLE);
			tvHeight.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		// Hobbies
		case CommonConstant.HOBBIES_ID:
			rlMyHobbies.setVisibility(View.VISIBLE);
			ivMyHobbiesToyBox.setVisibility(View.VISIBLE);
			tvMyHobbiesTitle.setText(getString(R.string.my_hobbies));
			tvMyHobbiesWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			tvMyHobbiesWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		// Role Models
		case CommonConstant.ROLE_MODELS_ID:
			// The title and decoration change here, but background colours stay as the
			// fourth-photo check set them.
			rlRoleModels.setVisibility(View.VISIBLE);
			tvRoleModelsTitle.setText(getString(R.string.role_models));
			ivRoleModels.setVisibility(View.VISIBLE);
			tvRoleModelsWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			tvRoleModelsWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		// Favorite Books
		case CommonConstant.FAVORITE_BOOK_1_ID:
			// The three book cases share one section; any one of them is enough to reveal it.
			rlFavoriteBooks.setVisibility(View.VISIBLE);
			tvFavoriteBook1Name.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		case CommonConstant.FAVORITE_BOOK_2_ID:
			rlFavoriteBooks.setVisibility(View.VISIBLE);
			tvFavoriteBook2Name.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		case CommonConstant.FAVORITE_BOOK_3_ID:
			rlFavoriteBooks.setVisibility(View.VISIBLE);
			tvFavoriteBook3Name.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		// Favorite Movies
		case CommonConstant.FAVORITE_MOVIE_1_ID:
			rlFavoriteMovies.setVisibility(View.VISIBLE);
			tvFavoriteMovie1Name.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		case CommonConstant.FAVORITE_MOVIE_2_ID:
			rlFavoriteMovies.setVisibility(View.VISIBLE);
			tvFavoriteMovie2Name.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		case CommonConstant.FAVORITE_MOVIE_3_ID:
			rlFavoriteMovies.setVisibility(View.VISIBLE);
			tvFavoriteMovie3Name.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		// Quote
		case CommonConstant.FAVORITE_QUOTE_ID:
			rlFavoriteQuote.setVisibility(View.VISIBLE);
			tvFavoriteQuote.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		// Religious View
		case CommonConstant.RELIGIOUS_VIEW_ID:
			rlReligiousView.setVisibility(View.VISIBLE);
			tvReligiousView.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			if (SessionManager.getInstance(mContext).getUserSex().equals("1"))
			{
				ivReligiousView.setImageResource(R.drawable.img_religious_view_male);
			}
			else
			{
				ivReligiousView.setImageResource(R.drawable.img_religious_view_female);
			}
			break;

		// Religious View Level
		case CommonConstant.RELIGIOUS_LEVEL_ID:
			rlReligiousView.setVisibility(View.VISIBLE);
			String religiousViewAnswer = Utility.normalizeString(mExtendedProfileSectionPreference.options);

			// "ASK ME LATER" is shown as is; any other answer is prefixed with the R.string.im
			// text.
			if (religiousViewAnswer.equalsIgnoreCase("ASK ME LATER"))
			{
				tvReligiousViewLevel.setText(religiousViewAnswer);
			}
			else
			{
				tvReligiousViewLevel.setText(getString(R.string.im).concat(religiousViewAnswer));
			}

			if (SessionManager.getInstance(mContext).getUserSex().equals("1"))
			{
				ivReligiousView.setImageResource(R.drawable.img_religious_view_male);
			}
			else
			{
				ivReligiousView.setImageResource(R.drawable.img_religious_view_female);
			}

			break;

		// Education
		case CommonConstant.EDUCATION_AND_HONORS_ID:
			rlEducationHonors.setVisibility(View.VISIBLE);
			tvEducationHonorsAbout.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the ethnicity request to the flag endpoint in the background and loads the returned
	 * URL into both flag image views.
	 */
	private class BackGroundTaskForGetFlag extends AsyncTask<String, Void, Void>
	{
		private APIUtility mAPIUtility = new APIUtility();
		private List<NameValuePair> getFlagParams;
		private String flagData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try {
				getFlagParams = mAPIUtility.getFlagParameter(params);
				// If the request throws, flagData stays null, Uri.parse rejects it in
				// onPostExecute and the flag views keep their current image.
				flagData = mAPIUtility.makeHttpRequest(CommonConstant.GET_FLAG_ENDPOINT, "POST", getFlagParams);
				Gson gson = new Gson();
				// The body is decoded as a JSON string literal, which removes its quotes and
				// escapes; if that decode throws, flagData keeps the raw response text.
				flagData = gson.fromJson(flagData, String.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try
			{
				// The same URL is loaded into both variants so the flag is right whichever
				// ethnicity layout is visible, with the sample flag as placeholder and error
				// image.
				Uri url = Uri.parse(flagData);
				PicassoFactory.getPicasso(mContext).load(url)
						.error(R.drawable.img_sample_flag)
						.placeholder(R.drawable.img_sample_flag).into(ivEthnicityWithImage);
				PicassoFactory.getPicasso(mContext).load(url)
						.error(R.drawable.img_sample_flag)
						.placeholder(R.drawable.img_sample_flag).into(ivEthnicityWithoutImage);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
