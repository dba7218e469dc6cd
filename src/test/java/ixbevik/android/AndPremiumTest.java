/*
 * Drives an AndPremium activity under Robolectric by sending it text orders and checking what they
 * produce: toasts, dialogs, started intents, broadcasts and answer values. Before every test a
 * GameActivity is started through DeviceWindow.start. Its onCreate asks for portrait and prepares
 * a view around a NoGame that does nothing. Each order's result is read back afterwards through
 * getIAnswer, getFAnswer or getSAnswer, so a test sends an order and then reads the answer it
 * left.
 */
package ixbevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import device.DeviceWindow;
import ixbevik.libande.MaPayments;
import ixbevik.libese.App;

@RunWith(RobolectricTestRunner.class)
public class AndPremiumTest {

	/** A game that is never drawn: these tests send the orders themselves. */
	public static class NoGame extends App {
		public NoGame(AndPremium activity){
			super(activity);
		}

		public void create(){
		}

		public void pause(){
		}

		public void resume(){
		}
	}

	/**
	 * The activity every test starts: it prepares an 800 by 1280 design around a NoGame, with
	 * portrait as the starting orientation.
	 */
	public static class GameActivity extends AndPremium {
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// Portrait is the starting point for the flip orders, so flipvertical can be checked
			// as coming back to it.
			onCreateDefault(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			prepareView(new NoGame(this), 800, 1280, false);
		}
	}

	/**
	 * Set anew before each test, so no toast, dialog or answer from one test reaches another.
	 */
	AndPremium activity;

	@Before
	public void start() throws Exception {
		activity=DeviceWindow.start(GameActivity.class);
	}

	@Test
	public void toastsAdsAndDialogAnswers(){
		// An order with nothing before the colon shows the rest as a toast, so ":Level skipped!"
		// shows "Level skipped!".
		activity.order(":Level skipped!");
		assertEquals("Level skipped!", ShadowToast.getTextOfLatestToast());
		// The ads order also ends in a toast, so the count is two: this one and the one above.
		activity.order("ads:selfpromo");
		assertEquals(2, ShadowToast.shownToastCount());

		// While the question is open the integer answer is -1; a button press replaces it.
		activity.order("ask:Quit?:Yes:No");
		assertEquals(-1, activity.getIAnswer());
		// The positive button answers 1 and the negative one answers 2.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, activity.getIAnswer());
		// Asking again resets the answer to -1, even though the previous question was answered.
		activity.order("ask:Quit?:Yes:No");
		assertEquals(-1, activity.getIAnswer());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, activity.getIAnswer());
	}

	/**
	 * Presses a button of the latest dialog, then runs the main looper's queued work so the click
	 * handler has set the answer before the caller reads it.
	 */
	void click(int button){
		((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sharesRestartAndOrientation(){
		// Fields are split on '|'; the third field becomes the EXTRA_TEXT of an ACTION_SEND
		// intent.
		activity.order("@|Space|I've just finished 1-1");
		Intent text=shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("I've just finished 1-1", text.getStringExtra(Intent.EXTRA_TEXT));

		activity.order("#|/pics/shot.png|Screenshot|Look");
		Intent image=(Intent)shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", image.getType());
		assertEquals("file:////pics/shot.png", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		// The restart starts this same activity class with FLAG_ACTIVITY_CLEAR_TOP set.
		activity.order("app:restart");
		Intent restart=shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags()&Intent.FLAG_ACTIVITY_CLEAR_TOP)!=0);

		// fliphorizontal asks for landscape and flipvertical asks for portrait again.
		activity.order("device:fliphorizontal");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		activity.order("device:flipvertical");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void deviceAnswers(){
		activity.order("getDeviceID");
		int id=activity.getIAnswer();
		// An ask order in between resets the integer answer to -1. getAndroidID must still give
		// the same value as getDeviceID.
		activity.order("ask:Quit?:Yes:No");
		activity.order("getAndroidID"); // as SBApp.controlSum asks
		assertEquals(id, activity.getIAnswer());

		// On this test device the density answer reads 1.5.
		activity.order("getdensity");
		assertEquals(1.5f, activity.getFAnswer(), 0);
		// The screenshot folder answer is the public Pictures directory as an absolute path.
		activity.order("getFolder:screenshot");
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), activity.getSAnswer());
		// The gallery order sends a media-scanner broadcast for the file URI. Here the string has
		// three slashes, unlike the share order above.
		activity.order("putIntoGallery:/pics/shot.png");
		Intent scan=shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///pics/shot.png", scan.getDataString());
	}

	@Test
	public void billingIsUnpaid(){
		// Without a payments object the store answer is 0. Once a MaPayments is assigned it is 1,
		// and nothing counts as bought.
		activity.order("billing:store");
		assertEquals(0, activity.getIAnswer()); // no payments object
		activity.payments=new MaPayments();
		activity.order("billing:store");
		assertEquals(1, activity.getIAnswer());
		activity.order("billing:has:noads");
		assertEquals(0, activity.getIAnswer());
	}

	@Test
	public void prepareFitsTheDesignIntoTheOtherOrientation(){
		// The real size given is landscape while the design is portrait, so the design is fitted
		// to the swapped 1080 by 1920 size.
		activity.prepare(new NoGame(activity), 800, 1280, false, 1920, 1080);
		assertEquals(800, App.width, 0);
		assertEquals(1280, App.height, 0);
		assertEquals(1080, App.realwi, 0);
		assertEquals(0, App.px, 0);
		assertEquals(-71, App.py, 0); // (1280-1422)/2: 1422 is 1280 stretched to 1080x1920
		// fixPXPY moves the -71 offset from the y axis to the x axis and zeroes py.
		activity.fixPXPY();
		assertEquals(-71, App.px, 0);
		assertEquals(0, App.py, 0);
	}
}
