package ixbevik.spacebubbles;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import device.DeviceWindow;
import ixbevik.lib.Finger;
import ixbevik.lib.MaInImage;
import ixbevik.libese.App;

/**
 * Test help: plays a started SBActivity's game in a DeviceWindow (audio off, preferences in the
 * given folder), one scripted step per frame once its SBGame is on, with a finger standing in for
 * the touch screen (Gdx.input answers touches and the back key from the finger, everything else
 * as the window's). Each frame runs one game step, without waiting for the game's frame time. The
 * window closes (and so pauses the game) after the last step; a step still waiting after
 * 4000 frames fails the test.
 */
class Player implements ApplicationListener {

	/** One step of a script: run once per frame until it answers true. */
	interface Step {
		boolean run(SBGame g);
	}

	final ApplicationListener app;
	final Step[] steps;
	int step=0, frame=0;
	final Finger finger=new Finger();
	Input real, input;
	Throwable failure;
	static Player current;

	Player(ApplicationListener app, Step[] steps){
		this.app=app;
		this.steps=steps;
	}

	static void play(SBActivity activity, String prefs, Object... parts) throws Throwable {
		Player player=new Player(activity.getApplicationListener(), script(parts));
		current=player;
		DeviceWindow window=new DeviceWindow();
		window.width=App.realwi;
		window.height=App.realhe;
		window.audio=false;
		window.prefs=prefs;
		window.run(player);
		if (player.failure!=null) throw player.failure;
	}

	public void create(){
		input=finger.over(Gdx.input);
		app.create();
	}

	public void render(){
		try{
			real=Gdx.input;
			Gdx.input=input;
			Object screen=((SBApp)app).screen;
			if (screen instanceof SBGame && step<steps.length && steps[step].run((SBGame)screen)) step++;
			if (++frame>4000) throw new AssertionError("stuck at step "+step);
			((App)app).lastStep=System.currentTimeMillis()-App.FRAME_PERIOD; // one game step a frame, unpaced
			app.render();
			finger.justDown=false;
			Gdx.input=real;
			if (step==steps.length) Gdx.app.exit();
		}catch(Throwable t){
			if (failure==null) failure=t;
			Gdx.app.exit();
		}
	}

	public void resize(int width, int height){
		app.resize(width, height);
	}

	public void pause(){
		app.pause();
	}

	public void resume(){
		app.resume();
	}

	public void dispose(){
		app.dispose();
	}

	/** One script of steps and arrays of steps, in order. */
	static Step[] script(Object... parts){
		ArrayList<Step> all=new ArrayList<Step>();
		for (Object part : parts) {
			if (part instanceof Step) all.add((Step)part);
			else all.addAll(Arrays.asList((Step[])part));
		}
		return all.toArray(new Step[0]);
	}

	static Step until(Predicate<SBGame> condition){
		return condition::test;
	}

	static Step check(Consumer<SBGame> body){
		return g -> {
			body.accept(g);
			return true;
		};
	}

	static Step frames(int n){
		int[] left={n};
		return g -> left[0]--<=0;
	}

	/** Presses the actor's middle once it stands still, releases it on the next frame. */
	static Step tap(Function<SBGame,Actor> actor){
		Vector2 at=new Vector2();
		return g -> {
			Actor a=current.finger.down?null:actor.apply(g);
			if (!current.finger.down && (a==null || a.hasActions() || a.getStage()==null)) return false;
			if (a!=null) a.localToStageCoordinates(at.set(a.getWidth()/2, a.getHeight()/2));
			return touch(g, at);
		};
	}

	/** The shown screen image whose onclick is click, or null. */
	static MaInImage image(SBGame g, String click){
		for (Actor a : g.stage.getActors()) {
			MaInImage i=image(a, click);
			if (i!=null) return i;
		}
		return null;
	}

	static MaInImage image(Actor a, String click){
		if (a instanceof MaInImage && click.equals(((MaInImage)a).click) && a.isTouchable()) return (MaInImage)a;
		if (a instanceof Group) for (Actor c : ((Group)a).getChildren()) {
			MaInImage i=image(c, click);
			if (i!=null) return i;
		}
		return null;
	}

	/** Presses the Android back key for a frame. */
	static Step back(){
		return g -> {
			if (current.finger.keys.remove(Input.Keys.BACK)) return true;
			current.finger.keys.add(Input.Keys.BACK);
			return false;
		};
	}

	/** Swipes from a point of the stage by dx, over 10 frames. */
	static Step drag(float stageX, float stageY, float dx){
		int[] at={0};
		return g -> {
			Vector2 v=g.stage.stageToScreenCoordinates(new Vector2(stageX+dx*Math.min(at[0], 10)/10, stageY));
			current.finger.x=v.x;
			current.finger.y=v.y;
			current.finger.justDown=at[0]==0;
			current.finger.down=at[0]<=10;
			return at[0]++>10;
		};
	}

	/** Presses and releases a point of the stage, e.g. to aim and shoot. */
	static Step tapAt(float stageX, float stageY){
		return g -> touch(g, new Vector2(stageX, stageY));
	}

	static boolean touch(SBGame g, Vector2 at){
		Finger f=current.finger;
		if (!f.down){
			g.stage.stageToScreenCoordinates(at);
			f.x=at.x;
			f.y=at.y;
			f.down=true;
			f.justDown=true;
			return false;
		}
		f.down=false;
		return true;
	}
}
