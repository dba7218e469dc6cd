package ixbevik.spacebubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;

/**
 * Main play screen for the bubble board. toRemove, toRemove2 and the two helper vectors are shared
 * scratch state, so a method that fills them can be undone by any call that clears or reuses them.
 */
public class SBGame extends MaPhysScreen {
	SBBubble first, neonline, warningline;
	SBState state;

	Array<SBBubble> bubbles;
	Array<SBType> availabletypes;

	Group grLevel;

	boolean wasLaser;


	int pointsPerRound;
	boolean removeCosmonautSounded;
	int earnedPoints;
	int earnedCount;
	Array<SBBubble> toRemove;
	Array<SBBubble> toRemove2;
	/**
	 * helperVectorTris is the candidate bottom-left spawn position, and helperVectorBis is the
	 * same point moved to the bubble's centre for distance checks.
	 */
	Vector2 helperVectorBis;
	Vector2 helperVectorTris;
	SBBubble bubbleHit;
	SBBubble bubbleShot;
	SBBubble meteorHit;

	/**
	 * Picks one of five random outcomes for Question bubble b hit by shot c. Every handled outcome
	 * returns true, which makes the caller run laserRemove.
	 */
	public boolean activateQuestion(SBBubble c, SBBubble b) {

		boolean question = false;

		extremeAnim(b);
		MaApp.playSound("blip0.ogg", 1);
		int action = MaHelper.rand(0, 4);
		switch(action) {
			case 0:
				quickSwap(b, SBType.Fireball);
				extremeAnim(b);
				removeBubble(c, 2, 0, 10, 20);
				return true;
			case 1:
				executeQuestionHit(b);
				removeBubble(b, 2, 60, 10, 20);
				removeBubble(c, 2, 0, 10, 20);
				return true;
			case 2:
				executeQuestionLine(b);
				removeBubble(b, 2, 60, 10, 20);
				removeBubble(c, 2, 0, 10, 20);
				return true;
			// Rerolls until the new type differs from the shot's type, so the colour swap always
			// changes something. This needs getRandomType(1) to be able to return some other type.
			case 3:
				SBType compType = c.btype;
				SBType randType = getRandomType(1);
				
				while (randType == c.btype) {
					randType = getRandomType(1);
				}
	
				executeQuestionColor(compType, randType, c);
				removeBubble(b, 2, 60, 10, 20);
				return true;
			// Size steps: from 0 or 50 to 50 or 75, from 100 to 100 or 75, and from any other
			// value (such as 75) to 50 or 100.
			case 4:
				int rand = MaHelper.rand(0,1);
				int prevValue = state.bubblesize;
				if(state.bubblesize==0 || state.bubblesize==50) {
					if(rand==0) state.bubblesize = 50; else state.bubblesize = 75;
				} else if(state.bubblesize==100) {
					if(rand==0) state.bubblesize = 100; else state.bubblesize = 75;
				} else {
					if(rand==0) state.bubblesize = 50; else state.bubblesize = 100;
				}
				quickSwap(b, c.btype);
				extremeAnim(b);
				removeBubble(c, 2, 0, 10, 20);
				return true;
		}
		return question;
	}

	/**
	 * Only live bubbles (with a body) of fromtype closer than 500 to source are converted.
	 */
	public void executeQuestionColor(SBType fromtype, SBType totype, SBBubble source) {
		for(int i=0;i<bubbles.size; i++) {
			SBBubble b = bubbles.get(i);
			if(b.body!=null && b.btype==fromtype) {
				if(source.dstc(b)<500) {
					quickSwap(b, totype);
					extremeAnim(b);
				}
			}
		}		
	}

	/**
	 * Removes the horizontal band within 40 of c's Y. For y=300 that is 260 to 340, bounds
	 * excluded. Bubbles at or below the band move up by c's height and go into toRemove so
	 * rejoinBubbles rebuilds their joints.
	 */
	public void executeQuestionLine(SBBubble c) {
		SBBubble b;
		float y = c.getY();
		for (int i = 0; i < bubbles.size; i++) {
			b = bubbles.get(i);
			if (b.body != null) {
				if (b.getY() > y - 40 && b.getY() < y + 40) {
					extremeAnim(b);
					removeBubble(b, 2, 60, 10, 20);
				} else if (b.getY() <= y + 40) {
					toRemove.add(b);
					b.setY(b.getY() + c.getHeight());
				}
			}
		}
		// toRemove must still hold the moved bubbles here, so it is cleared only afterwards.
		rejoinBubbles();
		toRemove.clear();
	}

	/**
	 * All old joints of the moved bubbles are destroyed before any new ones are made, so fresh
	 * joints are not torn down. Bubbles join when their centres are closer than 0.6 times the sum
	 * of their widths. For two 50-wide bubbles that is 60, with a rest length of 50. Mine pairs
	 * and any NeonLine or WarningLine are never joined.
	 */
	public void rejoinBubbles() {	
		SBBubble b, d;
		int i;
		int j;


		//remove old joints
		for (i = 0; i < toRemove.size; i++) {
			b = toRemove.get(i);
			if (b.body != null) {
				Array<JointEdge> a = b.body.getJointList();
				for (JointEdge z : a)
					MaPhys.world.destroyJoint(z.joint);
			}
		}
		for (i = 0; i < toRemove.size; i++) {
			b = toRemove.get(i);
			if (b.body != null) {
				for (j = 0; j < bubbles.size; j++) {
					d = bubbles.get(j);
					if (d != b && d.body != null)
						if (d.dstc(b) < (d.getWidth() + b.getWidth()) * 0.6f)
							if (
									!(b.btype == SBType.Mine && d.btype == SBType.Mine)
							&&
									!(b.btype == SBType.NeonLine || d.btype == SBType.NeonLine)
							&&
									!(b.btype == SBType.WarningLine || d.btype == SBType.WarningLine)

							) {
								phys.joinByDistanceWithAngleLimit(b.body, d.body,
										(b.getWidth() + d.getWidth()) / 2,
										false,
										(b.getWidth() + d.getWidth()) / 2,
										(state.type == 0));
							}
				}

			}
		}
	}

	/**
	 * Two-stage bomb. The first hit arms it (type 1) with an endless black-white flash. The second
	 * hit sets type 2, removes every live bubble, and ends the level as a failure with reason 1.
	 * Callers test type 2 to stop further processing.
	 */
	public void activateBomb(SBBubble b) {
		if (b.type == 0) {
			MaApp.playSound("bad.ogg", 0.3f);
			b.type = 1;
			b.addAction(Actions.forever(Actions.sequence(
					Actions.color(new Color(0, 0, 0, 1), 10),
					Actions.color(new Color(1, 1, 1, 1), 10)
            )));
		} else if (b.type == 1) {
			removeCosmonautSounded = true;
			MaApp.playSound("bomb.ogg", 1);
			b.type = 2;

			drawBoom(b);
			removeBubble(b, 1, 0, 0, 20);

			SBBubble c;
			// i counts only live bubbles, so each one gets the next consecutive value.
			int i = 0;
			for (int j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (c != b)
					if (c.body != null) {
						removeBubble(c, 1, i, 0, 20);
						i += 1;
					}
			}
			state.finished = true;
			state.succeed = false;
			state.failurereason = 1;
			drawEndLevel();
		}
	}

	/**
	 * A null bubble draws nothing. The explosion takes b's size, grows to 1.5 times, fades, and
	 * then removes itself.
	 */
	public void drawBoom(SBBubble b) {
		if (b == null)
			return;
		SBBubble e = (SBBubble)addElement(grLevel, getPoolBubble(), "explosion", (int) b.getX(),
				(int) b.getY(), false);
		e.setWidth(b.getWidth());
		e.setHeight(b.getHeight());
		e.addAction(Actions.sequence(
				Actions.scaleTo(1.5f, 1.5f, 20, Interpolation.bounceIn),
				Actions.alpha(0, 20, Interpolation.bounceOut),
				Actions.removeActor()
            ));
	}

	/**
	 * Spawns at most one bubble per call, and only when the count of live non-Mine bubbles passes
	 * the threshold for nr: 15, 35, 55, or 105 for any nr. && binds tighter than ||.
	 */
	public void doLevelSpawn(int nr) {
		int count = 0;
		SBBubble b;
		for (int i = 0; i < bubbles.size; i++) {
			b = bubbles.get(i);
			if (b.body != null && b.btype != SBType.Mine) {
				count++;
			}
		}
		if (nr == 0 && count > 15 || nr == 1 && count > 35 || nr == 2 && count > 55 || count > 105) {

			// Shuffling makes the seeding bubble random.
			bubbles.shuffle();
			for (int i = 0; i < bubbles.size; i++) {
				b = bubbles.get(i);
				if (b.body != null) {
					float dist = b.getWidth();
					if (b.btype == SBType.Mine) {
						//only move down
						helperVectorTris.x = b.getX();
						helperVectorTris.y = b.getY();
						helperVectorTris.y -= dist;
						if (!spawnCheckIfBubbleAt(b)) {
							spawnBubbleHere(b);
							return;
						}
					} else
					if (b.btype != SBType.Mine) {
						//try below-right, then below-left
						helperVectorTris.x = b.getX();
						helperVectorTris.y = b.getY();
						helperVectorTris.x += dist / 2;
						helperVectorTris.y -= dist;
						if (!spawnCheckIfBubbleAt(b)) {
							spawnBubbleHere(b);
							updatePoints(-30);
							return;
						} else {
							helperVectorTris.x = b.getX();
							helperVectorTris.y = b.getY();
							helperVectorTris.x -= dist / 2;
							helperVectorTris.y -= dist;
							if (!spawnCheckIfBubbleAt(b)) {
								spawnBubbleHere(b);
								updatePoints(-30);
								return;

							}
						}
					}
				}
			}
		}
	}

	public SBType getRandomSpawnType() {
		SBType btype = SBType.Red;
		switch ((int) (Math.random() * 6)) {
		case 0:
			btype = SBType.Red;
			break;
		case 1:
			btype = SBType.Green;
			break;
		case 2:
			btype = SBType.Blue;
			break;
		case 3:
			btype = SBType.Orange;
			break;
		case 5:
			btype = SBType.Pink;
			break;
		case 6:
			btype = SBType.Grey;
			break;
		}
		return btype;
	}

	/**
	 * Reads its position from helperVectorTris, so the caller must set it first. With
	 * state.colors==1 the type is rerolled at most three times, and the last roll is used even if
	 * it is not in availabletypes.
	 */
	public void spawnBubbleHere(SBBubble b) {
		SBType btype = getRandomSpawnType();


		if (state.colors == 1) {
			if (!availabletypes.contains(btype, false)) {
				btype = getRandomSpawnType();
			}
			if (!availabletypes.contains(btype, false)) {
				btype = getRandomSpawnType();
			}
			if (!availabletypes.contains(btype, false)) {
				btype = getRandomSpawnType();
			}
		}

		MaApp.playSound("melody.ogg", 0.1f);
		SBBubble b2 = (SBBubble)addElement(grLevel, new SBBubble(), btype.getBubbleName(), (int) b.getX(), (int) b.getY(), false);
		b2.setRotation(b.getRotation());
		b2.setWidth(b.getWidth());
		b2.setHeight(b.getHeight());
		b2.setX(helperVectorTris.x);
		b2.setY(helperVectorTris.y);
		b2.setWidth(b.getWidth());
		b2.setHeight(b.getHeight());
		b2.btype = btype;
		addPhysicsToBubble(b2);
		snapToGrid(b2, (state.type == 0));
		bubbles.add(b2);
		saveForUndo(b2, true);
		b2.addAction(Actions.sequence(
				Actions.alpha(0, 1), Actions.alpha(1, 10)
            ));
		b2.addAction(Actions.sequence(
				Actions.scaleTo(4, 4, 1),
				Actions.scaleTo(1, 1, 10)
            ));
		// The centre origin makes the scale-down run about the middle. act(1) finishes the
		// one-unit first steps at once, so the bubble starts invisible at four times its size.
		b2.setOriginCenter();
		b2.act(1);
	}

	/**
	 * Returns true when the spot is blocked. That means the centre lies outside width/2 to
	 * 800-width/2, or below neonline's Y plus 100, or within width/1.5 of a live bubble. For width
	 * 50 the centre X must lie in 25 to 775, and the overlap radius is about 33.
	 */
	public boolean spawnCheckIfBubbleAt(SBBubble b) {
		SBBubble c;
		helperVectorBis.x = helperVectorTris.x + b.getWidth() / 2;
		helperVectorBis.y = helperVectorTris.y + b.getHeight() / 2;

		if (helperVectorBis.x < b.getWidth() / 2 || helperVectorBis.x > 800
				- b.getWidth() / 2)
			return true;

		if(neonline != null)
			if(helperVectorBis.y < neonline.getY()+100)
				return true;
		for (int j = 0; j < bubbles.size; j++) {
			c = bubbles.get(j);
			if (c.body != null) {
				if (c.dst(helperVectorBis) < b.getWidth() / 1.5f) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fills free neighbour slots of b with random basic colours. cen and cen2 alias the shared
	 * helper vectors.
	 */
	public void doSpawn(SBBubble b) {
		SBBubble b2;
		int i;

		Vector2 cen = helperVectorTris;
		MaApp.playSound("select.ogg", 1);
		boolean isBubble;
		float dist = b.getWidth();


		int ile = 6;
		for (i = 0; i < ile; i++) {
			cen.set(b.getX(), b.getY());
			switch(i) {
			case 0:
				cen.x += dist;
				break;
			case 1:
				cen.x -= dist;
				break;
			case 2:
				cen.x += dist / 2;
				cen.y += dist ;
				break;
			case 3:
				cen.x -= dist / 2;
				cen.y += dist ;
				break;
			case 4:
				cen.x += dist / 2;
				cen.y -= dist ;
				break;
			case 5:
				cen.x -= dist / 2;
				cen.y -= dist ;
				break;
			case 6:
				cen.y -= dist;
				break;
			case 7:
				cen.y += dist;
				break;
			}

			isBubble = false;

			SBBubble c;
			Vector2 cen2 = helperVectorBis;
			cen2.x = cen.x + b.getWidth() / 2;
			cen2.y = cen.y + b.getHeight() / 2;
			for (int j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (c.body != null) {
					if (c.dst(cen2) < b.getWidth() / 1.5f) {
						isBubble = true;
						break;
					}
				}
			}
			if (!isBubble) {

				SBType btype = SBType.Red;
				switch ((int) (Math.random() * 4)) {
				case 0:
					btype = SBType.Red;
					break;
				case 1:
					btype = SBType.Green;
					break;
				case 2:
					btype = SBType.Blue;
					break;
				case 3:
					btype = SBType.Orange;
					break;
				}
				b2 = (SBBubble)addElement(grLevel, new SBBubble(), btype.getBubbleName(), (int) b.getX(), (int) b.getY(), false);
				b2.setRotation(b.getRotation());
				b2.setWidth(b.getWidth());
				b2.setHeight(b.getHeight());
				b2.setX(cen.x);
				b2.setY(cen.y);
				b2.setWidth(b.getWidth());
				b2.setHeight(b.getHeight());
				b2.btype = btype;
				addPhysicsToBubble(b2);
				snapToGrid(b2, (state.type == 0));
				bubbles.add(b2);
				saveForUndo(b2, true);

			}
		}
	}

	/**
	 * Resolves a landed shot (first) against the bubble it hit (bubbleHit). The order is: freeze
	 * and snap, meteor, Rocket or Atom, spawn, star and ring changes, joining and specials, match
	 * removal, loose cleanup, recalculation.
	 */
	public void tryRemovingBubbles() {

		if (first == null)
			return;

		wasLaser = false;

		SBBubble c;
		SBBubble b = first;
		int j;
		SBType t = first.btype;



		boolean enough = false;
		boolean almostEnough = false;
		boolean abort = false;

		if (state.staticBodies == 1)
		if (b.body != null)
			b.body.setType(BodyDef.BodyType.StaticBody);

		if (state.type == 0 || state.type == 1) {
			snapToGrid(b, (state.type == 0));
		}

		if (bubbleHit == null)
			if (meteorHit != null) {
				removeBubble(meteorHit, 1, 0, 100, 20);
				MaApp.playSound("bomb.ogg", 1);
				drawBoom(b);
			}
		if (b.btype == SBType.Rocket) {
			int points = pointsPerRound;
			for (j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (isNeighbour(b, c, 1))
					if (c.btype != SBType.Mine) {
						removeBubble(c, 1, 0, points, 20);
					}
			}
			MaApp.playSound("bomb.ogg", 1);
			drawBoom(b);
			removeBubble(b, 1, 0, 0, 20);
			findLooseAndRemove(30, points);
			updatePoints(earnedPoints);
		}
		if (b.btype == SBType.Atom) {
			int points = pointsPerRound;
			if (bubbles == null)
				return;
			for (j = 0; j < bubbles.size; j++) {
				c = bubbles.get(j);
				if (c == null)
					return;
				if (isFarNeighbour(b, c))
					if (c.btype != SBType.Mine) {
						removeBubble(c, 1, 0, points, 20);
					}
			}
			MaApp.playSound("bomb.ogg", 1);
			MaApp.playSound("bomb.ogg", 1);
			drawBoom(b);
			removeBubble(b, 1, 0, 0, 20);
			findLooseAndRemove(30, points);
			updatePoints(earnedPoints);
		}
		if (first.btype == SBType.Spawn) {
			doSpawn(first);
		}

		if (bubbleHit != null)
			if (bubbleHit.btype == SBType.Spawn) {
				doSpawn(bubbleHit);
			}

		if(bubbleHit !=null)
		if(bubbleHit.btype == SBType.PreStar) {
			changeBubbleToFast(bubbleHit, SBType.Star);
		}

		if(bubbleHit !=null)
		if(bubbleHit.btype == SBType.Star) {
			changeBubbleToFast(bubbleHit, SBType.PreStar);
		}

		if(bubbleHit !=null)
		if(bubbleHit.btype.isRing()) {


			if(bubbleHit.btype.isRingTheSameColor(first.btype)) {
				quickSwap(bubbleHit, first.btype);
			} else {
				changeBubbleToFast(bubbleHit, bubbleHit.btype.getRingColor(first.btype));
			}

		}

		// The loop skips joining bubbleHit itself, which is joined after the loop ends.
		SBBubble bb;
		for (j = 0; j < bubbles.size; j++) {
			c = bubbles.get(j);
			if (isNeighbour(b, c) || bubbleHit == c) {
				bb = c;

				if (bb != bubbleHit) {
					if (
							!(b.btype == SBType.NeonLine || c.btype == SBType.NeonLine)
							&&
							!(b.btype == SBType.WarningLine || c.btype == SBType.WarningLine)
					) {
						phys.joinByDistanceWithAngleLimit(b.body, bb.body,
								(b.getWidth() + bb.getWidth()) / 2, false, (b.getWidth() + bb.getWidth()) / 2, (state.type == 0));
					}
				}

				//laser
				if (bb.btype == SBType.LaserH) {
					executeLaser(bb);
					wasLaser = true;
				} else if (bb.btype == SBType.LaserW) {
					executeLaser(bb);
					wasLaser = true;
				} else if (bb.btype == SBType.Rotator) {
					executeRotatorHit(bb);
					wasLaser = true;

				}


				if(bb.btype == SBType.RedYellow
						&& (b.btype == SBType.Red || b.btype == SBType.Orange || b.btype == SBType.Pink)) {
					// A colour cascade sets abort, which stops the match count for the rest of the
					// loop.
					abort = true;
					toRemove.clear();
					cascadeChangeTo(bb, b.btype, SBType.RedYellow);
				} else if(bb.btype == SBType.GreenBlue
						&& (b.btype == SBType.Green || b.btype == SBType.Blue || b.btype == SBType.Grey)) {
					abort = true;
					toRemove.clear();
					cascadeChangeTo(bb, b.btype, SBType.GreenBlue);
				}

				else if(b.btype == SBType.Rainbow) {
					toRemove.clear();
					cascadeChangeTo(bb, SBType.Rainbow, bb.btype, true);
					if(bb.btype != SBType.Mine)
						bb.btype = SBType.Rainbow;

				} else if(bb.btype == SBType.Rainbow) {
					toRemove.clear();
					cascadeChangeTo(bb, b.btype, SBType.Rainbow);
					if(bb.btype != SBType.Mine)
						bb.btype = b.btype;

				}

				else if(bb.btype == SBType.Explosive) {
					if(bubbleHit == bb || isNeighbour(bubbleHit, bb)) {
						activateBomb(bb);
						// A detonated bomb has already ended the level, so the rest, including
						// recalculation, is skipped.
						if(bb.type==2)return;
					}
				}
				else if(bb.btype == SBType.Question) {
					if(bubbleHit == bb) {
						if(activateQuestion(first,bb)) wasLaser = true;
					}
				}

				else if(bubbleHit.btype == SBType.Down) {
					if(bb == bubbleHit) {
						if(neonline!=null) {
							neonline.act(100);
							neonline.setY(neonline.getY()-200);
							neonline.setOrigin(neonline.getWidth()/2,0);
							neonline.addAction(Actions.sequence(
									Actions.scaleTo(1, 5.1666665f, 0),
									Actions.scaleTo(1f, 1, 40)
                            ));
							warningline.setY(neonline.getY()+24);
							neonline.physPredate(MaPhys.multiplier);
							warningline.physPredate(MaPhys.multiplier);
							// The Down bubble and the shot are queued in toRemove2 for
							// laserRemove.
							toRemove2.clear();
							toRemove2.add(bb);
							toRemove2.add(bubbleShot);
							wasLaser = true;
						}
					}
				}

				else if(bb.btype == SBType.Ice) {
					neighbourChangeTo(b,bb,SBType.Ice);
				}

				// A group of three is needed. enough is set by a second matching neighbour, or by
				// a matching neighbour that has another match of its own.
				if (!abort)
				if (isTheSameType(bb.btype, t, false)) {
					if (almostEnough) {
						enough = true;
					}
					if (checkIfHasAnotherNeighbour(b, bb, t)) {
						enough = true;
					}
					almostEnough = true;
				}
			}
		}
		if (b != null)
			if(b.body != null)
			if(bubbleHit != null)
			if(
					!(b.btype == SBType.NeonLine)
				&&		
					!(b.btype == SBType.WarningLine)
			)
			phys.joinByDistanceWithAngleLimit(bubbleHit.body, b.body,
					(bubbleHit.getWidth() + b.getWidth()) / 2, false, (bubbleHit.getWidth() + b.getWidth()) / 2, (state.type == 0));

		if (wasLaser)
			laserRemove(b);
		wasLaser = false;

		if (enough) {
			earnedPoints = 0;
			earnedCount = 0;
			toRemove.clear();
			toRemove.add(b);
			findToRemove(b, t);
			if (bubbleHit != null)
				if (isTheSameType(bubbleHit.btype, t, false)) {
					findToRemove(bubbleHit, t);
				}

			int i;

			int points = pointsPerRound;
			for (i = 0; i < toRemove.size; i++) {
				c = toRemove.get(i);
				removeBubble(c, 0, i * 2, points, 20);
			}
			if (wasLaser)
				laserRemove(b);
			if (toRemove.size > 4) {
				MaApp.playSound("star2.ogg", 0.2f);
			} else
				MaApp.playSound("star.ogg", 0.2f);
			// i equals toRemove.size here.
			findLooseAndRemove(i, points);
			toRemove.clear();


			updatePoints(earnedPoints);
			animateScore("+"+earnedPoints,earnedPoints,b.getX(),b.getY(),new Color(1,1,1,1),0.6f);
			nextPointsPerRound();
		} else
			pointsPerRound = 5;
		findLooseAndRemove(0, 0);
		recalculateMines();
		recalculatePositions();
	}

	/**
	 * Removes everything queued in toRemove2. earnedPoints is reset first so the popup shows only
	 * this batch.
	 */
	public void laserRemove(SBBubble b) {
		earnedPoints = 0;
		earnedCount = 0;
		int points = pointsPerRound;
		for (int j = 0; j < toRemove2.size; j++) {
			SBBubble c = toRemove2.get(j);
			removeBubble(c, 0, j * 2, points, 20);
		}
		findLooseAndRemove(30, points);
		updatePoints(earnedPoints);

		animateScore("+"+earnedPoints,earnedPoints,b.getX(),b.getY(),new Color(1,1,1,1),0.6f);

		nextPointsPerRound();
	}

	/**
	 * c must have a body. Collects the non-Mine bubbles jointed to c into toRemove2, but only
	 * bodies whose user data is an SBPUData wrapping an SBBubble.
	 */
	public void removeLinked(SBBubble c, Array<SBBubble> tr) {
		Array<JointEdge> a;
		a = c.body.getJointList();
		int count = a.size;
		JointEdge e;
		for (int i = 0; i < count; i++) {
			e = a.get(i);
			SBPUData d1 = (SBPUData)e.other.getUserData();
			if (d1 != null)
				if (d1.object instanceof SBBubble) {
					SBBubble t = (SBBubble) d1.object;
					if (t.btype != SBType.Mine) {
						toRemove2.add(t);
					}
				}
		}
	}

}
