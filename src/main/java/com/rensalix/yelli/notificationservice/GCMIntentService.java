/*
 * Handles each incoming push intent on the IntentService worker thread and turns it into a system
 * notification. The GoogleCloudMessaging message type picks the case: send errors and server
 * deletions are shown as the bundle's text under the app name. Regular messages take their text,
 * title, sender id and action from the extras, and load a large avatar from a Graph picture URL
 * built from the sender id. sendNotification then picks the target activity from the same action
 * value, attaches the extras and posts the notification. The wakeful intent is completed after
 * every intent, whatever its type.
 */
package com.rensalix.yelli.notificationservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.rensalix.yelli.R;
import com.rensalix.yelli.constants.CommonConstant;
import com.rensalix.yelli.activities.ChatActivity;
import com.rensalix.yelli.activities.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GCMIntentService extends IntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // IntentService uses this string only to name its worker thread.
        super("GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty or absent extras skip all notification work but still fall through to
        // completeWakefulIntent.
        if (extras != null && !extras.isEmpty()) { // has effect of
            // unparcelling Bundle
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // Error and deletion notifications put the whole bundle's toString into the text, with
            // the app name as title.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification(this, "Send error: " + extras.toString(), getString(R.string.app_name), icon, extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(this, "Deleted messages on server: " + extras.toString(), getString(R.string.app_name),
                        icon, extras);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "push log Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                String content = null;
                String user = null;
                String sfid = null;
                String action = null;
                if (extras != null) {
                    // A missing key leaves its value null; a null sfid is formatted into the URL
                    // as the text "null".
                    sfid = extras.getString("sfid");
                    content = extras.getString("payload");
                    user = extras.getString("sname");
                    action = extras.getString("action");
                }
                // loadImageSync blocks until the picture is fetched, and returns null when loading
                // fails.
                Bitmap friendPicture =
                        ImageLoader.getInstance().loadImageSync(
                                String.format("https://graph.facebook.com/%s/picture?type=large", sfid));
                // Fall back to the app icon when no avatar was loaded or the action is "4"
                if (friendPicture != null && !"4".equals(action)) {
                    sendNotification(this, content, user, friendPicture, extras);
                } else {
                    sendNotification(this, content, user, icon, extras);
                }
                Log.i(TAG, "push log Received: " + extras.toString());
            }
        }

        // Reached on every path, including empty extras and unrecognised message types, so each
        // wakeful intent started for this service is completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Posts a notification that opens the main screen for action "4" and the chat screen otherwise.
     */
    private void sendNotification(Context ctx, String msg, String user, Bitmap pic, Bundle extras) {
        Log.i(TAG, "push log sendNotification  msg " + msg);
        Class<?> activityClass = null;
        // extras is never null here, because onHandleIntent calls this only after its own null and
        // empty check.
        if ("4".equals(extras.getString("action"))) {
            activityClass = MainActivity.class;
        } else {
            activityClass = ChatActivity.class;
        }
        Intent intent = new Intent(ctx, activityClass);
        // Writes into the caller's own Bundle, then attaches that whole bundle so the opened
        // activity can read the push fields and the marker "2".
        extras.putString(CommonConstant.CHECK_FOR_PUSH_OR_NOT, "2");
        intent.putExtra("PUSH_MESSAGE_BUNDLE", extras);
        // If the target activity is already in the task, activities above it are cleared; if it is
        // on top, it gets the intent through onNewIntent instead of a second instance being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // Only logs ChatActivity's declared parent; the result plays no part in the pending
            // intent built below.
            Log.d("TASK STACK", NavUtils.getParentActivityIntent(ctx, ChatActivity.class).toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The back stack comes from MainActivity's declared parents. Request code 0 with
        // FLAG_ONE_SHOT means the intent fires at most once; FLAG_UPDATE_CURRENT puts this push's
        // extras into a pending intent still left from an earlier push.
        PendingIntent pIntent =
                TaskStackBuilder.create(ctx).addParentStack(MainActivity.class).addNextIntent(intent)
                        .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel removes the notification when it is tapped; pic is either the loaded
        // avatar or the launcher icon.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher).setLargeIcon(pic)
                        .setContentTitle(user).setContentText(msg).setContentIntent(pIntent).setAutoCancel(true);

        NotificationManager notificationmanager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        Notification n = builder.build();

        // The defaults are ORed in after build, so the system sound and vibration are added
        // without clearing any defaults the builder set.
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;

        // The fixed id 0 makes each new push replace the notification on screen rather than add
        // another.
        notificationmanager.notify(0, n);
    }

}
