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
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerMapping;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.TimeLogger;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

	public MaController controller;//controller controlling the game
	
	MaImage loadingImage;
	
	public NePlatformerElements elements=new NePlatformerElements();
	
	public int multiplayer=1;
	
	public float fpsAverage;
	long fpsTimes;
	
	public boolean ppOn;
	
	protected PostProcessor pp;
	
	public RayHandler rayHandler;
	protected NePostProcessing postprocessing;
	protected boolean ppOnlyBack;
	
	
	public int waitingForButton; //if > 0, means that some buttons should be playerPressed
	public int waitingForButtonPlayer;
	public int waitingForButtonNr;
	public int waitingForButtonCounter;
	public MaControllerSetting players[];
	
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
			if (this.font==null) {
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
	
	
}
