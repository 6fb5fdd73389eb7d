// Stand-in for the Godot 3 engine's Android fragment: it loads the plug-ins that the app's manifest
// registers, calls them by name as a script does, and hands signals and activity results on.
package org.godotengine.godot;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.godotengine.godot.plugin.GodotPlugin;

/**
 * Builds each manifest-registered plug-in by reflection, with this fragment as its constructor
 * argument, and throws from onCreate on any loading error. callSingleton invokes the first public
 * method that has a listed name, emitSignal reaches at most one connected listener, and activity
 * results go to every plug-in.
 */
public class Godot extends Fragment {
    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v1.";

    /** A script's connection to the singletons' signals. */
    public interface SignalListener {
        void onSignal(String pluginName, String signalName, Object... args);
    }

    private final List<GodotPlugin> plugins = new ArrayList<>();
    private SignalListener signalListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle metaData = getActivity().getPackageManager().getApplicationInfo(
                    getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData;
            for (String key : metaData.keySet()) {
                if (key.startsWith(PLUGIN_PREFIX)) {
                    plugins.add((GodotPlugin) Class.forName(metaData.getString(key))
                            .getConstructor(Godot.class).newInstance(this));
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void connectSignals(SignalListener listener) {
        signalListener = listener;
    }

    public void emitSignal(String pluginName, String signalName, Object... args) {
        if (signalListener != null) {
            signalListener.onSignal(pluginName, signalName, args);
        }
    }

    /** A script's call of a singleton's method: only the names in getPluginMethods() are callable. */
    public Object callSingleton(String singleton, String method, Object... args)
            throws ReflectiveOperationException {
        for (GodotPlugin plugin : plugins) {
            if (plugin.getPluginName().equals(singleton) && plugin.getPluginMethods().contains(method)) {
                for (Method candidate : plugin.getClass().getMethods()) {
                    if (candidate.getName().equals(method)) {
                        return candidate.invoke(plugin, args);
                    }
                }
            }
        }
        throw new NoSuchMethodException(singleton + " has no method " + method);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GodotPlugin plugin : plugins) {
            plugin.onMainActivityResult(requestCode, resultCode, data);
        }
    }
}
