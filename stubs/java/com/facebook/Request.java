// Stand-in for the Facebook Android SDK 3.x com.facebook.Request: a Graph API request answered without
// network from the signed-in test user's Graph data in stubs/facebook/graph.json (read relative to the
// working directory, the project root). Photo "source"/"picture" values there are paths relative to
// stubs/facebook/ and are handed out as absolute file:// URLs. "/me/permissions" is answered from the
// session's current permissions. The callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

public class Request {

    static final String GRAPH_DIR = "stubs/facebook";

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * The parameters and httpMethod arguments are ignored in this stub, unlike the SDK's Request,
     * which sends the parameters with the request using the given HTTP method.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /**
     * Here the answer, including reading graph.json, is built synchronously on the calling thread
     * before anything is posted, and nothing is returned. The SDK instead runs the request on a
     * background task and returns that RequestAsyncTask.
     */
    public void executeAsync() {
        final Response response = answer();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(response);
                }
            });
        }
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("An active access token must be used to query information."));
        }
        String path = graphPath.startsWith("/") ? graphPath : "/" + graphPath;
        try {
            JSONObject body;
            if (path.equals("/me/permissions")) {
                JSONArray data = new JSONArray();
                for (String permission : session.getPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
                body = new JSONObject().put("data", data);
            } else {
                JSONObject graph = readGraph();
                if (!graph.has(path)) {
                    return new Response(null, new FacebookRequestError("Unknown path components: " + path));
                }
                body = new JSONObject(graph.getJSONObject(path).toString());
                toFileUrls(body);
            }
            final JSONObject inner = body;
            return new Response(new GraphObject() {
                @Override
                public JSONObject getInnerJSONObject() {
                    return inner;
                }
            }, null);
        } catch (IOException | JSONException e) {
            return new Response(null, new FacebookRequestError(e.toString()));
        }
    }

    static JSONObject readGraph() throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(new File(GRAPH_DIR, "graph.json").toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void toFileUrls(Object node) throws JSONException {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                toFileUrls(array.get(i));
            }
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if ((key.equals("source") || key.equals("picture")) && value instanceof String
                        && !((String) value).contains("://")) {
                    object.put(key, "file://" + new File(GRAPH_DIR, (String) value).getAbsolutePath());
                } else {
                    toFileUrls(value);
                }
            }
        }
    }
}
