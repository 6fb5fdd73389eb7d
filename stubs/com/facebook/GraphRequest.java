// Stand-in for Facebook's Graph API "me" request: it answers from the profile the user logged in with.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers with the fields that "fields" asks for, e.g. "email,name,picture.width(128)". */
    public void executeAsync() {
        // Unlike the Facebook SDK, which sends the request and calls back later, this stub calls
        // the callback before executeAsync returns.
        if (token != AccessToken.getCurrentAccessToken() || !AccessToken.isCurrentAccessTokenActive()) {
            callback.onCompleted(null, new GraphResponse(new FacebookException("Invalid access token")));
            return;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id").split(",")) {
                String name = field.split("[.(]")[0];
                String value = token.user.getString(name);
                if (value != null) {
                    me.put(name, !name.equals("picture") ? value
                            : new JSONObject().put("data", new JSONObject().put("url", value)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(me, new GraphResponse(null));
    }
}
