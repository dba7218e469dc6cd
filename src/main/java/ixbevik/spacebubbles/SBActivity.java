package ixbevik.spacebubbles;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import ixbevik.android.AndPremium;
import ixbevik.libande.MaPayments;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/**
 * Space Bubbles' start: the 800x1280 portrait game on a Google Play phone or tablet, with its
 * billing.
 */
public class SBActivity extends AndPremium {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		App.system=MaSystem.GooglePlay;
		App.subsystem=MaSystem.PhoneTablet;
		payments=new MaPayments();
		onCreateDefault(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		prepareView(new SBApp(this), 800, 1280, false);
	}
}
