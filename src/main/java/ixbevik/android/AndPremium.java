/*
 * Android activity that hosts a libGDX game. onCreateDefault detects TV devices, sets orientation
 * and fullscreen, and creates the root layout. prepareView then fits the game to the display,
 * publishes the sizes through static App fields and shows the game view. The game calls back
 * through order, a string-command dispatcher. Its results land in iAnswer, sAnswer or fAnswer and
 * are read later through the getters, because several commands finish on the UI thread or a worker
 * thread. Orders it does not recognise go to actionOrder, which subclasses can override.
 */
package ixbevik.android;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.surfaceview.FixedResolutionStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import ixbevik.libande.MaPayments;
import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;

public class AndPremium extends AndroidApplication implements IActivityHandler {

	/**
	 * Only the four-argument prepareView stores the app here; the six-argument overload leaves it
	 * unchanged.
	 */
	public ixbevik.libese.App app;
	/**
	 * Stays null unless set from outside; every use in this class checks for null first.
	 */
	public MaPayments payments=null;
	public static boolean viewAds=false; // by default - no ads
	public static boolean viewAdMobAds=false; // by default - no admob
	public static boolean viewAppBrain=true; // by default appbrain ads
	public static boolean initAppBrain=true;
	public static boolean viewMoPubAds=true; // by default mopub ads
	public static boolean viewAmazonAds=true; // by default amazon ads
	public static boolean viewSelfAds=false; // by default no selfpromo ads
	public RelativeLayout globalLayout=null;
	public int iAnswer=-1; // numeric answer of the last order
	/**
	 * Result of the getdensity order.
	 */
	public float fAnswer=-1;
	public volatile String sAnswer=""; // volatile: the game waits in a loop for the answer of ">url"
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	public final Handler adsHandler = new Handler();
	
	/**
	 * Swaps App.px and App.py. The two temporaries are needed because assigning one field first
	 * would overwrite the value the other assignment reads.
	 */
	public void fixPXPY(){
		float npx=App.py; // py -> px
		float npy=App.px; // px -> py
		App.px=npx;
		App.py=npy;
	}
	
	/**
	 * Convenience overload that records the app and passes -1, -1 so the real display size is
	 * used.
	 */
	public void prepareView(ixbevik.libese.App newapp,int iwidth, int iheight, boolean startPremium){
		this.app=newapp;
		this.prepareView(newapp, iwidth, iheight, startPremium, -1, -1);
	}
	
	/**
	 * Call before any sizing, because prepare and onCreateDefault branch on the App.subsystem
	 * value set here.
	 */
	public void detectSystem(){
		if (App.system!=MaSystem.GooglePlay) viewAppBrain=false;
		
		// Fire TV models (model names beginning with "AFT") and OUYA are treated as TV; a
		// television UI mode below also forces TV.
		if (android.os.Build.MODEL.startsWith("AFT") || App.subsystem==MaSystem.OUYA){
			App.subsystem=MaSystem.TV;
		}		
		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE); 
		if (uiModeManager.getCurrentModeType()==Configuration.UI_MODE_TYPE_TELEVISION){
			App.subsystem=MaSystem.TV;
		}
		App.locale=Locale.getDefault().getLanguage();
	}
	
	/**
	 * globalLayout must already exist, which onCreateDefault ensures; otherwise the final addView
	 * fails.
	 */
	public void prepare(ixbevik.libese.App newapp,int iwidth, int iheight, boolean startPremium, int forcew, int forceh){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);		
		int width = display.getWidth();
		int height = display.getHeight();
		
		// -1 means no forced size, so the real display size is taken.
		if (forcew==-1) forcew=width;
		if (forceh==-1) forceh=height;
		
		// On non-TV devices the real size is turned to match the game's orientation. For example,
		// a portrait 720x1280 display with an 800x480 landscape game becomes 1280x720.
		if (App.subsystem!=MaSystem.TV){
			if ((forceh>forcew && iheight<iwidth) || (forceh<forcew && iheight>iwidth)){
				int ntemp=forcew;
				forcew=forceh;
				forceh=ntemp;
			}
		}
		
		// Worked example: 800x480 game, 1280x720 screen. coef1 = 1.667 and coef2 = 1.778, so nx =
		// (int)(1.778*800/1.667) = 853 and px = (800-853)/2 = -26 (integer division). A wider
		// screen gives a negative horizontal offset and a taller one a negative vertical offset.
		float coef1=(float)iwidth/(float)iheight; // expected
		float coef2=(float)forcew/(float)forceh; // real 
		
		int px=0,py=0,nx,ny;
		if (coef2>=coef1){
			nx=(int)(coef2*(float)iwidth/coef1);
			px=(iwidth-nx)/2;
		} else {
			ny=(int)(coef1*(float)iheight/coef2);
			py=(iheight-ny)/2;
		}
		
		 
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useWakelock=false;
        // Renders at the forced or real pixel size rather than letting libGDX choose.
        cfg.resolutionStrategy=new FixedResolutionStrategy(forcew,forceh);
        cfg.useImmersiveMode=false;
        
        App.width=iwidth;
        App.height=iheight;
        App.realwi=forcew;
        App.realhe=forceh;
        App.px=px;
        App.py=py;
        App.xdpi=displayMetrics.xdpi;
        App.ydpi=displayMetrics.ydpi;
        App.density=displayMetrics.density;
        App.locale=Locale.getDefault().getLanguage();
      
        // Starts the libGDX application with this configuration; the App fields above are set
        // first so the game sees them.
        View gameView=initializeForView(newapp, cfg);
       
        globalLayout.addView(gameView);
       	} 

	/**
	 * Sizes the game and then makes globalLayout, which now holds the game view, the activity's
	 * content.
	 */
	public void prepareView(ixbevik.libese.App newapp,int iwidth, int iheight, boolean startPremium, int forcew, int forceh){
		
		this.prepare(newapp, iwidth, iheight, startPremium, forcew, forceh);
		
		setContentView(globalLayout);
	}
	
	@Override
	protected void onStop(){
        super.onStop();
    }
	
	@Override
	 protected void onStart(){
	        super.onStart();
	    }

	/**
	 * Dispatches one text command. The branches are tested in order, so an exact match such as
	 * "getDeviceID" wins before the prefix tests for ">", ":", "@", "#", "billing:" and "ask:".
	 */
	@Override
	public void order(final String tail2){
		if (tail2.equals("ads:selfpromo")){
			final AndPremium activity=this;
			AndPremium.this.runOnUiThread(new Runnable() {
				public void run() {
					AndSelfPromo spPromo=new AndSelfPromo();
					spPromo.show(activity);
				}
			});
		} else if (tail2.equals("getFolder:screenshot")){
			// Answer is the public Pictures folder path, or "" when the platform returns none.
			File pictures=android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
			if (pictures!=null){
				sAnswer=pictures.getAbsolutePath();
			} else {
				sAnswer="";
			}
		} else if (tail2.equals("app:restart")){
			// Relaunches the app's own launch intent; CLEAR_TOP removes activities above the
			// existing instance.
			Intent i = getBaseContext().getPackageManager()
		             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
		} else if (tail2.startsWith("putIntoGallery:")){ // putIntoGallery:filename
			Logg.log(tail2);
			// Format is "putIntoGallery:path", and parts[1] is the text between the first and
			// second colon.
			String[] parts=tail2.split("\\:");
			try{
				Intent scanFileIntent = new Intent(
		         Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(Uri.fromFile(new File(parts[1])));
				sendBroadcast(scanFileIntent);
			} catch (Exception e){
				Logg.log("FAILED TO ADD SCREENSHOT:"+parts[1]);
				e.printStackTrace();
			}
		} else if (tail2.equals("getDeviceID") || tail2.equals("getAndroidID")){
			 // Both names give the same number, built from the first four characters of
			 // ANDROID_ID.
			 iAnswer=0;
			 String deviceID="";
			 try{
			 	deviceID=Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			 } catch (Exception e){
			   	deviceID="";  // ANDROID_ID not available, fall back to a fixed one
			}
			// The padding guarantees at least four characters. With no ID, "012345" gives
			// 48+49+50*10+51*7 = 954.
			deviceID+="012345";
			iAnswer=(int)deviceID.charAt(0)+(int)deviceID.charAt(1)+(int)deviceID.charAt(2)*10+(int)deviceID.charAt(3)*7;
		} else if (tail2.equals("gc")){
			Logg.log("forceGC");
			System.gc();
		} else if (tail2.equals("getdensity")){
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			fAnswer=displayMetrics.density;
		} else if (tail2.startsWith(">")){ // >address: URL request
			// "empty" marks a pending request. getUrlString later replaces it with the body, or
			// with "" on failure, so a poller can tell waiting from failed.
			sAnswer="empty";
			AndPremium.this.runOnUiThread(new Runnable() {
				public void run() {
			 	getUrlString(tail2.substring(1));
				}
			});
		} else if (tail2.startsWith(":")){ // TOAST
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), tail2.substring(1), Toast.LENGTH_LONG).show();
				}
			});
		
		} else if (tail2.startsWith("@")){ // SHARE ON SOCIALS
			// Format is "@...|subject|text": the text before the first pipe is ignored, parts[1]
			// becomes the subject and parts[2] the body.
			String[] parts=tail2.split("\\|");
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, parts[1]);		
			sendIntent.putExtra(Intent.EXTRA_TEXT, parts[2]);
			AndPremium.this.startActivity(sendIntent);
		} else if (tail2.startsWith("#")){ // SHARE ON SOCIALS
			String[] parts=tail2.split("\\|");
			final Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, parts[2]);
			share.putExtra(android.content.Intent.EXTRA_TEXT, parts[3]);
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + parts[1]));
			startActivity(Intent.createChooser(share, "Share Via"));
			
		} else if (tail2.startsWith("billing:")){ // BILLING
			// Without a payments object the answer is 0. Otherwise the command is forwarded whole
			// and both of its answers are copied back.
			if (payments==null){
				Logg.list("payments=null");
				iAnswer=0;
			} else {
			payments.order(tail2);
			iAnswer=payments.iAnswer;
			sAnswer=payments.sAnswer;
				Logg.list("payments",tail2,iAnswer);
			}
		} else if (tail2.equals("device:flipvertical")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (tail2.equals("device:fliphorizontal")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (tail2.startsWith("ask:")){
			try{
				String[] parts=tail2.split("\\:");

				// Format is "ask:question:first:second". iAnswer stays -1 while the dialog is
				// open, becomes 1 or 2 for the chosen button, and is 0 if the command has too few
				// parts.
				iAnswer=-1;
				final String question=parts[1];
				final String answer1=parts[2];
				final String answer2=parts[3];
				final AndPremium activity=this;
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(question)
								.setCancelable(false)
								.setPositiveButton(answer1, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										iAnswer=1;
									}
								})
								.setNegativeButton(answer2, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										iAnswer=2;
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}				
				});
			} catch (Exception e){
				iAnswer=0;
			}
			
		} else {
			actionOrder(tail2);
		}
     }  
	
	/**
	 * True only when a class named "smaliHook" can be loaded by name; any failure to load it gives
	 * false.
	 */
	protected boolean isal(){
		boolean answer=false;
		try{
			Class cl=Class.forName("smaliHook");
			answer=true;
		} catch (Exception e){
			answer=false;
		}
		return answer;
	}
	
	/**
	 * Returns a fresh array of three fixed identifier strings on each call.
	 */
	public static String[] getTestDevices(){
		return new String[] {"4AA3891675403813B5F90B2DEFCEE4F5", "5642C3B558C3500EEAE06D7E7A8B0017" , "C75DA338BB73A60D9F7B81267A5D3E9C"  };
	}
	
	/**
	 * The return value is always "", not the body. Callers must poll getSAnswer until the worker
	 * thread has replaced the value.
	 */
	@Override
	public String getUrlString(final String address){
		// the request runs on its own thread and puts the body into sAnswer ("" if it fails)
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection=null;
				InputStream in=null;
				try{
					connection=(HttpURLConnection)new URL(address).openConnection();
					in=connection.getInputStream();
					ByteArrayOutputStream body=new ByteArrayOutputStream();
					byte[] buffer=new byte[1024];
					int n;
					while ((n=in.read(buffer))!=-1) body.write(buffer, 0, n);
					in.close();
					// The bytes are decoded only after all have been collected, so a multi-byte
					// UTF-8 character split across two chunks still decodes correctly.
					sAnswer=body.toString("UTF-8");
				} catch (Exception e){
					Logg.log("URL FAILED:"+address);
					sAnswer="";
				} finally {
					// Runs on success and failure alike, so the stream is closed and the
					// connection released even after an exception.
					if (in!=null) try{ in.close(); } catch (Exception e){}
					if (connection!=null) connection.disconnect();
				}
			}
		}).start();
		return "";
	}
	
	@Override
	public int getIAnswer(){
		return iAnswer;
	}
	
	@Override
	public String getSAnswer(){
		return sAnswer;
	}
	
	@Override
	public float getFAnswer(){
		return fAnswer;
	}
	
	@Override
	public void openUrl(String adress) {
		Intent i = new Intent(Intent.ACTION_VIEW, 
		           Uri.parse(adress));
		startActivity(i);
	}
	
	public void actionOrder(String order){
		
	}
	/**
	 * Null views are ignored. GONE, unlike INVISIBLE, also removes the view from layout, and
	 * hideView undoes both steps.
	 */
	public void showView(final View gameView){
		if (gameView==null) return;
		gameView.setEnabled(true);
		gameView.setVisibility(View.VISIBLE);
	}
	
	public void hideView(final View gameView){
		if (gameView==null) return;
		gameView.setEnabled(false);
		gameView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// Payments are released only after the activity's own teardown has run.
		if (payments!=null) payments.destroy();
	}
	

	@Override
	protected void onResume(){
		super.onResume();
		if (payments!=null) payments.resume();
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    }
	    
	    /**
	     * Must run in onCreate before prepareView. It creates globalLayout, and
	     * requestWindowFeature only works before any content is set.
	     */
	    public void onCreateDefault(int requestedOrientation){
	    	detectSystem();
	    	// TV devices are always forced to landscape. Elsewhere -1 keeps the current
	    	// orientation.
	    	if (App.subsystem==MaSystem.TV){
		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	} else {
	    		if (requestedOrientation!=-1) this.setRequestedOrientation(requestedOrientation);
	    	}
			// Ads are switched on for a premium build only when isal finds its class.
			if (App.premium) if (isal()) viewAds=true; // hook
			
			globalLayout=new RelativeLayout(this);
			
			
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            	WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
		 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    }
}
