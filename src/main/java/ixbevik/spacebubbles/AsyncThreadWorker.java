/*
 * Runs sound loading off the render thread: a worker built with task 0 calls SBApp.loadSounds once
 * when started, and any other task value makes run return without doing anything.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;

public class AsyncThreadWorker extends Thread{
    SBApp ap;
    public volatile boolean running = true;
    int task;

    public AsyncThreadWorker(SBApp ap, int task){
        this.ap = ap;
        this.task = task;
    }

    public void run(){
        if(task==0){
            Gdx.app.log("test","Loading Sounds Async");
            ap.loadSounds();
        }
    }
}
