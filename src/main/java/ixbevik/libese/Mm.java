package ixbevik.libese;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

/**
 * A screen run by App: updated once per frame step, drawn once per App.render. Actions wait in the
 * static to-do queue until the screen's update runs them through execute.
 */
public abstract class Mm {
	public App app;
	public AssetManager manager;
	public Matrix4 viewMatrix;
	public Matrix4 transformMatrix;
	public SpriteBatch spriteBatch;
	public Stage stage;
	public long frame=0;
	public GL20 gl;

	public static ToDo todo=new ToDo();

	public Mm(App app){
		this.app=app;
		viewMatrix=new Matrix4();
		transformMatrix=new Matrix4();
		spriteBatch=new SpriteBatch();
	}

	public static void addToDo(String action){
		todo.add(action, null);
	}

	public static void addToDo(String action, Object sender){
		todo.add(action, sender);
	}

	public void execute(Object sender, String action){
		execute(sender, action, 0);
	}

	/**
	 * Screens that take actions override this; here they do nothing.
	 */
	public void execute(Object sender, String action, int tag){

	}

	/**
	 * Lets go of any press held on the stage, as after leaving the game for a link.
	 */
	public void unTouch(){
		stage.touchUp(0, 0, 1, 1);
		stage.touchUp(0, 0, 0, 0);
	}

	/**
	 * Called once per press of the menu key.
	 */
	public void menu(){

	}

	public abstract void update(long frame, int framesDropped);
	public abstract void render();
	public abstract void pause();
	public abstract void resume();
	public abstract void partialResume();
	public abstract boolean isFinished();
	public abstract String next();
	public abstract void dispose();

	/**
	 * Actions with their senders, in the order they were added.
	 */
	public static class ToDo {
		Array<String> actions=new Array<String>();
		Array<Object> senders=new Array<Object>();
		boolean cleared=false;

		public void add(String action, Object sender){
			actions.add(action);
			senders.add(sender);
		}

		public void clear(){
			actions.clear();
			senders.clear();
			cleared=true;
		}

		/**
		 * Runs the actions queued before this call, oldest first. One added meanwhile (as a
		 * "delay:" action adds itself back) waits for the next update; a clear drops the rest.
		 */
		public void update(Mm screen){
			cleared=false;
			for (int n=actions.size;n>0 && !cleared;n--){
				Object sender=senders.removeIndex(0);
				String action=actions.removeIndex(0);
				screen.execute(sender, action);
			}
		}
	}
}
