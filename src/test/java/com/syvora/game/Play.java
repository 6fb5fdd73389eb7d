/*
 * Runs GodotApp under Robolectric as a console program that drives the GodotFirebase plug-in line
 * by line from standard input. A line "answer ok name=value …" answers the screen last started for
 * result with RESULT_OK and the pairs as string extras, any other second word cancels; every other
 * line calls the plug-in method named by its first word, with the remaining words converted to
 * that method's parameter types. Signals, log output and non-null results go to standard output,
 * and the main looper is idled after each line so posted work runs.
 */
package com.syvora.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alravik.addons.godot.firebase.Plugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The start: runs GodotApp and plays a game script's calls and the player's answers from standard input. */
@RunWith(RobolectricTestRunner.class)
public class Play {
    public static void main(String[] args) {
        // JUnitCore runs the single test so the Robolectric runner sets up Android; the exit
        // status is 0 only if it passed.
        System.exit(new JUnitCore().run(Play.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Sends Robolectric's log to standard output, so the stub analytics events appear among
        // the signals.
        ShadowLog.stream = System.out;
        GodotApp app = Robolectric.setupActivity(GodotApp.class);
        Godot godot = (Godot) app.getFragmentManager().findFragmentById(android.R.id.content);
        godot.connectSignals((plugin, signal, args) -> System.out.println(signal + " " + Arrays.toString(args)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // An empty line splits into one empty word, which names no method, so it ends in a
            // cannot-run message.
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("answer")) {
                    ShadowActivity activity = shadowOf(app);
                    Intent data = new Intent();
                    // Pairs start at word 2, after answer and ok; a word without = has no second
                    // part and throws, which the catch reports.
                    pairs(words, 2).forEach((name, value) -> data.putExtra(name, (String) value));
                    activity.receiveResult(activity.getNextStartedActivityForResult().intent,
                            words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } else {
                    Object result = godot.callSingleton("GodotFirebase", words[0], arguments(words));
                    if (result != null) {
                        System.out.println(result);
                    }
                }
            } catch (Exception e) {
                System.out.println("cannot run \"" + line + "\": " + e);
            }
            // Idling after every line, even a failed one, lets posted work such as an ad load's
            // answer run before the next line is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The words after the method's name, each turned into its parameter's type. */
    private static Object[] arguments(String[] words) {
        // The first public Plugin method with that name fixes the types; an unknown name gives
        // none, and callSingleton then throws NoSuchMethodException.
        Class<?>[] types = Arrays.stream(Plugin.class.getMethods()).filter(m -> m.getName().equals(words[0]))
                .findFirst().map(Method::getParameterTypes).orElse(new Class<?>[0]);
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // A Dictionary takes every word from its position to the end as pairs, a boolean is
            // true only for the text true, and other types get the word itself; e.g. "log_event
            // level_up level=3" gives ["level_up", {level="3"}].
            arguments[i] = types[i] == Dictionary.class ? pairs(words, i + 1)
                    : types[i] == boolean.class ? (Object) Boolean.parseBoolean(words[i + 1]) : words[i + 1];
        }
        return arguments;
    }

    private static Dictionary pairs(String[] words, int from) {
        Dictionary pairs = new Dictionary();
        for (String pair : Arrays.copyOfRange(words, from, words.length)) {
            // The limit 2 keeps any later = in the value: url=a=b gives url and a=b.
            pairs.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        return pairs;
    }
}
