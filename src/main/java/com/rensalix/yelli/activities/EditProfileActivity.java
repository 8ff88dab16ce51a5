/*
 * An Android screen for editing the user's profile in three parts: the free-text description,
 * seven photo slots (profile picture, five extra photos and the cover), and a questionnaire whose
 * sections and questions come from the server. onCreate fills the description and photos from
 * SessionManager, then fetches the questionnaire on a background task. addViews turns it into
 * Spinner or EditText rows and records each one in questionViews by question id. Tapping Done runs
 * AsyncTasks in a chain: each task's onPostExecute starts the next step, and the last one finishes
 * the screen. All of these tasks share one progress dialog through mDialog.
 */
package com.rensalix.yelli.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.pojo.MEditExtendedProfile;
import com.rensalix.yelli.pojo.MEditExtendedProfileSection;
import com.rensalix.yelli.pojo.MEditExtendedProfileSectionQuestion;
import com.rensalix.yelli.pojo.MEditExtendedProfileSectionQuestionOption;
import com.rensalix.yelli.pojo.MExtendedProfileSectionPreference;
import com.rensalix.yelli.tasks.BackgroundTaskGetExtendedProfile;
import com.rensalix.yelli.utility.APIUtility;
import com.rensalix.yelli.utility.AlertDialogManager;
import com.rensalix.yelli.utility.ConnectionDetector;
import com.rensalix.yelli.utility.SessionManager;
import com.rensalix.yelli.utility.Utility;
import com.rensalix.yelli.widgets.LoadingLayerDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EditProfileActivity";


    /**
     * Stays null until BackGroundTaskForGetExtendedEditProfile parses the server reply in
     * doInBackground. It is read back on the main thread in onPostExecute and addViews, and a null
     * value means no questions are shown.
     */
    MEditExtendedProfile editExtendedProfile = null;
    private Button editDoneButton = null;
    private EditText descripEditor = null;
    private TextView aboutTextView = null;
    private LinearLayout linearLayout = null;

    /**
     * The one progress dialog shared by every task in this screen. The save tasks create it only
     * when it is null, so a single dialog stays open across the whole save chain. Whoever
     * dismisses it must also set it back to null so that the next task can show a new one.
     */
    private LoadingLayerDialog mDialog = null;
    private ConnectionDetector cd = null;

    private LayoutInflater inflater;
    private ScrollView scrollView;
    private String aboutUser = null;

    /**
     * These three arrays are parallel and indexed by photo slot: 0 is the profile picture, 1 to 5
     * are the extra photos and 6 is the cover. The same index is used by the image list in
     * setBitmapToImageContainer and by imageIndex in onClick.
     */
    private ImageView[] imageContainerViews = new ImageView[7];
    private ImageView[] addImageViews = new ImageView[7];
    private ImageView[] replaceImageViews = new ImageView[7];
    /**
     * Maps a question id to the Spinner or EditText that holds its answer, and
     * updateExtendedProfile reads these views back. A "select" question with no options gets no
     * entry here.
     */
    private Map<String, View> questionViews = new HashMap<>();
    /**
     * Holds the same list object that was given to MySpinnerAdapter. Because the adapter inserts
     * its "Choose one" entry into that list, index 0 here is the placeholder and the server
     * options start at index 1.
     */
    private Map<String, List<MEditExtendedProfileSectionQuestionOption>> questionOptions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_editprofile_screen);

        // Must come before initClicks, which attaches listeners to the array entries filled here.
        // Run the other way round, initClicks would find only null entries.
        initViewsArrays();
        initClicks();

        descripEditor = (EditText) findViewById(R.id.descripEditor);
        tvRemainingCharacters = (TextView) findViewById(R.id.tv_remaining_character);

        editDoneButton = (Button) findViewById(R.id.doneTextview);
        editDoneButton.setOnClickListener(editDoneClickListener);
        aboutTextView = (TextView) findViewById(R.id.aboutTextView);
        linearLayout = (LinearLayout) findViewById(R.id.ll_edit_profile);

        scrollView = (ScrollView) findViewById(R.id.scroll);
        // Together with the touch listener below, this lets the scroll view itself take focus.
        // Tapping outside an answer field therefore moves focus away from the EditTexts. onTouch
        // returns false so that the scroll view still handles the scroll gesture.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);

        scrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });


        descripEditor.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Recomputes the counter from the whole text on every change. For example, with a
            // limit of 300 and 303 characters typed, it shows -3 in red. Typing past the limit is
            // not blocked here, and the Done listener rejects a negative remainder instead.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int currentLength = descripEditor.getText().toString().length();
                int remLength = CommonConstant.MAX_CHARACTERS_DESC - currentLength;
                tvRemainingCharacters.setText(remLength + "");
                if (remLength >= 0) {
                    tvRemainingCharacters.setTextColor(Color.DKGRAY);
                } else {
                    tvRemainingCharacters.setTextColor(Color.RED);
                }
            }

        });
        final SessionManager mSessionManager = new SessionManager(EditProfileActivity.this);
        aboutUser = mSessionManager.getUserAbout();
        aboutTextView.setText("About " + mSessionManager.getUserProfileName());

        // The watcher is already attached at this point, so this setText also updates the
        // remaining-character counter. When the saved description is empty, the counter keeps
        // whatever text the layout gives it.
        if (aboutUser != null && aboutUser.length() > 0)
            descripEditor.setText(aboutUser);

        setBitmapToImageContainer();

        // The tutorial dialog needs both session flags set. Pressing "Got it" clears the second
        // flag so that the dialog does not appear again, and tapping Done clears it as well.
        if (mSessionManager.isFirstTimeLogin() && mSessionManager.shouldShowFirstTimeEditProfileTutorial()) {
            AlertDialog.Builder alertBuilder = AlertDialogManager.getAlertDialogBuilder(EditProfileActivity.this);
            alertBuilder.setTitle("Unleash Your Awesome");
            alertBuilder.setMessage("Fill out our short questionaire and we'll create an impressive, super awesome profile for you.\n\nThe more information we receive the easier it will be to find your perfect match. ");
            alertBuilder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSessionManager.setShouldShowFirstTimeEditProfileTutorial(false);
                    dialog.dismiss();
                }
            });
            alertBuilder.create().show();

        }

        // Always takes the fetch branch when the activity is created, because nothing assigns the
        // field before this point.
        if (editExtendedProfile == null) {
            cd = new ConnectionDetector(EditProfileActivity.this);
            if (cd.isConnectingToInternet()) {
                String deviceId = APIUtility.getDeviceId(EditProfileActivity.this);
                String userSession = mSessionManager.getUserToken();

                // The order is token, then device id, which is the array that
                // getEditExtendedProfileParameter receives in doInBackground.
                String[] params = {userSession, deviceId};
                new BackGroundTaskForGetExtendedEditProfile().execute(params);

            } else {
                // Without a connection no task runs, so the screen shows only the description and
                // the photos.
                AlertDialogManager.internetConnectionErrorAlertDialog(EditProfileActivity.this);
            }
        } else {
            addViews();
        }


    }

    /**
     * The order of the ids must match the slot order described for the arrays. If a line here is
     * swapped, a photo appears in the wrong slot and its tap opens the album for a different
     * index.
     */
    private void initViewsArrays() {
        imageContainerViews[0] = (ImageView) findViewById(R.id.profileImageView);
        imageContainerViews[1] = (ImageView) findViewById(R.id.firstImageView);
        imageContainerViews[2] = (ImageView) findViewById(R.id.secondImageView);
        imageContainerViews[3] = (ImageView) findViewById(R.id.thirdImageView);
        imageContainerViews[4] = (ImageView) findViewById(R.id.fourthImageView);
        imageContainerViews[5] = (ImageView) findViewById(R.id.fifthImageView);
        imageContainerViews[6] = (ImageView) findViewById(R.id.coverImageView);

        addImageViews[0] = (ImageView) findViewById(R.id.profileAddImageView);
        addImageViews[1] = (ImageView) findViewById(R.id.firstAddImageView);
        addImageViews[2] = (ImageView) findViewById(R.id.secondAddImageView);
        addImageViews[3] = (ImageView) findViewById(R.id.thirdAddImageView);
        addImageViews[4] = (ImageView) findViewById(R.id.fourthAddImageView);
        addImageViews[5] = (ImageView) findViewById(R.id.fifthAddImageView);
        addImageViews[6] = (ImageView) findViewById(R.id.coverAddImageView);

        replaceImageViews[0] = (ImageView) findViewById(R.id.profileReplaceImageView);
        replaceImageViews[1] = (ImageView) findViewById(R.id.firstReplaceImageView);
        replaceImageViews[2] = (ImageView) findViewById(R.id.secondReplaceImageView);
        replaceImageViews[3] = (ImageView) findViewById(R.id.thirdReplaceImageView);
        replaceImageViews[4] = (ImageView) findViewById(R.id.fourthReplaceImageView);
        replaceImageViews[5] = (ImageView) findViewById(R.id.fifthReplaceImageView);
        replaceImageViews[6] = (ImageView) findViewById(R.id.coverReplaceImageView);

        // Replace buttons start hidden. setBitmapToImageContainer shows one only for a slot whose
        // image finished loading or failed to load.
        for (int count = 0; count < replaceImageViews.length; count++) {
            replaceImageViews[count].setVisibility(View.GONE);
        }

    }

    /**
     * Only the add and replace overlays receive taps, and both are routed to this activity's
     * onClick. The image views themselves get no click listener.
     */
    private void initClicks() {
        for (int count = 0; count < imageContainerViews.length; count++) {
            addImageViews[count].setOnClickListener(this);
            replaceImageViews[count].setOnClickListener(this);
        }

    }

    View.OnClickListener editDoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabling the button blocks a second submission while the save chain runs. It is
            // re-enabled when the text is too long or a save request fails, because every other
            // path ends in finish().
            editDoneButton.setEnabled(false);
            // The reload flag is set before the length check, so a tap that is rejected for length
            // still marks the profile for reloading.
            SessionManager.getInstance(EditProfileActivity.this).setShouldReloadProfile(true);
            int currentLength = descripEditor.getText().toString().length();
            int remLength = CommonConstant.MAX_CHARACTERS_DESC - currentLength;
            // For example, 303 characters against a limit of 300 gives a remainder of -3. The
            // toast then shows and nothing is sent.
            if (remLength < 0) {
                Toast.makeText(EditProfileActivity.this, "Your description is too long", Toast.LENGTH_SHORT).show();
                editDoneButton.setEnabled(true);
            } else {
                if (SessionManager.getInstance(EditProfileActivity.this).shouldShowFirstTimeEditProfileTutorial()) {
                    SessionManager.getInstance(EditProfileActivity.this).setShouldShowFirstTimeEditProfileTutorial(false);
                }

                // Starts the save chain. Depending on the description, the chain may skip straight
                // to the extended-profile update.
                updateUserPersonalDescription();
            }

        }
    };

    /**
     * Reads the answers back from the views in questionViews. A spinner contributes the optionId
     * of its selected item, and the "Choose one" placeholder is skipped because its id is null. An
     * EditText contributes its text unless that text is empty. Each answer is stored under its
     * question id. Because blank answers are skipped, a field the user cleared sends nothing for
     * its question. Only updateExtendedValues is handed to the upload task.
     */
    private void updateExtendedProfile() {
        Map<String, String> updateExtendedValues = new HashMap<>();
        Map<String, MExtendedProfileSectionPreference> updateExtendedPreferences = new HashMap<>();
        for (Map.Entry<String, View> entry : questionViews.entrySet()) {
            View view = entry.getValue();
            MExtendedProfileSectionPreference mExtendedProfileSectionPreference = new MExtendedProfileSectionPreference();
            if (view instanceof Spinner) {
                // The cast holds because every spinner in questionViews uses a MySpinnerAdapter,
                // whose items are MEditExtendedProfileSectionQuestionOption objects.
                MEditExtendedProfileSectionQuestionOption mEditExtendedProfileSectionQuestionOption = (MEditExtendedProfileSectionQuestionOption) ((Spinner) entry.getValue()).getSelectedItem();
                String value = mEditExtendedProfileSectionQuestionOption.optionId;
                if (value != null) {
                    updateExtendedValues.put(entry.getKey(), value);
                    mExtendedProfileSectionPreference.type = "select";
                    mExtendedProfileSectionPreference.id = entry.getKey();
                    mExtendedProfileSectionPreference.options = mEditExtendedProfileSectionQuestionOption.optionText;
                    updateExtendedPreferences.put(entry.getKey(), mExtendedProfileSectionPreference);
                }
            } else {
                String value = (((EditText) entry.getValue()).getText()).toString();
                if (!TextUtils.isEmpty(value)) {
                    updateExtendedValues.put(entry.getKey(), value);
                    mExtendedProfileSectionPreference.type = "textarea";
                    mExtendedProfileSectionPreference.id = entry.getKey();
                    mExtendedProfileSectionPreference.options = value;
                    updateExtendedPreferences.put(entry.getKey(), mExtendedProfileSectionPreference);
                }

            }


        }

        // When there is no answer to send, the screen finishes here without a request and without
        // the profile refetch.
        if (updateExtendedValues.size() > 0) {
            final SessionManager mSessionManager = new SessionManager(EditProfileActivity.this);
            String deviceId = APIUtility.getDeviceId(EditProfileActivity.this);
            String userSession = mSessionManager.getUserToken();
            String[] params = {userSession, deviceId};
            BackgroundTaskForUpdateExtendedProfile backgroundTaskForUpdateExtendedProfile = new BackgroundTaskForUpdateExtendedProfile();
            // Must be called before execute, because doInBackground iterates over these values.
            backgroundTaskForUpdateExtendedProfile.setUpdateValues(updateExtendedValues);
            backgroundTaskForUpdateExtendedProfile.execute(params);
        } else {
            finish();
        }

    }

    /**
     * Builds one URL list in slot order and loads each URL into the ImageView at the same index. A
     * slot with a URL has both buttons hidden while it loads and shows the replace button
     * afterwards. A slot whose URL is null or empty shows the add button instead.
     */
    private void setBitmapToImageContainer() {
        SessionManager sessionManager = new SessionManager(this);
        //Add profile pic at the 0th index of the list
        //Add user uploaded pics
        //Add cover pic
        //Caution add in the same order as defined in imageContainerViews array
        List<String> userImages = sessionManager.getAllUserProfileImages();
        // The profile picture is inserted at the front and the cover is appended at the end. For
        // example, five uploaded photos give a seven-entry list whose indexes match
        // imageContainerViews 0 to 6.
        userImages.add(0, sessionManager.getUserProfilePic());
        userImages.add(sessionManager.getCoverPhoto());

        if (userImages != null && userImages.size() > 0) {
            for (int i = 0; i < userImages.size(); i++) {
                // A final copy of the loop index, because the anonymous listener runs after the
                // loop has moved on and needs its own slot number.
                final int imageOrder = i;
                if (userImages.get(i) != null && !userImages.get(i).isEmpty()) {
                    // Both the add and replace buttons stay hidden while an image loads. Replace
                    // appears after the load, or its failure. On cancel, neither button is shown
                    // for that slot.
                    ImageLoader.getInstance().displayImage(userImages.get(i), imageContainerViews[imageOrder], new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            addImageViews[imageOrder].setVisibility(View.GONE);
                            replaceImageViews[imageOrder].setVisibility(View.GONE);
                            imageContainerViews[imageOrder].setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            replaceImageViews[imageOrder].setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            addImageViews[imageOrder].setVisibility(View.GONE);
                            replaceImageViews[imageOrder].setVisibility(View.VISIBLE);
                            imageContainerViews[imageOrder].setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    // An empty slot keeps its container visible and offers only the add button.
                    addImageViews[imageOrder].setVisibility(View.VISIBLE);
                    replaceImageViews[imageOrder].setVisibility(View.GONE);
                    imageContainerViews[imageOrder].setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Turns the tapped add or replace button into a slot index from 0 to 6, and an id that is not
     * listed falls back to 0. The index is passed to AlbumActivity through the session rather than
     * through the Intent. The result does not come back through an activity result: onResume
     * checks the session's image-change flag instead.
     */
    @Override
    public void onClick(View v) {
        SessionManager mSessionManager = new SessionManager(this);
        int imageIndex = 0;
        if (v.getId() == R.id.profileAddImageView || v.getId() == R.id.profileReplaceImageView) {
            imageIndex = 0;
        } else if (v.getId() == R.id.firstAddImageView || v.getId() == R.id.firstReplaceImageView) {
            imageIndex = 1;
        } else if (v.getId() == R.id.secondAddImageView || v.getId() == R.id.secondReplaceImageView) {
            imageIndex = 2;
        } else if (v.getId() == R.id.thirdAddImageView || v.getId() == R.id.thirdReplaceImageView) {
            imageIndex = 3;
        } else if (v.getId() == R.id.fourthAddImageView || v.getId() == R.id.fourthReplaceImageView) {
            imageIndex = 4;
        } else if (v.getId() == R.id.fifthAddImageView || v.getId() == R.id.fifthReplaceImageView) {
            imageIndex = 5;
        } else if (v.getId() == R.id.coverAddImageView || v.getId() == R.id.coverReplaceImageView) {
            imageIndex = 6;
        }
        mSessionManager.setImageIndex(imageIndex);
        Intent mIntent = new Intent(EditProfileActivity.this, AlbumActivity.class);
        startActivity(mIntent);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // A photo chosen in AlbumActivity shows in its slot on return.
        if (new SessionManager(this).isImageChange()) {
            setBitmapToImageContainer();
        }
    }

    private TextView tvRemainingCharacters;

    /**
     * Decides whether the description needs to be posted by comparing the editor with aboutUser,
     * the value read from the session in onCreate. Non-empty text equal to the saved text skips
     * the post and goes straight to the extended update. Non-empty text that differs, or that has
     * no saved text to compare with, is posted. An empty editor with a saved description skips the
     * post, so the saved text stays. An empty editor with nothing saved posts an empty string.
     */
    private void updateUserPersonalDescription() {
        final SessionManager mSessionManager = new SessionManager(EditProfileActivity.this);
        String description = descripEditor.getText().toString();
        if (!TextUtils.isEmpty(description)) {
            if (!TextUtils.isEmpty(aboutUser)) {
                if (description.equals(aboutUser)) {
                    updateExtendedProfile();
                } else {
                    String deviceId = APIUtility.getDeviceId(EditProfileActivity.this);
                    String userSession = mSessionManager.getUserToken();
                    // The session copy is updated before the request runs. If the post fails,
                    // onPostExecute puts the previous description back.
                    mSessionManager.setUserAbout(description);
                    // The order is token, device id, then description, which must match
                    // params[0..2] in the task's doInBackground.
                    String[] params = {userSession, deviceId, description};
                    new BackgroundTaskForUpdatePersonalDescription().execute(params);
                }
            } else {
                String deviceId = APIUtility.getDeviceId(EditProfileActivity.this);
                String userSession = mSessionManager.getUserToken();
                // With no saved description there is nothing to compare, so any non-empty text is
                // posted. The session is updated first here as well.
                mSessionManager.setUserAbout(description);
                String[] params = {userSession, deviceId, description};
                new BackgroundTaskForUpdatePersonalDescription().execute(params);
            }

        } else {
            if (aboutUser != null && aboutUser.length() > 0) {
                updateExtendedProfile();
            } else {
                String deviceId = APIUtility.getDeviceId(EditProfileActivity.this);
                String userSession = mSessionManager.getUserToken();
                // Both the editor and the saved value are empty here, and an empty description is
                // still posted to start the chain.
                description = "";
                mSessionManager.setUserAbout(description);
                String[] params = {userSession, deviceId, description};
                new BackgroundTaskForUpdatePersonalDescription().execute(params);
            }


        }


    }


    /**
     * First link of the save chain: post the description, then update the extended profile, then
     * refetch it, then finish. A request that gets no answer ends the chain in saveFailed.
     */
    private class BackgroundTaskForUpdatePersonalDescription extends AsyncTask<String, Void, Void> {

        /**
         * Each task instance holds its own APIUtility, together with the request pairs and the raw
         * reply.
         */
        APIUtility mAPIUtility = new APIUtility();
        private String uploadResponse;
        private List<NameValuePair> uploadNameValuePairList;

        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog may already be showing, and reusing it keeps the chain under a single
            // dialog.
            if (mDialog == null) {

                mDialog = APIUtility.GetProcessDialog(EditProfileActivity.this);
                mDialog.setMessage("Please wait...");
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                String[] uploadParameter = {params[0], params[1], params[2]};
                uploadNameValuePairList = mAPIUtility.getParameterForUpdateUserPersonalDescription(uploadParameter);
                // Any reply that is not null counts as success in onPostExecute, whatever its
                // content. A null reply, or an exception caught below, leaves uploadResponse null
                // and takes the failure path.
                uploadResponse = mAPIUtility.makeHttpRequest(CommonConstant.EDIT_PROFILE_ENDPOINT, "POST", uploadNameValuePairList);
                Log.d(TAG, "BackgroundTaskForUpdatePersonalDescription  uploadResponse   " + uploadResponse);
            } catch (Exception e) {
                Log.e(TAG, "BackgroundTaskForUpdatePersonalDescription doInBackground " + e);
            }
            return null;
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (uploadResponse == null) {
                // The server still has the previous description, so the session gets it back.
                new SessionManager(EditProfileActivity.this).setUserAbout(aboutUser);
                saveFailed();
                return;
            }
            updateExtendedProfile();
        }
    }

    /**
     * A save request that got no answer: the dialog closes and the screen stays open with the
     * user's edits, so Done can be pressed again.
     */
    private void saveFailed() {
        // The null check is needed because a failure can arrive after another path has already
        // dismissed and cleared the dialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // Undoes the disabling done in the Done listener, so that the user can retry with the
        // edits still in place.
        editDoneButton.setEnabled(true);
        AlertDialogManager.internetConnectionErrorAlertDialog(EditProfileActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Loads the questionnaire once, when the screen is created. Its onPostExecute hands the result
     * to addViews on the main thread.
     */
    private class BackGroundTaskForGetExtendedEditProfile extends AsyncTask<String, Void, Void> {
        APIUtility mAPIUtility = new APIUtility();

        private String editExtendedProfileData;
        private List<NameValuePair> getEditExtendedProfileParams;

        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the save tasks, this task creates a dialog without checking for one, because
            // it runs first while mDialog is still null.
            mDialog = APIUtility.GetProcessDialog(EditProfileActivity.this);
            mDialog.setMessage("Please wait...");
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                getEditExtendedProfileParams = mAPIUtility.getEditExtendedProfileParameter(params);
                editExtendedProfileData = mAPIUtility.makeHttpRequest(CommonConstant.GET_EDIT_EXTENDED_PROFILE_ENDPOINT, "POST", getEditExtendedProfileParams);
                Log.d("EditExtendedProfile", editExtendedProfileData);
                Gson gson = new Gson();
                // If the request or parsing throws, editExtendedProfile stays null: the user is
                // told, and addViews adds no questions.
                editExtendedProfile = gson.fromJson(editExtendedProfileData, MEditExtendedProfile.class);
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed before the error alert, so the alert is not left behind an open
            // progress dialog.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (editExtendedProfile == null) {
                AlertDialogManager.internetConnectionErrorAlertDialog(EditProfileActivity.this);
            }
            // Called even after a failure, in which case addViews finds a null profile and adds
            // nothing.
            addViews();
        }
    }

    private void addViews() {
        // The inflater is stored in a field because addSections and addQuestions reuse it for
        // every row. It comes from the application context, not from the activity.
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (editExtendedProfile != null && editExtendedProfile.sections != null) {
            for (MEditExtendedProfileSection mEditExtendedProfileSection : editExtendedProfile.sections) {
                addSections(mEditExtendedProfileSection);
            }
        }
    }

    /**
     * The section header is added before its questions. The layout therefore lists each header
     * followed directly by that section's questions, in server order.
     */
    private void addSections(MEditExtendedProfileSection mEditExtendedProfileSection) {
        View view = inflater.inflate(R.layout.layout_edit_profile_section, null);
        TextView sectionName = (TextView) view.findViewById(R.id.tv_section_name);
        sectionName.setText(Utility.normalizeString(mEditExtendedProfileSection.sectionName));
        linearLayout.addView(view);

        for (MEditExtendedProfileSectionQuestion mEditExtendedProfileSectionQuestion : mEditExtendedProfileSection.questions) {
            addQuestions(mEditExtendedProfileSectionQuestion);
        }
    }

    /**
     * Only "select" gives a spinner, and any other controlType gives a text area. A "select"
     * question with an empty options list is inflated but never added or recorded, so it has no
     * label, no row and no answer. Views that are added are appended straight to linearLayout,
     * after the header of their section.
     */
    private void addQuestions(MEditExtendedProfileSectionQuestion mEditExtendedProfileSectionQuestion) {
        boolean addedView = false;
        View view;
        if (mEditExtendedProfileSectionQuestion.controlType.equals("select")) {
            if (mEditExtendedProfileSectionQuestion.options.size() > 0) {
                addedView = true;
                view = inflater.inflate(R.layout.layout_edit_profile_question_select, null);
                Spinner spinner = (Spinner) view.findViewById(R.id.sp_option);
                // Creating the adapter inserts the "Choose one" entry at index 0 of the options
                // list. getAnswerIndex is called after this, so the index it returns already
                // counts that entry.
                spinner.setAdapter(new MySpinnerAdapter(this, R.layout.layout_custom_spinner, mEditExtendedProfileSectionQuestion.options));
                spinner.setBackgroundColor(Color.WHITE);
                if (!mEditExtendedProfileSectionQuestion.userpref.isEmpty()) {
                    // Only the first saved preference is used. For example, options A (id "5") and
                    // B (id "7") with userpref ["7"] become [Choose one, A, B], and index 2
                    // selects B. An id that matches nothing gives -1.
                    spinner.setSelection(getAnswerIndex(mEditExtendedProfileSectionQuestion.options, mEditExtendedProfileSectionQuestion.userpref.get(0)));
                }

                questionViews.put(mEditExtendedProfileSectionQuestion.id, spinner);
                questionOptions.put(mEditExtendedProfileSectionQuestion.id, mEditExtendedProfileSectionQuestion.options);
            } else {
                view = inflater.inflate(R.layout.layout_edit_profile_question_select, null);
            }

        } else {
            addedView = true;
            view = inflater.inflate(R.layout.layout_edit_profile_question_text_area, null);
            EditText editText = (EditText) view.findViewById(R.id.ed_answer);
            editText.setHint(Utility.normalizeString(mEditExtendedProfileSectionQuestion.description));
            InputFilter[] fArray = new InputFilter[1];
            // maxLength arrives as a string and must parse as an integer. The resulting filter
            // stops typing beyond it, so these fields have no counter like the one on the
            // description.
            fArray[0] = new InputFilter.LengthFilter(Integer.parseInt(mEditExtendedProfileSectionQuestion.maxLength));
            editText.setFilters(fArray);
            editText.setBackgroundColor(Color.WHITE);
            if (!mEditExtendedProfileSectionQuestion.userpref.isEmpty()) {
                // A text answer is filled in from the first saved preference, if there is one.
                editText.setText(mEditExtendedProfileSectionQuestion.userpref.get(0));
            }
            questionViews.put(mEditExtendedProfileSectionQuestion.id, editText);
        }

        // The question label and the row are added only when an answer view was created above.
        if (addedView) {
            TextView question = (TextView) view.findViewById(R.id.tv_question);
            question.setText(mEditExtendedProfileSectionQuestion.question);

            linearLayout.addView(view);
        }


    }

    /**
     * ArrayAdapter keeps a reference to the list passed to super, so the entry inserted afterwards
     * is also counted by getCount and returned by getItem. The same row layout and the option's
     * text are used for both the closed spinner and its dropdown.
     */
    public class MySpinnerAdapter extends ArrayAdapter<MEditExtendedProfileSectionQuestionOption> {

        private List<MEditExtendedProfileSectionQuestionOption> editExtendedProfileSectionQuestionOptions;

        public MySpinnerAdapter(Context ctx, int txtViewResourceId, List<MEditExtendedProfileSectionQuestionOption> editExtendedProfileSectionQuestionOptions) {
            super(ctx, txtViewResourceId, editExtendedProfileSectionQuestionOptions);
            // The list passed in is modified: an empty "Choose one" entry is put first
            editExtendedProfileSectionQuestionOptions.add(0, createEmptySelection());
            this.editExtendedProfileSectionQuestionOptions = editExtendedProfileSectionQuestionOptions;
        }

        private MEditExtendedProfileSectionQuestionOption createEmptySelection() {
            MEditExtendedProfileSectionQuestionOption emptySelection = new MEditExtendedProfileSectionQuestionOption();
            // The null id is what updateExtendedProfile and getAnswerIndex use to recognise this
            // entry and skip it.
            emptySelection.setOptionId(null);
            emptySelection.setOptionText("Choose one");
            return emptySelection;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Inflates a new row on every call and ignores convertView. The text is looked up by
         * position in the shared list, which includes the placeholder at 0.
         */
        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {
            View mySpinner = getLayoutInflater().inflate(
                    R.layout.layout_custom_spinner, parent, false);
            TextView tvOption = (TextView) mySpinner.findViewById(R.id.tv_option);
            tvOption.setText(editExtendedProfileSectionQuestionOptions.get(position).optionText);
            return mySpinner;
        }
    }

    /**
     * A linear search that returns the position of the first option whose non-null id equals
     * selectedId, or -1 when none matches. For example, for [Choose one(null), A("5"), B("7")] and
     * "5", it skips the null id and returns 1.
     */
    private int getAnswerIndex(List<MEditExtendedProfileSectionQuestionOption> editExtendedProfileSectionQuestionOptions, String selectedId) {
        int i = 0;
        for (MEditExtendedProfileSectionQuestionOption mEditExtendedProfileSectionQuestionOption : editExtendedProfileSectionQuestionOptions) {
            if (mEditExtendedProfileSectionQuestionOption.optionId != null && mEditExtendedProfileSectionQuestionOption.optionId.equals(selectedId)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * The second link of the save chain. It posts the questionnaire answers and then refetches the
     * extended profile before the screen finishes.
     */
    private class BackgroundTaskForUpdateExtendedProfile extends AsyncTask<String, Void, Void> {

        APIUtility mAPIUtility = new APIUtility();
        private String updateResponse;
        private List<NameValuePair> updateValuePairList;
        private Map<String, String> updateValues;

        public void setUpdateValues(Map<String, String> updateValues) {
            this.updateValues = updateValues;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (mDialog == null) {

                mDialog = APIUtility.GetProcessDialog(EditProfileActivity.this);
                mDialog.setMessage("Please wait...");
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // The base pairs come from the token and the device id. Each answer is then
                // appended as a pair named by its question id, so {"12": "34"} adds the pair 12=34
                // to the request.
                String[] uploadParameter = {params[0], params[1]};
                updateValuePairList = mAPIUtility.getParameterForUpdateExtendedProfile(uploadParameter);
                for (Map.Entry<String, String> entry : updateValues.entrySet()) {
                    updateValuePairList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                updateResponse = mAPIUtility.makeHttpRequest(CommonConstant.EDIT_EXTENDED_PROFILE_ENDPOINT, "POST", updateValuePairList);
                Log.d(TAG, "BackgroundTaskForUpdateExtendedProfile  uploadResponse   " + updateResponse
                );
            } catch (Exception e) {
                Log.e(TAG, "BackgroundTaskForUpdateExtendedProfile doInBackground " + e);
            }
            return null;
        }


        /**
         * Once the update is answered, the profile is refetched and stored in the session, then
         * the dialog is closed and the screen finishes.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null reply means the request threw or returned nothing. The chain stops in
            // saveFailed, and the screen stays open with the edits.
            if (updateResponse == null) {
                saveFailed();
                return;
            }
            // An anonymous subclass, so that the refetched extendedProfile it inherits can be
            // stored in the session once its own onPostExecute has run. The dialog is dismissed
            // and the screen finishes only after that.
            BackgroundTaskGetExtendedProfile backgroundTaskGetExtendedProfile = new BackgroundTaskGetExtendedProfile(EditProfileActivity.this) {
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    try {
                        SessionManager.getInstance(EditProfileActivity.this).setExtendedProfile(extendedProfile);

                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // Runs with an empty argument array, because this refetch task receives no parameters
            // here.
            backgroundTaskGetExtendedProfile.execute(new String[0]);

        }


    }

}
