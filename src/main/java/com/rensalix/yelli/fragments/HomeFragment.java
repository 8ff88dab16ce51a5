/*
 * Runs a matching home screen that switches among three panels over a looping video played from a
 * raw resource on a SurfaceView: a searching panel with the user's own avatar and a status
 * message, a scrolling card for a suggested profile with like and dislike buttons, and a panel for
 * the current mutual match with profile, chat, unmatch and report buttons. onResume checks
 * connectivity and the Facebook session, then either shows the stored match or asks the server for
 * one; when the server reports none, findMatch loads a candidate list and its head becomes the
 * card. Each card is filled in two passes: a profile request supplies photos and basic fields,
 * then an extended-profile request adds question answers, and displayDataOnScreen redraws the card
 * after each pass. The AsyncTask inner classes share state through fields: the candidate list and
 * current card, the static MainActivity.currentMatchData for the mutual match, imageList,
 * extendedProfile and one progress dialog.
 */
package com.rensalix.yelli.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalix.yelli.R;
import com.rensalix.yelli.activities.ChatActivity;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.activities.MatchFoundActivity;
import com.rensalix.yelli.activities.MatchedUserProfileActivity;
import com.rensalix.yelli.adapters.MutualFriendsAdapter;
import com.rensalix.yelli.adapters.MutualLikesAdapter;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.pojo.FindMatchData;
import com.rensalix.yelli.pojo.GalleryData;
import com.rensalix.yelli.pojo.InviteActionData;
import com.rensalix.yelli.pojo.MExtendedProfile;
import com.rensalix.yelli.pojo.MExtendedProfileSection;
import com.rensalix.yelli.pojo.MExtendedProfileSectionPreference;
import com.rensalix.yelli.pojo.MatchesData;
import com.rensalix.yelli.pojo.UpdateSessionData;
import com.rensalix.yelli.pojo.UserProfileData;
import com.rensalix.yelli.tasks.BackgroundTaskGetAccountStatus;
import com.rensalix.yelli.tasks.BackgroundTaskGetCurrentMatch;
import com.rensalix.yelli.tasks.BackgroundTaskToDeleteMatch;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.ConnectionDetector;
import com.rensalix.yelli.utility.GlobalUtil;
import com.rensalix.yelli.utility.IFAmaroFilter;
import com.rensalix.yelli.utility.PicassoFactory;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.utility.Utility;
import com.rensalix.yelli.widgets.LoadingLayerDialog;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.apache.http.NameValuePair;

/**
 * Fragment for displaying Home UI.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

	/**
	 * Direct child of the likedislikelayout_sv scroll view. After each redraw, displayDataOnScreen
	 * uses its measured height to jump the scroll view to the bottom and then animate it back to
	 * the top.
	 */
	private RelativeLayout scrollViewChild = null;
	
	/**
	 * Both adapters are rebuilt on every displayDataOnScreen call from the mutual friends and
	 * mutual likes lists of the latest fetched profile, so they never outlive the card they were
	 * built for.
	 */
	private MutualFriendsAdapter mFriendsAdapter = null;
	private MutualLikesAdapter mLikesAdapter = null;
	/**
	 * Set to the host activity in onCreateView. Tasks pass it to session, device-id and Picasso
	 * helpers, and the profile tasks cast it to Activity to build the progress dialog, so it must
	 * be an Activity.
	 */
	private Context mContext;
	
	private Button ibCurrentMatchReport = null;
	private LinearLayout currentMatchLayout = null;
	
	private TextView currentMatchTvName = null;
	private TextView currentMatchTvAge = null;
	private TextView currentMatchRelationshipStatus = null;
	private TextView currentMatchLocation = null;
	/**
	 * Hidden by hideAllExtendedProfile on every redraw and shown again only when the fetched
	 * profile's likedMe string equals "true", ignoring case.
	 */
	private ImageView interestedTape = null;
	
	private ImageView currentMatchCoverPhoto;
	private CircleImageView ivMainProfile;
	
	/**
	 * With matchFoundLayout and currentMatchLayout, one of the three panels. showFindingView,
	 * showProfileContainer and showCurrentMatchView each set their own panel VISIBLE and hide the
	 * others they touch.
	 */
	private RelativeLayout matchFindingLayout = null;
	private RelativeLayout matchFoundLayout  = null;
	/**
	 * The one progress dialog shared by showProgressDialog and the profile and extended-profile
	 * tasks. The profile tasks set it back to null after dismissing it, so the next task's
	 * onPreExecute builds a new one rather than reusing a dismissed dialog.
	 */
	private LoadingLayerDialog mDialog = null;
	/**
	 * Assigned only in BackGroundTaskForUserProfile.onPostExecute, even when the fetch failed and
	 * the value is null. displayDataOnScreen reads it without a null check, so it is called from
	 * there only after a non-null value is in place.
	 */
	private UserProfileData mUserProfileData;
	/**
	 * Built on a worker thread by BackGroundTaskForUserProfile, set in its onPostExecute and read
	 * by displayDataOnScreen. The index gives the photo slot.
	 */
	public ArrayList<GalleryData> imageList = new ArrayList<GalleryData>(); 
	
	/**
	 * The user's own avatar on the searching panel, loaded from the picture URL stored in the
	 * session each time showFindingView runs.
	 */
	private com.rensalix.yelli.widgets.CircleImageView userProfileImage = null;
	private TextView messageTextView   = null;
	private ImageButton matchedUserInfoButton = null;
	private Button dislikeButton = null;
	private Button likeButton = null;
	/**
	 * Candidate list from the latest findMatch response; null until the first response arrives.
	 * Index 0 is always the card on screen: removeLikedDislikedCard drops the head and shows the
	 * new head, or the searching panel when the list runs out.
	 */
	private ArrayList<MatchesData> matchedDataList = null;
	/**
	 * The card being shown, always the head of matchedDataList. This is a suggested profile,
	 * separate from MainActivity.currentMatchData, which holds the mutual match. It is null
	 * between removing a card and showing the next; likeUser and dislikeUser ignore taps while it
	 * is null.
	 */
	private MatchesData currentMatchData = null;
	
	/**
	 * Singleton from SessionManager.getInstance, set in onCreateView and used for tutorial flags.
	 * Several other methods build their own SessionManager just to read the token or write values.
	 */
	SessionManager sessionManager = null;
	/**
	 * Used by onResume, findLikedMatched and BackGroundTaskForGetExtendedProfile, which has no
	 * helper of its own and so builds its request through this instance.
	 */
	private APIUtility mAPIUtility = new APIUtility();
	
	private Button ibCurrentMatchProfile;
	private Button ibCurrentMatchChat;
	private Button ibCurrentMatchDislike;
	View view = null;
	/**
	 * Answer text views that hideAllExtendedProfile blanks before each redraw, so text from an
	 * earlier card cannot remain in a section the new profile doesn't fill. onCreateView fills the
	 * list once the views are found.
	 */
	List<TextView> allTextViews = new ArrayList<TextView>();
	private MExtendedProfile extendedProfile;
	private HListView mMutualFriendsListView, mMutualLikesListView;
	private ImageView ivProfileCover, ivAboutMe, ivMutualFriendsBackground, ivCurrentMatch;
	private ImageView ivMySpouse, ivMySpouseWave, ivSecondPhoto, ivEthnicityWithImage, ivEthnicityWithoutImage,
					  ivThirdPhoto, ivMyHobbiesToyBox, ivRoleModels, ivFourthPhoto, ivFifthPhoto, ivEmployeePhotoWithImage,
					  ivEmployeePhotoWithoutImage, ivReligiousView;
	private TextView tvName, tvAge, tvAddress, tvRelationshipStatus,
					 tvAboutMe, tvMySpouse, tvMySpouseTitle, tvEthnicityWithImage, tvEthnicityWithoutImage,
					 tvHeight, tvMyHobbiesWithImage, tvMyHobbiesWithoutImage, tvMyHobbiesTitle,
					 tvFavoriteQuote, tvFavoriteQuoteAuthor, tvRoleModelsWithImage, tvRoleModelsWithoutImage, tvRoleModelsTitle,
					 tvReligiousView, tvReligiousViewLevel,
					 tvEducationHonorsUniversity, tvEducationHonorsDegree, tvEducationHonorsAbout,
					 tvEmployeePositionWithoutImage, tvEmployeePositionWithImage, tvEmployeeCompanyWithoutImage, tvEmployeeCompanyWithImage, tvEmployeeTitle,
					 tvFavoriteBook1Name, tvFavoriteBook1Author, tvFavoriteBook2Name, tvFavoriteBook2Author, tvFavoriteBook3Name, tvFavoriteBook3Author,
					 tvFavoriteMovie1Name, tvFavoriteMovie1Year, tvFavoriteMovie2Name, tvFavoriteMovie2Year, tvFavoriteMovie3Name, tvFavoriteMovie3Year,
					 tvEthnicityTitle;

	private RelativeLayout rlAboutMe, rlMySpouse, rlEthnicity, rlHeight, rlMyHobbies, rlFavoriteQuote,
		                   rlRoleModels, rlReligiousView, rlEducationHonors, rlEmployee, rlFavoriteBooks, rlFavoriteMovies,
		                   rlRoleModelsBackground, rlRoleModelsHeader, rlInterests,
		                   rlEthnicityWithImage, rlEthnicityWithoutImage, rlEmployeeWithImage, rlEmployeeWithoutImage,
		                   rlEthnicityWithImageFlag, rlEthnicityWithoutImageFlag;
	
	private LinearLayout llMyHobbiesWithImage, llMyHobbiesWithoutImage;
	private RelativeLayout mutualFriendsGallery;
	private RelativeLayout mutualLikesGallery;

	/**
	 * A new player is created in each onCreateView and released in onDestroyView. has_started
	 * makes sure setDataSource runs only once for that player, because surfaceChanged can run more
	 * than once.
	 */
	MediaPlayer mp = null;
	SurfaceView mSurfaceView = null;
	private boolean has_started = false;
	SurfaceHolder holder = null;
	/**
	 * Starts true so the first onResume loads data. showCurrentMatchView and displayDataOnScreen
	 * clear it, so later resumes keep the screen as it is unless setNeedsReload(true) is called.
	 */
	private boolean needsReload = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only binds views and listeners and picks the initial panel. The network loading starts
		// in onResume, which runs after this method returns.
		view = inflater.inflate(R.layout.fragment_home, container, false);
		mContext = getActivity();

		// Initialize the layout, profile elements
		ivMainProfile = (CircleImageView) view.findViewById(R.id.iv_profile_avatar);
		ivProfileCover = (ImageView) view.findViewById(R.id.iv_profile_cover);
		tvName = (TextView) view.findViewById(R.id.tv_profile_name);
		tvAge = (TextView) view.findViewById(R.id.tv_profile_age);
		tvAddress = (TextView) view.findViewById(R.id.tv_profile_address);
		tvRelationshipStatus = (TextView) view.findViewById(R.id.tv_profile_relationship_status);

		rlAboutMe = (RelativeLayout) view.findViewById(R.id.layout_profile_about_me);
		tvAboutMe = (TextView) view.findViewById(R.id.tv_profile_about);
		ivAboutMe = (ImageView) view.findViewById(R.id.iv_profile_gender);

		rlMySpouse = (RelativeLayout) view.findViewById(R.id.layout_profile_my_spouse);
		tvMySpouse = (TextView) view.findViewById(R.id.tv_profile_my_spouse);
		tvMySpouseTitle = (TextView) view.findViewById(R.id.tv_my_spouse_title);
		ivMySpouse = (ImageView) view.findViewById(R.id.iv_my_spouse_gender);
		ivMySpouseWave = (ImageView) view.findViewById(R.id.iv_my_spouse_wave);

		rlEthnicity = (RelativeLayout) view.findViewById(R.id.layout_profile_ethnicity);
		rlEthnicityWithImage = (RelativeLayout) view.findViewById(R.id.rl_ethnicity_with_image);
		rlEthnicityWithoutImage = (RelativeLayout) view.findViewById(R.id.rl_ethnicity_without_image);
		rlEthnicityWithoutImageFlag = (RelativeLayout) view.findViewById(R.id.rl_ethnicity_without_image_flag);
		rlEthnicityWithImageFlag = (RelativeLayout) view.findViewById(R.id.rl_ethnicity_with_image_flag);
		ivEthnicityWithImage = (ImageView) view.findViewById(R.id.iv_profile_flag_with_2nd_image);
		ivEthnicityWithoutImage = (ImageView) view.findViewById(R.id.iv_profile_flag_without_2nd_image);
		ivSecondPhoto = (ImageView) view.findViewById(R.id.iv_ethnicity_image);
		tvEthnicityWithImage = (TextView) view.findViewById(R.id.tv_profile_ethnicity_with_2nd_image);
		tvEthnicityWithoutImage = (TextView) view.findViewById(R.id.tv_profile_ethnicity_without_2nd_image);
		tvEthnicityTitle = (TextView) view.findViewById(R.id.tv_ethnicity_title);

		rlHeight = (RelativeLayout) view.findViewById(R.id.layout_profile_height);
		tvHeight = (TextView) view.findViewById(R.id.tv_profile_height);

		rlMyHobbies = (RelativeLayout) view.findViewById(R.id.layout_profile_hobbies);
		ivThirdPhoto = (ImageView) view.findViewById(R.id.iv_third_photo);
		ivMyHobbiesToyBox = (ImageView) view.findViewById(R.id.iv_my_hobbies_toy_box);
		llMyHobbiesWithImage = (LinearLayout) view.findViewById(R.id.ll_profile_hobbies_with_image);
		llMyHobbiesWithoutImage = (LinearLayout) view.findViewById(R.id.ll_profile_hobbies_without_image);
		tvMyHobbiesWithImage = (TextView) view.findViewById(R.id.tv_profile_hobbies_with_image);
		tvMyHobbiesWithoutImage = (TextView) view.findViewById(R.id.tv_profile_hobbies_without_image);
		tvMyHobbiesTitle = (TextView) view.findViewById(R.id.tv_my_hobbies_title);

		rlFavoriteQuote = (RelativeLayout) view.findViewById(R.id.layout_profile_favorite_quote);
		tvFavoriteQuote = (TextView) view.findViewById(R.id.tv_profile_favorite_quote);
		tvFavoriteQuoteAuthor = (TextView) view.findViewById(R.id.tv_profile_favorite_quote_arthur);

		rlRoleModels = (RelativeLayout) view.findViewById(R.id.layout_profile_role_models);
		rlRoleModelsHeader = (RelativeLayout) view.findViewById(R.id.rl_profile_role_models_header);
		rlRoleModelsBackground = (RelativeLayout) view.findViewById(R.id.rl_role_models_background);
		tvRoleModelsWithImage = (TextView) view.findViewById(R.id.tv_profile_role_models_with_image);
		tvRoleModelsWithoutImage = (TextView) view.findViewById(R.id.tv_profile_role_models_without_image);
		ivRoleModels = (ImageView) view.findViewById(R.id.iv_role_models);
		ivFourthPhoto = (ImageView) view.findViewById(R.id.iv_forth_photo);
		tvRoleModelsTitle = (TextView) view.findViewById(R.id.tv_role_models_title);

		rlReligiousView = (RelativeLayout) view.findViewById(R.id.layout_profile_religious_view);
		tvReligiousViewLevel = (TextView) view.findViewById(R.id.tv_profile_religious_view_level);
		tvReligiousView = (TextView) view.findViewById(R.id.tv_profile_religious_view);
		ivReligiousView = (ImageView) view.findViewById(R.id.iv_religious_view_gender);

		rlEducationHonors = (RelativeLayout) view.findViewById(R.id.layout_profile_education_honors);
		tvEducationHonorsDegree = (TextView) view.findViewById(R.id.tv_profile_education_honors_degree);
		tvEducationHonorsUniversity = (TextView) view.findViewById(R.id.tv_profile_education_honors_university);
		tvEducationHonorsAbout = (TextView) view.findViewById(R.id.tv_profile_education_honors_about);

		rlEmployee = (RelativeLayout) view.findViewById(R.id.layout_profile_employee);
		rlEmployeeWithoutImage = (RelativeLayout) view.findViewById(R.id.rl_employee_without_image);
		rlEmployeeWithImage = (RelativeLayout) view.findViewById(R.id.rl_employee_with_image);
		tvEmployeePositionWithoutImage = (TextView) view.findViewById(R.id.tv_profile_employee_position_without_image);
		tvEmployeePositionWithImage = (TextView) view.findViewById(R.id.tv_profile_employee_position_with_image);
		tvEmployeeCompanyWithoutImage = (TextView) view.findViewById(R.id.tv_profile_employee_company_without_image);
		tvEmployeeCompanyWithImage = (TextView) view.findViewById(R.id.tv_profile_employee_company_with_image);
		ivEmployeePhotoWithImage = (ImageView) view.findViewById(R.id.iv_employee_with_image);
		ivEmployeePhotoWithoutImage = (ImageView) view.findViewById(R.id.iv_employee_without_image);
		ivFifthPhoto = (ImageView) view.findViewById(R.id.iv_employee_image);
		tvEmployeeTitle = (TextView) view.findViewById(R.id.tv_employee_title);

		rlFavoriteBooks = (RelativeLayout) view.findViewById(R.id.layout_profile_favorite_books);
		tvFavoriteBook1Name = (TextView) view.findViewById(R.id.tv_profile_favorite_book_1_name);
		tvFavoriteBook1Author = (TextView) view.findViewById(R.id.tv_profile_favorite_book_1_arthur);
		tvFavoriteBook2Name = (TextView) view.findViewById(R.id.tv_profile_favorite_book_2_name);
		tvFavoriteBook2Author = (TextView) view.findViewById(R.id.tv_profile_favorite_book_2_arthur);
		tvFavoriteBook3Name = (TextView) view.findViewById(R.id.tv_profile_favorite_book_3_name);
		tvFavoriteBook3Author = (TextView) view.findViewById(R.id.tv_profile_favorite_book_3_arthur);

		rlFavoriteMovies = (RelativeLayout) view.findViewById(R.id.layout_profile_favorite_movies);
		tvFavoriteMovie1Name = (TextView) view.findViewById(R.id.tv_profile_favorite_movie_1_name);
		tvFavoriteMovie1Year = (TextView) view.findViewById(R.id.tv_profile_favorite_movie_1_year);
		tvFavoriteMovie2Name = (TextView) view.findViewById(R.id.tv_profile_favorite_movie_2_name);
		tvFavoriteMovie2Year = (TextView) view.findViewById(R.id.tv_profile_favorite_movie_2_year);
		tvFavoriteMovie3Name = (TextView) view.findViewById(R.id.tv_profile_favorite_movie_3_name);
		tvFavoriteMovie3Year = (TextView) view.findViewById(R.id.tv_profile_favorite_movie_3_year);

		// Only these answer fields are blanked on redraw. Titles, authors, years, the relationship
		// status and the height are overwritten by their setters instead.
		allTextViews.add(tvAboutMe);
		allTextViews.add(tvMySpouse);
		allTextViews.add(tvEthnicityWithImage);
		allTextViews.add(tvEthnicityWithoutImage);
		allTextViews.add(tvMyHobbiesWithImage);
		allTextViews.add(tvMyHobbiesWithoutImage);
		allTextViews.add(tvFavoriteQuote);
		allTextViews.add(tvReligiousView);
		allTextViews.add(tvRoleModelsWithImage);
		allTextViews.add(tvRoleModelsWithoutImage);
		allTextViews.add(tvEducationHonorsAbout);
		allTextViews.add(tvEmployeePositionWithoutImage);
		allTextViews.add(tvEmployeePositionWithImage);
		allTextViews.add(tvEmployeeCompanyWithoutImage);
		allTextViews.add(tvEmployeeCompanyWithImage);
		allTextViews.add(tvFavoriteBook1Name);
		allTextViews.add(tvFavoriteBook2Name);
		allTextViews.add(tvFavoriteBook3Name);
		allTextViews.add(tvFavoriteMovie1Name);
		allTextViews.add(tvFavoriteMovie2Name);
		allTextViews.add(tvFavoriteMovie3Name);

		rlInterests = (RelativeLayout) view.findViewById(R.id.layout_profile_interests);
		ivMutualFriendsBackground = (ImageView) view.findViewById(R.id.iv_interests_mutual_friend);
		mutualFriendsGallery = (RelativeLayout) view.findViewById(R.id.rl_interests_mutual_friends);
		mMutualFriendsListView = (HListView) view.findViewById(R.id.lv_mutual_friends);
		mutualLikesGallery = (RelativeLayout) view.findViewById(R.id.rl_interests_mutual_likes);
		mMutualLikesListView = (HListView) view.findViewById(R.id.lv_mutual_likes);

		interestedTape = (ImageView) view.findViewById(R.id.interested_tape);
		
		matchFoundLayout = (RelativeLayout)view.findViewById(R.id.matchFoundLayout);
		// Parent layout of the suggested-profile card. The scroll view around it is looked up
		// again by id inside the layout listener in displayDataOnScreen.
		scrollViewChild = (RelativeLayout) view.findViewById(R.id.likedislikelayout_rl);
		matchFindingLayout = (RelativeLayout)view.findViewById(R.id.matchFindingLayout);
		
		userProfileImage = (com.rensalix.yelli.widgets.CircleImageView)view.findViewById(R.id.userProfileImage);
		messageTextView = (TextView) view.findViewById(R.id.messageTextView);
		matchedUserInfoButton = (ImageButton)view.findViewById(R.id.matchedUserInfoButton);
		
		likeButton = (Button)view.findViewById(R.id.likeButton);
		dislikeButton = (Button)view.findViewById(R.id.dislikeButton);
		
		currentMatchLayout = (LinearLayout)view.findViewById(R.id.currentMatchLayout);
		currentMatchTvName = (TextView)view.findViewById(R.id.tv_profile_name_current_match);
		currentMatchCoverPhoto = (ImageView) view.findViewById(R.id.iv_profile_cover_current_match);
		currentMatchTvAge = (TextView)view.findViewById(R.id.tv_profile_age_current_match);
		currentMatchRelationshipStatus = (TextView)view.findViewById(R.id.tv_profile_relationship_status_current_match);
		currentMatchLocation = (TextView)view.findViewById(R.id.tv_profile_address_current_match);
		ivCurrentMatch = (ImageView)view.findViewById(R.id.iv_profile_avatar_current_match);
		
		ibCurrentMatchProfile = (Button)view.findViewById(R.id.currentMatch_profile);
		ibCurrentMatchChat = (Button)view.findViewById(R.id.currentMatch_chat);
		ibCurrentMatchDislike = (Button)view.findViewById(R.id.currentMatch_dislike);
		ibCurrentMatchReport = (Button)view.findViewById(R.id.btn_report_abuse);

		// The player must exist before the holder callback is added, because surfaceCreated hands
		// it the display as soon as the surface appears.
		mp = new MediaPlayer();
		mSurfaceView = (SurfaceView) view.findViewById(R.id.surface);
		holder = mSurfaceView.getHolder();
		// From here on surfaceCreated, surfaceChanged and surfaceDestroyed drive playback.
		// onDestroyView removes this callback before releasing the player.
		holder.addCallback(this);

		// setupButton runs on every button before initClicks attaches this fragment as the click
		// listener, so onClick handles all seven buttons by view id.
		setupButton(matchedUserInfoButton);
		setupButton(dislikeButton);
		setupButton(likeButton);
		setupButton(ibCurrentMatchProfile);
		setupButton(ibCurrentMatchChat);
		setupButton(ibCurrentMatchDislike);
		setupButton(ibCurrentMatchReport);

		// The singleton is fetched with the activity context and marked not-first-screen each time
		// the view is created.
		sessionManager = SessionManager.getInstance(getActivity());
		sessionManager.setFirstScreen(false);
		
		initClicks();
		initializeView();

		return view;

	}

	/**
	 * Lets other code force the next onResume to reload the match state or card. Pass true after
	 * anything that may have changed the match outside this fragment.
	 */
	public void setNeedsReload(boolean reload) {
		this.needsReload = reload;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Only attaches the output surface. Playback begins after surfaceChanged prepares the
		// player and onPrepared starts it.
		mp.setDisplay(holder);
		
		
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// A new descriptor for the raw video is opened on every call and closed a few lines later,
		// whether or not it was used as the data source.
		AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.bg_video);
		try {
			if (!this.has_started) {
				this.has_started=true;
				// The player keeps reading the file through its own reference once setDataSource
				// returns, so closing the descriptor afterwards does not stop playback.
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			}
			afd.close();

			mp.setOnPreparedListener(this);
			// Preparation runs asynchronously and ends in onPrepared on this same listener. Any
			// exception here is printed and swallowed, so a video failure leaves the rest of the
			// screen working.
			mp.prepareAsync();
		} catch (Exception e) {  e.printStackTrace(); }
	}

	@Override
	public void onPrepared(MediaPlayer player) {

			// Looping is set just before start so the background video repeats for as long as the
			// surface lives.
			mp.setLooping(true);
			mp.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		// Stops playback when the surface goes away. The player object itself is released only in
		// onDestroyView.
		mp.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The surface may go after the view, so its callbacks are dropped before the player is
		// released.
		holder.removeCallback(this);
		mp.release();
	}

	/**
	 * Shows the searching panel unless a mutual match is already stored; in that case the panels
	 * stay as inflated, and onResume calls showCurrentMatchView while needsReload is true.
	 */
	private void initializeView() {

		if(false == isCurrentlyMatched()) {
			showFindingView(getString(R.string.findingpeopleneartou));

		}
	}

	/**
	 * Reads the static field on MainActivity, shared with the tasks here and elsewhere: non-null
	 * means the user has a mutual match, and many branches choose between the current-match panel
	 * and the candidate search on this check alone.
	 */
	private boolean isCurrentlyMatched() {
		return (MainActivity.currentMatchData != null);
	}
	
	/**
	 * Precondition: MainActivity.currentMatchData is non-null; every field below is read from it
	 * without a check. Callers are onResume, the session callback, the match task and the
	 * like-action task.
	 */
	public void showCurrentMatchView() {
		
		currentMatchLayout.setVisibility(View.VISIBLE);
		matchFoundLayout.setVisibility(View.GONE);
		matchFindingLayout.setVisibility(View.GONE);
		setImageInView(ivCurrentMatch, MainActivity.currentMatchData.getProfileImage());
		String locationText = GlobalUtil.getLocationString(MainActivity.currentMatchData.getCountry(),MainActivity.currentMatchData.getState(), MainActivity.currentMatchData.getCity());
	
		currentMatchTvName.setText(MainActivity.currentMatchData.getUserName());
		currentMatchTvAge.setText(String.valueOf(MainActivity.currentMatchData.getAge()));
		currentMatchRelationshipStatus.setText(MainActivity.currentMatchData.getRelationshipStatus());
		currentMatchLocation.setText(locationText);
		
		// With no cover URL the cover view keeps whatever image it already had.
		if (MainActivity.currentMatchData.getCoverImage() != null && !MainActivity.currentMatchData.getCoverImage().equals("")) {
			setImageInView(currentMatchCoverPhoto, MainActivity.currentMatchData.getCoverImage());
		}

		// Tutorial state flows one way: the match tasks change -1 to 1 when the server marks a
		// first match ever, this method shows the dialog only while the state is 1, and "Got It"
		// writes 0. For example, a first match moves -1 to 1, the dialog shows, and the tap stores
		// 0, so it never shows again.
		int tutorialState = sessionManager.shouldShowFirstTimeMatchedTutorial();
		if(1 == tutorialState) {
			
			AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(this.getActivity());
			alertBuilder.setTitle("Congratulations on Your Fist Match!");
			alertBuilder.setMessage("We believe each match is special, therefore you can only chat with one person at a time...\n\nUnless you decide to 'Unlike' your Match, you can't browse & chat with other members on Yelli.");
			alertBuilder.setPositiveButton("Got It", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sessionManager.setShouldShowFirstTimeMatchedTutorial(0);
					dialog.dismiss();
				}
			});
			alertBuilder.create().show();

		}
		// Cleared so that resuming the fragment does not rebuild the match panel again.
		needsReload = false;

	}
	
	public void showFindingView(String message) {
		
		// Refreshes the user's own avatar and changes only the message text. The searching state
		// itself does not start any request.
		setImageInView(userProfileImage, sessionManager.getUserProfilePic());
		matchFoundLayout.setVisibility(View.GONE);
		currentMatchLayout.setVisibility(View.GONE);
		matchFindingLayout.setVisibility(View.VISIBLE);
		messageTextView.setText(message);

	}
	
	private void initClicks() {
		matchedUserInfoButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		dislikeButton.setOnClickListener(this);
		ibCurrentMatchProfile.setOnClickListener(this);
		ibCurrentMatchChat.setOnClickListener(this);
		ibCurrentMatchDislike.setOnClickListener(this);
		ibCurrentMatchReport.setOnClickListener(this);
	}
	
	public void showProfileContainer(String fbId) {
		
		// Switches to the card panel at once. The card's content arrives later from the profile
		// and extended-profile tasks.
		matchFoundLayout.setVisibility(View.VISIBLE);
		matchFindingLayout.setVisibility(View.GONE);
		fetchProfileAndUpdateView(fbId);
		
	}
	
	/**
	 * Precondition: matchedDataList is non-null and non-empty, which holds whenever
	 * currentMatchData was set from it. Example: with [A, B] it removes A, makes B the card and
	 * fetches B's profile; with [A] the list becomes empty and the searching panel returns with
	 * its previous message.
	 */
	public void removeLikedDislikedCard() {
		
		currentMatchData = null;
		matchedDataList.remove(0);

		if(matchedDataList.size() > 0) {

			currentMatchData = matchedDataList.get(0);
			String nextMatchFacebookId = currentMatchData.getFbId();
			fetchProfileAndUpdateView(nextMatchFacebookId);	
			
		} else {
			
			matchFoundLayout.setVisibility(View.GONE);
			matchFindingLayout.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * A null URL leaves the view unchanged, and any exception from the image loader is swallowed,
	 * so a bad URL never interrupts the caller.
	 */
	private void setImageInView(final ImageView view, final String imageURL) {
		try {
			SessionManager mSessionManager = new SessionManager(getActivity());
			
			if(null != imageURL) {
				
				ImageLoader.getInstance().displayImage(imageURL, view);
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Function to find match API
	 */
	private void findMatch() {
		
		// Starts the candidate search. BackGroundTaskForFindMatch replaces matchedDataList and
		// shows the first card or a searching message.
		Log.d("JSONRESPONSE", "Inside FindMatch()...");
		new BackGroundTaskForFindMatch().execute();
		
	}
	
	/**
	 * Function to refresh session token API
	 */
	private void getUpdateSessionToken() {
		
		// Called when the candidate search reports an expired session. A successful refresh stores
		// the new token and runs findMatch again.
		new BackGroundTaskForUpdateToken().execute();
		
	}
	
	/**
	 * Shows an alert that logs the user out when confirmed.
	 * @param title
	 * @param message
	 */
	private void ErrorMessage(String title,String message) 
	{
		// The dialog is non-cancelable, so its only way out is OK, which logs the user out and
		// opens the login screen with FLAG_ACTIVITY_CLEAR_TOP.
		AlertDialog.Builder builder = AlertDialogManager.getAlertDialogBuilder(getActivity());
	    builder.setTitle(title);
	    builder.setMessage(message);
	    builder.setPositiveButton(getResources().getString(R.string.okbuttontext), 
	    		new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	        {
	        	SessionManager mSessionManager = new SessionManager(getActivity());
	        	mSessionManager.logoutUser();
				Intent intent = new Intent(getActivity(),LoginUsingFacebook.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
	            dialog.dismiss(); 
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.setCancelable(false);
	    alert.show();
	}
	private void ErrorMessageRequestTimeOut(String title,String message, Context context) 
	{
		// The caller passes getActivity(), which is null once the fragment is detached; in that
		// case no dialog is shown.
		if(context != null)
		{
			AlertDialog.Builder builder = AlertDialogManager.getAlertDialogBuilder(context);
		    builder.setTitle(title);
		    builder.setMessage(message);
		    builder.setPositiveButton(getResources().getString(R.string.okbuttontext), 
		    		new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	dialog.dismiss();
		        }
		    });
		    AlertDialog alert = builder.create();
		    alert.setCancelable(false);
		    alert.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Like and dislike act on the suggested card; the other four buttons act on the mutual
		// match in MainActivity.currentMatchData and assume it is set.
		if (v.getId() == R.id.likeButton) {
            likeUser();
        } else if (v.getId() == R.id.dislikeButton) {
        	dislikeUser();
        } else if (v.getId() == R.id.currentMatch_profile) {
            // The match's facebook id and a starting image index of 0 are written to the session
            // before the profile screen starts, and the bundle says it was not opened from chat.
            SessionManager mSessionManager = new SessionManager(getActivity());
            mSessionManager.setMatchedUserFacebookId(MainActivity.currentMatchData.getFacebookId());
            mSessionManager.setImageIndexForLikeDislike(0);
            Intent mIntent = new Intent(getActivity(), MatchedUserProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(CommonConstant.IS_FROM_CHAT_SCREEN, false);
            mIntent.putExtras(bundle);
            startActivity(mIntent);
        } else if (v.getId() == R.id.currentMatch_chat) {
            // The chat screen receives the match's facebook id and the CHECK_FOR_PUSH_OR_NOT extra
            // with the value "1".
            String facebookId = MainActivity.currentMatchData.getFacebookId();
            Bundle mBundle = new Bundle();
            mBundle.putString(CommonConstant.FRIEND_FACEBOOK_ID, facebookId);
            mBundle.putString(CommonConstant.CHECK_FOR_PUSH_OR_NOT, "1");
            Intent mIntent = new Intent(getActivity(), ChatActivity.class);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        } else if (v.getId() == R.id.currentMatch_dislike) {
            // The button is disabled before the confirmation dialog so a second tap cannot open
            // another one. "No", "Yes" or Back enables it again.
            ibCurrentMatchDislike.setEnabled(false);
            unmatchUser();
        } else if (v.getId() == R.id.btn_report_abuse) {
            // Disabled while the report dialog is open so it cannot be opened twice. "No",
            // "Report" or Back enables it again.
            ibCurrentMatchReport.setEnabled(false);
            reportMatch();
        }
		
	}
	
	/**
	 * With no stored match there is nothing to confirm, so it goes straight back to searching.
	 * Otherwise each of the three ways out of the dialog re-enables the button that onClick
	 * disabled.
	 */
	private void unmatchUser() {
		
		if (MainActivity.currentMatchData == null) {
            showFindingView(getString(R.string.findingpeopleneartou));
            findMatch();
        } else {
            AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(this.getActivity());
            alertBuilder.setTitle("Not meant to be?");
            alertBuilder.setMessage("Thats ok. We just want to be sure you're ready to break things off with " + MainActivity.currentMatchData.getUserName() + ". \n\nPlease confirm.");
            alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    ibCurrentMatchDislike.setEnabled(true);
                }
            });
            alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ibCurrentMatchDislike.setEnabled(true);
                    // The delete request runs asynchronously; the searching panel and the new
                    // candidate search start at once without waiting for its result.
                    new BackgroundTaskToDeleteMatch(mContext, MainActivity.currentMatchData.getFacebookId()).execute();
                    showFindingView(getString(R.string.findingpeopleneartou));
                    findMatch();
                }
            });
            alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    ibCurrentMatchDislike.setEnabled(true);
                }
            });
            alertBuilder.create().show();
		}
	}
	
	/**
	 * The tutorial dialog shows only while both the first-login and like-tutorial flags are set.
	 * Both buttons clear the flag, but only "Yes" sends the like and advances; "No" keeps the same
	 * card.
	 */
	private void likeUser() {

		if (currentMatchData != null) {
			if (sessionManager.isFirstTimeLogin()
					&& sessionManager.shouldShowFirstTimeLikeTutorial()) {
				AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(this.getActivity());
				alertBuilder.setTitle("Do you like " + currentMatchData.getFirstName() + " ? ");
				alertBuilder.setMessage("If " + currentMatchData.getFirstName() + " feels the same, the two of  you will be matched and automatically notified. \n\nOnce you're matched with someone you Like you can freely chat with them");
				alertBuilder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								sessionManager.setShouldShowFirstTimeLikeTutorial(false);
								arg0.dismiss();
							}
						});
				alertBuilder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								sessionManager.setShouldShowFirstTimeLikeTutorial(false);
								// likeMatchedUser runs before removeLikedDislikedCard because it
								// checks the list size while the acted-on card is still in it.
								likeMatchedUser(CommonConstant.LIKED,currentMatchData.getFbId());
								removeLikedDislikedCard();
								dialog.dismiss();
							}
						});
				alertBuilder.create().show();

			} else {
				likeMatchedUser(CommonConstant.LIKED,currentMatchData.getFbId());
				removeLikedDislikedCard();
			}
		}
	}
	
	/**
	 * The tutorial has a single "Got It" button that clears the flag and sends the dislike.
	 * Closing the dialog with Back does neither, so the next dislike tap shows the tutorial again.
	 */
	private void dislikeUser(){
		if (currentMatchData != null) {
			
			if (sessionManager.isFirstTimeLogin()
					&& sessionManager.shouldShowFirstTimeDislikeTutorial()) {

				AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(this.getActivity());
				alertBuilder.setTitle("Not Interested?");
				alertBuilder.setMessage("Not a problem!\n\nYelli is home to thousands of single Muslims. You're bound to find your perfect match.");
				alertBuilder.setPositiveButton("Got It", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										sessionManager.setShouldShowFirstTimeDislikeTutorial(false);
										likeMatchedUser(CommonConstant.DISLIKED,currentMatchData.getFbId());
										removeLikedDislikedCard();
										dialog.dismiss();
									}
								});
				alertBuilder.create().show();
			} else {
				likeMatchedUser(CommonConstant.DISLIKED,currentMatchData.getFbId());
				removeLikedDislikedCard();
			}
		}
	}

	/**
	 * Sends the like or dislike for one card. The parameter order is token, device id, facebook
	 * id, then action; an empty facebook id skips the request but still runs the size check below.
	 */
	private void likeMatchedUser(String action,String matchedUserFbId) {
		
		SessionManager mSessionManager = new SessionManager(getActivity());
		String sessionToken = mSessionManager.getUserToken();
		String deviceId = APIUtility.getDeviceId(getActivity());

		Log.d("Like match user", action);

		if (!TextUtils.isEmpty(matchedUserFbId)) {
			String params[] = { sessionToken, deviceId, matchedUserFbId, action };
			new BackGroundTaskForInviteAction().execute(params);
		}
		// Runs before the card is removed, so size 1 means the last card was just acted on.
		// Example: with one card left and no mutual match, liking it asks the server for a match
		// before the list empties.
		if (!isCurrentlyMatched() && matchedDataList.size() == 1) {
			findLikedMatched();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The account status is refreshed on every resume, before the connectivity and session
		// checks.
		new BackgroundTaskGetAccountStatus(mContext).execute();
		
		ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
		// Without a connection the helper shows the alert and exits. A session that exists but is
		// not open is reopened, and its callback does the reload. When no session exists or it is
		// open, the reload depends only on needsReload.
		if (!connectionDetector.isConnectingToInternet()) 
		{
			mAPIUtility.displayMessageAndExit(getActivity(),"Alert", " working internet connection required");
		} else if (Session.getActiveSession() != null && !Session.getActiveSession().isOpened()) {
				
			Session.openActiveSession(getActivity(), true, new SessionStatusCallback());
		} else {
			if(needsReload) {
				if(isCurrentlyMatched()){
					showCurrentMatchView();
				} else {
					// With no stored mutual match the server is asked first. Only if it reports
					// none does the candidate search start.
					findLikedMatched();
				}

			}
		}
	}
	
	/**
	 * Records the current GMT time as the last update in the session before the request. The
	 * request parameters are token, device id and a device-time value that is left null.
	 */
	private void findLikedMatched() {
		
		String deviceId = APIUtility.getDeviceId(getActivity());
		SessionManager mSessionManager = new SessionManager(getActivity());
		String sessionToken = mSessionManager.getUserToken();
		String currentdeviceTime = null;
		String currentTime = mAPIUtility.getCurrentGmtTime();
		Log.d("FindLikeMatched", "curenttime " + currentTime);
		mSessionManager.setLastUpdate(currentTime);
		String params[] = {sessionToken,deviceId,currentdeviceTime};
		new BackgroundTaskForFindLikeMatched().execute(params);
		
	}
	/**
	 *API send sessionToken,deviceID,facebookID to fetch the user profile and update view accordingly.
	 */
	public void fetchProfileAndUpdateView(String facebookId){
		// Sections and answers from the previous card are dropped at once so they do not show
		// while the new profile loads.
		hideAllExtendedProfile();
		extendedProfile = null;
		SessionManager mSessionManager = new SessionManager(mContext);
		String userSessionToken = mSessionManager.getUserToken();
		String userDeviceId = APIUtility.getDeviceId(mContext);
		String[] params = {userSessionToken,userDeviceId,facebookId};
		// The parameters are token, device id and facebook id. The profile task keeps the id so it
		// can ask for the extended profile of the same user.
		new BackGroundTaskForUserProfile().execute(params);
	}
	
	/**
	 * Called twice per card, first with basic data while extendedProfile is still null and again
	 * once it arrives. Preconditions: mUserProfileData and currentMatchData are non-null. Order
	 * matters: reset, basic fields, photo-driven section layout, then extended answers, which may
	 * show sections the photo step hid.
	 */
	private void displayDataOnScreen()
	{
		hideAllExtendedProfile();

		// An empty or null picture URL falls back to the bundled placeholder avatar; the blank
		// drawable covers loading and errors in both cases.
		if (mUserProfileData.getProfilePic() != null && !mUserProfileData.getProfilePic().isEmpty()) {
			PicassoFactory.getPicasso(getActivity()).load(mUserProfileData.getProfilePic()).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivMainProfile);
		} else {
			PicassoFactory.getPicasso(getActivity()).load(R.drawable.icon_avatar_placeholder).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivMainProfile);
		}

		// Set cover image
		if (mUserProfileData.getCoverPic() != null && !mUserProfileData.getCoverPic().isEmpty()) {
			PicassoFactory.getPicasso(getActivity()).load(mUserProfileData.getCoverPic()).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivProfileCover);
		} else {
			PicassoFactory.getPicasso(getActivity()).load(R.drawable.img_sample_cover).error(R.drawable.blank).placeholder(R.drawable.blank).into(ivProfileCover);
		}

		// Text data
		if(mUserProfileData.getLikedMe().equalsIgnoreCase("true")){
			interestedTape.setVisibility(View.VISIBLE);
		}
		// About Me
		this.rlAboutMe.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(mUserProfileData.getPersDesc())) {
			this.rlAboutMe.setVisibility(View.VISIBLE);
			tvAboutMe.setText(mUserProfileData.getPersDesc());
			// A sex value of 1 selects the img_male drawable; any other value, including an unset
			// one, selects img_female. The same rule is used for each gendered image on the card.
			if (mUserProfileData.getSex() == 1)
				ivAboutMe.setImageResource(R.drawable.img_male);
			else
				ivAboutMe.setImageResource(R.drawable.img_female);
		}

		// Name, age, address
		tvName.setText(mUserProfileData.getFirstName());
		tvAge.setText(String.valueOf(mUserProfileData.getAge()));
		String city, state, country, location;
		city = mUserProfileData.getCity();
		city = Utility.normalizeString(city);

		// For the country "United States" the state is shown after the city; for any other country
		// the country is shown. Example: city "Austin" with state "Texas" yields "Austin, Texas".
		if ("United States".equals(mUserProfileData.getCountry())) {
			state = mUserProfileData.getState();
			state = Utility.normalizeString(state);
			location = state;
		} else {
			country = mUserProfileData.getCountry();
			country = Utility.normalizeString(country);
			location = country;
		}

		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(location)) {
			tvAddress.setText(city.concat(", ").concat(location));
		} else {
			// When either part is empty, the two normalized parts are joined with no separator, so
			// only the non-empty one shows, or nothing when both are empty.
			tvAddress.setText("".concat(Utility.normalizeString(city)).concat(Utility.normalizeString(location)));
		}

		// Relationship status
		tvRelationshipStatus.setText("Single");

		// Mutual friends, likes
		mFriendsAdapter = new MutualFriendsAdapter(mContext, R.layout.mutual_gallery_item, mUserProfileData.getMutualFriends());
		mLikesAdapter = new MutualLikesAdapter(mContext, R.layout.mutual_gallery_item, mUserProfileData.getMutualLikes());
		
		if (mFriendsAdapter != null) {
			mMutualFriendsListView.setAdapter(mFriendsAdapter);
		}
		if (mLikesAdapter != null) {
			mMutualLikesListView.setAdapter(mLikesAdapter);
		}

		// Each gallery hides when its own list is empty. The enclosing interests block below hides
		// only when both lists are empty.
		if (mUserProfileData.getMutualFriends().size() == 0) {
			mutualFriendsGallery.setVisibility(View.GONE);
		} else {
			mutualFriendsGallery.setVisibility(View.VISIBLE);
		}

		if (mUserProfileData.getMutualLikes().size() == 0) {
			mutualLikesGallery.setVisibility(View.GONE);
		} else {
			mutualLikesGallery.setVisibility(View.VISIBLE);
		}
		
		// Example: 0 mutual friends and 2 mutual likes show the block with only the likes gallery
		// visible and the background image chosen by sex.
		if (mUserProfileData.getMutualFriends().size() + mUserProfileData.getMutualLikes().size() > 0) {
			rlInterests.setVisibility(View.VISIBLE);
			if (mUserProfileData.getSex() == 1)
				ivMutualFriendsBackground.setImageResource(R.drawable.img_mutual_friends_background_male);
			else
				ivMutualFriendsBackground.setImageResource(R.drawable.img_mutual_friend_background_female);
		} else {
			rlInterests.setVisibility(View.GONE);
		}

		// Education comes from the first entry of the card's list item, not from the fetched
		// profile. An empty list leaves the section GONE as hideAllExtendedProfile set it, unless
		// an EDUCATION_AND_HONORS_ID answer shows it later.
		if (currentMatchData.getEducation().size() > 0) {

			String university = currentMatchData.getEducation().get(0).getInstitution();
			String degree = currentMatchData.getEducation().get(0)
					.getDegree();

			if (TextUtils.isEmpty(degree) && TextUtils.isEmpty(university))
				rlEducationHonors.setVisibility(View.GONE);
			else {
				rlEducationHonors.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(university)) {
					tvEducationHonorsUniversity.setText("(" + university + ")");
					tvEducationHonorsUniversity.setVisibility(View.VISIBLE);
				} else {
					tvEducationHonorsUniversity.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(degree)) {
					tvEducationHonorsDegree.setText(degree);
					tvEducationHonorsDegree.setVisibility(View.VISIBLE);
				} else {
					tvEducationHonorsDegree.setVisibility(View.GONE);
				}
			}
		}
		
		// Work details also come from the first entry of the card's list item. Company and
		// position are each written to both layout variants; which variant is visible is decided
		// further down.
		if (currentMatchData.getWork().size() > 0) {

			String workCompany = currentMatchData.getWork().get(0).getCompany();
			String workPosition = currentMatchData.getWork().get(0).getPosition();

			if (TextUtils.isEmpty(workCompany) && TextUtils.isEmpty(workPosition)) {
				rlEmployee.setVisibility(View.GONE);
				tvEmployeeCompanyWithImage.setVisibility(View.GONE);
				tvEmployeeCompanyWithoutImage.setVisibility(View.GONE);
			}
			else  {
				rlEmployee.setVisibility(View.VISIBLE);
				tvEmployeeTitle.setText(getString(R.string.employee));
				if (!TextUtils.isEmpty(workCompany)) {
					tvEmployeeCompanyWithImage.setVisibility(View.VISIBLE);
					tvEmployeeCompanyWithoutImage.setVisibility(View.VISIBLE);
					tvEmployeeCompanyWithImage.setText("(" + workCompany + ")");
					tvEmployeeCompanyWithoutImage.setText("(" + workCompany + ")");
				}

				if (!TextUtils.isEmpty(workPosition)) {

					tvEmployeePositionWithImage.setText(workPosition);
					tvEmployeePositionWithoutImage.setText(workPosition);
					tvEmployeePositionWithImage.setVisibility(View.VISIBLE);
					tvEmployeePositionWithoutImage.setVisibility(View.VISIBLE);
					
				}
			}
		}
		
		// True when the first work entry has a position or a company. Together with the photo
		// count it decides which employee variant appears.
		boolean isShowImage = false;
		if (currentMatchData.getWork().size() > 0) {

			String workPosition = currentMatchData.getWork().get(0).getPosition();
			String workCompany = currentMatchData.getWork().get(0).getCompany();
			if (!TextUtils.isEmpty(workPosition) || !TextUtils.isEmpty(workCompany)) {
				isShowImage = true;
			}
		}

		// The check is for exactly five photos; any other count, including more than five, takes
		// the else branch. With five, the fifth photo shows: alongside the with-image variant when
		// there are work details, or alone with both variants hidden when there are none.
		if(imageList.size()==5) {
			loadImageWithFilter(imageList.get(4).getImageUrl(),ivFifthPhoto);
			rlEmployee.setVisibility(View.VISIBLE);
			
			if(isShowImage) {
				ivEmployeePhotoWithImage.setVisibility(View.VISIBLE);
				rlEmployeeWithImage.setVisibility(View.VISIBLE);
				ivEmployeePhotoWithoutImage.setVisibility(View.GONE);
				rlEmployeeWithoutImage.setVisibility(View.GONE);
				
			} else {
				ivEmployeePhotoWithImage.setVisibility(View.GONE);
				rlEmployeeWithImage.setVisibility(View.GONE);
				ivEmployeePhotoWithoutImage.setVisibility(View.GONE);
				rlEmployeeWithoutImage.setVisibility(View.GONE);
			}
			ivFifthPhoto.setVisibility(View.VISIBLE);
			
			if (currentMatchData.getSex() == 1) {
				ivEmployeePhotoWithImage.setImageResource(R.drawable.img_employee_male);
			} else {
				ivEmployeePhotoWithImage.setImageResource(R.drawable.img_employee_female);
			}
		} else if(isShowImage) {

			ivEmployeePhotoWithImage.setVisibility(View.GONE);
			rlEmployeeWithImage.setVisibility(View.GONE);
			ivEmployeePhotoWithoutImage.setVisibility(View.VISIBLE);
			rlEmployeeWithoutImage.setVisibility(View.VISIBLE);
			ivFifthPhoto.setVisibility(View.GONE);

			if (currentMatchData.getSex() == 1) {
				ivEmployeePhotoWithoutImage.setImageResource(R.drawable.img_employee_male);
			} else {
				ivEmployeePhotoWithoutImage.setImageResource(R.drawable.img_employee_female);
			}
		}

		// Photo slots follow image order: index 0 goes to the spouse section, 1 to ethnicity, 2 to
		// hobbies, 3 to role models and 4 to employee. With no photos the spouse view gets a
		// placeholder while its section stays hidden unless a MY_SPOUSE_ID answer shows it.
		if (imageList.size() >=1) {
			rlMySpouse.setVisibility(View.VISIBLE);
			loadImageWithFilter(imageList.get(0).getImageUrl(),ivMySpouse);

		} else {
			ivMySpouse.setImageResource(R.drawable.ideal_marriage_no_picture);
		}

		// The second photo shows the ethnicity section but keeps both text variants hidden. An
		// ETHNICITY_ID answer later picks the with-image variant because at least two photos
		// exist.
		if(imageList.size()>=2) {
			loadImageWithFilter(imageList.get(1).getImageUrl(),ivSecondPhoto);
			rlEthnicity.setVisibility(View.VISIBLE);
			rlEthnicityWithImage.setVisibility(View.GONE);
			rlEthnicityWithoutImage.setVisibility(View.GONE);
			ivSecondPhoto.setVisibility(View.VISIBLE);
		}
		else {

			rlEthnicity.setVisibility(View.GONE);
			rlEthnicityWithImage.setVisibility(View.GONE);
			rlEthnicityWithoutImage.setVisibility(View.GONE);
			ivSecondPhoto.setVisibility(View.GONE);
		}

		// With a fourth photo, the role models header and background become transparent so the
		// photo shows behind them; otherwise they take the primary colour. A failed colour lookup
		// is ignored and the rest still applies.
		if (imageList.size() >= 4) {
			loadImageWithFilter(imageList.get(3).getImageUrl(),ivFourthPhoto);
			rlRoleModels.setVisibility(View.VISIBLE);
			tvRoleModelsWithImage.setVisibility(View.VISIBLE);
			tvRoleModelsWithoutImage.setVisibility(View.GONE);
			try {
				rlRoleModelsHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
				rlRoleModelsBackground.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			} catch (Exception e) {
				//nothing special to do
			}
			ivRoleModels.setImageResource(R.drawable.img_role_model_with_image);
		} else {
			rlRoleModels.setVisibility(View.GONE);
			tvRoleModelsWithImage.setVisibility(View.GONE);
			tvRoleModelsWithoutImage.setVisibility(View.VISIBLE);
			try {
				rlRoleModelsHeader.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
				rlRoleModelsBackground.setBackgroundColor(getResources().getColor(R.color.myPrimaryColor));
			
			} catch (Exception e) {
				//nothing special to do
			}
			ivRoleModels.setImageResource(R.drawable.img_role_model_without_image);
		}

		// A third photo shows the hobbies section with its with-image variant. Without one the
		// section hides but the without-image views are made visible, ready for a HOBBIES_ID
		// answer to show the section.
		if (imageList.size() >= 3) {
			loadImageWithFilter(imageList.get(2).getImageUrl(),ivThirdPhoto);
			rlMyHobbies.setVisibility(View.VISIBLE);
			llMyHobbiesWithImage.setVisibility(View.VISIBLE);
			llMyHobbiesWithoutImage.setVisibility(View.GONE);
			tvMyHobbiesWithImage.setVisibility(View.VISIBLE);
			tvMyHobbiesWithoutImage.setVisibility(View.GONE);
		}
		else {
			rlMyHobbies.setVisibility(View.GONE);
			llMyHobbiesWithImage.setVisibility(View.GONE);
			llMyHobbiesWithoutImage.setVisibility(View.VISIBLE);
			tvMyHobbiesWithImage.setVisibility(View.GONE);
			tvMyHobbiesWithoutImage.setVisibility(View.VISIBLE);
		}
		
		// Runs only in the second pass. Each answer is applied after the photo steps, so it can
		// show a section the photo step hid.
		if(extendedProfile != null && extendedProfile.sections != null) {
			for (MExtendedProfileSection mExtendedProfileSection:
				extendedProfile.sections) {
				for(MExtendedProfileSectionPreference mExtendedProfileSectionPreference:
					mExtendedProfileSection.preferences){
					viewUserPreference(mExtendedProfileSectionPreference);
				}
			}
		}
		// Jump to the bottom, then animate back to the top
		ViewTreeObserver vto = scrollViewChild.getViewTreeObserver();
		// The listener removes itself on the first layout after this call, so the jump and the 300
		// ms scroll back to the top happen once per redraw.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				scrollViewChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ScrollView scrollView = (ScrollView) view.findViewById(R.id.likedislikelayout_sv);
				int height = scrollViewChild.getMeasuredHeight();
				scrollView.scrollTo(0, height);
				ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(300).start();
			}
		});
		// Cleared after each pass so a plain resume keeps the card instead of fetching it again.
		needsReload = false;
	}
	
	/**
	 * Picasso decodes the image to fit 720 by 1080 with center crop, and the IFAmaroFilter is then
	 * applied through GPUImage in onBitmapLoaded. Because onPrepareLoad and onBitmapFailed do
	 * nothing, the placeholder and error drawables never reach the view; it keeps the empty
	 * drawable set by hideAllExtendedProfile until a bitmap arrives.
	 */
	private void loadImageWithFilter(String imageUrl, final ImageView imageView) {

		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				GPUImage mGPUImage = new GPUImage(mContext);
				mGPUImage.setImage(bitmap);
				mGPUImage.setFilter(new IFAmaroFilter(mContext));
				imageView.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};

		// Keep a strong reference so the target is not garbage collected before loading
		imageView.setTag(target);

		// Each call tags the view with a new target, replacing the one before, so only the latest
		// target for a view is kept reachable by this reference.
		PicassoFactory.getPicasso(mContext).load(imageUrl).resize(720, 1080).centerCrop().error(R.drawable.blank).placeholder(R.drawable.blank).into(target);
	}
	
	/**
	 * Maps one answer to its section by preference id, showing the section and writing the
	 * normalized options text. Unknown ids fall to the default branch and change nothing.
	 */
	private void viewUserPreference(MExtendedProfileSectionPreference mExtendedProfileSectionPreference) {

		switch (mExtendedProfileSectionPreference.id) {
		case CommonConstant.RELATIONSHIP_STATUS_ID:
            tvRelationshipStatus.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
            break;
		// The flag containers and texts hidden as INVISIBLE by hideAllExtendedProfile are shown
		// again here. The flag image itself comes from a separate request started at the end of
		// this case.
		case CommonConstant.ETHNICITY_ID:
			rlEthnicity.setVisibility(View.VISIBLE);
            rlEthnicityWithImageFlag.setVisibility(View.VISIBLE);
            rlEthnicityWithoutImageFlag.setVisibility(View.VISIBLE);
            tvEthnicityWithImage.setVisibility(View.VISIBLE);
            tvEthnicityWithoutImage.setVisibility(View.VISIBLE);

            // The with-image ethnicity variant goes with the second photo, so it is chosen when
            // at least two photos exist; otherwise the without-image variant shows.
            if (imageList.size() >= 2) {
                rlEthnicityWithImage.setVisibility(View.VISIBLE);
            } else {
                rlEthnicityWithoutImage.setVisibility(View.VISIBLE);
            }

            tvEthnicityTitle.setText(getString(R.string.ethnicity));
            tvEthnicityWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
            tvEthnicityWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));

            // The flag request sends the same normalized ethnicity text that is displayed, and
            // BackGroundTaskForGetFlag loads the result into both flag views.
            String deviceId = APIUtility.getDeviceId(mContext);
            String sessionToken = SessionManager.getInstance(mContext).getUserToken();
            String[] params = { sessionToken, deviceId, Utility.normalizeString(mExtendedProfileSectionPreference.options) };
            new BackGroundTaskForGetFlag().execute(params);
			break;
		// Shows the spouse section even with no photos, together with the wave image that is
		// hidden on every reset.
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
		// Shows the hobbies section and its toy box image. Text goes to both variants; the photo
		// step has already decided which one is visible.
		case CommonConstant.HOBBIES_ID:
			rlMyHobbies.setVisibility(View.VISIBLE);
            ivMyHobbiesToyBox.setVisibility(View.VISIBLE);
            tvMyHobbiesTitle.setText(getString(R.string.my_hobbies));
            tvMyHobbiesWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
            tvMyHobbiesWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;
		// The with-image or without-image role model text was already chosen by the fourth-photo
		// check; this case fills both and shows the section and its image.
		case CommonConstant.ROLE_MODELS_ID:
			rlRoleModels.setVisibility(View.VISIBLE);
            tvRoleModelsTitle.setText(getString(R.string.role_models));
            ivRoleModels.setVisibility(View.VISIBLE);
            tvRoleModelsWithImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
            tvRoleModelsWithoutImage.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;
		// "ASK ME LATER", in any case, is shown as it is. Any other answer is shown after the
		// R.string.im text, joined with no added space.
		case CommonConstant.RELIGIOUS_LEVEL_ID:
			rlReligiousView.setVisibility(View.VISIBLE);
            String religiousViewAnswer = Utility.normalizeString(mExtendedProfileSectionPreference.options);
            if (religiousViewAnswer.equalsIgnoreCase("ASK ME LATER")) {
                tvReligiousViewLevel.setText(religiousViewAnswer);
            } else {
                tvReligiousViewLevel.setText(getString(R.string.im).concat(religiousViewAnswer));
            }

            // The same gendered image is set by both religious cases, so the result is the same
            // whichever of them runs last.
            if (currentMatchData.getSex() == 1) {
                ivReligiousView.setImageResource(R.drawable.img_religious_view_male);
            } else {
                ivReligiousView.setImageResource(R.drawable.img_religious_view_female);
            }
			break;
		// Shares the religious section with the level case above; each case fills its own text
		// view, so both answers can show at once.
		case CommonConstant.RELIGIOUS_VIEW_ID:
			rlReligiousView.setVisibility(View.VISIBLE);
			tvReligiousView.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));

            if (currentMatchData.getSex() == 1) {
                ivReligiousView.setImageResource(R.drawable.img_religious_view_male);
            } else {
                ivReligiousView.setImageResource(R.drawable.img_religious_view_female);
            }
			break;
		// Fills only the about text; the degree and university lines come from the education data
		// in displayDataOnScreen.
		case CommonConstant.EDUCATION_AND_HONORS_ID:
			rlEducationHonors.setVisibility(View.VISIBLE);
			tvEducationHonorsAbout.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;
		case CommonConstant.FAVORITE_QUOTE_ID:
			rlFavoriteQuote.setVisibility(View.VISIBLE);
			tvFavoriteQuote.setText(Utility.normalizeString(mExtendedProfileSectionPreference.options));
			break;
		// Each book and movie id fills one of three name slots. The author and year views are
		// never written by this method.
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
		default:
			break;
			}
	}
	
	/**
	 * Resets the card before each pass: flag containers and ethnicity texts become INVISIBLE,
	 * section layouts GONE, decorative images hidden, photo views emptied, section titles back to
	 * the photos string, and every view in allTextViews blanked. The about-me, interests and
	 * education line views are not reset here.
	 */
	private void hideAllExtendedProfile() {

		 // Hide flag first

        rlEthnicityWithImageFlag.setVisibility(View.INVISIBLE);
        rlEthnicityWithoutImageFlag.setVisibility(View.INVISIBLE);
        tvEthnicityWithImage.setVisibility(View.INVISIBLE);
        tvEthnicityWithoutImage.setVisibility(View.INVISIBLE);
        ivMyHobbiesToyBox.setVisibility(View.GONE);
        ivRoleModels.setVisibility(View.GONE);
        ivMySpouseWave.setVisibility(View.GONE);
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
        interestedTape.setVisibility(View.GONE);

        for (TextView view : allTextViews) {
            view.setText("");
        }

	}
	/**
	 * Asks for confirmation and reports the matched user.
	 */
	public void reportMatch() {
		
		AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(mContext);
		alertBuilder.setTitle("Report Abuse");
		alertBuilder.setMessage("Are you sure want to report this user!");
		alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				ibCurrentMatchReport.setEnabled(true);
			}
		});
		alertBuilder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ibCurrentMatchReport.setEnabled(true);
				SessionManager mSessionManager = new SessionManager(mContext);
				String sessionToken = mSessionManager.getUserToken();
				String deviceId = APIUtility.getDeviceId(mContext);
				String matchedUserFacebookId = MainActivity.currentMatchData.getFacebookId();
				String[ ] params = {sessionToken, deviceId,matchedUserFacebookId };
				new BackgroundTaskToReportUser().execute(params);
				showFindingView(getString(R.string.findingpeopleneartou));
				findMatch();
			}
		});
		alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				ibCurrentMatchReport.setEnabled(true);
			}
		});
		alertBuilder.create().show();
	}
	
	/*
	 * Showing the process dialog for showing background process
	 * @param: message to show on dialog
	 */
	private void showProgressDialog(String message) {
		mDialog = new APIUtility().GetProcessDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.setMessage(message);
		mDialog.show();
	}

	/*
	 * Hide the process dialog
	 */
	private void hideProgressDialog() {
		// Cancels the dialog but leaves the field set, unlike the profile tasks, which set it to
		// null.
		if (mDialog != null) {
			mDialog.cancel();
		}
	}
	
	/*
	 * Background task for Reporting user.
	 */
	public class BackgroundTaskToReportUser extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = null;
		private List<NameValuePair> parameterPairList = null;
		
		public BackgroundTaskToReportUser() {
			super();
			mAPIUtility = new APIUtility();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Reporting user...");
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			// The pairs list is kept in a field because onPostExecute reads a value back out of
			// it.
			parameterPairList = mAPIUtility.getReportingUserParameters(params);
			mAPIUtility.makeHttpRequest(CommonConstant.REPORT_USER_ENDPOINT, "POST",parameterPairList);
			return null;
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			((MainActivity)MainActivity.context).removeMatchFromRightMenu(parameterPairList.get(2).getValue());
			// Clears the shared match so isCurrentlyMatched returns false from now on and the next
			// reload goes to the searching flow.
			MainActivity.currentMatchData = null;
			hideProgressDialog();
			Toast.makeText(getActivity(), "Yelli has received your report and will look into the matter.", Toast.LENGTH_SHORT).show();
		}

	}
	
	/*
	 * Called once the Facebook session is opened; reloads the match view.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			Log.d("JSONRESPONSE", "Session Status CallBack");
			if(isCurrentlyMatched()){
				showCurrentMatchView();
			} else if (false == isCurrentlyMatched() && (null == matchedDataList || matchedDataList.isEmpty()))  {
				findMatch();
			}
		}
	}

	/**
	 * Refreshes the session token with the stored token, device id and facebook id, then reacts to
	 * the reply in onPostExecute.
	 */
	private class BackGroundTaskForUpdateToken extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = new APIUtility();
		/**
		 * Created together with the task object on the main thread, using the activity at that
		 * moment.
		 */
		private SessionManager mSessionManager = new SessionManager(getActivity());
		private String deviceId, sessionToken, facebookId;
		private List<NameValuePair> updateTokenParameterList;
		private String updatedTokenResponse;
		private UpdateSessionData mUpdateSessionData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();                      
		}                                                                    

		@Override
		protected Void doInBackground(String... params) {

			try {
				deviceId = APIUtility.getDeviceId(getActivity());
				sessionToken = mSessionManager.getUserToken();
				facebookId = mSessionManager.getFacebookId();
				String[ ] updateTokenParameter = {sessionToken, deviceId, facebookId};
				updateTokenParameterList = mAPIUtility.getUpdateTokenParameter(updateTokenParameter);
				updatedTokenResponse = mAPIUtility.makeHttpRequest(CommonConstant.UPDATE_TOKEN_ENDPOINT, "POST", updateTokenParameterList);
				Gson gson = new Gson();
				// Any exception leaves mUpdateSessionData null, which onPostExecute does not check
				// before use.
				mUpdateSessionData = gson.fromJson(updatedTokenResponse, UpdateSessionData.class);

			} catch (Exception mException) {
				//when excption is generated then nothing to do.
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {               
				// Only two error number and flag pairs are handled: 59 with flag 0 stores the
				// token and retries the search, and 60 with flag 1 shows the logout alert. Any
				// other pair does nothing. A null reply throws here, and the catch finishes the
				// host activity.
				if (mUpdateSessionData.getErrNum() == 59 && mUpdateSessionData.getErrFlag() == 0) {
					// Session is refreshed successfully
					mSessionManager.setUserToken(mUpdateSessionData.getToken());
					findMatch();
				}
				else if (mUpdateSessionData.getErrNum() == 60 && mUpdateSessionData.getErrFlag() == 1) {
					// Valid FB token required (login)
					ErrorMessage("Alert", mUpdateSessionData.getErrMsg());
				}

			} catch (Exception e) {
				// when exception is generated finish the current activity.
				getActivity().finish();
			}
		}

	}
	
	/**
	 * Fetches the day's candidate list and decides what to show from the reply's error number.
	 */
	private class BackGroundTaskForFindMatch extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = new APIUtility();
		private SessionManager mSessionManager = new SessionManager(getActivity());
		private String deviceId, sessionToken;
		private List<NameValuePair> findMatchNameValuePairList;
		private String findMatchResponse;
		private FindMatchData mFindMatchData;
		/**
		 * Set to false only when the request or parse throws, which sends onPostExecute to the
		 * failure message and alert.
		 */
		private boolean success = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();                      
		}                                                                    

		@Override
		protected Void doInBackground(String... params) {

			try {
				deviceId = APIUtility.getDeviceId(getActivity());
				sessionToken = mSessionManager.getUserToken();
				String[ ] findMatchParameter = {sessionToken, deviceId};
				findMatchNameValuePairList = mAPIUtility.getFindMatchParameter(findMatchParameter);
				findMatchResponse = mAPIUtility.makeHttpRequest(CommonConstant.TODAYS_MATCHES_ENDPOINT, "POST", findMatchNameValuePairList);
				Gson gson = new GsonBuilder().serializeNulls().create();
				mFindMatchData = gson.fromJson(findMatchResponse, FindMatchData.class);
			} catch (Exception mException) {
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try {               
				if(success) {

					Log.d("FindMatchData", mFindMatchData.toString());
					// The list is replaced before the error number is checked, so even the error
					// branches overwrite matchedDataList.
					matchedDataList = mFindMatchData.getMatches();
					// 21 and 61 show their fixed messages, 9 refreshes the token and retries, 31
					// shows the logout alert, and any other number treats the reply as a list and
					// makes its first entry the card. An empty or null list throws in that branch
					// and is handled by the outer catch.
					if(mFindMatchData.getErrNum()==21) {

						showFindingView("Those are all the single Muslims in your area. \n We'll continue looking for your perfect match.");

					}  else if(mFindMatchData.getErrNum()==61) {

						showFindingView("Yelli will deliver 10 matches daily.\nDon't forget to check back tomorrow!");

					} else if(mFindMatchData.getErrNum() == 9){
						//Error for session expired
						getUpdateSessionToken();
					} else if (mFindMatchData.getErrNum() == 31) {

						ErrorMessage("Oops",mFindMatchData.getErrMsg());

					} else {

						currentMatchData = matchedDataList.get(0);
						showProfileContainer(currentMatchData.getFbId());

					}

				} else {
					// A request or parse failure hides the card panel, shows the searching panel
					// with a message and then the non-cancelable alert.
					matchFoundLayout.setVisibility(View.GONE);
					showFindingView("Yelli could not locate matches. We'll get them to you when we find them!");
					ErrorMessageRequestTimeOut("Alert ", "Yelli failed to fetch matches. An error has occured.", getActivity());

				}

			} catch (Exception mException) {
				// Any exception while handling a reply only rewrites the message and shows the
				// alert; the panels are left as they were.
				messageTextView.setText("Yelli could not locate matches. We'll get them to you when we find them!");
				ErrorMessageRequestTimeOut("Alert ", "Yelli failed to fetch matches. An error has occured.", getActivity());
			}
		}

	}
	
	/*
	 * Background task for InviteAction Action i.e Pass or like
	 */
	private class BackGroundTaskForInviteAction extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = new APIUtility();
		private List<NameValuePair> likeOrPassParamList;
		private InviteActionData mActionData;
		private String inviteActionResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();     
		}                                                       

		@Override
		protected Void doInBackground(String... params) {

			try {
				likeOrPassParamList = mAPIUtility.getLikeOrPassParameter(params);
				inviteActionResponse = mAPIUtility.makeHttpRequest(CommonConstant.LIKE_DISLIKE_ENDPOINT, "POST", likeOrPassParamList);
				Gson gson = new Gson();
				// Any failure leaves mActionData null, which onPostExecute treats the same as a
				// reply without a match.
				mActionData = gson.fromJson(inviteActionResponse, InviteActionData.class);
				Log.d("Invite friends", mActionData.toString());

			} catch (Exception mException) {
				// Do nothing
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Error number 55 starts a current-match fetch. Otherwise, when there is no mutual
			// match and no candidates are left, a new candidate search starts.
			if (mActionData != null && mActionData.getErrNum() == 55) {

				// Anonymous subclass of the current-match task: after its own onPostExecute sets
				// currentMatch, this override updates the menu, shows the match panel and opens
				// the match-found screen with the sender's facebook id and user name.
				new BackgroundTaskGetCurrentMatch(mContext) {

					@Override
					public void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (currentMatch != null) {
							
							((MainActivity)MainActivity.context).updateMatchesList(currentMatch);
							HomeFragment.this.showCurrentMatchView();
							Intent matchIntent = new Intent(HomeFragment.this.getActivity(), MatchFoundActivity.class);
							matchIntent.putExtra("SENDER_FB_ID", currentMatch.getFacebookId());
							matchIntent.putExtra("SENDER_USERNAME", currentMatch.getUserName());
							
							// The tutorial is armed only from -1, so a tutorial that was already
							// shown and dismissed (state 0) is not armed again by a later
							// first-match flag.
							if(currentMatch.getIsFirstMatchEver() && HomeFragment.this.sessionManager.shouldShowFirstTimeMatchedTutorial() == -1 ) {
								HomeFragment.this.sessionManager.setShouldShowFirstTimeMatchedTutorial(1);
							}
							
							HomeFragment.this.startActivity(matchIntent);
						}
					}
				}.execute();
			} else if(!isCurrentlyMatched() && (matchedDataList == null || matchedDataList.isEmpty())) {
				findMatch();
			}

		}
	}

	/** Class background task to fetch a match when found from the server. */
	private class BackgroundTaskForFindLikeMatched extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = new APIUtility();
		private CurrentMatchData currentMatch;
		private String currentMatchRawData;
		private List<NameValuePair> getCurrentMatchParams;
		/**
		 * Cleared only when the request or parse throws; in that case currentMatch stays null and
		 * onPostExecute does nothing.
		 */
		private boolean isResponseSuccess = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				getCurrentMatchParams = mAPIUtility.getUserLikedParameter(params);

				currentMatchRawData = mAPIUtility.makeHttpRequest(CommonConstant.MY_MATCHES_ENDPOINT, "POST", getCurrentMatchParams);	
				Log.d("FindLikeMatched", "Get current match " + currentMatchRawData);	

				Gson gson = new Gson();


				currentMatch = gson.fromJson(currentMatchRawData, CurrentMatchData.class);


			} catch (Exception mException) {
				isResponseSuccess = false;

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(currentMatch != null) {
				if(isResponseSuccess && 0 == currentMatch.getErrFlag()) {
					// A match already stored in the static field is kept, and this reply is then
					// ignored, including the menu update and the tutorial.
					if(null == MainActivity.currentMatchData)	{

						MainActivity.currentMatchData = currentMatch;
						((MainActivity)MainActivity.context).updateMatchesList(currentMatch);
						
						if(currentMatch.getIsFirstMatchEver() && sessionManager.shouldShowFirstTimeMatchedTutorial() == -1) {
							sessionManager.setShouldShowFirstTimeMatchedTutorial(1);
						}
						showCurrentMatchView();
					}

				} else if (isResponseSuccess && 1 == currentMatch.getErrFlag() && 51 == currentMatch.getErrNum()) {
					// no Current match then find match
					((MainActivity)MainActivity.context).updateMatchesList(null);
					findMatch();

				} else if (!isResponseSuccess || 1 == currentMatch.getErrFlag()) {
					AlertDialogManager.ErrorMessageInvalidSessionToken(getActivity(), "Oops", currentMatch.getErrMsg());
				}
			}
		}

	}
	
	/**
	 * Fetches one profile by token, device id and facebook id, builds the photo list, then starts
	 * the extended-profile fetch and the first redraw.
	 */
	private class BackGroundTaskForUserProfile extends AsyncTask<String, Void, Void> {

		APIUtility mAPIUtility = new APIUtility();
		private List<NameValuePair> userProfileNameValuePairList;
		private String getProfileResponse;
		private GalleryData mGalleryData = null;
		private String facebookId = null;
		private UserProfileData userProfileData = null;
		private ArrayList<GalleryData> gallery = new ArrayList<GalleryData>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Reuses the shared dialog when one exists and builds one otherwise. Any failure
				// here is printed, and the request still runs.
				if(mDialog == null){                    	  
					mDialog = mAPIUtility.GetProcessDialog((Activity) mContext);
				}
				mDialog.setMessage("Please Wait..");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception mException) {
				mException.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				// The profile and its photos are collected in this task's own fields on the worker
				// thread; onPostExecute hands them to mUserProfileData and imageList on the main
				// thread, so photos from the previous card are never reused.
				userProfileNameValuePairList = mAPIUtility.getUserProfileParameter(params);
				// Kept so onPostExecute can ask for the extended profile of the same user.
				facebookId = params[2];
				getProfileResponse = mAPIUtility.makeHttpRequest(CommonConstant.FETCH_PROFILE_ENDPOINT, "POST", userProfileNameValuePairList);
				Gson gson = new Gson();
				userProfileData = gson.fromJson(getProfileResponse, UserProfileData.class);

				// If the response has no image array or fails to parse, the exception is caught
				// here and the photo list stays empty. The profile may still be set, so it
				// renders without photos.
				String[] images = userProfileData.getImages();
				// Photos keep the server's order, so index i becomes slot i in
				// displayDataOnScreen; for example, three URLs fill the spouse, ethnicity and
				// hobbies photos.
				for (int i = 0; i < images.length; i++) {
					mGalleryData = new GalleryData();
					mGalleryData.setImageUrl(images[i]);
					gallery.add(mGalleryData);
				}

			} catch (Exception mException) {
				mException.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Both fields are replaced on the main thread even after a failed fetch, so a null
			// profile skips the redraw and an empty list means no photos.
			mUserProfileData = userProfileData;
			imageList = gallery;
			try {
				if (mUserProfileData != null) {

					String deviceId = APIUtility.getDeviceId(mContext);
					String sessionToken = SessionManager.getInstance(mContext).getUserToken();
					String[] params = {sessionToken,deviceId,facebookId};
					// The extended profile is fetched with the same facebook id.
					// displayDataOnScreen runs now with the basic data and again when the extended
					// profile arrives; until then extendedProfile is null, so no answers show.
					new BackGroundTaskForGetExtendedProfile().execute(params);
					displayDataOnScreen();
				}
			} catch (Exception mException) {
			} finally {
				// Dismisses whatever dialog the field holds at this point and clears the field for
				// the next task.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		}
	}
	/*
	 * Background task for Extended profile Action i.e Fetch Extended Profile
	 */
	private class BackGroundTaskForGetExtendedProfile extends AsyncTask<String, Void, Void> {

		private List<NameValuePair> getExtendedProfileParams;
		private String extendedProfileData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if(mDialog == null){                    	  
					// Shares the dialog logic of the profile task; a dialog still in the field is
					// reused with a new message.
					mDialog = mAPIUtility.GetProcessDialog((Activity) mContext);
				}
				mDialog.setMessage("Please wait...");
				mDialog.setCancelable(false);
				mDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				getExtendedProfileParams = mAPIUtility.getExtendedProfileParameter(params);
				extendedProfileData = mAPIUtility.makeHttpRequest(CommonConstant.GET_EXTENDED_PROFILE_ENDPOINT, "POST", getExtendedProfileParams);
				Log.d("ExtendedProfile", extendedProfileData);

				Gson gson = new Gson();
				// The assignment happens only if the request and parse do not throw. When they do,
				// the field stays null as fetchProfileAndUpdateView left it, so no answers render.
				extendedProfile = gson.fromJson(extendedProfileData, MExtendedProfile.class);

			} catch (Exception mException) {
				// nothing to do here
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				// Second pass of the redraw. Any exception inside it is swallowed, and the dialog
				// is still dismissed in finally.
				displayDataOnScreen();
			} catch (Exception mException) {
			} finally {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				mDialog = null;
			}
		}

	}
	
	/*
	 * Background task to fetch the ethnicity flag image
	 */
	private class BackGroundTaskForGetFlag extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = new APIUtility();
		private List<NameValuePair> getFlagParams;
		private String flagData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {

			try {
				getFlagParams = mAPIUtility.getFlagParameter(params);
				flagData = mAPIUtility.makeHttpRequest(CommonConstant.GET_FLAG_ENDPOINT, "POST", getFlagParams);
				Gson gson = new Gson();
				// The reply is parsed as a single JSON string, which becomes the flag URL. A
				// failure is printed and leaves flagData as it was.
				flagData = gson.fromJson(flagData, String.class);

			} catch (Exception mException) {
				mException.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Loading image from download url
				Uri url = Uri.parse(flagData);
				PicassoFactory.getPicasso(mContext).load(url).error(R.drawable.img_sample_flag).placeholder(R.drawable.img_sample_flag).into(ivEthnicityWithImage);
				PicassoFactory.getPicasso(mContext).load(url).error(R.drawable.img_sample_flag).placeholder(R.drawable.img_sample_flag).into(ivEthnicityWithoutImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
