// Stand-in for the Godot 3 engine's declaration of a plug-in signal: its name and argument types.
package org.godotengine.godot.plugin;

public class SignalInfo {
    final String name;
    final Class<?>[] paramTypes;

    public SignalInfo(String name, Class<?>... paramTypes) {
        this.name = name;
        this.paramTypes = paramTypes;
    }
}
