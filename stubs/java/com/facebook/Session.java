// Stand-in for the Facebook Android SDK 3.x com.facebook.Session: a sign-in session without network or
// login screen. A session opens at once when asked, with a fresh access token and the initial grants of
// the test user's "/me/permissions" in stubs/facebook/graph.json; requestNewReadPermissions grants what is
// asked. State changes are reported to the added callbacks and to the callback of the request that caused
// them (once), always posted to the main thread. saveSession/restoreSession keep the state in a Bundle.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

    private static final String SAVED_SESSION_KEY = "com.facebook.Session.saved";

    private static volatile Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {

        final List<String> permissions;
        StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens the active session (a new one when there is none or it is closed) and reports OPENED. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        if (session == null || session.isClosed()) {
            session = new Session(activity);
            setActiveSession(session);
        }
        session.open(callback);
        return session;
    }

    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        Bundle saved = bundle.getBundle(SAVED_SESSION_KEY);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved.getString("state"));
        session.accessToken = saved.getString("accessToken");
        session.permissions.addAll(saved.getStringArrayList("permissions"));
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session == null) {
            return;
        }
        Bundle saved = new Bundle();
        synchronized (session) {
            saved.putString("state", session.state.name());
            saved.putString("accessToken", session.accessToken);
            saved.putStringArrayList("permissions", new ArrayList<String>(session.permissions));
        }
        bundle.putBundle(SAVED_SESSION_KEY, saved);
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** No login screen is ever started, so there is no result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public synchronized boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public synchronized boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        synchronized (this) {
            if (!isOpened()) {
                throw new UnsupportedOperationException("Session: new permissions can only be requested for an open session.");
            }
            for (String permission : newPermissionsRequest.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            state = SessionState.OPENED_TOKEN_UPDATED;
        }
        report(SessionState.OPENED_TOKEN_UPDATED, newPermissionsRequest.callback);
    }

    public void closeAndClearTokenInformation() {
        synchronized (this) {
            accessToken = null;
            permissions.clear();
        }
        close();
    }

    public void close() {
        synchronized (this) {
            if (isClosed()) {
                return;
            }
            state = SessionState.CLOSED;
        }
        report(SessionState.CLOSED, null);
    }

    /** Opens a session that is not open yet; an open one only answers the caller with its state. */
    private void open(StatusCallback callback) {
        boolean opening;
        SessionState current;
        synchronized (this) {
            opening = !isOpened();
            if (opening) {
                permissions.clear();
                permissions.addAll(initialPermissions());
                accessToken = "EAAB" + UUID.randomUUID().toString().replace("-", "");
                state = SessionState.OPENED;
            }
            current = state;
        }
        if (opening) {
            report(current, callback);
        } else if (callback != null) {
            post(callback, current);
        }
    }

    /** The permissions granted in the test user's "/me/permissions" entry of graph.json. */
    private static List<String> initialPermissions() {
        List<String> granted = new ArrayList<String>();
        try {
            JSONArray data = Request.readGraph().getJSONObject("/me/permissions").getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                if ("granted".equals(entry.optString("status"))) {
                    granted.add(entry.getString("permission"));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Facebook stand-in: cannot read " + Request.GRAPH_DIR + "/graph.json", e);
        }
        return granted;
    }

    /** Posts the new state to every added callback and to the requester's callback. */
    private void report(SessionState newState, StatusCallback requestCallback) {
        List<StatusCallback> targets;
        synchronized (callbacks) {
            targets = new ArrayList<StatusCallback>(callbacks);
        }
        if (requestCallback != null && !targets.contains(requestCallback)) {
            targets.add(requestCallback);
        }
        for (StatusCallback callback : targets) {
            post(callback, newState);
        }
    }

    private void post(final StatusCallback callback, final SessionState reportedState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, reportedState, null);
            }
        });
    }
}
