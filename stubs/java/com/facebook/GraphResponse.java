// Stand-in for the Facebook Android SDK: GraphResponse, the parsed JSON answer of a Graph
// request (null when the request failed or the answer was not a JSON object).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public final JSONObject getJSONObject() {
        return jsonObject;
    }
}
