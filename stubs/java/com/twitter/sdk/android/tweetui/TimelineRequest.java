// Stand-in for Twitter Kit's tweet UI: fetches one timeline page over HTTP from the Twitter API
// host (https://api.twitter.com/1.1/...) and reads the tweets' id and text from its JSON array.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class TimelineRequest {

    static final String API_BASE_URL = "https://api.twitter.com/1.1/";

    private TimelineRequest() {
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Tweet> fetchTweets(String url) throws IOException {
        // Sends the call with no OAuth authorization, whereas Twitter Kit signs every API request
        // with a guest or user token.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            JSONArray array = new JSONArray(body.toString("UTF-8"));
            List<Tweet> tweets = new ArrayList<Tweet>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String text = item.has("full_text") ? item.optString("full_text") : item.optString("text");
                tweets.add(new Tweet(item.optLong("id"), text));
            }
            return tweets;
        } catch (JSONException e) {
            throw new IOException("Not a tweet array: " + url, e);
        } finally {
            connection.disconnect();
        }
    }
}
