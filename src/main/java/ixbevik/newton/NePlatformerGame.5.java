package ixbevik.newton;
import box2dLight.PointLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import java.util.Iterator;

import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerSetting;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaScreenshot;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

/**
 * The base class for platformer levels. Actor scripts reach it as NeIActorReaction, through the
 * action method below. The settings field is static, so all instances share one NeSettings.
 */
abstract public class NePlatformerGame extends Msi implements NeIActorReaction {

	public static NeSettings settings = new NeSettings();
	
    public MaController controller;

    public NePlatformerElements elements = new NePlatformerElements();

    /**
     * The player count is 1 until a "setplayers" command changes it.
     */
    public int multiplayer = 1;
    public RayHandler rayHandler;

    protected NePostProcessing postprocessing;
    protected boolean ppOnlyBack;
    public boolean prefOnScreen;
    
    public MaControllerSetting[] players;
    
    /*
	 * Used by action
	 */
	MaImage selected;
	/**
	 * selectedVisible decides whether the frame set by "select" is drawn.
	 */
	boolean selectedVisible;
	/**
	 * This holds the pause state across the queued screenshot, so the capture can bring the pause
	 * screen back.
	 */
	protected boolean wasPaused;
    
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
}
