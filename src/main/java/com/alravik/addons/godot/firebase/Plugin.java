/*
 * Bridges a Godot game to Firebase Analytics, Google and Facebook sign-in with optional Firebase
 * Authentication, and AdMob rewarded ads, reporting outcomes to scripts through signals instead of
 * return values. The constructor enables each service only when its Android resource exists, and
 * later calls return early when their service was not set up. Sign-in starts in sign_in_google or
 * sign_in_facebook and returns through onMainActivityResult or the Facebook callback. From there
 * it either emits "authorized" directly or passes through signInFirebase first. Ads need
 * load_rewarded_ad before show_rewarded_ad, and the loaded ad, the unit id and the earned reward
 * live in fields shared by the ad callbacks.
 */
package com.alravik.addons.godot.firebase;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.json.JSONObject;

public class Plugin extends GodotPlugin {
    /**
     * Created only when a Facebook or Google client id is configured; signInFirebase and both
     * sign-out methods use it.
     */
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Non-null only when the facebook_app_id resource exists, so it doubles as the flag that
     * Facebook login is enabled; it must receive activity results for the login callback to fire.
     */
    private CallbackManager mCallbackManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the ad between a successful load and the moment it is shown; it is cleared on load
     * failure and when shown, so each load allows one show.
     */
    private RewardedAd mRewardedAd;
    /**
     * Unit id of the current request, echoed back as the argument of ad signals and reset to ""
     * after the ad is dismissed.
     */
    private String mRewardUnitId;
    /**
     * Set by the reward listener while the ad is on screen, then read and cleared on dismissal;
     * this is how an early close is told apart from a completed view.
     */
    private RewardItem mRewardItem;

    /**
     * The request code chosen in sign_in_google tells onMainActivityResult whether to emit the
     * Google account directly (RC_SIGN_IN) or finish with a Firebase sign-in
     * (RC_SIGN_IN_FIREBASE).
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SIGN_IN_FIREBASE = 9002;
    private static final String SIGNAL_AUTHORIZED = "authorized";
    private static final String SIGNAL_AUTH_ERROR = "auth_error";
    private static final String SIGNAL_AUTH_LOGOUT = "auth_logout";
    private static final String SIGNAL_AUTH_LOGGED = "auth_logged";
    private static final String SIGNAL_AD_ERROR = "ad_error";
    private static final String SIGNAL_AD_SUCCESS = "ad_success";
    private static final String SIGNAL_AD_REWARDED = "ad_rewarded";
    private static final String SIGNAL_AGREEMENT = "agreement";


    public Plugin(Godot godot) {
        super(godot);
        // getResourceId returns 0 when the resource is absent, leaving the matching field null so
        // later calls return early.
        int facebook_id = getResourceId("facebook_app_id");
        if (facebook_id != 0) {
            mCallbackManager = CallbackManager.Factory.create();
        }
        int auth_id = getResourceId("default_web_client_id");
        if (auth_id != 0) {
            // The web client id is passed to requestIdToken, so the account carries an ID token
            // that signInFirebase can exchange for a Firebase credential.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(godot.getString(auth_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }
        if (facebook_id != 0 || auth_id != 0) {
            mAuth = FirebaseAuth.getInstance();
        }
        if (getResourceId("admob_ap_id") != 0) {
            MobileAds.initialize(getActivity());
        }
        // Analytics is set up unconditionally, so log_event has no null guard.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public List<String> getPluginMethods() {
        // Names Godot scripts may call; each must match a public method of this class.
        return Arrays.asList("log_event",
                "is_apple_sign_in_supported", "sign_in_apple",
                "sign_in_google", "sign_in_facebook",
                "check_credential_state",
                "sign_out_facebook", "sign_out_google", "sign_out_apple",
                "load_rewarded_ad", "show_rewarded_ad",
                "show_all_agreements");
    }

    @NonNull
    @Override
    public Set<SignalInfo> getPluginSignals() {
        Set<SignalInfo> signals = new ArraySet<>();
        // Sign-in results carry a Dictionary, while errors and state changes carry a String (a
        // provider name, message or ad unit id); "agreement" carries no argument.
        signals.add(new SignalInfo(SIGNAL_AUTHORIZED, Dictionary.class));
        signals.add(new SignalInfo(SIGNAL_AUTH_ERROR, String.class));
        signals.add(new SignalInfo(SIGNAL_AUTH_LOGOUT, String.class));
        signals.add(new SignalInfo(SIGNAL_AUTH_LOGGED, String.class));
        signals.add(new SignalInfo(SIGNAL_AD_ERROR, String.class));
        signals.add(new SignalInfo(SIGNAL_AD_SUCCESS, String.class));
        signals.add(new SignalInfo(SIGNAL_AD_REWARDED, Dictionary.class));
        signals.add(new SignalInfo(SIGNAL_AGREEMENT));
        return signals;
    }

    @NonNull
    @Override
    public String getPluginName() {
        return "GodotFirebase";
    }

    /*
    Log Event block
     */
    public void log_event(String event, Dictionary data) {
        Bundle params = new Bundle();
        // Keys and values are both stored as strings via toString, so a number 5 arrives in
        // Analytics as "5".
        for (Object key : data.get_keys()) {
            params.putString(key.toString(), data.get(key).toString());
        }
        mFirebaseAnalytics.logEvent(event, params);
    }

    /*
    Credential State block
    */
    public void check_credential_state() {
        // Facebook and Google are checked independently, so one call can emit auth_logged twice,
        // once per provider.
        if (mCallbackManager != null) {
            if (AccessToken.getCurrentAccessToken() != null) {
                // An expired token is treated as logged out: sign_out_facebook emits auth_logout
                // instead of auth_logged.
                if (!AccessToken.isCurrentAccessTokenActive()) {
                    sign_out_facebook();
                } else {
                    // A live token is verified with a Graph "me" request; any response error signs
                    // the user out, and only success reports auth_logged, asynchronously.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse resp) {
                                    if (resp.getError() != null) {
                                        sign_out_facebook();
                                    } else {
                                        emitSignal(SIGNAL_AUTH_LOGGED, "facebook");
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }
        }
        if (mGoogleSignInClient != null) {
            // Google only checks for a cached account; no network request confirms it.
            if (GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
                emitSignal(SIGNAL_AUTH_LOGGED, "google");
            }
        }
    }

    /*
    Google Sign In Block
     */
    public void sign_in_google(boolean with_login_firebase) {
        if (mGoogleSignInClient == null) {
            return;
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onMainActivityResult, and the request code carries the
        // with_login_firebase choice across the activity round trip.
        getGodot().startActivityForResult(signInIntent, with_login_firebase ? RC_SIGN_IN_FIREBASE : RC_SIGN_IN);
    }

    public void sign_out_google() {
        if (mGoogleSignInClient == null) {
            return;
        }
        mGoogleSignInClient.signOut();
        // mAuth is non-null here because the constructor creates it whenever the Google client
        // exists. Firebase signs out only if a user is present, but auth_logout is emitted
        // regardless.
        if (mAuth.getCurrentUser() != null) {
            mAuth.signOut();
        }
        emitSignal(SIGNAL_AUTH_LOGOUT, "google");
    }
    /*
    end Google block
     */

    /*
    Facebook Sign In block
     */
    public void sign_in_facebook(final boolean with_login_firebase) {
        if (mCallbackManager == null) {
            return;
        }
        // Unregistering first leaves one callback on the shared LoginManager, so repeated calls do
        // not emit duplicate signals and the latest with_login_firebase value is used.
        LoginManager.getInstance().unregisterCallback(mCallbackManager);
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // The profile is fetched before any signal, while the token and user id
                        // come from the login result rather than from the Graph response.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                                        Dictionary data = new Dictionary();
                                        data.put("token",
                                                loginResult.getAccessToken().getToken());
                                        data.put("provider_id",
                                                loginResult.getAccessToken().getUserId());
                                        // The defaults make every key present even when the Graph
                                        // request fails or a field is missing; phone is never
                                        // filled for Facebook.
                                        data.put("avatar", "");
                                        data.put("phone", "");
                                        data.put("name", "");
                                        data.put("email", "");
                                        // Fields are read in order, and the first missing one ends
                                        // the block: if email is absent, name is kept but email
                                        // and avatar stay "".
                                        try {
                                            data.put("name", object.getString("name"));
                                            data.put("email", object.getString("email"));
                                            JSONObject pic = object.getJSONObject("picture")
                                                    .getJSONObject("data");
                                            data.put("avatar", pic.getString("url"));
                                        } catch (Exception e) {
                                        }
                                        // Without Firebase the result is emitted with provider
                                        // "facebook" and an empty uid, the same shape as the
                                        // Google path.
                                        if (!with_login_firebase) {
                                            data.put("provider", "facebook");
                                            data.put("uid", "");
                                            emitSignal(SIGNAL_AUTHORIZED, data);
                                        } else {
                                            signInFirebase(
                                                    FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()),
                                                    data);
                                        }
                                    }

                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "email,name,picture.width(128).height(128)");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is reported as auth_error with the fixed message "canceled"
                        // rather than through a separate signal.
                        emitSignal(SIGNAL_AUTH_ERROR, "canceled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        emitSignal(SIGNAL_AUTH_ERROR, exception.getMessage());
                    }
                });

        // Starts the login; the outcome reaches the callback above only through mCallbackManager
        // in onMainActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(getGodot(),
                Arrays.asList("email", "public_profile"));
    }

    public void sign_out_facebook() {
        if (mCallbackManager == null) {
            return;
        }
        // As in sign_out_google, Firebase is signed out only when a user exists, and auth_logout
        // names the provider.
        LoginManager.getInstance().logOut();
        if (mAuth.getCurrentUser() != null) {
            mAuth.signOut();
        }
        emitSignal(SIGNAL_AUTH_LOGOUT, "facebook");
    }
    /*
    end Facebook block
     */

    public boolean is_apple_sign_in_supported() {
        // Always false here; sign_in_apple and sign_out_apple do nothing and emit no signal.
        return false;
    }

    public void sign_in_apple(boolean with_login_firebase) {
    }

    public void sign_out_apple() {
    }

    public void show_all_agreements() {
        // There is no agreement to show on this platform.
        emitSignal(SIGNAL_AGREEMENT);
    }

    /**
     * Stored before loading so the async callbacks can report which unit they belong to; a second
     * call before the first completes overwrites it.
     */
    public void load_rewarded_ad(String unitId) {
        mRewardUnitId = unitId;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is posted to the UI thread; its outcome is reported only through ad_success or
        // ad_error.
        runOnUiThread(new Runnable() {
            public void run() {
                RewardedAd.load(getActivity(), unitId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Failure clears any earlier ad, so show_rewarded_ad is a no-op until a
                        // later load succeeds.
                        mRewardedAd = null;
                        emitSignal(SIGNAL_AD_ERROR, mRewardUnitId);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        emitSignal(SIGNAL_AD_SUCCESS, mRewardUnitId);
                        // Attached to each loaded ad, this callback produces the outcome signals
                        // after show_rewarded_ad.
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad appears, so another show_rewarded_ad
                                // during or after display returns early.
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                emitSignal(SIGNAL_AD_ERROR, mRewardUnitId);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A reward earned during display is reported on dismissal, with
                                // the unit id under "uid"; closing before earning yields ad_error.
                                // Example: a reward of 10 "coins" on unit U emits {amount: 10,
                                // type: "coins", uid: U}.
                                if (mRewardItem != null) {
                                    Dictionary dict = new Dictionary();
                                    dict.put("amount", mRewardItem.getAmount());
                                    dict.put("type", mRewardItem.getType());
                                    dict.put("uid", mRewardUnitId);
                                    emitSignal(SIGNAL_AD_REWARDED, dict);
                                    // Cleared so the next ad's dismissal cannot reuse this reward.
                                    mRewardItem = null;
                                } else {
                                    emitSignal(SIGNAL_AD_ERROR, mRewardUnitId);
                                }
                                mRewardUnitId = "";
                            }
                        });
                    }
                });
            }
        });
    }

    public void show_rewarded_ad() {
        // Returns with no signal when no ad is loaded or the loaded one was already shown.
        if (mRewardedAd == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                mRewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward_item) {
                        // Only records the reward; the signal waits for dismissal in the callback
                        // set in load_rewarded_ad.
                        mRewardItem = reward_item;
                    }
                });
            }
        });
    }

    @Override
    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two Google request codes are handled here; every result still reaches the
        // Facebook forwarding below.
        if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_IN_FIREBASE) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, and the
                // catch reports it as auth_error.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Dictionary result = new Dictionary();
                result.put("provider_id", account.getId());
                result.put("token", account.getIdToken());
                try {
                    // getPhotoUrl is null for accounts without a photo, so toString throws, and
                    // the catch stores "" instead.
                    result.put("avatar", account.getPhotoUrl().toString());
                } catch (Exception e) {
                    result.put("avatar", "");
                }
                result.put("email", account.getEmail());
                result.put("phone", "");
                result.put("name", account.getDisplayName());
                // Same keys as the Facebook path, then either emitted with provider "google" or
                // exchanged for a Firebase credential.
                if (requestCode == RC_SIGN_IN) {
                    result.put("provider", "google");
                    result.put("uid", "");
                    emitSignal(SIGNAL_AUTHORIZED, result);
                } else {
                    signInFirebase(GoogleAuthProvider.getCredential(account.getIdToken(), null), result);
                }
            } catch (ApiException e) {
                emitSignal(SIGNAL_AUTH_ERROR, e.getLocalizedMessage());
            }
        }
        // Forwarded for every request code so the Facebook SDK can match its own result and invoke
        // the callback registered in sign_in_facebook.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The caller's provider dictionary is modified in place and then emitted; its token becomes
     * the Firebase credential only in the caller.
     */
    private void signInFirebase(AuthCredential credential, final Dictionary result) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser fuser = mAuth.getCurrentUser();
                            // On success, scripts get the Firebase uid and provider "firebase"
                            // instead of the provider token, while name, email and avatar are
                            // kept.
                            result.remove("token");
                            result.put("provider", "firebase");
                            result.put("uid", fuser.getUid());
                            emitSignal(SIGNAL_AUTHORIZED, result);
                        } else {
                            // Failure reports the exception's localized message, and the built
                            // dictionary is not emitted.
                            emitSignal(SIGNAL_AUTH_ERROR, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * nameAndType[0] is the resource name and the optional nameAndType[1] its type, defaulting
     * to "string". getIdentifier returns 0 when no such resource exists, which callers treat as
     * "feature not configured".
     */
    private int getResourceId(final String... nameAndType) {
        String name = nameAndType[0];
        String type = (nameAndType.length > 1) ? nameAndType[1] : "string";
        return getGodot().getResources().getIdentifier(name, type, getActivity().getPackageName());
    }

}
