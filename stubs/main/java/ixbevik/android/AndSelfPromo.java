package ixbevik.android;

import android.widget.Toast;

/**
 * Stand-in for the self-promotion ad (not rebuilt here): a short toast in place of the ad.
 */
public class AndSelfPromo {
	public void show(AndPremium activity){
		Toast.makeText(activity, "Self-promotion ad", Toast.LENGTH_SHORT).show();
	}
}
