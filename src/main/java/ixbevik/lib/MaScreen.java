/*
 * A base game screen that owns a scene2d Stage, a SpriteBatch with an orthographic App.width ×
 * App.height projection and an AssetManager. Each frame update() polls the back and menu keys, and
 * render() clears, draws the stage and counts finishIn down until finished is set, which
 * isFinished() reports. Layouts come from SVG or .pak files through MaSVGInterfaceLoader2, with a
 * platform-specific variant picked when one exists, and named actors are looked up in
 * specialElements. executeAction turns a token string into scene2d action sequences, and
 * clearGroup uses it to animate a group's children out before the group is reused.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import java.util.HashMap;
import java.util.Iterator;

import ixbevik.lib.simple.MsiBorder;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.libese.Mm;
import ixbevik.svg.MaSVGInterfaceLoader2;

public class MaScreen extends Mm {
	protected static final float animStep=1f/60f;
	public BitmapFont font;
	
	/**
	 * Built on every showLoading call from the loading texture and taken off the stage again by
	 * disposeLoading.
	 */
	public MaImage loadingActor;
	protected boolean onceback=false;
	 /**
	  * Makes isFinished call showLoading only once, on the first check while a countdown is
	  * running.
	  */
	 boolean loadingShowed=false;
	
	/**
	 * Loaded lazily from gfx/loading.png by showLoading and released by disposeLoading.
	 */
	public Texture loading=null;
	public BitmapFont mainFont=null;
	/**
	 * Maps names to actors. The lookup methods below only read it and return null for an unknown
	 * name.
	 */
	public HashMap<String,Actor> specialElements=new HashMap();
	public HashMap<String,MsiBorder> specialZones=new HashMap();
		
	public String round="loading";
	public String roundprevious="loading";
	
	/**
	 * The value next() returns, naming the screen to go to once this one reports finished.
	 */
	public String nextlevel="start";
	
	/**
	 * Countdown in render frames. render decrements a positive value and sets finished once it is
	 * not positive, and checkBackKey accepts ESCAPE only while it equals -1.
	 */
	public long finishIn=-1;
	
	/**
	 * True while BACK or an accepted ESCAPE is held, so that back() fires once, on release.
	 */
	protected boolean backpressed=false;
	/**
	 * Edge flag so that menu() fires once per press of the MENU key rather than on every frame it
	 * is held.
	 */
	boolean menupressed=false;
	
	protected boolean finished=false;
	
	
	protected Texture.TextureFilter defaultTF=Texture.TextureFilter.Linear;
	/**
	 * Last touch point in stage coordinates. interfaceTouched writes it and interfaceTouchedReact
	 * hit-tests it.
	 */
	public Vector2 touch=new Vector2();
	long frameForAction=-1;
	String actionOnFrame="";
	
	/**
	 * Set after a non-continuous MaInImage click is handled. It blocks new hits until
	 * interfaceTouched sees the pointer released.
	 */
	public boolean justTouched=false;
	
	/**
	 * resume() reads this to choose between a full loadState and partialResume.
	 */
	boolean isInitialised=false;
	
	/**
	 * Default duration passed to the scene2d actions in executeAction. Each call copies it into a
	 * local, so tempo tokens change only that one call.
	 */
	public int interfacetime=40;
	
	
	/**
	 * Sets up rendering state before creating the stage, so the drawBackground methods, which use
	 * spriteBatch, draw in the App.width × App.height ortho space. The "init" order goes to the
	 * app last, after the stage exists.
	 */
	public MaScreen(App b) {
		super(b);
	
		finishIn = -1;	
		app=b;
		
		manager = new AssetManager();
	
		viewMatrix.setToOrtho2D(0, 0, App.width, App.height);
		spriteBatch.setProjectionMatrix(viewMatrix);
		spriteBatch.setTransformMatrix(transformMatrix);
        
        stage=createStage();
        
        app.order("init");
	}
	/**
	 * Returns null rather than throwing for a name that was never registered.
	 */
	public Actor getSpecialActor(String name){
		if(specialElements.containsKey(name)) return specialElements.get(name);
		return null;
	}
	public MaImage specialImage(String name){
		// The cast throws ClassCastException when the named actor is not an MaImage, and the same
		// holds for the other typed lookups below.
		if(specialElements.containsKey(name)) return (MaImage)specialElements.get(name);
		return null;
	}
	public MaInImage getSpecialInImage(String name){
		if(specialElements.containsKey(name)) return (MaInImage)specialElements.get(name);
		return null;
	}
	public MaText specialText(String name){
		if(specialElements.containsKey(name)) return (MaText)specialElements.get(name);
		return null;
	}
	/**Disables touch on every actor in the group, recursing into subgroups*/
	public void makeGroupUntouchable(Group group){
		Iterator iter=group.getChildren().iterator();
        while(iter.hasNext()){
        	Actor image=(Actor)iter.next();
        	// Only leaf actors are disabled. Nested groups keep their own touchable setting while
        	// their children are handled by recursion.
        	if(image instanceof Group){
        		makeGroupUntouchable((Group)image);
        	}else{
        		image.setTouchable(Touchable.disabled);
        	}
        }
	}
	/**
	 * Behaves the same as getSpecialActor.
	 */
	public Actor getSpecial(String name){
		if(specialElements.containsKey(name)) return specialElements.get(name);
		return null;
	}
	public boolean isSpecial(String name){
		if(specialElements.containsKey(name)) return true;
		return false;
	}
	/**
	 * Hit-tests touch against touchable actors only. A non-continuous MaInImage is handled here:
	 * it sets justTouched, plays the Pong sound and runs its click action with no delay, then
	 * returns null so the caller does not handle it a second time. Any other hit, including a
	 * continuous button, is returned to the caller, and null is returned when nothing is hit.
	 */
	public Actor interfaceTouchedReact(){
		//check touch with every button 
		Actor a=stage.hit(touch.x,touch.y,true);
		if(a!=null)

			if(a instanceof MaInImage){
				MaInImage b=(MaInImage)a;
				if(!b.continuousButton){
					this.justTouched=true;
					playSound(MaSoundType.Pong);
					executeAction(b,b.click,0);
					return null;
				}
			}
		return a;
		
	}
	/**
	 * Only MaSoundType.Pong makes a sound. It prefers sfx/pong.ogg when that key is registered in
	 * App.sounds and otherwise plays pong.ogg, and every other type is ignored.
	 */
	public void playSound(MaSoundType s){
		if(s==MaSoundType.Pong){
			if(App.sounds.containsKey("sfx/pong.ogg")){
				App.playSound("sfx/pong.ogg");
			}else{
				App.playSound("pong.ogg");
			}
			
		}
	}
	
	/**Returns actor, which one has been touched*/
	public Actor interfaceTouched(){
		 // Reacts only on the frame of a new touch, and only when no click is still latched.
		 // justTouched is cleared only on a frame with no new touch and no pointer down, so a held
		 // press cannot click twice. screenToStageCoordinates converts the y-down screen position
		 // into the stage's viewport and camera space.
		 if(Gdx.input.justTouched()&&!justTouched){
			touch.set(Gdx.input.getX(),Gdx.input.getY());
			stage.screenToStageCoordinates(touch);
			return interfaceTouchedReact();
		 }else{
			 if(!Gdx.input.isTouched()){
				 justTouched=false;
			 }
		 }
		 return null;
	}
	/**
	 * Trims the text and returns 0 on any failure, including null input. For example " 12 " gives
	 * 12 and "abc" gives 0.
	 */
	public static int getInt(String b){
		try{
			return Integer.valueOf(b.trim());
		}catch(Exception e){
			return 0;
		}
	}
	/**
	 * Same rule as getInt: " 1.5" gives 1.5f, while null or unparsable text gives 0f.
	 */
	public static float getFloat(String b){
		try{
			return Float.valueOf(b.trim());
		}catch(Exception e){
			return 0f;
		}	
	}
	public void turnOnBackKey(){
		// With catching off, the platform handles BACK itself. turnOffBackKey switches catching
		// on, so the key reaches checkBackKey instead.
		Gdx.input.setCatchBackKey(false);
	}
	public void turnOffBackKey(){
		Gdx.input.setCatchBackKey(true);
	}
	/**Regular stage with ExtendViewport*/
	public Stage createStage(){
		Stage tstage=new Stage(new ExtendViewport(App.width,App.height),new SpriteBatch());
		// The camera is shifted by App.px and App.py, matching the offset the drawBackground
		// methods use. Each call makes a new SpriteBatch, which dispose() releases through
		// stage.getBatch().
		tstage.getCamera().translate(App.px,App.py, 0);
		return tstage;
	}
	
	/**
	 * Edge-triggered: menu() runs on the first frame MENU is down, and menupressed stops repeats
	 * until the key is released.
	 */
	protected void checkMenuKey(){
		if(Gdx.input.isKeyPressed(Keys.MENU)){
			if(!menupressed){
				menu();
			}			
			menupressed=true;
		}else{
			if(menupressed){
				
				menupressed=false;
			}
		}
	}
	
	/**React to app back button/key*/
	protected void checkBackKey(){
		// back() fires on release, not on press. For example, BACK held for three frames only sets
		// backpressed, and on the fourth, released frame back() runs once. ESCAPE counts only
		// while finishIn is -1.
		if(Gdx.input.isKeyPressed(Keys.BACK)||(Gdx.input.isKeyPressed(Keys.ESCAPE)&&finishIn==-1)){
			backpressed=true;			
		}else{
			if(backpressed){
				back();
			}
			backpressed=false;
		}
	}
	/**Called by back key, you can do some back actions */
	public void back(){
		
	}
	/**
	 * When gfx/loading.png is absent, no image is shown and the screen is marked finished
	 * immediately. Otherwise a new MaImage is centred on the App.width × App.height area with an
	 * alpha from 0.5 to just under 1 by frame%60. For example, frame 90 gives 0.5+0.5×30/60 =
	 * 0.75.
	 */
	public void showLoading(){
		if(loading==null){
			//check if picture exists
			if(!Gdx.files.internal("gfx/loading.png").exists()){
				finishIn=-1;
				finished=true;
				Gdx.app.log("test","finish");
				return;
			}
			loading = new Texture(Gdx.files.internal("gfx/loading.png"));
			

		}
		loadingActor=new MaImage(loading);
		float opacity=0.5f+0.5f*((float)(frame%60))/60f;
		loadingActor.getColor().a	= opacity;
		
		loadingActor.setX(App.width/2f-loadingActor.getWidth()/2f);
		loadingActor.setY(App.height/2f-loadingActor.getHeight()/2f);
	  	stage.addActor(loadingActor);

	}
	public void disposeLoading(){
		// Passing false to removeValue compares with equals() rather than identity.
		stage.getActors().removeValue(loadingActor,false);
		loading.dispose();
	}
	public void setClearColour(float r,float g,float b,float a){
		// Does nothing until renderClear has fetched gl, so calls made before the first render
		// have no effect.
		if(gl!=null){
			gl.glClearColor(r, g, b, a);
		}
	}
	/**
	 * Fetches GL20 lazily on first use and clears only the colour buffer, using whatever clear
	 * colour was last set.
	 */
	public void renderClear(){

		if(gl==null){
			gl=Gdx.app.getGraphics().getGL20();
		}
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
	

	
	/**Override this for real functionality*/
	public void dropped(long steps){
		
	}
	
	/**
	 * Stores the frame counter that showLoading uses for its alpha. An ads refresh is ordered once
	 * every 3000 frames, at frames 2999, 5999 and so on, and then both keys are polled.
	 */
	@Override
	public void update(long f,int frameTime) {
		frame=f;
		
		if(frame%3000==2999){
			app.order("ads:refresh");
			
		}
		checkBackKey();
		checkMenuKey();
	}
	public void actionHitOption(MaOption who){
		// steps the option to its next value, wrapping to the first
		who.update(who.pos+1);
	}
	/**
	 * Empty hook for subclasses.
	 */
	public void executeXYAction(String action,float x,float y){
		
	}
	/**
	 * Recreates the stage if it has been cleared to null, then draws it without calling act(). The
	 * countdown runs after drawing: finishIn 3 becomes 2, 1 and 0 over three renders, and finished
	 * is set on the third.
	 */
	@Override
	public void render() {
		renderClear();
		
        if(stage==null) stage=createStage();
		stage.draw();
		if(finishIn>0) finishIn--;
		if(finishIn<=0) finished=true;
	}
	@Override
	public void pause() {
	
		// Persists state through the saveState hook whenever the app is paused.
		saveState();
	}

	@Override
	public void resume() {
		if(!isInitialised){
			loadState();
		}else{
			partialResume();
		}
	}
	/**
	 * While a countdown is running, the first call also puts the loading image on the stage, so it
	 * is drawn during the last frames before the screen ends.
	 */
	@Override
	public boolean isFinished() {
		if(finishIn>0&&!loadingShowed){
			showLoading();
			loadingShowed=true;
		}
		return finished;
	}
	/**
	 * Empty hooks for subclasses, called by resume() and pause().
	 */
	public void loadState() {
		
	}
	public void saveState() {
		
	}

	@Override
	public String next() {
		return nextlevel;
	}

	/**
	 * Stage.dispose releases only a batch the stage created itself, so the batch passed in by
	 * createStage is disposed explicitly. Texture.clearAllTextures then drops the managed-texture
	 * bookkeeping kept for this application.
	 */
	@Override
	public void dispose() {
	
		stage.clear();
		stage.dispose();
		stage.getBatch().dispose();
		
		spriteBatch.dispose();
		manager.dispose();
	
        Texture.clearAllTextures(Gdx.app);
		
	}
	/**Override this method in each screen where you want use it*/
	public TextureAtlas.AtlasRegion getRegion(String name) {
		// Returning null makes setElement keep the actor's existing size and texture filter.
		return null;
		
	}


	
	/**
	 * Positions the image and fetches its region through getRegion. The filter is set on the whole
	 * texture, so it affects every region on that page. Math.abs keeps flipped regions, whose
	 * width or height is negative, at a positive size. The origin is centred so that scale and
	 * rotate actions pivot on the middle, and with a null region it uses the current size.
	 */
	private void setElement(MaImage e,String r,int x,int y,boolean interactive){
		e.setX(x);
		e.setY(y);
		e.region = getRegion(r);
		if(e.region!=null)e.region.getTexture().setFilter(App.defaultFilter,App.defaultFilter);
		if(interactive) e.setTouchable(Touchable.enabled);
		else e.setTouchable(Touchable.disabled);
		if(e.region!=null) e.setWidth(Math.abs(e.region.getRegionWidth()));
		if(e.region!=null) e.setHeight(Math.abs(e.region.getRegionHeight()));
		e.setOrigin(e.getWidth()/2,e.getHeight()/2);
	}
	public MaImage addElement(Group group,MaImage image,String region,float x,float y,boolean interactive){
		// Truncates the coordinates toward zero, so 10.7 becomes 10.
		return addElement(group,image,region,(int)x,(int)y,interactive);
	}

	/**
	 * Configures the image with setElement before adding it, so it joins the group already sized
	 * and positioned.
	 */
	public MaImage addElement(Group group,MaImage image,String region,int x,int y,boolean interactive){
		setElement( image,  region,  x,  y,  interactive);
		group.addActor(image);
		return image;
	}
	/**
	 * Same as the group version but adds the image to the given stage.
	 */
	public MaImage addElement(Stage stage,MaImage e,String r,int x,int y,boolean interactive){
		setElement( e,  r,  x,  y,  interactive);
		stage.addActor(e);
		return e;
	}
	
	


	
	/**
	 * Draws opaque with blending off and leaves blending off on the shared batch afterwards.
	 * Stretch mode fills the area inset by px and py on every side.
	 */
	public void drawBackground(TextureRegion t,boolean stretch){
		spriteBatch.begin();
		spriteBatch.disableBlending();
		if(stretch){
			spriteBatch.draw(t, App.px, App.py, App.width-App.px*2f, App.height-App.py*2f);
		}else{
			// Tiles start at px,py. The +1 adds tiles past the screen-to-region ratio so the far
			// edges are covered.
			for(int i=0;i<=App.width/t.getRegionWidth()+1f;i++){
				for(int j=0;j<=App.height/t.getRegionHeight()+1f;j++){
					spriteBatch.draw(t, t.getRegionWidth()*i+App.px, t.getRegionHeight()*j+App.py);
				}
			}
		}
		spriteBatch.end();
	}
	/**Draw background mantaining proportions, but filling screen*/
	public void drawBackgroundFill(TextureRegion t,float opacity){
		spriteBatch.begin();
		if(opacity==1)spriteBatch.disableBlending();
		else{
			spriteBatch.enableBlending();
			spriteBatch.setColor(1f, 1f, 1f, opacity);
		}
		
		float width=App.width-App.px*2f;
		float height=t.getRegionHeight()*(width/t.getRegionWidth());
		
		
		if(height<App.height-App.py*2f){
			height=App.height-App.py*2f;
			width=t.getRegionWidth()*(height/t.getRegionHeight());
		}
		
		
		spriteBatch.draw(t,App.px,App.py,width,height);
	
		spriteBatch.end();
	}
	
	/**
	 * Like the two-argument region version, but the opacity is applied as a batch tint with
	 * blending on whenever it is not exactly 1.
	 */
	public void drawBackground(TextureRegion t,boolean stretch,float opacity){
		spriteBatch.begin();
		if(opacity==1)spriteBatch.disableBlending();
		else{
			spriteBatch.enableBlending();
			spriteBatch.setColor(1f, 1f, 1f, opacity);
		}
		if(stretch){
			spriteBatch.draw(t, App.px, App.py, App.width-App.px*2f, App.height-App.py*2f);
		}else{
			for(int i=0;i<=App.width/t.getRegionWidth()+1f;i++){
				for(int j=0;j<=App.height/t.getRegionHeight()+1f;j++){
					spriteBatch.draw(t, t.getRegionWidth()*i+App.px, t.getRegionHeight()*j+App.py);
				}
			}
		}
		spriteBatch.end();
	}
	/**
	 * The only drawBackground variant that restores the batch tint to opaque white before end().
	 */
	public void drawBackground(Texture t,boolean stretch,float opacity){
		spriteBatch.begin();
		if(opacity==1)spriteBatch.disableBlending();
		else{
			spriteBatch.enableBlending();
			spriteBatch.setColor(1f, 1f, 1f, opacity);
		}
		if(stretch){
			spriteBatch.draw(t, App.px, App.py, App.width-App.px*2f, App.height-App.py*2f);
		}else{
			for(int i=0;i<=App.width/t.getWidth()+1f;i++){
				for(int j=0;j<=App.height/t.getHeight()+1f;j++){
					spriteBatch.draw(t, t.getWidth()*i+App.px, t.getHeight()*j+App.py);
				}
			}
		}
		spriteBatch.setColor(1f, 1f, 1f, 1f);
		spriteBatch.end();
	}
	
	/**
	 * Texture version of the opaque drawBackground. Tiling steps by the full texture size.
	 */
	public void drawBackground(Texture t,boolean stretch){
		spriteBatch.begin();
		spriteBatch.disableBlending();
		if(stretch){
			spriteBatch.draw(t, App.px, App.py, App.width-App.px*2f, App.height-App.py*2f);
		}else{
			for(int i=0;i<=App.width/t.getWidth()+1f;i++){
				for(int j=0;j<=App.height/t.getHeight()+1f;j++){
					spriteBatch.draw(t, t.getWidth()*i+App.px, t.getHeight()*j+App.py);
				}
			}
		}
		spriteBatch.end();
	}

	/**
	 * The start and end positions are read when this is called: the actor jumps distanceX to the
	 * side, waits, then slides back to where it was. The int delay and time are passed as action
	 * durations.
	 */
	public static void animateFromSide(Actor e,int delay,int time,int distanceX,Interpolation style){
		e.addAction(	Actions.sequence(						
				Actions.moveTo(e.getX()+distanceX, e.getY()),
				Actions.delay(delay),
				Actions.moveTo(e.getX(), e.getY(),time, style)

				)
			);
	}
	
	/**
	 * Configures the text with setText before adding it to the group.
	 */
	public MaText addText(Group g,MaText text,float x,float y,float width,float height,float textrectw,float textrecth,int align,boolean input){
		setText( text,  x,  y,  width,  height,  textrectw,  textrecth,  align,  input);
		g.addActor(text);
		return text;
	}
	/**
	 * Stage version of addText taking integer geometry.
	 */
	protected MaText addText(Stage stage,MaText text,int x,int y,int width,int height,float textrectw,float textrecth,int align,boolean input){
		setText( text,  x,  y,  width,  height,  textrectw,  textrecth,  align,  input);
		stage.addActor(text);
		
		return text;
	}
	/**
	 * A non-input text disables both the MaText and its inner label, so touches fall through to
	 * whatever lies beneath.
	 */
	protected MaText setText(MaText text,float x,float y,float width,float height,float textrectw,float textrecth,int align,boolean input){
		text.setX(x);
		text.setY(y);
		text.setWidth(width);
		text.setHeight(height);
		text.setup(width,height, textrectw, textrecth, align);
		if(input) text.setTouchable(Touchable.enabled);
		else {
			text.setTouchable(Touchable.disabled);
			text.label.setTouchable(Touchable.disabled);
		}
		return text;
	}
	/**
	 * Runs only on iOS and looks only at direct children of the group, hiding each MaInImage whose
	 * click action is exactly "exit".
	 */
	public void afterLoading(Group where){
		if(App.system==MaSystem.iOS){
			Iterator iter=where.getChildren().iterator();
	        while(iter.hasNext()){
	        	Actor image=(Actor)iter.next();
	        	//check if its instance of MaInImage
	        	if(image instanceof MaInImage){
	        		MaInImage ima=(MaInImage)image;
	        		if(ima.click.equals("exit")){
	        			ima.setVisible(false);
	        		}
	        		
	        	}
	        }
		}
	}
	/**Loads screen adding version suffix*/
	public void loadScreen(String fileName,Group g){
		// iOS is tested through App.system, while desktop and TV are tested through App.subsystem.
		// A variant is used when MaFileCache holds either its .svg or its .pak. For example,
		// "menu" on desktop becomes "menu-desktop" when "menu-desktop.pak" is cached. The name is
		// passed on without an extension.
		if(App.system==MaSystem.iOS){
			String tfileName=fileName+"-ios";
			if(MaFileCache.has(tfileName+".svg")||MaFileCache.has(tfileName+".pak")) fileName=tfileName;			
		}else if(App.subsystem==MaSystem.Desktop){
			String tfileName=fileName+"-desktop";
			if(MaFileCache.has(tfileName+".svg")||MaFileCache.has(tfileName+".pak")) fileName=tfileName;			
		}else if(App.subsystem==MaSystem.TV){
			String tfileName=fileName+"-tv";
			if(MaFileCache.has(tfileName+".svg")||MaFileCache.has(tfileName+".pak")) fileName=tfileName;			
		}
		MaSVGInterfaceLoader2 a=new MaSVGInterfaceLoader2(this,g,0);a.open(fileName);
		afterLoading(g);
	}
	/**Loads SVG screen*/
	public void loadSVGScreen(String fileName,Group g,int iconBaseSize){
		// Unlike loadScreen, this takes a name that ends in .svg and checks internal files. When
		// only the .pak variant exists, fileName still becomes the suffixed .svg name, for example
		// "ui/main.svg" → "ui/main-ios.svg", and that is what load() receives. String.replace
		// rewrites every ".svg" occurrence in the path.
		if(App.system==MaSystem.iOS){
			String tfileName=fileName.replace(".svg","-ios.svg");
			if(Gdx.files.internal(tfileName).exists()){
				fileName=tfileName;
			}else{
				if(Gdx.files.internal(tfileName.replace(".svg", ".pak")).exists()) fileName=tfileName;
			}
			
		}else if(App.subsystem==MaSystem.Desktop){
			String tfileName=fileName.replace(".svg","-desktop.svg");
			if(Gdx.files.internal(tfileName).exists()){
				fileName=tfileName;
			}else{
				if(Gdx.files.internal(tfileName.replace(".svg", ".pak")).exists()) fileName=tfileName;
			}
			
		}else if(App.subsystem==MaSystem.TV){
			String tfileName=fileName.replace(".svg","-tv.svg");
			if(Gdx.files.internal(tfileName).exists()){
				fileName=tfileName;
			}else{
				if(Gdx.files.internal(tfileName.replace(".svg", ".pak")).exists()) fileName=tfileName;
			}
		}
		MaSVGInterfaceLoader2 a=new MaSVGInterfaceLoader2(this,g,iconBaseSize);a.load(fileName);
		afterLoading(g);
		
	}
	
	/**Loads to current group*/
	public Group curIntGroup=null;
	/**
	 * Records g as curIntGroup before loading with an icon base size of 0. The three-argument
	 * overload leaves curIntGroup unchanged.
	 */
	public void loadSVGScreen(String fileName,Group g){
		curIntGroup=g;
		loadSVGScreen(fileName,g,0);
	}
	
	
	/**
	 * The caption is added after the button, so it is drawn above it.
	 */
	public MaOption addOptionButton(Group stage,MaOption b,int i,MaOptionPrefs pref,MaFieldType optiontype,String internalName,String[] names,String[] equivalents,String defaultValue){
		
		setOptionButton( b,i,pref,optiontype,internalName,names,equivalents,defaultValue);
		stage.addActor(b);
		stage.addActor(b.text);
		return b;
	}
	
	protected MaOption addOptionButton(Stage stage,MaOption b,int i,MaOptionPrefs pref,MaFieldType optiontype,String internalName,String[] names,String[] equivalents,String defaultValue){
		setOptionButton( b,i,pref,optiontype,internalName,names,equivalents,defaultValue);
		stage.addActor(b);
		stage.addActor(b.text);
		
		return b;
	}
	
	/**
	 * setElement must run first: it sizes the button from pref.back's region, and setButton then
	 * stretches that size and positions the button from it.
	 */
	private MaOption setOptionButton(MaOption b,int i,MaOptionPrefs pref,MaFieldType optiontype,String internalName,String[] names,String[] equivalents,String defaultValue){
		setElement(b,pref.back,0,0,true);
		setButton( b,internalName,i,pref);
		
		b.optiontype=optiontype;
		b.names=names;
		b.equivalents=equivalents;
		b.defaultvalue=defaultValue;
		b.refresh();
		
		return b;
	}
	/**
	 * A width or height of -1 means the region size is scaled by stretchX or stretchY. The i-th
	 * button is offset by jump × i × its own size. For example, pref.y 400, jumpy -1.2, i 2 and
	 * height 50 give y = 400 - 120 = 280. The caption is placed relative to the final button
	 * position and is made untouchable so taps reach the button.
	 */
	private void setButton(MaButton b,String text,int i,MaButtonPrefs pref){
		if(pref.width==-1){
			b.setWidth((pref.stretchX)*(b.getWidth()));
		}else{
			b.setWidth(pref.width);
		}
		if(pref.height==-1){
			b.setHeight((pref.stretchY)*(b.getHeight()));	
		}else{
			b.setHeight(pref.height);
		}

		b.setX(pref.x+pref.jumpx*i*b.getWidth());
		b.setY(pref.y+pref.jumpy*i*b.getHeight());
		b.name=text;
		b.text=new MaText(app.gl(text),pref.color,pref.font);
		b.text.setTouchable(Touchable.disabled);
		b.text.label.setTouchable(Touchable.disabled);
		b.text.setX(b.getX()+pref.textX);
		b.text.setY(b.getY()+pref.textY);
		b.text.setup(b.getWidth(),b.getHeight(), pref.textSizeX, pref.textSizeY, pref.textAlign);
		
	}
	
	
	/**
	 * Stage version of the group addButton below: it sizes from pref.back, positions through
	 * setButton, and adds the caption after the button.
	 */
	protected MaButton addButton(Stage stage,MaButton b,String s,int i,MaButtonPrefs pref){
		setElement(b,pref.back,0,0,true);
		
		setButton( b,s,i,pref);
		
		stage.addActor(b);
		stage.addActor(b.text);
		
		
		return b;
	}
	
	protected MaButton addButton(Group stage,MaButton b,String s,int i,MaButtonPrefs pref){
		setElement(b,pref.back,0,0,true);
		
		setButton( b,s,i,pref);
		stage.addActor(b);
		stage.addActor(b.text);
		return b;
	}
	/**
	 * Tokens are split on ":" whenever the string contains one, and on ";" otherwise, so a mixed
	 * string keeps its ";" parts inside the colon tokens. Tokens run left to right, and tempo and
	 * delay tokens affect only the tokens after them. For example, "fast:delay:fadein" sets the
	 * time to 20 and the delay to 20, then fades in over 20 after delay+20. Null or empty input
	 * does nothing.
	 */
	public void executeAction(Actor e,String action,int delay){
		if(action==null) return;
		if(action.equals("")) return ;

	
		String a[];
		if(action.contains(":")){
			a=action.split(":");
		}else{
			a=action.split(";");
		}
		// This local shadows the field, so "slower" or "fast" never change the screen-wide
		// default.
		int interfacetime=this.interfacetime;
		
		Interpolation type=Interpolation.linear;
		// Starts at 0, so the shake and explode wobble steps, each delaytime/5 long, are instant
		// unless a delay token came earlier.
		int delaytime=0;
		for(int i=0;i<a.length;i++){

			//process
			if(a[i].startsWith("+py")){
				if(e instanceof Actor)((Actor)e).setY(((Actor)e).getY()+App.py);
				
			}else if(a[i].startsWith("-py")){
				if(e instanceof Actor)((Actor)e).setY(((Actor)e).getY()-App.py);
				
			}else if(a[i].startsWith("+px")){
				if(e instanceof Actor)((Actor)e).setX(((Actor)e).getX()+App.px);
				
			}else if(a[i].startsWith("-px")){
				if(e instanceof Actor)((Actor)e).setX(((Actor)e).getX()-App.px);
				
			}else if(a[i].equals("hide")){
				((Actor)e).getColor().a	= 0f;			
			}else if(a[i].startsWith("opacity")){	
				// "opacity50" sets alpha 0.5. A non-integer suffix throws NumberFormatException
				// out of this method, because this branch has no try.
				String no=a[i].substring(7);
				float opac=((float)Integer.valueOf(no))/100f;
				((Actor)e).getColor().a=opac;
			}else if(a[i].equals("exitgame")){
				// The app is told "isend" before the application is asked to exit.
				app.order("isend");
				Gdx.app.exit();
			}else if(a[i].equals("fadein")){
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.alpha(0f),
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.alpha(1f,(float)interfacetime))		        		
		        );
			}else if(a[i].startsWith("fadein")){
				//fadein followed by target opacity in percent
				String no=a[i].substring(6);
				
				try{				
					int no1=Integer.valueOf(no);
					((Actor)e).addAction(		        		
			        		Actions.sequence(
			        				Actions.alpha(0f),
			        				Actions.delay((float)(delaytime+delay)),
			        				Actions.alpha((float)(no1)/100f,(float)interfacetime))		        		
			        );
				}catch(Exception e1){
					Gdx.app.log("test", e1.toString());
				}
			}else if(a[i].equals("infiniteblink")){
				// Alpha flips between 0 and 1 with no tween, holding each state for 30, and
				// repeats forever.
				if(e instanceof Actor){
					((Actor)e).getColor().a	= 0f;
					((Actor)e).addAction(	Actions.forever(Actions.sequence(
							Actions.alpha(0f),Actions.delay(30f),
							Actions.alpha(1f),Actions.delay(30f)
							)
							
				));}
			}else if(a[i].startsWith("colorin")){
				//colorin30,30,30,100
				String []parts=a[i].substring(7).split("\\,");
				// This must stay ahead of the startsWith("color") branch, or colorin tokens would
				// be parsed as color. The tint starts from white and divides by 256, so 128 gives
				// 0.5. Missing parts are caught and logged.
				try{				
					((Actor)e).addAction(		        		
			        		Actions.sequence(
			        				Actions.color(new Color(1f,1f,1f,1f)),
			        				Actions.delay((float)(delaytime+delay)),
			        				Actions.color(new Color(
			        						(float)Mel.getInt(parts[0])/(float)256,
			        						(float)Mel.getInt(parts[1])/(float)256,			        						
			        						(float)Mel.getInt(parts[2])/(float)256,			        						
			        						(float)Mel.getInt(parts[3])/(float)256			        						
			        						)))		        		
			        );
				}catch(Exception e1){
					Gdx.app.log("test", e1.toString());
				}
		
			}else if(a[i].equals("accelerate")){
				type=Interpolation.pow2In;
			}else if(a[i].equals("bounceout")){
				type=Interpolation.bounceOut;
			}else if(a[i].equals("bouncein")){
				type=Interpolation.bounceIn;
			}else if(a[i].equals("bounce")){
				type=Interpolation.bounce;
			}else if(a[i].equals("decelerate")){
				type=Interpolation.pow2Out;
			}else if(a[i].equals("makeblack")){
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.color(new Color(0f,0f,0f,1f),(float)interfacetime))		        		
		        );
			
			}else if(a[i].equals("off")){		
				((Actor)e).addAction(		        		
		        		Actions.sequence(Actions.alpha(0f,0f))		        		
		        	);	
			}else if(a[i].equals("on")){		
				((Actor)e).addAction(		        		
		        		Actions.sequence(Actions.alpha(1f,0f))		        		
		        	);	
			}else if(a[i].equals("fadeout")){
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.alpha(0f,(float)interfacetime))		        		
		        );
			}else if(a[i].equals("explodein")){
				((Actor)e).addAction(
					Actions.sequence(
							Actions.delay((float)(delay)),
							Actions.moveTo(e.getX()+10,e.getY(),(float)(delaytime/5)),
							Actions.moveTo(e.getX()-10,e.getY(),(float)(delaytime/5)),
							Actions.moveTo(e.getX()+10,e.getY(),(float)(delaytime/5)),
							Actions.moveTo(e.getX()-10,e.getY(),(float)(delaytime/5)),
							Actions.moveTo(e.getX(),e.getY(),(float)(delaytime/5))
					));
				((Actor)e).addAction(
						Actions.sequence(
								Actions.rotateBy(-45),
								Actions.delay((float)(delaytime+delay)),
								Actions.rotateBy(45,(float)interfacetime)));
				((Actor)e).addAction(
						Actions.sequence(
								Actions.scaleTo(0f, 0f),
								Actions.delay((float)(delaytime+delay)),
								Actions.scaleTo(1f,1f,(float)(interfacetime))));
				((Actor)e).addAction(					
		        		Actions.sequence(
		        				Actions.alpha(0f,0f),
		        				Actions.delay((float)(delaytime+delay)),
			        				Actions.alpha(1f,(float)(interfacetime))	
			        		)
				);
				
			}else if(a[i].equals("explodeout")){
				((Actor)e).addAction(
						Actions.sequence(
								
								Actions.delay((float)(delay)),
								Actions.moveTo(e.getX()+10,e.getY(),(float)(delaytime/5)),
								Actions.moveTo(e.getX()-10,e.getY(),(float)(delaytime/5)),
								Actions.moveTo(e.getX()+10,e.getY(),(float)(delaytime/5)),
								Actions.moveTo(e.getX()-10,e.getY(),(float)(delaytime/5)),
								Actions.moveTo(e.getX(),e.getY(),(float)(delaytime/5))
						));
				((Actor)e).addAction(
						Actions.sequence(
						Actions.rotateBy(+45),
						Actions.delay((float)(delaytime+delay)),
						Actions.rotateBy(-45,(float)interfacetime)));
				((Actor)e).addAction(
						Actions.sequence(
						Actions.delay((float)(delaytime+delay)),
						
						Actions.scaleTo(0.05f, 0.05f,(float)(interfacetime))
						)
						);
				
				
				((Actor)e).addAction(					
		        		Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
			        				Actions.alpha(0f,(float)(interfacetime))	
			        		)
				);
			}else if(a[i].equals("scaleup")||a[i].equals("scalein")){
				((Actor)e).addAction(					
		        		Actions.sequence(
		        				Actions.scaleTo(0f, 0f),			        				
		        				Actions.delay((float)(delaytime+delay)),
			        				Actions.scaleTo(1f,1f,(float)(interfacetime))	
			        		)
				);
			}else if(a[i].equals("scaledown")||a[i].equals("scaleout")){
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.scaleTo(0f, 0f,(float)interfacetime)	
		        		)
				);
			}else if(a[i].equals("slideup")){				
				((Actor)e).addAction(					
		        		Actions.sequence(
		        				Actions.scaleTo(1f, 0f),
		        				Actions.delay((float)(delaytime+delay)),
			        				Actions.scaleTo(1f,1f,(float)(interfacetime))	
			        		)
				);
			}else if(a[i].equals("slidedown")){		
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.scaleTo(0.8f, 0.05f,0.9f*((float)(interfacetime))),
		        				Actions.scaleTo(1f, 0f,((float)(interfacetime))*0.1f)
		        		)
				);	
			}else if(a[i].equals("rightout")){
				
				((Actor)e).addAction(		        		
		        	Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.moveTo(e.getX()+App.width, e.getY(),(float)interfacetime)	
		        			)
				);	
			}else if(a[i].equals("leftout")){
				((Actor)e).addAction(
					Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.moveTo(e.getX()-App.width, e.getY(),(float)interfacetime)	
		        			)
		        );
			}else if(a[i].equals("topout")){
				((Actor)e).addAction(
					Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.moveTo(e.getX(), e.getY()+App.height,(float)interfacetime)
		        			)
			    );
			}else if(a[i].equals("bottomout")){
				((Actor)e).addAction(
					Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.moveTo(e.getX(), e.getY()-App.height,(float)interfacetime)
		        	)
				);
			}else if(a[i].equals("rightin")){		
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.moveTo(e.getX()+App.width, e.getY()),
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.moveTo(e.getX(), e.getY(),(float)interfacetime)
		        		)
		        );
			}else if(a[i].equals("leftin")){
				((Actor)e).addAction(
					Actions.sequence(
			            Actions.moveTo(e.getX()-App.width, e.getY()),
			        	Actions.delay((float)(delaytime+delay)),
			        	Actions.moveTo(e.getX(), e.getY(),(float)interfacetime)	
			        )
				);
			}else if(a[i].equals("topin")){
				((Actor)e).addAction(
					Actions.sequence(
							Actions.moveTo(e.getX(), e.getY()+App.height),
						
							Actions.delay((float)(delaytime+delay)),
							Actions.moveTo(e.getX(), e.getY(),(float)interfacetime)	
					)
			    );
			}else if(a[i].equals("bottomin")){
				((Actor)e).addAction(
					Actions.sequence(
			            Actions.moveTo(e.getX(), e.getY()-App.height),
			        
			        	Actions.delay((float)(delaytime+delay)),
			        	Actions.moveTo(e.getX(), e.getY(),(float)interfacetime)
			        )
				);
			}else if(a[i].equals("slower")){
				// For example, from 40: "slower" gives 80, "faster" gives 20 and "faster8" gives
				// 32.
				interfacetime*=2;
			}else if(a[i].equals("faster")){
				interfacetime/=2;
			}else if(a[i].equals("faster8")){
				interfacetime=(int)((float)(interfacetime)*0.8f);
			}else if(a[i].equals("slow")||a[i].equals("veryslow")){
				interfacetime=100;
			}else if(a[i].equals("normal")){
				interfacetime=40;
			}else if(a[i].equals("fast")||a[i].equals("veryfast")){
				interfacetime=20;
			}else if(a[i].equals("delay")){
				// Copies the current duration, so "slow:delay:doubledelay" gives a delay of 200.
				// delay10 and the other multipliers leave a zero delay at 0.
				delaytime=interfacetime;
			}else if(a[i].equals("delay10")){
				delaytime*=10;
			}else if(a[i].equals("doubledelay")){
				delaytime*=2;				
			}else if(a[i].equals("tripledelay")){
				delaytime*=3;
			}else if(a[i].equals("halfdelay")){
				delaytime/=2;
			}else if(a[i].equals("rotate")){
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.rotateBy(360f,(float)interfacetime)	
		        		)
		        );
			}else if(a[i].equals("infinite-rotate")){
				((Actor)e).addAction(		        		
		        		Actions.forever(Actions.sequence(
		        				Actions.delay((float)(delaytime+delay)),
		        				Actions.rotateBy(360f,(float)interfacetime)	
		        		))		        		
		        );
			}else if(a[i].startsWith("color")){
				String colors[];
				colors=a[i].substring(5).split(",");
				int treal;
				treal=delaytime+delay;
				try{
					
					((Actor)e).addAction(		        		
			        		Actions.sequence(
			        				Actions.delay((float)(treal)),
			        				Actions.color(				        						
			        						new Color(
			        								Integer.valueOf(colors[0])/255f,
			        								Integer.valueOf(colors[1])/255f,
			        								Integer.valueOf(colors[2])/255f,
			        								Integer.valueOf(colors[3])/255f		
			        								),
			        								(float)interfacetime
			        								)	
			        		)
			        );
				}catch(Exception e1){
					Gdx.app.log("test", e1.toString());
				}
		
			}else if(a[i].equals("rotate90")){
				((Actor)e).addAction(
					Actions.sequence(
			        		Actions.rotateBy(-90f),
			        		Actions.delay((float)(delaytime+delay)),
			        		Actions.rotateBy(90f,(float)interfacetime)
			        )
				);				
			}else if(a[i].equals("shake")){
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.delay((float)(delay)),
		        				Actions.moveTo(e.getX(),e.getY()+5,(float)(delaytime/5)),
		        		
		        				Actions.moveTo(e.getX(),e.getY()-5,(float)(delaytime/5)),
		        				Actions.moveTo(e.getX(),e.getY()+5,(float)(delaytime/5)),
		        				Actions.moveTo(e.getX(),e.getY()-5,(float)(delaytime/5)),
		        				Actions.moveTo(e.getX(),e.getY(),(float)(delaytime/5))
		        		)
		        			
				);
			}else if(a[i].equals("shakeh")){
				((Actor)e).addAction(		        		
		        		Actions.sequence(
		        				Actions.delay((float)(delay)),
		        				Actions.moveTo(e.getX()+10,e.getY(),(float)(delaytime/5)),
		        				Actions.moveTo(e.getX()-10,e.getY(),(float)(delaytime/5)),
		        				Actions.moveTo(e.getX()+10,e.getY(),(float)(delaytime/5)),
		        				Actions.moveTo(e.getX()-10,e.getY(),(float)(delaytime/5)),
		        				Actions.moveTo(e.getX(),e.getY(),(float)(delaytime/5))
		        		)
		        			
				);
			}
			else if(a[i].equals("rotate45")){
				((Actor)e).addAction(
					Actions.sequence(
			        		Actions.rotateBy(-45f),
			        		Actions.delay((float)(delaytime+delay)),
			        		Actions.rotateBy(45f,(float)interfacetime)
			        )
				);				
			}else if(a[i].equals("remove")){		
				((Actor)e).addAction(		        		
		        		Actions.sequence(Actions.delay((float)(delaytime+delay+interfacetime+1)),Actions.removeActor())		        		
		        );		
			}else if(a[i].equals("infinite-pulse")){
				((Actor)e).addAction(		        		
		        		Actions.forever(Actions.sequence(
		        				Actions.scaleTo(1.2f, 1.2f, (float)(interfacetime/2)),
		        				Actions.scaleTo(1f, 1f,(float)(interfacetime/2))	
		        	)));
			}else if(a[i].equals("infinite-fadepulse")){
				((Actor)e).addAction(		        		
		        		Actions.forever(Actions.sequence(
		        				Actions.scaleTo(1.05f, 1.05f, (float)(interfacetime/2)),
		        				Actions.scaleTo(0.95f, 0.95f,(float)(interfacetime/2))	
		        	)));
				((Actor)e).addAction(		        		
		        		Actions.forever(Actions.sequence(
		        				Actions.alpha(0.9f,(float)(interfacetime/2)),
		        				Actions.alpha(1f,(float)(interfacetime/2))	
		        	)));
				((Actor)e).addAction(		        		
		        		Actions.forever(Actions.sequence(
		        				Actions.rotateTo(((Actor)e).getRotation()+1f, (float)(interfacetime/2)),
		        				Actions.rotateTo(((Actor)e).getRotation()-1f, (float)(interfacetime/2))	
		        	)));
				
			}else{
				//any other action is handed on to the generic handler
				execute(e, a[i], delay);
			}				
		}
	}
	/**
	 * Static version of the offset tokens in executeAction. Non-actor targets and any other token
	 * are ignored.
	 */
	public static void actionDefault(String a,Object ee){
		if(a.startsWith("+py")){
			if(ee instanceof Actor)((Actor)ee).setY(((Actor)ee).getY()+App.py);
			
		}else if(a.startsWith("-py")){
			if(ee instanceof Actor)((Actor)ee).setY(((Actor)ee).getY()-App.py);
			
		}else if(a.startsWith("+px")){
			if(ee instanceof Actor)((Actor)ee).setX(((Actor)ee).getX()+App.px);
			
		}else if(a.startsWith("-px")){
			if(ee instanceof Actor)((Actor)ee).setX(((Actor)ee).getX()-App.px);
		}
	}
	
	/**
	 * Empty hook that resume() uses once isInitialised is true.
	 */
	@Override
	public void partialResume(){
		
	}
	
	/**
	 * Resets position, transform, colour and scale, moves the group to the front, empties it and
	 * makes it curIntGroup, so the next layout loads into a neutral group.
	 */
	public void clearToFront(Group group,Stage stage){
		group.setX(0);
		group.setY(0);
		group.setOrigin(0,0);
		group.setTransform(false);
		group.getColor().a=1f;
		group.getColor().r=1f;
		group.getColor().g=1f;
		group.getColor().b=1f;
		group.setScaleX(1f);
		group.setScaleY(1f);
		group.toFront();
		group.clear(false);
		this.curIntGroup=group;
		group.setVisible(true);
	}
	public void clearToFront(Group group ){
		// Uses the screen's own stage.
		clearToFront(group,stage);
	}
	/**Call before moving group*/
	public void clearGroup(Group target){
		// Adds the group's offset to each child before the group is put back at 0,0, so children
		// stay where they appear. For example, a group at (100,0) with a child at (20,5) leaves
		// the child at (120,5). Nested groups get the same treatment recursively. Touch is
		// disabled at once so departing actors take no clicks.
		if(target.getChildren().size>0){
			Iterator iter=target.getChildren().iterator();
	        while(iter.hasNext()){
	        	Actor image=(Actor)iter.next();
	        	image.setX(image.getX()+target.getX());
	        	image.setY(image.getY()+target.getY());
	        	image.setTouchable(Touchable.disabled);
	        	if(image instanceof Group){
	        		clearGroup((Group)image);
	        	}else{
	        		if(image instanceof MaInImage){
	        			MaInImage ii=(MaInImage)image;	        			
	        			 // The remove token is appended with the separator the focusout uses, so
	        			 // a focusout written with ";" separators still splits. The remove
	        			 // token waits out the focusout timing plus one before the actor leaves.
	        			 executeAction(ii, withRemove(ii.focusout), 0);
	        		}else if(image instanceof MaInText){
	        			MaInText ii=(MaInText)image;	        			
	        			 executeAction(ii, withRemove(ii.focusout), 0);
		        	}else{
		            	// Plain actors fade over 29 while, after 10, they shrink over 30 and then
		            	// leave the stage.
		            	image.addAction(Actions.alpha(0.0f,29f));
		            	image.addAction(Actions.sequence(
		            			Actions.delay(10f),
		            			Actions.scaleTo(0, 0,30f,Interpolation.exp5Out),
		            			Actions.removeActor()
		            			
		            	));
	        		}
	        	}
	
	        }
		}
    	target.setX(0);
		target.setY(0);
		target.setVisible(true);
	}
	
	/**
	 * For example, "fadeout;fast" becomes "fadeout;fast;remove" and "fadeout" becomes
	 * "fadeout:remove". A null focusout becomes "null:remove" by string concatenation.
	 */
	private String withRemove(String focusout){
		if(focusout!=null&&focusout.contains(";")&&!focusout.contains(":")) return focusout+";remove";
		return focusout+":remove";
	}
	/**
	 * Writes to the App.prefix+"pref" preferences, flushes so the value persists, then has the app
	 * reload its defaults.
	 */
	public void setSound(boolean on){
		Preferences pref=Gdx.app.getPreferences(App.prefix+"pref");
		pref.putBoolean("soundOn",on);
		pref.flush();
		app.reloadDefaultPrefs();
	}
	/**
	 * Same sequence as setSound, for the "musicOn" key.
	 */
	public void setMusic(boolean on){
		Preferences pref=Gdx.app.getPreferences(App.prefix+"pref");
		pref.putBoolean("musicOn",on);
		pref.flush();
		app.reloadDefaultPrefs();
	}
	
}
