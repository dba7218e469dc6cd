package ixbevik.newton;

import bitfirepp.PostProcessor;
import bitfirepp.effects.Bloom;
import bitfirepp.effects.Colorize;
import bitfirepp.effects.CrtMonitor;
import bitfirepp.effects.Curvature;
import bitfirepp.effects.MotionBlur;
import bitfirepp.effects.Pixelator;
import bitfirepp.effects.Vignette;
import bitfirepp.effects.WaterReflector;
import bitfirepp.filters.Blur;
import bitfirepp.filters.CrtScreen;
import bitfireutils.ShaderLoader;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaScreenshot;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;
import ixbevik.libese.TimeLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 * Base class for platformer games: setup, level interface panels, controller
 * input, touch controls and map movement.
 *
 * Core archetype for any platformer game;
 * It calls on events and loads basic stuff, the rest is according to subclass
 *
 * Game made from specialized Msi()
 *
 * The base class for platformer levels. Actor scripts reach it as NeIActorReaction, through the
 * action method below. The settings field is static, so all instances share one NeSettings.
 *
 * Base for platformer games: touch() reads touch and controller input once per frame and turns it
 * into move() calls on elements.characters, and also captures new bindings on the options screens.
 *
 * Routes Box2D contact begin and end events to counters, sounds and scripted actions for
 * characters and monsters, and builds the leaf animation.
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

	// / Global game settings
	public static NeSettings settings = new NeSettings();			///< Settings defining stuff, many things can be overridden, changed, loaded	
	
	// Game logic data
	public MaController controller;//controller controlling the game
	
	MaImage loadingImage;
	
	protected PostProcessor pp;
	
	/** All elements of the game **/
	// / Level object caches
	public NePlatformerElements elements = new NePlatformerElements();
	
	protected PolygonSpriteBatch spriteBatchGame = new PolygonSpriteBatch(500);
	
	/**
	 * Number of entries of players, and of characters, that the input loop drives; players must
	 * hold at least this many settings.
	 * The player count is 1 until a "setplayers" command changes it.
	 */
		public int multiplayer = 1; // 1-only one player
		
	public int help = 0;

	Vector2 lastTouched = new Vector2(-10000, -10000);
	final int TOUCHPAUSE = 20;
	// Touch variables
	public int touchpause = 0;
	public Actor lastTouchedActor = null;
	
	public float fpsAverage = 60;
	long fpsTimes = 0;

		public boolean ppOn = true; 
		public RayHandler rayHandler = null;
		protected NePostProcessing postprocessing = NePostProcessing.None;
		protected boolean ppOnlyBack = false;
	
	public boolean prefOnScreen = true; // preference - onscreen

	// Init Variables
	public int waitingForButton = 0; //if > 0, means that some buttons should be playerPressed
	public int waitingForButtonPlayer = 1;
	public int waitingForButtonNr = 0;
	public int waitingForButtonCounter = 0;


	public MaControllerSetting players[] = new MaControllerSetting[4];


	/*
	 * Used by action
	 */
	MaImage selected = null;

	/**
	 * selectedVisible decides whether the frame set by "select" is drawn.
	 */
	boolean selectedVisible = false;
	
	/**
	 * This holds the pause state across the queued screenshot, so the capture can bring the pause
	 * screen back.
	 */
	protected boolean wasPaused = false;
	
	Group grMap;
	
	public NePlatformerGame(App app) {
				
		super(app);

		// Post-processing starts disabled on screens narrower than 400 real pixels.
		if( App.realwi < 400 ) ppOn = false;
		
		turnOffBackKey();

		setup();

		// Created after setup(). The camera is shifted by App.px/App.py like the other stage, so
		// both share the same offset coordinates.
		stGame = new Stage( new ExtendViewport( App.width, App.height ), this.spriteBatchGame );
		stGame.getCamera().translate( App.px, App.py, 0 );
		
		setupController();
		
		// One setting for each of the four player slots, each created with 7 and loaded from its
		// own index.
		for( int i = 0; i < players.length; i++ ) {
			players[i] = new MaControllerSetting();
			players[i].create(7);
			players[i].load(i);
		}
		
		// On-screen controls default to on everywhere except TV and Desktop. A saved preference
		// overrides this default.
		prefOnScreen = Gdx.app.getPreferences( App.prefix+"pref" ).getBoolean( "onScreen", (App.subsystem!=MaSystem.TV && App.subsystem!=MaSystem.Desktop)?true:false );
		

		if( App.subsystem == MaSystem.TV ) {
			selectedVisible = true;
		}
		
	}
	
	public void hideHelp(Object o) {
	    // Help panels slide up, fade out and are removed from their parent. Named elements
	    // starting with "help" are exploded instead.
	    for (Actor c : groups.get(1).getChildren()) {
			c.addAction( Actions.sequence( 
					Actions.moveBy(0, 300, 50f, Interpolation.exp5Out),
					Actions.alpha(0, 10f),
					Actions.removeActor() ));
		}
	    for ( String key : elements.named.keySet() ) {
	    	if (key.startsWith("help")) {
				NeCommonAnimations.explode( ((MaImage)elements.named.get(key)) );
	    	}
	    }
	}
	

	@Override
	public boolean loadingShow(String ret) {
		// Returns false and schedules nothing when there is no "loading" region. Otherwise the
		// screen change is deferred through the delayed to-do.
		if( getRegion("loading") != null ) {
			addToDo("delay:1:delayed"+ret);
			loadingImage = (MaImage)addImage( new MaImage(), "loading", 0, 0, 0, 300, 10);
			loadingImage.setProportionalWidth(200);
			loadingImage.setCenterX(1280/2);
			loadingImage.setY( App.py + 10 );
			stage.addActor( loadingImage);
			loadingImage.addAction( Actions.alpha(0, 5f) );
			return true;
		}
		return false;		
	}
	
	public void rebuildAtlasData() {
		
		// Blocks until every queued asset has loaded, so manager.get below finds each atlas.
		while( ! manager.update() ) {
			manager.finishLoading();
		}
		
		atlases.clear();
		for ( String n : atlasNames ) {
			atlases.add( manager.get( n, TextureAtlas.class ));
		}
		
		if( loadingLogo != null ) loadingLogo.remove();
		if( loadingBarImage != null ) loadingBarImage.remove();
		
		// Cleared after the atlases are rebuilt, so cached entries from the previous atlases are
		// not reused.
		NeAnimated.sdatacache.clear();
	}
	
	public void fixWheel(NeCharacter ch) {
		
		if( ch.nucleus == null ) return;
		if( ch.nucleus.body == null ) return;
		// The cast requires a wheeled nucleus, or it throws ClassCastException. A wheel that
		// drifted past allowedWheelDistance is snapped back onto the body, keeping its angle.
		NeNucleusWheeled nn = (NeNucleusWheeled)ch.nucleus;
		if (nn.body.getPosition().dst( nn.wheel.getPosition()) > NeSettings.allowedWheelDistance) {
			nn.wheel.setTransform(nn.body.getPosition(), nn.wheel.getAngle());
		}
	}
	
	public void setupController() {
		controller = new MaController( this );
		
		
		if( App.system == MaSystem.Amazon && App.subsystem == MaSystem.TV ) {
			controller.addController(MaControllerType.FireTVRemote);
		}

		if( App.system == MaSystem.GooglePlay && App.subsystem == MaSystem.TV ) {
			controller.addController(MaControllerType.AndroidTVRemote);
		}
		
		controller.addController(MaControllerType.Keyboard);
		controller.addController(MaControllerType.OnScreen);
	}	
	
	@Override
	public Stage createStage() {
		Stage stage = new Stage( new ExtendViewport( App.width, App.height ), new PolygonSpriteBatch() );
		stage.getCamera().translate( App.px, App.py, 0 );

		
		return stage;
	}
	
	
	@Override
	public void openScreen( String stageName ) {
		
		// The current level is unloaded and the hand arrow removed before the new screen is built.
		unloadLevel();
		removeHandArrow();
		
		super.openScreen(stageName);
	
		if( controller != null ) controller.selectingGroup = curIntGroup;
		
		if( stageName.equals("selectlevel") && App.subsystem == MaSystem.TV ) {
			addHandArrow(curIntGroup);
			
		}
		
		if( stageName.startsWith("level") ) {

    		state.status = MsiStatus.InGame;
    	}
		
		// The loading image only covers the switch, so it goes once the new screen is open.
		if( loadingImage != null ) {
			loadingImage.remove();
			loadingImage = null;
		}
		
	}

	public void addHandArrow(Group gr) {
		if( controller == null ) return;
		// Removing the old arrow first keeps at most one arrow on the controller.
		removeHandArrow();
		
		MaImage h = (MaImage)addElement( gr, new MaImage(), "touch", 0, 0, false );
		h.setRotation( 90 );
		h.setWidth( 185 );
		h.setHeight( 102 );
		h.setOriginCenter();
		h.setX( App.width/2f );
		h.setY( App.height/2f );
		h.addAction( Actions.forever( Actions.sequence( Actions.scaleTo(1.2f, 1.2f, 50f), Actions.scaleTo(1, 1, 50f) ) ) );
		
		controller.handArrow = h;
	}
	
	public void removeHandArrow() {
		if( controller == null ) return;
		if( controller.handArrow != null ) {
			controller.handArrow.remove();
			controller.handArrow = null;
		}
	}
	
	
	
	@Override
	public void executeXYAction( String action, float lR, float uD ) {

		if( action.equals("moveMap") ) {
			if( grMap == null ) return;
			// Subtracting the drag delta moves the map against the drag. It is then clamped to x
			// in -650..25 and y in -2200..25.
			grMap.setX( grMap.getX() - lR );
			grMap.setY( grMap.getY() - uD );
			
			if( grMap.getX() > 25 ) grMap.setX( 25 );
			if( grMap.getY() > 25 ) grMap.setY( 25 );
			if( grMap.getX() < -650 ) grMap.setX( -650 );
			if( grMap.getY() < -2200 ) grMap.setY( -2200 );
			
		}
		
	}
	
	public void showStartLevel() {
		// Group 1 holds the dialog panel and group 0 the game interface. Every dialog resets group
		// 1's alpha, since earlier fades may have left it at 0.
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		loadScreen("interface/level-start", groups.get(1));
		groups.get(0).setVisible(false);
		
		state.status = MsiStatus.NotStarted;
		
		curIntGroup = groups.get(1);

		// Timing is reset for a new run. timeStart is set only when the start dialog is dismissed.
		state.timeEnd = -1;
		state.timePaused = 0;
		state.timePauseStarted = -1;
	}
	
	public void showFinishLevelMultiplayer() {
		showFinishLevel();
	}
	
	public void showFinishLevel() {
		
		// Set whenever a result or pause dialog opens.
		touchpause = TOUCHPAUSE;

		// -1 means no end time yet, so a repeated call keeps the first end time. The time is in
		// seconds: 83500 ms elapsed gives 83.5.
		if( state.timeEnd == -1) state.timeEnd = System.currentTimeMillis();
		float time = (state.timeEnd - state.timeStart) / 1000f;

		
		float bestTime = leveldata.loadBestTime( state.episode, state.level );
		// A stored best time of 0 means none is saved yet, so the first finish always saves.
		if( time < bestTime || bestTime == 0 ) leveldata.saveBestTime( state.episode, state.level, time );

		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		loadScreen("interface/level-finish", groups.get(1));
		groups.get(0).setVisible(false);

		state.status = MsiStatus.FinishedSuccess;
		
		curIntGroup = groups.get(1);
		
		if(
				state.episode == 'l' && 
				leveldata.loadLevelStatus( state.episode, state.level+1)<0 ) {
			leveldata.saveLevelStatus(state.episode,state.level+1,-1);
		}

		leveldata.saveSpecialValue( state.episode, state.level, "failed", -3 );
		
	}
	
	public void showFailLevel() {

		touchpause = TOUCHPAUSE;
		
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		loadScreen("interface/level-fail", groups.get(1));
		groups.get(0).setVisible(false);
		
		state.status = MsiStatus.FinishedFailure;
		
		curIntGroup = groups.get(1);

		
		// Fail counter for this level, starting from 0 when unset.
		float failed = leveldata.loadSpecialValue( state.episode, state.level, "failed", 0 );
		leveldata.saveSpecialValue(state.episode, state.level, "failed", failed+1);
	}	
	
	public void showPauseLevel() {
		// Pausing is allowed only from InGame, so a finish, fail or start dialog is never replaced
		// by the pause panel.
		if( state.status != MsiStatus.InGame ) return;

		touchpause = TOUCHPAUSE;
		
		state.timePauseStarted = System.currentTimeMillis();
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		loadScreen("interface/level-paused", groups.get(1));
		groups.get(0).setVisible(false);
		
		state.status = MsiStatus.Paused;
		
		curIntGroup = groups.get(1);
		
	}

	public void hidePauseLevel() {
		// Assumes showPauseLevel set timePauseStarted. If it is still -1, as showStartLevel leaves
		// it, the current epoch millis is added to timePaused.
		state.timePaused += ( System.currentTimeMillis() - state.timePauseStarted );
		
		groups.get(1).getColor().a = 1;
		groups.get(1).clear();
		groups.get(0).setVisible(true);
		
		state.status = MsiStatus.InGame;
		
		curIntGroup = groups.get(0);

	}
	
	@Override
	public void afterLoading(Group group) {
		
		super.afterLoading(group);
		
		if (specialElements.containsKey("_levelname")) ((MaText)specialElements.get("_levelname")).setText( leveldata.getLevelName(state.level, state.episode, true) );

		if (this.round.equals("mainscreen")) {
			app.order("gc");
		}
		
	}

	public void hideGameDialogs() {
		if (this.round.equals("level")) {
			
			// Dismissing the start dialog starts the clock and fades the game interface in over
			// the panel.
			if (state.status == MsiStatus.NotStarted) {
				state.status = MsiStatus.InGame;
				state.timeStart = System.currentTimeMillis();
				groups.get(0).setVisible(true);
				groups.get(0).getColor().a = 0;
				groups.get(0).addAction(Actions.alpha(1,10f));
				groups.get(1).addAction(Actions.alpha(0,10f));
				curIntGroup = groups.get(0);
			} else if (state.status == MsiStatus.FinishedSuccess) {
				this.addToDo("selectlevel");
			} else if (state.status == MsiStatus.FinishedFailure) {
				this.restartLevel();
			}
		}
	}
	
	
	public void hideTouch() {
		if (specialElements.containsKey("_Left")) specialElements.get("_Left").setVisible(false); 
		if (specialElements.containsKey("_Right")) specialElements.get("_Right").setVisible(false); 
		if (specialElements.containsKey("_A")) specialElements.get("_A").setVisible(false); 
		if (specialElements.containsKey("_B")) specialElements.get("_B").setVisible(false); 
		if (specialElements.containsKey("_pause")) specialElements.get("_pause").setVisible(false); 
	}

	public void showTouch() {
		if (specialElements.containsKey("_Left")) specialElements.get("_Left").setVisible(true); 
		if (specialElements.containsKey("_Right")) specialElements.get("_Right").setVisible(true); 
		if (specialElements.containsKey("_A")) specialElements.get("_A").setVisible(true); 
		if (specialElements.containsKey("_B")) specialElements.get("_B").setVisible(true); 
		if (specialElements.containsKey("_pause")) specialElements.get("_pause").setVisible(true); 
	}
	
		
	

	@Override
	public void actionAfterLevelLoaded() {

		if (specialElements.containsKey("_score")) ((MaText)specialElements.get("_score")).setText(""+state.score);
		
		if( !prefOnScreen ) hideTouch();
		
		showStartLevel();

		app.order("gc");

		// Runs two delay ticks after the level is shown.
		addToDo("delay:2:activateArrows");
		
	}
	
	

	

			@Override
			public Actor interfaceTouched() {
				
				if (Gdx.input.justTouched()) {
					firsttouch.set(Gdx.input.getX(), Gdx.input.getY());
					stage.screenToStageCoordinates(firsttouch);
					wasTouched = true;
				}

				// A tap is handled on release, not on press. Positions are converted from screen
				// to stage coordinates before the actors are hit-tested.
				if (wasTouched && !Gdx.input.isTouched()) {
					touch.set(Gdx.input.getX(), Gdx.input.getY());
					stage.screenToStageCoordinates(touch);
					wasTouched = false;
					justUntouched = true;
					Actor ret = interfaceTouchedReact();
					if ( !justTouched && state.status == MsiStatus.NotStarted ) hideGameDialogs();
					return ret;
					
				}
				justUntouched = false;
				if (!Gdx.input.isTouched()) justTouched = false;
				
				return null;
			}
			
			
			public boolean touchDefault() {
				
				// B acts as Back only outside level screens. This returns true only when back()
				// ran, and no other input is handled in that call.
				if( controller.getButton(MaControllerKey.Select) == -1
						|| controller.getButton(MaControllerKey.Back) == -1 
						|| (
								!round.startsWith("level") && controller.getButton(MaControllerKey.B) == -1 
							)
					) {
					
						back();
						
						return true;
				}
						if( 
								controller.getButton(MaControllerKey.Left) == 1
								|| controller.getAxisClickLow( MaControllerKey.Axis1LR ) 
								|| controller.getAxisClickLow( MaControllerKey.AxisDpadLR )
								) {
							
							controller.selectClosest( frame, -1, 0 );
							selectedVisible = true;
							if (state.status == MsiStatus.NotStarted) hideGameDialogs();
							
						} else if( 
								controller.getButton(MaControllerKey.Right) == 1
								|| controller.getAxisClickHigh( MaControllerKey.Axis1LR )
								|| controller.getAxisClickHigh( MaControllerKey.AxisDpadLR )
								) {
							controller.selectClosest( frame, 1, 0 );
							selectedVisible = true;
							if (state.status == MsiStatus.NotStarted) hideGameDialogs();
							
						} else if( 
								controller.getButton(MaControllerKey.Up) == 1
								|| controller.getAxisClickHigh( MaControllerKey.Axis1UD )
								|| controller.getAxisClickHigh( MaControllerKey.AxisDpadUD )
								) {
							
							controller.selectClosest( frame, 0, 1 );
							selectedVisible = true;
						} else if( 
								controller.getButton(MaControllerKey.Down) == 1
								|| controller.getAxisClickLow( MaControllerKey.Axis1UD )
								|| controller.getAxisClickLow( MaControllerKey.AxisDpadUD )
								) {
							
							controller.selectClosest( frame, 0, -1 );
							selectedVisible = true;
						} else if( 
								controller.getButton(MaControllerKey.A) == 0 
								|| controller.getButton(MaControllerKey.X) == 0
								|| controller.getButton(MaControllerKey.Y) == 0 ) {
							
							if (state.status == MsiStatus.NotStarted) hideGameDialogs();
							controller.clickSelected( frame );
							selectedVisible = true;
						}
				
				return false;
			}
			
			public boolean touchFlyReaction(NeCharacter character) {
				if( character.idata.inFlight > 0 && character.idata.flyType == NeInteractFlyType.Normal ) {
					MaInImage inImage = (MaInImage)specialElements.get("_Stick1");
					// Alpha 1 marks the stick as held by continuousFinger. It is only set to 1
					// below, once a finger is grabbed.
					if( inImage.getColor().a==1) {								
						if( Gdx.input.isTouched( inImage.continuousFinger ) ) {
							touch.set(Gdx.input.getX(inImage.continuousFinger), Gdx.input.getY(inImage.continuousFinger));
							stage.screenToStageCoordinates(touch);
								
							// Stick offset from centre, scaled by half the width on both axes,
							// then clamped to -1..1. A touch right of centre gives a negative x,
							// so negative x means WalkRight. Example: width 200, centre x 500,
							// touch x 550 gives x = -0.5, so WalkRight at 0.5.
							float x = (inImage.getCenterX()-touch.x)/(inImage.getWidth()/2);
							float y = (inImage.getCenterY()-touch.y)/(inImage.getWidth()/2);
								
							if( x > 1 ) x = 1;
							if( y > 1 ) y = 1;
							if( x < -1 ) x = -1;
							if( y < -1 ) y = -1;
							
							if( x < 0 ) {
								character.move( NeMoveType.WalkRight, this, -x );
							} else {
								character.move( NeMoveType.WalkLeft, this, x );
								elements.stats.wentLeft = true;
							}		
							if( y < 0 ) {
								character.move( NeMoveType.WalkUp, this, -y );
							} else {
								character.move( NeMoveType.WalkDown, this, y );
							}
							return true;
						}
					} else {	
						// grab the stick with the first finger that touches near it
						for (int i = 0; i<5; i++) {
							if( Gdx.input.isTouched(i) ) {
								touch.set(Gdx.input.getX(i), Gdx.input.getY(i));
								stage.screenToStageCoordinates(touch);
								// A finger is grabbed if it is within twice the stick width of its
								// centre. The recursive call then takes the held branch, so it
								// recurses at most once.
								if (inImage.dstc(touch)<inImage.getWidth()*2) {
									inImage.continuousFinger=i;
									inImage.getColor().a = 1;
									return touchFlyReaction(character);
								}
							}
						}
					}
						
					// Reached while in flight when no finger steers the stick. It halves the
					// velocity on every such call, so the character slows down quickly.
					character.nucleus.body.setLinearVelocity( character.nucleus.body.getLinearVelocity().x/2 , character.nucleus.body.getLinearVelocity().y/2 );
				}	
				return false;
			}




	@Override
	public void touch() {
		// For touchpause calls, controller state keeps updating but all input is dropped, one call
		// used up per pause unit.
		if (touchpause > 0) {
			if (controller != null)
				controller.fullupdate(this);
			touchpause--;
			return;
		}

		lastTouchedActor = interfaceTouched();

		// Gestures only get the touch when no interface actor was hit, so a tap on a button never
		// also counts as a gesture.
		if (lastTouchedActor == null) {
			if (elements.gestures != null) {
				elements.gestures.touch(this);
			}
		}

		if (controller != null) {
			controller.fullupdate(this);

			// Outside level play, the menu handler gets first say and a true result ends the
			// frame; a false result falls through to the binding scan below.
			if (state.status != MsiStatus.InGame || !round.equals("level")) {
				if (waitingForButton == 0) {
					if (touchDefault())
						return;
				} else {
					if (controller.getButton(MaControllerKey.Back ) == -1) {
						back();
						return;
					}
				}
			}

			if (round.equals("level") && state.status == MsiStatus.InGame) {
				
				if (elements.characters.size > 0) {
					
					for (int pnr = 0; pnr < multiplayer; pnr++) {

						// A type of -1 means the built-in key and axis layout; any other type
						// reads the player's own map list.
						if (players[pnr].type == -1){
							// builtin

							if (pnr == 0 && multiplayer==1){ // single player, first character only

								boolean movement = false;
								// Fly by touching by default
								if (!touchFlyReaction(elements.characters.get(0))) {

									// First match wins: digital buttons beat analogue axes and
									// right beats left, with 0.2 as the dead zone. Axis values are
									// negated for left, so -0.5 becomes WalkLeft at strength 0.5.
									if (controller.getButton(MaControllerKey.Right) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1LR) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.Axis1LR));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadLR) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.AxisDpadLR));
										movement = true;
									} else if (controller.getButton(MaControllerKey.Left) > 0) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1LR) < -0.2f) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.Axis1LR));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadLR) < -0.2f) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.AxisDpadLR));
										movement = true;
									}

									// Single player tests Down before Up; the multiplayer branch
									// below tests Up first, so pressing both gives different
									// results.
									if (controller.getButton(MaControllerKey.Down) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkDown, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1UD) < -0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.Axis1UD));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadUD) < -0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.AxisDpadUD));
										movement = true;
									} else if (controller.getButton(MaControllerKey.Up) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkUp, this, 1);
										movement = true;
									} else if (controller.getAxis(MaControllerKey.Axis1UD) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.Axis1UD));
										movement = true;
									} else if (controller.getAxis(MaControllerKey.AxisDpadUD) > 0.2f) {
										elements.characters.get(0).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.AxisDpadUD));
										movement = true;
									}

								} else {
									// flying by touch counts as movement
									movement = true;
								}


								// NoButton needs no movement and both A and B reading below zero;
								// Y plays no part. Otherwise an idle frame sends NoMove. Both are
								// sent before the jump and hit moves of the same frame.
								if (!movement && controller.getButton(MaControllerKey.A) < 0 && controller.getButton(MaControllerKey.B) < 0) {
									elements.characters.get(0).move(NeMoveType.NoButton, this, 0);
								} else if (!movement)
									elements.characters.get(0).move(NeMoveType.NoMove, this, 0);

								// The branches read 1 as a fresh press, above 1 as held and 0 as
								// release, so JumpUp and the jumped stat fire only on the first
								// frame.
								if (controller.getButton(MaControllerKey.A) == 1) {
									elements.stats.jumped = true;
									elements.characters.get(0).move(NeMoveType.JumpUp, this, 0);
								} else if (controller.getButton(MaControllerKey.A) > 1) {
									elements.characters.get(0).move(NeMoveType.JumpHeld, this, 0);
								} else if (controller.getButton(MaControllerKey.A) == 0) {
									elements.characters.get(0).move(NeMoveType.UnJump, this, 0);
								}

								if (controller.getButton(MaControllerKey.B) == 1) {
									elements.stats.hit1 = true;
									elements.characters.get(0).move(NeMoveType.Hit, this, 0);
								} else if (controller.getButton(MaControllerKey.B) > 1) {
									elements.characters.get(0).move(NeMoveType.HitHeld, this, 0);
								} else if (controller.getButton(MaControllerKey.B) == 0) {
									elements.characters.get(0).move(NeMoveType.UnHit, this, 0);
								}

								if (controller.getButton(MaControllerKey.Y) == 1) {
									elements.stats.hit2 = true;
									elements.characters.get(0).move(NeMoveType.Hit2, this, 0);
								} else if (controller.getButton(MaControllerKey.Y) > 1) {
									elements.characters.get(0).move(NeMoveType.Hit2Held, this, 0);
								} else if (controller.getButton(MaControllerKey.Y) == 0) {
									elements.characters.get(0).move(NeMoveType.UnHit2, this, 0);
								}

								if (controller.getButton(MaControllerKey.Select ) == 0) {
									back();
								}

							} else { // it is other player - more than  one 

								// A player whose controller number is out of range, whose mapping
								// is null, or who has no character of its own is skipped for the
								// whole frame.
								if (players[pnr].controllerNumber >= 0 && players[pnr].controllerNumber < controller.mappings.size
										&& controller.mappings.get(players[pnr].controllerNumber) != null && pnr<elements.characters.size) { 
									 				
									boolean movement = false;
									// On-screen controls move the character only when touchFlyReaction reports true
									if (controller.mappings.get(players[pnr].controllerNumber).type != MaControllerType.OnScreen || touchFlyReaction(elements.characters.get(pnr))) {

										 
										if (controller.getButton(MaControllerKey.Right, players[pnr].controllerNumber) > 0) {
											elements.characters.get(pnr).move(NeMoveType.WalkRight, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1LR , players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.Axis1LR, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkRight, this, controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getButton(MaControllerKey.Left, players[pnr].controllerNumber) > 0) {
											elements.stats.wentLeft = true;
											elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1LR, players[pnr].controllerNumber) < -0.2f) {
											elements.stats.wentLeft = true;
											elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.Axis1LR, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber) < -0.2f) {
											elements.stats.wentLeft = true;
											elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, -controller.getAxis(MaControllerKey.AxisDpadLR, players[pnr].controllerNumber));
											movement = true;
										}

										if (controller.getButton(MaControllerKey.Up, players[pnr].controllerNumber) > 0) {
											elements.characters.get(pnr).move(NeMoveType.WalkUp, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber) > 0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkUp, this, controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getButton(MaControllerKey.Down, players[pnr].controllerNumber) > 0) {
											elements.characters.get(pnr).move(NeMoveType.WalkDown, this, 1);
											movement = true;
										} else if (controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber) < -0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.Axis1UD, players[pnr].controllerNumber));
											movement = true;
										} else if (controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber) < -0.2f) {
											elements.characters.get(pnr).move(NeMoveType.WalkDown, this, -controller.getAxis(MaControllerKey.AxisDpadUD, players[pnr].controllerNumber));
											movement = true;
										}

										if (controller.getButton(MaControllerKey.Select ) == 0) {
											back();
										}

									}
									
									
									// Extra horizontal key check
									if (controller.getButton(MaControllerKey.Right, players[pnr].controllerNumber ) > 0) {
										elements.characters.get(0).move(NeMoveType.WalkRight, this, 1);
										movement = true;
									} else if (controller.getButton(MaControllerKey.Left, players[pnr].controllerNumber ) > 0) {
										elements.stats.wentLeft = true;
										elements.characters.get(0).move(NeMoveType.WalkLeft, this, 1);
										movement = true;
									}

									if (controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) == 1) {
										elements.stats.jumped = true;
										elements.characters.get(pnr).move(NeMoveType.JumpUp, this, 0);
									} else if (controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) > 1) {
										elements.characters.get(pnr).move(NeMoveType.JumpHeld, this, 0);
									} else if (controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) == 0) {
										elements.characters.get(pnr).move(NeMoveType.UnJump, this, 0);
									}

									if (controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) == 1) {
										elements.stats.hit1 = true;
										elements.characters.get(pnr).move(NeMoveType.Hit, this, 0);
									} else if (controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) > 1) {
										elements.characters.get(pnr).move(NeMoveType.HitHeld, this, 0);
									} else if (controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) == 0) {
										elements.characters.get(pnr).move(NeMoveType.UnHit, this, 0);
									}

									if (controller.getButton(MaControllerKey.Y ,players[pnr].controllerNumber) == 1) {
										elements.stats.hit2 = true;
										elements.characters.get(pnr).move(NeMoveType.Hit2, this, 0);
									} else if (controller.getButton(MaControllerKey.Y,players[pnr].controllerNumber) > 1) {
										elements.characters.get(pnr).move(NeMoveType.Hit2Held, this, 0);
									} else if (controller.getButton(MaControllerKey.Y,players[pnr].controllerNumber) == 0) {
										elements.characters.get(pnr).move(NeMoveType.UnHit2, this, 0);
									}

									// Here the idle move is decided after the jump and hit moves,
									// unlike single player.
									if (!movement && controller.getButton(MaControllerKey.A, players[pnr].controllerNumber ) < 0 && controller.getButton(MaControllerKey.B, players[pnr].controllerNumber ) < 0) {
										elements.characters.get(pnr).move(NeMoveType.NoButton, this, 0);
									} else if (!movement)
										elements.characters.get(pnr).move(NeMoveType.NoMove, this, 0);

									if (controller.getButton(MaControllerKey.Select ) == 0) {
										back();
									}

								}

							}
							
							
						} else {
							// Custom Setup
	
							// every map in order: left,right,up,down,jump,hit,(optional) hit2
							float v1 = players[pnr].map.get(0).value(controller, true);
							float v2 = players[pnr].map.get(1).value(controller, true);
							float v3 = players[pnr].map.get(2).value(controller, true);
							float v4 = players[pnr].map.get(3).value(controller, true);
				
							int b1 = players[pnr].map.get(4).check(controller);
							int b2 = players[pnr].map.get(5).check(controller);
							int b3 = 0;
							if (players[pnr].map.size > 6) b3 = players[pnr].map.get(6).check(controller);
				
				
							boolean movement = false;
							// Each value() is passed on as it is, and all four directions may fire
							// in one frame, unlike the either-or chains of the built-in layout.
							if (v1 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkLeft, this, v1);
								elements.stats.wentLeft = true;
								movement = true;
							}

							if (v2 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkRight, this, v2);
								movement = true;
							}
							if (v3 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkUp, this, v3);
								movement = true;
							}
							if (v4 != 0) {
								elements.characters.get(pnr).move(NeMoveType.WalkDown, this, v4);
								movement = true;
							}
				
							if (!movement && b1 < 0 && b2 < 0) {
								elements.characters.get(pnr).move(NeMoveType.NoButton, this, 0);
							} else if (!movement)
								elements.characters.get(pnr).move(NeMoveType.NoMove, this, 0);
				
				
							if (b1 == 1) {
								elements.stats.jumped = true;
								elements.characters.get(pnr).move(NeMoveType.JumpUp, this, 0);
							} else if (b1 > 1) {
								elements.characters.get(pnr).move(NeMoveType.JumpHeld, this, 0);
							} else if (b1 == 0) {
								elements.characters.get(pnr).move(NeMoveType.UnJump, this, 0);
							}
							if (b2 == 1) {
								elements.stats.hit1 = true;
								elements.characters.get(pnr).move(NeMoveType.Hit, this, 0);
							} else if (b2 > 1) {
								elements.characters.get(pnr).move(NeMoveType.HitHeld, this, 0);
							} else if (b2 == 0) {
								elements.characters.get(pnr).move(NeMoveType.UnHit, this, 0);
							}
				
				
							if (b3 == 1) {
								elements.stats.hit2 = true;
								elements.characters.get(pnr).move(NeMoveType.Hit2, this, 0);
							} else if (b2 > 1) {
								elements.characters.get(pnr).move(NeMoveType.Hit2Held, this, 0);
							} else if (b2 == 0) {
								elements.characters.get(pnr).move(NeMoveType.UnHit2, this, 0);
							}
							
							
							if (controller.getButton(MaControllerKey.Select ) == 0) {
								back();
							}
							
						}
					}
					

				}



			} else if (round.startsWith("options") && waitingForButton==1) {
				
				// On options4 waiting ends here, yet the scan below still runs once, so an input
				// held in this frame is still bound.
				if (round.equals("options4")){
					waitingForButton=0;
				}
				
				
				
				// ------------------------------------------------
				// Waiting for button code
				// ------------------------------------------------
				for (int i=0; i<controller.mappings.size; i++){
					// Mappings are scanned in order and the first free input ends the scan; on one
					// controller, buttons are tried before axes.
					MaControllerMapping mapping = controller.mappings.get(i);
					if (mapping.controller!=null && !mapping.keyboardBased){
						for (int j=0; j<254; j++){
							if (mapping.controller.getButton(j) && !controllerButtonIsInUse(i,j)){
								// Type 2 marks a controller button, 3 an axis and 1 a keyboard
								// key; the helpers below match on these codes.
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=2;
								controllerInitSetupFound();
								return;
							}
						}

						for (int j=0; j<254; j++){
							// Axis 8 is never offered for binding.
							if (j==8) continue;
							// An axis binds only at full deflection, 1 or -1, and its sign is kept
							// as the direction, so a slight tilt binds nothing.
							if (mapping.controller.getAxis(j)>=1 && !controllerAxisTopIsInUse(i,j)){
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3;
								controllerInitSetupFound();
								return;
							}else if (mapping.controller.getAxis(j)<=-1 && !controllerAxisBottomIsInUse(i,j)){
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=-1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=3;
								controllerInitSetupFound();
								return;
							}
						}
						
						
					}else if (mapping.keyboardBased){
						// Keyboard mappings are scanned through Gdx.input over key codes 0 to 255,
						// not through mapping.controller.
						for (int j=0; j<256; j++){
							if (Gdx.input.isKeyPressed(j) && !controllerKeyInUse(i,j)){
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).buttonCode=j;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerNumber=i;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).controllerType=mapping.type;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).direction=1;
								players[waitingForButtonPlayer-1].map.get(waitingForButtonNr).type=1;
								controllerInitSetupFound();
								return;
							}
						}
					}
				}

			}

		} // if controller

	} // touch



	/**
	 * Keyboard keys are matched by code alone, so a key bound for any player blocks it for all of
	 * them.
	 */
	private boolean controllerKeyInUse(int i, int j) {
		for (int pnr=0; pnr<multiplayer; pnr++){
			for (int c=0; c<players[pnr].map.size; c++){
				// The slot being rebound is ignored, so its own old binding never blocks choosing
				// the same input again.
				if (pnr==waitingForButtonPlayer-1 && c==waitingForButtonNr) continue;
				if (players[pnr].map.get(c).buttonCode==j && players[pnr].map.get(c).type==1)
					return true;
			}
		}
		return false;
		
	}



	/**
	 * The two halves of an axis are checked apart, so the top and bottom of one axis can drive two
	 * different actions.
	 */
	private boolean controllerAxisBottomIsInUse(int i, int j) {
		for (int pnr=0; pnr<multiplayer; pnr++){
			for (int c=0; c<players[pnr].map.size; c++){
				if (pnr==waitingForButtonPlayer-1 && c==waitingForButtonNr) continue;
				if (players[pnr].map.get(c).buttonCode==j && players[pnr].map.get(c).controllerNumber==i  && players[pnr].map.get(c).type==3 && players[pnr].map.get(c).direction==-1)
					return true;
			}
		}
		return false;
	}


	private boolean controllerAxisTopIsInUse(int i, int j) {
		for (int pnr=0; pnr<multiplayer; pnr++){
			for (int c=0; c<players[pnr].map.size; c++){
				if (pnr==waitingForButtonPlayer-1 && c==waitingForButtonNr) continue;
				if (players[pnr].map.get(c).buttonCode==j && players[pnr].map.get(c).controllerNumber==i  && players[pnr].map.get(c).type==3 && players[pnr].map.get(c).direction==1)
					return true;
			}
		}
		return false;
	}


	
	/**
	 * True if another slot already uses this button on this controller. waitingForButtonPlayer is
	 * 1-based and waitingForButtonNr 0-based; the slot being reassigned is skipped. Only type 2
	 * entries and the first multiplayer players are checked.
	 */
	private boolean controllerButtonIsInUse(int contNr, int button) {
		for (int p=0; p<multiplayer; p++) {
			for (int j=0; j<players[p].map.size; j++) {
				if ( p==this.waitingForButtonPlayer-1 && j==this.waitingForButtonNr) continue;
				if (players[p].map.get(j).buttonCode==button) 
					if (players[p].map.get(j).controllerNumber==contNr) 
						if (players[p].map.get(j).type==2) return true;
			}
		}
		
		return false;
	}


	public void actionSetupField(MaImage image, NeFieldType type) {
		if (type==NeFieldType.QuickSand) {
			// Quicksand pulses between alpha 0.85 and 0.95. Other fields pulse between 0.45 and
			// 0.55. Each step lasts 60, so one cycle is 120 in the stage's act time.
			image.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1, 1.05f, 60), Actions.scaleTo(1, 1, 60) 			)));
			image.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.85f, 60), Actions.alpha(0.95f, 60)           		 ))); 
		}
		else {
			image.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.55f, 60), Actions.alpha(0.45f, 60)           		 )));
			image.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1, 1.05f, 60), Actions.scaleTo(1, 1, 60)    		)));
		}
	}


	/**
	 * Running mean of App.lastFpsCount, started after frame 100. Past 200 samples the weight
	 * resets to 10, so a new sample then counts 1/11 and the mean follows recent frames. Example:
	 * mean 60 with weight 10 and a sample of 38 gives (600+38)/11 = 58.
	 */
	public void averageFPS() { 
		if (frame>100) { 
			fpsAverage=(fpsAverage*fpsTimes+App.lastFpsCount)/(fpsTimes+1);fpsTimes++;
			if (fpsTimes>200) {
				fpsTimes=10;
				// Hysteresis: post processing turns on above 50 (only if App.realwi > 400) and off
				// below 28. Between the two it stays as it is.
				if (fpsAverage>50) { if (App.realwi>400) ppOn=true; }
				else if (fpsAverage<28 && ppOn)  
				{
					ppOn=false;
				}
			}	
		}
	}


	@Override
	public void update(long d, int framesDropped) {
		// While pause is positive, the whole update is skipped, including super.update, and one
		// unit of pause is used up.
		if (pause>0) { pause--; return; }
		
		
		TimeLogger.timeLog("beforeUpdate");
		super.update(d, framesDropped);
		if (this.state.status!=MsiStatus.Paused) {
			updateBeforeElements();
			elements.update();
			updateTime();
		}
		TimeLogger.timeLog("afterElements&Update");
		if (framesDropped==0) averageFPS();
		// Two waiting modes. At 1 it only counts toward the timeout. Above 1 it also counts down
		// once per update in which no button, axis or key is held on any mapping. Either way,
		// after 300 updates the wait is dropped and the current round's screen is reopened.
		if (waitingForButton==1) { 
			waitingForButtonCounter++;
			if (waitingForButtonCounter>300) {
				waitingForButton=0;
				waitingForButtonCounter=0;
				openScreen(round);
				return;
			}
		}
		else
		if (waitingForButton>1) {
			waitingForButtonCounter++;
			if (waitingForButtonCounter>300) {
				waitingForButton=0;
				waitingForButtonCounter=0;
				openScreen(round);
				return; 
			}
			// An early return skips the decrement, so the countdown only advances on updates where
			// every input is released.
			for (int i=0; i<controller.mappings.size; i++) {
				MaControllerMapping map=controller.mappings.get(i);
				if (map.controller!=null && !map.keyboardBased) {
					 for (int contButt=0; contButt<254; contButt++) {
						 if (map.controller.getButton(contButt)) {
								return;
						} 
					}
				    for (int a=0; a<254; a++) {
				    	// Axis 8 is ignored at full deflection, so a value held there does not
				    	// stall the countdown.
				    	if (map.controller.getAxis(a)>=1) { if (a!=8) return; }
				    	else 
				    	if (map.controller.getAxis(a)<=-1) { if (a!=8) return; } 
				    }
				} else
				if (map.keyboardBased) {
					 for (int contButt=0; contButt<256; contButt++) {
						 if (Gdx.input.isKeyPressed(contButt)) {
								return;
						}
					}
				}
			}
			waitingForButton--;
		}
	}


	
	@Override
	public void openLevel(char episode, int level) {
		// The previous level's stages, zones and elements are cleared before the new level is
		// loaded into them.
		unloadLevel();
		super.openLevel(episode, level);
		((NeLevelLoader)levelloader).clearTitleCounter();

		MaText text=specialText("_levelnr");
		if (text!=null) text.setText(leveldata.getLevelName(state.level, state.episode,true));
		
		if (loadingImage!=null) {
			loadingImage.remove();
			loadingImage=null;
		}
	}


	
	public void unloadLevel() {
		Preferences pref=Gdx.app.getPreferences(App.prefix+"pref");
		App.isMusicOn=pref.getBoolean("musicOn", true);
		
		if (App.isMusicOn==false) app.musicStop();
		postprocessing=NePostProcessing.None;
		ppSetEffect();
		
		specialZones.clear();
		state.clear();
		stGame.clear();
		grLevel.clear();		setup();
	
		// The zoom is read from the old smartcamera before elements is replaced, because the new
		// instance no longer has it. It is stored negated in firstZoom, and values of -1000 or
		// below mean there is none to keep.
		boolean keepZoom=false;
		if (elements!=null && elements.smartcamera!=null) {
			elements.smartcamera.clearRotation();
			if (elements.smartcamera.firstZoom>-1000) {
				((OrthographicCamera)stGame.getCamera()).zoom=-elements.smartcamera.firstZoom;
				keepZoom=true;
			}
		}
		elements=new NePlatformerElements();
		elements.start(this);
		
		if (keepZoom) {
			elements.smartcamera.firstZoom=-1;
		}
		
		//Clear the camera border of the previous level
		if (elements!=null & elements.smartcamera!=null) elements.smartcamera.cameraBorder=null;
	}


	
	//PHYSICS
	public NeNucleus createNeCharacterNucleus(float x, float y,float w, float h, float correction) {
		NeNucleus n=elements.world.createCharacterNucleus( x, y, w, h, correction);
		n.body.setType(BodyDef.BodyType.DynamicBody);
		n.body.setActive(true);
		n.body.setAwake(true);
		n.body.setSleepingAllowed(false);
		n.body.setFixedRotation(true);
		return n;
	}


	
	
	
	//Post Processing;
	
	public void ppCreate() {
		// The previous processor is disposed first, so its frame buffers are released before a new
		// one replaces it.
		if (pp!=null) pp.dispose();
		
		// Set before any effect is built, since effects load their shaders from this path.
		ShaderLoader.BasePath = "shaders/";
		pp = new PostProcessor( false, false, false);
		
	}


	public void ppSetEffect() {
		if (postprocessing==NePostProcessing.None) return;
		
		// With post processing off, the selection is reset to None so renderPP does not create a
		// processor.
		if (!ppOn) {
			postprocessing=NePostProcessing.None; 
			return;
		}
		
		// Each call builds a fresh processor, so effects from an earlier selection never pile up.
		ppCreate();
		ppOnlyBack=false;
				
				
		// The Background variants are applied only to the background pass; see renderPP.
		if (postprocessing ==NePostProcessing.GreyscaleBackground ||
				postprocessing ==NePostProcessing.BloomBackground ||
				postprocessing ==NePostProcessing.BlurBackground ||
				postprocessing ==NePostProcessing.BloomGreyscaleBackground ) 
				
		{
			ppOnlyBack=true;		
		}
		
		if (postprocessing ==NePostProcessing.PixelingNormal) {
			Pixelator pixelator = new Pixelator(4,4);
			pp.addEffect(pixelator );
		}
		else
		if (postprocessing ==NePostProcessing.WaterReflection) {
			WaterReflector reflector = new WaterReflector(4,4);
			pp.addEffect(reflector );
		}
		else
		if (postprocessing ==NePostProcessing.ColorizeGameboy) {
			Colorize colorize = new Colorize( new Color(0,0.5f,1, 1),  new Color(1,0.5f,0.5f, 1), new Color(0,0,0, 1));
			pp.addEffect(colorize);
		}
		else
		if (postprocessing ==NePostProcessing.ColorizeGreyscale) {
			Colorize colorize = new Colorize( new Color(0.3f,0.3f,0.3f, 1),  new Color(0.3f,0.3f,0.3f, 1), new Color(0.3f,0.3f,0.3f, 1));
			pp.addEffect(colorize);
		}
		else
		if (postprocessing ==NePostProcessing.PixelingSaturated) {
			Pixelator pixelator = new Pixelator(4,4);
			pp.addEffect(pixelator );
		}
		else
		if (postprocessing ==NePostProcessing.PixelingLow) {
			Pixelator pixelator = new Pixelator(2,2);
			pp.addEffect(pixelator );
		}
		else
		if (postprocessing ==NePostProcessing.PixelingHigh) {
			Pixelator pixelator = new Pixelator(8,8);
			pp.addEffect(pixelator );
		}
		else		
		if (postprocessing ==NePostProcessing.SlightBloom) {
			// Bloom passes run at a quarter of the screen size, e.g. 1280x720 gives 320x180.
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(0.9f);
			bloom.setThreshold(0.75f);
			bloom.setBloomIntesity(1.2f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.MotionBlurHeavy) {
			MotionBlur blur= new MotionBlur();
			blur.setBlurOpacity(0.9f);
			pp.addEffect(blur);
		}
		else
		if (postprocessing ==NePostProcessing.MotionBlurUnreal) {
			MotionBlur blur= new MotionBlur();
			blur.setBlurOpacity(0.96f);
			pp.addEffect(blur);
		}
		else
		if (postprocessing ==NePostProcessing.MotionBlurLow) {
			MotionBlur blur= new MotionBlur();
			blur.setBlurOpacity(0.65f);
			pp.addEffect(blur);
		}
		else
		if (postprocessing ==NePostProcessing.MotionBlurNormal) {
			MotionBlur blur= new MotionBlur();
			blur.setBlurOpacity(0.8f);
			pp.addEffect(blur);
		}
		else
		if (postprocessing ==NePostProcessing.Fire) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(1.0f);
			bloom.setThreshold(0.5f);
			bloom.setBaseSaturation(1.5f);
			bloom.setBloomIntesity(2.5f);
			bloom.setBloomSaturation(2.f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.Underwater) {
			Vignette vignette =  new Vignette( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f), false );
			pp.addEffect(vignette);
			vignette.setIntensity(0.0f);
			vignette.setSaturation(0.0f);
			vignette.setLutTexture(textures.get("back0.png"));
			vignette.setLutIndexVal(0, 15);
		}
		else
		if (postprocessing ==NePostProcessing.Shine) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(1.0f);
			bloom.setThreshold(0.65f);
			bloom.setBloomIntesity(2.f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.OldTime) {
			Vignette vignette =  new Vignette( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f), false );
			pp.addEffect(vignette);
			vignette.setIntensity(0.0f);
			vignette.setLutTexture(textures.get("back0.png"));
			vignette.setLutIndexVal(0, 16);
		}
		else
		if (postprocessing ==NePostProcessing.Greyscale || postprocessing ==NePostProcessing.GreyscaleBackground) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(1.0f);
			bloom.setThreshold(1.f);
			bloom.setBaseSaturation(0.0f);
			bloom.setBloomIntesity(2.f);
			bloom.setBloomSaturation(1f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.BloomGreyscale || postprocessing ==NePostProcessing.BloomGreyscaleBackground) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(1.0f);
			bloom.setThreshold(0.8f);
			bloom.setBaseSaturation(0.0f);
			bloom.setBloomIntesity(2.f);
			bloom.setBloomSaturation(1f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.Oversaturated) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(1.0f);
			bloom.setThreshold(1.0f);
			bloom.setBaseSaturation(1.5f);
			bloom.setBloomIntesity(2.f);
			bloom.setBloomSaturation(1f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.Lowsaturated) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(1.0f);
			bloom.setThreshold(0.5f);
			bloom.setBaseSaturation(0.3f);
			bloom.setBloomIntesity(1.f);
			bloom.setBloomSaturation(1f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.Overblown) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(1.0f);
			bloom.setThreshold(0.5f);
			bloom.setBaseSaturation(1.5f);
			bloom.setBloomIntesity(2.5f);
			bloom.setBloomSaturation(2.f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.Bloom || postprocessing ==NePostProcessing.BloomBackground) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.BloomSmall) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBlurAmount(0.2f);
			bloom.setBlurType(Blur.BlurType.Gaussian3x3b);
			bloom.setBlurPasses(1);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.BloomVerySmall) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setBaseIntesity(0.9f);
			bloom.setThreshold(0.85f);
			bloom.setBloomIntesity(2.2f);
			pp.addEffect(bloom);
		}
		else
		if (postprocessing ==NePostProcessing.BlurBackground) {
			Bloom bloom = new Bloom( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f) );
			bloom.setThreshold(0.0f);
			bloom.setBlurPasses(1);
			bloom.setBlurType(Blur.BlurType.Gaussian3x3);
			bloom.setBlurAmount(1);	
			bloom.setBaseIntesity(0.1f);
			pp.addEffect(bloom);
		} 
		else
		if (postprocessing ==NePostProcessing.CRT) { 
			// Phones and tablets get only the vignette. Other systems chain curvature, vignette
			// and a CRT pass at half resolution (1280x720 gives 640x360), in that order.
			if (App.isSystem(MaSystem.PhoneTablet)) {
				Vignette vignette =  new Vignette( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f), false );
				pp.addEffect(vignette);
			}
			else {
				int options = CrtScreen.Effect.PhosphorVibrance.v | CrtScreen.Effect.Tint.v | CrtScreen.Effect.Scanlines.v | CrtScreen.Effect.Vignette.v | CrtScreen.Effect.TweakContrast.v  | CrtScreen.Effect.ScanDistortion.v;
				CrtMonitor crt = new CrtMonitor( (int)(Gdx.graphics.getWidth() * .50f), (int)(Gdx.graphics.getHeight() * .50f), false, false, CrtScreen.RgbMode.ChromaticAberrations, options );
				crt.setTint(1, 1, 1);
				Curvature curvature = new Curvature();
				pp.addEffect(curvature);
				Vignette vignette =  new Vignette( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f), false );
				pp.addEffect(vignette);
				pp.addEffect(crt);
			}
		}
		else
		if (postprocessing ==NePostProcessing.CRTSimple) {
			if (App.isSystem(MaSystem.PhoneTablet)) {
				Vignette vignette =  new Vignette( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f), false );
				pp.addEffect(vignette);
			}
			else {
				// Same as CRT but without ScanDistortion.
				int options = CrtScreen.Effect.PhosphorVibrance.v | CrtScreen.Effect.Tint.v | CrtScreen.Effect.Scanlines.v | CrtScreen.Effect.Vignette.v | CrtScreen.Effect.TweakContrast.v;
				CrtMonitor crt = new CrtMonitor( (int)(Gdx.graphics.getWidth() * .50f), (int)(Gdx.graphics.getHeight() * .50f), false, false, CrtScreen.RgbMode.ChromaticAberrations, options );
				crt.setTint(1, 1, 1);
				Curvature curvature = new Curvature();
				pp.addEffect(curvature);
				Vignette vignette =  new Vignette( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f), false );
				pp.addEffect(vignette);
				pp.addEffect(crt);
			}
		}
		else
		if (postprocessing ==NePostProcessing.Vignette) {
				Vignette vignette =  new Vignette( (int)(Gdx.graphics.getWidth() * .25f), (int)(Gdx.graphics.getHeight() * .25f), false );
				pp.addEffect(vignette);
		}
		else
		if (postprocessing ==NePostProcessing.Curved) {
			Curvature curvature = new Curvature();
			pp.addEffect(curvature);
		}
		
	}


	

	@Override
	public void resume() {
	    // Rebind the post processor's frame buffers
		if (pp!=null) pp.rebind();
	}


	
	
	/**
	 * When ppOn is false, this returns before drawing anything and forces the selection to None.
	 */
	public void renderPP() {
		if (pause>0) return;
		
		if (postprocessing!=NePostProcessing.None) {
			if (pp==null) ppCreate();
		}
		
		if (!ppOn) {
			postprocessing=NePostProcessing.None; 
			return;
		}
			
		    // Capture begins before the clear, so the clear goes into the capture buffer.
		    pp.capture();
		    
			renderClear();
			
			// Nothing is drawn while assets are still loading. The first frame after loading with
			// no font finishes the loading setup.
			if (!manager.update()) { updateProgress(); return; }
			if (this.font==null && !loadingHandled) {
				loadingHandled=true;
				updateProgress();
				finishLoading();
				finishedLoading();
			}
			
			drawBackground();
			// pp.render ends the capture. With ppOnlyBack, only the background is processed and
			// the game stage and foreground are drawn over it directly. Otherwise the render
			// happens after the foreground.
			if (postprocessing!=NePostProcessing.None && ppOnlyBack) {	pp.render();	}
			if (stGame!=null) stGame.draw();
			drawForeground(); 
			if (!ppOnlyBack) { pp.render(); }
			

			// The UI stage, elements and lights are drawn after capture has ended, so no effect is
			// ever applied to them.
			stage.draw();
			if (elements!=null) elements.draw();
			
			if (rayHandler!=null) {
				if (state.status!=MsiStatus.Paused) {
					// The light matrix is the camera's combined matrix scaled by MaPhys.multiplier
					// to match physics units. Lights are neither updated nor drawn while paused.
					rayHandler.setCombinedMatrix( stGame.getCamera().combined.scale(MaPhys.multiplier,MaPhys.multiplier,1));
					rayHandler.updateAndRender();
				}
			}
	}



    @Override
    public void render() {

        // While paused, only the screen clear runs; nothing else is drawn or logged.
        if (pause > 0) {
            renderClear();
            return;
        }



        TimeLogger.timeLog("beforeRender");
        // A level with post-processing is drawn entirely by renderPP and returns early, so
        // super.render, elements.draw and the light pass below never run on that path.
        if (round.equals("level") && postprocessing != NePostProcessing.None) {
            renderPP();
            TimeLogger.timeLog("afterRender");
            return;
        }

        super.render();
        if (elements != null) {
            elements.draw();
        }

        // Lights are neither updated nor drawn while the game status is Paused; restartLevel
        // relies on this while the level reopens.
        if (rayHandler != null && state.status != MsiStatus.Paused) {
            // Matrix4.scale changes the camera's combined matrix in place, converting it to
            // physics units by MaPhys.multiplier before the lights render.
            rayHandler.setCombinedMatrix(stGame.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
            rayHandler.updateAndRender();

        }

        TimeLogger.timeLog("afterRender");

    }



    /**
     * Gives each Auto player (type -1) a free mapping index, so no index goes to two players.
     * Players with custom maps (type 0) reserve their non-on-screen controller numbers first.
     * Every other player is reset to -1, so Auto players are reassigned on each call.
     */
    public void autoControllerNumbers() {
        Set<Integer> numbers = new HashSet<>();
        //How many used?
        for (int i = 0; i < multiplayer; i++) {
            // Map entries of type 0 reserve nothing, and indices beyond controller.mappings are
            // ignored.
            if (players[i].type == 0) {
                for (int kx = 0; kx < players[i].map.size; kx++)
                    if (players[i].map.get(kx).type != 0)
                        if (controller.mappings.size > players[i].map.get(kx).controllerNumber)
                            if (controller.mappings.get(players[i].map.get(kx).controllerNumber).type != MaControllerType.OnScreen)
                                numbers.add(players[i].map.get(kx).controllerNumber);
            } else
                players[i].controllerNumber = -1;
        }

        //Check auto - gamepads
        for (int i = 0; i < multiplayer; i++) {
            // First pass: gamepads only, excluding keyboard, on-screen and TV remotes.
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (mcm.type != MaControllerType.OnScreen &&
                            mcm.type != MaControllerType.Keyboard &&
                            mcm.type != MaControllerType.AndroidTVRemote &&
                            mcm.type != MaControllerType.FireTVRemote
                    ) {
                        if (!numbers.contains(j)) {

                            numbers.add(j);
                            players[i].controllerNumber = j;
                            break;
                        }
                    }
                }
            }
        }

        //Check auto - keyboard, onscreen
        for (int i = 0; i < multiplayer; i++) {
            // Second pass: keyboard counts only on Desktop and on-screen only on PhoneTablet.
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (
                            (mcm.type != MaControllerType.Keyboard || App.subsystem == MaSystem.Desktop) &&
                                    (mcm.type != MaControllerType.OnScreen || App.subsystem == MaSystem.PhoneTablet)
                    )
                        if (!numbers.contains(j)) {
                            numbers.add(j);
                            players[i].controllerNumber = j;
                            break;
                        }
                }
            }
        }

        //Check auto -  any
        for (int i = 0; i < multiplayer; i++) {
            // Last pass takes any free index. Players left over when mappings run out stay at -1.
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (!numbers.contains(j)) {
                        numbers.add(j);
                        players[i].controllerNumber = j;
                        break;
                    }
                }
            }
        }

        //Check auto -  any, again
        for (int i = 0; i < multiplayer; i++) {
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (!numbers.contains(j)) {
                        numbers.add(j);
                        players[i].controllerNumber = j;
                        break;
                    }
                }
            }
        }

        //Check auto -  any, again
        for (int i = 0; i < multiplayer; i++) {
            if (players[i].type == -1 && players[i].controllerNumber == -1) {
                for (int j = 0; j < controller.mappings.size; j++) {
                    MaControllerMapping mcm = controller.mappings.get(j);
                    if (!numbers.contains(j)) {
                        numbers.add(j);
                        players[i].controllerNumber = j;
                        break;
                    }
                }
            }
        }

    }



    public void initOptions() {

        // Assignment has to run before the "_autocontroller" labels below read controllerNumber.
        autoControllerNumbers();

        //Who plays?
        if (multiplayer == 1) {
            hideZone("zone2");
            hideZone("zone3");
            hideZone("zone4");
        } else if (multiplayer == 2) {
            hideZone("zone3");
            hideZone("zone4");
        } else if (multiplayer == 3) {
            hideZone("zone4");
        }


        for (int i = 0; i < multiplayer; i++) {
            if (specialElements.containsKey("_autocontroller" + (i + 1))) {
                if (players[i].controllerNumber == -1)
                    ((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: --");
                else
                    ((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("controller: " + (1 + players[i].controllerNumber));

                // The label is cleared for any player that is not Auto.
                if (players[i].type != -1)
                    ((MaText) specialElements.get("_autocontroller" + (i + 1))).setText("");
            }
        }


        //Toggle music on/off
        MaImage im = (MaImage) specialElements.get("_musictoggle");
        // When "_musictoggle" exists, "_soundtoggle" and "_onscreentoggle" are expected to exist
        // as well, since they are used without a null check.
        if (im != null) {
            MaImage is = (MaImage) specialElements.get("_soundtoggle");
            MaImage ios = (MaImage) specialElements.get("_onscreentoggle");
            MaImage ifs = (MaImage) specialElements.get("_fullscreentoggle");

            if (App.isMusicOn)
                im.region = getRegion(settings.toggleOn);
            else
                im.region = getRegion(settings.toggleOff);

            if (App.isSoundOn)
                is.region = getRegion(settings.toggleOn);
            else
                is.region = getRegion(settings.toggleOff);

            if (prefOnScreen)
                ios.region = getRegion(settings.toggleOn);
            else
                ios.region = getRegion(settings.toggleOff);


            // The full-screen state comes back as an answer to this order; 1 means on.
            app.order("getfullscreen");
            if (ifs != null) {
                if (app.getIAnswer() == 1)
                    ifs.region = getRegion(settings.toggleOn);
                else
                    ifs.region = getRegion(settings.toggleOff);
            }
        }


        // On iOS, neither the controller list nor the per-player mapping texts are filled.
        if (App.system == MaSystem.iOS) return;

        //Check controllers

        MaText con1 = (MaText) specialElements.get("_con1");
        // If "_con1" exists, "_con2" to "_con4" are used without a check; "_con5" and "_con6" are
        // optional.
        if (con1 != null) {
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con1.setText("No connected controllers.");
            else if (controller.mappings.size > 0)
                con1.setText("1:" + controller.mappings.get(0).type.toString());
            else
                con1.setText("");

            MaText con2 = (MaText) specialElements.get("_con2");
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con2.setText("");
            else if (controller.mappings.size > 1)
                con2.setText("2:" + controller.mappings.get(1).type.toString());
            else
                con2.setText("");

            MaText con3 = (MaText) specialElements.get("_con3");
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con3.setText("");
            else if (controller.mappings.size > 2)
                con3.setText("3:" + controller.mappings.get(2).type.toString());
            else
                con3.setText("");

            MaText con4 = (MaText) specialElements.get("_con4");
            if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                con4.setText("");
            else if (controller.mappings.size > 3)
                con4.setText("4:" + controller.mappings.get(3).type.toString());
            else
                con4.setText("");


            if (specialElements.containsKey("_con5")) {
                MaText con5 = (MaText) specialElements.get("_con5");
                if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                    con5.setText("");
                else if (controller.mappings.size > 4)
                    con5.setText("5:" + controller.mappings.get(4).type.toString());
                else
                    con5.setText("");
            }
            if (specialElements.containsKey("_con6")) {
                MaText con6 = (MaText) specialElements.get("_con6");
                if (controller == null || controller.mappings == null || controller.mappings.size == 0)
                    con6.setText("");
                else if (controller.mappings.size > 5)
                    con6.setText("6:" + controller.mappings.get(5).type.toString());
                else
                    con6.setText("");
            }
        }

        //CUSTOM CONTROLLER text

        for (int i = 0; i < players.length; i++) {
            MaText pt = (MaText) specialElements.get("_p" + (i + 1) + "type");

            // A missing "_pNtype" element ends the whole method, so later players are skipped as
            // well.
            if (!specialElements.containsKey("_p" + (i + 1) + "type")) return;

            if (players[i].type == -2)
                pt.setText("Off");
            else if (players[i].type == -1)
                pt.setText("Auto");
            else {
                pt.setText("Custom");
                // Entries 0 to 5 of the map are read below, so the map has to hold at least six
                // entries.
                players[i].create(7);
                MaText a = (MaText) specialElements.get("_p" + (i + 1) + "0");
                if (!specialElements.containsKey("_p" + (i + 1) + "0")) return;
                a.setText(players[i].map.get(0).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "1")).setText(players[i].map.get(1).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "2")).setText(players[i].map.get(2).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "3")).setText(players[i].map.get(3).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "4")).setText(players[i].map.get(4).getKeyNameFull());
                ((MaText) specialElements.get("_p" + (i + 1) + "5")).setText(players[i].map.get(5).getKeyNameFull());
            }
        }
    }



    /**
     * waitingForButton is reset before chaining, because controllerInitSetup returns early while
     * it is above zero. Settings are saved and the screen reopened, then the next button (up to 5)
     * is requested. This walks the six labels one by one.
     */
    public void controllerInitSetupFound() {
        waitingForButtonCounter = 0;
        waitingForButton = 0;
        for (int mps = 0; mps < players.length; mps++)
            players[mps].save(mps);
        openScreen(round);

        if (waitingForButtonNr < 5)
            controllerInitSetup(waitingForButtonPlayer, waitingForButtonNr + 1);
    }



    public void controllerInitSetup(int player, int number) {
        // Only one button request can be pending at a time.
        if (waitingForButton > 0) return;
        waitingForButton = 6;
        waitingForButtonPlayer = player;
        waitingForButtonNr = number;
        String butt = "_p" + player + number + "b";
        MaImage im = (MaImage) specialElements.get(butt);
        im.region = getRegion(settings.controllerSelectedOn);
        MaText text = (MaText) specialElements.get("_p" + player + number);
        text.setText("--- ---");
    }



    public void restartLevel() {
        // Paused stops the light pass in render while the level reloads.
        state.status = MsiStatus.Paused;
        openLevel(state.episode, state.level);
    }



    /**
     * Durations are 120 / time; time 60 gives 2. A time of 0 gives an infinite float duration
     * instead of an exception.
     */
    public void moveElement(Object ac, float x, float y, float time) {
        if (ac instanceof NeActor && ((NeActor) ac).nucleus != null) {
            NeActor zn = (NeActor) ac;
            // For a physics actor, following physics is switched off and its body is made static
            // while moveWithNucleus drives it.
            zn.followPhysics = false;
            zn.addAction(Actions.sequence(
                    NeActions.moveWithNucleus(zn.getX() + x, zn.getY() + y, 120 / time)
            ));
            if (zn.nucleus != null) zn.nucleus.setStatic();
        } else {

            if (ac instanceof Actor) {
                Actor zn = (Actor) ac;
                zn.addAction(Actions.sequence(
                        Actions.moveTo(zn.getX() + x, zn.getY() + y, 120 / time)
                ));
            } else {
                if (ac instanceof NeWall) {
                    NeWall zn = (NeWall) ac;

                    // a helper actor drives the wall's physics body
                    NeActor act = new NeActor();
                    stage.addActor(act);
                    act.nucleus = zn.nucleus;
                    act.addAction(Actions.sequence(
                            NeActions.moveWithNucleus(zn.x + x, zn.y + y, 120 / time)
                    ));
                }
            }
        }


        // A coin's rotator is hidden whichever branch moved it.
        if (ac instanceof NeCoin) {
            NeCoin nc = (NeCoin) ac;
            nc.rotator.setVisible(false);
        }
    }



    public void tiltElement(Object ac, float deg, float time, int anchor) {
        if (ac instanceof NeActor && ((NeActor) ac).nucleus != null) {

            NeActor zn = (NeActor) ac;
            zn.followPhysics = false;
            // With a known anchor, the origin is placed on the anchor's centre so the rotation
            // pivots there; otherwise the current origin is kept.
            if (elements.anchors.containsKey("anchor" + anchor)) {
                MaImage mi = elements.anchors.get("anchor" + anchor);
                zn.setOriginX(-zn.getCenterX() + mi.getCenterX());
                zn.setOriginY(-zn.getCenterY() + mi.getCenterY());
            }

            zn.addAction(Actions.sequence(
                    Actions.rotateBy(deg, 120 / time)
            ));
            if (zn.nucleus != null) zn.nucleus.setStatic();
        } else {

            if (ac instanceof Actor) {
                Actor zn = (Actor) ac;
                if (elements.anchors.containsKey("anchor" + anchor)) {
                    MaImage mi = elements.anchors.get("anchor" + anchor);
                    zn.setOriginX(-zn.getX() + zn.getWidth() / 2 + mi.getCenterX());
                    zn.setOriginY(-zn.getY() + zn.getHeight() / 2 + mi.getCenterY());
                }

                zn.addAction(Actions.sequence(
                        Actions.rotateBy(deg, 120 / time)
                ));
            }
        }

        if (ac instanceof NeCoin) {
            NeCoin nc = (NeCoin) ac;
            nc.rotator.setVisible(false);
        }
    }



    /**
     * Retries once when the first call leaves app.music null.
     */
    public void playMusic(String s) {
        app.musicPlay("music/" + s + ".ogg");
        if (app.music == null)
            app.musicPlay("music/" + s + ".ogg");
    }




    public void showHelp(int img, Object ob) {
        if (help > 0) return;
        // 180 calls of updateHelp() pass before hideHelp runs. A second showHelp while help is
        // showing is ignored.
        help = 180;
    }



    public void updateHelp(int amount) {
        if (help > 0) {
            help += amount;
            if (help <= 0) hideHelp(null);
        }
    }



    public void updateHelp() {
        updateHelp(-1);
    }





    public void addPoof(NeCharacter ch) {
        // poof 0 means nothing was requested. 2 emits on every call; 1 emits only on frames where
        // frame % poofFrequency == 2. With poofFrequency of 2 or less, that remainder never
        // occurs.
        if (ch.poof == 0) return;

        if (ch.idata!=null && (ch.idata.touchedEarth >= -2 || ch.idata.inFlight > 0 || ch.idata.inWater > 0 || ch.idata.jumpsCount == 2 || ch.idata.state == NeActorState.Hitting2 || ch.idata.state == NeActorState.Hitting)) {
            if (ch.poof == 2 || (frame % settings.poofFrequency == 2 && ch.poof == 1))
                addPoofSingle(ch, Mel.randF(0, 10) - 5, Mel.randF(0, 10) - 5, Mel.randF(0.4f, 1f));
        }
        // The request is consumed, so it must be set again each frame.
        ch.poof = 0;
    }



    public void addPoofSingle(NeCharacter ch, float xo, float yo, float scale) {
        MaImage im;
        if (ch.idata.inFlight > 0 || ch.idata.jumpsCount == 2) {
            im = addImage(poolOfImages.obtain(), settings.elementFlyingPoof, ch.getX() + xo, ch.getY() + settings.poofY, 0, settings.poofSize * scale, settings.poofSize * scale);
        } else if (ch.idata.inWater > 0) {
            im = addImage(poolOfImages.obtain(), settings.elementSwimmingPoof, ch.getX(), ch.getY() + settings.poofY, 0, settings.poofSize * scale, settings.poofSize * scale);
        } else {
            im = addImage(poolOfImages.obtain(), settings.elementPoof, ch.getX(), ch.getY() + settings.poofY, 0, settings.poofSize * scale, settings.poofSize * scale);
        }
        if (settings.poofAnim == 0) {
            // The image goes back to the pool before removal; the fade runs in parallel for the
            // same 20.
            im.addAction(Actions.sequence(Actions.scaleTo(0, 0, 20), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
            im.addAction(Actions.alpha(0, 20));
        } else {
            im.setScale(0.5f);
            im.addAction(Actions.sequence(Actions.scaleTo(2, 2, 30), NeActions.returnToPool(poolOfImages), Actions.removeActor()));
            im.addAction(Actions.alpha(0, 30));
        }
        // The facing direction decides which side of the character the poof starts on and which
        // way it drifts.
        if (ch.animated != null && ch.animated.skeleton.getFlipX()) {
            if (ch.idata.inFlight > 0) {
                im.setX(im.getX() + ch.getRealWidth() * 1.3f);
                im.setRotation(Mel.rand(0, 360));
                im.addAction(Actions.rotateBy(360, 360));
            } else if (ch.idata.inWater > 0) {
                im.setX(im.getX() + Mel.randF(0, ch.getRealWidth()));
                im.setY(im.getY() + Mel.randF(0, ch.getRealHeight()));
            } else {
                im.setX(im.getX() + ch.getRealWidth() * 0.9f);
            }
            im.addAction(Actions.moveBy(20, yo, 20));
        } else {
            if (ch.idata.inFlight > 0) {
                im.setX(im.getX() - ch.getRealWidth() * 0.3f);
                im.setRotation(Mel.rand(0, 360));
                im.addAction(Actions.rotateBy(360, 360));
            } else if (ch.idata.inWater > 0) {
                im.setX(im.getX() + Mel.randF(0, ch.getRealWidth()));
                im.setY(im.getY() + Mel.randF(0, ch.getRealHeight()));
            }
            im.addAction(Actions.moveBy(-20, yo, 20));
        }
        im.addAction(Actions.rotateBy(-90, 20));
        grLevel.addActor(im);
    }



    public void actionAddBubble(Object ob) {
        // The caller must pass an NeMonster; other types fail this cast.
        NeMonster zn = (NeMonster) ob;
        if (zn.nucleus != null) {
            zn.nucleus.setKinematic();
            zn.followPhysics = true;


            // The light-bubble rise happens only when the first character is not in flight.
            if (elements.characters.get(0).idata.inFlight <= 0) {
                if (zn.lightBubble) {
                    zn.addAction(
                            Actions.sequence(
                                    NeActions.kinematicMove(0, 2.5f, 175),
                                    NeActions.kinematicMove(0, 3f, 175)
                            )
                    );
                }
            }
            // The fade (350) ends together with the bubble's pop: a delay of 300, then 40, then
            // 10.
            zn.addAction(
                    Actions.sequence(
                            Actions.alpha(0, 350),
                            NeActions.removeBody(),
                            Actions.removeActor()
                    )
            );
        }
        float w = zn.getWidth();
        float h = zn.getHeight();
        // The bubble is square and centred on the monster; w 40, h 60 gives mx 60, shiftX -10 and
        // shiftY 0.
        float mx = (w + h) * 0.6f;
        NeFollower addi = (NeFollower) addImage(new NeFollower(zn, 0, 0), settings.monstersBubble, 0, 0, 0, mx, mx);
        addi.shiftX = (zn.getWidth() - mx) * 0.5f;
        addi.shiftY = (zn.getHeight() - mx) * 0.5f;
        addi.addAction(Actions.sequence(
                Actions.delay(300),
                Actions.scaleTo(0.7f, 0.7f, 40),
                Actions.scaleTo(2.5f, 2.5f, 10),
                Actions.removeActor()
        ));
        addi.setOriginCenter();
        addi.addAction(Actions.repeat(6, Actions.sequence(
                Actions.scaleTo(0.9f, 0.9f, 50),
                Actions.scaleTo(1.1f, 1.1f, 50)
        )));
        addi.act(1);

        grLevel.addActor(addi);

        // The bubble is kept on the monster as its additional image.
        zn.additional = addi;

    }





    public void openNextLevel() {
        state.level++;
        openLevel(state.episode, state.level);
    }





    public void removeRayHandler() {
        if (rayHandler != null) {
            // dispose() first disposes every light, active or disabled (RayHandler.removeAll).
            rayHandler.dispose();
            rayHandler = null;
        }
    }



    /**
     * 75430 ms gives minutes 1, sec 15 and one digit of tenths 4, so "1'15''4". In short form,
     * zero parts are dropped: 15000 gives "15''" rather than "15''0".
     */
    public String formatTime(int timeInMsec, boolean short3) {
        int minutes = timeInMsec / 60000;

        timeInMsec -= minutes * 60000;
        int sec = timeInMsec / 1000;
        int hsec = (timeInMsec - sec * 1000) / 100;
        if (short3) {
            if (minutes != 0 && hsec != 0)
                return minutes + "'" + sec + "''" + hsec;
            else if (minutes != 0)
                return minutes + "'" + sec + "''";
            else if (hsec != 0)
                return sec + "''" + hsec;
            else
                return sec + "''";
        }

        if (minutes != 0)
            return minutes + "'" + sec + "''" + hsec;
        else
            return sec + "''" + hsec;
    }


    
    /**
     * Runs one scripted command on an actor. The command is a colon-separated string, such as
     * "move:door:0:-80:2". The branches are tested from top to bottom and only the first match
     * runs; a string that matches nothing does nothing. Many branches match with startsWith, so a
     * command whose text begins with another command's text must be tested before it. Examples are
     * "rotatecameraslowly" before "rotatecamera", "help:hide" before "help:", "attach:" before
     * "attach", and "collect:coin" by equals before its prefixed form.
     */
    @Override
    public void action(Object actor, String action, int param) {
    	String[] p;
    	int i;
    	float f;

    	// Format: rotatecameraslowly:a:b. This branch has to come before "rotatecamera", which is
    	// a prefix of it.
    	if (action.startsWith("rotatecameraslowly")) {
    		p = action.split("\\:");
    		elements.smartcamera.rotateslowly(Mel.getFloat(p[1]),Mel.getFloat(p[2]));
    	} else
    	if (action.startsWith("hideifmulti")) {
    		// The actor is removed only in multiplayer games.
    		if (multiplayer > 1 && actor instanceof Actor) {
    			if (actor != null) ((Actor)actor).remove();
    		}
    	} else
    	if (action.equals("hideifnothack")) {
    		if (actor instanceof Actor) {
    			if (actor != null) ((Actor)actor).remove();
    		}
    	} else
    	if (action.startsWith("rotatecamera")) {
    		// Format: rotatecamera:value, with a single float.
    		p = action.split("\\:");
    		elements.smartcamera.rotate(Mel.getFloat(p[1]));
    	} else
    	if (action.equals("flip")) {
    		((NeActor)actor).animated.skeleton.setFlipX(true);
    	}else
    	if (action.equals("startleft")) {
    		// Only the first motion found for this actor is reversed, and its sprite is flipped to
    		// match.
    		for (NeMotion m : elements.motions) {
    			if (m.actor == actor) {
    				m.directionX *= -1;
    				m.flipToCharacter(this);
    				break;
    			}
    		}
    	} else
    	if (action.equals("fullscreen")) {
    		Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
    		Gdx.graphics.setFullscreenMode(mode);
    	}else
    	if (action.startsWith("facebook")) {
			app.openUrl("https://www.facebook.com/examplestudio");
			unTouch();
		} else
    	if (action.startsWith("twitter")) {
			app.openUrl("https://twitter.com/examplestudio");
			unTouch();
		} else
    	if (action.startsWith("help:hide")) {
			hideHelp(actor);
	} else
		if (action.equals("interstitial")) {
			app.order("ads:interstitial:show");
		}else
		if (action.equals("pause")) {
			showPauseLevel();
		}else
		if (action.equals("rate")) {
			// An empty address means there is nothing to rate, so the branch does nothing.
			if ( getUrlSelf().equals("")) return;
			app.openUrl(getUrlSelf());
			unTouch();
		} else
			if (action.equals("review-rateit")) {
				// Every review choice except "remind me later" sets the "dontaskforreview" flag
				// and flushes it straight away, so the choice survives a crash.
				Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");
				prefs.putBoolean("dontaskforreview", true);
				prefs.flush();
				app.openUrl(getUrlSelf());
				unTouch();
				reviewClose();
			} else
				if (action.equals("review-reportaproblem")) {
					Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");
					prefs.putBoolean("dontaskforreview", true);
					prefs.flush();
					app.openUrl("http://studio.example/contact");
					unTouch();
					reviewClose();
				} else
					if (action.equals("review-remindmelater")) {
						Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");
						// Instead of setting the flag, this resets "runs" and "firstRun" to 0, so
						// the review prompt can appear again later.
						prefs.putInteger("runs", 0);
						prefs.putLong("firstRun", 0);
						prefs.flush();
						reviewClose();
					} else
						if (action.equals("review-nothanks")) {
							Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");
							prefs.putBoolean("dontaskforreview", true);
							prefs.flush();
							reviewClose();
						} else
							if (action.equals("screenshotshare")) {
								if (prefOnScreen) hideTouch();
								addToDo("delay:5:screenshot:now:share");
							} else
								if (action.equals("screenshotsharenoresult")) {
									
									// The pause state is saved so the delayed capture can restore
									// it. The pause screen and touch controls are hidden first and
									// the capture is queued with a delay, so that they are not in
									// the picture.
									wasPaused = state.status == MsiStatus.Paused;
									if (wasPaused) hidePauseLevel();
									if (prefOnScreen) hideTouch();
									addToDo("delay:5:screenshot:now:sharenoresult");
								} else
									if (action.equals("screenshot:now")) {
										// The folder is requested through an order, and its answer
										// is read straight afterwards with getSAnswer. The two
										// calls must stay in this order.
										app.order("getFolder:screenshot");
										String pngFile = MaScreenshot.saveScreenshot(app.getSAnswer());
										app.order("putIntoGallery:"+pngFile+":Screenshot:Mini's Magic World Screenshot");
										App.playSound("shutter.ogg");
										app.order(":Screenshot saved in your pictures folder");
										// This restores what "screenshot" and
										// "screenshotsharenoresult" hid before the delayed
										// capture.
										if (wasPaused) showPauseLevel();
										if (prefOnScreen) showTouch();
									} else
										if (action.equals("screenshot")) {
											// As with the share variant, the UI is hidden now and
											// the capture runs later through the queue.
											wasPaused = state.status == MsiStatus.Paused;
											if (wasPaused) hidePauseLevel();
											if (prefOnScreen) hideTouch();
											addToDo("delay:5:screenshot:now");
										} else

										if (action.equals("instantkill")) {	
			NeMonster mn;
			mn = ((NeMonster)actor);
			// All three attack values are raised to 1000 before the kill is run. The actor must be
			// an NeMonster.
			mn.attack = 1000;
			mn.attackTop = 1000;
			mn.attackLegs = 1000;
			actionInstantKill(((NeMonster)actor));			
		} else
		if (action.equals("nomotion")) {
			// Only the first motion belonging to the actor is removed, using identity comparison.
			// An actor without a motion keeps its actions as well.
			NeMotion motion = null;
			for (NeMotion m : elements.motions) {
				if (m.actor == actor) {
					motion = m;
					break;
				}
			}
			if (motion != null) {
				elements.motions.removeValue(motion, false);
				((Actor)actor).clearActions();
			}
		} else
		if (action.equals("characters:flipx")) {
			for (NeCharacter ch : elements.characters) {
				ch.animated.skeleton.setFlipX(true);
			}
		}
		else
		if (action.equals("highfriction")) {
            if (actor instanceof NeWall) {
                NeWall w = ((NeWall)actor);
                if (w.nucleus != null && w.nucleus.body != null){
                	// A friction of 1e8 and a restitution of 1.0 are applied. This only happens to
                	// a wall whose body exists.
                	MaPhys.setFrictionAndRestitution(w.nucleus.body, 100000000.0f, 1.0f);
                }
            }
		} else
        if (action.equals("activateArrows")) {
        	// Every wall of category 1 is enabled; other categories are left as they are.
        	for (NeWall w : elements.walls) {
        		if (w.category == 1)	w.nucleus.setEnabled();
        	}
        }
		else
		if (action.startsWith("slot")) {
            Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");
            leveldata.gamecode = action.substring(4);
            prefs.putString("slot", leveldata.gamecode);
            prefs.flush();
            initOptions();
		} else
		if (action.startsWith("continue")) {
			hidePauseLevel();					
		} else
		if (action.startsWith("help:")) {				
			// Format: help:n. The number and the source actor are passed on.
			showHelp( Mel.getInt(action.split("\\:")[1]), actor);
		} else
		if (action.equals("clear")) {
			// Clearing both hover handlers stops the wall from reacting to the pointer.
			if (actor instanceof NeWall) {
				NeWall w = (NeWall)actor;
				w.onmouseout = "";
				w.onmouseover = "";
			}
		} else 
		if (action.startsWith("setplayers")) {
			// Splitting on the command name leaves the number as the second part. For example,
			// "setplayers3" becomes ["", "3"], giving 3.
			multiplayer = Mel.getInt(action.split("setplayers")[1]);
		} else
			if (action.startsWith("start:options")) {
				// Every player's ready flag is cleared when the options screen starts.
				for (MaControllerSetting contr: players) {
					contr.ready = false;
				}
			} else
				if (action.startsWith("sound:")) {
					// Format: sound:name with an optional :volume; without the volume, the sound
					// plays at the default level.
					p = action.split("\\:");
					if (p.length>2)
						App.playSound(p[1], Mel.getFloat(p[2]));
					else
						App.playSound(p[1]);
				} else 
					if (action.startsWith("followwall:")) {
						// Format: followwall:source:wall. Both names must resolve, or nothing
						// happens. With fewer parts the command is ignored.
						p = action.split("\\:");
						if (p.length > 2) {
							NeActor source = (NeActor)getActionElement(p[1], actor);
							NeWall wall = (NeWall)getActionElement(p[2], actor);
							if (source == null || wall == null) return;
							NeMotion m = addMotion(source, NeMotionType.FollowWall,  1.0f);
							m.rectangle = wall;
						}
					} else 
						if (action.startsWith("followwallrotate:")) {
							// This is the same as "followwall:", except that the motion also
							// rotates the source.
							p = action.split("\\:");
							if (p.length > 2) {
								NeActor source = (NeActor)getActionElement(p[1], actor);
								NeWall wall = (NeWall)getActionElement(p[2], actor);
								if (source == null || wall == null) return;
								NeMotion m = addMotion(source, NeMotionType.FollowWallRotate,  1.0f);
								m.rectangle = wall;
							}
						} else 
							if (action.startsWith("move:")) {
								// Box2D rejects body changes while the world is stepping or inside
								// a contact callback, and isLocked() reports that state. The
								// command is then queued with addToDo unchanged, together with its
								// actor, and this call returns, so it runs again later. Every
								// deferring branch must check before it parses or changes
								// anything, so that a deferred command has no partial effect.
								if (MaPhys.world.isLocked()) {
									addToDo(action,actor);
									return;
								}
								// Defaults are 40, 40 and 1.0. The two speeds are read only when
								// both are present, and the time only when a fifth part is
								// present. For example, "move:door" uses 40/40/1 and
								// "move:door:0:-80:2" uses 0/-80/2.
								int vx = 40;
								int vy = 40;
								float t = 1.0f;
								p = action.split("\\:");
								if (p.length > 3) {
									vx = Mel.getInt(p[2]);
									vy = Mel.getInt(p[3]);
								}
								if (p.length > 4)
									t = Mel.getFloat(p[4]);
								// An unknown name does nothing.
								if (elements.named.containsKey(p[1])) {
									moveElement(elements.named.get(p[1]), vx, vy, t);
								}
							} else
								if (action.startsWith("movegroup:")) {
									// The group index starts at 0 and moves name0, name1, and so
									// on up to the first missing index. For example,
									// "movegroup:plat" moves plat0 to plat2 when plat3 does not
									// exist.
									int u = 0;
									if (MaPhys.world.isLocked()) {
										addToDo(action,actor);
										return;
									}
									int vx = 40;
									int vy = 40;
									float t = 1.0f;
									p = action.split("\\:");
									if (p.length > 3) {
										vx = Mel.getInt(p[2]);
										vy = Mel.getInt(p[3]);
									}
									if (p.length > 4)
										t = Mel.getFloat(p[4]);
									while (true) {
										if (elements.named.containsKey(p[1]+u)) {
											moveElement(elements.named.get(p[1]+u), vx, vy, t);
										} else
											break;
										u++;
									}
								} else
									if (action.startsWith("tiltgroup:")) {
										int u = 0;
										if (MaPhys.world.isLocked()) {
											addToDo(action,actor);
											return;
										}
										// All four parts are required:
										// tiltgroup:name:times:angle:time. They reach tiltElement
										// in the order time, angle, times. The group walk is the
										// same as in "movegroup:".
										p = action.split("\\:");
										int times = Mel.getInt(p[2]);
										float a = Mel.getFloat(p[3]);
										float t = Mel.getFloat(p[4]);
										while (true) {
											if (elements.named.containsKey(p[1]+u)) {
												tiltElement(elements.named.get(p[1]+u), t, a, times);
											} else
												break;
											u++;
										}
									} else
										if (action.startsWith("character:unbubble")) {
											// Format: character:unbubble:n. The actor must be a
											// character.
											p = action.split("\\:");
											unBubbleCharacter((NeCharacter)actor, Mel.getInt(p[2]));
										} else
											if (action.equals("character:death")) {
												playSound(NeSoundType.CharacterDeath, actor);
												levelExit((NeCharacter)actor);
											} else
												if (action.equals("character:doublejump")) {
													playSound(NeSoundType.CollectDoubleJump, actor);
													// The upgrade is shared: every character's second
													// jump impulse becomes its first, but only the
													// collecting character gets the 500 points.
													for (NeCharacter ch: elements.characters) {
														ch.idata.jumpImpulse2 = ch.idata.jumpImpulse1;
													}
													((NeCharacter)actor).score += 500;
													updateScore();
												} else
													if (action.startsWith("addLight")) {
														// The light system exists only after "pp:darkness"
														// has created the RayHandler. Until then the command
														// is queued and retried, so a level script may list
														// lights before it lists the darkness effect.
														if (rayHandler == null) {
															addToDo(action,actor);
															return;
														}
														// Format: addLight:rays:distance:r,g,b,a, optionally
														// followed by :flicker:speed:r2,g2,b2,a2. All four
														// colour parts are required and are given in
														// percent. For example, "100,50,0,80" becomes 1.0,
														// 0.5, 0.0 and 0.8.
														p = action.split("\\:");
														int rays = getInt(p[1]);
														// The distance is in the same pixel units as the
														// actor. Dividing by MaPhys.multiplier puts it in
														// the units of the physics world, where the light's
														// position is also computed.
														float dist = getFloat(p[2])/MaPhys.multiplier;

														String[] rgb = p[3].split(",");
														float r = getInt(rgb[0])/100f;
														float g = getInt(rgb[1])/100f;
														float b = getInt(rgb[2])/100f;
														float a = getInt(rgb[3])/100f;

														MaImage obj = (MaImage)actor;
														// The light starts at the centre of the actor's box,
														// with x + width/2 and y + height/2 scaled down by
														// the same multiplier as the distance.
														PointLight light = new PointLight(rayHandler, rays, 
																new Color(r,g,b,a) ,
																dist, 
																(obj.getX()+obj.getWidth()/2)/MaPhys.multiplier, 
																(obj.getY()+obj.getHeight()/2)/MaPhys.multiplier);
														// An actor with a physics nucleus carries the light
														// on its body, offset by half its size so the light
														// stays centred as the body moves. An actor without
														// a nucleus gets a fixed light marked static.
														if (actor instanceof NeActor && ((NeActor)actor).nucleus != null)
															light.attachToBody(((NeActor)actor).nucleus.body, obj.getWidth() / 2 / MaPhys.multiplier, obj.getHeight() / 2/ MaPhys.multiplier);
														else
															light.setStaticLight(true);

														light.setXray(true);


														// Flicker needs p[5] (the speed) and p[6] (the
														// second colour). If it is given without them,
														// indexing past the end of the array throws.
														if (p.length>4 && p[4].equals("flicker")) {

															
															float flickerSpeed = getFloat(p[5]);
															String[] rgb2 = p[6].split(",");
															Color col1 = new Color(r,g,b,a);
															float r2 = getInt(rgb2[0])/100f;
															float g2 = getInt(rgb2[1])/100f;
															float b2 = getInt(rgb2[2])/100f;
															float a2 = getInt(rgb2[3])/100f;
															Color col2 = new Color(r2,g2,b2,a2);

															
															// The light alternates between the two colours.
															// Fading to the first colour takes the speed plus a
															// random whole number from 0 to 9. Fading to the
															// second colour takes exactly the speed. The pair
															// repeats 10000 times on the actor's action list, so
															// removing the actor's actions also stops the
															// flicker.
															obj.addAction(Actions.repeat(10000,Actions.sequence(
																	fadeLightTo.theAction(light,col1,(int)(Math.random()*10)+flickerSpeed),
																	fadeLightTo.theAction(light,col2,flickerSpeed))));
															
														}
													}//pp:
													else
														if (action.equals("pp:darkness")) {
															// Creates the RayHandler that "addLight" waits for.
															// Ambient light is set to fully transparent black,
															// blur is off, and culling is on. The gamma and
															// diffuse settings are static, so they apply to
															// every RayHandler.
															Logg.log("DARKNESS");
															rayHandler = new RayHandler(MaPhys.world);
															rayHandler.setAmbientLight(new Color(0, 0, 0, 0));
															rayHandler.setBlur(false);
															rayHandler.setBlurNum(1);
															rayHandler.setCulling(true);
															RayHandler.setGammaCorrection(true);
															RayHandler.useDiffuseLight(false);
														} else
															if (action.equals("pp:background")) {
																// This only sets the flag and does not call
																// ppSetEffect, so it changes how a later pp: effect
																// is applied rather than starting one.
																ppOnlyBack = true;
															} else
																if (action.equals("pp:pixelating:low")) {
																	// Each pp: branch stores one effect and applies it
																	// straight away, so the last pp: command run wins.
																	postprocessing	= NePostProcessing.PixelingLow;
																	ppSetEffect();
																} else
																	if (action.equals("pp:colorize:gameboy")) {
																		postprocessing	= NePostProcessing.ColorizeGameboy;
																		ppSetEffect();
																	} else
																		if (action.equals("pp:pixelating:normal")) {
																			postprocessing	= NePostProcessing.PixelingNormal;
																			ppSetEffect();
																		} else
																			if (action.equals("pp:pixelating:saturated")) {
																				postprocessing	= NePostProcessing.PixelingSaturated;
																				ppSetEffect();
																			} else
																				if (action.equals("pp:pixelating:high")) {
																					postprocessing	= NePostProcessing.PixelingHigh;
																					ppSetEffect();
																				} else
																					if (action.equals("pp:bloom")) {
																						postprocessing	= NePostProcessing.Bloom;
																						ppSetEffect();

																					} else
																						if (action.equals("pp:smallbloom")) {
																							postprocessing	= NePostProcessing.BloomSmall;
																							ppSetEffect();
																						} else
																							if (action.equals("pp:verysmallbloom")) {
																								postprocessing	= NePostProcessing.BloomVerySmall;
																								ppSetEffect();
																							} else
																								if (action.equals("pp:greyscale")) {
																									postprocessing	= NePostProcessing.Greyscale;
																									ppSetEffect();
																								} else
																									if (action.equals("pp:bloomgreyscale")) {
																										postprocessing	= NePostProcessing.BloomGreyscale;
																										ppSetEffect();
																									} else 
																										if (action.equals("pp:oversaturated")) {
																											postprocessing	= NePostProcessing.Oversaturated;
																											ppSetEffect();
																										} else
																											if (action.equals("pp:overblown")) {
																												postprocessing	= NePostProcessing.Overblown;
																												ppSetEffect();
																											} else
																												if (action.equals("pp:lowsaturated")) {
																													postprocessing	= NePostProcessing.Lowsaturated;
																													ppSetEffect();
																												} else
																													if (action.equals("pp:oldtime")) {
																														// The old-time effect is applied only on TV, on
																														// desktop, or when realwi is over 1900. Elsewhere
																														// the command is ignored and the current effect
																														// stays.
																														if (App.subsystem == MaSystem.TV || App.subsystem == MaSystem.Desktop || App.realwi > 1900) {
																															postprocessing	= NePostProcessing.OldTime;
																															ppSetEffect();
																														}
																													} else
																														if (action.equals("pp:underwater")) {
																															postprocessing	= NePostProcessing.Underwater;
																															ppSetEffect();
																														} else
																															if (action.equals("pp:shine")) {
																																postprocessing	= NePostProcessing.Shine;
																																ppSetEffect();
																															} else
																																if (action.equals("pp:fire")) {
																																	postprocessing	= NePostProcessing.Fire;
																																	ppSetEffect();
																																} else
																																	if (action.equals("pp:bloombackground")) {
																																		postprocessing	= NePostProcessing.BloomBackground;
																																		ppSetEffect();
																																	} else 
																																		if (action.equals("pp:blurbackground")) {
																																			postprocessing	= NePostProcessing.BlurBackground;
																																			ppSetEffect();
																																		} else
																																			if (action.equals("pp:greyscalebackground")) {
																																				postprocessing	= NePostProcessing.GreyscaleBackground;
																																				ppSetEffect();
																																			} else 
																																				if (action.equals("pp:bloomgreyscalebackground")) {
																																					postprocessing	= NePostProcessing.BloomGreyscaleBackground;
																																					ppSetEffect();
																																				} else 
																																					if (action.equals("pp:crt")) {
																																						postprocessing	= NePostProcessing.CRT;
																																						ppSetEffect();
																																					} else
																																						if (action.equals("pp:crtsimple")) {
																																							postprocessing	= NePostProcessing.CRTSimple;
																																							ppSetEffect();
																																						} else
																																							if (action.equals("pp:vignette")) {
																																								postprocessing	= NePostProcessing.Vignette;
																																								ppSetEffect();
																																							} else
																																								if (action.equals("pp:waterreflection")) {
																																									postprocessing	= NePostProcessing.WaterReflection;
																																									ppSetEffect();
																																								} else
																																									if (action.equals("pp:curved")) {
																																										postprocessing	= NePostProcessing.Curved;
																																										ppSetEffect();
																																									}
																																									else
																																										if (action.equals("select")) {
																																											// Moves the shared highlight frame onto the actor
																																											// being selected. The frame is created once, on
																																											// first use, and reused afterwards.
																																											Actor selectMe = (Actor) actor;
																																											if (selected!=null) selected.remove();
																																											if (selected == null) {
																																												// The frame is 10 units larger on every side of the
																																												// target. For example, a 100x50 button at (200, 300)
																																												// gets a 120x70 frame at (190, 290).
																																												selected = addImage(new MaImage(),settings.controllerSelected, selectMe.getX() -10, selectMe.getY() -10, selectMe.getRotation(), selectMe.getWidth()+20, selectMe.getHeight()+20);
																																											}
																																											// The frame loses its old actions and state and is
																																											// detached from its old parent before it is
																																											// re-added. That lets it follow a selection into a
																																											// different group.
																																											selected.clearActions();
																																											selected.reset();
																																											selected.remove();
																																											// Adding the frame before the selected actor in the
																																											// same parent makes it draw behind that actor, like
																																											// an outline.
																																											selectMe.getParent().addActorBefore(selectMe, selected);
																																											// The controller is told which group holds the
																																											// selectable items, so navigation stays inside the
																																											// selected actor's parent.
																																											controller.selectingGroup = selectMe.getParent();
																																											// The position and size are set again on every call,
																																											// because the frame may have been created for a
																																											// different actor.
																																											selected.setX(selectMe.getX() -10);
																																											selected.setY(selectMe.getY() -10);
																																											selected.setRotation(selectMe.getRotation());
																																											selected.setWidth(selectMe.getWidth()+20);
																																											selected.setHeight(selectMe.getHeight()+20);
																																											// When selectedVisible is false the frame still
																																											// tracks the selection but is not drawn.
																																											if (!selectedVisible) selected.setVisible(false);
																																										} else
																																											if (action.startsWith("p1") && players[0].type == 0) {
																																												i = Mel.getInt(action.substring(2));
																																												controllerInitSetup(1,i);
																																											}  else
																																												if (action.startsWith("p2") && players[1].type == 0) {
																																													i = Mel.getInt(action.substring(2));
																																													controllerInitSetup(2,i);
																																												}  else
																																													if (action.startsWith("p3") && players[2].type == 0) {
																																														i = Mel.getInt(action.substring(2));
																																														controllerInitSetup(3,i);
																																													}  else
																																														if (action.startsWith("p4") && players[3].type == 0) {
																																															i = Mel.getInt(action.substring(2));
																																															controllerInitSetup(4,i);
																																														}  else
																																															if (action.equals("player1controller")) {
																																																// This switches the player's type between -1 and 0;
																																																// any other type becomes -1. The choice is saved
																																																// under the player's index and the screen is
																																																// reopened to show it.
																																																if (players[0].type == -1) players[0].type = 0;
																																																else players[0].type = -1;
																																																players[0].save(0);
																																																openScreen(round);
																																															}   else
																																																if (action.equals("player2controller")) {
																																																	if (players[1].type == -1) players[1].type = 0;
																																																	else players[1].type = -1;
																																																	players[1].save(1);
																																																	openScreen(round);
																																																}   else
																																																	if (action.equals("player3controller")) {
																																																		if (players[2].type == -1) players[2].type = 0;
																																																		else players[2].type = -1;
																																																		players[2].save(2);
																																																		openScreen(round);
																																																	}
																																																	else
																																																		if (action.equals("player4controller")) {
																																																			if (players[3].type == -1) players[3].type = 0;
																																																			else players[3].type = -1;
																																																			players[3].save(3);
																																																			openScreen(round);
																																																		} else
																																																			if (action.equals("start:level")) {
																																																				elements.start(this);
																																																			} else
																																																				if (action.startsWith("loaded:options") || action.startsWith("loaded:selectportrait")) {
																																																					initOptions();

																																																				} else
																																																					if (action.equals("musictoggle")) {
																																																						// Turning music off also stops any track already
																																																						// playing. Turning it back on does not restart one.
																																																						App.setMusic(!App.isMusicOn);
																																																						if (!App.isMusicOn && app.music != null) {
																																																							app.music.stop();
																																																						}
																																																						initOptions();
																																																					} else
																																																						if (action.equals("onscreentoggle")) {
																																																							// The new value is flushed to preferences as
																																																							// "onScreen" before the options screen is rebuilt.
																																																							prefOnScreen = !prefOnScreen;
																																																							Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");
																																																							prefs.putBoolean("onScreen", prefOnScreen);
																																																							prefs.flush();
																																																							initOptions();

																																																						} else
																																																							if (action.equals("fullscreentoggle")) {
																																																								// The current mode is asked for first, and
																																																								// getIAnswer reads the reply. A reply of 1 means
																																																								// fullscreen, so it is switched off; any other reply
																																																								// switches it on.
																																																								app.order("getfullscreen");
																																																								if (app.getIAnswer() != 1) app.order("setfullscreen:true");
																																																								else app.order("setfullscreen:false");
																																																								initOptions();
																																																							} else
																																																								if (action.equals("soundtoggle")) {
																																																									App.setSound(!App.isSoundOn);
																																																									initOptions();
																																																								} else
                                                                                                                                                                    if (action.equals("restart")) {
                                                                                                                                                                        restartLevel();
                                                                                                                                                                    } else
                                                                                                                                                                    if (action.equals("nextlevel")) {
                                                                                                                                                                        // loadingShow may take the command over, for example
                                                                                                                                                                        // to show a loading screen first; when it returns
                                                                                                                                                                        // true, this call stops here. The game is paused
                                                                                                                                                                        // before the next level opens.
                                                                                                                                                                        if (loadingShow(action)) return;
                                                                                                                                                                        state.status = MsiStatus.Paused;
                                                                                                                                                                        openNextLevel();
                                                                                                                                                                    } else
                                                                                                                                                                        if (action.equals("delayednextlevel")) {
                                                                                                                                                                            // This is the same as "nextlevel" but without the
                                                                                                                                                                            // loadingShow step.
                                                                                                                                                                            state.status = MsiStatus.Paused;
                                                                                                                                                                            openNextLevel();

                                                                                                                                                                        } else
                                                                                                                                                                            if (action.equals("end:level")) {
                                                                                                                                                                                elements.end();
                                                                                                                                                                            } else
                                                                                                                                                                                if (action.equals("h:destructObject")) {
                                                                                                                                                                                    Logg.debug(action);
                                                                                                                                                                                    NeObject obj = ((NeObject) actor);

                                                                                                                                                                                    // Only an object whose body is still active is
                                                                                                                                                                                    // destroyed. Deactivating the body marks the object
                                                                                                                                                                                    // as already handled, so a second trigger does
                                                                                                                                                                                    // nothing.
                                                                                                                                                                                    if (obj.nucleus != null && obj.nucleus.body != null && obj.nucleus.body.isActive()) {
                                                                                                                                                                                        Logg.debug("DESTRUCT");
                                                                                                                                                                                        playSound(NeSoundType.Destruct, obj);
                                                                                                                                                                                        if (obj.nucleus != null && obj.nucleus.body != null) obj.nucleus.body.setActive(false);
                                                                                                                                                                                        // The particle effect runs once. Its entry is then
                                                                                                                                                                                        // set to null, so a second destruction does not
                                                                                                                                                                                        // generate it again.
                                                                                                                                                                                        if (obj.variables.get("particles") != null) {
                                                                                                                                                                                            ((NeParticle) obj.variables.get("particles")).generate(this, obj);
                                                                                                                                                                                            obj.variables.put("particles", null);
                                                                                                                                                                                        }
                                                                                                                                                                                        if (obj.properties.contains(NeProperty.DestructableSurroundingsToo)) {
                                                                                                                                                                                            for (Actor a : grLevel.getChildren()) {
                                                                                                                                                                                                // Neighbours whose distance is under (width +
                                                                                                                                                                                                // height) * 0.625 of the destroyed object are
                                                                                                                                                                                                // affected. For a 64x64 object that is 80 units.
                                                                                                                                                                                                if (a!=obj && a instanceof NeObject && obj.dstc(a) < (obj.getWidth()+obj.getHeight()) * 0.625f  ) {
                                                                                                                                                                                                    NeObject o2 = (NeObject)a;
                                                                                                                                                                                                    // A neighbour is destroyed in turn only if it is
                                                                                                                                                                                                    // idle (working == 0), still has an active body, and
                                                                                                                                                                                                    // has one of the three destructable properties.
                                                                                                                                                                                                    if (o2.working == 0 && o2.nucleus != null && o2.nucleus.body != null && o2.nucleus.body.isActive() && (o2.properties.contains(NeProperty.DestructableHit) || o2.properties.contains(NeProperty.DestructableJumpOn) || o2.properties.contains(NeProperty.DestructableStepOn)) ) {
                                                                                                                                                                                                        o2.destruct();
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                } else
                                                                                                                                                                                    if (action.equals("character:attack")) {
                                                                                                                                                                                        doHit((NeCharacter)actor,1);
                                                                                                                                                                                    } else
                                                                                                                                                                                        if (action.equals("movewithscroll")) {			
                                                                                                                                                                                            elements.movingWithScroll.add(actor);					
                                                                                                                                                                                        } else
                                                                                                                                                                                            if (action.equals("h:removeAttachable")) {
                                                                                                                                                                                                if (elements.attachables.contains((MaImage)actor,false))
                                                                                                                                                                                                    elements.attachables.removeValue((MaImage)actor,false);
                                                                                                                                                                                            } else
                                                                                                                                                                                                if (action.startsWith("normalwall")) {
                                                                                                                                                                                                    // Format: normalwall for the actor itself, or
                                                                                                                                                                                                    // normalwall:name for a named element. The body's
                                                                                                                                                                                                    // user data must be an NeElementData. Its type is
                                                                                                                                                                                                    // set to Wall.
                                                                                                                                                                                                    if (MaPhys.world.isLocked()) {
                                                                                                                                                                                                        addToDo(action,actor);
                                                                                                                                                                                                        return;
                                                                                                                                                                                                    }

                                                                                                                                                                                                    NeActor target = null;
                                                                                                                                                                                                    p = action.split("\\:");
                                                                                                                                                                                                    if (p.length > 1) {
                                                                                                                                                                                                        target = (NeActor) getActionElement(p[1], actor);
                                                                                                                                                                                                    } else
                                                                                                                                                                                                        target = (NeActor) actor;
                                                                                                                                                                                                    if (target == null) return;

                                                                                                                                                                                                    if (target.nucleus != null && target.nucleus.body !=null) ((NeElementData)target.nucleus.body.getUserData()).type = NeElementType.Wall;
                                                                                                                                                                                                } else
                                                                                                                                                                                                    if (action.startsWith("deactivate:")) {
                                                                                                                                                                                                        if (MaPhys.world.isLocked()) {
                                                                                                                                                                                                            addToDo(action,actor);
                                                                                                                                                                                                            return;
                                                                                                                                                                                                        }
                                                                                                                                                                                                        // Format: deactivate:name. An unknown name does
                                                                                                                                                                                                        // nothing.
                                                                                                                                                                                                        Object act = getActionElement(action.split("\\:")[1], actor);
                                                                                                                                                                                                        if (act == null) return;
                                                                                                                                                                                                        actionDeactivate(act);
                                                                                                                                                                                                    } else
                                                                                                                                                                                                        if (action.startsWith("topattack:")) {
                                                                                                                                                                                                            p = action.split("\\:");
                                                                                                                                                                                                            // Format: topattack:name:value. Any non-zero value
                                                                                                                                                                                                            // also stops the monster from being killed by
                                                                                                                                                                                                            // jumping on it.
                                                                                                                                                                                                            Object act = getActionElement(p[1], actor);
                                                                                                                                                                                                            if (act == null) return;
                                                                                                                                                                                                            if (act instanceof NeMonster) {
                                                                                                                                                                                                                ((NeMonster)act).attackTop = Mel.getFloat(p[2]);
                                                                                                                                                                                                                if (((NeMonster)act).attackTop != 0) ((NeMonster)act).canBeKilledByJumpingOn = false;
                                                                                                                                                                                                            }
                                                                                                                                                                                                        } else
                                                                                                                                                                                                            if (action.startsWith("music:")) {
                                                                                                                                                                                                                if (MaPhys.world.isLocked()) {
                                                                                                                                                                                                                    addToDo(action,actor);
                                                                                                                                                                                                                    return;
                                                                                                                                                                                                                }
                                                                                                                                                                                                                p = action.split("\\:");
                                                                                                                                                                                                                playMusic(p[1]);
                                                                                                                                                                                                                // The optional third part is a start position, in
                                                                                                                                                                                                                // seconds, for the track just started.
                                                                                                                                                                                                                if (p.length > 2 && app.music != null) app.music.setPosition(Mel.getFloat(p[2]));
                                                                                                                                                                                                            } else
                                                                                                                                                                                                                if (action.startsWith("activate:")) {
                                                                                                                                                                                                                    Logg.list(action);
                                                                                                                                                                                                                    if (MaPhys.world.isLocked()) {
                                                                                                                                                                                                                        addToDo(action,actor);
                                                                                                                                                                                                                        return;
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                    // Format: activate:name. An unknown name does
                                                                                                                                                                                                                    // nothing.
                                                                                                                                                                                                                    Object act = getActionElement(action.split("\\:")[1], actor);
                                                                                                                                                                                                                    if (act == null) return;
                                                                                                                                                                                                                    actionActivate(act);
                                                                                                                                                                                                                } else 
                                                                                                                                                                                                                    if (action.startsWith("appear:") || action.startsWith("app:")) {
                                                                                                                                                                                                                        if (MaPhys.world.isLocked()) {
                                                                                                                                                                                                                            addToDo(action,actor);
                                                                                                                                                                                                                            return;
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                        // The "app:" prefix is a short form of "appear:".
                                                                                                                                                                                                                        p = action.split("\\:");
                                                                                                                                                                                                                        Object act = getActionElement(p[1], actor);
                                                                                                                                                                                                                        // A null lookup means p[1] is not a single element,
                                                                                                                                                                                                                        // so it is used as the stem of a numbered group:
                                                                                                                                                                                                                        // name0, name1, and so on, in order. The loop always
                                                                                                                                                                                                                        // leaves through the return at the first missing
                                                                                                                                                                                                                        // index. Because of that, the single-element code
                                                                                                                                                                                                                        // after this block only runs when the lookup found
                                                                                                                                                                                                                        // something. If name0 is missing, nothing happens at
                                                                                                                                                                                                                        // all.
                                                                                                                                                                                                                        if (act == null) {
                                                                                                                                                                                                                            // no single element: activate the numbered group name0, name1, ...
                                                                                                                                                                                                                            int u = 0;
                                                                                                                                                                                                                            while (true) {
                                                                                                                                                                                                                                if (elements.named.containsKey(p[1]+u)) {
                                                                                                                                                                                                                                    act = elements.named.get(p[1]+u);
                                                                                                                                                                                                                                } else
                                                                                                                                                                                                                                    return;
                                                                                                                                                                                                                                if (act instanceof MaImage) {
                                                                                                                                                                                                                                    NeCommonAnimations.showunfold((MaImage)act);
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                actionActivate(act);
                                                                                                                                                                                                                                u++;
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }

                                                                                                                                                                                                                        // The unfold animation starts before activation,
                                                                                                                                                                                                                        // which is the reverse of the "dis" order.
                                                                                                                                                                                                                        NeCommonAnimations.showunfold((MaImage)act);
                                                                                                                                                                                                                        actionActivate(act);										

                                                                                                                                                                                                                    } else 
                                                                                                                                                                                                                        if (action.startsWith("disappear:") ||  action.equals("dis") || action.startsWith("dis:")) {							
                                                                                                                                                                                                                            // The bare "dis" is rewritten to "dis:this" before
                                                                                                                                                                                                                            // the world-lock check. A queued copy then already
                                                                                                                                                                                                                            // carries the two-part form that the split below
                                                                                                                                                                                                                            // needs.
                                                                                                                                                                                                                            if (action.equals("dis")) action = "dis:this";
                                                                                                                                                                                                                            if (MaPhys.world.isLocked()) {
                                                                                                                                                                                                                                addToDo(action,actor);
                                                                                                                                                                                                                                return;
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                            p = action.split("\\:");						
                                                                                                                                                                                                                            Object act = getActionElement(p[1], actor);
                                                                                                                                                                                                                            // This works like the group fallback for "appear:".
                                                                                                                                                                                                                            // It collapses and deactivates name0, name1, and so
                                                                                                                                                                                                                            // on, and returns at the first missing index. In
                                                                                                                                                                                                                            // this branch the element is deactivated before its
                                                                                                                                                                                                                            // collapse animation starts, which is the reverse of
                                                                                                                                                                                                                            // the order "appear:" uses.
                                                                                                                                                                                                                            if (act == null) {
                                                                                                                                                                                                                                // no single element: deactivate the numbered group name0, name1, ...
                                                                                                                                                                                                                                int u = 0;
                                                                                                                                                                                                                                while (true) {
                                                                                                                                                                                                                                    if (elements.named.containsKey(p[1]+u)) {
                                                                                                                                                                                                                                        act = elements.named.get(p[1]+u);
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                        return;									
                                                                                                                                                                                                                                    if (act instanceof MaImage) {
                                                                                                                                                                                                                                        NeCommonAnimations.hidecollapse((MaImage)act);
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                    actionDeactivate(act);									
                                                                                                                                                                                                                                    u++;
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }						
                                                                                                                                                                                                                            actionDeactivate(act);
                                                                                                                                                                                                                            NeCommonAnimations.hidecollapse((MaImage)act);
                                                                                                                                                                                                                        } else 
                                                                                                                                                                                                                            if (action.startsWith("makefly")) {
                                                                                                                                                                                                                                // Flying means no gravity, a linear damping of 1 so
                                                                                                                                                                                                                                // that drift dies out, and a deactivated wheel.
                                                                                                                                                                                                                                // After that the wheel and its motor are removed
                                                                                                                                                                                                                                // through the "simplifybody" command.
                                                                                                                                                                                                                                NeActor actr = (NeActor)actor;
                                                                                                                                                                                                                                if (actr.nucleus != null) {												
                                                                                                                                                                                                                                    actr.followPhysics = true;
                                                                                                                                                                                                                                    actr.nucleus.body.setGravityScale(0.0f);
                                                                                                                                                                                                                                    actr.nucleus.body.setLinearDamping(1f);
                                                                                                                                                                                                                                    if (actr.nucleus instanceof NeNucleusWheeled) ((NeNucleusWheeled)actr.nucleus).wheel.setActive(false); 
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                // The recursive call reuses the "simplifybody"
                                                                                                                                                                                                                                // branch. The actor must therefore also be an
                                                                                                                                                                                                                                // NeActorPlus, or the cast there throws.
                                                                                                                                                                                                                                action(actor,"simplifybody",0);
                                                                                                                                                                                                                            } else 
                                                                                                                                                                                                                                if (action.startsWith("simplifybody")) {
                                                                                                                                                                                                                                    // Removes the wheel from a wheeled nucleus. The
                                                                                                                                                                                                                                    // motor joint is destroyed and cleared before the
                                                                                                                                                                                                                                    // wheel body, so no field is left holding a joint
                                                                                                                                                                                                                                    // that goes away with the body. Without a motor, the
                                                                                                                                                                                                                                    // wheel is left in place.
                                                                                                                                                                                                                                    NeActorPlus actr = (NeActorPlus)actor;
                                                                                                                                                                                                                                    if (actr.nucleus instanceof NeNucleusWheeled) {
                                                                                                                                                                                                                                        NeNucleusWheeled nwheel = (NeNucleusWheeled)actr.nucleus;
                                                                                                                                                                                                                                        if (nwheel.motor != null) {
                                                                                                                                                                                                                                            MaPhys.destroyJoint(nwheel.motor);
                                                                                                                                                                                                                                            nwheel.motor = null;
                                                                                                                                                                                                                                            MaPhys.destroyBody(nwheel.wheel);
                                                                                                                                                                                                                                            nwheel.wheel = null;
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                } else 
                                                                                                                                                                                                                                    if (action.startsWith("setgravity:")) {
                                                                                                                                                                                                                                        if (MaPhys.world.isLocked()) {
                                                                                                                                                                                                                                            addToDo(action,actor);
                                                                                                                                                                                                                                            return;
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                        // The value scales world gravity for this body only:
                                                                                                                                                                                                                                        // 0 means the body floats, and 1 means normal
                                                                                                                                                                                                                                        // gravity.
                                                                                                                                                                                                                                        f = Mel.getFloat(action.split("\\:")[1]);
                                                                                                                                                                                                                                        if (actor instanceof NeActor) {
                                                                                                                                                                                                                                            NeActor actr = (NeActor)actor;
                                                                                                                                                                                                                                            if (actr.nucleus != null && actr.nucleus.body != null) actr.nucleus.body.setGravityScale(f);
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    } else 
                                                                                                                                                                                                                                        if (action.startsWith("restorecolor")) {
                                                                                                                                                                                                                                            // Red, green and blue are reset to 1 and alpha is
                                                                                                                                                                                                                                            // left as it is, so a fade in progress is kept.
                                                                                                                                                                                                                                            if (actor instanceof Actor) {
                                                                                                                                                                                                                                                Actor act = (Actor)actor;
                                                                                                                                                                                                                                                act.getColor().r = 1.0f;
                                                                                                                                                                                                                                                act.getColor().g = 1.0f;
                                                                                                                                                                                                                                                act.getColor().b = 1.0f;
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                            if (action.startsWith("static")) {
                                                                                                                                                                                                                                                if (actor instanceof NeActor) {
                                                                                                                                                                                                                                                    if (((NeActor)actor).nucleus != null) ((NeActor)actor).nucleus.setStatic();
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                            } else 
                                                                                                                                                                                                                                                if (action.startsWith("attach:")) {
                                                                                                                                                                                                                                                    Logg.log("ATTACH",action);
                                                                                                                                                                                                                                                    if (actor instanceof NeWall) {
                                                                                                                                                                                                                                                        NeWall nw = ((NeWall)actor);
                                                                                                                                                                                                                                                        p = action.split("\\:");
                                                                                                                                                                                                                                                        // The anchor is looked up by name and may be null,
                                                                                                                                                                                                                                                        // in which case the wall is left unchanged. The
                                                                                                                                                                                                                                                        // "attach:" test must stay before the plain "attach"
                                                                                                                                                                                                                                                        // branch, which would otherwise also match this
                                                                                                                                                                                                                                                        // string.
                                                                                                                                                                                                                                                        nw.anchor = (Actor)elements.named.get(p[1]);
                                                                                                                                                                                                                                                        if (nw.anchor != null) {
                                                                                                                                                                                                                                                            nw.setAnchor(nw.anchor);
                                                                                                                                                                                                                                                            if (nw.nucleus != null) {
                                                                                                                                                                                                                                                                if (nw.nucleus.body != null) nw.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                            if (!elements.walls.contains((NeWall) nw, false)) elements.walls.add((NeWall) nw);
                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                    }								
                                                                                                                                                                                                                                                } else
                                                                                                                                                                                                                                                    if (action.startsWith("attach")) {
                                                                                                                                                                                                                                                        if (actor instanceof NeWall) {
                                                                                                                                                                                                                                                            NeWall nw = ((NeWall)actor);
                                                                                                                                                                                                                                                            // attach to the nearest image, searching one group level deep
                                                                                                                                                                                                                                                            float distance = nw.width + nw.height  ;
                                                                                                                                                                                                                                                            float nd;
                                                                                                                                                                                                                                                            // The search covers the level's direct children and
                                                                                                                                                                                                                                                            // the children of groups one level down. Deeper
                                                                                                                                                                                                                                                            // nesting is not searched.
                                                                                                                                                                                                                                                            for (Actor a: grLevel.getChildren()) {
                                                                                                                                                                                                                                                                if (a instanceof MaImage) {
                                                                                                                                                                                                                                                                    // An object whose "onclick" variable is
                                                                                                                                                                                                                                                                    // "notattachable" is never chosen as an anchor.
                                                                                                                                                                                                                                                                    if (a instanceof NeObject && ((NeObject)a).variables.getString("onclick", "").equals("notattachable")) continue; 								
                                                                                                                                                                                                                                                                    nd = ((MaImage)a).dstc(nw.x+nw.width/2, nw.y+nw.height/2);
                                                                                                                                                                                                                                                                    if (nd<distance) {
                                                                                                                                                                                                                                                                        distance = nd;
                                                                                                                                                                                                                                                                        nw.anchor = (MaImage)a;
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                } else
                                                                                                                                                                                                                                                                    if (a instanceof Group) {
                                                                                                                                                                                                                                                                        Group gr = ((Group) a);
                                                                                                                                                                                                                                                                        for (Actor a2: gr.getChildren()) {
                                                                                                                                                                                                                                                                            if (a2 instanceof MaImage) {
                                                                                                                                                                                                                                                                                if (a2 instanceof NeObject && ((NeObject)a2).variables.getString("onclick", "").equals("notattachable")) continue; 								
                                                                                                                                                                                                                                                                                nd = ((MaImage)a2).dstc(nw.x+nw.width/2, nw.y+nw.height/2);
                                                                                                                                                                                                                                                                                if (nd<distance) {
                                                                                                                                                                                                                                                                                    distance = nd;
                                                                                                                                                                                                                                                                                    nw.anchor = (MaImage)a2;
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                            }

                                                                                                                                                                                                                                                            if (nw.anchor != null) {
                                                                                                                                                                                                                                                                nw.setAnchor(nw.anchor);
                                                                                                                                                                                                                                                                if (nw.nucleus != null) {
                                                                                                                                                                                                                                                                    // A kinematic body is moved by code rather than by
                                                                                                                                                                                                                                                                    // forces, so the wall can follow its anchor. The
                                                                                                                                                                                                                                                                    // wall is added to elements.walls once, using
                                                                                                                                                                                                                                                                    // identity comparison.
                                                                                                                                                                                                                                                                    if (nw.nucleus.body != null) nw.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                if (!elements.walls.contains((NeWall) nw, false)) elements.walls.add((NeWall) nw);
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                        }								
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                        if (action.startsWith("scroll:")) {
                                                                                                                                                                                                                                                            // This sets the level's horizontal scrolling speed.
                                                                                                                                                                                                                                                            // "scrolly:" does not start with "scroll:", so the
                                                                                                                                                                                                                                                            // two forms never collide.
                                                                                                                                                                                                                                                            p = action.split("\\:");
                                                                                                                                                                                                                                                            elements.scrollingSpeedX = getFloat(p[1]);
                                                                                                                                                                                                                                                        } else
                                                                                                                                                                                                                                                            if (action.startsWith("scrolly:")) {
                                                                                                                                                                                                                                                                p = action.split("\\:");
                                                                                                                                                                                                                                                                elements.scrollingSpeedY = getFloat(p[1]);
                                                                                                                                                                                                                                                            }							
                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                if (action.startsWith("projectile:")) {
                                                                                                                                                                                                                                                                    p = action.split("\\:");
                                                                                                                                                                                                                                                                    setCharacterProjectile(p[1], (NeCharacter)actor);
                                                                                                                                                                                                                                                                } else if (action.equals("addBubble")) {
                                                                                                                                                                                                                                                                    actionAddBubble(actor);								
                                                                                                                                                                                                                                                                } else if (action.equals("collectMonsterStars")) {								
                                                                                                                                                                                                                                                                    // One coin is created and collected per bubble
                                                                                                                                                                                                                                                                    // prize. The second argument grows by 15 per coin:
                                                                                                                                                                                                                                                                    // 2, 17 and 32 for three coins.
                                                                                                                                                                                                                                                                    if (settings.bubblePrize > 0) {
                                                                                                                                                                                                                                                                        for (i=0;i<settings.bubblePrize; i++) {
                                                                                                                                                                                                                                                                            coinCreateAndCollect((Actor)actor, 2+i*15, (NeCharacter)actor);
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                    }								
                                                                                                                                                                                                                                                                } else 


                                                                                                                                                                                                                                                                    if (action.equals("removeMonster")) {								
                                                                                                                                                                                                                                                                        // The body and the wheel are destroyed immediately,
                                                                                                                                                                                                                                                                        // and the nucleus is cleared, so this branch expects
                                                                                                                                                                                                                                                                        // a wheeled nucleus. What remains of the monster is
                                                                                                                                                                                                                                                                        // a purely visual actor. It grows, tints, fades over
                                                                                                                                                                                                                                                                        // 11 and then removes itself, and its additional
                                                                                                                                                                                                                                                                        // part shrinks, grows and removes itself too.
                                                                                                                                                                                                                                                                        NeMonster mn = (NeMonster)actor;
                                                                                                                                                                                                                                                                        if (mn.nucleus != null) {
                                                                                                                                                                                                                                                                            // Existing actions are cleared and followPhysics is
                                                                                                                                                                                                                                                                            // turned off before the body goes away. Neither may
                                                                                                                                                                                                                                                                            // keep reading the body after it is destroyed.
                                                                                                                                                                                                                                                                            mn.clearActions();
                                                                                                                                                                                                                                                                            mn.followPhysics = false;
                                                                                                                                                                                                                                                                            mn.addAction(Actions.sequence(Actions.scaleTo(2,2, 10), Actions.scaleTo(3,3,10)));
                                                                                                                                                                                                                                                                            mn.addAction(Actions.sequence(Actions.color(new Color(1,1,0.5f,0.5f),11), Actions.alpha(0,11), Actions.removeActor()));
                                                                                                                                                                                                                                                                            MaPhys.world.destroyBody(mn.nucleus.body);
                                                                                                                                                                                                                                                                            mn.nucleus.body = null;
                                                                                                                                                                                                                                                                            MaPhys.world.destroyBody(((NeNucleusWheeled)mn.nucleus).wheel);
                                                                                                                                                                                                                                                                            ((NeNucleusWheeled)mn.nucleus).wheel = null;
                                                                                                                                                                                                                                                                            mn.nucleus = null;
                                                                                                                                                                                                                                                                            if (mn.additional != null) mn.additional.addAction(Actions.sequence(Actions.scaleTo(0.7f,0.7f, 10), Actions.scaleTo(2.5f,2.5f,10),Actions.removeActor()));															

                                                                                                                                                                                                                                                                        }								
                                                                                                                                                                                                                                                                    } else

                                                                                                                                                                                                                                                                        if (action.equals("removeProjectileFast")) {

                                                                                                                                                                                                                                                                            // The removed flag makes this run once per
                                                                                                                                                                                                                                                                            // projectile, and the ignoreCollisions value must be
                                                                                                                                                                                                                                                                            // 0. The body is only deactivated here. removeBody
                                                                                                                                                                                                                                                                            // at the end of the fade destroys it, and only after
                                                                                                                                                                                                                                                                            // that is the actor removed.
                                                                                                                                                                                                                                                                            NeProjectile pr = (NeProjectile)actor;
                                                                                                                                                                                                                                                                            if (pr.nucleus != null && pr.ignoreCollisions==0 && !pr.removed) {
                                                                                                                                                                                                                                                                                pr.removed = true;
                                                                                                                                                                                                                                                                                pr.nucleus.body.setActive(false);
                                                                                                                                                                                                                                                                                playSound(NeSoundType.ProjectileRemoveFast, pr);
                                                                                                                                                                                                                                                                                if (elements.projectiles.contains(pr))
                                                                                                                                                                                                                                                                                    elements.projectiles.remove(pr);

                                                                                                                                                                                                                                                                                // The scale and fade actions run side by side as two
                                                                                                                                                                                                                                                                                // separate action sequences. Projectiles with a
                                                                                                                                                                                                                                                                                // constant angle grow briefly before shrinking;
                                                                                                                                                                                                                                                                                // others wait 10 before shrinking.
                                                                                                                                                                                                                                                                                if (pr.constantAngle) {
                                                                                                                                                                                                                                                                                    pr.addAction(Actions.sequence(Actions.scaleTo(1.2f,1.2f,10), Actions.scaleTo(0f,0f,14)));
                                                                                                                                                                                                                                                                                    pr.addAction(Actions.sequence(Actions.delay(10), Actions.alpha(0f,14), Actions.alpha(0,11), NeActions.removeBody(), Actions.removeActor()));
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                else {
                                                                                                                                                                                                                                                                                    pr.addAction(Actions.sequence(Actions.delay(10),Actions.scaleTo(0f,0f,14)));
                                                                                                                                                                                                                                                                                    pr.addAction(Actions.sequence(Actions.delay(10),Actions.alpha(1,11), Actions.alpha(0,11), NeActions.removeBody(), Actions.removeActor()));
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                actionRemoveProjectileFast(pr);													
                                                                                                                                                                                                                                                                            }							
                                                                                                                                                                                                                                                                        } else 

                                                                                                                                                                                                                                                                            if (action.equals("removeProjectileSlow")) {
                                                                                                                                                                                                                                                                                NeProjectile pr = (NeProjectile)actor;
                                                                                                                                                                                                                                                                                if (pr.nucleus != null && pr.ignoreCollisions==0 && !pr.removed) {
                                                                                                                                                                                                                                                                                    // A slow removal fades to half alpha over 10 and
                                                                                                                                                                                                                                                                                    // then issues "removeProjectileFast". The guard
                                                                                                                                                                                                                                                                                    // conditions are checked again at that later time.
                                                                                                                                                                                                                                                                                    pr.addAction(Actions.sequence(Actions.alpha(0.5f, 10), NeActions.action("removeProjectileFast", pr, this)));															
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            } else 
                                                                                                                                                                                                                                                                                if (action.equals("removeProjectile")) {
                                                                                                                                                                                                                                                                                    // Unlike the fast variant, this destroys the body at
                                                                                                                                                                                                                                                                                    // once and clears the nucleus, so nothing later may
                                                                                                                                                                                                                                                                                    // reach this projectile's body. The removed flag
                                                                                                                                                                                                                                                                                    // still stops a second pass.
                                                                                                                                                                                                                                                                                    NeProjectile p1 = (NeProjectile)actor;
                                                                                                                                                                                                                                                                                    if (p1.nucleus != null && p1.ignoreCollisions==0 && !p1.removed) {
                                                                                                                                                                                                                                                                                        p1.removed = true;
                                                                                                                                                                                                                                                                                        p1.nucleus.body.setActive(false);
                                                                                                                                                                                                                                                                                        playSound(NeSoundType.ProjectileRemove, p1);										
                                                                                                                                                                                                                                                                                        if (elements.projectiles.contains(p1))
                                                                                                                                                                                                                                                                                            elements.projectiles.remove(p1);
                                                                                                                                                                                                                                                                                        if (p1.constantAngle) p1.addAction(Actions.sequence(Actions.scaleTo(2.5f,3,10), Actions.scaleTo(2.2f,4.0f,10)));
                                                                                                                                                                                                                                                                                        else p1.addAction(Actions.sequence(Actions.scaleTo(2,2, 10), Actions.scaleTo(3,3,10)));
                                                                                                                                                                                                                                                                                        p1.addAction(Actions.sequence(Actions.alpha(1,11), Actions.alpha(0,11), Actions.removeActor()));
                                                                                                                                                                                                                                                                                        MaPhys.world.destroyBody(p1.nucleus.body);
                                                                                                                                                                                                                                                                                        p1.nucleus.body = null;
                                                                                                                                                                                                                                                                                        p1.nucleus = null;
                                                                                                                                                                                                                                                                                    }											
                                                                                                                                                                                                                                                                                } else
                                                                                                                                                                                                                                                                                    if (action.equals("nucleus:toKinematic")) {
                                                                                                                                                                                                                                                                                        NeActor n = (NeActor)actor;
                                                                                                                                                                                                                                                                                        if (n.nucleus != null && n.nucleus.body != null) {
                                                                                                                                                                                                                                                                                            n.nucleus.body.setType(BodyDef.BodyType.KinematicBody);
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                    } else
                                                                                                                                                                                                                                                                                        if (action.equals("nucleus:toStatic")) {
                                                                                                                                                                                                                                                                                            NeActor n = (NeActor)actor;
                                                                                                                                                                                                                                                                                            if (n.nucleus != null && n.nucleus.body != null) {
                                                                                                                                                                                                                                                                                                n.nucleus.body.setType(BodyDef.BodyType.StaticBody);
                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                        } else
                                                                                                                                                                                                                                                                                            if (action.equals("nucleus:remove")) {
                                                                                                                                                                                                                                                                                                // For this command the actor is the nucleus itself.
                                                                                                                                                                                                                                                                                                // Its body is destroyed and the field is cleared.
                                                                                                                                                                                                                                                                                                NeNucleus n = (NeNucleus)actor;
                                                                                                                                                                                                                                                                                                if (n != null && n.body != null) {
                                                                                                                                                                                                                                                                                                    MaPhys.destroyBody(n.body);
                                                                                                                                                                                                                                                                                                    n.body = null;
                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                            } else
                                                                                                                                                                                                                                                                                                if (action.equals("character:updateNucleus")) {
                                                                                                                                                                                                                                                                                                    NeCharacter ch = (NeCharacter)actor;
                                                                                                                                                                                                                                                                                                    ch.updateNucleus();
                                                                                                                                                                                                                                                                                                } else if (action.equals("character:teleport")) {
                                                                                                                                                                                                                                                                                                    playSound(NeSoundType.Teleport, actor);
                                                                                                                                                                                                                                                                                                    NeCharacter ch = (NeCharacter)actor;
                                                                                                                                                                                                                                                                                                    // The target comes from the "teleportx" and
                                                                                                                                                                                                                                                                                                    // "teleporty" variables. A missing value keeps the
                                                                                                                                                                                                                                                                                                    // current coordinate.
                                                                                                                                                                                                                                                                                                    ch.setPos(ch.getFloat("teleportx", ch.positionX()), ch.getFloat("teleporty", ch.positionY()));
                                                                                                                                                                                                                                                                                                    justTeleported(ch);									
                                                                                                                                                                                                                                                                                                } else
                                                                                                                                                                                                                                                                                                    if (action.equals("character:justAttached")) {
                                                                                                                                                                                                                                                                                                        NeCharacter ch = (NeCharacter)actor;	
                                                                                                                                                                                                                                                                                                        if (ch.joint == null) {
                                                                                                                                                                                                                                                                                                            // The distance spring joint is created only once;
                                                                                                                                                                                                                                                                                                            // while ch.joint is set, later triggers are ignored.
                                                                                                                                                                                                                                                                                                            // The attachable must hold Float values for
                                                                                                                                                                                                                                                                                                            // "attachedX", "attachedY" and "attachedLength". The
                                                                                                                                                                                                                                                                                                            // Y anchor is lowered by half the character's
                                                                                                                                                                                                                                                                                                            // height.
                                                                                                                                                                                                                                                                                                            ch.joint = elements.world.phys.joinByDistanceSpringPoint(ch.nucleus.body, ch.attachedTo.nucleus.body, 
                                                                                                                                                                                                                                                                                                                    (Float)ch.attachedTo.variables.get("attachedX"),
                                                                                                                                                                                                                                                                                                                    (Float)ch.attachedTo.variables.get("attachedY") - ch.getHeight()/2, 
                                                                                                                                                                                                                                                                                                                    (Float)ch.attachedTo.variables.get("attachedLength"), false,  50f, 20.4f);	
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                    } else
                                                                                                                                                                                                                                                                                                        if (action.equals("character:justFlyingCarpet")) {
                                                                                                                                                                                                                                                                                                            NeCharacter ch = (NeCharacter)actor;
                                                                                                                                                                                                                                                                                                            // The inFlight flag is checked and then set first,
                                                                                                                                                                                                                                                                                                            // so repeated triggers while already flying do
                                                                                                                                                                                                                                                                                                            // nothing.
                                                                                                                                                                                                                                                                                                            if (ch.idata.inFlight == 0)  {
                                                                                                                                                                                                                                                                                                                ch.idata.inFlight = 1;
                                                                                                                                                                                                                                                                                                                ch.attachedType = NeAttachableType.StaticSlave;

                                                                                                                                                                                                                                                                                                                // The character is centred on the carpet and lifted
                                                                                                                                                                                                                                                                                                                // by a quarter of its own height.
                                                                                                                                                                                                                                                                                                                ch.setPos(ch.attachedTo.getCenterX(), ch.getY()+ ch.getHeight()/4);

                                                                                                                                                                                                                                                                                                                // The carpet's own body is deactivated, so it stops
                                                                                                                                                                                                                                                                                                                // taking part in the physics.
                                                                                                                                                                                                                                                                                                                if (ch.attachedTo.nucleus != null && ch.attachedTo.nucleus.body != null) ch.attachedTo.nucleus.body.setActive(false);

                                                                                                                                                                                                                                                                                                                // The flying gravity scale and the friction and
                                                                                                                                                                                                                                                                                                                // restitution values are applied to the main body,
                                                                                                                                                                                                                                                                                                                // and to the wheel body when there is one. Both
                                                                                                                                                                                                                                                                                                                // bodies must match, or the wheel would still fall
                                                                                                                                                                                                                                                                                                                // or grip.
                                                                                                                                                                                                                                                                                                                ch.nucleus.body.setGravityScale(ch.idata.flyGravity);
                                                                                                                                                                                                                                                                                                                MaPhys.setFrictionAndRestitution(ch.nucleus.body, 0, 1/MaPhys.multiplier);
                                                                                                                                                                                                                                                                                                                if (ch.nucleus instanceof NeNucleusWheeled) {
                                                                                                                                                                                                                                                                                                                    ((NeNucleusWheeled)ch.nucleus).wheel.setGravityScale(ch.idata.flyGravity);
                                                                                                                                                                                                                                                                                                                    MaPhys.setFrictionAndRestitution(((NeNucleusWheeled)ch.nucleus).wheel, 0, 1/MaPhys.multiplier);
                                                                                                                                                                                                                                                                                                                }


                                                                                                                                                                                                                                                                                                                // The carpet's draw offset depends on both sizes.
                                                                                                                                                                                                                                                                                                                // For example, a 200x100 carpet and a 40-wide
                                                                                                                                                                                                                                                                                                                // character give shiftx = -50 - 10 = -60 and shifty
                                                                                                                                                                                                                                                                                                                // = -40. NeObject keeps these offsets in lists, and
                                                                                                                                                                                                                                                                                                                // other actors keep them in variables.
                                                                                                                                                                                                                                                                                                                if (ch.attachedTo instanceof NeObject) {
                                                                                                                                                                                                                                                                                                                    ((NeObject)ch.attachedTo).shiftx.add(-ch.attachedTo.getWidth()/4-ch.getWidth()/4);
                                                                                                                                                                                                                                                                                                                    ((NeObject)ch.attachedTo).shifty.add(-ch.attachedTo.getHeight()*0.4f);
                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                else {
                                                                                                                                                                                                                                                                                                                    ch.attachedTo.variables.put("shiftx", -ch.attachedTo.getWidth()/4-ch.getWidth()/4);
                                                                                                                                                                                                                                                                                                                    ch.attachedTo.variables.put("shifty", -ch.attachedTo.getHeight()*0.4f);
                                                                                                                                                                                                                                                                                                                }



                                                                                                                                                                                                                                                                                                                doStartFlying();
                                                                                                                                                                                                                                                                                                            }														
                                                                                                                                                                                                                                                                                                        } else
                                                                                                                                                                                                                                                                                                            if (action.equals("character:updateLives")) {
                                                                                                                                                                                                                                                                                                                NeCharacter ch = (NeCharacter)actor;
                                                                                                                                                                                                                                                                                                                ch.updateLives(this);
                                                                                                                                                                                                                                                                                                            } else
                                                                                                                                                                                                                                                                                                                if (action.equals("character:hurt")) {
                                                                                                                                                                                                                                                                                                                    actionCharacterHurt(actor);

                                                                                                                                                                                                                                                                                                                } else
                                                                                                                                                                                                                                                                                                                    if (action.equals("character:smalljump")) {
                                                                                                                                                                                                                                                                                                                        // The counter is cleared for this forced jump and
                                                                                                                                                                                                                                                                                                                        // set to 1000 afterwards. A character in water uses
                                                                                                                                                                                                                                                                                                                        // the swim impulse instead of the small jump.
                                                                                                                                                                                                                                                                                                                        NeCharacter ch = (NeCharacter)actor;
                                                                                                                                                                                                                                                                                                                        if (ch.idata != null) {
                                                                                                                                                                                                                                                                                                                            ch.idata.jumps = 0;
                                                                                                                                                                                                                                                                                                                            if (ch.idata.inWater > 0) {
                                                                                                                                                                                                                                                                                                                                ch.doFirstJump(0, ch.idata.swimJumpImpulse);
                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                            else {
                                                                                                                                                                                                                                                                                                                                ch.doFirstJump(0, ch.idata.jumpImpulseSmall);
                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                            ch.idata.jumps = 1000;
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                    } 											
                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                        if (action.equals("character:jump")) {
                                                                                                                                                                                                                                                                                                                            actionCharacterJump(actor);
                                                                                                                                                                                                                                                                                                                        } else
                                                                                                                                                                                                                                                                                                                            if (action.startsWith("character:bounce")) {
                                                                                                                                                                                                                                                                                                                                NeCharacter ch = (NeCharacter)actor;
                                                                                                                                                                                                                                                                                                                                if (ch.idata != null && ch.nucleus != null && ch.nucleus.body != null) {
                                                                                                                                                                                                                                                                                                                                    // The ball variant first clears ground contact and
                                                                                                                                                                                                                                                                                                                                    // raises the character by 2 units, then syncs the
                                                                                                                                                                                                                                                                                                                                    // body. The jump then starts off the ground rather
                                                                                                                                                                                                                                                                                                                                    // than against it.
                                                                                                                                                                                                                                                                                                                                    if (action.equals("character:bounce:ball")) {

                                                                                                                                                                                                                                                                                                                                        ch.idata.touchedEarth = -1;
                                                                                                                                                                                                                                                                                                                                        ch.idata.isTouchingEarth = false;
                                                                                                                                                                                                                                                                                                                                        ch.setY(ch.getY() + 2);									
                                                                                                                                                                                                                                                                                                                                        ch.updateNucleus();
                                                                                                                                                                                                                                                                                                                                    }

                                                                                                                                                                                                                                                                                                                                    ch.idata.jumps = 0;

                                                                                                                                                                                                                                                                                                                                    // "bouncex" and "bouncey" must be stored as Float
                                                                                                                                                                                                                                                                                                                                    // values. A missing one throws when it is unboxed.
                                                                                                                                                                                                                                                                                                                                    float bouncex = (Float)ch.variables.get("bouncex");
                                                                                                                                                                                                                                                                                                                                    float bouncey = (Float)ch.variables.get("bouncey");

                                                                                                                                                                                                                                                                                                                                    playSound(NeSoundType.Bounce, null);



                                                                                                                                                                                                                                                                                                                                    // The jump counter is cleared for this forced jump
                                                                                                                                                                                                                                                                                                                                    // and afterwards set to 1000. forcedContinuity is
                                                                                                                                                                                                                                                                                                                                    // set to 10 at the same time.
                                                                                                                                                                                                                                                                                                                                    ch.doFirstJump(bouncex, bouncey);
                                                                                                                                                                                                                                                                                                                                    ch.idata.forcedContinuity = 10;
                                                                                                                                                                                                                                                                                                                                    ch.idata.jumps = 1000;

                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                            } 
                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                if (action.equals("block:prick")) {						
                                                                                                                                                                                                                                                                                                                                    ((NeBlock)actor).putout(this);
                                                                                                                                                                                                                                                                                                                                } else
                                                                                                                                                                                                                                                                                                                                    if (action.equals("collect:coin")) {							
                                                                                                                                                                                                                                                                                                                                        // The exact "collect:coin" form always gives the
                                                                                                                                                                                                                                                                                                                                        // coin to the first character, so it must be tested
                                                                                                                                                                                                                                                                                                                                        // before the prefixed form.
                                                                                                                                                                                                                                                                                                                                        coinCollect((NeCoin)actor,elements.characters.get(0));
                                                                                                                                                                                                                                                                                                                                    } else 		
                                                                                                                                                                                                                                                                                                                                        if (action.startsWith("collect:coin")) {									
                                                                                                                                                                                                                                                                                                                                            // Format: collect:coin:n, where n is the index of
                                                                                                                                                                                                                                                                                                                                            // the character who collects the coin. For example,
                                                                                                                                                                                                                                                                                                                                            // "collect:coin:1" gives it to the second character.
                                                                                                                                                                                                                                                                                                                                            p = action.split("\\:");
                                                                                                                                                                                                                                                                                                                                            coinCollect((NeCoin)actor,elements.characters.get(getInt(p[2])));
                                                                                                                                                                                                                                                                                                                                        } else	

                                                                                                                                                                                                                                                                                                                                            if (action.equals("life++")) {
                                                                                                                                                                                                                                                                                                                                                playSound(NeSoundType.Life, null);
                                                                                                                                                                                                                                                                                                                                                NeActor mc = (NeActor)actor;
                                                                                                                                                                                                                                                                                                                                                // Only characters with data gain a life and the 500
                                                                                                                                                                                                                                                                                                                                                // points. The sound plays in every case.
                                                                                                                                                                                                                                                                                                                                                if (mc instanceof NeCharacter && mc.idata != null) {
                                                                                                                                                                                                                                                                                                                                                    mc.idata.lives++;
                                                                                                                                                                                                                                                                                                                                                    ((NeCharacter)mc).updateLives(this);
                                                                                                                                                                                                                                                                                                                                                    ((NeCharacter)mc).score += 500;
                                                                                                                                                                                                                                                                                                                                                    updateScore();
                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                            }									
    }


	
	/**
	 * Only elements that already have a body are enabled; other types are ignored.
	 */
	public void actionActivate(Object actor)
	{
		if(actor instanceof NeActor)
		{
			NeActor nactor = (NeActor) actor;
			if(nactor.nucleus!=null && nactor.nucleus.body!=null )
				nactor.nucleus.setEnabled();
		}
		else if(actor instanceof NeWall)
		{
			NeWall nwall = (NeWall) actor;
			if(nwall.nucleus!=null && nwall.nucleus.body!=null )
			{
				nwall.nucleus.setEnabled();
				Logg.list("ACTIVATED",nwall.name);
			}
		}	   	 	
	}


	
	/**
	 * A registered name wins. "this" returns the given parameter unchanged, and any other unknown
	 * name yields null.
	 */
	public Object getActionElement(String name , Object parameter)
	{
		if(elements.named.containsKey(name))
		{
			parameter = elements.named.get(name);
		}
		else if(!name.equals("this"))
			return null;
		
		return parameter;
	}


	
	public void actionDeactivate(Object actor)
	{
		if(actor instanceof NeActor)
		{
			NeActor nactor = (NeActor) actor;
			if(nactor.nucleus!=null && nactor.nucleus.body!=null )
				nactor.nucleus.setDisabled();
		}
		else if(actor instanceof NeWall)
		{
			NeWall nwall = (NeWall) actor;
			if(nwall.nucleus!=null && nwall.nucleus.body!=null )
				nwall.nucleus.setDisabled();
		}
	}


	
	public void actionCharacterJump(Object parameter)
	{
		NeCharacter nchar = (NeCharacter) parameter;	    	    
	    if(nchar.idata!=null)
	    {
	    	// The counter is zeroed before the forced jump and left at 1000 afterwards.
	    	nchar.idata.jumps=0;
	    	// Flight takes precedence over water; otherwise the normal jump impulse is used.
	    	if(nchar.idata.inFlight>0)
	    		nchar.doFirstJump(0,nchar.idata.flyJumpImpulse);
	    	else if(nchar.idata.inWater>0)
	    		nchar.doFirstJump(0,nchar.idata.swimJumpImpulse);
	    	else
	    		nchar.doFirstJump(0,nchar.idata.jumpImpulse1);
	    	nchar.idata.jumps=1000;     
	     }
	}


	
	public void actionCharacterHurt(Object parameter)
	{	    	    
		// The sound and the hurt flag are set even when the character has no idata.
		playSound(NeSoundType.CharacterHurt ,parameter);
		elements.stats.hurt = true;

		//hurtCharacter		
	    NeCharacter nchar = (NeCharacter) parameter;	    	    
	    if(nchar.idata!=null)
	    {
	    	nchar.idata.jumps=0;
	    	nchar.doFirstJump(0,nchar.idata.jumpImpulse1);
	    	nchar.idata.jumps=1000;     
	     }
		     
	}


	
	public void coinCreateAndCollect(Actor actor, int delay, NeCharacter character)
	{
		TextureRegion region = getRegion(settings.coinElements.get(NeCoinType.Normal));
		// Height is scaled so the coin is 25 wide with the region's aspect ratio. For example, a
		// 64x32 region gives 32 * 25 / 64 = 12.5.
		float proportion = (float) region.getRegionHeight() * (25f / (float) region.getRegionWidth());
		NeCoin coin = addCoin(settings.coinElements.get(NeCoinType.Normal), actor.getX() + actor.getWidth() / 2f , actor.getY(), 0f, 25, proportion);
		coin.followPhysics=false;
		// The coin stays invisible for the delay and then rises three of its heights over 10
		// seconds. The rotator gets the same sequence so both move together.
		coin.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(delay), Actions.alpha(1f), Actions.moveBy(0f, coin.getHeight() * 3f, 10f )));
		coin.rotator.addAction(Actions.sequence(Actions.alpha(0f), Actions.delay(delay), Actions.alpha(1f),Actions.moveBy(0f, coin.getHeight() * 3f, 10f )));
		// One act step applies the zero-duration alpha(0) at once, so the coin is not shown before
		// its delay.
		coin.act(1);
		// The coin is animated only, so its body is deactivated to keep it out of collisions.
		coin.nucleus.body.setActive(false);
		// The collect command uses the character's index in elements.characters. A character not
		// in the list gets no collect scheduled.
		for(int ch=0; ch < elements.characters.size ;ch++)
		{
			if(character==elements.characters.get(ch))
				execute(coin, "delay:" + (delay+11) + ":collect:coin:" + ch);				
		}		
	}



	/**
	 * Fills a fresh NeInteractData, replacing any earlier one. Impulses are scaled by
	 * MaPhys.multiplier; speeds, damping and gravity are not.
	 */
	public void setupCharacterDefault(String configName, NeCharacter dChar)
	{
		dChar.idata = new NeInteractData();
    	dChar.idata.touchedEarth = -1;
    	dChar.idata.allowedAirtimeTillJump =8;
    	dChar.idata.walkSpeed=6f;
    	dChar.idata.riseWalkSpeed=4f;
    	dChar.idata.dropWalkSpeed=3f;
    	dChar.idata.heavydropWalkSpeed=3f;
    	dChar.idata.jumpImpulse1=20f * MaPhys.multiplier;
    	dChar.idata.jumpImpulseSmall=10f * MaPhys.multiplier;
    	dChar.idata.jumpImpulse2=0f ;
    	dChar.idata.wallJumpImpulseX=20f * MaPhys.multiplier;
    	// This is 30 * MaPhys.multiplier, 1.5 times the horizontal wall-jump impulse.
    	dChar.idata.wallJumpImpulseY=20f * MaPhys.multiplier *1.5f;
    	dChar.idata.glideImpulse=10f;
    	dChar.idata.limitSpeed=10f;
    	dChar.idata.limitSpeedWhenTouching=1f;
    	dChar.idata.limitSpeedWhenFloating=0.7f;
    	// 3 * 60 = 180.
    	dChar.idata.accumulateLimit=3*60;
    	dChar.idata.shoots= false;
    	dChar.idata.hits = true;
    	dChar.idata.lives=1;
    	dChar.idata.maxLives=10;
    	// water
    	dChar.idata.bubbledSpeed = 5;
    	dChar.idata.normalDamping=0f;
    	dChar.idata.swimWalkSpeed=5f;
    	dChar.idata.swimGravity=0.2f;
    	dChar.idata.swimJumpImpulse=1f * MaPhys.multiplier;
    	dChar.idata.waterDamping=8;
    	// Integer.MAX_VALUE is the upper bound of int.
    	dChar.idata.waterFrames=Integer.MAX_VALUE;
    	dChar.idata.waterAttackForce=1;
    	
    	//  flying
    	dChar.idata.flyType = NeInteractFlyType.Normal;
    	dChar.idata.flySpeed=6f;
    	dChar.idata.flyJumpImpulse=0.8f * MaPhys.multiplier;
    	dChar.idata.flyGravity=0f;
    	
    	// quicksand    	    	
    	dChar.idata.quickSandJumpImpulse=8f * MaPhys.multiplier;
    	dChar.idata.quickSandGravity=0.03f;
    	dChar.idata.quickSandDamping=16f;
    	// 2 * 60 = 120.
    	dChar.idata.quickSandFrames=2*60;
    	dChar.idata.quickSandAttackForce=1;
    	
    	// controls
    	dChar.idata.controltype=NeControlType.Joystick;
    	dChar.idata.automovePauseLength = 10;
	}



	/* HANDLING Collision Detection */
	@Override
	public void newtonPostSolve(Contact contact, ContactImpulse cim) {

		// The world's post-solve handling runs first on every contact.
		elements.world.postSolveFix(contact,cim);
				
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		NeElementData dataA = (NeElementData) bodyA.getUserData();
		NeElementData dataB = (NeElementData) bodyB.getUserData();
		
	}



	/**
	 * Box2D pre-solve filter. Rules run in a fixed order and the first match returns, so leg
	 * fixtures are routed before the body check, and bubbled characters before both. A body
	 * without NeElementData never collides.
	 */
	@Override
	public void newtonPreSolve(Contact contact, Manifold oldManifold) {
		
		Fixture fixture1 = contact.getFixtureA();
		Fixture fixture2 = contact.getFixtureB();

		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		NeElementData dataA = (NeElementData) bodyA.getUserData();
		NeElementData dataB = (NeElementData) bodyB.getUserData();
	
		if(dataA==null || dataB==null)
		{
			contact.setEnabled(false);
			return ;
		}

		if(dataA.isWall() && dataB.isWall()) // two walls
		{
			contact.setEnabled(false); return ;
		}

		if(dataA.isWall() && dataB.isWall() )
		{
			contact.setEnabled(false); return ;
		}

		if(dataA.type==NeElementType.Transparent || 
		   dataB.type==NeElementType.Transparent)  
		{
			contact.setEnabled(false); return ;
		}


		// A bubbled character collides only with character projectiles. That contact stays enabled
		// and queues an unbubble carrying the projectile's value.
		if( dataA.type==NeElementType.CharacterBubble || 
			dataA.type==NeElementType.CharacterBubbleLegs ) // character in bubble
		{
			if(dataB.type==NeElementType.CharacterProjectile)
			{
				addToDo("character:unbubble:" + (dataB.value) , dataA.actor);
			}
			else
				contact.setEnabled(false);
			return ;
		}

		if( dataB.type==NeElementType.CharacterBubble || 
			dataB.type==NeElementType.CharacterBubbleLegs ) // character in bubble
		{
			if(dataA.type==NeElementType.CharacterProjectile)
				addToDo("character:unbubble:" + (dataA.value) , dataB.actor);
			else
				contact.setEnabled(false);
			return ;
		}
		
		if( dataA.type==NeElementType.CharacterLegs)
		{
			characterCollisionLegs(contact,dataA,dataB,fixture1,fixture2,oldManifold);
			return ;
		}

		if( dataB.type==NeElementType.CharacterLegs)
		{
			characterCollisionLegs(contact,dataB,dataA,fixture2,fixture1,oldManifold);
			return ;
		}

		if(dataA.type==NeElementType.Character)
		{
			characterCollision(contact,dataA,dataB,fixture1,fixture2,oldManifold);
			return;
		}

		if(dataB.type==NeElementType.Character)
		{
			characterCollision(contact,dataB,dataA,fixture2,fixture1, oldManifold);
			return ;
		}

		// The common rules are tried with A as subject, then with the pair swapped. If neither
		// call returns true, the contact keeps whatever enabled state it has.
		if(newtonContactCommon(contact,dataA,dataB,fixture1,fixture2, oldManifold)) return;
		if(newtonContactCommon(contact,dataB,dataA,fixture2,fixture1, oldManifold)) return;
	}


	

	/**
	 * Default for monsters touching action items: no collision. The result is returned as handled.
	 */
	public boolean monsterEatsActionItem(Contact contact, NeElementData dataA, NeElementData dataB)
	{
		contact.setEnabled(false);				
		return true;
	}


	
	/**
	 * Applies the shared contact rules with dataA as the subject. It returns true when the contact
	 * is settled. Some branches only disable the contact and fall through to later rules.
	 */
	public boolean newtonContactCommon(Contact contact,NeElementData dataA,NeElementData dataB, Fixture fixture1, Fixture fixture2, Manifold oldManifold)
	{
		if( (dataA.type==NeElementType.Coin || 
				dataA.type==NeElementType.Collectable || 
				dataA.type==NeElementType.MonsterProjectile || 
				dataA.type==NeElementType.MonsterProjectileTransparent) && 
				dataB.type==NeElementType.ActionItem )
		{   				
			contact.setEnabled(true);
			return true; 
		}



		if( (dataA.type==NeElementType.Coin || 
				dataA.type==NeElementType.Collectable || 
				dataA.type==NeElementType.MonsterProjectile || 
				dataA.type==NeElementType.MonsterProjectileTransparent) && 
				dataB.type==NeElementType.ActionBarrier )
		{   
			contact.setEnabled(true);
			return true; 
		}

		
		if(dataA.type==NeElementType.WallAutomove && 
				   ( dataB.type==NeElementType.ActionItem ||  // wallautomove and actionitem: no collision
				     dataB.type==NeElementType.Object ||
				     dataB.type==NeElementType.Block ||
				     dataB.type==NeElementType.BlockLegs)  )
		{
			contact.setEnabled(false);
			return true;
		}
		
		
		// MONSTER MISC
		if(dataA.type==NeElementType.Monster || 
		   dataA.type==NeElementType.MonsterLegs || 
		   dataA.type==NeElementType.MonsterTop)
		{	
			// Character projectiles skip the remaining monster branches here and are handled by
			// the projectile rules further down.
			if(dataB.type==NeElementType.Coin || 
					dataB.type==NeElementType.Collectable || 
					dataB.type==NeElementType.Water ||
					dataB.type==NeElementType.Monster || 
					dataB.type==NeElementType.MonsterLegs || 
					dataB.type==NeElementType.MonsterTop ||
					dataB.type==NeElementType.MonsterProjectile || 
					dataB.type==NeElementType.MonsterProjectileTransparent ||
					dataB.type==NeElementType.Collectable || 
					dataB.type==NeElementType.TransparentToCharacterAndMonsters ||
					dataB.type==NeElementType.WallAutomove) 
			{
				contact.setEnabled(false);
				return true; // nothing 
			}
			else if(dataB.type==NeElementType.CharacterProjectile)
			{
					// continue
			}
			
			// transparent
			else if( ((NeMonster) dataA.actor).properties.contains(NeProperty.Transparent))
			{
				contact.setEnabled(false);
				return true; // nothing
			}		
			
			else if(dataB.type==NeElementType.ActionItem )
			{   				
				return monsterEatsActionItem(contact,dataA,dataB);
			}	
			
			else if(dataB.type==NeElementType.Object )
			{
				NeMonster monster = (NeMonster) dataA.actor; 
				NeObject nobject = (NeObject) dataB.actor;			
				
				if(nobject.properties.contains(NeProperty.Transparent))
					contact.setEnabled(false);
				if(monster.properties.contains(NeProperty.Transparent))
					contact.setEnabled(false);
					
				if(nobject.properties.contains(NeProperty.SemiTransparent))
					contact.setEnabled(false);
					
				if(monster.properties.contains(NeProperty.SemiTransparent))
					contact.setEnabled(false);
					
				// The monster's body is kept awake so contact callbacks keep arriving while it
				// rests on the switchable object.
				if(nobject.properties.contains(NeProperty.SwitchableByObjects))
				{
					
					if(monster.nucleus!=null && monster.nucleus.body!=null)
					{
						monster.nucleus.body.setSleepingAllowed(false);
					}
					nobject.lieOn(monster);
				}				
			}			
		}
		// Monster legs collide with walls in either order unless the monster is Transparent.
		if( (dataA.isWall() && dataB.type==NeElementType.MonsterLegs) ||
			(dataB.isWall() && dataA.type==NeElementType.MonsterLegs)     )
		{
			if(dataA.type==NeElementType.MonsterLegs && // every monster has a property
					((NeMonster) dataA.actor).properties.contains(NeProperty.Transparent))
			{
				contact.setEnabled(false);
				return true; // nothing
			}
			else if(dataB.type==NeElementType.MonsterLegs && // every monster has a property
					((NeMonster) dataB.actor).properties.contains(NeProperty.Transparent))
			{
				contact.setEnabled(false);
				return true; // nothing
			}
			contact.setEnabled(true);
			return true;
		}

	   	    
	    if(dataA.type != NeElementType.Coin && dataA.type != NeElementType.Collectable )
	    {
	    	if(dataB.type==NeElementType.Object && dataB.actor instanceof NeObject)
	    	{
	    		NeObject nobject = (NeObject) dataB.actor;
	    		if(nobject.properties.contains(NeProperty.Transparent))
	    			contact.setEnabled(false);
	    		if(dataA.actor instanceof NeObject)
	    		{
	    			NeObject other = (NeObject) dataA.actor;
	    			if(other.properties.contains(NeProperty.Transparent))
	    				contact.setEnabled(false);
	    			if(other.properties.contains(NeProperty.SemiTransparent))
	    				contact.setEnabled(false);
	    			if(nobject.properties.contains(NeProperty.SemiTransparent))
	    				contact.setEnabled(false);
	    			// When both objects are switchable, only nobject (dataB) gets lieOn.
	    			if(nobject.properties.contains(NeProperty.SwitchableByObjects))
	    				nobject.lieOn(other);
	    			else if(other.properties.contains(NeProperty.SwitchableByObjects))
	    				other.lieOn(nobject);
	    		}
	    	}
	    }
	    else // collision immobile elements with coins
	    {
	    	// Coins and collectables collide with each other's kind only when both are coins. They
	    	// pass through character projectiles and anything not a wall for monsters, and they
	    	// ignore dynamic objects.
	    	if(dataA.type==NeElementType.Coin && dataB.type==NeElementType.Coin)
	    	{
	    		contact.setEnabled(true);
	    		return true; 
	    	}
	    	if(dataB.type==NeElementType.CharacterProjectile)
	    	{
	    		contact.setEnabled(false);
	    		return true; 
	    	}
	    	if(! dataB.type.isWallForMonster())
	    	{
	    		contact.setEnabled(false); // coins fall through objects
	    		return true; 
	    	}	   	    	
	    	else if(dataB.type==NeElementType.Object && dataB.actor instanceof NeObject) // no collision with moving objects
	    	{
	    		NeObject nobj = (NeObject) dataB.actor; 
	    		if(nobj.nucleus!=null && nobj.nucleus.isDynamic())
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    		}
	    	}
	    }
	  
	    if( (dataA.type==NeElementType.Wall || dataA.type==NeElementType.OneWayWall) && 
	    	dataB.type==NeElementType.MonsterBarrier)
	    {
	    	// Walls carrying IgnoreMonsterWalls let monster barriers pass through.
	    	if(dataA.actor!=null && dataA.actor instanceof NeActorPlus ) 
	    		if( ((NeActorPlus) dataA.actor).properties.contains(NeProperty.IgnoreMonsterWalls))
	    		{ 
	    			contact.setEnabled(false); return true;
	    		}
	    } 
	    
	    if(dataA.type==NeElementType.RunningAnimal)
	    {
	    	if(dataB.type==NeElementType.Monster || 
	    			dataB.type==NeElementType.MonsterLegs ||
	    			dataB.type==NeElementType.MonsterTop )
	    	{
	    		contact.setEnabled(false);
	    		return true;
	    	}
	    	else if(dataB.type==NeElementType.MonsterBarrier)
	    	{
	    		// A running animal touching a barrier runs the barrier's onmouseover script. With
	    		// no script it falls through to later rules.
	    		NeWall wall = (NeWall) dataB.actor;	    		
	    		if(wall.onmouseover!=null)
	    		{
	    			execute(dataA.actor,wall.onmouseover);	
	    			return true;
	    		}
	    		
	    	}
	    }
	    

	    
	    if(dataA.type==NeElementType.MonsterProjectileTransparent)
	    {
	    	contact.setEnabled(false);
	    	return true;
	    }
	    else if(dataA.type==NeElementType.MonsterProjectile)
	    {	   			
	    	// Two opposing projectiles cancel out: both are queued for removal and marked spent.
	    	if(dataB.type==NeElementType.CharacterProjectile)
	    	{	 		    		
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		addToDo("removeProjectileFast",(MaImage) dataB.actor);
	    		((NeProjectile)dataA.actor).force=-1;
	    		((NeProjectile)dataB.actor).force=-1;
	    		contact.setEnabled(false);	    			    		
	   	    }
	    	if(dataB.type==NeElementType.Monster || 
	    			dataB.type==NeElementType.MonsterLegs ||
	    			dataB.type==NeElementType.MonsterTop || 
	    			dataB.type==NeElementType.MonsterProjectile || 
	    			dataB.type==NeElementType.Collectable ||
	    			dataB.type==NeElementType.OneWayWall ||
	    			dataB.type==NeElementType.Coin ||
	    			dataB.type==NeElementType.ActionItem ||
	    			dataB.type==NeElementType.WallAutomove	    	)
	    	{
	    		contact.setEnabled(false);
	    		return true;
			} 
	    	else
	    	{
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		return true;
	    	}
	    }
	    else if(dataA.type==NeElementType.CharacterProjectile )
	    {
	    	if(dataB.type==NeElementType.Coin || dataB.type==NeElementType.Collectable)
	    	{
	    		NeActor nactor = (NeActor) dataB.actor;
	    		// Returning false lets the swapped call handle a dynamic coin or collectable.
	    		if(nactor.nucleus !=null && nactor.nucleus.isDynamic()) return false;
	    		contact.setEnabled(false); 
		   		return true;
	    	}
	        
	    	else if(dataB.type==NeElementType.MonsterProjectile )
	    	{	    		
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		addToDo("removeProjectileFast",(MaImage) dataB.actor);
	    		((NeProjectile)dataA.actor).force=-1;
	    		((NeProjectile)dataB.actor).force=-1;	    		
	    		contact.setEnabled(false);	    		
	    	}
	    	else if(dataB.type==NeElementType.Character || 
	    			dataB.type==NeElementType.CharacterLegs ||
	    			dataB.type==NeElementType.CharacterTop || 
	    			dataB.type==NeElementType.OneWayWall ||
	    			dataB.type==NeElementType.CharacterProjectile  )
		   	{
		   		contact.setEnabled(false);
		   		return true;
		   	}	  
	    	else if(dataB.type==NeElementType.MonsterBarrier || 
	    			dataB.type==NeElementType.Arrow ||
	    			dataB.type==NeElementType.ArrowDouble  )
	    	{
	    		contact.setEnabled(false);
	    		return true;
	    	} 
	    	else if( dataB.type==NeElementType.Monster || 
	    			 dataB.type==NeElementType.MonsterLegs ||
	    			 dataB.type==NeElementType.MonsterTop
	    			)
	    	{
	    		// A force of -1 marks a spent projectile. This stops one projectile from damaging
	    		// again through further contacts before its queued removal runs.
	    		if(((NeProjectile)dataA.actor).force>-1)
	    		{	    		
	    			NeMonster mobj = (NeMonster) dataB.actor;
	    			// resistant monsters just remove the projectile
	    			if(mobj.properties.contains(NeProperty.HitResistant))
	    			{
	    				addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    				return true;
	    			}	    		 
	    			// dataA.value indexes elements.characters to find the projectile's owner;
	    			// dataB.value is passed on to attacked().
	    			monsterAttacked(mobj, ((NeProjectile) dataA.actor).force,dataB.value,   elements.characters.get(dataA.value)  );
		    		addToDo("removeProjectile",(MaImage) dataA.actor);
		    		((NeProjectile)dataA.actor).force=-1;
	    		}	
	    		return true;
	    	}
	    	else if(dataB.type==NeElementType.Object )
	    	{
	    		if( ((NeObject) dataB.actor).properties.contains(NeProperty.Transparent))
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    		}
	    		((NeObject) dataB.actor).hitBy((NeProjectile) dataA.actor);
	    		if( ((NeObject) dataB.actor).properties.contains(NeProperty.SemiTransparent))
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    		}
	    		addToDo("removeProjectile",(MaImage) dataA.actor);
	    		((NeProjectile)dataA.actor).force=-1;
	    		return true;
	    	}
	    	else if(dataB.type==NeElementType.Block )
	    	{	    		
	    		NeBlock nblock = ((NeBlock) dataB.actor);
	    		if( nblock.blocktype==NeBlockType.Hitable || 
	    			nblock.blocktype==NeBlockType.HitableTransparent ||
	    			nblock.blocktype==NeBlockType.JumpOnHitable ||
	    			nblock.blocktype==NeBlockType.DownHeadHitable )
	    		{
	    			blockPrick(nblock); 
	    			
	    			addToDo("removeProjectile",(MaImage) dataA.actor);
	    			((NeProjectile)dataA.actor).force=-1;
	    			
	    			return true;
	    		}
	    		else if(nblock.blocktype==NeBlockType.TouchableTransparentTimerLong ||
	    				nblock.blocktype==NeBlockType.TouchableTransparentTimerMedium || 
	    				nblock.blocktype==NeBlockType.TouchableTransparentTimerShort ||
	    				nblock.blocktype==NeBlockType.Touchable)
	    		{
	    			contact.setEnabled(false);
	    			return true;
	    			
	    		}
	    		else 
	    		{
	    			addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    			return true;
	    		}
	    	}
	    	else if(dataB.isWallForProjectile())
	    	{
	    		addToDo("removeProjectileSlow",(MaImage) dataA.actor);
	    		return true;
	    	}
	    	else 
	    	{
	    		addToDo("removeProjectileFast",(MaImage) dataA.actor);
	    		return true;
	    	}
	    	
	    }			  
		return false;
	}


	

	/**
	 * Health works as a sentinel after attacked(). -1000 means bubbled and -2.1474836E9f means the
	 * monster is removed. Both are exact float comparisons, so these values must be set exactly.
	 * True is returned even when neither sentinel matches.
	 */
	public boolean monsterAttacked(NeMonster mobj, float force, int dataValue, NeCharacter dataParent)
	{
		if(mobj.attacked(force, dataValue))
		{
			elements.stats.monsterkilled = true;
			
			if(mobj.health==-1000f) // bubbled
			{
				playSound(NeSoundType.BubbleCreate,mobj.getName());
				elements.stats.bubbles++;
				addToDo("addBubble",mobj);			
				addToDo("collectMonsterStars", dataParent);
			}
			else if(mobj.health==-2.1474836E9f) // to be removed
			{								
				elements.stats.kills++;
				playSound(NeSoundType.BubblePop,mobj.getName());
				addToDo("removeMonster",mobj);
				addToDo("collectMonsterStars", dataParent);						
			}
			return true;
		}
		return false;
	}



	@Override
	public void newtonContactBegin(Contact contact) {
		Fixture fa = contact.getFixtureA();
		Fixture fb = contact.getFixtureB();
		Body ba = contact.getFixtureA().getBody();
		Body bb = contact.getFixtureB().getBody();
		// Every body in the world must carry NeElementData as user data. Otherwise these casts or
		// the type checks below fail.
		NeElementData da = (NeElementData) ba.getUserData();
		NeElementData db = (NeElementData) bb.getUserData();

		// Contacts with transparent elements are ignored
		if (da.type == NeElementType.Transparent
				|| db.type == NeElementType.Transparent) {
			contact.setEnabled(false);
			return;
		}

		// Return when one is detector
		if (da.type == NeElementType.Detector) {
			// Detector handlers get the other element first and the detector second.
			detectedContact(db, da);
			contact.setEnabled(false);
			return;
		} else if (db.type == NeElementType.Detector) {
			detectedContact(da, db);
			contact.setEnabled(false);
			return;
		}

		// The character, monster, legs and arrow checks run independently, so one contact can
		// reach several handlers. Within each role, only the first matching side is handled.
		if (da.type == NeElementType.Character) {
			characterContactBegins(da, fa, db);
		} else if (db.type == NeElementType.Character) {
			characterContactBegins(db, fb, da);
		}
		if (da.type == NeElementType.Monster) {
			monsterContactBegins(da, fa, db);
		} else if (db.type == NeElementType.Monster) {
			monsterContactBegins(db, fb, da);
		}
		if (da.type == NeElementType.CharacterLegs) {
			characterContactLegsBegins(da, fa, db, contact);
		} else if (db.type == NeElementType.CharacterLegs) {
			characterContactLegsBegins(db, fa, da, contact);
		}
		// Arrows stuff
		if (da.type == NeElementType.Arrow
				|| da.type == NeElementType.ArrowDouble
				|| da.type == NeElementType.ArrowCurve
				|| da.type == NeElementType.ArrowDoubleStop
				|| da.type == NeElementType.ArrowEye
				|| da.type == NeElementType.ArrowField
				|| da.type == NeElementType.ArrowRound
				|| da.type == NeElementType.ArrowStop
				|| da.type == NeElementType.ArrowStopStop
				|| da.type == NeElementType.ArrowX2
				|| da.type == NeElementType.ArrowX3
				|| da.type == NeElementType.ArrowX4
				|| da.type == NeElementType.ArrowIgnore
				|| da.type == NeElementType.ArrowD2
				|| da.type == NeElementType.ArrowD3
				|| da.type == NeElementType.ArrowD4) {
			arrowContactBegins(da, fa, db, contact);
		} else {
			if (db.type == NeElementType.Arrow
					|| db.type == NeElementType.ArrowDouble
					|| db.type == NeElementType.ArrowCurve
					|| db.type == NeElementType.ArrowDoubleStop
					|| db.type == NeElementType.ArrowEye
					|| db.type == NeElementType.ArrowField
					|| db.type == NeElementType.ArrowRound
					|| db.type == NeElementType.ArrowStop
					|| db.type == NeElementType.ArrowStopStop
					|| db.type == NeElementType.ArrowX2
					|| db.type == NeElementType.ArrowX3
					|| db.type == NeElementType.ArrowX4
					|| db.type == NeElementType.ArrowIgnore
					|| db.type == NeElementType.ArrowD2
					|| db.type == NeElementType.ArrowD3
					|| db.type == NeElementType.ArrowD4) {
				arrowContactBegins(db, fa, da, contact);
			}
		}
	}



	/**
	 * Called by newtonContact on arrows
	 * 
	 * @param da
	 *            - / Arrow user data /
	 * @param fa
	 *            - / Arrow fixture (needed?) /
	 * @param db
	 *            - / Colliding actor user data (like Monster/Object) /
	 * @param ca
	 *            - current contact
	 */
	public void arrowContactBegins(NeElementData da, Fixture fa,
			NeElementData db, Contact ca) {
		// Arrows react only to a monster's main body, not to its top or legs fixtures.
		if (db.type == NeElementType.MonsterTop
				|| db.type == NeElementType.MonsterLegs) {
			return;
		}
		// Don't follow arrows
		if (db.actor instanceof NeActorPlus) {
			if (((NeActorPlus) db.actor).properties
					.contains(NeProperty.DontFollowArrows)) {
				return;
			}
			// Don't follow arrows (By enemy type)
			if (((NeActor) db.actor).type == -100) {
				return;
			}
		} else if (db.actor instanceof NeActor) {
			// Don't follow arrows (By enemy type)
			if (((NeActor) db.actor).type == -100) {
				return;
			}
		} 

		// Check if actor has motion
		int count = elements.motions.size;
		for (int i = 0; i < count; i++) {
			NeMotion linkedMotion = elements.motions.get(i);
			if (linkedMotion.actor == db.actor) {
				// While ignoreNext is set, arrows do not change this motion.
				if (linkedMotion.ignoreNext) {
					return;
				}

				// Update only when eyesight
				if (da.type == NeElementType.ArrowEye) {
					linkedMotion.onlyWhenInEyeSight = true;
					if (da.actor instanceof NeWall) {
						NeWall wall = (NeWall) da.actor;
						linkedMotion.eyeSightPoint.x = wall.x;
						linkedMotion.eyeSightPoint.y = wall.y;
					}
					return;
				}
				// / Stop movement
				if (da.type == NeElementType.ArrowStopStop) {
					linkedMotion.dirArrows.x = 0;
					linkedMotion.dirArrows.y = 0;
					linkedMotion.arrowType = NeElementType.ArrowStopStop;
					addToDo("stopmovement", linkedMotion.actor);
					return;
				}
				// / Field
				if (da.type == NeElementType.ArrowField) {
					linkedMotion.onlyWhenInField = true;
					return;
				}
				// / Speed multipliers
				if (da.type == NeElementType.ArrowX2) {
					linkedMotion.speedMultiplier = 2.0f;
					return;
				} else if (da.type == NeElementType.ArrowX3) {
					linkedMotion.speedMultiplier = 3.000f;
					return;
				} else if (da.type == NeElementType.ArrowX4) {
					linkedMotion.speedMultiplier = 4.000f;
					return;
				} else if (da.type == NeElementType.ArrowD2) {
					linkedMotion.speedMultiplier = 0.5f;
					return;
				} else if (da.type == NeElementType.ArrowD3) {
					linkedMotion.speedMultiplier = 1.0f / 3.0f;
					return;
				} else if (da.type == NeElementType.ArrowD4) {
					linkedMotion.speedMultiplier = 0.25f;
					return;
				}

				// / Ignore the next arrow
				if (da.type == NeElementType.ArrowIgnore) {
					linkedMotion.ignoreNext = true;
					return;
				}

				// Any arrow not handled above resets the count and becomes the motion's current
				// arrow type.
				linkedMotion.arrowCount = 0;
				linkedMotion.arrowType = da.type;
				linkedMotion.actor.followPhysics = true;

				Vector2 ov = poolOfVectors.obtain();
				ov.set(linkedMotion.dirArrows);
				NeWall arw = (NeWall) da.actor;

				linkedMotion.dirArrows.x = 0;
				linkedMotion.dirArrows.y = 1;
				// Starting from a unit vector, setAngle turns it to r + 90 degrees, so an arrow
				// with rotation 0 points straight up.
				linkedMotion.dirArrows.setAngle(arw.r + 90);

				if (da.type == NeElementType.ArrowRound) {
					// For round arrows, dirArrows holds the arrow's centre point rather than a
					// direction, and dirAngle holds its rotation.
					linkedMotion.dirArrows.x = arw.x + arw.width / 2;
					linkedMotion.dirArrows.y = arw.y + arw.height / 2;
					linkedMotion.dirAngle = arw.r;
					return;
				}
				if (da.type == NeElementType.ArrowDouble
						|| da.type == NeElementType.ArrowDoubleStop) {
					// Trying other direction
					float max1, max2;

					// Angle gap between the new direction and the previous one, wrapped past 180.
					// For example, a new direction of 350 and an old one of 10 give 340, which
					// becomes 10 + 360 - 350 = 20.
					max1 = linkedMotion.dirArrows.angle() - ov.angle();
					max1 = Math.abs(max1);
					if (max1 > 180) {
						max1 = ov.angle() + 360 - linkedMotion.dirArrows.angle();
					}

					// Other direction
					linkedMotion.dirArrows.x = 0;
					linkedMotion.dirArrows.y = 1;
					linkedMotion.dirArrows.setAngle(arw.r + 90 - 90);

					max2 = linkedMotion.dirArrows.angle() - ov.angle();
					max2 = Math.abs(max2);
					if (max2 > 180) {
						max2 = ov.angle() + 360 - linkedMotion.dirArrows.angle();
					}

					// A double arrow keeps whichever of its two candidate directions (r + 90 or r)
					// is closer to the previous heading. On a tie it keeps r.
					if (max2 > max1) {
						// Restore
						linkedMotion.dirArrows.x = 0;
						linkedMotion.dirArrows.y = 1;
						linkedMotion.dirArrows.setAngle(arw.r + 90);
					}

				}
				poolOfVectors.free(ov);
				return;
			}
		}

		// Adding new motion
		if (db.actor instanceof NeCoin) {
			addMotion((NeActor) db.actor, NeMotionType.FollowArrows, 1.0f);
			((NeCoin) db.actor).rotator.setVisible(false);
			// The recursive call now finds the motion just added for this actor in the loop above
			// and applies the arrow to it, so it recurses only once.
			arrowContactBegins(da, fa, db, ca);
		} else if (db.type == NeElementType.Collectable) {
			addMotion((NeActor) db.actor, NeMotionType.FollowArrows, 1.0f);
			arrowContactBegins(da, fa, db, ca);
		} else if (db.type == NeElementType.Monster) {
			addMotion((NeActor) db.actor, NeMotionType.FollowArrows, 1.0f);
			arrowContactBegins(da, fa, db, ca);
		}

	}



	public NeMotion addMotion(NeActor actor, NeMotionType motionType,
			float multiply) {
		NeMotion motion = new NeMotion();
		motion.actor = actor;
		motion.type = motionType;
		motion.speed = 1.0f;
		motion.init();
		elements.motions.add(motion);
		if (actor.nucleus != null && actor.nucleus.body != null
				&& actor.nucleus.body.getType() == BodyDef.BodyType.StaticBody) {
			// Static bodies are not moved by velocity, so the body must become kinematic. The
			// change is queued because bodies cannot change type while the world is in a contact
			// callback.
			addToDo("nucleus:toKinematic", actor);
		}
		return motion;
	}



	/**
	 * Called when new contact begin (between floor and Character/Legs), check if
	 * above solid
	 * 
	 * @param da
	 * @param fa
	 * @param db
	 * @param ca
	 */
	public void characterContactLegsBegins(NeElementData da, Fixture fa,
			NeElementData db, Contact ca) {
		// Landing on object
		if (NeSettings.version < 2 && db.type == NeElementType.Object) {
			// This landing logic runs only for settings versions below 2.
			NeCharacter chara = (NeCharacter) da.actor;
			if (chara.idata == null) {
				return;
			}
			if (da.canStandOn(db, ca)) {
				if (db.type == NeElementType.Object
						&& db.actor instanceof NeObject) {
					if (chara.nucleus != null && chara.nucleus.body != null) {
						if (chara.idata == null) {
							return;
						}
						// Character was in air
						if (chara.idata.touchedEarth < 0
								&& chara.idata.jumps == 1000) {
							((NeObject) db.actor).jumpOn(chara);
						} else {
							((NeObject) db.actor).standOn(chara);
						}
						if (((NeObject) db.actor).properties
								.contains(NeProperty.SemiTransparent)) {
							ca.setEnabled(false);
						}
					}
				}
			} else {
				// When the character cannot stand on a semi-transparent object, the contact is
				// disabled so it passes through.
				if (((NeObject) db.actor).properties
						.contains(NeProperty.SemiTransparent)) {
					ca.setEnabled(false);
				}
			}
		} else if (db.type == NeElementType.Exit) {
			if (state.status == MsiStatus.InGame) {
				levelExit((NeCharacter) da.actor);
			}
		} else if (db.type == NeElementType.Teleport) {
			NeObject obj = (NeObject) db.actor;
			// A teleport with "totarget" leads to an object whose "target" matches it. -1 means
			// unset. The loop does not stop at a match, so the last match wins.
			int target = obj.variables.getInt("totarget", -1);
			if (obj.variables.getBoolean("alpha1", false)) {
				// With "alpha1" set, the teleport works only while fully opaque.
				if (obj.getColor().a < 1) {
					return;
				}
			}
			if (target == -1) {
				return;
			}

			NeObject other = null;
			for (NeObject targetObj : elements.objects) {
				if (targetObj.variables.getInt("target", -1) == target) {
					other = targetObj;
				}
			}
			if (other == null) {
				return;
			}

			NeCharacter chara = (NeCharacter) da.actor;
			chara.variables.put("teleportx", other.getCenterX());
			chara.variables.put("teleporty", other.getCenterY());
			// teleportflip is -1 when the destination is flipped, 1 when it is not, and 0 when the
			// destination does not flip.
			if (other.variables.getBoolean("flips", false)) {
				if (other.fx) {
					chara.variables.put("teleportflip", -1);
				} else {
					chara.variables.put("teleportflip", 1);
				}
			} else {
				chara.variables.put("teleportflip", 0);
			}

			// Teleporting, removing nuclei and stopping movement are queued instead of being done
			// here, because bodies must not be moved or destroyed during a contact callback.
			addToDo("character:teleport", chara);
			NeCommonAnimations.a(obj.variables.getCommonAnimation("teleport",
					NeCommonAnimations.None), obj);

			if ((NePlatformType) obj.variables.get("type") == NePlatformType.TeleportDisappear) {
				addToDo("nucleus:remove", obj.nucleus);
				// The nucleus is cleared at once, so later code sees the element as gone even
				// before the queued removal runs.
				obj.nucleus = null;
				addToDo("nucleus:remove", other.nucleus);
				other.nucleus = null;
				obj.variables.put("used", true);
				other.variables.put("used", true);
			}

			NeCommonAnimations.a(other.variables.getCommonAnimation("teleport",
					NeCommonAnimations.RiseShow), other);
		}
	}



	// / Level finished
	public void levelExit(NeCharacter chara) {
		// Further exit contacts after a successful finish are ignored.
		if (state.status == MsiStatus.FinishedSuccess) {
			return;
		}

		if (!chara.isDead) {
			// Level succesful finished
			state.status = MsiStatus.FinishedSuccess;
			// Reaching the exit alive adds 1000 points.
			chara.score += 1000;
			updateScore();
			for (NeCharacter chara2 : elements.characters) {
				chara2.stop();
			}
			if (chara.animated != null) {
				chara.animated.pushAnimation("exit", false, true, 1000);
			}

			addToDo("level:finished", chara);

			if (multiplayer > 1) {
				showFinishLevelMultiplayer();
			} else {
				showFinishLevel();
			}
		} else {
			// Crying! exit with dead character ;>
			if (multiplayer > 1) {
				// Only the other characters are checked. The level fails only if all of them are
				// dead.
				boolean alone = true; // Are we really alone?
				for (NeCharacter chara2 : elements.characters) {
					if (chara2 == chara) {
						continue;
					}
					if (!chara2.isDead) {
						alone = false;
					}
				}
				if (alone == false) {
					addCharacterBubble(chara);
					// Bubble
					chara.score -= 500;
					if (chara.score < 0) {
						chara.score = 0;
					}
					updateScore();
				} else {
					// Level unsuccesful finished (all other characters are dead)
					state.status = MsiStatus.FinishedFailure;
					showFailLevel();
				}
			} else {
				state.status = MsiStatus.FinishedFailure;
				showFailLevel();
			}
		}
	}



	/**
	 * The nucleus must be a NeNucleusWheeled, and the character must have been bubbled, since both
	 * follower variables are removed without null checks. The character argument is an index into
	 * elements.characters.
	 */
	public void unBubbleCharacter(NeCharacter monster, int character) {
		if (monster.nucleus != null) {
			Body body = ((NeNucleusWheeled) monster.nucleus).body;
			Body wheel = ((NeNucleusWheeled) monster.nucleus).wheel;

			NeElementData dataBody = (NeElementData) body.getUserData();
			NeElementData dataWheel = (NeElementData) wheel.getUserData();

			((NeNucleusWheeled) monster.nucleus).motor.enableMotor(false);
			((NeNucleusWheeled) monster.nucleus).motor.setMaxMotorTorque(100000);
			((NeNucleusWheeled) monster.nucleus).motor.setMotorSpeed(0);
			((NeNucleusWheeled) monster.nucleus).motor.enableLimit(false);

			body.setGravityScale(1.0f);
			wheel.setGravityScale(1.0f);

			// Restoring the Character and CharacterLegs types makes the contact handlers treat the
			// body as a character again.
			dataBody.type = NeElementType.Character;
			dataWheel.type = NeElementType.CharacterLegs;

			NeCharacter chara = elements.characters.get(character);
			if (chara == null) {
				return;
			}
			monster.set(chara.getX(), chara.getY(), chara.getWidth(),
					chara.getHeight(), 0);

			NeNucleus newNucleus = createNeCharacterNucleus(chara.getX(),
					chara.getY(), monster.getWidth(), monster.getHeight(), 0);
			NeNucleusWheeled nucl = (NeNucleusWheeled) newNucleus;

			// Value and actor are read before the old bodies that hold this user data are
			// destroyed.
			int value = ((NeElementData) dataBody).value;
			Object actor = ((NeElementData) dataBody).actor;

			MaPhys.destroyBody(((NeNucleusWheeled) monster.nucleus).body);
			MaPhys.destroyBody(((NeNucleusWheeled) monster.nucleus).wheel);

			monster.nucleus = nucl;
			monster.nucleus.setData(NeElementType.Character, value, actor);

			// Sleeping is disabled so the new bodies keep responding to controls while at rest.
			monster.nucleus.body.setSleepingAllowed(false);
			((NeNucleusWheeled) monster.nucleus).wheel
					.setSleepingAllowed(false);

			MaPhys.setFrictionAndRestitution(monster.nucleus.body, 0, 0);
			MaPhys.setFrictionAndRestitution(
					((NeNucleusWheeled) monster.nucleus).wheel, 100000, 0);

			((NeNucleusWheeled) monster.nucleus).left1.setFriction(0.025f);
			((NeNucleusWheeled) monster.nucleus).right1.setFriction(0.025f);
			((NeNucleusWheeled) monster.nucleus).left1.setRestitution(0);
			((NeNucleusWheeled) monster.nucleus).right1.setRestitution(0);

			((NeNucleusWheeled) monster.nucleus).left2.setFriction(0.025f);
			((NeNucleusWheeled) monster.nucleus).right2.setFriction(0.025f);
			((NeNucleusWheeled) monster.nucleus).left2.setRestitution(0);
			((NeNucleusWheeled) monster.nucleus).right2.setRestitution(0);

			((NeNucleusWheeled) monster.nucleus).left3.setFriction(0.025f);
			((NeNucleusWheeled) monster.nucleus).right3.setFriction(0.025f);
			((NeNucleusWheeled) monster.nucleus).left3.setRestitution(0);
			((NeNucleusWheeled) monster.nucleus).right3.setRestitution(0);

			((NeNucleusWheeled) monster.nucleus).leftTouching = false;
			((NeNucleusWheeled) monster.nucleus).rightTouching = false;
			((NeNucleusWheeled) monster.nucleus).leftTouching1 = 0;
			((NeNucleusWheeled) monster.nucleus).rightTouching1 = 0;
			((NeNucleusWheeled) monster.nucleus).leftTouching2 = 0;
			((NeNucleusWheeled) monster.nucleus).rightTouching2 = 0;
			((NeNucleusWheeled) monster.nucleus).leftTouching3 = 0;
			((NeNucleusWheeled) monster.nucleus).rightTouching3 = 0;

			monster.idata.state = chara.idata.state;

			monster.idata.inWater = chara.idata.inWater;
			if (monster.idata.inWater > 0) {
				monster.actionSwims();
			}
			monster.idata.inQuickSand = chara.idata.inQuickSand;
			monster.idata.inFlight = chara.idata.inFlight;
			monster.followPhysics = true;
			monster.idata.lives = 1;

			// Remove bubbles
			((NeFollower) monster.variables.get("follower1")).remove();
			((NeFollower) monster.variables.get("follower2")).remove();
			playSound(NeSoundType.UnBubble, monster);
			monster.animated.currentPriority = 0;
			monster.animated.pushAnimation("jump", false, true);

			monster.idata.bubbled = false;
			monster.isDead = false;
			// The blinking count is raised to 10 unless it is already 2 or more.
			if (monster.idata.blinking < 2) {
				monster.idata.blinking = 10;
			}
		}
	}



	public void addCharacterBubble(NeCharacter chara) {
		float X = 0;
		float Y = 0;
		float W = 0;
		float H = 0;

		if (chara.nucleus != null) {
			NeElementData dataBody = (NeElementData) chara.nucleus.body
					.getUserData();
			NeElementData dataWheel = (NeElementData) ((NeNucleusWheeled) chara.nucleus).wheel
					.getUserData();

			((NeNucleusWheeled) chara.nucleus).leftTouching = false;
			((NeNucleusWheeled) chara.nucleus).rightTouching = false;
			((NeNucleusWheeled) chara.nucleus).leftTouching1 = 0;
			((NeNucleusWheeled) chara.nucleus).rightTouching1 = 0;
			((NeNucleusWheeled) chara.nucleus).leftTouching2 = 0;
			((NeNucleusWheeled) chara.nucleus).rightTouching2 = 0;
			((NeNucleusWheeled) chara.nucleus).leftTouching3 = 0;
			((NeNucleusWheeled) chara.nucleus).rightTouching3 = 0;

			chara.idata.inWater = 0;
			chara.idata.inQuickSand = 0;
			chara.idata.inFlight = 0;

			// While the type is CharacterBubble, the character, legs and arrow handlers no longer
			// match this body.
			dataBody.type = NeElementType.CharacterBubble;
			dataWheel.type = NeElementType.CharacterBubble;

			NeNucleusWheeled nucl = (NeNucleusWheeled) chara.nucleus;

			// Zero gravity lets the bubbled character float.
			nucl.body.setGravityScale(0f);
			nucl.wheel.setGravityScale(0f);

			chara.followPhysics = true;
		}

		X = 0;
		Y = 0;
		W = chara.getWidth();
		H = chara.getHeight();

		// The bubble size is 0.6 of width plus height. For example, W = 40 and H = 60 give S = 60,
		// and shifts of -10 and 0 centre it on the character.
		float S = (W + H);
		S *= 0.6f;

		NeFollower bubble = (NeFollower) addImage(new NeFollower(chara, X, Y),
				settings.monstersBubble, X, Y, 0, S, S);
		bubble.shiftX = (W - S) * 0.5f;
		bubble.shiftY = (H - S) * 0.5f;
		bubble.setOriginCenter();
		// The two bubbles pulse in opposite phase between 0.8 and 1.2 scale.
		bubble.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f,
				0.8f, 100), Actions.scaleTo(1.2f, 1.2f, 100))));

		// These keys are what unBubbleCharacter uses to remove the bubbles.
		chara.variables.put("follower1", bubble);
		grLevel.addActor(bubble);

		bubble = (NeFollower) addImage(new NeFollower(chara, X, Y),
				settings.monstersBubble, X, Y, 0, S, S);
		bubble.shiftX = (W - S) * 0.5f;
		bubble.shiftY = (H - S) * 0.5f;
		bubble.setOriginCenter();
		bubble.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f,
				1.2f, 100), Actions.scaleTo(0.8f, 0.8f, 100))));

		chara.variables.put("follower2", bubble);
		grLevel.addActor(bubble);

		chara.idata.bubbled = true;
	}


	
	/**
	 * Counters raised here are lowered in characterContactEnds under the same conditions. Any
	 * condition changed on one side must change on the other, or the counters drift and never
	 * return to zero.
	 */
	public void characterContactBegins(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		
		// The Object branch does not return, so object contacts also go on to the wall-sensor
		// counting below.
		if( ghost.type == NeElementType.Object )
		{
			if(  thisis.actor instanceof NeCharacter && ((NeCharacter)thisis.actor).idata != null )
			{
				NeObject object = (NeObject)ghost.actor;
				object.comeInContact( (NeCharacter)thisis.actor);
			}
		}
		else if(ghost.type == NeElementType.ActionBarrier )
		{
			if( ghost.actor instanceof NeWall ) 
			{
				NeWall wall = (NeWall) ghost.actor;
				if( wall.onmouseover != null )
				{
					execute( wall, wall.onmouseover);
				}
			}
			else if(  ghost.actor instanceof NeObject ) 
			{
				NeObject object = (NeObject) ghost.actor;
				if( object.variables.containsKey("ontouch") )
					execute( object, object.variables.get("ontouch"));
			}
			// Action barriers return here so they never reach the wall-sensor counters.
			return;
		}
		else if(ghost.type == NeElementType.Water)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata == null ) return;
				if( actor.nucleus instanceof NeNucleusWheeled )
				{
					NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
					// A wheeled actor counts water only through its left1 fixture, so one body
					// entering counts once rather than once per fixture.
					if( fix == wheels.left1 )
					{
						actor.idata.inWater++;
						actor.actionSwims();
						
						playSound(NeSoundType.WaterStart, actor);
					}
				}
				else
				{
					actor.idata.inWater++;
					actor.actionSwims();
					
					playSound(NeSoundType.WaterStart, actor);
				}
			}
			return;
		}
		
		//quicksand
		else if(ghost.type == NeElementType.QuickSand)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata == null ) return;
				if( actor.nucleus instanceof NeNucleusWheeled )
				{
					NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
					if( fix == wheels.left1 )
					{
						actor.idata.inQuickSand++;
						actor.actionSwims();
						playSound(NeSoundType.SandStart, actor);
					}
				}
				else
				{
					actor.idata.inQuickSand++;
					actor.actionSwims();
					
					playSound(NeSoundType.SandStart, actor);
				}
			}
			return;
		}
		
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
				// The else-if means a fixture that is left1 is never also counted as right1. Walls
				// whose value is -1 are left out of slide counting.
				if( fix == wheels.left1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching1++;
				else if( fix == wheels.right1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching1++;
					
				if( fix == wheels.left2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching2++;
				else if( fix == wheels.right2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching2++;
					
				if( fix == wheels.left3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.leftTouching3++;
				else if( fix == wheels.right3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.rightTouching3++;
					
				// A side counts as touching only while both sensor 1 and sensor 2 on that side are
				// in contact.
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
				{
					// The sound plays only on the change from not touching to touching, not on
					// every extra contact.
					if( wheels.leftTouching == false )
						playSound( NeSoundType.CharacterHitsWall, actor);
					wheels.leftTouching = true;
					
				}else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
				{
					if( wheels.rightTouching == false )
						playSound( NeSoundType.CharacterHitsWall, actor);
					wheels.rightTouching = true;
				}	else wheels.rightTouching = false;
			}
			if( ghost.type == NeElementType.PlaceHidden )
			{
				NePlace place = (NePlace)ghost.actor;
				// The size check guards the get(0) below. The sound plays only if the first
				// element's alpha is exactly 1 at this point.
				if( place.elements.size != 0 )
				{
					place.hideElements();
					
					if( place.elements.get(0).getColor().a == 1 )
						playSound(NeSoundType.ShowHiddenPassage, place);
				}
			}
		}
	}


	
	public void characterContactEnds(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		if(ghost.type == NeElementType.ActionBarrier )
		{
			if( ghost.actor instanceof NeWall ) 
			{
				NeWall wall = (NeWall) ghost.actor;
				if( wall.onmouseout != null )
				{
					execute( wall, wall.onmouseout);
				}
			}
			return;
		}
		else if(ghost.type == NeElementType.Water)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata == null ) return;
				if( actor.nucleus instanceof NeNucleusWheeled )
				{
					NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
					if( fix == wheels.left1 )
					{
						actor.idata.inWater--;
						actor.actionSwims();
					}
				}
				else
				{
					actor.idata.inWater--;
					actor.actionSwims();
				}
				// When the last water contact ends, a small jump is queued.
				if( actor.idata.inWater <= 0 )
					addToDo("character:smalljump", actor);
			}
			return;
		}
		//quicksand
		else if(ghost.type == NeElementType.QuickSand)
		{
			if( thisis.actor instanceof NeActor )
			{
				NeActor actor = (NeActor)thisis.actor;
				if( actor.idata != null )
				{
					if( actor.nucleus instanceof NeNucleusWheeled )
					{
						NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
						if( fix == wheels.left1 )
						{
							actor.idata.inQuickSand--;
							actor.actionSwims();
						}
					}
					else
					{
						actor.idata.inQuickSand--;
						actor.actionSwims();
					}
					if( actor.idata.inQuickSand <= 0 )
						addToDo("character:smalljump", actor);
				}
			}
			return;
		}
		
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;	
				
				if( fix == wheels.left1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching1--;
				else if( fix == wheels.right1 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching1--;
				if( fix == wheels.left2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.leftTouching2--;
				else if( fix == wheels.right2 && ghost.type.isSlideWall() && ghost.value != -1 )
					wheels.rightTouching2--;
				if( fix == wheels.left3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.leftTouching3--;
				else if( fix == wheels.right3 && ghost.type.isWallForLegsAndAutomove() )
					wheels.rightTouching3--;
					
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
					wheels.leftTouching = true;
				else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
					wheels.rightTouching = true;
				else wheels.rightTouching = false;
			}
			if( ghost.type == NeElementType.PlaceHidden )
			{
				NePlace place = (NePlace)ghost.actor;
				if( place.elements.size != 0 )
				{
					place.showElements();
				}
			}
		}
	}


	
	public void monsterContactBegins(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;
				if( fix == wheels.left1 && ghost.isWallForMonster() )
					wheels.leftTouching1++;
				else if( fix == wheels.right1 && ghost.isWallForMonster() )
					wheels.rightTouching1++;
					
				if( fix == wheels.left2 && ghost.type.isWallForMonster() )
					wheels.leftTouching2++;
				else if( fix == wheels.right2 && ghost.isWallForMonster() )
					wheels.rightTouching2++;
					
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
				{
					wheels.leftTouching = true;
					
				}else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
				{
					wheels.rightTouching = true;
				}	else wheels.rightTouching = false;
			}
			
		}
	}


	
	public void monsterContactEnds(NeElementData thisis, Fixture fix, NeElementData ghost)
	{
		if( thisis.actor instanceof NeActor )
		{
			NeActor actor = (NeActor)thisis.actor;
			if( actor.nucleus instanceof NeNucleusWheeled )
			{
				NeNucleusWheeled wheels = (NeNucleusWheeled)actor.nucleus;	
				
				if( fix == wheels.left1 && ghost.isWallForMonster() )
					wheels.leftTouching1--;
				else if( fix == wheels.right1 && ghost.isWallForMonster() )
					wheels.rightTouching1--;
				if( fix == wheels.left2 && ghost.isWallForMonster() )
					wheels.leftTouching2--;
				else if( fix == wheels.right2 && ghost.isWallForMonster() )
					wheels.rightTouching2--;
					
				if( wheels.leftTouching1 > 0 && wheels.leftTouching2 > 0 )
					wheels.leftTouching = true;
				else wheels.leftTouching = false;
				
				if( wheels.rightTouching1 > 0 && wheels.rightTouching2 > 0 )
					wheels.rightTouching = true;
				else wheels.rightTouching = false;
			}
		}
	}


	
	@Override
	public void newtonContactEnd(Contact contact)
	{
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		
		if( a == null || b == null ) return;
				
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		
		if( bodyA == null || bodyB == null ) return;
		
		NeElementData userA = (NeElementData)bodyA.getUserData();
		NeElementData userB = (NeElementData)bodyB.getUserData();
		
		if( userA == null || userB == null ) return;
		
		// Transparent contacts return before any counter is decremented.
		if( userA.type == NeElementType.Transparent || userB.type == NeElementType.Transparent )
		{
			contact.setEnabled( false );
			return;
		}
		
		//CHARACTER REACTION
		if( userA.type == NeElementType.Character )
			characterContactEnds( userA, a, userB);
		else if( userB.type == NeElementType.Character )
			characterContactEnds( userB, b, userA);
		
		if( userA.type == NeElementType.Monster )
			monsterContactEnds( userA, a, userB);
		else if( userB.type == NeElementType.Monster )
			monsterContactEnds( userB, b, userA);
		
	}


	
	//COLLISION FILTER
	public void characterCollision(Contact contact, NeElementData thisis, NeElementData ghost, Fixture fix, Fixture fix2, Manifold manifold)
	{
		if( ghost.type == NeElementType.Character || ghost.type == NeElementType.CharacterLegs )
		{
			contact.setEnabled(false);
		}
		else if( ghost.type == NeElementType.ActionItem )
		{
			if( ghost.actor instanceof NeWall ) 
			{
				NeWall wall = (NeWall) ghost.actor;
				if( wall.onmouseover != null )
				{
					execute( wall, wall.onmouseover);
				}
			}
			else if(  ghost.actor instanceof NeObject ) 
			{
				NeObject object = (NeObject) ghost.actor;
				if( object.variables.containsKey("ontouch") )
					execute( object, object.variables.get("ontouch"));
			}
			contact.setEnabled( false );
		}		
		else if( ghost.type == NeElementType.CharacterLegs && thisis.value == ghost.value )
		{
			contact.setEnabled(false);
		}
		else if( ghost.type == NeElementType.CharacterProjectile && thisis.value != ghost.value )
		{
			contact.setEnabled(true);
			addToDo("removeProjectileFast", (MaImage)ghost.actor );
			
			// The projectile's velocity is added five times over to the character's own. For
			// example, a projectile moving at (2, 0) hitting a character at (1, 3) leaves it at
			// (11, 3).
			NeCharacter enemy = (NeCharacter) thisis.actor;//Character
			NeActor projectile = (NeActor) ghost.actor;//Projectile
			
			if( enemy.nucleus != null && projectile.nucleus != null )
			{
				enemy.nucleus.body.setLinearVelocity( enemy.nucleus.body.getLinearVelocity().x + projectile.nucleus.body.getLinearVelocity().x*5 , enemy.nucleus.body.getLinearVelocity().y + projectile.nucleus.body.getLinearVelocity().y*5  );
			}
		}
		
		//One-Way walls
		else if( ghost.type == NeElementType.OneWayWall 
		|| ghost.type == NeElementType.CharacterProjectile
		|| ghost.type == NeElementType.TransparentToCharacter
		|| ghost.type == NeElementType.TransparentToCharacterAndMonsters)
		{
			contact.setEnabled(false);
		}
		else if( ghost.type == NeElementType.BlockLegs )
		{
			characterCollisionHeadBlock( contact, thisis, ghost);
			return;
		}
		else if( ghost.type == NeElementType.Block )
		{
			characterCollisionBlock( (NeCharacter)thisis.actor, contact, thisis, ghost );
		}
		
		//If monsters barriers
		else if( ghost.type == NeElementType.MonsterBarrier
		|| ghost.type == NeElementType.Arrow
		|| ghost.type == NeElementType.ArrowDouble )
		{
			contact.setEnabled(false);
		}
		else
		{
			characterCommonCollision( (NeCharacter)thisis.actor, contact, thisis, ghost, fix, fix2, manifold );
		}
	}


	
	public void characterCollisionBlock(NeCharacter character, Contact contact, NeElementData thisis, NeElementData ghost)
	{
		NeBlock block = (NeBlock) ghost.actor;
		
		// An attacking character hits only blocks that are not already pricked.
		if( block.pricked == 0 && 
			character != null &&
			character.idata != null &&
			character.idata.attacking > 0 &&
			
			( block.blocktype == NeBlockType.DownHeadHitable ||	block.blocktype == NeBlockType.Hitable || block.blocktype == NeBlockType.HitableTransparent ) )
		{
			Msi.addToDo("character:attack", character);

			blockPrick( block );
		}
		
		if( block.blocktype == NeBlockType.Touchable ||
			block.blocktype == NeBlockType.TouchableTransparent ||
			block.blocktype == NeBlockType.TouchableTransparentTimerShort ||
			block.blocktype == NeBlockType.TouchableTransparentTimerMedium ||
			block.blocktype == NeBlockType.TouchableTransparentTimerLong )
		{
			blockPrick( block );
		}
		
		if( block.blocktype.isTransparent() )
		{
			contact.setEnabled( false );
		}	
	}


	
	public void characterCollisionHeadBlock(Contact contact, NeElementData thisis, NeElementData ghost)
	{
		NeBlock block = (NeBlock) ghost.actor;
		if( block.blocktype == NeBlockType.DownHead
		||  block.blocktype == NeBlockType.DownHeadHitable )
		{
			contact.setEnabled( false );
			// The contact is always disabled so the character passes through. The block is pricked
			// only when upward speed is at least 0.5.
			if( ((NeCharacter)thisis.actor).nucleus.body.getLinearVelocity().y < 0.5f ) return;
			
			blockPrick( block );
		}
	}


	
	public void blockPrick( NeBlock block )
	{
		// pricked works as a cooldown. While it is above zero, repeated contacts queue no further
		// prick tasks.
		if( block.pricked > 0 ) return;
		
		addToDo("block:prick", block );
		block.pricked = 30;
	}


	
	public void initAnim( NeActorPlus actor )
	{
		String name = actor.variables.getString("anim:name", "");
		if( name.equals("leaf") )
		{
			int density = actor.variables.getInt("anim:count", 0);
			int width = actor.variables.getInt("anim:wi", 0);
			int height = actor.variables.getInt("anim:he", 0);
			// At least one leaf is always made, even with density 0. For example, density 3 on a
			// 250x120 actor gives (int)(2.5 + 1.2) = 3, so 3 * 3 + 1 = 10 leaves.
			int counter = density * (int) ( (actor.getWidth()/100f) + (actor.getHeight()/100f) ) + 1;
			Vector2 vec = new Vector2();
			
			
			for( int i=0; i<counter; i++ )
			{
				// Each leaf starts on the actor's bottom edge in local coordinates, converted to
				// the parent's.
				vec.set( Mel.rand( 0, (int)  actor.getWidth() ) , 0 );
				actor.localToParentCoordinates(vec);
				
				MaImage leaf = (MaImage) addImage( new MaImage(), "leaf"+Mel.rand(1,4), vec.x, vec.y, 0, width, height );
				leaf.setRotation( Mel.rand( 0, 360 ) );
				
				
				int timer = Mel.rand( 100, 200 );
				
				// With counter 10, leaves 6 to 9 form the back layer. They are half size, faster,
				// and inserted at index 0 so they draw behind the rest.
				if( i > counter/2  )
				{
					timer = Mel.rand( 50, 100 );
					leaf.setScaleX(0.5f);
					leaf.setScaleY(0.5f);
					grLevel.addActorAt(0, leaf);
				}
				else grLevel.addActor( leaf);
				
				// The target is a random point on the top edge. Each cycle moves the leaf there
				// and then snaps it back to its start.
				vec.set( Mel.rand( 0, (int)  actor.getWidth() ),	
				(int) actor.getHeight() );
				actor.localToParentCoordinates(vec);
				
				leaf.addAction( 
					Actions.forever
					(
						Actions.sequence(
							Actions.moveTo( vec.x, vec.y, timer),
							Actions.moveTo( leaf.getX(), leaf.getY(), 0 )
						)
					)
				);
				// Advancing each leaf by a random time staggers the leaves so they do not move in
				// step.
				leaf.act( Mel.rand( 0, timer-1 ) );
			}
			
		}
	}


	
	
	/**
	 * Handles one contact between a character and another element. Each element type returns once
	 * handled, except Object, whose property checks all run in turn. Disabling a contact only
	 * suppresses the physical response for the current Box2D step.
	 */
	public void characterCommonCollision(NeCharacter character, Contact contact, 
			NeElementData data, 
			NeElementData otherData, 
			Fixture fixture, 
			Fixture otherFixture, 
			Manifold oldManifold){
		
		if(otherData.type==NeElementType.WallNoSlide){
			character.idata.touchedEarth=10; // to not slide
			return;
		}
		
		if(otherData.type==NeElementType.WallAutomove){
			contact.setEnabled(false);
			return;
		}
		
		if(otherData.type==NeElementType.Coin && otherData.actor instanceof NeCoin){			
			playSound(NeSoundType.CollectCoin, ((NeCoin)otherData.actor).cointype);
			
			if(elements.characters.size==1) // single player
				addToDo("collect:coin", otherData.actor);
			else{
				coinCollect((NeCoin)otherData.actor,character);
			}
			contact.setEnabled(false);
			return;
		}
		
		if(otherData.type == NeElementType.CharacterProjectile){
			contact.setEnabled(false);
			return;
		}
		
		if(otherData.type == NeElementType.MonsterProjectile || 
				otherData.type==NeElementType.MonsterProjectileTransparent){
		
			NeProjectile projectile = (NeProjectile)otherData.actor;
			// A projectile's force is set to -1 after its first hit, so later contacts before the
			// queued removal runs cannot hurt again.
			if(projectile.force>-1f && character.attacked(projectile,projectile.force)){
				addToDo("character:hurt",character);
				addToDo("removeProjectile",projectile);
				projectile.force=-1;
				character.updateLives(this);
			}else
				contact.setEnabled(false);
			return;
		}
		
		if(otherData.type == NeElementType.Object){
			
			// 		OneWay precedes before other effects
			if(((NeObject)otherData.actor).properties.contains(NeProperty.OneWay) && character.nucleus.body.getLinearVelocity().y>0 ){
				contact.setEnabled(false);
			}
			if(((NeObject)otherData.actor).properties.contains(NeProperty.NoSlide)){
				character.idata.touchedEarth = 10; // turn off slides, so ground effect can be applied
			}
			
			if(((NeObject)otherData.actor).properties.contains(NeProperty.Wind)){
				NeObject object = (NeObject)otherData.actor;
				float windx = object.variables.getFloat("windx",0);
				float windy = object.variables.getFloat("windy",0);
				if(character.nucleus!=null && character.nucleus.body!=null){
					// Velocity becomes the average of the current and the wind velocity, so it
					// moves toward the wind on each contact. With current x 4 and a wind term of
					// 10, the new x is 7.
					character.nucleus.body.setLinearVelocity(
							(character.nucleus.body.getLinearVelocity().x+windx*1000/MaPhys.multiplier)/2, 
							(character.nucleus.body.getLinearVelocity().y+windy*1000/MaPhys.multiplier)/2);
				}
				if(character.idata!=null){
					character.idata.jumps = 0; // leave him another jump chance
					// Plays on counts 1, 241, 481 and so on, not on every contact.
					if(character.idata.sound%240==1 ){
						playSound(NeSoundType.WindForceSmall,character);
					}
					character.idata.sound++;
					character.idata.wasSound = true;
				}
			
				contact.setEnabled(false);
			}	
			
			if(((NeObject)otherData.actor).properties.contains(NeProperty.WindForce)){
				NeObject object = (NeObject)otherData.actor;
				float windx = object.variables.getFloat("windx",0);
				float windy = object.variables.getFloat("windy",0);
				if(character.nucleus!=null && character.nucleus.body!=null){
					character.nucleus.body.applyForceToCenter(
							(windx/MaPhys.multiplier), 
							(windy/MaPhys.multiplier), 
							false);
				}
				if(character.idata!=null){
					if(character.idata.sound%240==1 )
						playSound(NeSoundType.WindForce,character);
					character.idata.sound++;
					character.idata.wasSound = true;
				}
				
				
				contact.setEnabled(false);
			}
			
					
			if(((NeObject)otherData.actor).properties.contains(NeProperty.Bouncy)){
				
				// Fires when fully opaque, or for InvisibleUntilTouched objects while alpha is
				// below 0.9. Setting alpha to 0.9 and fading back to 1 over 10 blocks a repeat
				// bounce until the fade ends.
				if( ((NeObject)otherData.actor).getColor().a==1 || 
						(
							(
									((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched)
							) 
							&& ((NeObject)otherData.actor).getColor().a<0.9f 
						)
				){
					NeObject mushroom = (NeObject)otherData.actor;
					Vector2 vec1 = poolOfVectors.obtain();
					vec1.set(0,(float)mushroom.variables.get("force")*MaPhys.multiplier);
					// Turns the push to the object's own up direction: rotation 0 gives 90
					// degrees, straight up.
					vec1.setAngle(mushroom.getRotation()+90);
					character.variables.put("bouncex", vec1.x);
					character.variables.put("bouncey", vec1.y);
					addToDo("character:bounce",character);
					
					if( ((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched) ){
						
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}else{		
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}
					
					
					poolOfVectors.free(vec1);
				}
				contact.setEnabled(false);
			}else if(((NeObject)otherData.actor).properties.contains(NeProperty.BouncyBallDirectional)){
				if( ((NeObject)otherData.actor).getColor().a==1 || 
						(
							(
									((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched)
							) 
							&& ((NeObject)otherData.actor).getColor().a<0.9f 
						)
				){
					
					NeObject mushroom = (NeObject)otherData.actor;
					Vector2 vec1 = poolOfVectors.obtain();
					vec1.set(0,(float)mushroom.variables.get("force")*MaPhys.multiplier);
					vec1.setAngle(mushroom.getRotation()+90);
					character.variables.put("bouncex", vec1.x);
					character.variables.put("bouncey", vec1.y);
					addToDo("character:bounce",character);
					
					if( ((NeObject)otherData.actor).properties.contains(NeProperty.InvisibleUntilTouched) ){
						
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}else{		
						mushroom.getColor().a = 0.9f;
						mushroom.act(100);
						NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);										
						mushroom.addAction(Actions.sequence(
								Actions.alpha(1f,10)
								));
					}
									
									
					poolOfVectors.free(vec1);
				}
				contact.setEnabled(false);
			}else if(((NeObject)otherData.actor).properties.contains(NeProperty.BouncyBall)){
				if( ((NeObject)otherData.actor).getColor().a==1){
					NeObject mushroom = (NeObject)otherData.actor;
					
					Vector2 vec1 = poolOfVectors.obtain();
					vec1.set(0,(float)mushroom.variables.get("force")*MaPhys.multiplier);
					Vector2 angleVect = poolOfVectors.obtain();
					
					angleVect.set(
							mushroom.getCenterX()-character.getCenterX(),
							mushroom.getCenterY()-character.getCenterY());
					
					// angleVect points from the character to the ball, so subtracting 180 points
					// from the ball to the character, in the range -180 to 180.
					float angle = angleVect.angle()+-180;
					// Near-horizontal results are moved to 170 or 10 degrees so the bounce always
					// has some upward part.
					if(angle<-165 && angle>-190)
						angle = -190f;
					
					if(angle>-12 && angle<10)
						angle = 10;
					
					vec1.setAngle(angle);
					
					character.variables.put("bouncex", 8*vec1.x);
					character.variables.put("bouncey", 8*vec1.y);
					
					addToDo("character:bounce:ball",character);
					
									
					mushroom.getColor().a = 0.9f;
					mushroom.act(100);
					NeCommonAnimations.a(((NeCommonAnimations)mushroom.variables.get("bounceanim")), mushroom);										
					mushroom.addAction(Actions.sequence(
							Actions.alpha(1f,10)
							));
									
									
					poolOfVectors.free(vec1);
					poolOfVectors.free(angleVect);
				}
				contact.setEnabled(false);
			}else if(((NeObject)otherData.actor).properties.contains(NeProperty.Attachable)){ 
				
				// Attaches only with no joint, a zero joint counter and not in flight. Otherwise
				// the contact is ignored.
				if(character.joint==null && character.jointCounter==0 && character.idata.inFlight<=0){				
					// only if previous joint doesn't exist and not in flight
					character.attachedTo = (NeObject)otherData.actor;					
					addToDo("character:justAttached",character);
					if(character.idata!=null){
						// Resets jump counters so the character can jump off the attachment.
						character.idata.jumps=0;
						character.idata.jumpsCount = 0;
						character.idata.touchedEarth = 0;
						
					}
				}else{
					contact.setEnabled(false);
				}
			}				
			
			// Checked after the property effects above, so those effects still apply to a
			// non-solid object.
			if(((NeObject)otherData.actor).properties.contains(NeProperty.Transparent)){
				contact.setEnabled(false);
			}
			
			if(((NeObject)otherData.actor).properties.contains(NeProperty.SemiTransparent)){
				contact.setEnabled(false);
			}
		}
		
		if( otherData.type == NeElementType.Collectable && otherData.actor instanceof NeActor){			
			itemCollect((NeActor)otherData.actor, character);
			contact.setEnabled(false);
			return;
		}

		if(otherData.type==NeElementType.Monster){
			
			// Legs landing on a MonsterTop fixture while falling faster than 0.4 kill a monster
			// whose attackTop is 0, then bounce the character.
			if(data.type==NeElementType.CharacterLegs && otherFixture!=null && 
					otherFixture.getUserData()!=null &&
					((NeElementData)otherFixture.getUserData()).type==NeElementType.MonsterTop ){
				NeMonster monster = (NeMonster)otherData.actor;
				
				if(monster.state==NeActorState.Invisible){
					contact.setEnabled(false); // to not do anything if invisible
					return;
				}
				
				if(monster.attackTop==0 && monster.canBeKilledByJumpingOn
						&& character.nucleus.body.getLinearVelocity().y<-0.4f){
					monsterAttacked((NeMonster)otherData.actor, -2.1474836E9f, otherData.value,character);
					addToDo("character:jump", character);
					return;
				}
				
			}			
			
			NeMonster monster = (NeMonster)otherData.actor;
			
			if(monster.health==-1000){
				monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
				if(character.nucleus.body.getLinearVelocity().y<-0.4f ){		
					addToDo("character:jump", character);
				}
				return;
			}
			
			if( this.defaultMonsterReaction(contact, character, otherData.actor, otherData.value))
				return;
			
			// Countdown across contacts: with attackDelayed 3, the counter is set to 3, then 2, 1,
			// 0. Only the contact that reaches 0 goes on to attack, and the next one restarts it.
			if(monster.attackDelayed>0){
				if(monster.attackFrames==0)
					monster.attackFrames=monster.attackDelayed;
				else
					monster.attackFrames--;
				
				if(monster.attackFrames!=0)
					return;
			}
			
			float attack = monster.attack;
			boolean bottom = true;
			
			// A hit on the top fixture of a wheeled nucleus uses attackTop instead of attack.
			if(monster.nucleus instanceof NeNucleusWheeledWithTop && ((NeNucleusWheeledWithTop)monster.nucleus).top==otherFixture){
				attack=monster.attackTop;
				bottom=false;					
			}else
				attack = monster.attack;
			
			if(!bottom && attack==0){ // we are attacked by monster's top and it will not harm us
				
				if(character.nucleus!=null && character.nucleus.body!=null && 
					(
						character.nucleus.body.getLinearVelocity().y<-0.4f )
				){	
					
					if(bottom)
						monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
					else
						monsterAttacked((NeMonster)otherData.actor, -2.1474836E9f, otherData.value,character);
					addToDo("character:jump", character);
					if(character.idata.blinking<2) character.idata.blinking = 2;
					
					return;
				}
				
			}
			
			if(!bottom)
				attack = monster.attackTop;
			
			
			// Blinking characters take no damage. updateLives runs even when attacked returns
			// false.
			if(attack!=0 && !character.isBlinking()){					
				if(character.attacked(monster, attack)){
					playSound(NeSoundType.MonsterAttack,monster.getName());
					addToDo("character:hurt",character);
				}
				character.updateLives(this);					
			}
			
			return;
		}
		
		if(otherData.type==NeElementType.MonsterLegs){
			
			NeMonster monster = (NeMonster)otherData.actor;
			
			if(monster.health==-1000){
				monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
				if(character.nucleus.body.getLinearVelocity().y<-0.4f ){		
					addToDo("character:jump", character);
				}
				return;
			}
			
			if( this.defaultMonsterReaction(contact, character, otherData.actor, otherData.value))
				return;			
			
			if(monster.health==-1000){
				monsterAttacked((NeMonster)otherData.actor, 1, otherData.value,character);
				return;
			}
			
			if(monster.attackLegs!=0){	
				if(character.attacked(monster, monster.attackLegs)){					
					addToDo("character:hurt",character);
					playSound(NeSoundType.MonsterAttack,monster.getName());
				}
				character.updateLives(this);									
			}
			
			return;
		}
		
		if(otherData.type == NeElementType.Block){
			characterCollisionBlock(character,contact,data, otherData);
			return;
		}
	}


	
	
	/**
	 * Returns true when the contact is fully handled. Checks run in order: invisible, blinking,
	 * attacking, dropping down. A blinking character keeps the physical contact but deals and
	 * takes nothing.
	 */
	public boolean defaultMonsterReaction(
			Contact contact, 
			NeCharacter character, 
			Object monsterObj, 
			int value){				
		
		NeMonster monster = (NeMonster)monsterObj;				
		
		if(monster.state==NeActorState.Invisible){
			contact.setEnabled(false); // to not do anything if invisible
			return true;
		}
		
		if(character.isBlinking())
			return true;
		
		if(character.idata.attacking>0 && monster.canBeKilledByAutomaticAttacking){
			contact.setEnabled(false);
			monsterAttacked((NeMonster)monsterObj, -2.1474836E9f, value,character);
			return true;
		}
		
		if(character.idata.droppingDown>0 && monster.canBeKilledByAutomaticAttacking && monster.canBeKilledByJumpingOn){
			contact.setEnabled(false);
			monsterAttacked((NeMonster)monsterObj, -2.1474836E9f, value,character);
			return true;
		}
		
		return false;
		
	}


	
	/**
	 * Elapsed play time in milliseconds. A timeEnd of -1 means still running, so the current time
	 * is used. Paused time is only subtracted when it lies between 0 and one hour. With start
	 * 1000, end 61000 and 5000 paused, the result is 55000.
	 */
	public int playTime(){
		long start, end;
		if(state.timeEnd==-1){
			if(state.timePaused>=0 && state.timePaused<=60*60*1000){
				start=state.timeStart;
				end=System.currentTimeMillis();
				return (int)((end-start)-state.timePaused);
			}else{
				start=state.timeStart;
				end=System.currentTimeMillis();
				return (int)(end-start);
			}				
		}else{
			if(state.timePaused>=0 && state.timePaused<=60*60*1000){
				start=state.timeStart;
				end=state.timeEnd;
				return (int)((end-start)-state.timePaused);
			}else{
				start=state.timeStart;
				end=state.timeEnd;
				return (int)(end-start);
			}				
		}			
	}


	
	
	/**
	 * Adds the coin value to the game score and 100 times that to the character. A value of 5
	 * gives 5 and 500.
	 */
	public void coinCollect(NeCoin coin, NeCharacter character){
		
		// re-add the coin to its parent so it is drawn on top; the rotator is removed
		Group group = coin.getParent();
		if(group!=null){
			if(coin.rotator!=null) coin.rotator.remove();
			coin.remove();
			group.addActor(coin);
		}
		
		state.score += coin.getValue();
		character.score += 100*coin.getValue();
		
		if(coin.cointype == NeCoinType.Doubler){
			// Searches all types within 100 but only converts Normal, Flying and Timed coins.
			NeCoin coin2 = coinFindClosest(coin, 100f);
			if(coin2!=null && (
				coin2.cointype == NeCoinType.Normal || 
				coin2.cointype == NeCoinType.Flying || 
				coin2.cointype == NeCoinType.Timed
				)
			){
				coinSwapTo(coin2,NeCoinType.Doubler,settings.coinDoublerTime);
				// Grows a smaller coin to the collected coin's size, keeping its centre. Width 20
				// against 30 shifts x by -5.
				if(coin2.getWidth()<coin.getWidth()){
					coin2.setX(coin2.getX()+(coin2.getWidth()-coin.getWidth())/2);
					coin2.setY(coin2.getY()+(coin2.getHeight()-coin.getHeight())/2);
					coin2.setWidth(coin.getWidth());
					coin2.setHeight(coin.getHeight());
					coin2.setOriginCenter();
				}
			}
		}else if(coin.cointype == NeCoinType.King){
			coinSwapOnScreen(70f,NeCoinType.Double, settings.coinKingTime);	
		}else if(coin.cointype == NeCoinType.Queen){
			Iterator<NeCoin> iterator = elements.coins.iterator();
			while(iterator.hasNext()){
				NeCoin coin2 = iterator.next();
				// Pulls every visible coin within 300 toward the collected coin over 15. Basic
				// types also become Double with timer 40.
				if(coin2!=coin && coin2.nucleus!=null && 
						coin2.getColor().a>0 &&
						coin2.isVisible() &&
					coin2.dstc(coin)<300
				){

					if(coin2.cointype == NeCoinType.Normal || 
					coin2.cointype == NeCoinType.Flying || 
					coin2.cointype == NeCoinType.Timed
					){
						coinSwapTo(coin2,NeCoinType.Double,40);
					}

					coin2.addAction(NeActions.moveWithNucleus(coin.getX(), coin.getY(), 15));
					
					if(coin2.rotator!=null){
						coin2.rotator.addAction(NeActions.moveWithNucleus(
								coin.getX()+coin.getWidth()/2-coin2.rotator.getWidth()/2,
								coin.getY(),
								15));
					}
				}
			}
		}
		
		coin.delete();
		// Compares by identity, not equals.
		elements.coins.removeValue(coin, false);
	}


	
	public void itemCollect(NeActor item, NeCharacter character){
		// Several contacts can arrive before the item is removed, so the list membership check
		// keeps collection to once.
		if(!elements.collectables.contains(item, false)) // already collected
			return;
		
		elements.collectables.removeValue(item, false);
		
		if(settings.collectablesActions.containsKey(item.getName())){
			this.execute(character, settings.collectablesActions.get(item.getName()));
		}
		
		item.followPhysics = false;	
		item.finishActions();
		if(item instanceof NeObject && settings.animatedManuallyRemove.containsKey(item.getName()) ){
			settings.animatedManuallyRemove.get(item.getName()).animate((NeObject) item);
		}else{
			NeCommonAnimations.collect(item);
		}
	}


	
	
	public void coinSwapTo(NeCoin coin, NeCoinType newType, int timer){
		coin.swapType(newType, getRegion(settings.coinElements.get(newType)), timer);
	}


	
	
	
	public NeCoin coinFindClosest(NeCoin coin, float distance, NeCoinType type){
		// Starting at distance + 1 lets a coin exactly at the limit qualify. A null type matches
		// any coin, and null is returned when nothing is in range.
		float dist = distance+1;
		float cDist;
		Iterator<NeCoin> iterator = elements.coins.iterator();
		NeCoin coinFound=null;
		while(iterator.hasNext()){
			NeCoin c = iterator.next();
			if(c==coin || c.nucleus==null) continue;
			
			if(type!=null && c.cointype!=type) continue;
			
			cDist=c.dstc(coin);
			if(cDist<dist){
				coinFound=c;
				dist=cDist;
			}
		}
		
		return coinFound;
	}


	
	public NeCoin coinFindClosest(NeCoin coin, float distance){
		return coinFindClosest(coin, distance, null);
	}


	
	/**
	 * Each on-screen coin with a nucleus is converted if it is a basic type. Its closest Normal
	 * coin within the distance is converted too, even when that neighbour is off screen.
	 */
	public void coinSwapOnScreen(float distance, NeCoinType newType, int timer){
		for(int i=0; i<elements.coins.size; i++){
			NeCoin c = elements.coins.get(i);
			if(c.nucleus==null) continue;
			
			if(!elements.smartcamera.onScreen(c)) 
				continue;
			if( //  normalize
					c.cointype == NeCoinType.Normal || 
					c.cointype == NeCoinType.Flying || 
					c.cointype == NeCoinType.Timed){
				coinSwapTo(c,newType,timer);
			}		
			NeCoin coin2 = coinFindClosest(c, distance,NeCoinType.Normal);
			if(coin2!=null && (
					coin2.cointype == NeCoinType.Normal || 
					coin2.cointype == NeCoinType.Flying || 
					coin2.cointype == NeCoinType.Timed
					)
			){
				coinSwapTo(coin2,newType,timer);
			}
			
		}
	}


    
    /** Handles contacts of a character's legs with other elements */
    public void characterCollisionLegs(Contact contact, NeElementData elementdataA, NeElementData elementdataB, Fixture a, Fixture b, Manifold manifold) {
    	
		///===================== ****************** *******************************************
		///                          E L E M E N T    =     O B J E C T
		///===================== ****************** *******************************************
		if (settings.version>=2) {
			if (elementdataB.type==NeElementType.Object) {
				NeCharacter character = (NeCharacter) elementdataA.actor; 
				if (character.idata!=null) {
					if (elementdataA.canStandOn(elementdataB, contact)) {
						if (elementdataB.type==NeElementType.Object) {
							if (elementdataB.actor instanceof NeObject) {
								if (character.nucleus!=null) {
									if (character.nucleus.body!=null) {
										if (character.idata!=null) { 
											// The bounce via jumpOn happens only when touchedEarth
											// is negative and jumps is exactly 1000; any other
											// landing on an object calls standOn.
											if (character.idata.touchedEarth<0 && character.idata.jumps==1000) {
												NeObject object = ((NeObject) elementdataB.actor);
												object.jumpOn(character);
											}
											else ((NeObject) elementdataB.actor).standOn(character);
											
											// Even after standOn runs, a SemiTransparent object
											// has its contact disabled, so the character gets the
											// callback but is not held up by the body.
											if (((NeObject) elementdataB.actor).properties.contains(NeProperty.SemiTransparent))
											{
												contact.setEnabled(false);
											}
										} 
									}
								}
							} 
						}	
					}
					else {
						if (((NeObject) elementdataB.actor).properties.contains(NeProperty.SemiTransparent)) contact.setEnabled(false);
					}					
				}
			}
		}
		
		///===================== ****************** *******************************************
		///                           O T H E R   C H A R A C T E R
		///===================== ****************** *******************************************
		if (elementdataB.type==NeElementType.Character&&elementdataA.value!=elementdataB.value) {
			if (elementdataB.actor instanceof NeActor)
			{
				NeCharacter character = (NeCharacter) elementdataA.actor; 						
				NeActor monster = ((NeActor) elementdataB.actor);
				// Standing on another character needs both: not rising faster than it, and the
				// character's y within 10 units of the other's top. Otherwise the contact is
				// disabled so they pass through each other.
				if (monster.nucleus!=null && monster.nucleus.body!=null
					&& ( character.nucleus.body.getLinearVelocity().y>  monster.nucleus.body.getLinearVelocity().y  ||  character.getY() < monster.getY()+monster.getHeight() -10 )) {
					contact.setEnabled(false);
				}
				else { character.idata.isTouchingEarth = true;
					// The landing sound plays only after more than 5 steps off the ground, so
					// short bumps stay silent.
					if (character.idata.touchedEarth<-5) {
						playSound(NeSoundType.CharacterLands, character);
					}
				}
			}
			else contact.setEnabled(false);
		}
		
		///===================== ****************** *******************************************
		///                                CHARACTER
		///===================== ****************** *******************************************
		else 
		if (elementdataB.type==NeElementType.Character||elementdataB.type==NeElementType.CharacterLegs) {
			// Reached by a character with the same value, or by any CharacterLegs; these never
			// block each other.
			contact.setEnabled(false);
		}
		else
		///===================== ****************** *******************************************
		///                          EVERYTHING ELSE
		///===================== ****************** *******************************************
		if (elementdataB.type==NeElementType.ActionItem) {
			// Only NeWall action items run onmouseover and become passable; other ActionItem
			// actors keep the contact enabled.
			if (elementdataB.actor instanceof NeWall) {
				NeWall wall = (NeWall)elementdataB.actor;
		        if (wall.onmouseover!=null) execute(wall,wall.onmouseover);
		        contact.setEnabled(false);
			}
		}
		else
		if (elementdataB.type==NeElementType.Character&&elementdataA.value==elementdataB.value) {
			contact.setEnabled(false);
		}
		else 
		if (elementdataB.type==NeElementType.MonsterBarrier||elementdataB.type==NeElementType.Arrow||elementdataB.type==NeElementType.ArrowDouble||
			elementdataB.type==NeElementType.TransparentToCharacter||elementdataB.type==NeElementType.TransparentToCharacterAndMonsters) {
			contact.setEnabled(false);
		}
		else {
			NeCharacter character = (NeCharacter) elementdataA.actor; 
			if (character.idata!=null) {
	
				// A flying carpet returns early, so droppingDown, the one-way wall check and
				// characterCommonCollision are all skipped. attachedTo and the to-do entry are set
				// only on the first touch.
				if (elementdataB.type==NeElementType.FlyingCarpet) {
					character.idata.isTouchingEarth = true;
					NeObject object = ((NeObject) elementdataB.actor);
					if (character.attachedTo==null) {
						character.attachedTo = object;
						addToDo("character:justFlyingCarpet",character);
					}
					return;
				}
				else
				if (elementdataB.type==NeElementType.RunningAnimal) {
					// Attaching needs no joint, a zero jointCounter and no flight. A
					// non-attachable animal returns with the contact still enabled, and every
					// other case disables it.
					if (character.joint==null&&character.jointCounter==0&&character.idata.inFlight<=0) {
						NeMonster monster = (NeMonster) elementdataB.actor; 
						if (monster.properties.contains(NeProperty.Attachable))
						{
							character.attachedTo = monster;
							addToDo("character:justAttached",character);
							if (character.idata!=null) {
			    				// Clearing the jump counters lets the character jump again from
			    				// the animal.
			    				character.idata.jumps = 0;
			    				character.idata.jumpsCount = 0;
			    				character.idata.touchedEarth = 0;
							}		
							action(character,"attached:runningAnimal");
						} else return; // not attachable
					}
					else {
						contact.setEnabled(false);
					}
					return;
				}
				else
				if (elementdataA.canStandOn(elementdataB, contact)) {
					///====================================================================================================
					///									TOUCHED EARTH
					///====================================================================================================
					// It's touching the ground
					character.idata.isTouchingEarth = true;
					if (character.idata.touchedEarth<-5) {
						playSound(NeSoundType.CharacterLands, character);
					}
						///-------- Jump on, stop -------
					if (elementdataB.type==NeElementType.Block) {
						if (elementdataB.actor instanceof NeBlock)
						{
							if (character.nucleus!=null) {
								if (character.nucleus.body!=null) {
									if (character.idata!=null) { 
										// The block bounce needs touchedEarth below 0 plus one of:
										// jumps at 1000, droppingDown active, or dropDownAsHit
										// while falling.
										if (character.idata.touchedEarth<0 && 
											(character.idata.jumps==1000 ||
											character.idata.droppingDown>0 ||
											character.idata.dropDownAsHit && character.nucleus.body.getLinearVelocity().y<0))
										{
											NeBlock block = ((NeBlock) elementdataB.actor);
											if (block.blocktype==NeBlockType.JumpOn||block.blocktype==NeBlockType.JumpOnHitable)
											{
												blockPrick(((NeBlock) elementdataB.actor));
												addToDo("character:jump",character);
											} 
										} 
									}
								}
							}
						} 
					}
				}
			}
			// Dropping down disables the contact but still goes on to the one-way and common
			// handling.
			if (character.idata.droppingDown>0) contact.setEnabled(false);
		
			// A one-way wall lets a rising character through. For an actor wall with a body, this
			// only holds while the character rises faster than the wall. The return skips
			// characterCommonCollision.
			if (elementdataB.type==NeElementType.OneWayWall)
				if (character.nucleus.body.getLinearVelocity().y>0)
				{	
					if (elementdataB.actor instanceof NeActor) {
						NeActor elementActor = (NeActor)elementdataB.actor;
						if (elementActor.nucleus!=null) if (elementActor.nucleus.body != null)
							if (character.nucleus.body.getLinearVelocity().y  > elementActor.nucleus.body.getLinearVelocity().y)
							{
								contact.setEnabled(false);
							}
					}
					else contact.setEnabled(false); 
					return;
				}
			characterCommonCollision(character,contact,elementdataA,elementdataB, a, b, manifold);
		}

    }


    
    ///======================================================================================================
    ///					CREATE PROJECTILE
    ///======================================================================================================
	///
	public NeProjectile createProjectile(String location, MaImage source, float scale, float characterWidth, float speedx, float speedy, float distance, NeElementType type, float speed,float shifty, float shiftx, boolean fixedRotation, float grow, int index, int timeToStart) {
		///-- PREDEFINE
		int id = index;
		float duration = speed;
		float applicableHeight=0;
		float shiftFrontFrom=0;
		float angleFactor = 1;
		NeProjectile projectile = new NeProjectile();
		projectile.constantAngle = fixedRotation;

		///-- LOAD
		projectile.region = getRegion(location);
		// Keeps the region's aspect ratio at width scale; for example, a 64x32 region at scale 100
		// gives height 50.
		applicableHeight = projectile.region.getRegionHeight() * (scale / projectile.region.getRegionWidth());
		shiftFrontFrom = (2*scale)/4;
		if (source instanceof NeActor) {
			NeActor actor = (NeActor)source;
			if (actor.animated!=null) {
				if (actor.animated.skeleton.getFlipX()) { 
					angleFactor = -1; 
					shiftFrontFrom=(2*scale)/4; 
					// When flipped, (angleFactor + 1) is 0, so the forward shift drops to 0.
					shiftFrontFrom = shiftFrontFrom * (angleFactor + 1);
				} 
			}
			// -- determine shift by type if it's wheel nucleus (for animal maybe)
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled nucleus = (NeNucleusWheeled)actor.nucleus; 
				if (actor.idata!=null) 
				{
					if (actor.idata.inFlight>0) {
						if (actor.animated.skeleton.getFlipX()) 
						{ 
							angleFactor = -2.5f; 
						} else angleFactor = 2.5f; 
						// In flight the shift is (±2.5+1)*scale/4; at scale 100 that gives 87.5
						// facing right and -37.5 facing left.
						shiftFrontFrom = (angleFactor+1)*scale/4; 
					}
				}
				if (actor.idata!=null && nucleus.body!=null)
				if (actor.idata.inFlight==0) {
					// Horizontal speed beyond ±1 on the ground moves the spawn point 40 units
					// further in that direction.
					if (nucleus.body.getLinearVelocity().x>1) {
						shiftFrontFrom+=40;
					}
					else
					if (nucleus.body.getLinearVelocity().x<-1) {
						shiftFrontFrom-=40 ;
					}
					
				}
			}	
			// A projectile with no horizontal speed spawns without any forward shift.
			if (speedx==0) shiftFrontFrom = 0;
			projectile.set(actor.positionX()+shiftx, actor.positionY()+shifty, scale, applicableHeight, 0);
			projectile.nucleus = elements.world.createCircleNucleus(projectile.positionX()+shiftFrontFrom, projectile.positionY()+scale/2, characterWidth/2);
			projectile.updatePosition();
		} else {
			if (projectile.fx) angleFactor=-1; else angleFactor = 1;
			projectile.set(source.getX()+shiftx, source.getY()+shifty, scale, applicableHeight, 0);
			projectile.nucleus = elements.world.createCircleNucleus(projectile.getX(),projectile.getY(),characterWidth/2);
		}
		
		///--- PHYSICS
		projectile.nucleus.body.setUserData(new NeElementData(type,id,projectile));
		projectile.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
		// Zero gravity leaves the kinematic move actions as the only thing driving the body.
		projectile.nucleus.body.setGravityScale(0);
		
		///--- ANGLE
		projectile.setOriginCenter();
		// A fixed-rotation projectile fired leftwards is mirrored by fx, and its body angle is
		// forced to 0.
		if (fixedRotation&&angleFactor<0) projectile.fx = true;
		if (fixedRotation) {
			projectile.nucleus.body.setFixedRotation(true);
			projectile.nucleus.body.setTransform(projectile.nucleus.body.getPosition().x, projectile.nucleus.body.getPosition().y, 0);
		}
	
		///--- ACTION FLY 
		DelayAction delay = Actions.delay(timeToStart);
		// The timeline runs: wait timeToStart, move for duration (= speed), hold for
		// distance-speed+10, then remove the body. For example, speed 20 and distance 50 move for
		// 20 and hold for 40.
		ActionKinematicMove stage1 = NeActions.kinematicMove(angleFactor*speedx, speedy, duration);
		ActionKinematicMove stage2 = NeActions.kinematicMove(0,0, distance-speed+10);
		Action removeBody = NeActions.removeBody();
		projectile.addAction(Actions.sequence(delay,stage1,stage2,removeBody));
		
		///--- ACTION GROW
		projectile.addAction(Actions.sequence(
			Actions.scaleTo(0, 0, 0),
			Actions.delay(timeToStart),
			Actions.scaleTo(1, 1, 8,Interpolation.bounceOut),
			Actions.scaleTo(1*grow,1*grow,8),
			Actions.scaleTo(1*grow,1*grow,duration-8,Interpolation.bounceOut),
			Actions.scaleTo(0,0,distance-speed+10,Interpolation.bounceOut)
			));
		
		///--- ACTION FADEOUT
		projectile.addAction(Actions.sequence(
			Actions.alpha(0, 0), Actions.delay(timeToStart),Actions.alpha(1, 8,Interpolation.bounceOut),
			Actions.alpha(1, duration,Interpolation.bounceOut),Actions.alpha(0, distance-speed+10,Interpolation.bounceOut)
			));
		
		//**** A C T
		projectile.act(0);
		
		return projectile;
		
	}


    
    public void reviewClose() {
    	openScreen(round);
    	
    }



    public void reviewAsk() {
    	Preferences pref = Gdx.app.getPreferences(App.prefix+"pref");
    	// Each call counts one run, and the counter is flushed even when no prompt is shown.
    	int r = pref.getInteger("runs",0) ;
    	pref.putInteger("runs",r+1);
    	long firstRun = pref.getLong("firstRun",0);
    	if (firstRun==0) pref.putLong("firstRun",Mel.getUnixtime());
    	else {
    		// The prompt needs more than 172800 (two days in seconds) since the first run and a
    		// stored count above 3, so at the earliest the fifth call.
    		if (Mel.getUnixtime()-firstRun>60*60*24*2 && r>3) {
    			boolean dontaskforreview = pref.getBoolean("dontaskforreview",false);
   			 	// TV and Desktop never show the prompt, whatever is stored.
   			 	if (App.subsystem==MaSystem.TV||App.subsystem==MaSystem.Desktop) dontaskforreview=true;
    	    	if (!dontaskforreview) {
    	    		loadScreen("interface/pleasereview",groups.get(0));
    	    		App.playSound("pleasereview.ogg", 1f);
    	    	}
    		}
    	}
    	pref.flush();
    }


    
	
	
	
	///--------------------------------
	///             COINS
	///--------------------------------
	///
	public NeCoin addCoin(String type, float x, float y, float angle, float width, float height)
	{
		NeCoin coin = (NeCoin) addImage (new NeCoin(), type, x, y, angle, width, height);		
		coin.followPhysics = false;
		

		MaImage rotator = new MaImage();
		String rotatortype=settings.coinElements.get(NeCoinType.Rotator);
		// The rotator is 10% of the coin's width and 80% of its height, centred on it. For a 50x50
		// coin that is 5x40 at x+22.5, y+5.
		float offx = width*(float)0.1;
		coin.rotator = addImage (rotator, rotatortype , x+width/2-offx/2, y+(height*0.2f)/2, angle+90,  width*0.1f, height*0.8f);
		// Maps the texture name to a coin type; a name not listed in coinElements leaves cointype
		// unchanged.
		if (type.equals(settings.coinElements.get(NeCoinType.Normal))) coin.cointype = NeCoinType.Normal;
		else if (type.equals(settings.coinElements.get(NeCoinType.Flying))) coin.cointype = NeCoinType.Flying;
		else if (type.equals(settings.coinElements.get(NeCoinType.Timed))) coin.cointype = NeCoinType.Timed;
		else if (type.equals(settings.coinElements.get(NeCoinType.King))) coin.cointype = NeCoinType.King;
		else if (type.equals(settings.coinElements.get(NeCoinType.Queen))) coin.cointype = NeCoinType.Queen;
		else if (type.equals(settings.coinElements.get(NeCoinType.Doubler))) coin.cointype = NeCoinType.Doubler;
		else if (type.equals(settings.coinElements.get(NeCoinType.Tenner))) coin.cointype = NeCoinType.Tenner;
		else
		if (type.equals(settings.coinElements.get(NeCoinType.Gem1))) coin.cointype = NeCoinType.Gem1;
		else
			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem2))) coin.cointype = NeCoinType.Gem2; else
		if (type.equals(settings.coinElements.get(NeCoinType.Gem3))) coin.cointype = NeCoinType.Gem3; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem4))) coin.cointype = NeCoinType.Gem4; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem5))) coin.cointype = NeCoinType.Gem5; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem6))) coin.cointype = NeCoinType.Gem6; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem7))) coin.cointype = NeCoinType.Gem7; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem8))) coin.cointype = NeCoinType.Gem8; else			
		if (type.equals(settings.coinElements.get(NeCoinType.Gem9))) coin.cointype = NeCoinType.Gem9;
		// The physics body is created only after cointype is settled.
		coin.create(elements.world,settings.coinPhysScale);
		coin.animate();

		// The rotator is added before the coin, so it draws behind it.
		grLevel.addActor(coin.rotator);
		grLevel.addActor(coin);
		
		elements.coins.add(coin);
		return coin;
	}


	
	// *** Sleep 
	public void sleep(int millis) {
		// to be overridden
	}


	
	// *** addMultiple -- add additional images to image (check object class)
	// ** returns img for further scrutiny
	public MaImage addMultiple(NeObject parent, NeSetAdditionalImage additional, float parentX, float parentY, float parentAngle, float parentWidth)
	{
        TextureRegion imgg=getRegion(additional.imageToLoad);
        // A missing region adds nothing to the parent and returns null.
        if (imgg==null) return null;
		float w = parentWidth*additional.scale;
		float h = imgg.getRegionHeight()*(additional.scale*parentWidth/imgg.getRegionWidth());
		// Offsets are percentages of the parent's size; x = 50 on a 200-wide parent shifts by 100.
		MaImage mg = (MaImage)addImage(new MaImage(), additional.imageToLoad, parentX+additional.x*parent.getWidth()/100, parentY+additional.y*parent.getHeight()/100, parentAngle, w, h);
		parent.images.add(mg);
		// shiftx and shifty stay index-aligned with images.
		parent.shiftx.add(additional.x);
		parent.shifty.add(additional.y);
		parent.positionAccordingly = true;
		return mg;
	}


	
	public NeCharacter getRandomCharacter() {
		// Needs elements.characters to hold at least multiplayer entries.
		if (multiplayer>1) {
			int rand = Mel.rand(0,multiplayer-1);
			return elements.characters.get(rand);
		}
		else return elements.characters.get(0);
	}


	
    public abstract void setup();


    
    ///================================================ R E S O U R C E S   A N D   L O G I C
    ///
	/// Mandatory
	@Override
    public abstract void finishedLoading();


	
	// Mandatory
	public abstract void setupCharacter(String text, NeCharacter character, int i);


	
	// Mandatory
	public abstract void setCharacterProjectile(String gfx, NeCharacter character);


    
    // Returns text s
    public String selectCharacter(String s, int which) {
    	return s;
    }


    
    // Returns the skin name, "default" unless overridden
    public String selectCharacterSkin(String s, int which) {
    	return "default";
    }


    
    ///==================================================================================
    ///						UPDATE (BEFORE OR AFTER SUPER)
    ///==================================================================================
    ///
    public void updateBeforeElements() {
    	
    }


    
    protected void justTeleported(NeCharacter character) {
    	
    }


    
    public void refreshPortraits() {
    	
    }


    
    
    ///==================================================================================
    ///							COLLISIONS
    ///==================================================================================
    ///
    public void detectedContact(NeElementData e1, NeElementData e2) {
    	
    }



	public void playSound(NeSoundType soundType, Object creator) {
		
	}


	
	public String getUrlSelf() {
		return "";
	}


	public void updateTime()
	{

	}


	public void doStartFlying()
	{
		
	}



	// To be overriden
	protected void actionInstantKill(NeMonster monster)  { }



	// To be overriden
    public void actionRemoveProjectileFast(NeProjectile projectile) { }



	// To be overriden
	@Override
	public void drawBackground() {}



	// To be overriden
	@Override
	public void drawForeground() {}



	// To be overriden
    public void setQuality()
    {
    }



    // To be overriden
    public void saveFullscreenState() { }

}
