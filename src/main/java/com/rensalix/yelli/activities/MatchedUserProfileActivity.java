/*
 * Shows the profile of a matched user and lets the viewer report, block or unlike that user. After
 * onCreate binds the views, getUserProfile starts BackGroundTaskForUserProfile when a connection
 * exists. Its result fills the header, address and mutual galleries and then starts
 * BackGroundTaskForGetExtendedProfile, whose result drives updateExtendedProfile: photo-driven
 * sections first, then viewUserPreference for each preference, where an ethnicity preference
 * starts BackGroundTaskForGetFlag. Each request is keyed by the session token, the device id and
 * the matched user's Facebook id from SessionManager. Report, block and unlike each pass through a
 * confirmation dialog, a progress dialog held in mActionDialog and a background POST; block and
 * unlike then remove the match from MainActivity's menu and close the screen.
 */
package com.rensalix.yelli.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.adapters.MutualFriendsAdapter;
import com.rensalix.yelli.adapters.MutualLikesAdapter;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.GalleryData;
import com.rensalix.yelli.pojo.MExtendedProfile;
import com.rensalix.yelli.pojo.MExtendedProfileSection;
import com.rensalix.yelli.pojo.MExtendedProfileSectionPreference;
import com.rensalix.yelli.pojo.UserProfileData;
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

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.apache.http.NameValuePair;

/**
 * This activity to display user profile
 *
 */
public class MatchedUserProfileActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * One callback instance is passed to restoreSession, added to the active session in onStart
	 * and removed in onStop, so the add and the remove act on the same object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private ImageView ivProfileCover, ivAboutMe, ivMySpouse, ivMySpouseWave;

	private CircleImageView ivMainProfile;

	private TextView tvName, tvAge, tvAddress, tvRelationshipStatus, tvMySpouse, tvFavoriteQuote,
			tvReligiousView, tvReligiousViewLevel, tvHeight, tvEducationHonorsUniversity, tvFavoriteQuoteAuthor,
			tvAboutMe, tvEthnicityWithoutImage, tvEthnicityWithImage, tvEthnicityTitle, tvMySpouseTitle,
			tvRoleModelsWithImage, tvRoleModelsWithoutImage, tvRoleModelsTitle, tvMyHobbiesTitle,
			tvMyHobbiesWithImage, tvMyHobbiesWithoutImage, tvEmployeeCompanyWithImage, tvEmployeeCompanyWithoutImage,
			tvEmployeePositionWithImage, tvEmployeePositionWithoutImage, tvEmployeeTitle;

	/**
	 * Parsed profile from the server. It is written on the worker thread of
	 * BackGroundTaskForUserProfile and read on the main thread from onPostExecute onward. It stays
	 * null when the request or the parse fails, which is what onPostExecute tests.
	 */
	private UserProfileData mUserProfileData;

	private RelativeLayout rlProfileInterests, rlAboutMe, rlMySpouse, rlEthnicity, rlHeight, rlMyHobbies, rlFavoriteQuote,
			rlRoleModels, rlReligiousView, rlEducationHonors, rlEmployee, rlFavoriteBooks, rlFavoriteMovies,
			rlEthnicityWithImageFlag, rlEthnicityWithoutImageFlag, rlEthnicityWithoutImage, rlEthnicityWithImage,
			rlRoleModelsHeader, rlRoleModelsBackground, rlEmployeeWithImage, rlEmployeeWithoutImage;

	private TextView tvEducationHonorsAbout, tvEducationHonorsDegree,
			tvFavoriteBook1Author, tvFavoriteBook2Author, tvFavoriteBook3Author, tvFavoriteBook1Name,
			tvFavoriteBook2Name, tvFavoriteBook3Name, tvFavoriteMovie1Name, tvFavoriteMovie2Name, tvFavoriteMovie3Name,
			tvFavoriteMovie1Year, tvFavoriteMovie2Year, tvFavoriteMovie3Year;

	private ImageView ivEmployeePhotoWithImage, ivEmployeePhotoWithoutImage;

	private LinearLayout llMyHobbiesWithImage, llMyHobbiesWithoutImage;

	private ImageView ivSecondPhoto, ivThirdPhoto, ivFourthPhoto, ivFifthPhoto, ivRoleModels, ivMyHobbiesToyBox, ivReligiousView;

	private ImageView ivEthnicityWithImage, ivEthnicityWithoutImage;


	/**
	 * Gallery URLs in server order, appended by the profile task. The position decides the
	 * section: index 0 the spouse photo, 1 ethnicity, 2 hobbies, 3 role models and 4 employee.
	 * Entries after the fifth are not read in this file.
	 */
	private ArrayList<GalleryData> imageList = null;


	private MutualFriendsAdapter mFriendsAdapter = null;
	private MutualLikesAdapter mLikesAdapter = null;
	private HListView mMutualLikesListView, mMutualFriendsListView;
	/**
	 * mDialog covers profile loading; mActionDialog, declared below, covers report, block and unlike
	 * actions. The two are shown and closed independently.
	 */
	private LoadingLayerDialog mDialog = null;
	/**
	 * Used only in onCreate to decide whether to fetch the profile or show the connection alert.
	 */
	private ConnectionDetector cd = null;
	ProgressDialog progress = null;

	private RelativeLayout mutualLikesGallery, mutualFriendsGallery;
	private ImageView ivInterestsMutualFriendsBackground;
	private Button btnReportAbuse, btnBlockUser, btnUnlikeUser;

	/**
	 * Parsed extended profile. It is written on the worker thread by
	 * BackGroundTaskForGetExtendedProfile and cleared in displayDataOnScreen before each fetch.
	 * When it is null or has null sections, updateExtendedProfile lays out only the photo-driven
	 * sections.
	 */
	private MExtendedProfile extendedProfile;

	/**
	 * Created by showProgressDialog and cancelled by hideProgressDialog from the onPostExecute of
	 * the report, block and delete tasks.
	 */
	private LoadingLayerDialog mActionDialog = null;

	/**
	 * Closing the loading dialog here keeps it from staying on screen after the activity pauses.
	 * Setting mDialog to null makes the profile task's onPostExecute skip its own dismiss.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order here matters. initLayoutResource must run before the extras check, which
		// touches btnBlockUser and btnUnlikeUser. imageList must exist before getUserProfile
		// starts the task that appends to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_user_new_profile_activity);


		initLayoutResource();

		Bundle mBundle = getIntent().getExtras();
		// The block and unlike buttons are made visible only when the IS_FROM_CHAT_SCREEN extra is
		// true. With no extras or a false value, their visibility is left as the layout sets it.
		if (mBundle != null && mBundle.getBoolean(CommonConstant.IS_FROM_CHAT_SCREEN))
		{
			btnBlockUser.setVisibility(View.VISIBLE);
			btnUnlikeUser.setVisibility(View.VISIBLE);
		}
		imageList = new ArrayList<GalleryData>();

		// check and restore facebook active session
		Session session = Session.getActiveSession();
		// Whenever no session is active, one is made active here: restored from the saved state if
		// possible, otherwise a new one. onStart, onStop and onActivityResult dereference
		// getActiveSession directly and rely on this.
		if (session == null)
		{
			if (savedInstanceState != null)
			{
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null)
			{
				session = new Session(this);
			}
			Session.setActiveSession(session);
		}

		cd = new ConnectionDetector(getApplicationContext());
		// Offline, no request starts and the user gets the connection alert, so the sections keep
		// their layout defaults.
		if (cd.isConnectingToInternet())
		{
			getUserProfile();
		}
		else
		{
			AlertDialogManager.internetConnectionErrorAlertDialog(MatchedUserProfileActivity.this);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Only the Report button starts BackgroundTaskToReportUser, and that task shows its own
	 * progress dialog in onPreExecute. Block and unlike instead show it before calling execute.
	 * The token, device id and matched Facebook id are passed in that order to
	 * getReportingUserParameters.
	 */
	public void reportMatch()
	{
		AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(this);
		alertBuilder.setTitle("Report Abuse");
		alertBuilder.setMessage("Are you sure want to report this user!");
		alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertBuilder.setPositiveButton("Report", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				/**
				 * Set up params for report
				 */
				SessionManager mSessionManager = new SessionManager(MatchedUserProfileActivity.this);
				String sessionToken = mSessionManager.getUserToken();
				String deviceId = APIUtility.getDeviceId(MatchedUserProfileActivity.this);
				String matchedUserFacebookId = mSessionManager.getMatchedUserFacebookId();

				String params[] =
						{ sessionToken, deviceId, matchedUserFacebookId };
				BackgroundTaskToReportUser mBackgroundTaskToReportUser = new BackgroundTaskToReportUser();
				mBackgroundTaskToReportUser.execute(params);
			}
		});
		alertBuilder.create().show();
	}

	/**
	 * Method will be used to block selected friend.
	 */
	public void blockUser()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Block Friend");
		builder.setMessage("Are you sure want to block this user?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// The progress dialog is shown before the task starts.
				// BackgroundTaskToBlockMatch.onPostExecute closes it through hideProgressDialog
				// before finishing the activity.
				showProgressDialog("Blocking user...");

				/**
				 * Set up params for block match
				 */
				SessionManager mSessionManager = new SessionManager(MatchedUserProfileActivity.this);
				String sessionToken = mSessionManager.getUserToken();
				String deviceId = APIUtility.getDeviceId(MatchedUserProfileActivity.this);
				String matchedUserFacebookId = mSessionManager.getMatchedUserFacebookId();

				// The block request sends the same three values as report and unlike, plus
				// BLOCK_FLAG as a fourth entry, all handed to getBlockMatchParameters.
				String params[] =
						{ sessionToken, deviceId, matchedUserFacebookId, BackgroundTaskToBlockMatch.BLOCK_FLAG };
				BackgroundTaskToBlockMatch backgroundTaskToBlockMatch = new BackgroundTaskToBlockMatch();
				backgroundTaskToBlockMatch.execute(params);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * On confirm, shows the deleting progress dialog and starts BackgroundTaskToDeleteMatch, which
	 * closes the screen when it completes. The confirmation is not dismissed in code here, because
	 * an AlertDialog button click closes its dialog by itself.
	 */
	public void unlikeUser()
	{
		AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(this);
		alertBuilder.setTitle("Unlike");
		alertBuilder.setMessage("Are you sure want to unlike this user!");
		alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertBuilder.setPositiveButton("Unlike", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showProgressDialog("Deleting Match...");

				/**
				 * Set up params for delete match
				 */
				SessionManager mSessionManager = new SessionManager(MatchedUserProfileActivity.this);
				String sessionToken = mSessionManager.getUserToken();
				String deviceId = APIUtility.getDeviceId(MatchedUserProfileActivity.this);
				String matchedUserFacebookId = mSessionManager.getMatchedUserFacebookId();

				String params[] = { sessionToken, deviceId, matchedUserFacebookId };
				BackgroundTaskToDeleteMatch backgroundTaskToDeleteMatch = new BackgroundTaskToDeleteMatch();
				backgroundTaskToDeleteMatch.execute(params);
			}
		});
		alertBuilder.create().show();
	}

	/**
	 * Each call replaces mActionDialog with a new dialog, and hideProgressDialog cancels only the most
	 * recent one.
	 */
	private void showProgressDialog(String message)
	{
		// setCancelable(false) stops the back key from closing the dialog while the request runs,
		// so only hideProgressDialog closes it.
		APIUtility utility = new APIUtility();
		mActionDialog = utility.GetProcessDialog(this);
		mActionDialog.setCancelable(false);
		mActionDialog.setMessage(message);
		mActionDialog.show();
	}

	/**
	 * This utility method will be used to hide the progress dialog.
	 */
	private void hideProgressDialog()
	{
		// The null check covers a call made before any showProgressDialog. cancel also fires any
		// cancel listener on the dialog before it is dismissed.
		if (mActionDialog != null)
		{
			mActionDialog.cancel();
		}

	}

	/**
	 * Binds each view field by id and makes this activity the click listener for the three action
	 * buttons and the done button. Every later method assumes these fields are set, so this must
	 * run right after setContentView and before anything touches the views.
	 */
	private void initLayoutResource()
	{

		rlProfileInterests = (RelativeLayout) findViewById(R.id.layout_profile_interests);
		mutualLikesGallery = (RelativeLayout) findViewById(R.id.rl_interests_mutual_likes);
		mMutualLikesListView = (HListView) findViewById(R.id.lv_mutual_likes);
		mMutualFriendsListView = (HListView) findViewById(R.id.lv_mutual_friends);
		mutualFriendsGallery = (RelativeLayout) findViewById(R.id.rl_interests_mutual_friends);
		ivInterestsMutualFriendsBackground = (ImageView) findViewById(R.id.iv_interests_mutual_friend);

		btnReportAbuse = (Button) findViewById(R.id.btn_report_user);
		btnReportAbuse.setOnClickListener(this);
		btnBlockUser = (Button) findViewById(R.id.btn_block_user);
		btnBlockUser.setOnClickListener(this);
		btnUnlikeUser = (Button) findViewById(R.id.btn_unlike_user);
		btnUnlikeUser.setOnClickListener(this);

		ivProfileCover = (ImageView) findViewById(R.id.iv_profile_cover);
		ivMainProfile = (CircleImageView) findViewById(R.id.iv_profile_avatar);
		tvName = (TextView) findViewById(R.id.tv_profile_name);
		tvAge = (TextView) findViewById(R.id.tv_profile_age);
		tvAddress = (TextView) findViewById(R.id.tv_profile_address);
		tvRelationshipStatus = (TextView) findViewById(R.id.tv_profile_relationship_status);

		// About me section
		rlAboutMe = (RelativeLayout) findViewById(R.id.layout_profile_about_me);
		tvAboutMe = (TextView) findViewById(R.id.tv_profile_about);
		ivAboutMe = (ImageView) findViewById(R.id.iv_profile_gender);

		// My spouse section
		rlMySpouse = (RelativeLayout) findViewById(R.id.layout_profile_my_spouse);
		tvMySpouse = (TextView) findViewById(R.id.tv_profile_my_spouse);
		tvMySpouseTitle = (TextView) findViewById(R.id.tv_my_spouse_title);
		ivMySpouse = (ImageView) findViewById(R.id.iv_my_spouse_gender);
		ivMySpouseWave = (ImageView) findViewById(R.id.iv_my_spouse_wave);

		// Ethnicity section
		rlEthnicity = (RelativeLayout) findViewById(R.id.layout_profile_ethnicity);
		rlEthnicityWithImage = (RelativeLayout) findViewById(R.id.rl_ethnicity_with_image);
		rlEthnicityWithoutImage = (RelativeLayout) findViewById(R.id.rl_ethnicity_without_image);
		rlEthnicityWithoutImageFlag = (RelativeLayout) findViewById(R.id.rl_ethnicity_without_image_flag);
		rlEthnicityWithImageFlag = (RelativeLayout) findViewById(R.id.rl_ethnicity_with_image_flag);
		ivEthnicityWithImage = (ImageView) findViewById(R.id.iv_profile_flag_with_2nd_image);
		ivEthnicityWithoutImage = (ImageView) findViewById(R.id.iv_profile_flag_without_2nd_image);
		ivSecondPhoto = (ImageView) findViewById(R.id.iv_ethnicity_image);
		tvEthnicityWithImage = (TextView) findViewById(R.id.tv_profile_ethnicity_with_2nd_image);
		tvEthnicityWithoutImage = (TextView) findViewById(R.id.tv_profile_ethnicity_without_2nd_image);
		tvEthnicityTitle = (TextView) findViewById(R.id.tv_ethnicity_title);

		// Height section
		rlHeight = (RelativeLayout) findViewById(R.id.layout_profile_height);
		tvHeight = (TextView) findViewById(R.id.tv_profile_height);

		// My hobbies section
		rlMyHobbies = (RelativeLayout) findViewById(R.id.layout_profile_hobbies);
		ivThirdPhoto = (ImageView) findViewById(R.id.iv_third_photo);
		ivMyHobbiesToyBox = (ImageView) findViewById(R.id.iv_my_hobbies_toy_box);
		llMyHobbiesWithImage = (LinearLayout) findViewById(R.id.ll_profile_hobbies_with_image);
		llMyHobbiesWithoutImage = (LinearLayout) findViewById(R.id.ll_profile_hobbies_without_image);
		tvMyHobbiesWithImage = (TextView) findViewById(R.id.tv_profile_hobbies_with_image);
		tvMyHobbiesWithoutImage = (TextView) findViewById(R.id.tv_profile_hobbies_without_image);
		tvMyHobbiesTitle = (TextView) findViewById(R.id.tv_my_hobbies_title);

		// Favorite quote section
		rlFavoriteQuote = (RelativeLayout) findViewById(R.id.layout_profile_favorite_quote);
		tvFavoriteQuote = (TextView) findViewById(R.id.tv_profile_favorite_quote);
		tvFavoriteQuoteAuthor = (TextView) findViewById(R.id.tv_profile_favorite_quote_arthur);

		// Role models section
		rlRoleModels = (RelativeLayout) findViewById(R.id.layout_profile_role_models);
		rlRoleModelsHeader = (RelativeLayout) findViewById(R.id.rl_profile_role_models_header);
		rlRoleModelsBackground = (RelativeLayout) findViewById(R.id.rl_role_models_background);
		tvRoleModelsWithImage = (TextView) findViewById(R.id.tv_profile_role_models_with_image);
		tvRoleModelsWithoutImage = (TextView) findViewById(R.id.tv_profile_role_models_without_image);
		ivRoleModels = (ImageView) findViewById(R.id.iv_role_models);
		ivFourthPhoto = (ImageView) findViewById(R.id.iv_forth_photo);
		tvRoleModelsTitle = (TextView) findViewById(R.id.tv_role_models_title);

		// Religious view section
		rlReligiousView = (RelativeLayout) findViewById(R.id.layout_profile_religious_view);
		tvReligiousViewLevel = (TextView) findViewById(R.id.tv_profile_religious_view_level);
		tvReligiousView = (TextView) findViewById(R.id.tv_profile_religious_view);
		ivReligiousView = (ImageView) findViewById(R.id.iv_religious_view_gender);

		// Education and Honors section
		rlEducationHonors = (RelativeLayout) findViewById(R.id.layout_profile_education_honors);
		tvEducationHonorsDegree = (TextView) findViewById(R.id.tv_profile_education_honors_degree);
		tvEducationHonorsUniversity = (TextView) findViewById(R.id.tv_profile_education_honors_university);
		tvEducationHonorsAbout = (TextView) findViewById(R.id.tv_profile_education_honors_about);

		// Employee section
		rlEmployee = (RelativeLayout) findViewById(R.id.layout_profile_employee);
		rlEmployeeWithImage = (RelativeLayout) findViewById(R.id.rl_employee_with_image);
		rlEmployeeWithoutImage = (RelativeLayout) findViewById(R.id.rl_employee_without_image);
		tvEmployeePositionWithImage = (TextView) findViewById(R.id.tv_profile_employee_position_with_image);
		tvEmployeePositionWithoutImage = (TextView) findViewById(R.id.tv_profile_employee_position_without_image);
		tvEmployeeCompanyWithImage = (TextView) findViewById(R.id.tv_profile_employee_company_with_image);
		tvEmployeeCompanyWithoutImage = (TextView) findViewById(R.id.tv_profile_employee_company_without_image);
		ivEmployeePhotoWithImage = (ImageView) findViewById(R.id.iv_employee_with_image);
		ivEmployeePhotoWithoutImage = (ImageView) findViewById(R.id.iv_employee_without_image);
		ivFifthPhoto = (ImageView) findViewById(R.id.iv_employee_image);
		tvEmployeeTitle = (TextView) findViewById(R.id.tv_employee_title);

		// Favorite books section
		rlFavoriteBooks = (RelativeLayout) findViewById(R.id.layout_profile_favorite_books);
		tvFavoriteBook1Name = (TextView) findViewById(R.id.tv_profile_favorite_book_1_name);
		tvFavoriteBook1Author = (TextView) findViewById(R.id.tv_profile_favorite_book_1_arthur);
		tvFavoriteBook2Name = (TextView) findViewById(R.id.tv_profile_favorite_book_2_name);
		tvFavoriteBook2Author = (TextView) findViewById(R.id.tv_profile_favorite_book_2_arthur);
		tvFavoriteBook3Name = (TextView) findViewById(R.id.tv_profile_favorite_book_3_name);
		tvFavoriteBook3Author = (TextView) findViewById(R.id.tv_profile_favorite_book_3_arthur);

		// Favorite movies section
		rlFavoriteMovies = (RelativeLayout) findViewById(R.id.layout_profile_favorite_movies);
		tvFavoriteMovie1Name = (TextView) findViewById(R.id.tv_profile_favorite_movie_1_name);
		tvFavoriteMovie1Year = (TextView) findViewById(R.id.tv_profile_favorite_movie_1_year);
		tvFavoriteMovie2Name = (TextView) findViewById(R.id.tv_profile_favorite_movie_2_name);
		tvFavoriteMovie2Year = (TextView) findViewById(R.id.tv_profile_favorite_movie_2_year);
		tvFavoriteMovie3Name = (TextView) findViewById(R.id.tv_profile_favorite_movie_3_name);
		tvFavoriteMovie3Year = (TextView) findViewById(R.id.tv_profile_favorite_movie_3_year);

		// The done button has no branch of its own in onClick, so it reaches the else branch and
		// finishes the activity.
		Button doneButtonView = (Button) findViewById(R.id.doneTextview);
		doneButtonView.setOnClickListener(this);
	}


	/**
	 * This function used for fetching myprofile users information from profile table using userprofile api
	 */
	private void getUserProfile()
	{
		// getting user dat from session manager
		SessionManager mSessionManager = new SessionManager(this);
		String matchedUserFacebookId = mSessionManager.getMatchedUserFacebookId();

		String userSessionToken = mSessionManager.getUserToken();
		String userDeviceId = APIUtility.getDeviceId(this);

		// All three values must be non-null and non-empty. Otherwise no request starts, and the
		// alert's OK button closes the screen through ErrorMessageMandatoryFieldMissing. For
		// example, an empty matched Facebook id ends the screen instead of fetching a profile.
		if (matchedUserFacebookId != null && matchedUserFacebookId.length() > 0 && userSessionToken != null && userSessionToken
				.length() > 0 && userDeviceId != null && userDeviceId.length() > 0)
		{
			// Passed in this order, token, device id and matched Facebook id, to
			// getUserProfileParameter inside the task.
			String params[] =
					{ userSessionToken, userDeviceId, matchedUserFacebookId };
			BackGroundTaskForUserProfile mBackGroundTaskForUserProfile = new BackGroundTaskForUserProfile();
			mBackGroundTaskForUserProfile.execute(params);
		}
		else
		{
			ErrorMessageMandatoryFieldMissing(getResources().getString(R.string.alert), getResources()
					.getString(R.string.retriedmessage));
		}
	}

	/**
	 *
	 * This function is used for checking the opened facebook SDK session
	 */
	private void getOpenedSession()
	{
		// Opens the active session with the login UI allowed, so the SDK may show its login
		// screen. State changes are delivered to statusCallback.
		Session.openActiveSession(MatchedUserProfileActivity.this, true, statusCallback);
	}

	/**
	 * This function overridden onStart to connect Facebook SDK session
	 */
	@Override
	public void onStart()
	{
		// getActiveSession is dereferenced without a check; onCreate sets an active session
		// whenever none exists, before onStart runs.
		super.onStart();

		//add status callback
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Clears the selection held statically in SessionManager when the user leaves by the back
		// key. Leaving through finish() in onClick or in the action tasks does not clear it.
		SessionManager.setSelectedMutualFriend(null);
	}

	/**
	 * This function overridden onStop to disconnect Facebook SDK session
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		// Removes the same callback instance added in onStart, so session changes are not
		// delivered while the activity is stopped.
		Session.getActiveSession().removeCallback(statusCallback);
	}

	/**
	 * This function helps to over ride onActivityResult function of Android.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the active session so that a login or permission flow started by
		// the SDK from this activity can complete.
		Session.getActiveSession().onActivityResult(MatchedUserProfileActivity.this, requestCode, resultCode, data);
	}

	/**
	 * This function overridden onSaveInstanceState to keep Facebook active session
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saving the session into outState is what lets onCreate bring it back through
		// restoreSession after the activity is recreated.
		Session.saveSession(session, outState);
	}


	@Override
	public void onClick(View v)
	{
		// Dispatch is by view id. Any view other than the three action buttons, including the done
		// button, finishes the activity.
		if (v.getId() == R.id.btn_report_user)
		{
			reportMatch();
		}
		else if (v.getId() == R.id.btn_unlike_user)
		{
			unlikeUser();
		}
		else if (v.getId() == R.id.btn_block_user)
		{
			blockUser();
		}
		else
		{
			finish();
		}
	}

	/**
	 * Method will be used to display the error message
	 *
	 * @param message
	 */
	private void ErrorMessage(String title, String message)
	{
		// Shows a non-cancelable alert whose OK button only closes the dialog and leaves the
		// screen open, unlike ErrorMessageMandatoryFieldMissing.
		AlertDialog.Builder builder = AlertDialogManager.getAlertDialogBuilder(MatchedUserProfileActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.okbuttontext), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();

			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Method will be used to display the error message and close the screen
	 *
	 * @param message
	 */
	private void ErrorMessageMandatoryFieldMissing(String title, String message)
	{
		AlertDialog.Builder builder = AlertDialogManager.getAlertDialogBuilder(MatchedUserProfileActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.okbuttontext), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();
				// finish runs after dismiss, so confirming the alert closes the screen; without
				// the mandatory ids no profile can be loaded.
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}


	/**
	 * This function updates the profile so that all UI elements are visible, and hides
	 * any elements that are not needed.
	 */
	private void updateExtendedProfile()
	{

		// Resets every section to hidden and every photo slot to empty first, so the blocks below
		// only need to show what applies. Section titles start as the photos string, and
		// viewUserPreference replaces them for sections that have a preference.
		hideAllExtendedProfile();

		// for education section
		if (mUserProfileData.getEducation().size() > 0)
		{
			// Only the first education entry is read. The section stays hidden when both
			// institution and degree are empty; when only one is empty, just that view is hidden.
			// For example, institution "State University" with an empty degree shows "(State
			// University)" and hides the degree view.
			String university = mUserProfileData.getEducation().get(0).getInstitution();
			String degree = mUserProfileData.getEducation().get(0).getDegree();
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
				}
				else
				{
					tvEducationHonorsUniversity.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(degree))
				{
					tvEducationHonorsDegree.setText(degree);
				}
				else
				{
					tvEducationHonorsDegree.setVisibility(View.GONE);
				}
			}
		}


		// for employee section

		// for employee company name
		if (mUserProfileData.getWork().size() > 0)
		{
			// Only the first work entry is read. An empty company hides the section here, but a
			// non-empty position or five or more photos below show rlEmployee again, so the last
			// step that applies decides its visibility.
			String work = mUserProfileData.getWork().get(0).getCompany();
			if (TextUtils.isEmpty(work))
			{
				rlEmployee.setVisibility(View.GONE);
				tvEmployeeCompanyWithImage.setVisibility(View.GONE);
				tvEmployeeCompanyWithoutImage.setVisibility(View.GONE);
			}
			else
			{
				rlEmployee.setVisibility(View.VISIBLE);
				tvEmployeeCompanyWithImage.setVisibility(View.VISIBLE);
				tvEmployeeCompanyWithoutImage.setVisibility(View.VISIBLE);
				tvEmployeeTitle.setText(getString(R.string.employee));
				tvEmployeeCompanyWithImage.setText("(" + work + ")");
				tvEmployeeCompanyWithoutImage.setText("(" + work + ")");

			}

			// for position
			String workPosition = mUserProfileData.getWork().get(0).getPosition();
			// A position shows the section even when the company was empty. Example: company empty
			// and position "Engineer" hides both company views but shows the position in both
			// layouts.
			if (!TextUtils.isEmpty(workPosition))
			{
				rlEmployee.setVisibility(View.VISIBLE);
				tvEmployeeTitle.setText(getString(R.string.employee));
				tvEmployeePositionWithImage.setText(workPosition);
				tvEmployeePositionWithoutImage.setText(workPosition);
				tvEmployeePositionWithImage.setVisibility(View.VISIBLE);
				tvEmployeePositionWithoutImage.setVisibility(View.VISIBLE);
			}
			else
			{
				rlEmployeeWithImage.setVisibility(View.GONE);
				tvEmployeePositionWithImage.setVisibility(View.GONE);
				tvEmployeePositionWithoutImage.setVisibility(View.GONE);
			}
		}

		// The fifth photo is used when the list holds five or more entries. Fewer take the
		// without-image branch below.
		if (imageList.size() >= 5)
		{
			loadImageWithFilter(imageList.get(4).getImageUrl(), ivFifthPhoto);
			rlEmployee.setVisibility(View.VISIBLE);

			/** Check user profile has't work details, according to this check image will be set**/
			boolean shouldShowImage = false;
			// With the photo shown, the employee artwork and text appear only if the first work
			// entry has a position or a company.
			if (mUserProfileData.getWork().size() > 0)
			{
				if (!TextUtils.isEmpty(mUserProfileData.getWork().get(0).getPosition()) || !TextUtils
						.isEmpty(mUserProfileData.getWork().get(0).getCompany()))
				{
					shouldShowImage = true;
				}
			}

			if (shouldShowImage)
			{
				rlEmployeeWithImage.setVisibility(View.VISIBLE);

			}
			else
			{
				rlEmployeeWithImage.setVisibility(View.GONE);
			}

			rlEmployeeWithoutImage.setVisibility(View.GONE);
			ivFifthPhoto.setVisibility(View.VISIBLE);
			// getSex() == 1 selects the male artwork, and any other value selects the female one.
			// The same test is used for each gendered image on this screen.
			if (mUserProfileData.getSex() == 1)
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
			// With fewer than five photos, the layout without the photo is selected even when
			// rlEmployee was hidden above. Whether any of it appears still depends on rlEmployee.
			rlEmployeeWithImage.setVisibility(View.GONE);
			ivFifthPhoto.setVisibility(View.GONE);
			rlEmployeeWithoutImage.setVisibility(View.VISIBLE);

			if (mUserProfileData.getSex() == 1)
			{
				ivEmployeePhotoWithoutImage.setImageResource(R.drawable.img_employee_male);
			}
			else
			{
				ivEmployeePhotoWithoutImage.setImageResource(R.drawable.img_employee_female);
			}

		}


		// my spouse
		if (imageList.size() >= 1)
		{
			rlMySpouse.setVisibility(View.VISIBLE);
			loadImageWithFilter(imageList.get(0).getImageUrl(), ivMySpouse);
		}


		// ethnicity section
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

		// role models section
		if (imageList.size() >= 4)
		{
			loadImageWithFilter(imageList.get(3).getImageUrl(), ivFourthPhoto);
			rlRoleModels.setVisibility(View.VISIBLE);
			tvRoleModelsWithImage.setVisibility(View.VISIBLE);
			tvRoleModelsWithoutImage.setVisibility(View.GONE);

			try
			{

				rlRoleModelsHeader.setBackgroundColor(this.getResources().getColor(R.color.transparent));
				rlRoleModelsBackground.setBackgroundColor(this.getResources().getColor(R.color.transparent));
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
				rlRoleModelsHeader.setBackgroundColor(this.getResources().getColor(R.color.myPrimaryColor));
				rlRoleModelsBackground.setBackgroundColor(this.getResources().getColor(R.color.myPrimaryColor));
			}
			catch (Exception e)
			{
			}

			ivRoleModels.setImageResource(R.drawable.img_role_model_without_image);

		}

		// my hobbies section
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

		// extended profile preferences
		if (extendedProfile != null && extendedProfile.sections != null)
		{
			for (MExtendedProfileSection mExtendedProfileSection : extendedProfile.sections)
			{
				for (MExtendedProfileSectionPreference mExtendedProfileSectionPreference : mExtendedProfileSection.preferences)
				{
					// updating relevant extended profile fields here
					viewUserPreference(mExtendedProfileSectionPreference);
				}
			}
		}


		// move the scroll view to the point
		final ScrollView scrollView = (ScrollView) findViewById(R.id.myprofile_layout_sv);
		// Posting defers the scroll until after the pending layout pass, so the scroll view
		// measures the content with the visibility changes made above.
		scrollView.post(new Runnable()
		{
			public void run()
			{
				scrollView.scrollTo(0, 750);
			}
		});
	}

	/**
	 * Downloads the image through Picasso, resized and center-cropped to 720 by 1080 pixels. In
	 * onBitmapLoaded it applies IFAmaroFilter with GPUImage and sets the filtered bitmap on the
	 * given view.
	 */
	private void loadImageWithFilter(String imageUrl, final ImageView imageView)
	{
		Target target = new Target()
		{
			@Override
			public void onPrepareLoad(Drawable drawable)
			{
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom)
			{
				// Picasso delivers Target callbacks on the main thread, so the filter runs there
				// for each loaded photo.
				final GPUImage mGPUImage = new GPUImage(getApplicationContext());
				mGPUImage.setImage(bitmap);
				mGPUImage.setFilter(new IFAmaroFilter(getApplicationContext()));
				imageView.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());
			}

			@Override
			public void onBitmapFailed(Drawable drawable)
			{
			}
		};
		// Picasso holds a Target only weakly, so storing it as the view's tag keeps it alive until
		// the load completes.
		imageView.setTag(target);

		// The placeholder and error drawables reach onPrepareLoad and onBitmapFailed as arguments,
		// and those methods leave the view as it is.
		PicassoFactory.getPicasso(getApplicationContext()).load(imageUrl).resize(720, 1080).centerCrop().error(R.drawable.blank)
				.placeholder(R.drawable.blank).into(target);
	}

	/**
	 * This function maps user preference with field.
	 *
	 * @param mExtendedProfileSectionPreference MExtendedProfileSectionPreference object for particular user preference.
	 */
	private void viewUserPreference(MExtendedProfileSectionPreference mExtendedProfileSectionPreference)
	{
		// An id that matches no case is ignored. Each case shows its section and writes the
		// normalized options text. Sections that have a with-image and a without-image text view
		// get the text in both, so whichever layout the photo count selected shows it.
		switch (mExtendedProfileSectionPreference.id)
		{
			case CommonConstant.RELATIONSHIP_STATUS_ID:
				tvRelationshipStatus.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				break;

			case CommonConstant.ETHNICITY_ID:

				rlEthnicity.setVisibility(View.VISIBLE);
				rlEthnicityWithImageFlag.setVisibility(View.VISIBLE);
				rlEthnicityWithoutImageFlag.setVisibility(View.VISIBLE);
				tvEthnicityWithImage.setVisibility(View.VISIBLE);
				tvEthnicityWithoutImage.setVisibility(View.VISIBLE);

				// The ethnicity layout with an image goes with the ethnicity photo, which the
				// photo block shows from two photos on.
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
				// Starts a flag lookup keyed by the same normalized ethnicity text. Its
				// onPostExecute loads the returned address into both flag views.
				String deviceId = APIUtility.getDeviceId(getApplicationContext());
				String sessionToken = SessionManager.getInstance(getApplicationContext()).getUserToken();
				String params[] =
						{ sessionToken, deviceId, Utility.normalizeString(mExtendedProfileSectionPreference.options) };
				BackGroundTaskForGetFlag backGroundTaskForGetFlag = new BackGroundTaskForGetFlag();
				backGroundTaskForGetFlag.execute(params);
				break;

			case CommonConstant.MY_SPOUSE_ID:
				rlMySpouse.setVisibility(View.VISIBLE);
				ivMySpouseWave.setVisibility(View.VISIBLE);
				tvMySpouseTitle.setText(getString(R.string.my_spouse));
				tvMySpouse.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				break;

			case CommonConstant.HEIGHT_ID:
				rlHeight.setVisibility(View.VISIBLE);
				tvHeight.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				break;

			case CommonConstant.HOBBIES_ID:
				rlMyHobbies.setVisibility(View.VISIBLE);
				ivMyHobbiesToyBox.setVisibility(View.VISIBLE);
				tvMyHobbiesTitle.setText(getString(R.string.my_hobbies));
				tvMyHobbiesWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				tvMyHobbiesWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				break;

			case CommonConstant.ROLE_MODELS_ID:
				rlRoleModels.setVisibility(View.VISIBLE);
				tvRoleModelsTitle.setText(getString(R.string.role_models));
				ivRoleModels.setVisibility(View.VISIBLE);
				tvRoleModelsWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				tvRoleModelsWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				break;

			// Both religious cases show the same section and set the same gendered artwork, so
			// either preference alone is enough to show it.
			case CommonConstant.RELIGIOUS_VIEW_ID:
				rlReligiousView.setVisibility(View.VISIBLE);
				tvReligiousView.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				if (mUserProfileData.getSex() == 1)
				{
					ivReligiousView.setImageResource(R.drawable.img_religious_view_male);
				}
				else
				{
					ivReligiousView.setImageResource(R.drawable.img_religious_view_female);
				}

				break;

			case CommonConstant.RELIGIOUS_LEVEL_ID:
				rlReligiousView.setVisibility(View.VISIBLE);
				// The level line is the im string followed directly by the options text; no
				// separator is added here.
				tvReligiousViewLevel.setText(getString(R.string.im).concat(Utility.normalizeString(mExtendedProfileSectionPreference.options)));
				if (mUserProfileData.getSex() == 1)
				{
					ivReligiousView.setImageResource(R.drawable.img_religious_view_male);
				}
				else
				{
					ivReligiousView.setImageResource(R.drawable.img_religious_view_female);
				}
				break;

			case CommonConstant.EDUCATION_AND_HONORS_ID:
				rlEducationHonors.setVisibility(View.VISIBLE);
				tvEducationHonorsAbout.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				break;

			case CommonConstant.FAVORITE_QUOTE_ID:
				rlFavoriteQuote.setVisibility(View.VISIBLE);
				tvFavoriteQuote.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
				break;

			// Each of the three book ids fills its own name view and shows the shared books
			// section, so any one of them is enough to show it; the movie ids below work the same
			// way.
			case CommonConstant.FAVORITE_BOOK_1_ID:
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
		}
	}

	/**
	 * This function is used to hide/show the extended profile
	 */
	private void hideAllExtendedProfile()
	{
		// The ethnicity flag and text views are set INVISIBLE rather than GONE, so they keep their
		// space in the layout. The ETHNICITY_ID case makes them VISIBLE again.
		rlEthnicityWithImageFlag.setVisibility(View.INVISIBLE);
		rlEthnicityWithoutImageFlag.setVisibility(View.INVISIBLE);
		tvEthnicityWithImage.setVisibility(View.INVISIBLE);
		tvEthnicityWithoutImage.setVisibility(View.INVISIBLE);
		ivMyHobbiesToyBox.setVisibility(View.GONE);
		ivRoleModels.setVisibility(View.GONE);
		ivMySpouseWave.setVisibility(View.GONE);
		// Clearing the photo views means an image from an earlier load cannot remain when the
		// current list is shorter.
		ivMySpouse.setImageDrawable(null);
		ivSecondPhoto.setImageDrawable(null);
		ivThirdPhoto.setImageDrawable(null);
		ivFourthPhoto.setImageDrawable(null);
		ivFifthPhoto.setImageDrawable(null);
		tvEthnicityTitle.setText(getString(R.string.photos));
		tvMySpouseTitle.setText(getString(R.string.photos));
		tvMyHobbiesTitle.setText(getString(R.string.photos));
		tvRoleModelsTitle.setText(getString(R.string.photos));
		tvEmployeeTitle.setText(getString(R.string.photos));

		rlMySpouse.setVisibility(View.GONE);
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

	/*********************** Class that sends and receives all data from backend for getting the ethnicity flag 	*************************************/
	private class BackGroundTaskForGetFlag extends AsyncTask<String, Void, Void>
	{

		/**
		 * Request values, response and API helper belong to one run; each flag lookup creates a
		 * new task.
		 */
		private List<NameValuePair> getFlagParams;
		private String flagData;
		private APIUtility mAPIUtility = new APIUtility();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				// fetching all request parameters using API utility
				getFlagParams = mAPIUtility.getFlagParameter(params);

				// getting response from server
				flagData = mAPIUtility.makeHttpRequest(CommonConstant.GET_FLAG_ENDPOINT, "POST", getFlagParams);
				Gson gson = new Gson();
				// The body is parsed as a JSON string, so a quoted string body yields its text
				// without the quotes. If parsing throws, flagData still holds the raw response
				// assigned on the line above.
				flagData = gson.fromJson(flagData, String.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try
			{
				// If the request or parse failed, flagData is null. Uri.parse throws, the catch
				// absorbs it, and both flag views are left untouched.
				Uri url = Uri.parse(flagData);
				// Both flag views receive the same image because only one ethnicity layout is
				// shown, chosen by photo count. The sample flag is shown while loading and on
				// error.
				PicassoFactory.getPicasso(MatchedUserProfileActivity.this.getApplicationContext()).load(url).error(R.drawable.img_sample_flag)
						.placeholder(R.drawable.img_sample_flag).into(ivEthnicityWithImage);
				PicassoFactory.getPicasso(MatchedUserProfileActivity.this.getApplicationContext()).load(url).error(R.drawable.img_sample_flag)
						.placeholder(R.drawable.img_sample_flag).into(ivEthnicityWithoutImage);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/*********************** Class that sends and receives all data from backend for extended profile 	*************************************/
	private class BackGroundTaskForGetExtendedProfile extends AsyncTask<String, Void, Void>
	{

		private List<NameValuePair> getExtendedProfileParams;
		private String extendedProfileData;
		private APIUtility mAPIUtility = new APIUtility();

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Any failure in building or showing the dialog is swallowed, so the fetch in
			// doInBackground still runs.
			try
			{
				// process dialog
				mDialog = mAPIUtility.GetProcessDialog((Activity) MatchedUserProfileActivity.this.getApplicationContext());
				mDialog.setMessage("Please wait...");
				mDialog.setCancelable(false);
				mDialog.show();
			}
			catch (Exception e)
			{
			}
		}

		@Override
		protected Void doInBackground(String... params)
		{

			try
			{
				// fetching all request parameters using API utility
				getExtendedProfileParams = mAPIUtility.getExtendedProfileParameter(params);

				// getting response from server
				extendedProfileData = mAPIUtility.makeHttpRequest(CommonConstant.GET_EXTENDED_PROFILE_ENDPOINT, "POST", getExtendedProfileParams);

				Log.d("ExtendedProfile", extendedProfileData);

				Gson gson = new Gson();
				// On any failure extendedProfile keeps the null set in displayDataOnScreen, and
				// updateExtendedProfile then lays out only the photo-driven sections.
				extendedProfile = gson.fromJson(extendedProfileData, MExtendedProfile.class);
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
				// updateExtendedProfile runs even when the fetch failed, so the photo sections
				// still appear. Any exception it throws is swallowed by this catch, and the
				// sections stay as far as they got.
				if (mDialog != null)
				{
					mDialog.dismiss();
				}
				mDialog = null;
				updateExtendedProfile();
			}
			catch (Exception e)
			{

			}
		}
	}

	/*********************** Class that sends and receives all data from backend for getting and parsing user profile data 	*************************************/
	private class BackGroundTaskForUserProfile extends AsyncTask<String, Void, Void>
	{

		private List<NameValuePair> userProfileNameValuePairList;
		private String getProfileResponse; //for getting response from server
		APIUtility mAPIUtility;
		private GalleryData mGalleryData = null;
		private String coverPhoto = null;
		private String profilePic = null;

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();
			// mDialog is replaced here. onPause may set it to null before onPostExecute runs, and
			// onPostExecute then skips the dismiss.
			mAPIUtility = new APIUtility();
			// process dialog
			mDialog = mAPIUtility.GetProcessDialog(MatchedUserProfileActivity.this);
			mDialog.setTitle("Please Wait..");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(String... params)
		{

			try
			{
				//get viewprofile required key-value pair
				userProfileNameValuePairList = mAPIUtility.getUserProfileParameter(params);

				// getting response from server
				getProfileResponse = mAPIUtility.makeHttpRequest(CommonConstant.FETCH_PROFILE_ENDPOINT, "POST", userProfileNameValuePairList);

				Gson gson = new Gson();
				// If the response is null or empty, Gson yields null and the next line throws into
				// the catch below. onPostExecute then skips displayDataOnScreen, tells the user and
				// dismisses the dialog.
				mUserProfileData = gson.fromJson(getProfileResponse, UserProfileData.class);
				// If getImages returns null, reading its length throws into the catch.
				// mUserProfileData is kept, but coverPhoto and profilePic stay null, so the
				// default images are loaded. Example: three URLs become imageList entries 0, 1 and
				// 2.
				String[] images = mUserProfileData.getImages();
				for (int index = 0; index < images.length; index++)
				{
					mGalleryData = new GalleryData();
					mGalleryData.setImageUrl(images[index]);
					// imageList is appended on this worker thread and is read later on the main
					// thread, by updateExtendedProfile and viewUserPreference.
					imageList.add(mGalleryData);
				}

				coverPhoto = mUserProfileData.getCoverPic();
				profilePic = mUserProfileData.getProfilePic();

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
			// The screen is filled only when the profile parsed, else the user is told; the
			// loading dialog is dismissed in either case.
			if (mUserProfileData != null)
			{
				displayDataOnScreen();
			}
			else
			{
				AlertDialogManager.internetConnectionErrorAlertDialog(MatchedUserProfileActivity.this);
			}

			if (mDialog != null)
			{
				mDialog.dismiss();
				mDialog = null;
			}

		}

		/**
		 * Starts the extended profile fetch first and then fills the header fields. Because this
		 * runs on the main thread, the extended task's onPostExecute, and so
		 * updateExtendedProfile, runs only after this method returns.
		 */
		private void displayDataOnScreen()
		{

			// Cleared so that updateExtendedProfile cannot lay out preferences left over from an
			// earlier fetch if this one fails.
			extendedProfile = null;
			String deviceId = APIUtility.getDeviceId(MatchedUserProfileActivity.this.getApplicationContext());
			String sessionToken = SessionManager.getInstance(MatchedUserProfileActivity.this.getApplicationContext()).getUserToken();
			String facebookId = SessionManager.getInstance(getApplicationContext()).getMatchedUserFacebookId();
			String params[] =
					{ sessionToken, deviceId, facebookId };
			BackGroundTaskForGetExtendedProfile backGroundTaskForGetExtendedProfile = new BackGroundTaskForGetExtendedProfile();
			backGroundTaskForGetExtendedProfile.execute(params);


			// A missing or empty picture URL loads the avatar placeholder resource instead. The
			// cover photo below follows the same rule with the sample cover.
			if (profilePic != null && !profilePic.isEmpty())
			{

				PicassoFactory.getPicasso(MatchedUserProfileActivity.this.getApplicationContext()).load(profilePic).error(R.drawable.blank)
						.placeholder(R.drawable.blank).into(ivMainProfile);

			}
			else
			{
				PicassoFactory.getPicasso(getApplicationContext()).load(R.drawable.icon_avatar_placeholder).error(R.drawable.blank)
						.placeholder(R.drawable.blank).into(ivMainProfile);
			}

			if (coverPhoto != null && !coverPhoto.isEmpty())
			{
				PicassoFactory.getPicasso(MatchedUserProfileActivity.this.getApplicationContext()).load(coverPhoto).error(R.drawable.blank)
						.placeholder(R.drawable.blank).into(ivProfileCover);
			}
			else
			{
				PicassoFactory.getPicasso(MatchedUserProfileActivity.this.getApplicationContext()).load(R.drawable.img_sample_cover)
						.error(R.drawable.blank).placeholder(R.drawable.blank).into(ivProfileCover);
			}

			// About-me is hidden first and shown only for a non-empty description, with gendered
			// artwork chosen by getSex() == 1.
			rlAboutMe.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(mUserProfileData.getPersDesc()))
			{
				rlAboutMe.setVisibility(View.VISIBLE);
				tvAboutMe.setText(mUserProfileData.getPersDesc());
				if (mUserProfileData.getSex() == 1)
				{
					ivAboutMe.setImageResource(R.drawable.img_male);
				}
				else
				{
					ivAboutMe.setImageResource(R.drawable.img_female);
				}
			}

			tvName.setText(mUserProfileData.getFirstName());
			tvAge.setText(String.valueOf(mUserProfileData.getAge()));


			String city = Utility.normalizeString(mUserProfileData.getCity());
			String stateOrCountry;
			// Only a country equal to "United States" shows the state instead of the country.
			// Example: city Austin and state Texas give "Austin, Texas". When either part is
			// empty, the else branch joins the two with no comma.
			if ("United States".equals(mUserProfileData.getCountry()))
			{
				// USA
				stateOrCountry = Utility.normalizeString(mUserProfileData.getState());
			}
			else
			{
				// not USA - show country
				stateOrCountry = Utility.normalizeString(mUserProfileData.getCountry());
			}
			if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(stateOrCountry))
			{
				tvAddress.setText(city.concat(", ").concat(stateOrCountry));
			}
			else
			{
				tvAddress.setText(Utility.normalizeString(city).concat(Utility.normalizeString(stateOrCountry)));
			}

			// Both adapters take the lists straight from the profile. The galleries below are
			// hidden or shown by whether those lists are empty.
			mFriendsAdapter = new MutualFriendsAdapter(MatchedUserProfileActivity.this, R.layout.mutual_gallery_item, mUserProfileData
					.getMutualFriends());

			mLikesAdapter = new MutualLikesAdapter(MatchedUserProfileActivity.this, R.layout.mutual_gallery_item, mUserProfileData
					.getMutualLikes());

			if (mFriendsAdapter != null)
			{
				mMutualFriendsListView.setAdapter(mFriendsAdapter);
			}
			if (mLikesAdapter != null)
			{
				mMutualLikesListView.setAdapter(mLikesAdapter);
			}


			if (mUserProfileData.getMutualFriends().size() == 0)
			{
				mutualFriendsGallery.setVisibility(View.GONE);
			}
			else
			{
				mutualFriendsGallery.setVisibility(View.VISIBLE);
			}

			if (mUserProfileData.getMutualLikes().size() == 0)
			{
				mutualLikesGallery.setVisibility(View.GONE);
			}
			else
			{
				mutualLikesGallery.setVisibility(View.VISIBLE);
			}

			// The interests block is shown when either list is non-empty. Example: 0 mutual
			// friends and 3 mutual likes hide the friends gallery, show the likes gallery and show
			// the block with gendered artwork.
			if (mUserProfileData.getMutualFriends().size() + mUserProfileData.getMutualLikes().size() > 0)
			{
				rlProfileInterests.setVisibility(View.VISIBLE);
				if (mUserProfileData.getSex() == 1)
				{
					ivInterestsMutualFriendsBackground.setImageResource(R.drawable.img_mutual_friends_background_male);
				}
				else
				{
					ivInterestsMutualFriendsBackground.setImageResource(R.drawable.img_mutual_friend_background_female);
				}
			}
			else
			{
				rlProfileInterests.setVisibility(View.GONE);
			}
		}


	}

	/**
	 * Reports the matched user. Unlike the block and delete tasks, it shows its own progress
	 * dialog in onPreExecute and keeps the screen open afterwards.
	 */
	public class BackgroundTaskToReportUser extends AsyncTask<String, Void, Void>
	{

		private APIUtility mAPIUtility = null;
		private List<NameValuePair> parametersPairList = null;

		public BackgroundTaskToReportUser()
		{
			mAPIUtility = new APIUtility();
		}


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgressDialog("Reporting user...");
		}


		@Override
		protected Void doInBackground(String... params)
		{

			parametersPairList = mAPIUtility.getReportingUserParameters(params);

			// The response is not read, so onPostExecute shows the same thank-you dialog whatever
			// the server returns.
			mAPIUtility.makeHttpRequest(CommonConstant.REPORT_USER_ENDPOINT, "POST", parametersPairList);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			hideProgressDialog();
			AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(MatchedUserProfileActivity.this);
			alertBuilder.setTitle("Thank You");
			alertBuilder.setMessage("Yelli has received your report and will look into the matter.");
			alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			alertBuilder.create().show();
		}
	}

	/**
	 * Sends the delete request. On completion it closes the progress dialog, removes the match
	 * from MainActivity's right menu and finishes.
	 */
	public class BackgroundTaskToDeleteMatch extends AsyncTask<String, Void, Void>
	{

		private APIUtility mAPIUtility = null;
		private List<NameValuePair> parametersPairList = null;

		public BackgroundTaskToDeleteMatch()
		{
			mAPIUtility = new APIUtility();
		}


		@Override
		protected Void doInBackground(String... params)
		{

			parametersPairList = mAPIUtility.getDeleteMatchParameters(params);

			mAPIUtility.makeHttpRequest(CommonConstant.DELETE_MATCH_ENDPOINT, "POST", parametersPairList);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			hideProgressDialog();
			// The id is read again at completion rather than taken from the request values. The
			// cast depends on MainActivity.context holding the MainActivity instance.
			String matchedUserFacebookId = SessionManager.getInstance(MatchedUserProfileActivity.this).getMatchedUserFacebookId();
			((MainActivity) MainActivity.context).removeMatchFromRightMenu(matchedUserFacebookId);
			finish();
		}
	}

	public class BackgroundTaskToBlockMatch extends AsyncTask<String, Void, Void>
	{

		/**
		 * Sent by blockUser as the fourth request value, after the token, device id and matched
		 * Facebook id.
		 */
		public static final String BLOCK_FLAG = "5";
		private APIUtility mAPIUtility = null;
		private List<NameValuePair> parametersPairList = null;

		public BackgroundTaskToBlockMatch()
		{
			mAPIUtility = new APIUtility();
		}

		@Override
		protected Void doInBackground(String... params)
		{

			parametersPairList = mAPIUtility.getBlockMatchParameters(params);

			mAPIUtility.makeHttpRequest(CommonConstant.BLOCK_MATCH_ENDPOINT, "POST", parametersPairList);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			hideProgressDialog();
			// Same cleanup as the delete task: reread the matched id, drop it from MainActivity's
			// right menu and close this screen.
			String matchedUserFacebookId = SessionManager.getInstance(MatchedUserProfileActivity.this).getMatchedUserFacebookId();
			((MainActivity) MainActivity.context).removeMatchFromRightMenu(matchedUserFacebookId);
			finish();
		}
	}

	/**
	 * The class created to implementing StatusCallback for Facebook Session
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{

		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			// Acts only when the session is open; other states and the exception argument are
			// ignored.
			if (session.isOpened())
			{
				SessionManager mSessionManager = new SessionManager(MatchedUserProfileActivity.this);

				String[] friendsLikes =
						{ mSessionManager.getFacebookId(), mSessionManager.getMatchedUserFacebookId() };
			}
		}
	}
}
