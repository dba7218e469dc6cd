package ixbevik.stoneheart;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import ixbevik.android.AndPremium;
import ixbevik.libande.MaPayments;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/**
 * Stoneheart's start: the 1280x800 landscape game on a Google Play phone or tablet, with its
 * billing.
 */
public class StoneActivity extends AndPremium {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		App.system=MaSystem.GooglePlay;
		App.subsystem=MaSystem.PhoneTablet;
		payments=new MaPayments();
		onCreateDefault(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		prepareView(new StoneApp(this), 1280, 800, false);
	}
}
