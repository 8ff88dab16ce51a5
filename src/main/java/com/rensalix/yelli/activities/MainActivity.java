/*
 * Hosts the signed-in home screen: a left navigation drawer, a right drawer that lists at most one
 * current match, and a toolbar whose buttons and unread badge change with the fragment on show.
 * Startup is a chain of calls. onCreate calls findLikedMatched. Its background task stores the
 * match and then either goes straight to proceedToUI or, when launched from the splash screen,
 * runs updateLocationToBackendServer first, whose task ends in proceedToUI. The static
 * currentMatchData is the single source for the right-drawer adapter, the badge and the chat
 * launch. Sticky EventBus events, received only between onStart and onStop, update that match, and
 * locationDialog is shared between the location task and onStop.
 */
package com.rensalix.yelli.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensalix.yelli.R;
import com.rensalix.yelli.YelliApplication;
import com.rensalix.yelli.adapters.CurrentMatchDataAdapter;
import com.rensalix.yelli.adapters.DrawerListAdapter;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.event.UpdateLastMessageEvent;
import com.rensalix.yelli.event.UpdateMatchMessageCountEvent;
import com.rensalix.yelli.event.UpdateMatchedDataEvent;
import com.rensalix.yelli.fragments.HomeFragment;
import com.rensalix.yelli.fragments.ProfileFragment;
import com.rensalix.yelli.pojo.AccountStatusData;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.pojo.LogOutData;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.widgets.LoadingLayerDialog;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnItemClickListener only for the right-drawer match list; left-drawer clicks go to
 * drawerItemClickListener instead.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public Toolbar mToolbar;
	private ImageButton rightMatchesButton = null;
	private TextView totalMessageCounter = null;
	private Button rightEditButton = null;
	private ImageButton leftHomeButton = null;
	private ImageButton leftMenuButton=null;
	/**
	 * Static and assigned in onCreate, so it refers to the most recently created instance of this
	 * activity.
	 */
	public static Context context = null;
	private CharSequence mTitle = null;
	private DrawerLayout mDrawerLayout = null;
	private ListView mDrawerList = null;
	private DrawerListAdapter drawerAdapter = null;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private Dialog locationDialog = null;
	private boolean usersignup = false;
	/**
	 * Read from the intent in onCreate; when true, the match lookup is followed by a location
	 * upload before the UI is shown.
	 */
	private boolean isFromSplash=true;
	public ImageView warningMenuIcon;
	public Fragment currentFragment=null;
	private LoadingLayerDialog logoutDialog = null;
	/**
	 * Static, so every instance and every event handler reads and writes the same single match;
	 * null means there is no current match.
	 */
	public static CurrentMatchData currentMatchData;
	private RelativeLayout mDrawerRightMenu;
	private CurrentMatchDataAdapter mRightMenuAdapter;
	private ListView lvAllMatches;
	public LinearLayout warningMessageDrawerLayout;
	/**
	 * Used by proceedToUI and the tutorial flags; several other methods build their own local
	 * SessionManager instead.
	 */
	SessionManager sessionManager = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// Defaults to true when the launching intent carries no FROM_SPLASH extra.
		isFromSplash = getIntent().getBooleanExtra("FROM_SPLASH", true);
		SessionManager.getInstance(this);
		generateHashCode();
		this.sessionManager = new SessionManager(this);
		setContentView(R.layout.activity_slidingmenu);
		initDrawerLayout();
		// Reuses an already active Facebook session; otherwise it tries the saved state written by
		// onSaveInstanceState, and only then creates a fresh session and makes it active.
		Session session = Session.getActiveSession();

		if (session == null) {

			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}

			if (session == null) {
				session = new Session(this);
			}

			Session.setActiveSession(session);
		}
		// Configures the rating prompt to become eligible after two launches with no install-day
		// wait, offering Later but not Never; the button listener only logs which button was
		// pressed.
		AppRate.with(this)
				.setInstallDays(0)
				.setLaunchTimes(2)
				.setRemindInterval(2)
				.setShowLaterButton(true)
				.setShowNeverButton(false)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener() {
					@Override
					public void onClickButton(int which) {
						Log.d(MainActivity.class.getName(), Integer.toString(which));
					}
				})
				.monitor();
		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
		// Starts the startup chain; the fragment is not chosen until the match request (and
		// possibly the location update) has finished.
		findLikedMatched();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivity", "killed");
	}

	private void updateLocationToBackendServer() {
		String deviceId = APIUtility.getDeviceId(this);
		SessionManager mSessionManager = new SessionManager(this);
		String sessionToken = mSessionManager.getUserToken();
		// With GPS off, the UI is shown at once and no location is sent.
		if (YelliApplication.isGpsOn()) {
			if (YelliApplication.myCurrentLocation == null) {
				YelliApplication.getCurrentLocation();
			}
			if (YelliApplication.myCurrentLocation != null) {
				// A latitude or longitude of exactly 0 counts as no fix: the user sees a dialog
				// and proceedToUI is not called from this branch.
				if (YelliApplication.myCurrentLocation.getLatitude() != 0 && YelliApplication.myCurrentLocation.getLongitude() != 0) {
					// Order matters: LocationUpdaterTask parses indices 2 and 3 as latitude and
					// longitude.
					String[] params = { sessionToken, deviceId, String.valueOf(YelliApplication.myCurrentLocation.getLatitude()),
							String.valueOf(YelliApplication.myCurrentLocation.getLongitude()) };
					new LocationUpdaterTask().execute(params);
				} else {
					ErrorMessageLocationNotFound("Where are you?", "Could not get your GPS location. Please try again later.");
				}
			}
		} else {
			proceedToUI();
		}
	}

	private void ErrorMessageLocationNotFound(String title, String message) {

		AlertDialog.Builder builder = AlertDialogManager.getAlertDialogBuilder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.okbuttontext), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		final AlertDialog alert = builder.create();
		// Not cancelable, so only the OK button closes it.
		alert.setCancelable(false);
		alert.show();

	}

	private void proceedToUI() {
		// The onboarding activity takes precedence; home is shown only when no fragment has been
		// set yet, so an already displayed fragment is not replaced.
		if (sessionManager.isFirstTimeLogin() && sessionManager.shouldShowFirstTimeLoginTutorial()) {
			showTutorialDialog();
		} else if (currentFragment == null) {
			displayHomeView();
		}
	}

	private void showTutorialDialog() {
		Intent onboarding = new Intent(this, OnboardingActivity.class);
		startActivity(onboarding);
	}

	private void initDrawerLayout() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slider_menu);
		drawerAdapter = new DrawerListAdapter(this);
		mDrawerList.setAdapter(drawerAdapter);

		mDrawerList.setOnItemClickListener(drawerItemClickListener);
		mDrawerRightMenu = (RelativeLayout) findViewById(R.id.right_menu);
		lvAllMatches = (ListView) findViewById(R.id.lv_all_matches);
		// Starts with an empty list; updateMatchesList later replaces this adapter rather than
		// changing its data.
		mRightMenuAdapter = new CurrentMatchDataAdapter(this, new ArrayList<CurrentMatchData>());
		lvAllMatches.setAdapter(mRightMenuAdapter);
		lvAllMatches.setOnItemClickListener(this);
		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		warningMenuIcon=(ImageView) findViewById(R.id.warningIcon);
		setSupportActionBar(mToolbar);
		
		// The same action_home view is later kept as leftMenuButton; on the profile screen it is
		// swapped for the back-home button.
		mToolbar.findViewById(R.id.action_home).setOnClickListener(drawerToggleListener);
		rightMatchesButton = (ImageButton) mToolbar.findViewById(R.id.action_rightmenu);
		totalMessageCounter = (TextView) mToolbar.findViewById(R.id.totalMessageCount);
		rightEditButton = (Button) mToolbar.findViewById(R.id.action_editButton);
		rightMatchesButton.setOnClickListener(rightMatchesListener);
		rightEditButton.setOnClickListener(rightEditActionListener);
		leftHomeButton = (ImageButton)mToolbar.findViewById(R.id.action_back_home);
		leftMenuButton = (ImageButton)mToolbar.findViewById(R.id.action_home);
		leftHomeButton.setOnClickListener(leftBackHomeListener);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

	}	

	@Override
	protected void onResume() {
		super.onResume();
		SessionManager sessionManager = new SessionManager(this);
		// The flag is only cleared here; nothing else is refreshed in response.
		if (sessionManager.isProfileImageChanged()) {
			sessionManager.setIsProfileImageChanged(false);

		}
		// Switches to the profile every time the activity resumes while this tutorial flag is
		// still set.
		if (sessionManager.shouldShowFirstTimeViewProfileTutorial()) {
			displayMyProfile();
		}

	}

	private void logoutCurrentUser() {
		SessionManager mSessionManager = new SessionManager(this);
		String sessionToken = mSessionManager.getUserToken();
		String deviceId = APIUtility.getDeviceId(this);
		String[] params = { sessionToken, deviceId };
		new BackGroundTaskForLogout().execute(params);
	}

	@Override
	public void onStart() {
		super.onStart();
		Session.getActiveSession().addCallback(statusCallback);
		// Registering in onStart delivers any sticky events posted while the activity was stopped;
		// each handler removes its event so it is not delivered again on the next start.
		EventBus.getDefault().register(this);

	}
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UpdateMatchedDataEvent event) {
	
			Intent matchIntent = new Intent(this, MatchFoundActivity.class);
			matchIntent.putExtra("SENDER_FB_ID", event.mData.getFacebookId());
			matchIntent.putExtra("SENDER_USERNAME", event.mData.getUserName());
			// The tutorial flag is set to 1 only when it is still -1 and this is the user's first
			// match, so later matches leave it unchanged.
			if (event.mData.getIsFirstMatchEver() && sessionManager.shouldShowFirstTimeMatchedTutorial() == -1) {
				sessionManager.setShouldShowFirstTimeMatchedTutorial(1);
			}
			startActivity(matchIntent);
			// Because the event carries a non-null match, updateMatchesList also replaces a shown
			// HomeFragment with a fresh one.
			updateMatchesList(event.mData);
			EventBus.getDefault().removeStickyEvent(event);
	
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UpdateMatchMessageCountEvent event) {
		
		updateMatchMessageCount(event.chatMessage.getStrSenderId());
		EventBus.getDefault().removeStickyEvent(event);
	

	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UpdateLastMessageEvent event) {
		
		updateLastMessage(event.chatMessage.getStrSenderId(), event.chatMessage.getStrMessage());
		EventBus.getDefault().removeStickyEvent(event);
		
	}

	@Override
	public void onStop() {
		// Unregistering first stops sticky events from being handled after the activity is no
		// longer visible.
		EventBus.getDefault().unregister(this);
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
		// This dismisses the progress dialog when the activity stops. The task's onPostExecute
		// null-checks locationDialog for this reason.
		if (locationDialog != null) {
			locationDialog.dismiss();
			locationDialog = null;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 reruns the location upload; every other result is passed to the
		// Facebook session.
		if (requestCode == 100) {
			updateLocationToBackendServer();
		} else {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saved here so that onCreate can restore the session from savedInstanceState after
		// recreation.
		Session.saveSession(session, outState);
	}

	private AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Each drawer selection first resets the toolbar to its home state and refreshes the
			// badge, before navigating.
			rightEditButton.setVisibility(View.INVISIBLE);
			rightMatchesButton.setVisibility(View.VISIBLE);
			updateMatchesIconMessageCounter();
			// Positions map to home, profile, settings, invite and logout; home and profile close
			// the drawer inside their display methods, the rest close it here.
			if (position == 0) {
				displayHomeView();
			} else if (position == 1) {
				displayMyProfile();
			} else if (position == 2) {
				launchSettingsActivity();
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				mDrawerLayout.closeDrawer(mDrawerList);

			} else if (position == 3) {
				launchInviteOptions();
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				mDrawerLayout.closeDrawer(mDrawerList);

			} else if (position == 4) {
				logoutCurrentUser();
				mDrawerList.setItemChecked(position, true);
				mDrawerList.setSelection(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}

		} 
	};

	private View.OnClickListener drawerToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleDrawerLayout();

		}
	};

	/**
	 * Closes the right drawer first, so at most one drawer is open after the toggle.
	 */
	private void toggleDrawerLayout() {
		if (mDrawerLayout.isDrawerOpen(mDrawerRightMenu)) {
			mDrawerLayout.closeDrawer(mDrawerRightMenu);
		}
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
			}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private View.OnClickListener rightMatchesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			rightMatchesAction();
		}
	};
	
	private View.OnClickListener leftBackHomeListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			leftBackHomeAction();
			
		}
	};

	View.OnClickListener rightEditActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			rightEditAction();
		}
	};

	/**
	 * Mirror of toggleDrawerLayout for the right drawer: closes the left one, then toggles the
	 * right one.
	 */
	private void rightMatchesAction() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
		if (mDrawerLayout.isDrawerOpen(mDrawerRightMenu)) {
			mDrawerLayout.closeDrawer(mDrawerRightMenu);
		} else {
			mDrawerLayout.openDrawer(mDrawerRightMenu);
		}
	}

	private void rightEditAction() {
		Intent mIntent = new Intent(this, EditProfileActivity.class);
		startActivity(mIntent);
	}

	// launching options for share and invite

	private void launchInviteOptions() {
		ShareCompat.IntentBuilder.from(this).setType("text/plain").setChooserTitle("Choose for sharing")
				.setText("Check out Yelli. It's a fun new app for meeting single Muslims and it's free! www.app.example")
				.setSubject("New App for Muslim Singles").startChooser();
	}

	// launching Settings Activity

	private void launchSettingsActivity() {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsIntent);
	}
	
	private void leftBackHomeAction(){
		rightEditButton.setVisibility(View.INVISIBLE);
		rightMatchesButton.setVisibility(View.VISIBLE);
		leftHomeButton.setVisibility(View.INVISIBLE);
		leftMenuButton.setVisibility(View.VISIBLE);
		displayHomeView();
	}

	/**
	 * Swaps the toolbar into profile mode (edit and back buttons, no matches button or badge) and
	 * always commits a new ProfileFragment.
	 */
	private void displayMyProfile() {
		rightMatchesButton.setVisibility(View.INVISIBLE);
		 warningMenuIcon.setVisibility(View.INVISIBLE);
		totalMessageCounter.setVisibility(View.INVISIBLE);
		rightEditButton.setVisibility(View.VISIBLE);
		leftHomeButton.setVisibility(View.VISIBLE);
		leftMenuButton.setVisibility(View.INVISIBLE);
		final ProfileFragment myProfileFragment = new ProfileFragment();
		currentFragment=myProfileFragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss lets this run even after state has been saved, for example when
		// reached from onResume or an async callback, at the cost of the transaction not being
		// kept in saved state.
		fragmentManager.beginTransaction().replace(R.id.frame_container, myProfileFragment).commitAllowingStateLoss();
		mDrawerLayout.closeDrawer(mDrawerList

				);
	}

	private void displayHomeView() {
		rightMatchesButton.setVisibility(View.VISIBLE);
		rightEditButton.setVisibility(View.INVISIBLE);
		// An existing HomeFragment is refreshed by calling its onResume directly instead of
		// committing a new fragment.
		if (currentFragment != null && currentFragment instanceof HomeFragment) {
			currentFragment.onResume();
		} else {
			final HomeFragment homeFragment = new HomeFragment();
			currentFragment = homeFragment;
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, homeFragment).commitAllowingStateLoss();
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	private void findLikedMatched() {
		String deviceId = APIUtility.getDeviceId(this);
		SessionManager mSessionManager = new SessionManager(this);
		String sessionToken = mSessionManager.getUserToken();
		APIUtility apiUtility = new APIUtility();
		// Stays null, so the request's third parameter is null; the GMT time is only stored as the
		// last-update value in the session.
		String currentdeviceTime = null;
		String currentTime = apiUtility.getCurrentGmtTime();
		Log.d("FindLikeMatched", "curenttime " + currentTime);
		mSessionManager.setLastUpdate(currentTime);
		String[] params = { sessionToken, deviceId, currentdeviceTime };
		new BackgroundTaskForFindLikeMatched().execute(params);
	}

	/**
	 * Acts only when the stored match has this Facebook id. Trace: the match is cleared first, so
	 * updateMatchesList(null) sees no previous match, sets needsReload false and does not replace
	 * the fragment; the HomeFragment is instead flagged with setNeedsReload(true). A non-matching
	 * id still sets that flag.
	 */
	public void removeMatchFromRightMenu(String facebookId) {
		if(currentMatchData!=null){
		if (currentMatchData.getFacebookId().equals(facebookId)) {
			currentMatchData=null;
			mRightMenuAdapter.notifyDataSetChanged();
			updateMatchesList(null);
		}
		if(currentFragment instanceof HomeFragment){
			((HomeFragment)currentFragment).setNeedsReload(true);
		}
		}
	}

	public void updateLeftMenuIconAndDrawer(AccountStatusData accountStatus) {
		// Only statuses 0 and 4 show the warning icon and drawer warning; other values leave any
		// warning already shown in place.
		if (accountStatus.getAccountStatus() == 0 || accountStatus.getAccountStatus() == 4) {
			 warningMenuIcon.setVisibility(View.VISIBLE);
			((DrawerListAdapter) mDrawerList.getAdapter()).showWarningView(accountStatus);
			
		} 

	}
	
	/**
	 * Rebuilds the adapter around a singleton or empty list every call. The home fragment is
	 * recreated when a new match arrives or when a previously held match is cleared; for example,
	 * a held match followed by a call with null gives needsReload true and a fresh HomeFragment.
	 */
	public void updateMatchesList(CurrentMatchData object){
		boolean needsReload=false;
		if(object == null && currentMatchData != null){
			needsReload=true;
		}
		currentMatchData=object;
		if(object != null){
			mRightMenuAdapter = new CurrentMatchDataAdapter(this, Collections.singletonList(currentMatchData));
		} else {
			mRightMenuAdapter = new CurrentMatchDataAdapter(this, new ArrayList<CurrentMatchData>());
		}
		
		lvAllMatches.setAdapter(mRightMenuAdapter);
		mRightMenuAdapter.notifyDataSetChanged();
		updateMatchesIconMessageCounter();
		if(currentFragment instanceof HomeFragment && (object!=null||needsReload)){
			final HomeFragment homeFragment = new HomeFragment();
			currentFragment = homeFragment;
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.frame_container, homeFragment).commitAllowingStateLoss();
		}
		
	}
	public CurrentMatchData getMatchFromMatchesList(){
		return currentMatchData;
	}
	
	 public void updateMatchMessageCount(String senderFacebookId){
		
		 // Only counts messages from the current match's sender; the list and badge are refreshed
		 // whatever the sender.
		 if(MainActivity.currentMatchData != null && MainActivity.currentMatchData.getFacebookId().equals(senderFacebookId)){
			 int currentMessageCount=MainActivity.currentMatchData.getMessageCount();
			 // The compound assignment increments the local value and passes the result, so a
			 // count of 2 becomes 3.
			 MainActivity.currentMatchData.setMessageCount(currentMessageCount+=1);
		 }
			 mRightMenuAdapter.notifyDataSetChanged();
			 updateMatchesIconMessageCounter();
}
	 public void updateLastMessage(String senderFacebookId,String message){
		
		 // Only the current match's last message is updated; the list is redrawn either way.
		 if(currentMatchData != null && currentMatchData.getFacebookId().equals(senderFacebookId)){
			 currentMatchData.setLastMessage(message);
		 }
			 mRightMenuAdapter.notifyDataSetChanged();
		
}
	 /**
	  * Clears both the unread count and the new-match flag, so the badge hides unless something
	  * else sets them again.
	  */
	 public void resetMatchMessageCount(){
		
			 if(currentMatchData!= null){
			 currentMatchData.setMessageCount(0);
			 currentMatchData.setIsNewMatch(false);
			 }
				 mRightMenuAdapter.notifyDataSetChanged();
				 updateMatchesIconMessageCounter();
	}
	 /**
	  * The badge text shows the count only when it is above zero; it is visible only on
	  * HomeFragment with unread messages or a new match. For example, a count of 0 with isNewMatch
	  * true gives a visible badge with empty text.
	  */
	 public void updateMatchesIconMessageCounter(){
		 	
		 	boolean matchesListContainsNewMatch=false;
		 	int totalMessagesCount=0;
		 	if(currentMatchData!=null){
		 		totalMessagesCount=currentMatchData.getMessageCount();
		 		matchesListContainsNewMatch=currentMatchData.getIsNewMatch();
		 	}
		 	if(totalMessagesCount>0){
		 		totalMessageCounter.setText(String.valueOf(totalMessagesCount));
		 	} else {
		 		totalMessageCounter.setText("");
		 	}
			if(currentFragment instanceof HomeFragment && (totalMessagesCount>0 || matchesListContainsNewMatch)){
				totalMessageCounter.setVisibility(View.VISIBLE);
			} else {
				totalMessageCounter.setVisibility(View.INVISIBLE);
			}
			
	 }

	// Session Status Change notification//
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// The only effect of a session state change is to clear the usersignup flag.
			if (usersignup) {
				usersignup = false;
			}
		}
	}

	private class LocationUpdaterTask extends AsyncTask<String, Void, Void> {

		private APIUtility mAPIUtility = null;
		private List<NameValuePair> locationParams = null;
		public LocationUpdaterTask() {
			mAPIUtility = new APIUtility();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// locationDialog is shared with onStop, which may dismiss it first.
			locationDialog = APIUtility.GetProcessDialog(MainActivity.this, "Updating your location...");
			locationDialog.setCancelable(false);
			locationDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			locationParams = mAPIUtility.getUserLocationParams(params);
			try {
				// A parse failure is swallowed; the stored coordinates are then left as they were,
				// and the HTTP request is still made.
				SessionManager.getInstance(getApplicationContext()).setLat(Double.parseDouble(params[2]));
				SessionManager.getInstance(getApplicationContext()).setLon(Double.parseDouble(params[3]));
			} catch (Exception e) {

			}
			String response = mAPIUtility.makeHttpRequest(CommonConstant.UPDATE_LOCATION_ENDPOINT, "POST", locationParams);
			// The response is only logged; onPostExecute proceeds to the UI whatever the server
			// returned.
			Log.d("LocationUpdate", "" + response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Checks for null because onStop may already have dismissed the dialog and cleared the
			// field.
			if (locationDialog != null && locationDialog.isShowing()) {
				locationDialog.dismiss();
			}
			proceedToUI();

		}
	}
	private class BackgroundTaskForFindLikeMatched extends AsyncTask<String, Void, Void> {
		private CurrentMatchData currentMatch;
		private String currentMatchRawData;
		private List<NameValuePair> getCurrentMatchParams;
		private APIUtility mAPIUtility = new APIUtility();
		private boolean isResponseSuccess=true;

		public BackgroundTaskForFindLikeMatched() {
		}

		@Override
		protected Void doInBackground(String... params) {

			try{
			getCurrentMatchParams = mAPIUtility.getUserLikedParameter(params);
			// Any exception in building, sending or parsing marks the response as failed;
			// currentMatch then keeps whatever value it had, which may be null.
			currentMatchRawData = mAPIUtility.makeHttpRequest(CommonConstant.MY_MATCHES_ENDPOINT, "POST", getCurrentMatchParams);
			Log.d("FindLikeMatched", "Get current match " + currentMatchRawData);
			Gson gson = new Gson();
			currentMatch = gson.fromJson(currentMatchRawData, CurrentMatchData.class);
			}catch(Exception e){
				isResponseSuccess=false;
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With no parsed match the error checks are skipped entirely, and the task goes
			// straight to dismissing the dialog and continuing startup.
			if(currentMatch!=null){
			// errFlag 0 stores the match, errFlag 1 with errNum 51 clears it, and any other
			// errFlag 1 shows an alert and returns, which skips the location and UI step below.
			if (isResponseSuccess && currentMatch.getErrFlag() == 0) {
				currentMatchData=currentMatch;
				updateMatchesList(currentMatchData);
				if (currentMatch.getIsFirstMatchEver() && sessionManager.shouldShowFirstTimeMatchedTutorial() == -1) {
					sessionManager.setShouldShowFirstTimeMatchedTutorial(1);
				}
			} else if (isResponseSuccess && currentMatch.getErrFlag() == 1 && currentMatch.getErrNum() == 51) {
				currentMatchData=null;
				updateMatchesList(currentMatchData);
			} else if (!isResponseSuccess || currentMatch.getErrFlag() == 1) {
				AlertDialogManager.ErrorMessageInvalidSessionToken(MainActivity.this, "Oops", currentMatch.getErrMsg());
				return;
			}
			
			}
			 if(locationDialog!=null){
				locationDialog.dismiss(); 
			 }
			// When not launched from the splash screen, the location upload is skipped and the UI
			// is shown directly.
			if (!isFromSplash) {
				proceedToUI();
			} else {
				updateLocationToBackendServer();
			}
			

		}

	}

	private class BackGroundTaskForLogout extends AsyncTask<String, Void, Void> {

		private LogOutData logOutData;
		private List<NameValuePair> logOutParameter;
		private String response;
		private APIUtility mAPIUtility = new APIUtility();

		public BackGroundTaskForLogout() {
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				logOutParameter = mAPIUtility.getLogOutParameter(params);
				response = mAPIUtility.makeHttpRequest(CommonConstant.LOGOUT_ENDPOINT, "POST", logOutParameter);
				Log.d("Logout response", "" + response);
				Gson gson = new Gson();
				logOutData = gson.fromJson(response, LogOutData.class);
				// The Facebook session is closed and its token cleared on the background thread
				// for errFlag 0 with errNum 41, or errFlag 1 with errNum 31.
				if (logOutData.getErrFlag() == 0 && logOutData.getErrNum() == 41) {
					Session session = Session.getActiveSession();
					if (!session.isClosed()) {
						session.closeAndClearTokenInformation();
						session.close();
					}
				} else if (logOutData.getErrFlag() == 1 && logOutData.getErrNum() == 31) {

					Session session = Session.getActiveSession();
					if (!session.isClosed()) {
						session.closeAndClearTokenInformation();
						session.close();

					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				// Any exception here, including logOutData being null after a failed request,
				// falls to the catch block, which only dismisses the dialog.
				if (logOutData.getErrFlag() == 0 && logOutData.getErrNum() == 41) {
					SessionManager mSessionManager = new SessionManager(MainActivity.this);
					// Clears the stored session, opens the login screen and finishes this activity
					// so that Back does not return to it.
					mSessionManager.logoutUser();
					logoutDialog.dismiss();
					Intent intent = new Intent(MainActivity.this, LoginUsingFacebook.class);
					startActivity(intent);
					MainActivity.this.finish();
				} else if (logOutData.getErrFlag() == 1 && logOutData.getErrNum() == 37) {
					logoutDialog.dismiss();
					AlertDialogManager.ErrorMessage(MainActivity.this, "Alert", logOutData.getErrMsg());
				} else if (logOutData.getErrFlag() == 1 && logOutData.getErrNum() == 31) {
					logoutDialog.dismiss();
					AlertDialogManager.ErrorMessageInvalidSessionToken(MainActivity.this, "Alert", logOutData.getErrMsg());

				}
			} catch (Exception e) {
				logoutDialog.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// This uses logoutDialog, which is separate from locationDialog, so onStop does not dismiss
				// it.
				logoutDialog = APIUtility.GetProcessDialog(MainActivity.this);
				logoutDialog.setMessage("Logging out..");
				// Cancelable, unlike the location dialog, so the user can dismiss it while the
				// request runs.
				logoutDialog.setCancelable(true);
				logoutDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		mDrawerLayout.closeDrawers();
		// The clicked position is not used, because the list never holds more than the single
		// current match.
		String facebookId=currentMatchData.getFacebookId();
		Bundle mBundle = new Bundle();
		mBundle.putString(CommonConstant.FRIEND_FACEBOOK_ID,facebookId );
		// Both extras are put in one bundle so ChatActivity receives the friend's Facebook id
		// together with this flag.
		mBundle.putString(CommonConstant.CHECK_FOR_PUSH_OR_NOT, "1");
		Intent mIntent = new Intent(this, ChatActivity.class);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
		
	}

}
