package ixbevik.newton;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.MsiStatus;

/**
 * 
 * Game made from specialized Msi()
 * 
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {
	// / Global game settings
	public static NeSettings settings = new NeSettings();
	// / Level object caches
	public NePlatformerElements elements = new NePlatformerElements();
	public int multiplayer = 1; // single by default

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

}
