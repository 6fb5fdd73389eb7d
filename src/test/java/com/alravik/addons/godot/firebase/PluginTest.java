/*
 * Drives the GodotFirebase plug-in end to end under Robolectric: each test starts GodotApp, takes
 * its Godot fragment and calls the plug-in by name through callSingleton, as a game script would.
 * Sign-in screens are answered through the activity's shadow with extras that the stub Google and
 * Facebook logins read as the user, and an answer with no extras cancels. Every emitted signal is
 * recorded as a list of its name followed by its arguments, and the tests check those lists. After
 * each call the main looper is idled, so work the stubs post there, such as an ad load's answer,
 * has run before the assertions.
 */
package com.alravik.addons.godot.firebase;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.syvora.game.GodotApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.Godot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * A full profile answer, as name/value pairs: the stub Google and Facebook logins both read
     * id, email and name from these extras.
     */
    private static final String[] ANN = {"id", "7", "email", "ann@example.com", "name", "Ann"};
    /**
     * A Facebook answer whose token lives 0 seconds, so AccessToken.isCurrentAccessTokenActive is
     * already false once the login finishes.
     */
    private static final String[] EXPIRED = {"id", "7", "expires_in", "0"};

    /**
     * One entry per emitted signal, name first and then its arguments; takeSignal consumes them
     * from the front.
     */
    private final List<List<Object>> signals = new ArrayList<>();
    private Godot godot;

    @Before
    public void startGame() throws Exception {
        // setupActivity runs onCreate, whose commitNow adds the Godot fragment at once, so it can
        // be found here with its plug-ins already loaded.
        GodotApp app = Robolectric.setupActivity(GodotApp.class);
        godot = (Godot) app.getFragmentManager().findFragmentById(android.R.id.content);
        // The stand-in services keep their sign-ins from one test to the next.
        call("sign_out_google");
        call("sign_out_facebook");
        // Connected only after the sign-outs, so signals they emit are not recorded and every test
        // starts with an empty list.
        godot.connectSignals((plugin, signal, args) -> {
            signals.add(new ArrayList<>(Arrays.asList(args)));
            // The name is put in front of a mutable copy of the arguments, so an entry reads e.g.
            // [auth_logout, facebook].
            signals.get(signals.size() - 1).add(0, signal);
        });
    }

    private Object call(String method, Object... args) throws Exception {
        Object result = godot.callSingleton("GodotFirebase", method, args);
        // Idling runs anything posted to the main looper during the call, such as the stub
        // RewardedAd's load answer, before the result is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Signs in and answers the screen with extras given as name, value, …; with none, backs out. */
    private void signIn(String provider, boolean withFirebase, String... extras) throws Exception {
        // withFirebase is the sign-in method's only argument; with true, the tests expect the
        // signal to carry provider firebase and a uid.
        call("sign_in_" + provider, withFirebase);
        Intent data = new Intent();
        // Extras come as name, value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        // No extras gives RESULT_CANCELED and an intent without id, which the stub Facebook and
        // Google logins each read as a cancel.
        ShadowActivity activity = shadowOf(godot.getActivity());
        activity.receiveResult(activity.getNextStartedActivityForResult().intent,
                extras.length == 0 ? RESULT_CANCELED : RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Object> takeSignal() {
        // Exactly one signal must be waiting, so a missing or extra signal fails the step that
        // caused it.
        assertEquals(1, signals.size());
        return signals.remove(0);
    }

    /** A direct sign-in's signal, without its token. */
    private List<Object> takeSignInWithToken() {
        List<Object> signal = takeSignal();
        // The token text depends on the provider stub, so it is only checked to exist and then
        // removed, letting the rest of the map be compared whole.
        assertNotNull(((Dictionary) signal.get(1)).remove("token"));
        return signal;
    }

    @Test
    public void gameLoadsThePluginAndCallsOnlyItsMethods() throws Exception {
        assertEquals(false, call("is_apple_sign_in_supported"));
        // getPluginName is a method of the plug-in's class, but callSingleton only reaches names
        // listed in getPluginMethods, so this must throw.
        assertThrows(NoSuchMethodException.class, () -> call("getPluginName"));
    }

    @Test
    public void logEventSendsEachValueAsText() throws Exception {
        Dictionary data = new Dictionary();
        data.put("level", 3);
        call("log_event", "level_up", data);
        // The int 3 must appear as the string "3" in the logged JSON, so the plug-in has to turn
        // each value into text before the stub logs it.
        assertEquals("level_up {\"level\":\"3\"}", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void signInGoogleReportsTheAccountOrTheCancel() throws Exception {
        signIn("google", false, ANN);
        // A plain Google sign-in leaves uid empty and puts the account id under provider_id;
        // fields with no extra, avatar and phone, are expected as empty strings.
        assertEquals(List.of("authorized", Map.of("provider", "google", "uid", "", "provider_id", "7",
                "email", "ann@example.com", "name", "Ann", "avatar", "", "phone", "")), takeSignInWithToken());
        // No extras means no id, so the stub GoogleSignIn fails with its cancel status and the
        // plug-in reports auth_error.
        signIn("google", false);
        assertEquals("auth_error", takeSignal().get(0));
    }

    @Test
    public void firebaseSignInReplacesTheTokenWithAUid() throws Exception {
        signIn("google", true, ANN);
        signIn("facebook", true, ANN);
        assertEquals(2, signals.size());
        for (List<Object> signal : signals) {
            Map<?, ?> user = (Map<?, ?>) signal.get(1);
            assertEquals("firebase", user.get("provider"));
            // The stub FirebaseAuth derives the uid from the provider and token, so a successful
            // Firebase sign-in always gives a non-empty one.
            assertNotEquals("", user.get("uid"));
            assertFalse(user.containsKey("token"));
        }
        signals.clear();
        // This token expires at once, so both the Graph request stub and the FirebaseAuth stub
        // would refuse it; either way a single auth_error is expected.
        signIn("facebook", true, EXPIRED);
        assertEquals("auth_error", takeSignal().get(0));
    }

    @Test
    public void signInFacebookReadsTheProfileOrReportsWhyNot() throws Exception {
        signIn("facebook", false, "id", "7", "name", "Ann", "email", "a@b.c", "picture", "http://a");
        assertEquals(List.of("authorized", Map.of("provider", "facebook", "uid", "", "provider_id", "7",
                "email", "a@b.c", "name", "Ann", "avatar", "http://a", "phone", "")), takeSignInWithToken());
        signIn("facebook", false, "id", "7", "name", "Ann", "picture", "http://a");
        // With no email extra, the signal is expected to carry the name with email and avatar both
        // empty.
        Map<?, ?> withoutEmail = (Map<?, ?>) takeSignal().get(1);
        assertEquals(List.of("Ann", "", ""), List.of(withoutEmail.get("name"), withoutEmail.get("email"),
                withoutEmail.get("avatar")));
        // RESULT_CANCELED reaches onCancel, reported as auth_error with the text canceled; an
        // error extra reaches onError with its message.
        signIn("facebook", false);
        assertEquals(List.of("auth_error", "canceled"), takeSignal());
        signIn("facebook", false, "error", "Login blocked");
        assertEquals(List.of("auth_error", "Login blocked"), takeSignal());
    }

    @Test
    public void checkCredentialStateReportsEachSignIn() throws Exception {
        // Right after setup both providers are signed out, so checking the state emits nothing.
        call("check_credential_state");
        assertEquals(List.of(), signals);
        signIn("facebook", false, ANN);
        signals.clear();
        call("check_credential_state");
        assertEquals(List.of("auth_logged", "facebook"), takeSignal());
        // After the expired login the Facebook token is current but inactive, so the check reports
        // auth_logout for facebook.
        signIn("facebook", false, EXPIRED);
        signals.clear();
        call("check_credential_state");
        assertEquals(List.of("auth_logout", "facebook"), takeSignal());
        // Only one signal is expected here, for google, even though the expired Facebook token is
        // still the current one.
        signIn("google", false, ANN);
        signals.clear();
        call("check_credential_state");
        assertEquals(List.of("auth_logged", "google"), takeSignal());
    }

    @Test
    public void signOutEndsTheFirebaseSessionToo() throws Exception {
        for (String provider : List.of("google", "facebook")) {
            signIn(provider, true, ANN);
            signals.clear();
            call("sign_out_" + provider);
            assertEquals(List.of("auth_logout", provider), takeSignal());
            // The stub FirebaseAuth clears its user only in signOut, so this shows the plug-in's
            // sign-out called it.
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }
    }

    @Test
    public void rewardedAdIsLoadedShownOnceAndRewarded() throws Exception {
        // This matches the stub's pattern ca-app-pub-digits/digits, so the load succeeds; its
        // answer is posted to the main looper, which call idles.
        String unit = "ca-app-pub-1234567890123456/1234567890";
        call("load_rewarded_ad", unit);
        assertEquals(List.of("ad_success", unit), takeSignal());
        call("show_rewarded_ad");
        assertEquals(List.of("ad_rewarded", Map.of("amount", 10, "type", "coins", "uid", unit)), takeSignal());
        // A second show of the same ad fails in the stub; since takeSignal below needs exactly one
        // signal, this show must emit none.
        call("show_rewarded_ad");
        call("load_rewarded_ad", "not-a-unit");
        assertEquals(List.of("ad_error", "not-a-unit"), takeSignal());
        // After the failed load there is no ad, and showing is expected to emit nothing.
        call("show_rewarded_ad");
        assertEquals(List.of(), signals);
    }

    @Test
    public void showAllAgreementsSignalsAgreement() throws Exception {
        call("show_all_agreements");
        assertEquals(List.of("agreement"), takeSignal());
    }
}
