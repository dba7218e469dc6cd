/*
 * Starts the platformer example on Android by giving its App to the inherited view setup.
 */
package ixbevik.newton.example;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import ixbevik.android.AndPremium;

/**
 * The platformer example's start: the 1280x720 landscape game.
 */
public class NeExampleActivity extends AndPremium {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Android throws if an onCreate override skips the superclass call.
		super.onCreate(savedInstanceState);
		onCreateDefault(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		prepareView(new NeExampleApp(this), 1280, 720, false);
	}
}
