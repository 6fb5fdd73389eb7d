// Stand-in for Facebook's callback manager: it hands the login screen's answer to LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginManager.REQUEST_CODE) {
            LoginManager.getInstance().onActivityResult(this, resultCode, data);
        }
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
