/*
 * Drives the per-frame movement of one game actor according to its motion type. init reads timing
 * and speed values from the actor's variables and sets up the physics body: gravity, damping,
 * kinematic or static type, and whether the wheel is active. update is then called each frame and
 * dispatches on the type to routines for walking, flying, jumping, shooting, dashing, chasing or
 * following a wall. These routines share mutable fields, so directionX, directionOld and helper
 * act as a direction in one mode and as a frame counter or stored Y position in another. After the
 * dispatch, update may also steer the body along an arrow held in arrowType and dirArrows. init is
 * expected to run first, because it fills frequency and delay, which shoot and SitAndJumpFreq use
 * as a modulus and phase.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MaVariables;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class NeMotion {
	
	/**
	 * Negative sentinel values for the "delay" variable. init replaces each with a phase computed
	 * from a random roll or from the actor's position; any other value is used unchanged.
	 */
	public static final int randomDelay = -1;
	public static final int xDelay = -2;
	public static final int antixDelay = -3;
	public static final int yDelay = -4;
	public static final int antiyDelay = -5;
	
	/**
	 * Chooses which branch init and update take for this actor.
	 */
	public NeMotionType type;
	/**
	 * Bounds that followwallrotate travels around; the FollowWall modes read it every frame.
	 */
	public NeWall rectangle;
	/**
	 * When null, update skips the arrow-steering block entirely.
	 */
	NeElementType arrowType;

	
	/**
	 * Scratch vector reused by the arrow steering, so no Vector2 is allocated per frame.
	 */
	Vector2 helperVector = new Vector2();
	/**
	 * Read from "speedx"/"speedy" in init, then reused per mode: jump factors in SitAndJumpFreq,
	 * wheel speed in dash and roll, chase multipliers in FlyChase. followwallrotate overwrites
	 * them with the animation shift values.
	 */
	protected float speedx, speedy;
	boolean fx = false;
	boolean fy = false;
	/**
	 * init clears this for FlyAndAttack and FlyChase, so those modes ignore arrows.
	 */
	boolean followsArrows = true;
	/**
	 * Counts frames of arrow steering; the stop delay, the curve bend and the one-time ArrowRound
	 * setup are all driven by it.
	 */
	public int arrowCount=0;
	/**
	 * Direction to follow for straight arrows; for ArrowRound it is the centre of the circle
	 * instead.
	 */
	Vector2 dirArrows = new Vector2(0, 0);
	
	/**
	 * Only its sign is read: negative makes ArrowRound circle the other way.
	 */
	float dirAngle = 0;
	
	/**
	 * Gates arrow steering until eyeSightPoint lies in the camera's centre area; the gate clears
	 * itself on the first pass, so it holds only once.
	 */
	public boolean onlyWhenInEyeSight=false;
	Vector2 eyeSightPoint = new Vector2(0, 0);
	
	public boolean onlyWhenInField=false;

	
	/**
	 * Base speed. Each mode scales it differently, and Swing and the ghost modes overwrite it from
	 * variables.
	 */
	public float speed;
	/**
	 * Set by FlyAway from the character's distance and multiplied into the arrow steering speeds.
	 */
	public float speedMultiplier=1;
	
	public boolean ignoreNext=false;

	public NeActor actor;
	/**
	 * When false, flipToCharacter returns without changing facing; init loads it from "flip".
	 */
	public boolean flip=true;

	/**
	 * Shared frame counter for walkwithpauses, walkandjump, offuntilclose, dash and roll; each
	 * resets it to zero on its own condition.
	 */
	public float helper = 0;

	/**
	 * Phase within a cycle of frequency frames. With frequency 60 and delay 10, shoot fires on
	 * frames 10, 70, 130 and so on.
	 */
	public int delay;
	public int frequency;

	/**
	 * Per-motion flags; FlyAndAttack keeps "onscreen" here.
	 */
	public MaVariables variables = new MaVariables();
	
	/**
	 * Usually -1 or 1, and in the wheeled and fly modes 1 means moving toward negative x. jump
	 * reuses it as a wind-up frame counter, and FloatLeftOnSight stores 100 to mark that it has
	 * already fired.
	 */
	public int directionX = -1;
	/**
	 * Travel direction on the y axis for wall following; Swim uses it as a small random vertical
	 * drift.
	 */
	public int directionY = 0;

	/**
	 * Holds the previous directionX so a facing flip happens only on change. The circle modes
	 * store the starting Y here instead, followwallrotate treats 0 as "not yet set up", and Swing
	 * sets it to 1.
	 */
	int directionOld = 0;
	/**
	 * walkandjump's own facing, kept apart from directionX because jump increments directionX; 0
	 * means not yet seeded.
	 */
	int directionHelper = 0;
	
	Vector2 dir = new Vector2(0, 0);
	
	/**
	 * Loaded from "projectile:alwaysshoot"; lets shoot fire while the actor is off camera and is
	 * copied to each projectile's keepOutsideScreen.
	 */
	private boolean shootAlsoOutsideScreen=false;
	
	public boolean paused=false;
	
	/**
	 * Replaces physics movement with a scripted endless circle around the current position.
	 * act(100) advances pending actions by a large time step before they are cleared. The nucleus
	 * is made static and followPhysics is turned off, so the actor drives the body rather than the
	 * reverse. The last circle argument is 250 / speed: speed 5 gives 50. The starting Y is kept
	 * in directionOld for the facing test in update. Nothing happens when the actor has no
	 * nucleus.
	 */
	public void initFlyAround(float radius) {

		if (actor.nucleus != null) {
			actor.act(100);
			actor.clearActions();

			actor.nucleus.setStatic();
			actor.followPhysics = false;
			actor.addAction(Actions.forever(ActionMoveCircular.actionCircle(actor.getX(), actor.getY(), radius, 1, false, 250f / speed)));
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
				if (n.wheel != null)
					n.wheel.setActive(false);
			}
			// update's circle branch faces one way while the actor is below this Y and the other
			// way above it.
			directionOld = (int) actor.getY();
		}

	}

	/**
	 * Prepares the actor for its motion type and must run before update. Settings are read only
	 * from NeActorPlus variables. Each branch configures the body so that the matching update
	 * routine can drive it.
	 */
	public void init() {
		
		// timing and speed settings taken from the actor's variables
		if (actor instanceof NeActorPlus) {
			shootAlsoOutsideScreen = ((NeActorPlus)actor).variables.getBoolean("projectile:alwaysshoot", false);
			frequency = ((NeActorPlus)actor).variables.getInt("frequency", 60);
			delay = ((NeActorPlus)actor).variables.getInt("delay", 1);
			float delaystep = ((NeActorPlus)actor).variables.getFloat("delaystep", 10);
			// Turns a sentinel delay into a phase within [0, frequency). For example, with xDelay,
			// x = 123.4 and delaystep 10: 1234 % 60 = 34, so delay becomes 34. Math.abs covers
			// negative positions, and the "anti" variants negate the coordinate first, so
			// neighbouring actors fire in a staggered wave.
			if (delay == randomDelay) {
				delay = Mel.rand(0, frequency - 1);
			} else if (delay == xDelay)
				delay = (int) Math.abs((actor.getX() * delaystep) % frequency);
			else if (delay == antixDelay)
				delay = (int) Math.abs((-actor.getX() * delaystep) % frequency);
			else if (delay == yDelay)
				delay = (int) Math.abs((actor.getY() * delaystep) % frequency);
			else if (delay == antiyDelay)
				delay = (int) Math.abs((-actor.getY() * delaystep) % frequency);
			flip = ((NeActorPlus)actor).variables.getBoolean("flip", true);
			speedx = ((NeActorPlus)actor).variables.getFloat("speedx", 1);
			speedy = ((NeActorPlus)actor).variables.getFloat("speedy", 1);
		}
			
		// The body stays inactive until update sees the actor on screen and pushes it.
		if (type == NeMotionType.FloatLeftOnSight)
			actor.nucleus.body.setActive(false);

		// Kinematic bodies ignore gravity and collisions, so the velocity that followwallrotate
		// sets each frame is followed exactly.
		if (type == NeMotionType.FollowWallRotate || type == NeMotionType.FollowWall)
			{
			actor.nucleus.setKinematic();
			actor.followPhysics = true;
			} 
		else if (type == NeMotionType.Swing) {
			directionOld = 1;
			actor.nucleus.body.setGravityScale((((NeActorPlus)actor).variables.getFloat("swing:gravity", 0.4f)));
			speed = (((NeActorPlus)actor).variables.getFloat("swing:corrections", 1f)); 
		} 
		else if (type == NeMotionType.FlyLeftRight || type == NeMotionType.FlyUpDown) 
			{
			actor.followPhysics = true;
			if (actor.nucleus != null) {
				actor.nucleus.body.setGravityScale(0f);
				actor.nucleus.body.setLinearDamping(1);
				if (actor.nucleus instanceof NeNucleusWheeled) {
					NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
					if (n.wheel != null) {
						n.wheel.setActive(false);
						n.motor.enableMotor(false);
					}
				}
			}
		}
		else if (type == NeMotionType.WalkGhost)
			{
				if (actor instanceof NeMonster)
					{
					NeMonster m = (NeMonster)actor;
					speed = m.variables.getFloat("speedy", speed);
					}
			}
		else if (type == NeMotionType.FlyAroundWiderGhost || type == NeMotionType.FlyAroundWiderGhostShoot)
			{
				if (actor instanceof NeMonster)
					{
					NeMonster m = (NeMonster)actor;
					speed = m.variables.getFloat("speedy", speed);
					}
				initFlyAround(50);
			}
		else if (type == NeMotionType.FlyAround) {
			initFlyAround(20);
		} 
		else if (type == NeMotionType.FlyAroundNarrower) {
			initFlyAround(8);
		}
		else if (type == NeMotionType.FlyAroundWider) {
			initFlyAround(50);
		}
		else if (type == NeMotionType.FlyAndAttack) {
			actor.followPhysics = true;
			actor.nucleus.body.setGravityScale(0f);
			actor.nucleus.body.setLinearDamping(1);
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
				if (n.wheel != null)
					n.wheel.setActive(false);
			}
			followsArrows = false;
		}
		else if (type == NeMotionType.FlyAway) {
			actor.followPhysics = true;
			actor.nucleus.body.setGravityScale(0f);
			actor.nucleus.body.setLinearDamping(1);
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
				if (n.wheel != null)
					n.wheel.setActive(false);
			}
			followsArrows = true;
		}
		else if (type == NeMotionType.FlyChase) {
			actor.followPhysics = true;
			actor.nucleus.body.setGravityScale(0f);
			actor.nucleus.body.setLinearDamping(1);
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
				if (n.wheel != null)
					n.wheel.setActive(false);
			}
			followsArrows = false;
		}

	}
	
	/**
	 * Moves the actor around the edges of rectangle. On the first call (directionOld == 0) it
	 * saves the animation shift into speedx/speedy and picks a start direction from the first edge
	 * within 50 units, checked in the order left (go up), bottom (go left), right (go down), top
	 * (go right). directionOld is then set to -1, so this happens once. Each frame the velocity is
	 * applied first and the direction is corrected afterwards, so a turn takes effect on the next
	 * frame.
	 */
	public void followwallrotate(NePlatformerGame game, boolean rotate) {
		if (actor.nucleus != null) {
			if (directionOld == 0) {
				speedx = actor.animated.animShiftX;
				speedy = actor.animated.animShiftY;
				if (rotate) actor.animated.fixRotation();
				actor.followPhysics = true;
				actor.stop();
				if (actor.dstcx(rectangle.x) < 50) {
					directionX = 0;
					directionY = 1;
				} else if (actor.dstcy(rectangle.y) < 50) {
					directionX = -1;
					directionY = 0;
				} else if (actor.dstcx(rectangle.x + rectangle.width) < 50) {
					directionX = 0;
					directionY = -1;
				} else if (actor.dstcy(rectangle.y + rectangle.height) < 50) {
					directionX = 1;
					directionY = 0;
				}
				directionOld = -1;
			}
			// Velocity is directionX/directionY times speed, so with speed 3 and direction (0, 1)
			// the body moves at (0, 3).
			actor.nucleus.body.setLinearVelocity(1 * directionX * speed, 1 * directionY * speed);
			
			float aa = 0;
			
			// Direction corrections once the centre has passed an edge. Later checks override
			// earlier ones, and the right-edge turn also requires being above the bottom edge so
			// the corner below does not fight the bottom turn.
			if (actor.getCenterY() < rectangle.y) {
				directionX = -1;
				directionY = 0;
				if (rotate) aa = 180;
			}
			if (actor.getCenterX() < rectangle.x) {
				directionX = 0;
				directionY = 1;
				if (rotate) aa = -90;
			}
			if (actor.getCenterY() > rectangle.y + rectangle.height) {
				directionX = 1;
				directionY = 0;
				if (rotate) aa = 0;
			}
			if (actor.getCenterX() > rectangle.x + rectangle.width && actor.getCenterY() > rectangle.y) {
				directionX = 0;
				directionY = -1;
				if (rotate) aa = 90;
			}
			// On a rotation change the saved shift is reapplied, with the Y shift scaled by 1.5 at
			// 0 degrees and by 2 at the other angles.
			if (rotate && aa != actor.getRotation()) {
				if (aa == 0) {
					actor.animated.animShiftX = speedx;
					actor.animated.animShiftY = speedy * 1.5f;
				} else if (aa == 90) {
					actor.animated.animShiftX = speedx;
					actor.animated.animShiftY = speedy * 2f;
				} else if (aa == -90) {
					actor.animated.animShiftX = speedx;
					actor.animated.animShiftY = speedy * 2f;
				} else if (aa == 180) {
					actor.animated.animShiftX = speedx;
					actor.animated.animShiftY = speedy * 2f;
				}
				actor.setRotation(aa);
				actor.animated.updateRotation();
			}
		}
	}

	/**
	 * Checks only the vertical band: the character's centre must lie between actor Y minus half
	 * the height and the actor's centre plus one full height. Horizontal distance is ignored.
	 */
	public boolean isInSight(NeCharacter c, NePlatformerGame game) {
		return (c.getCenterY() > actor.getY() - actor.getHeight() / 2 && c.getCenterY() < actor.getCenterY() + actor.getHeight());
	}

	public void isReadyToJumpOnSight(NePlatformerGame game) {
		if (game.elements.smartcamera.area.contains(actor.getX(), actor.getY())) {
			NeCharacter c = game.elements.characters.get(0);
		}
	}

	/**
	 * Wheeled patrol. The later contact checks win, so a leftTouching1 contact decides over all
	 * the others. The wheel spins at directionX × speed × 3.14; speed 2 facing -1 gives -6.28.
	 * Actors without a wheeled nucleus are left untouched.
	 */
	public void walk(NePlatformerGame game) {
		if (actor.nucleus != null) {
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
				directionOld = directionX;
				if (n.rightTouching2 <= 0) {

					directionX = 1;
				}
				if (n.leftTouching2 <= 0) {

					directionX = -1;
				}
				if (n.rightTouching1 > 0) {

					directionX = 1;
				}
				if (n.leftTouching1 > 0) {

					directionX = -1;
				}
				// The skeleton is flipped only when the direction changed this frame, not every
				// frame.
				if (directionOld != directionX) {
					if (actor.animated != null && actor.animated.skeleton != null)
						if (directionX > 0)
							actor.animated.skeleton.setFlipX(true);
						else
							actor.animated.skeleton.setFlipX(false);
				}
				if (n.wheel != null) {

					n.wheel.setAngularVelocity(directionX * 1 * speed * 3.14f);
				}
				// While the attack animation is still playing, the actor turns to the character
				// and reverses directionX on each such frame.
				if (actor.animated != null && !actor.animated.isAnimationFinished()) {
					if (actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
						flipToCharacter(game);
						directionX = -directionX;
					}
				}
				// Once every 60 frames, facing is re-synced from the wheel's spin in case the
				// flips above left it wrong.
				if (game.frame % 60 == 12)
					flipToDirection();
			}
		}

	}

	/**
	 * Same turning rules as walk, but each direction change restarts helper, and the actor stands
	 * still until helper reaches pause. With pause 80, helper counts 1 to 79 while stopped, and
	 * motion resumes on the 80th frame. The early return also skips the attack and periodic flip
	 * checks during the pause.
	 */
	public void walkwithpauses(NePlatformerGame game, int pause) {
		if (actor.nucleus != null) {
			if (actor.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
				directionOld = directionX;
				if (n.rightTouching2 <= 0) {

					directionX = 1;
				}
				if (n.leftTouching2 <= 0) {

					directionX = -1;
				}
				if (n.rightTouching1 > 0) {

					directionX = 1;
				}
				if (n.leftTouching1 > 0) {

					directionX = -1;
				}
				if (directionOld != directionX) {
					helper=0;
					if (actor.animated != null && actor.animated.skeleton != null)
						if (directionX > 0)
							actor.animated.skeleton.setFlipX(true);
						else
							actor.animated.skeleton.setFlipX(false);
				}
				helper++;
				if (helper<pause) {
					if (n.wheel != null)
						n.wheel.setAngularVelocity(0);
					// Horizontal velocity is zeroed while the vertical part is kept, so the actor
					// still falls during a pause.
					n.body.setLinearVelocity(0, n.body.getLinearVelocity().y);
					return;
				}
				
				if (n.wheel != null) {

					n.wheel.setAngularVelocity(directionX * 1 * speed * 3.14f);
					// Linear velocity is the opposite sign of the wheel spin (direction 1, speed 2
					// gives -2), matching the direction the spinning wheel rolls.
					n.body.setLinearVelocity(directionX * -1 * speed, n.body.getLinearVelocity().y);
				}
				if (actor.animated != null && !actor.animated.isAnimationFinished()) {
					if (actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
						flipToCharacter(game);
						directionX = -directionX;
					}
				}
				if (game.frame % 60 == 12)
					flipToDirection();
			}
		}

	}

	
	
	/**
	 * Runs the visible/invisible cycle from specific values of monstr.blinking. At 5 it goes
	 * invisible, takes "speedx" and reloads blinking from blinkingTime; the state guard makes that
	 * switch happen once. At 30 it tints red by lowering green and blue. At 1 it returns to normal
	 * with "speedy" and full colour. A health of -1000 marks the monster dead.
	 */
	public void walkghost(NePlatformerGame game) {
		NeMonster monstr = ((NeMonster)actor);
		
		if (monstr.health==-1000) {
			monstr.state = NeActorState.Dead;
			return;
		}
		
			if (monstr.blinking==5) {
				if (monstr.state!=NeActorState.Invisible) {
					actor.animated.pushAnimation("invisible", false, true);
					speed = monstr.variables.getFloat("speedx", speed);
					monstr.state = NeActorState.Invisible;
					game.playSound(NeSoundType.MonsterOff, monstr.getName());
					monstr.blinking = monstr.blinkingTime;
				}
			} else if (monstr.blinking==30) {
				monstr.getColor().g = 0.2f;
				monstr.getColor().b = 0.2f;
			} else if (monstr.blinking==1) {
				actor.animated.pushAnimation("stand", false, true);
				speed = monstr.variables.getFloat("speedy", speed);
				monstr.state = NeActorState.Normal;
				game.playSound(NeSoundType.MonsterOn, monstr.getName());
				monstr.getColor().g = 1.0f;
				monstr.getColor().b = 1.0f;
				
			}
	}
	
	/**
	 * Fires a projectile once per frequency frames at phase delay, and plays "preshoot" 40 frames
	 * earlier in the cycle. It acts only when the actor position is in the camera area, or always
	 * when alwaysshoot is set. A random character among the multiplayer players is the target, and
	 * monsters that are dead or fully transparent do not fire.
	 */
	public void shoot(NePlatformerGame game, boolean reqinsight) {
		if (game.elements.smartcamera.area.contains(actor.getX(), actor.getY()) || shootAlsoOutsideScreen) {
			NeCharacter c = game.elements.characters.get(Mel.rand(0, game.multiplayer - 1));
			NeActorPlus a = (NeActorPlus)actor;
			if (actor instanceof NeMonster && (((NeMonster)actor).isDead() ||  actor.getColor().a==0 )) return;
			
			if (game.frame % frequency == delay - 40 && (!reqinsight || isInSight(c, game))) {
				if (a.animated!=null && a.animated.hasAnimation("preshoot")) {
					a.animated.pushAnimation("preshoot", false, false);
					a.animated.pushAnimation("stand", true, true);
				}
			}
			
			if (game.frame % frequency == delay && (!reqinsight || isInSight(c, game))) {

				// In sight-required mode, every shot counts toward stats.seen.
				if (reqinsight)
					game.elements.stats.seen++;
				game.playSound(NeSoundType.MonsterShoot, actor.getName());

				if (a.animated != null) {
					if (a.animated.skeleton != null && a.animated.sd.findAnimation("shoot") != null) {
						a.animated.pushAnimation("shoot", false, false);
						a.animated.pushAnimation("stand", true, true);
					}
				}
				
				// Projectile settings come from the actor's variables, with defaults such as size
				// 50, speed (10, 0) and life 140.
				String prstring = a.variables.getString("projectile", "");
				float prsize = a.variables.getFloat("projectile:size", 50);
				float shifty = a.variables.getFloat("projectile:shifty", 0);
				float shiftx = a.variables.getFloat("projectile:shiftx", 0);
				float shiftxleft = a.variables.getFloat("projectile:shiftxleft", 0);
				float nforce = a.variables.getFloat("projectile:force", 1);
				float sx = a.variables.getFloat("projectile:speedx", 10);
				float sy = a.variables.getFloat("projectile:speedy", 0);
				float stopafter = a.variables.getInt("projectile:stopafter", 140);
				float life = a.variables.getInt("projectile:life", 140);
				boolean target = a.variables.getBoolean("projectile:target", false);
				boolean transparent = a.variables.getBoolean("projectile:transparent", false);
				
				// With "projectile:flip" and a flipped skeleton, the x speed is negated and
				// shiftxleft is kept. In every other case shiftxleft takes the value of shiftx, so
				// the left shift applies only to flipped shots.
				if (a.variables.getBoolean("projectile:flip", false) && a.animated != null && a.animated.skeleton != null && a.animated.skeleton.getFlipX()) sx*=-1;
				else shiftxleft = shiftx;
				
				NeProjectileType ptype = (NeProjectileType) a.variables.get("projectile:type", NeProjectileType.Normal);

				// Aiming rotates the speed vector by the angle from the actor to the character.
				// For (10, 0) with the character straight above, the angle is 90 and the speed
				// becomes (0, 10). A flipped skeleton then negates x again.
				if (target) {
					Vector2 pos = new Vector2(sx, sy);
					Vector2 pos1 = new Vector2(actor.getCenterX(), actor.getCenterY());
					Vector2 pos2 = new Vector2(c.getCenterX(), c.getCenterY());
					
					pos.rotate((float) (Math.atan2(pos2.y-pos1.y, pos2.x-pos1.x) * 180.0 / Math.PI));
					sx = pos.x;
					sy = pos.y;
					
					Logg.log("speedx", sx, "speedy", sy);
					
					if (actor instanceof NeActor)
						if (actor.animated!=null && actor.animated.skeleton != null && actor.animated.skeleton.getFlipX())
							sx *= -1;
				} else if (actor.getRotation()!=0) {
					Vector2 pos = new Vector2(sx, sy);
					pos.rotate(actor.getRotation());
					sx = pos.x;
					sy = pos.y;
				}
				
				
				
				// Transparent projectiles use a separate element type; apart from that, both calls
				// take the same arguments.
				NeProjectile p = null;
				if (transparent) p = game.createProjectile(prstring, actor, prsize, prsize * 0.8f, sx, sy, life, NeElementType.MonsterProjectileTransparent, stopafter, shifty, shiftxleft, true, 1, -1, 0);
				else p = game.createProjectile(prstring, actor, prsize, prsize * 0.8f, sx, sy, life, NeElementType.MonsterProjectile, stopafter, shifty, shiftxleft, true, 1, -1, 0);
				
				p.force = nforce;
				p.projectiletype = ptype;
				// The projectile is made dynamic before init, then added both to the level group
				// for drawing and to the projectile list for game logic.
				p.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
				
				p.setRotation(0);
				p.init(); 
				game.grLevel.addActor(p);
				game.elements.projectiles.add(p);
				p.keepOutsideScreen = shootAlsoOutsideScreen;
				animateProjectile(p, ptype);
			}
		}

	}

	/**
	 * Attaches an endless spin. ContantlyRotating turns 360 degrees per 100 seconds and
	 * PulseRotating per 25 seconds. followPhysicsRotation is cleared so the action's angle is not
	 * replaced by the body's, while position still follows physics. Any other type is left
	 * unchanged.
	 */
	public void animateProjectile(NeProjectile projectile, NeProjectileType ptype) {
		if (ptype == NeProjectileType.ContantlyRotating) {
			projectile.followPhysicsRotation = false;
			projectile.followPhysics = true;
			projectile.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360, 100))));
		} else if (ptype == NeProjectileType.PulseRotating) {
			projectile.followPhysicsRotation = false;
			projectile.followPhysics = true;
			projectile.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360, 25))));
		}
	}
	
	/**
	 * Crawling walk with gravity removed on every call. touching1 contacts reverse direction, and
	 * a missing touching2 contact rotates the body 90 degrees (right side) or -90 degrees (left
	 * side) in place, so the actor turns around corners. Unlike walk, it has no periodic re-sync
	 * of facing.
	 */
	public void walkaround(NePlatformerGame game) {
		if (actor.nucleus != null && actor.nucleus instanceof NeNucleusWheeled) {
			actor.nucleus.body.setGravityScale(0f);
			NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
			directionOld = directionX;
			if (n.rightTouching1 > 0)
				directionX = 1;
			if (n.leftTouching1 > 0)
				directionX = -1;
			if (n.rightTouching2 <= 0)
				n.body.setTransform(n.body.getPosition(), (float) (n.body.getAngle() + Math.toRadians(90)));
			if (n.leftTouching2 <= 0)
				n.body.setTransform(n.body.getPosition(), (float) (n.body.getAngle() + Math.toRadians(-90)));
			if (directionOld != directionX)
				if (actor.animated != null && actor.animated.skeleton != null)
					if (directionX > 0)
						actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
			if (n.wheel != null)
				n.wheel.setAngularVelocity(directionX * 1 * speed * 3.14f);
			if (actor.animated != null && !actor.animated.isAnimationFinished()) {
				if (actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
					flipToCharacter(game);
					directionX = -directionX;
				}
			}
		}
}


	/**
	 * Horizontal flight that reverses only on touching1 contacts. The x velocity is -directionX ×
	 * speed (direction 1, speed 3 gives -3), and the y velocity is kept.
	 */
	public void flyleftright(NePlatformerGame game) {
		if (actor.nucleus != null && actor.nucleus instanceof NeNucleusWheeled) {
			NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
			directionOld = directionX;
			if (n.rightTouching1 > 0)
				directionX = 1;
			if (n.leftTouching1 > 0)
				directionX = -1;
			
			if (directionOld != directionX)
				if (actor.animated != null && actor.animated.skeleton != null)
					if (directionX > 0)
						actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
				
			if (n.body != null)
				n.body.setLinearVelocity(directionX * -1 * speed, n.body.getLinearVelocity().y);
			
			if (actor.animated != null && !actor.animated.isAnimationFinished()) {
				if (actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
					flipToCharacter(game);
					directionX = -directionX;
				}
			}
			if (game.frame % 60 == 12)
				flipToDirection();
		}
}

	/**
	 * Vertical flight that reuses directionX as the vertical direction. It reverses whenever the y
	 * velocity is exactly zero, which happens when blocked and on the first frame. The y velocity
	 * is -directionX × speed.
	 */
	public void flyupdown(NePlatformerGame game) {
		if (actor.nucleus != null && actor.nucleus instanceof NeNucleusWheeled) {
			NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
			directionOld = directionX;
			if (n.body.getLinearVelocity().y == 0) {
				directionX *= -1;
			}
			
			if (directionOld != directionX) {
				if (actor.animated != null && actor.animated.skeleton != null)
					if (directionX > 0)
						actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
			}
			if (n.body != null)
				n.body.setLinearVelocity(n.body.getLinearVelocity().x, directionX * -1 * speed);
			
			if (actor.animated != null && !actor.animated.isAnimationFinished()) {
				if (actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
					flipToCharacter(game);
					directionX = -directionX;
				}
			}
			if (game.frame % 60 == 12)
				flipToDirection();
		}
	}

	
	/**
	 * Walks using directionHelper and jumps in three cases. It hops when a touching2 contact is
	 * missing on one side but present on the other, the actor faces that way, and helper is past
	 * 60. It also jumps with double height to a random side when it has been nearly stopped (|vx|
	 * < 0.05) with helper past 120. jump picks its own sign from the character's side, so the
	 * negated factor flips it. Each jump resets helper and returns before the walking code.
	 */
	public void walkandjump(NePlatformerGame game, boolean reqdst, float jx, float jy) {

		if (actor.nucleus != null && actor.nucleus instanceof NeNucleusWheeled) {

			if (directionHelper == 0)
				directionHelper = directionX;
			NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);

			if (n.rightTouching2 <= 0 && n.leftTouching2 > 0 && directionHelper == -1 && helper > 60) {
				helper = 0;
				// With jx = 2 the horizontal factor passed is 2/3, about 0.67.
				jump(game, false, -jx / 3, jy);
				return;
			}
			if (n.leftTouching2 <= 0 && n.rightTouching2 > 0 && directionHelper == 1 && helper > 60) {
				helper = 0;
				jump(game, false, (jx) / 3, jy);
				return;
			}

			helper++;

			if (n.rightTouching1 > 0) {
				directionHelper = 1;
			}
			if (n.leftTouching1 > 0)
				directionHelper = -1;

			if (helper > 2 * 60 && actor.nucleus.body.getLinearVelocity().x < 0.05f && actor.nucleus.body.getLinearVelocity().x > -0.05f) {
				helper = 0;
				if (Math.random() > 0.5f)
					jump(game, false, jx / 3, jy * 2);
				else
					jump(game, false, -jx / 3, jy * 2);
				return;
			}
			// Here directionOld records the facing last applied to the skeleton, so it is updated
			// only when a skeleton exists.
			if (directionOld != directionHelper) {
				if (actor.animated != null && actor.animated.skeleton != null) {
					directionOld = directionHelper;
					if (directionOld > 0)
						actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
				}
			}
			if (n.wheel != null) {
				n.wheel.setAngularVelocity(directionHelper * 1 * speed * 3.14f);
			}
			if (actor.animated != null && !actor.animated.isAnimationFinished()) {
				if (actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
					flipToCharacter(game);
					directionHelper = -directionHelper;
				}
			}
			if (game.frame % 60 == 12)
				flipToDirection();
		}
	}

	/**
	 * Walks like walk but changes direction only when nearly stopped horizontally (|vx| < 0.05),
	 * so it does not turn at ledges and walks off them. Both the wheel spin and the body velocity
	 * are set.
	 */
	public void walkandfall(NePlatformerGame game) {

		if (actor.nucleus != null && actor.nucleus instanceof NeNucleusWheeled) {

			NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
			directionOld = directionX;

			if (n.body != null) {
				if (n.body.getLinearVelocity().x > -.05f && n.body.getLinearVelocity().x < 0.05f) {
					if (n.rightTouching1 > 0)
						directionX = 1;
					if (n.leftTouching1 > 0)
						directionX = -1;
				}
			}

			if (directionOld != directionX) {
				if (actor.animated != null && actor.animated.skeleton != null) {
					if (directionX > 0)
						actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
				}
			}
			if (n.wheel != null) {
				n.wheel.setAngularVelocity(directionX * 1 * speed * 3.14f);
				n.body.setLinearVelocity(directionX * -1 * speed, n.body.getLinearVelocity().y);
			}
			if (actor.animated != null && !actor.animated.isAnimationFinished()) {
				if (actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
					flipToCharacter(game);
					directionX = -directionX;
				}
			}
			if (game.frame % 60 == 12)
				flipToDirection();
		}
	}


	/**
	 * Faces by the sign of the wheel's spin: positive spin flips the skeleton, and zero or
	 * negative does not. It does nothing without a wheel or a skeleton.
	 */
	public void flipToDirection() {
		if (actor.nucleus instanceof NeNucleusWheeled && actor.animated != null) {
			NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
			if (n.wheel == null)
				return;
			if (actor.animated.skeleton == null)
				return;
			if (n.wheel.getAngularVelocity() > 0)
				actor.animated.skeleton.setFlipX(true);
			else
				actor.animated.skeleton.setFlipX(false);
		}
	}

	/**
	 * Faces the first character: flipped when the actor's centre is right of it. Actors without a
	 * skeleton use the fx flag instead.
	 */
	public void flipToCharacter(NePlatformerGame game) {
		if (!flip)
			return;
		if (actor.animated != null && actor.animated.skeleton != null) {
			if (actor.getCenterX() > game.elements.characters.get(0).getCenterX()) {
				actor.animated.skeleton.setFlipX(true);
			} else
				actor.animated.skeleton.setFlipX(false);
		} else {
			if (actor.getCenterX() > game.elements.characters.get(0).getCenterX())
				actor.fx = true;
			else
				actor.fx = false;
		}
	}

	/**
	 * Ends a jump started by jump. In phase 1, once the animation has finished, the saved
	 * attackTop and canBeKilledByJumpingOn are restored, the phase returns to 0 and "stand" plays.
	 * Dead monsters are skipped.
	 */
	public void jumpUpdate(NePlatformerGame game, boolean reqdst) {
		if (actor instanceof NeMonster) {
			NeMonster m = ((NeMonster)actor);
			if (m.isDead()) return;
			if (m.variables.getInt("jump:phase", 0)==1)
				if (actor.animated!=null && actor.animated.isAnimationFinished()) {
					m.attackTop = m.variables.getFloat("jump:oldattack", m.attackTop);
					m.canBeKilledByJumpingOn = m.variables.getBoolean("jump:oldcanbe", m.canBeKilledByJumpingOn);
					m.variables.put("jump:phase", 0);
					actor.animated.pushAnimation("stand", false, true);
				}
		}
	}
	
	/**
	 * Keeps the monster switched off until the first character is within four actor widths (by
	 * dstc) and 100 units vertically while the actor is on screen. After more than 20 in-range
	 * frames it activates the body and wheel and returns true; the switch-on sound plays only at
	 * helper 21. Each on-screen out-of-range frame resets helper and switches off again. Dead
	 * monsters return true.
	 */
	public boolean offuntilclose(NePlatformerGame game) {
		
		if (actor instanceof NeMonster)
			{
			NeMonster m = ((NeMonster)actor);
			if (m.isDead()) return true;
			if (game.elements.smartcamera.onScreen(actor)) {
				if (actor.dstc(game.elements.characters.get(0)) < actor.getWidth() * 4 && Math.abs(actor.getCenterY() - game.elements.characters.get(0).getCenterY()) < 100) {
					
					flipToCharacter(game);
					
					helper++;	
					
					if (helper > 20) {
						m.nucleus.body.setActive(true);
						if (actor.nucleus instanceof NeNucleusWheeled && ((NeNucleusWheeled)actor.nucleus).wheel != null)
							((NeNucleusWheeled)actor.nucleus).wheel.setActive(true);
						
						if (m!=null && m.animated!=null) 
							m.animated.pushAnimation("stand", false, true);
						
						if (helper==21)
							game.playSound(NeSoundType.MonsterOn, m.getName());
						
						return true;
					}
					
				} else {
					helper = 0;
					if (m!=null && m.animated!=null) {
						game.playSound(NeSoundType.MonsterOff, m.getName());
						m.animated.pushAnimation("off", false, false);
						m.nucleus.body.setActive(false);
						if (actor.nucleus instanceof NeNucleusWheeled) {
							NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
							if (n.wheel != null)
								n.wheel.setActive(false);
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Flies toward the character's position stored in oldpos[1]. If that is within 0.1 on both
	 * axes, oldpos[2] is used instead. Velocity is proportional to distance: distx 200 with mx 1
	 * gives 200 × 0.025 = 5, so the chaser slows as it closes in. After a successful finish it
	 * plays "die" and moves up (disty 100). Every monster returns true, and other actors return
	 * false.
	 */
	public boolean chase(NePlatformerGame game, float mx, float my) {
		if (actor instanceof NeMonster)
			{
			NeMonster m = ((NeMonster)actor);
			
			if (m.isDead()) return true;

			float distx = 0;
			float disty = 0;

			NeCharacter c = game.elements.characters.get(0);

			distx = c.idata.oldpos[1].x - m.getCenterX();
			disty = c.idata.oldpos[1].y - m.getCenterY();
			
			if (game.state.status == MsiStatus.FinishedSuccess) {
				m.animated.pushAnimation("die", false, true);
				
				disty = 100;
				distx = 0;
			} else if (distx < 0.1f && distx > -0.1f && disty < 0.1f && disty > -0.1f) {

				distx = c.idata.oldpos[2].x - m.getCenterX();
				disty = c.idata.oldpos[2].y - m.getCenterY();
			}
			
			actor.nucleus.body.setLinearVelocity(mx * distx * 0.025f, my * disty * 0.025f);

			return true;
			}
		
		return false;
	}
	
	/**
	 * Charges at the first character. Needing range, it waits until within four widths and 100
	 * units vertically for more than 20 frames, counting stats.seen on each in-range frame. It
	 * returns true while charging or when it cannot act (success, dead, no wheel); otherwise it
	 * returns false so WalkAndDash can walk instead. Out of range it plays "stand" and halves the
	 * wheel spin each frame, so 8 decays to 4, 2, 1.
	 */
	public boolean dash(NePlatformerGame game, boolean reqdst) {
		if (actor instanceof NeMonster)
			{if (game.state.status == MsiStatus.FinishedSuccess) 
				return true;
			NeMonster m = ((NeMonster)actor);
			if (m.isDead()) return true;
			if (game.elements.smartcamera.onScreen(actor)) {
				
				if (!reqdst || (actor.dstc(game.elements.characters.get(0)) < actor.getWidth() * 4 && Math.abs(actor.getCenterY() - game.elements.characters.get(0).getCenterY()) < 100)) {
					if (reqdst)
						game.elements.stats.seen++;
					
					flipToCharacter(game);
					
					helper++;	
					if (helper > 20 || !reqdst) {
						if (actor.nucleus instanceof NeNucleusWheeled) {
							NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
							if (n.wheel == null)
								return true;
							// The charge direction follows the facing that flipToCharacter
							// set just above.
							if (m.animated != null && m.animated.skeleton != null ? m.animated.skeleton.getFlipX() : actor.fx)
								n.wheel.setAngularVelocity(speedx * 1 * 3.14f);
							else
								n.wheel.setAngularVelocity(speedx * -1 * 3.14f);

							if (m!=null && m.animated!=null) 
								m.animated.pushAnimation("attack", false, true);
							
							game.playSound(NeSoundType.MonsterAttack, m.getName());
							
							return true;
						}
					}
					
				} else {
					helper = 0;
					if (m!=null && m.animated!=null) {
						m.animated.pushAnimation("stand", false, true);
						if (actor.nucleus instanceof NeNucleusWheeled) {
							NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
							if (n.wheel != null)
								n.wheel.setAngularVelocity(n.wheel.getAngularVelocity()/2.0f);
						}
					}
				}
			}
			}
		return false;
	}
	
	/**
	 * Range used by isInDistance: horizontal distance under distanceX actor widths (40 wide gives
	 * 120) and vertical gap under distanceY.
	 */
	float distanceY = 50;
	float distanceX = 3;
	
	public boolean isInDistance(NeCharacter c) {
		return actor.dstc(c) < (actor.getWidth() * distanceX) && Math.abs(actor.getCenterY() - c.getCenterY()) < distanceY;
	}
	
	/**
	 * Same state machine and return rules as dash, but the range test is isInDistance, the
	 * animation is "roll", and no sound is played.
	 */
	public boolean roll(NePlatformerGame game, boolean reqdst) {
		if (actor instanceof NeMonster)
			{
			if (game.state.status == MsiStatus.FinishedSuccess) 
				return true;
			
			NeMonster m = ((NeMonster)actor);
			if (m.isDead()) return true;
			if (game.elements.smartcamera.onScreen(actor)) {
				
				if (!reqdst || isInDistance(game.elements.characters.get(0))) {
					if (reqdst)
						game.elements.stats.seen++;
					
					flipToCharacter(game);
					
					helper++;	
					if (helper > 20 || !reqdst) {
						
						if (actor.nucleus instanceof NeNucleusWheeled) {
							NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
							if (n.wheel == null)
								return true;
							if (m.animated != null && m.animated.skeleton != null ? m.animated.skeleton.getFlipX() : actor.fx)
								n.wheel.setAngularVelocity(speedx * 1 * 3.14f);
							else
								n.wheel.setAngularVelocity(speedx * -1 * 3.14f);
						
							if (m!=null && m.animated!=null) 
								m.animated.pushAnimation("roll", false, true);
							return true;
						}
					}
					
				} else {
					helper = 0;
					if (m!=null && m.animated!=null) {
						m.animated.pushAnimation("stand", false, true);
						if (actor.nucleus instanceof NeNucleusWheeled) {
							NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
							if (n.wheel != null)
								n.wheel.setAngularVelocity(n.wheel.getAngularVelocity()/2.0f);
						}
					}
				}
			}
			}
		return false;
	}
	

	// reqdst - requires distance
	public void jump(NePlatformerGame game, boolean reqdst, float jx, float jy) {
		
		// jumpUpdate runs first, so a finished jump is closed before a new one can start in the
		// same frame. Off screen, the counter in directionX is reset to 0.
		if (actor instanceof NeMonster)
			{
				
			NeMonster m = ((NeMonster)actor);
			
			if (m.isDead()) return;
			
			jumpUpdate(game, reqdst);
			if (game.elements.smartcamera.onScreen(actor)) {
				// Without range, the jump happens at once. With range, it needs four widths, 300
				// units vertically and no jump in progress.
				if (reqdst==false 
					|| (actor.dstc(game.elements.characters.get(0)) < actor.getWidth() * 4 
						&& Math.abs(actor.getCenterY() - game.elements.characters.get(0).getCenterY()) < 300 
						&& m.variables.getInt("jump:phase", 0)==0)) {
				
						// directionX counts frames in range. Through frame 90 it waits, freezing
						// the wheel and body from frame 71 as a wind-up; the jump comes on frame
						// 91.
						directionX++;
						if (directionX <= 90 && reqdst) {
							if (reqdst && directionX>70) {
								if (actor.nucleus!=null && actor.nucleus.body!=null) {
									if (actor.nucleus instanceof NeNucleusWheeled && ((NeNucleusWheeled)actor.nucleus).wheel != null)
										((NeNucleusWheeled)actor.nucleus).wheel.setAngularVelocity(0);
									actor.nucleus.body.setLinearVelocity(0, 0);
								}
							}
							return;
						} else {
						
						// The impulse pushes toward the character: with speed 1, jx 1 and jy 1 it
						// is (±20, 20) × MaPhys.multiplier.
						if (game.elements.characters.get(0).getCenterX() < actor.getCenterX()) {
							actor.doFirstJump(MaPhys.multiplier * -20f * speed * jx, MaPhys.multiplier * 20f * speed * jy);
						} else {
							actor.doFirstJump(MaPhys.multiplier * 20f * speed * jx, MaPhys.multiplier * 20f * speed * jy);
						}
						
						
						
						if (actor.animated!=null) {
							actor.animated.pushAnimation("jump", false, false);
							actor.animated.pushAnimation("stand", true, true);
						}
						game.playSound(NeSoundType.MonsterJump, m);
						// The normal attack values are saved and swapped for
						// "jump:topattack"/"jump:topcanbe" while airborne; jumpUpdate restores
						// them once phase 1 ends.
						m.variables.put("jump:oldattack", m.attackTop);
						m.variables.put("jump:oldcanbe", m.canBeKilledByJumpingOn);
						m.attackTop = m.variables.getFloat("jump:topattack", m.attackTop);
						m.canBeKilledByJumpingOn = m.variables.getBoolean("jump:topcanbe", m.canBeKilledByJumpingOn);
						m.variables.put("jump:phase", 1);
						
						
						
						return;
					}
				}
			} else {
				directionX = 0;
			}
			
			}
	}
	
	/**
	 * Per-frame entry point. It does nothing while paused or for dead monsters. Modes that return
	 * early, such as FlyAndAttack on success or without a body, also skip the arrow steering at
	 * the end.
	 */
	public void update(NePlatformerGame game) {
		if (paused)
			return;
		
		if (actor instanceof NeMonster) {
			if (((NeMonster)actor).isDead())
				return;
		}
		
		switch (type) {
		

		case Walk:
			walk(game);
			break;

		case WalkAround:
			walkaround(game);
			break;

		case WalkWithPauses:
			walkwithpauses(game,80);
			break;
			
		case FlipToCharacter:
			flipToCharacter(game);
			break;

		case FollowWallRotate:
			followwallrotate(game, true);
			break;
			
		case FollowWall:
			followwallrotate(game, false);
			break;

		case Swim:
			{
			// Swim turns on sensor contacts for wheeled nuclei, and otherwise reverses when
			// horizontal velocity is exactly zero.
			if (actor.nucleus != null && actor.nucleus.body != null) {
				directionOld = directionX;
				if (actor.nucleus instanceof NeNucleusWheeled) {
					NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
					if (n.rightTouching1 > 0)
						directionX = 1;
					if (n.leftTouching1 > 0)
						directionX = -1;
					if (n.rightTouching2 <= 0)
						directionX = 1;
					if (n.leftTouching2 <= 0)
						directionX = -1;
				} else {
					if (actor.nucleus.body.getLinearVelocity().x == 0)
						directionX = -directionX;
				}
				if (directionOld != directionX) {
					if (actor.animated != null && actor.animated.skeleton != null)
						if (directionX > 0)
							actor.animated.skeleton.setFlipX(true);
						else
							actor.animated.skeleton.setFlipX(false);
					else {
						if (directionX > 0)
							actor.fx = true;
						else
							actor.fx = false;
					}
				}

				// Vertical speed builds on the current speed plus a 0.2 nudge per frame in
				// directionY, so the drift accumulates between re-rolls.
				float prevlinvel = actor.nucleus.body.getLinearVelocity().y + directionY * 0.2f ;
				
				// directionY is re-rolled only on frames where frame % 30 equals a fresh random
				// value from Mel.rand(5, 25). Mel.rand(0, 2) - 1 shifts that roll down by one.
				if (game.frame % 30 == Mel.rand(5,  25))
					directionY = Mel.rand(0, 2)-1;
				
				actor.nucleus.body.setLinearVelocity(directionX * 1 * speed * 3.14f, prevlinvel);
				
				}
			}
			break;
			
		case Swing:
			{
			if (actor.nucleus!=null 
					&& actor.nucleus.body!=null) {
				if (actor.nucleus instanceof NeNucleusWheeled) {
					NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
					// Pushes in the direction the body is already turning, to keep the swing
					// going; the whoosh sound is requested every frame.
					if (n.body.getAngularVelocity()>0)
						n.body.applyAngularImpulse(speed * 1 * 10f / MaPhys.multiplier, true);
					else
						n.body.applyAngularImpulse(speed * -1 * 10f / MaPhys.multiplier, true);
					game.playSound(NeSoundType.Whoosh, actor);
				}
			}
			}
			break;
			
		case WalkAndJump:
			walkandjump(game, true, 2, 1);
			break;
			
		case WalkAndFall:
			walkandfall(game);
			break;
			
		case SitAndJumpFreq:
			{
			flipToCharacter(game);
			
			// Jumps once per frequency frames at phase delay, using speedx/speedy as jump factors;
			// on other frames it only checks whether the last jump has ended.
			if (game.frame % frequency == delay)
				jump(game, false, speedx, speedy);
			else jumpUpdate(game, false);
			}
			break;
			
			
		case FlyLeftRight:
			flyleftright(game);
			break;

		case FlyUpDown:
			flyupdown(game);
			break;
			
			
		case SitAndJump:
			jump(game, true, 1, 1);
			break;


			
		case SitAndJumpUp:
			jump(game, true, 0, 1);
			break;
					
		case WalkAndJumpAtCharacter:
			// Both routines run each frame, and jump also increments directionX as its wind-up
			// counter.
			walkandjump(game, true, 2, 1);
			jump(game, true, 1f, 0.5f );
			flipToCharacter(game);
			break;
			
		case WalkAndJumpOnScreen:
			if (game.elements.smartcamera.onScreen(actor))
				walkandjump(game, true, 2, 1);
			break;
			
		case WalkAndFallOnScreen:
			if (game.elements.smartcamera.onScreen(actor))
				walkandfall(game);
			break;
			
		case WalkAndShootOnSight:
			shoot(game, true);
			walk(game);
			break;
			
		case WalkAndShoot:
			shoot(game, false);
			walk(game);
			break;
			
			

		case SitAndShootOnSight:
			flipToCharacter(game);
			shoot(game, true);
			break;
			
		case SitAndShoot:
			flipToCharacter(game);
			shoot(game, false);
			break;
			
			
		case SitAndDash:
			flipToCharacter(game);
			dash(game, true);
			break;
			
		case WalkAndDash:
			// Walks whenever dash reports it is not charging, including the 20 frames of build-up.
			if (!dash(game, true)) walk(game);
			break;
			
		case WalkAndRoll:
			if (!roll(game, true)) walk(game);
			break;
			
		case WalkGhost:
			if (actor instanceof NeMonster) {
				walkghost(game);
				if (((NeMonster)actor).state == NeActorState.Normal)
					walk(game);
				else if (((NeMonster)actor).state == NeActorState.Invisible)
					walk(game);
			}
			break;
			
		case FloatLeftOnSight:
			// The value 100 marks that the one-time activation and leftward push have been done.
			if (directionX!=100 && game.elements.smartcamera.onScreen(actor)) {
				directionX = 100;
				actor.nucleus.body.setActive(true);
				actor.nucleus.body.applyForceToCenter(-10f,  0f, true);
			}

			break;
		case OffUntilClose:
			offuntilclose(game);
			break;
			
			// it will go to character instead of circling
		case FlyChase:
			flipToCharacter(game);
			chase(game,speedx, speedy);
			break;

		// Ghost shooter on a circular path: flip is forced on every frame so it keeps facing the
		// character.
		case FlyAroundWiderGhostShoot:
			shoot(game, false);
			walkghost(game);
			flip = true;
			flipToCharacter(game);
			actor.updateNucleus();
			break;
		// No break here: the ghost cycle falls through into the shared circle handling below.
		case FlyAroundWiderGhost:
			walkghost(game);
		case FlyAroundWider:
		case FlyAroundNarrower:
		case FlyAround:
				// Syncs the body to the position set by the circle action, then faces by whether Y
				// is below the starting Y stored in directionOld.
				actor.updateNucleus();
				
				if (actor.animated != null && actor.animated.skeleton != null) {
					if (actor.getY() < directionOld)
						actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
					} else {
						if (actor.getY() < directionOld)
							actor.fx = true;
						else
							actor.fx = false;
					}
			break;
			
		case FlyAndAttack:
			if (actor.nucleus!=null && actor.nucleus.body != null) {
				if (actor.animated != null && actor.animated.skeleton != null) {
					if (game.elements.characters.get(0).getCenterX() < actor.getCenterX())
						actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
				}
				// After success it returns before the arrow steering.
				if (game.state.status == MsiStatus.FinishedSuccess) 
					return;
				if (game.elements.smartcamera.onScreen(actor)) {
					if (!variables.getBoolean("onscreen", false))
						variables.put("onscreen", true);
					// When nearly still, a random diagonal kick of speed × 300 / multiplier is
					// applied on each axis; Mel.rand(0, 1) × 2 - 1 picks the sign.
					if (actor.nucleus.body.getLinearVelocity().len() < 0.05f) {
						actor.nucleus.body.applyForceToCenter(((Mel.rand(0, 1) * 2 - 1) * speed) * 300f / MaPhys.multiplier, ((Mel.rand(0, 1) * 2 - 1) * speed) * 300f / MaPhys.multiplier, true);
					} else {
						// Otherwise it steers toward the character outside a dead zone of speed ×
						// 5 (10 units at speed 2). The vertical force is three times the
						// horizontal one.
						if (game.elements.characters.get(0).getCenterY() > actor.getCenterY() + speed * 5) {
							actor.nucleus.body.applyForceToCenter(0f,  speed * 300f / MaPhys.multiplier, true);
						} else {
							if (game.elements.characters.get(0).getCenterY() < actor.getCenterY() - speed * 5) {
								actor.nucleus.body.applyForceToCenter(0f, - speed * 300f / MaPhys.multiplier, true);
							} 
						}

						if (game.elements.characters.get(0).getCenterX() > actor.getCenterX() + speed * 5) {
							actor.nucleus.body.applyForceToCenter(speed * 100 / MaPhys.multiplier,0f, true);
						} else {
							if (game.elements.characters.get(0).getCenterX() < actor.getCenterX() - speed * 5) {
								actor.nucleus.body.applyForceToCenter(- speed * 100 / MaPhys.multiplier,0f, true);
							} 
						}
					}
				} else {
					if (variables.getBoolean("onscreen", true))
						variables.put("onscreen", false);
				}
			} else
				return;
			
			break;
			
			
		case FlyAway:
			// Paces the scroll by how far the character trails the actor: within 200 gives 8,
			// within 400 gives 6, within 600 gives 4, within 800 gives 3.5, within 1000 gives 2,
			// and farther gives 5. The level scrolls only while the gap is under 1100. For
			// example, a character 500 behind gets 4.
			if (game.elements.scrollingSpeedX!=0) {
				if (game.elements.characters.get(0).getCenterX() > actor.getCenterX() - 200) {
					speedMultiplier = 8f;
				}
				else
				if (game.elements.characters.get(0).getCenterX() > actor.getCenterX() - 400) {
					speedMultiplier = 6f;
				}	else
				if (game.elements.characters.get(0).getCenterX() > actor.getCenterX() - 600) {
					speedMultiplier = 4f;
				}	else
				if (game.elements.characters.get(0).getCenterX() > actor.getCenterX() - 800) {
					speedMultiplier = 3.5f;
				}	else
				if (game.elements.characters.get(0).getCenterX() > actor.getCenterX() - 1000) {
					speedMultiplier = 2f;
				}	else
					speedMultiplier = 5f;

				if (game.elements.characters.get(0).getCenterX() > actor.getCenterX() - 1100)
					game.elements.scroll();
			}
			else if (game.elements.scrollingSpeedY!=0) {
				if (game.elements.characters.get(0).getCenterY() > actor.getCenterY() - 200) {
					speedMultiplier = 8f;
				}
				else
				if (game.elements.characters.get(0).getCenterY() > actor.getCenterY() - 400) {
					speedMultiplier = 6f;
				}	else
				if (game.elements.characters.get(0).getCenterY() > actor.getCenterY() - 600) {
					speedMultiplier = 4f;
				}	else
				if (game.elements.characters.get(0).getCenterY() > actor.getCenterY() - 800) {
					speedMultiplier = 3.5f;
				}	else
				if (game.elements.characters.get(0).getCenterY() > actor.getCenterY() - 1000) {
					speedMultiplier = 2f;
				}	else
					speedMultiplier = 5f;

				// Vertical scrolling uses half the multiplier, so being within 200 gives 4.
				speedMultiplier *= 0.5f;
				
				if (game.elements.characters.get(0).getCenterY() > actor.getCenterY() - 1100)
					game.elements.scroll();
			}
			
			break;
			
		default:
			break;
		}
		
		// Arrow steering runs after the mode routine and can override the velocity it set. The
		// eye-sight gate is cleared on first pass, so it stays open afterwards.
		if (followsArrows && arrowType != null && (!onlyWhenInEyeSight || game.elements.smartcamera.centerarea.contains(eyeSightPoint.x, eyeSightPoint.y)) ) {
			onlyWhenInEyeSight=false; 
			
			if (actor.nucleus!=null && actor.nucleus.body!=null) {
				arrowCount++;
				
				// Damps both velocity axes by 0.9 each frame; after 10 frames about 0.35 of the
				// speed is left.
				if (arrowType == NeElementType.ArrowStopStop) {
					actor.nucleus.body.setLinearVelocity(actor.nucleus.body.getLinearVelocity().x * 0.9f, actor.nucleus.body.getLinearVelocity().y * 0.9f);
				}
				
				if (dirArrows.x != 0 || dirArrows.y != 0) {
					if (arrowType == NeElementType.Arrow || arrowType == NeElementType.ArrowDouble) {
						// Builds a vector of length speed × speedMultiplier and rotates it to the
						// arrow's angle: speed 2, multiplier 1 and arrow (1, 0) give (2, 0).
						helperVector.x = 0;
						helperVector.y = speed * speedMultiplier;
						helperVector.setAngle(dirArrows.angle()); 
						
						actor.nucleus.body.setLinearVelocity(helperVector.x,helperVector.y);
						if (actor.animated != null && actor.animated.skeleton != null) {
							if (dirArrows.x < 0)
								actor.animated.skeleton.setFlipX(true);
							else
								actor.animated.skeleton.setFlipX(false);
							}
						
						} else
					
					if (arrowType == NeElementType.ArrowStop || arrowType == NeElementType.ArrowDoubleStop) {
						// Waits until arrowCount exceeds 120 / speed: at speed 4 that is 30 frames
						// stationary.
						helperVector.x = 0;
						helperVector.y = speed * speedMultiplier;
						helperVector.setAngle(dirArrows.angle()); 
						
						// stand still for a while before following the arrow
						if (arrowCount > 120f / speed)
							actor.nucleus.body.setLinearVelocity(helperVector.x,helperVector.y);
						else
							actor.nucleus.body.setLinearVelocity(0f,0f);
						
						if (actor.animated != null && actor.animated.skeleton != null) {
							if (dirArrows.x < 0)
								actor.animated.skeleton.setFlipX(true);
							else
								actor.animated.skeleton.setFlipX(false);
							}
						
						} else
							

					
					if (arrowType == NeElementType.ArrowCurve) {
						// The x speed loses arrowCount² / 4000 × speed × multiplier, so the path
						// bends more over time: after 200 frames it is reduced by 10 × speed ×
						// multiplier.
						actor.nucleus.body.setLinearVelocity(dirArrows.x * speed * speedMultiplier - arrowCount*arrowCount/4000f * speed*speedMultiplier, dirArrows.y * speed * speedMultiplier);
					
					if (actor.animated != null && actor.animated.skeleton != null) {
						if (dirArrows.x < 0)
							actor.animated.skeleton.setFlipX(true);
						else
							actor.animated.skeleton.setFlipX(false);
						}
					}
					
					else if (arrowType == NeElementType.ArrowRound) {
						
						
						// The setup runs only on the first counted frame. The circle is centred on
						// dirArrows with a radius equal to the current distance, and its direction
						// comes from the sign of dirAngle.
						if (arrowCount==1) {
							int dir = dirAngle < 0 ? -1 : 1;
										
						if (actor.nucleus!=null) {
							actor.nucleus.setKinematic();
							actor.nucleus.followActor = speed*20f; 
							if (actor.nucleus instanceof NeNucleusWheeled) {
								NeNucleusWheeled n = ((NeNucleusWheeled) actor.nucleus);
								if (n.wheel != null)
									n.wheel.setActive(false);
							}
						}
						actor.followPhysics = false;
						actor.addAction(Actions.forever(ActionMoveCircular.actionCircle(dirArrows.x, dirArrows.y, dirArrows.dst(actor.getCenterX(), actor.getCenterY()) , dir, false,  250f / (speed*speedMultiplier))));
						directionOld = (int) actor.getY();
						}
						// Each frame syncs the body to the circling actor and faces by Y compared
						// with the Y stored at setup.
						actor.updateNucleus();
						
						if (actor.animated != null && actor.animated.skeleton != null) {
							if (actor.getY() < directionOld)
								actor.animated.skeleton.setFlipX(true);
							else
								actor.animated.skeleton.setFlipX(false);
							} else {
								if (actor.getY() < directionOld)
										actor.fx = true;
									else
										actor.fx = false;
							}

						}
					}
					
				}
			
			
		}

	}

	/**
	 * Always returns false; its arguments are not read.
	 */
	public boolean attacked(float damage, int attackTop) {		
		return false;		
	}
}
