package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;

public class SBGame extends MaPhysScreen {

	SBBubble first;

	SBBubble neonline;
	SBBubble warningline;

	SBState state;

	Array<SBBubble> bubbles; // regular bubbles

	Array<SBSpider> spiders; // spiders

	Array<SBAttached> attachable; // attached 
	Array<SBStar> stars;
	Array<SBCosmonaut> cosmonauts;

	Array<SBBubble> changlings;

	// bonus
	Array<SBBubble> meteors;
	Array<SBBubble> additional;

	// other
	Array<String> scheduleAction;

	HashMap<String, Array<Vector2>> paths;
	
	public int top; // top starting level line Y value
	public float minimum, maximum; // top and bottom of level
	boolean challengemode;
	int pointsPerRound;

	Array<SBBubble> toRemoveDuring;

	// for movable levels it stores how much up  / down level is moved (or scheduled to move)
	float moveYBy;

	int bamSound;
	boolean touchingNeon;
	long wasNeonSoundInFrame;
	boolean isStillTouching;

	int touchedNeonEndCounter;
	int fireballcount;


	SBBubble bubbleHit;
	SBBubble bubbleShot;
	SBBubble meteorHit;

	boolean shotHit;

	/**
	 * Mines and rotators never change. This version always clears actions and colour, even for
	 * Explosive.
	 */
	public void quickSwap(SBBubble b, SBType t, int type) {
		if (b != null) {
			if (b.btype != SBType.Mine && b.btype != SBType.Rotator) {
				quickSwap(b, t);
				b.type = type;
				b.clearActions();
				b.setColor(new Color(1, 1, 1, 1));
			}
		}
	}

	public void quickSwap(SBBubble b, SBType t) {
		if (b != null) {
			if (b.btype != SBType.Mine && b.btype != SBType.Rotator) {
				b.btype = t;
				b.region = getRegion(BubbleHelper.getTypeName(t));
				// Explosive keeps its running actions and colour.
				if (t != SBType.Explosive) {
					b.clearActions();
					b.setColor(new Color(1, 1, 1, 1));
				}
				SBHelper.addBubbleTypeData(this, b);
			}
		}
	}

	@Override
	public void actionStartPhys() {
		if(bubbles != null){
			if (bubbles.size > 0) {

				if (state == null) {
					return;
				}

				// Episode -3 gets no walls, and preSolve disables other bodies' contacts with code
				// -2 there.
				if (state.episode != -3) {

					// side and bottom walls; only the left wall body gets the settings below
					Body bod = phys.addRectangleStatic(-200, MaApp.height / 2.0f, 410, MaApp.height, 1);
					bod.setAngularDamping(2);
					bod.setLinearDamping(10);
					for (int i = 0; i < bod.getFixtureList().size; i++) {
						bod.getFixtureList().get(i).setRestitution(1f);
						bod.getFixtureList().get(i).setFriction(0f);
					}
					bod.setUserData(new SBPUData(-2, null));

					phys.addRectangleStatic(MaApp.width + 200.0f, MaApp.height / 2.0f, 410, MaApp.height, 1);
					bod.setAngularDamping(2);
					bod.setLinearDamping(10);
					for (int i = 0; i < bod.getFixtureList().size; i++) {
						bod.getFixtureList().get(i).setRestitution(1f);
					}
					bod.setUserData(new SBPUData(-2, null));

					phys.addRectangleStatic(MaApp.width / 2.0f, -10, MaApp.width, 20, 1);
					bod.setAngularDamping(2);
					bod.setLinearDamping(10);

					for (int i = 0; i < bod.getFixtureList().size; i++) {
						bod.getFixtureList().get(i).setRestitution(1f);
					}

					bod.setUserData(new SBPUData(-2, null));
				}

				fixPositionPre();

				for (int i = 0; i < bubbles.size; i++) {
					SBBubble b = bubbles.get(i);
					addPhysicsToBubble(b);
				}

				fixPositionPost();

			}

			if (meteors != null) {
				if (meteors.size > 0) {

					for (int i = 0; i < meteors.size; i++) {
						SBBubble b = meteors.get(i);

						float m = 1;
						float x = b.getX() + b.getWidth() / 2;
						float y = b.getY() + b.getHeight() / 2;
						float r = b.getWidth() / 2;
						// Type 10 meteors collide with half their drawn radius.
						if (b.type == 10) {
							r *= 0.5f;
						}

						b.body = phys.addCircle(x, y, r, m);
						phys.setMass(b.body, b.getWidth());
						b.body.setFixedRotation(false);

						// Types 10 to 19 are static and tagged 30, which preSolve handles as a
						// UFO. All others are tagged 20.
						if (b.type >= 10 && b.type < 20) {
							phys.setStatic(b.body, true);
							b.body.setUserData(new SBPUData(30, b));
						} else {
							b.body.setUserData(new SBPUData(20, b));
						}
						b.body.setAngularDamping(1);
						b.body.setLinearDamping(0);

						for (int j = 0; j < b.body.getFixtureList().size; j++) {
							b.body.getFixtureList().get(j).setRestitution(1f);
						}

						if (b.type < 10 && b.type != 2) {
							b.body.applyForceToCenter((int) Math.random() * 1000 - 2000, 0, true);
							b.addAction(Actions.repeat(10000, Actions.sequence(Actions.color(new Color(1, 1, 1, 1), (int) (Math.random() * 30 - 15) + 60), Actions.color(new Color(0.6f, 1, 1, 1), 60))));
						}


						// Zero gravity keeps meteors from falling.
						b.body.setGravityScale(0);
					}
				}

				// attached
				if (attachable != null) {
					if (attachable.size > 0) {
						for (int i = 0; i < attachable.size; i++) {
							SBAttached b = attachable.get(i);
							for (int j = 0; j < bubbles.size; j++) {
								SBBubble a = bubbles.get(j);
								// Each object attaches to the first bubble within 25 units, in
								// list order; with none near, attachedto is left unchanged.
								if (a.dst(b) < 25) {
									b.attachedto = a;
									break;
								}
							}
						}
					}

					// cosmonaut
					if (cosmonauts != null) {
						if (cosmonauts.size > 0) {
							for (int i = 0; i < cosmonauts.size; i++) {
								SBCosmonaut b = cosmonauts.get(i);
								for (int j = 0; j < bubbles.size; j++) {
									SBBubble a = bubbles.get(j);
									if (a.dst(b) < 25) {
										b.attachedto = a;
										break;
									}
								}
							}
						}

						// Attachment of stars, start drawing and the level move run only when
						// meteors, attachable, cosmonauts and spiders are all non-null.
						if (spiders != null) {
							if (spiders.size > 0) {
								for (int i = 0; i < spiders.size; i++) {
									SBSpider b = spiders.get(i);
									for (int j = 0; j < bubbles.size; j++) {
										SBBubble a = bubbles.get(j);
										if (a.dst(b) < 25) {
											b.attachedto = a;
											// The spider's original bubble type is kept so
											// saveState can restore it before saving.
											b.attachedBType = a.btype;
											if (b.version == 4) {
												quickSwap(a, SBType.White);
											} else if (b.version == 5) {
												quickSwap(a, SBType.Explosive);
											}
											break;
										}
									}
								}
							}

							attachStars();
							recalculateMines();
							// A restored game skips the start animation and may shoot at once.
							if (!state.loading) {
								drawStartLevel();
							} else {
								state.mayShoot = true;
							}
							state.loading = false;
							recalculatePositions();
							moveLevel(moveYBy);
							// Reset after applying, so the same offset is not applied twice.
							moveYBy = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Attach stars to close bubbles
	 */
	public void attachStars() {
		if (stars.size > 0) {
			for (int i = 0; i < stars.size; i++) {
				SBStar b = stars.get(i);
				if (b.attachedto == null) {
					for (int j = 0; j < bubbles.size; j++) {
						SBBubble a = bubbles.get(j);
						if (a.dst(b) < 25) {
							b.attachedto = a;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Prepares top/bottom variables
	 */
	public void fixPositionPre() {
		minimum = top;
		maximum = 0;
		moveYBy = 0;
	}

	/**
	 * maximum is still 0 only when fixPosition saw no bubble with a body, and then no move is
	 * scheduled.
	 */
	public void fixPositionPost() {
		if (maximum != 0) {
			// First shifts so the lowest bubble lands at Y 400. If the top bubble then sits below
			// top - 55, it shifts further. With top 1200, minimum 300 and maximum 800, this gives
			// 100 and then 100 + 245 = 345.
			moveYBy = 400f - minimum;
			minimum += moveYBy;
			maximum += moveYBy;

			int topp = top - 55;

			// Called before the extra shift, so minimum - moveYBy inside still equals the
			// unshifted lowest bubble.
			fixNeonLinePositionTop();

			if (maximum < topp) {
				moveYBy += (topp - maximum);
			}
			// Moves smaller than 5 in either direction are dropped.
			if (moveYBy < 5 && moveYBy > -5) {
				moveYBy = 0f;
			}
		}
	}

	/**
	 * Moves neon line
	 */
	public void fixNeonLinePositionTop() {
		if (neonline != null && neonline.getY() < 1000f) {
			// The line only ever rises, faster for larger gaps: a gap of 250 moves it 10, and a
			// gap of 50 moves it 2. The warning line stays 24 above it.
			float s = (float) minimum - moveYBy - (float) neonline.getY();
			if (s > 400) {
				neonline.setY(neonline.getY() + 20);
			} else if (s > 300) {
				neonline.setY(neonline.getY() + 15);
			} else if (s > 200) {
				neonline.setY(neonline.getY() + 10);
			} else if (s > 100) {
				neonline.setY(neonline.getY() + 5);
			} else {
				neonline.setY(neonline.getY() + 2);
			}
			warningline.setY(neonline.getY() + 24);
			neonline.physPredate(phys.multiplier);
			warningline.physPredate(phys.multiplier);
		}
	}

	public void fixNeonLinePosition() {
		// Keeps the neon line at Y 200 or higher.
		if (neonline != null && neonline.getY() < 200) {
			neonline.setY(200);
			warningline.setY(neonline.getY() + 24);
			neonline.physPredate(phys.multiplier);
			warningline.physPredate(phys.multiplier);
		}
	}

	/**
	 * Checks and fixes top/bottom
	 */
	public void fixPosition(SBBubble b) {
		if (b.body != null) {
			if (b.getY() < minimum) {
				minimum = b.getY();
			}
			if (b.getY() > maximum) {
				maximum = b.getY();
			}
		}
	}

	@Override
	public void beginContact(Contact c) {
	}

	@Override
	public void endContact(Contact c) {
	}

	public void animatePortal(SBBubble b) {
		if (b != null) {

			b.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10f), Actions.scaleTo(0.9f, 0.9f, 10f), Actions.scaleTo(1.1f, 1.1f, 10f), Actions.scaleTo(1f, 1f, 10f)));
			b.addAction(Actions.sequence(Actions.color(new Color(0, 1, 1, 0.9f), 10), Actions.color(new Color(1, 0, 1, 0.8f), 10), Actions.color(new Color(1, 1, 1, 0.9f), 10), Actions.color(new Color(0, 1, 1, 0.8f), 10), Actions.color(new Color(1, 0, 1, 0.9f), 10), Actions.color(new Color(1, 1, 1, 0.8f), 10), Actions.color(new Color(1, 1, 1, 1), 10)));
		}
		
	}

	public void removeCloseToUFO(SBBubble a, SBBubble ommit) {
		// nearby
		int c = 5;
		// Mines survive. Points start at 5 plus pointsPerRound per removed neighbour; with 3
		// neighbours and 10 per round, the result is 35.
		for (int j = 0; j < bubbles.size; j++) {
			SBBubble b = bubbles.get(j);
			if (b != ommit) {
				if (isNeighbour(a, b, 0.9f)) {
					if (b.btype != SBType.Mine) {
						toRemoveDuring.add(b);
						c += pointsPerRound;
					}
				}
			}
		}
		updatePoints(c);
	}

	// * BOX2D STUFF (HOOK METHODS, etc) *==================================================================================================================

	@Override
	public void postSolve(Contact c, ContactImpulse ci) {
	}

	public void neonStoppedTouching() {
		touchingNeon = false;
		touchedNeonEndCounter -= 30;
		if (neonline != null) {
			neonline.getColor().a = 0.6f;
		}
	}

	public void touchedNeonEnd() {
		if (!state.finished) {

			// A negative count left by neonStoppedTouching is reset here, so each release costs up
			// to 30 ticks of progress.
			if(touchedNeonEndCounter<0) touchedNeonEndCounter=0;

			touchedNeonEndCounter++;
			// Fails the level after 121 contact calls without enough releases in between, with
			// failure reason 3.
			if(touchedNeonEndCounter > 120){
				MaApp.playSound("blip1.ogg", 1f);
				MaApp.playSound("blip2.ogg", 1f);
				MaApp.playSound("bad.ogg", 0.3f);
					state.finished = true;
					state.succeed = false;
					state.failurereason = 3;
				
				drawEndLevel();
			}
		}

	}

	public void touchedNeon(SBBubble b) {
		if (!state.finished) {
			touchingNeon = true;
			isStillTouching = true;

			// The blip plays at most once per 60 frames, and the frame check stops several bubbles
			// touching in the same frame from repeating it.
			if (frame % 60 == 0) {
				if (wasNeonSoundInFrame != frame) {
					if (!state.finished) {
						MaApp.playSound("blip1.ogg", 0.6f);
					}
					wasNeonSoundInFrame = frame;
				}
			}
			// The neon line alternates between faint and full alpha every 10 frames while touched.
			if (frame / 10 % 2 == 0) {
				neonline.getColor().a = 0.1f;
			} else {
				neonline.getColor().a = 1f;
			}
		}
	}

	/**
	 * Runs only while shotHit is false: once a shot has struck, every later contact is left as
	 * Box2D resolves it until shotHit is cleared again.
	 */
	@Override
	public void preSolve(Contact c, Manifold m) {
		if(shotHit==false){

			Body a = c.getFixtureA().getBody();
			Body b = c.getFixtureB().getBody();
			SBPUData da = (SBPUData) a.getUserData();
			SBPUData db = (SBPUData) b.getUserData();

			if (da == null || db == null) {
				return;
			}

			// Swaps so that a shot body (code -1) always sits in da; the shot branches below only
			// test da for -1.
			if (db.type == -1) {
				SBPUData dt = da;
				da = db;
				db = dt;
			}

			if (da.type == -10 && db.type == -1) {
				c.setEnabled(false);
			} else if (db.type == -10 && da.type == -1) {
				c.setEnabled(false);
			} else if (da.type == -10 && db.type == 1) {
				c.setEnabled(false);
				SBBubble e = (SBBubble) db.object;
				touchedNeon(e);
			} else if (db.type == -10 && da.type == 1) {
				c.setEnabled(false);
				SBBubble e = (SBBubble) da.object;
				touchedNeon(e);
			} else if (da.type == -11 && db.type == 1) {
				c.setEnabled(false);
				touchedNeonEnd();
			} else if (db.type == -11 && da.type == 1) {
				c.setEnabled(false);
				touchedNeonEnd();
			} else if (db.type == -10 || da.type == -10) { // other contacts with the neon lines are ignored
				c.setEnabled(false);
			} else if (db.type == -11 || da.type == -11) {
				c.setEnabled(false);
			} else if (da.type == -1 && db.type == 1) {

				// fire

				shotHit = true;
				bubbleShot=(SBBubble) da.object;
				bubbleHit=(SBBubble) db.object;

				SBBubble bubbleShot = (SBBubble) da.object;
				SBBubble bub = (SBBubble) db.object;
				// Picking up a fireball turns the shot into one and disables the contact so it
				// flies on; the fireball bubble is removed and the pass counter restarts.
				if (bub.btype == SBType.Fireball && bubbleShot.btype != SBType.Fireball) {
					bubbleShot.btype = SBType.Fireball;
					bubbleShot.region = getRegion(SBType.Fireball.getBubbleName());
					c.setEnabled(false);
					toRemoveDuring.add(bub);
					state.points += pointsPerRound * 2;
					fireballcount = 0;
					shotHit = false;
				} else {
					// A fireball shot passes through up to six non-mine bubbles, scoring
					// pointsPerRound times the pass count: 0, 1, 2 and so on, so six passes give
					// 15 times pointsPerRound. On a mine or a seventh bubble, shotHit stays true
					// and the contact collides normally.
					if (bubbleShot.btype == SBType.Fireball) {
						if (bub.btype != SBType.Mine && fireballcount < 6) {
							shotHit = false;
							c.setEnabled(false);
							toRemoveDuring.add(bub);
							state.points += pointsPerRound * fireballcount;
							fireballcount++;
							shotHit = false;
						}
					}
				}
			} else if (da.type != -1 && db.type == -2 && state.episode == -3) {
				Gdx.app.log("test", "!");
				c.setEnabled(false);
			} else if (da.type == -2 && db.type != -1 && state.episode == -3) {
				Gdx.app.log("test", "!");
				c.setEnabled(false);
			} else if (da.type == -1 && db.type == 30) {
				SBBubble shot = (SBBubble) da.object;
				SBBubbleMovable ufo = (SBBubbleMovable) db.object;
				
				if (shot.btype == SBType.Rocket || shot.btype == SBType.Atom) {
					meteorHit = (SBBubble)db.object;
					shotHit=true;
					bubbleHit=null;
					bubbleShot=(SBBubble)da.object;
				} else {
					// Alpha is 1 only when no colour sequence is running, so hits during the flash
					// animation cause no further effect.
					if (ufo.getColor().a == 1) {
						MaApp.playSound("bam" + bamSound % 2 + ".ogg", 1f);
						bamSound++;
						if (ufo.type == 10) {
							ufo.addAction(Actions.sequence(Actions.scaleTo(2, 2, 10f), Actions.scaleTo(0.9f, 0.9f, 10f), Actions.scaleTo(1.1f, 1.1f, 10f), Actions.scaleTo(1f, 1f, 10f)));
						}
						if (ufo.type == 11) {
							ufo.addAction(Actions.sequence(Actions.scaleTo(2, 1.5f, 10f), Actions.scaleTo(1f, 0.9f, 10f), Actions.scaleTo(1.1f, 1.3f, 10f), Actions.scaleTo(1f, 1f, 10f)));
						}
						if (ufo.type == 12) {
							ufo.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1f, 10f), Actions.scaleTo(1f, 1f, 10f), Actions.scaleTo(1.1f, 1.5f, 10f), Actions.scaleTo(1f, 1f, 10f)));
						}
						if (ufo.type != 13) {
							ufo.addAction(Actions.sequence(Actions.color(new Color(0, 1, 1, 0.9f), 10), Actions.color(new Color(1, 0, 1, 0.8f), 10), Actions.color(new Color(1, 1, 0, 0.9f), 10), Actions.color(new Color(0, 1, 1, 0.8f), 10), Actions.color(new Color(1, 0, 1, 0.9f), 10), Actions.color(new Color(1, 1, 0, 0.8f), 10), Actions.color(new Color(1, 1, 1, 1), 10)));
						}

						if (ufo.type == 10 || ufo.type == 11 || ufo.type == 12 || ufo.type == 13) {
							// The shot itself is passed as the bubble to skip, so it is not queued
							// for removal.
							removeCloseToUFO(ufo, shot);

							if(ufo.type==10) {
								scheduleAction.add("bounce");
							}
							else if (ufo.type == 11) {
								scheduleAction.add("up");
							} else if (ufo.type == 12) {
								// turns the bubble to shoot into a rainbow one
								if (first != null) {
									if (first.body != null) {
										first.region = getRegion(SBType.Rainbow.getBubbleName());
										first.btype = SBType.Rainbow;
										ufo.life -= 1;
									}
								}
							} else if (ufo.type == 13) {
								if (first != null) {
									if (first.body != null) {
										ufo.life -= 1;
										scheduleAction.add("teleport");
									}
								}
							}

						}
					}
				}
				// Shots never bounce off a UFO; the contact is always disabled.
				c.setEnabled(false);
			} else if (da.type == -1 && db.type == 20) {
				SBBubble shot = (SBBubble) da.object;
				if (shot.btype == SBType.Rocket || shot.btype == SBType.Atom) {
					meteorHit = (SBBubble)db.object;
					shotHit=true;
					bubbleHit=null;
					bubbleShot=(SBBubble)da.object;
				}
			}

		}
	}


	//========================================================================================================================================

	@Override
	public void saveState() {
		Preferences prefs = Gdx.app.getPreferences(MaApp.prefix + "state");
		// Clearing first removes keys left from an earlier save that held more items.
		prefs.clear();
		prefs.putString("round", round);
		prefs.putBoolean("challengemode", challengemode);
		// The full state is saved only during an unfinished game round; otherwise only the episode
		// is stored.
		if (round.equals("game") && !state.finished) {
			state.save(prefs);
		} else {
			prefs.putInteger("episode", state.episode);
		}
		prefs.putBoolean("finished", state.finished);

		int draughts = 0;
		// Paths are numbered in HashMap iteration order, with keys path{n}key, path{n}size and
		// path{n}v{i}x/y.
		for (String pathkey: paths.keySet()) {
			Gdx.app.log("test", "SAVING: path" + draughts+ "key:" + pathkey);
			prefs.putString("path" + draughts + "key", pathkey);
			int mm = paths.get(pathkey).size;
			prefs.putInteger("path" + draughts + "size", mm);
			for (int draught = 0; draught < mm; draught++) {
				prefs.putFloat("path" + draughts + "v" + draught + "x", (float) paths.get(pathkey).get(draught).x);
				prefs.putFloat("path" + draughts + "v" + draught + "y", (float) paths.get(pathkey).get(draught).y);
			}
			draughts++;
		}

		// spiders
		for (int i = 0; i < spiders.size; i++) {
			SBSpider b = spiders.get(i);
			b.save(prefs, "spi" + i);
			prefs.putInteger("spi" + i + "color", b.color);
			if (b.version == 4 || b.version == 6) {
				quickSwap(b.attachedto, b.attachedBType);
				if (b.attachedType != -1) {
					b.attachedto.type = 0;
				}
			}

		}

		// bubbles
		int l = 0;
		for (int i = 0; i < bubbles.size; i++) {
			SBBubble b = bubbles.get(i);
			// Only bubbles with an active body are saved.
			if (b.body != null && b.body.isActive()) {
				if (changlings.contains(b, false)) {
					saveBubble(prefs, l++, b, true, false);
				} else {
					saveBubble(prefs, l++, b, false, false);
				}
			}
		}

		// meteroits to resave
		for (int i = 0; i < meteors.size; i++) {
			SBBubble b = meteors.get(i);
			if (b.body != null) {
				saveBubble(prefs, l++, b, false, false);
			}
		}

		// additional
		for (int i = 0; i < additional.size; i++) {
			SBBubble b = additional.get(i);
			saveBubble(prefs, l++, b, false, true);
		}

		// star
		for (int i = 0; i < stars.size; i++) {
			SBStar b = stars.get(i);
			b.save(prefs, "starsdata" + i);
		}

		// cosmonaut
		for (int i = 0; i < cosmonauts.size; i++) {
			SBCosmonaut b = cosmonauts.get(i);
			b.save(prefs, "cos" + i);
			if (b.saved == true) {
				prefs.putBoolean("cos" + i + "saved", true);
			} else {
				prefs.putBoolean("cos" + i + "saved", false);
			}
		}

		// attached
		for (int i = 0; i < attachable.size; i++) {
			SBAttached b = attachable.get(i);
			b.save(prefs, "attt" + i);
		}

		prefs.putLong("time", MaApp.getUnixtime());

		prefs.flush();
	}
}
