package com.syvora.game;

import android.app.Activity;
import android.os.Bundle;

import org.godotengine.godot.Godot;

/** The game's launcher activity: it hosts the engine, which loads the plug-ins. */
public class GodotApp extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().add(android.R.id.content, new Godot()).commitNow();
    }
}
