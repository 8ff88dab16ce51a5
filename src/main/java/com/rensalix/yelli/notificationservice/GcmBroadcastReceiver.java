package com.rensalix.yelli.notificationservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.rensalix.yelli.activities.MainActivity;
import com.rensalix.yelli.event.UpdateLastMessageEvent;
import com.rensalix.yelli.event.UpdateMatchMessageCountEvent;
import com.rensalix.yelli.event.UpdateMatchedDataEvent;
import com.rensalix.yelli.event.UpdateMessageOnChatScreenEvent;
import com.rensalix.yelli.pojo.CurrentMatchData;
import com.rensalix.yelli.tasks.BackgroundTaskGetCurrentMatch;
import com.rensalix.yelli.utility.SessionManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the push intent (com.google.android.c2dm.intent.RECEIVE). GCMIntentService posts the
 * notification while a wake lock is held; the app's state follows the push through sticky events,
 * which MainActivity and ChatActivity take up when they are started. A chat message (extras sfid,
 * sname, payload) updates the match's unread count, last message and open chat; action "4" is a new
 * match, fetched from the server and handed to MainActivity.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(context).getMessageType(intent);
        if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            if ("4".equals(extras.getString("action"))) {
                new BackgroundTaskGetCurrentMatch(context.getApplicationContext()) {

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        if (currentMatch != null && currentMatch.getErrFlag() == 0) {
                            EventBus.getDefault().postSticky(new UpdateMatchedDataEvent(currentMatch));
                        }
                    }
                }.execute();
            } else {
                long time = System.currentTimeMillis();
                ChatMessage chatMessage = new ChatMessage(extras.getString("sfid"), extras.getString("payload"),
                        String.valueOf(time));
                // The stored last message belongs to the current match (MessagesActivity shows it in that
                // match's row); without a loaded match the sender is taken to be the match.
                CurrentMatchData match = MainActivity.currentMatchData;
                if (match == null || match.getFacebookId().equals(chatMessage.getStrSenderId())) {
                    new SessionManager(context).setLastMessage(chatMessage.getStrSenderId(), chatMessage.getStrMessage(), time);
                }
                EventBus.getDefault().postSticky(new UpdateMatchMessageCountEvent(chatMessage));
                EventBus.getDefault().postSticky(new UpdateLastMessageEvent(chatMessage));
                EventBus.getDefault().postSticky(new UpdateMessageOnChatScreenEvent(chatMessage));
            }
        }
        // The service shows the notification and releases the wake lock when it is done.
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
