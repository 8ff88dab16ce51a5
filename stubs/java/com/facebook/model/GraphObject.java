// Stand-in for the Facebook Android SDK 3.x com.facebook.model.GraphObject: the JSON body of a Graph answer.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

    JSONObject getInnerJSONObject();
}
