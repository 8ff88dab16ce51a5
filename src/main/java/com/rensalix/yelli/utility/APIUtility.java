package com.rensalix.yelli.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;

import com.rensalix.yelli.R;
import com.rensalix.yelli.widgets.LoadingLayerDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Talks to the backend: form-encoded requests, the parameter lists of each endpoint, the device id
 * and the progress dialog the background tasks show. Every parameter builder takes the values in
 * the order its callers pass them and returns a list that callers may extend.
 */
public class APIUtility {

    private static final String TAG = "APIUtility";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public APIUtility() {
    }

    /**
     * Sends the parameters form-encoded in UTF-8 (in the body for POST, in the query otherwise)
     * and returns the answer's body. Any I/O error is logged and gives null, because several
     * callers run this without a try.
     */
    public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String form = encodeForm(params);
            if (!"POST".equals(method) && form.length() > 0) {
                url = url + "?" + form;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                byte[] body = form.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            return new String(readBytes(in), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        in.close();
        return buffer.toByteArray();
    }

    private static String encodeForm(List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value (the optional time of getUserLikedParameter) is sent empty.
                String value = pair.getValue() == null ? "" : pair.getValue();
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return form.toString();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The current time in GMT, formatted "yyyy-MM-dd HH:mm:ss".
     */
    public String getCurrentGmtTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static LoadingLayerDialog GetProcessDialog(Activity activity) {
        return new LoadingLayerDialog(activity);
    }

    public static LoadingLayerDialog GetProcessDialog(Activity activity, String message) {
        LoadingLayerDialog dialog = new LoadingLayerDialog(activity);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Shows an alert whose OK button finishes the activity.
     */
    public void displayMessageAndExit(final Activity activity, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.okbuttontext), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Pairs the given names with the values in order, as a mutable list.
     */
    private static List<NameValuePair> pairs(String[] names, String[] values) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i < names.length; i++) {
            list.add(new BasicNameValuePair(names[i], values[i]));
        }
        return list;
    }

    // {token, deviceId}: getAccountStatus, getPreferences, deactivateAccount
    public List<NameValuePair> getBasicParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId"}, values);
    }

    // {token, deviceId, gmt time or null}: getProfileMatches
    public List<NameValuePair> getUserLikedParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "datetime"}, values);
    }

    // {token, deviceId}: findMatches
    public List<NameValuePair> getFindMatchParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId"}, values);
    }

    // {token, deviceId, candidate fbId, "1" like or "2" pass}: inviteAction
    public List<NameValuePair> getLikeOrPassParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId", "action"}, values);
    }

    // {token, deviceId, fbId}: getProfile
    public List<NameValuePair> getUserProfileParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId"}, values);
    }

    // {token, deviceId, fbId}: getExtendedUserProfile
    public List<NameValuePair> getExtendedProfileParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId"}, values);
    }

    // {token, deviceId}: getEditExtendedProfile
    public List<NameValuePair> getEditExtendedProfileParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId"}, values);
    }

    // {token, deviceId}: editExtendedProfile; the caller appends one <questionId>=<answer> pair per
    // answered question.
    public List<NameValuePair> getParameterForUpdateExtendedProfile(String[] values) {
        return pairs(new String[] {"token", "deviceId"}, values);
    }

    // {token, deviceId, about text}: editProfile
    public List<NameValuePair> getParameterForUpdateUserPersonalDescription(String[] values) {
        return pairs(new String[] {"token", "deviceId", "persDesc"}, values);
    }

    // {token, deviceId, ethnicity}: getFlag
    public List<NameValuePair> getFlagParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "ethnicity"}, values);
    }

    // {token, deviceId}: logout
    public List<NameValuePair> getLogOutParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId"}, values);
    }

    // {token, deviceId, latitude, longitude}: updateLocation
    public List<NameValuePair> getUserLocationParams(String[] values) {
        return pairs(new String[] {"token", "deviceId", "lat", "lon"}, values);
    }

    // {token, deviceId, own fbId}: updateSession
    public List<NameValuePair> getUpdateTokenParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId"}, values);
    }

    // {token, deviceId, reported fbId}: reportUser (the fbId stays at index 2)
    public List<NameValuePair> getReportingUserParameters(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId"}, values);
    }

    // {token, deviceId, match fbId}: deleteMatch (the fbId stays at index 2)
    public List<NameValuePair> getDeleteMatchParameters(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId"}, values);
    }

    // {token, deviceId, match fbId, block flag "5"}: blockUser
    public List<NameValuePair> getBlockMatchParameters(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId", "flag"}, values);
    }

    // {fbId, fbToken, deviceId, deviceType, pushToken, authType, firstName, gender, birthday,
    // location}: login
    public List<NameValuePair> getLoginParameter(String[] values) {
        return pairs(new String[] {"fbId", "fbToken", "deviceId", "deviceType", "pushToken", "authType", "firstName",
                "gender", "birthday", "location"}, values);
    }

    // {token, deviceId, receiver fbId, message}: sendMessage
    public List<NameValuePair> getSendMessageParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId", "message"}, values);
    }

    // {token, deviceId, friend fbId}: getChatHistory, setChatMessageRead
    public List<NameValuePair> getChatHistoryParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "fbId"}, values);
    }

    // {token, deviceId, slot index "0".."6", base64 image}: uploadImage
    public List<NameValuePair> getUploadImageParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "imageIndex", "image"}, values);
    }

    // {token, deviceId, sex, prSex, prLAge, prUAge, prRad}: updatePreferences
    public List<NameValuePair> getUpdatePreferencesParameter(String[] values) {
        return pairs(new String[] {"token", "deviceId", "sex", "prSex", "prLAge", "prUAge", "prRad"}, values);
    }

}
