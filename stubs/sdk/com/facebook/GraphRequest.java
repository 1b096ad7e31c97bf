// Stand-in for Facebook's GraphRequest (com.facebook): the me request, answered on the main looper
// with the requested fields ("fields" parameter, default id,name) of the account the access token
// belongs to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                // "picture.width(200)" asks for the picture field at a given size.
                String name = field.trim().split("[.(]")[0];
                if (name.equals("id")) {
                    me.put("id", accessToken.userId);
                } else if (name.equals("name")) {
                    me.put("name", accessToken.name);
                } else if (name.equals("email")) {
                    me.put("email", accessToken.email);
                } else if (name.equals("picture")) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.pictureUrl)));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }
}
