// Stand-in for the Godot 3 engine's plug-in base class.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    protected Godot getGodot() {
        return godot;
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    protected void runOnUiThread(Runnable action) {
        getActivity().runOnUiThread(action);
    }

    /** Refuses a signal that getPluginSignals() does not declare, or arguments that don't match it. */
    protected void emitSignal(String signalName, Object... signalArgs) {
        // Calls getPluginSignals() again on every emit, whereas Godot checks against the signals
        // it recorded once, when the plug-in was registered.
        for (SignalInfo signal : getPluginSignals()) {
            if (signal.name.equals(signalName)) {
                boolean matches = signal.paramTypes.length == signalArgs.length;
                for (int i = 0; matches && i < signalArgs.length; i++) {
                    matches = signal.paramTypes[i].isInstance(signalArgs[i]);
                }
                if (!matches) {
                    throw new IllegalArgumentException("Wrong arguments for " + signalName);
                }
                godot.emitSignal(getPluginName(), signalName, signalArgs);
                return;
            }
        }
        throw new IllegalArgumentException("Undeclared signal " + signalName);
    }

    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract List<String> getPluginMethods();

    public abstract Set<SignalInfo> getPluginSignals();

    public abstract String getPluginName();
}
