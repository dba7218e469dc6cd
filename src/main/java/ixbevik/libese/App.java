package ixbevik.libese;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game: runs one screen in fixed frame steps and keeps what the whole game shares (sizes set
 * by the activity, the platform, sound and music switches). Orders to the activity go through
 * its IActivityHandler.
 */
public abstract class App implements ApplicationListener {
	// Design size, the real size in pixels, and the letterbox offsets of the design in the view.
	public static int width=800, height=480;
	public static int realwi=800, realhe=480;
	public static float px=0, py=0;
	public static float xdpi=160, ydpi=160, density=1;
	public static String locale="en";
	public static String prefix="";
	public static MaSystem system=MaSystem.GooglePlay;
	public static MaSystem subsystem=MaSystem.PhoneTablet;
	public static Games game=null;

	public static boolean premium=false;
	public static boolean isSoundOn=true;
	public static boolean isMusicOn=true;
	public static boolean interfaceCached=false;
	public static boolean dontDuplicateSounds=false;
	public static boolean logThis=false;
	public static Texture.TextureFilter defaultFilter=Texture.TextureFilter.Linear;
	// Filled by loadSound, which may run on a loader thread while the game plays.
	public static Map<String,Sound> sounds=new ConcurrentHashMap<String,Sound>();
	static HashSet<String> playedThisFrame=new HashSet<String>();

	public static int MAX_FPS=60;
	public static int FRAME_PERIOD=1000/MAX_FPS; // milliseconds per frame step
	public static int lastFpsCount=0; // frames drawn in the last whole second

	public IActivityHandler handler;
	public Mm screen;
	public long frame=0;
	public boolean isInitialized=false;
	public int MAX_FRAME_SKIPS=5;
	public Music music=null;
	String musicFile=null;
	public long lastStep=0; // time of the last frame step, in milliseconds
	long fpsSecond=0;
	int fpsFrames=0;

	public App(IActivityHandler handler){
		this.handler=handler;
	}

	/**
	 * One step per FRAME_PERIOD: when ahead, waits for the next step; when behind, catches up with
	 * at most MAX_FRAME_SKIPS extra steps (their framesDropped counting 1, 2, ...) and lets the
	 * rest of the lag go. Then the screen is drawn once.
	 */
	@Override
	public void render(){
		long now=System.currentTimeMillis();
		if (lastStep==0) lastStep=now-FRAME_PERIOD;
		long ahead=lastStep+FRAME_PERIOD-now;
		if (ahead>0){
			try{
				Thread.sleep(Math.min(ahead, FRAME_PERIOD));
			}catch(InterruptedException e){
			}
			now=System.currentTimeMillis();
		}
		playedThisFrame.clear();
		screen.update(++frame, 0);
		lastStep+=FRAME_PERIOD;
		int framesDropped=0;
		while (now-lastStep>=FRAME_PERIOD && framesDropped<MAX_FRAME_SKIPS){
			framesDropped++;
			screen.update(++frame, framesDropped);
			lastStep+=FRAME_PERIOD;
		}
		if (now-lastStep>=FRAME_PERIOD) lastStep=now;
		screen.render();

		fpsFrames++;
		if (now-fpsSecond>=1000){
			lastFpsCount=fpsFrames;
			fpsFrames=0;
			fpsSecond=now;
		}
	}

	@Override
	public void resize(int width, int height){
		screen.stage.getViewport().update(width, height);
	}

	@Override
	public void dispose(){
		if (music!=null) music.dispose();
		music=null;
		for (Sound sound : sounds.values()) sound.dispose();
		sounds.clear();
	}

	public void order(String order){
		handler.order(order);
	}

	public int getIAnswer(){
		return handler.getIAnswer();
	}

	public String getSAnswer(){
		return handler.getSAnswer();
	}

	public void openUrl(String address){
		handler.openUrl(address);
	}

	/**
	 * Translates text shown to the player; games override it. Here it is the text itself.
	 */
	public String gl(String text){
		return text;
	}

	/**
	 * Design units that dp device-independent pixels take on the real screen, e.g. for the height
	 * of an ad banner.
	 */
	public float calculateDimension(int dp){
		return dp*density*(height-2f*py)/realhe;
	}

	/**
	 * Reads the sound and music switches (both on by default) and starts or stops the music.
	 */
	public void reloadDefaultPrefs(){
		Preferences pref=Gdx.app.getPreferences(prefix+"pref");
		isSoundOn=pref.getBoolean("soundOn", true);
		isMusicOn=pref.getBoolean("musicOn", true);
		if (isMusicOn){
			if (music!=null && !music.isPlaying()) music.play();
		} else {
			musicStop();
		}
	}

	/**
	 * Sets and stores the sound switch.
	 */
	public static void setSound(boolean on){
		isSoundOn=on;
		Preferences pref=Gdx.app.getPreferences(prefix+"pref");
		pref.putBoolean("soundOn", on);
		pref.flush();
	}

	/**
	 * Sets and stores the music switch. Music already playing or stopped stays as it is.
	 */
	public static void setMusic(boolean on){
		isMusicOn=on;
		Preferences pref=Gdx.app.getPreferences(prefix+"pref");
		pref.putBoolean("musicOn", on);
		pref.flush();
	}

	/**
	 * Keeps the track when file is the one loaded (starting it if stopped and music is on);
	 * otherwise loads it.
	 */
	public void musicPlay(String file){
		if (music!=null && file.equals(musicFile)){
			if (isMusicOn && !music.isPlaying()) music.play();
		} else {
			loadAndPlayMusic(file);
		}
	}

	/**
	 * Replaces the music with file, looping, playing if music is on. When the file can't be
	 * loaded, music stays null.
	 */
	public void loadAndPlayMusic(String file){
		if (music!=null) music.dispose();
		music=null;
		musicFile=file;
		try{
			music=Gdx.audio.newMusic(Gdx.files.internal(file));
		}catch(Exception e){
			Gdx.app.log("music", "Can't load "+file);
			return;
		}
		music.setLooping(true);
		if (isMusicOn) music.play();
	}

	public void musicStop(){
		if (music!=null) music.stop();
	}

	/**
	 * Games load their sounds here with loadSound.
	 */
	public void loadSounds(){

	}

	/**
	 * Loads audio/name into sounds under name.
	 */
	public void loadSound(String name){
		sounds.put(name, Gdx.audio.newSound(Gdx.files.internal("audio/"+name)));
	}

	public static void playSound(String name){
		playSound(name, 1f);
	}

	/**
	 * Plays a loaded sound while sound is on. After setDontDuplicateSounds, a sound plays at most
	 * once per frame.
	 */
	public static void playSound(String name, float volume){
		if (!isSoundOn) return;
		Sound sound=sounds.get(name);
		if (sound==null) return;
		if (dontDuplicateSounds && !playedThisFrame.add(name)) return;
		sound.play(volume);
	}

	public static void setDontDuplicateSounds(){
		dontDuplicateSounds=true;
	}

	public static void setInterfaceCached(){
		interfaceCached=true;
	}

	public static boolean isSystem(MaSystem s){
		return system==s || subsystem==s;
	}

	/**
	 * The store link that a package name completes.
	 */
	public static String getMarketUrlStart(){
		if (system==MaSystem.Amazon) return "amzn://apps/android?p=";
		if (system==MaSystem.Desktop || system==MaSystem.iOS) return "https://play.google.com/store/apps/details?id=";
		return "market://details?id=";
	}

	/**
	 * The store page with all games of ixbevik.
	 */
	public static String getMarketUrlIxbevik(){
		if (system==MaSystem.Amazon) return "amzn://apps/android?s=ixbevik";
		if (system==MaSystem.Desktop || system==MaSystem.iOS) return "https://play.google.com/store/search?q=ixbevik";
		return "market://search?q=ixbevik";
	}

	public static long getUnixtime(){
		return Mel.getUnixtime();
	}

	public static int loadValue(Preferences prefs, String key, int defaultValue){
		return prefs.getInteger(key, defaultValue);
	}

	public static float loadValue(Preferences prefs, String key, float defaultValue){
		return prefs.getFloat(key, defaultValue);
	}

	public static boolean loadValue(Preferences prefs, String key, boolean defaultValue){
		return prefs.getBoolean(key, defaultValue);
	}

	public static void saveValue(Preferences prefs, String key, int value){
		prefs.putInteger(key, value);
	}

	public static void saveValue(Preferences prefs, String key, float value){
		prefs.putFloat(key, value);
	}

	public static void saveValue(Preferences prefs, String key, boolean value){
		prefs.putBoolean(key, value);
	}
}
