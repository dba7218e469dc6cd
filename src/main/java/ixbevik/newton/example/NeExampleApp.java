/*
 * Runs the platformer example as one NeExampleGame screen, passing pause and resume on to it.
 */
package ixbevik.newton.example;

import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

public class NeExampleApp extends App {
	public NeExampleApp(IActivityHandler handler){
		super(handler);
		prefix="ne";
	}

	public void create(){
		// Once isInitialized is set, a repeated create keeps the existing screen.
		if (!isInitialized) screen=new NeExampleGame(this);
		isInitialized=true;
	}

	public void pause(){
		if (screen!=null) screen.pause();
	}

	public void resume(){
		if (screen!=null) screen.resume();
	}
}
