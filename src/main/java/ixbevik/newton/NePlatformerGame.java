package ixbevik.newton;

import bitfirepp.PostProcessor;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaControllerType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/*
 * Base class for platformer games: setup, level interface panels, controller
 * input, touch controls and map movement.
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

	public static NeSettings settings = new NeSettings();
	
	public MaController controller;
	
	MaImage loadingImage;
	
	protected PostProcessor pp;
	
	public NePlatformerElements elements = new NePlatformerElements();
	
	protected PolygonSpriteBatch spriteBatchGame = new PolygonSpriteBatch(500);
	
		public int multiplayer = 1;
		
	public int help = 0;

	Vector2 lastTouched = new Vector2(-10000, -10000);
	final int TOUCHPAUSE = 20;
	public int touchpause = 0;
	public Actor lastTouchedActor = null;
	
	public float fpsAverage = 60;
	long fpsTimes = 0;

		public boolean ppOn = true; 
		public RayHandler rayHandler = null;
		protected NePostProcessing postprocessing = NePostProcessing.None;
		protected boolean ppOnlyBack = false;
	
	public boolean prefOnScreen = true;

	public int waitingForButton = 0;
	public int waitingForButtonPlayer = 1;
	public int waitingForButtonNr = 0;
	public int waitingForButtonCounter = 0;


	public MaControllerSetting players[] = new MaControllerSetting[4];


	MaImage selected = null;

	boolean selectedVisible = false;
	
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
		
}
