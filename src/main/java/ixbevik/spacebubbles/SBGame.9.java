package ixbevik.spacebubbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.ActionMoveFromTo;
import ixbevik.lib.ActionSwapRegion;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;

public class SBGame extends MaPhysScreen {
	static float multi=1;
	
	SBBubble first;
	SBBubble hit;
	SBBubble neonline;
	
	MaImage redstar;
	
	SBBubble warningline;
	
	Group grGame;
	SBState state;
	
	Array<SBBubble> bubbles;
	Array<SBSpider> spiders;
	
	Array<SBAttached> attachable;
	Array<SBStar> stars;
	Array<SBCosmonaut> cosmonauts;
	Array<SBBubble> timed;
	Array<SBBubble> magnetics;
	Array<SBBubble> changlings;
	Array<SBBubble> meteors;
	Array<SBBubbleMovable> movable;
	
	float undoUnMove;
	
	
	boolean slowdevice; // set once frames keep being dropped
	
	int goldstars;
	
	Group grLevel; // level group that gets scrolled
	boolean challengemode;

	boolean newRedTape;
	
	MaImage star[];

	public boolean pause;
	
	MaImage line;
	boolean grown;
	
	
	int lastDropped;
	
	int ndropped;
	int slow;
	
	boolean removeCosmonautSounded;
	
	Array<SBBubble> toRemove;
	int endRow;
	int countChanged;
	long time;
	Array<SBLight> lights;
	boolean isStillTouching;
	SBApp ap;
	
	@Override
	public void actionPredatePhys() {		
	}
	
	@Override
	public void actionUpdatePhys() {
		
		if (grGame!=null) {
			for (Actor a : grLevel.getChildren()) {
				if (a instanceof MaPhysImage) {
					MaPhysImage o = (MaPhysImage) a;
					o.physUpdate(MaPhys.multiplier);
				}
			}
		}
	}
	
	public void destroyStar() {
		
		
		// No star is lost in episode -3, in challenge mode, or outside the "game" round.
		if ((state.episode == -3)||(challengemode==true))
			return;
		if (!round.equals("game"))
			return;
		for (SBStar s: stars) {
			removeStar(s,false);
		}
		
		endRow=0;
		
		MaApp.playSound("bad.ogg",0.3f);
		
		
		// The current Y is kept in type so undestroyStar can put the star back after its fall.
		redstar.type = (int) (redstar.getY());
		redstar.addAction(Actions.parallel(
				Actions.alpha(0, 30, Interpolation.linear),
				Actions.moveBy(0, -100, 30, Interpolation.linear),
				Actions.rotateBy(360, 30, Interpolation.linear)
				));
		
		
		// Each call removes one star, from the highest; at 0 stars nothing more is animated.
		if (state.stars==3) {
			state.stars=2;
			star[2].addAction(Actions.parallel(
				Actions.alpha(0, 30, Interpolation.linear),
				Actions.moveBy(0, -100, 30, Interpolation.linear),
				Actions.rotateBy(360, 30, Interpolation.linear)
				));
			return;
		}
		if (state.stars==2) {
			state.stars=1;
			star[1].addAction(Actions.parallel(
					Actions.alpha(0, 30, Interpolation.linear),
					Actions.moveBy(0, -100, 30, Interpolation.linear),
					Actions.rotateBy(360, 30, Interpolation.linear)
					));
			return;
		}
		if (state.stars==1) {
			state.stars=0;
			star[0].addAction(Actions.parallel(
					Actions.alpha(0, 30, Interpolation.linear),
					Actions.moveBy(0, -100, 30, Interpolation.linear),
					Actions.rotateBy(360, 30, Interpolation.linear)
					));
		}
		
	}
	
	public void undestroyStar() {
		// Finishes any pending fall or fade before the position is reset.
		redstar.act(1000);
		redstar.setX(10);
		redstar.setY(redstar.type);
		redstar.addAction(Actions.alpha(1, 30, Interpolation.linear));
	}
	
	
	/// add linewidth, extend line etc
	public void restoreLine(boolean full, float step) {
		grown=false;
		// A full reset happens without the newer red tape, on request, or after a lost star;
		// otherwise the line grows by step, capped at 800.
		if ((newRedTape==false)||(full)||(state.starDestroyed)) {
			state.linewidth=800f;
		
			if (state.starDestroyed) {
				undestroyStar();
			}
			state.starDestroyed = false;
			
							
		} else {
			state.linewidth+=step;
			if (state.linewidth>800)
				state.linewidth=800;
		}
		
	}
	
	
	@Override
	public void actPhys(int dropped) {
		if (frame == frameToActivatePhysics) {
			actionStartPhys();
		}
		
		
		if (phys != null) {
			
			
			isStillTouching=false;
			
			
			if (dropped==0) {
				actionPredatePhys();
				phys.tick(phTime, phVelocity, phPosition);
				actionUpdatePhys();
				lastDropped=0;
			} else {
				actionPredatePhys();
				phys.tick(phTime, phVelocity, phPosition);
				actionUpdatePhys();
				// lastDropped counts consecutive updates with dropped frames; both branches step
				// the world the same way.
				lastDropped++;
			}
			
			phys.clearForces();
			// If nothing set isStillTouching during this tick, neonStoppedTouching is called.
			if (!isStillTouching) {
				
				neonStoppedTouching();
			}
			
			
		}
	}
	
	/**
	 * Method 0 gives 4 colours, method 1 gives 6, and any other value returns Rainbow.
	 */
	public SBType getRandomType(int method) {
		
		SBType t = SBType.Rainbow;
		
		if (method==0) {
			switch ((int)(Math.random()*4)) {
			case 0: t=SBType.Blue; break;
			case 1: t=SBType.Red; break;
			case 2: t=SBType.Orange; break;
			case 3: t=SBType.Green; break;
			}
		} else
		if (method==1) {
			switch ((int)(Math.random()*6)) {
			case 0: t=SBType.Blue; break;
			case 1: t=SBType.Red; break;
			case 2: t=SBType.Orange; break;
			case 3: t=SBType.Green; break;
			case 4: t=SBType.Pink; break;
			case 5: t=SBType.Grey; break;
			}
		}
		
		return t;
	}
	
	public void saveThatPaid(int value) {
		int p = ap.loadIntWithSum("savepaid2",0);
		p+=value;
        ap.saveIntWithSum("savepaid2", p);
		
	}
	
	
	
	
	@Override
	public void update(long frame, int dropped) {
		
		// ndropped counts consecutive updates with more than 3 dropped frames; one smoother update
		// resets it.
		if (dropped>3) ndropped++; else ndropped=0;
		if ((!slowdevice)&&(ndropped==10)) {
			slow++; ndropped=0;	
			if (slow>10) {
				slowdevice=true;
				setSlowDevice();
			}		
		} else slow=0;
			
		time=0;
		super.update(frame,dropped);
		
		if (dropped==0)
			for(SBLight l: lights) l.update();
		
		
		for (SBBubbleMovable b : movable) {
			if (b.body!=null) {
				if (b.speed!=0) {
					b.setX(b.getX()+b.speed);
					// Reverses at startX and endX, then syncs the body to the new X.
					if ((b.speed<0)&&(b.getX()<b.startX)) b.speed*=-1; else
					if ((b.speed>0)&&(b.getX()>b.endX)) b.speed*=-1; 
				b.physPredate(MaPhys.multiplier);
				}
			}
			if (b.getY()<180)
				b.life = -1;			
			// -100 marks the bubble as handled, so the fade and removal start only once.
			if (b.life==-1) {
				b.life = -100;
				if (b.body!=null) b.body.setActive(false);
				b.speed=0;
				b.body = null;
				b.clearActions();
				b.addAction(Actions.sequence(Actions.alpha(0f, 40f),Actions.removeActor()));
				b.addAction(Actions.sequence(Actions.scaleTo(2,2,10),Actions.scaleTo(0.9f,0.9f,10),Actions.scaleTo(1.1f,1.1f,10),Actions.scaleTo(1f,1f,10)));
			}
		}
		
		if ((frame%240==0)&&(redstar!=null)&&(redstar.getY()<500)) {
			undestroyStar();
		}
		
		if ((!pause)&&(state!=null)&&(!state.finished)&&(!state.pausedForRound)) {
			
			// Timed bubbles tick once every 60 updates.
			if (frame%60==2) {
				for (SBBubble b : timed) {
					b.tick(this);
				}
			}
			
			if (state.episode==-3) state.speed=0;
			
			// The line only shrinks while a shot is ready and the shot bubble is idle, with no
			// body and no actions.
			if ((state.mayShoot)&&(first!=null)&&(first.body==null)&&(first.getActions().size==0))
				state.linewidth-=state.speed;
			if (line!=null) {
				
				// Width 800 gives red 1.0 and green 0.2; width 400 gives 0.8 and 0.1; width 0
				// gives 0.6 and 0. Blue follows endRow/8.
				float red = 0.6f + state.linewidth/800f*0.4f;
				
				float green = state.linewidth/800f*0.2f;
				
				float blue = endRow/8f;
				
				line.getColor().r = red; line.getColor().g = green; line.getColor().b = blue;
				
				if (state.stars>0) {
					if (state.linewidth<0) {
						state.linewidth=0;
						// grown limits spider growth to once until restoreLine resets it.
						if (challengemode&&!grown)
							{ growSpiders(true); grown=true; }
					}
					
					// starDestroyed makes this fire once per empty line, until restoreLine clears
					// it.
					if ((!state.starDestroyed)&&(state.linewidth<=0)) {
						state.starDestroyed=true;
						destroyStar();						
					}
				} else {
					state.linewidth=0;
				}
				line.setWidth(state.linewidth);
			}
			
			// About a 0.3% chance per update; each axis gets a force in [-2000, 2000).
			if (Math.random()>0.997f) {
				for (SBBubble b : meteors) {
					if ((b.body!=null)&&(b.type<10)&&(b.type!=2)) {
						b.body.applyForceToCenter((float)(Math.random()*4000-2000),(float)(Math.random()*4000-2000), true);  
					}
				}
			}
			
			for (SBBubble b : magnetics) {
				if ((b.body!=null)&&(!state.noMagneticsForRound)) {
				
					if (b.type==2) {
						// A rotator fires when the shot bubble is within 220 and kicks it with up
						// to 5000 per axis.
						if ((first!=null)&&(first.body!=null)&&(b.btype==SBType.Rotator)&&(b.body!=null)&&(first.dstc(b)<220)) {
							MaApp.playSound("fan.ogg",1f);
							float fx = 10000f*(float)(Math.random()-0.5);
							float fy = 10000f*(float)(Math.random()-0.5);
							b.setOrigin(b.getWidth()/2, b.getHeight()/2);
							b.addAction( Actions.sequence(Actions.rotateBy(360, 180),Actions.rotateBy(360, 180)));
							b.addAction( Actions.sequence(Actions.color(new Color(1,0,1, 1), 180),Actions.color(new Color(1,0,1, 0.7f), 180),Actions.color(new Color(1,1,1, 1.0f), 100)));
							b.getColor().a = 0.6f;
							first.body.applyForceToCenter(fx,fy, true);
							// Type doubles as a cooldown for a rotator: 460 counts down by one per
							// update to 3, which restores full white and re-arms it at 2, so it
							// fires again no sooner than about 457 updates later.
							b.type = 460;
							drawForceField(b,first.dstc(b)*1.1f);
						}
					} else {
						if (b.type==3) {
							b.getColor().a=1f;
							b.getColor().r=1f;
							b.getColor().g=1f;
							b.getColor().b=1f;
							b.type=2;
						} else {
							
							if (b.type>2) b.type--; else {
							
								boolean wasFirst=false;
								// This local multi shadows the static field of the same name; -1
								// makes type 1 repel and type 0 attract.
								float multi=1;
								if (b.type==1) multi=-1;
								for (SBBubble b2: bubbles) {
									if ((b2.body!=null)&&(b2!=b)&&(b2!=first)) {
										// Inverse-square pull: 10*multi/d/d. Outside challenge
										// mode the share per magnet is averaged with the full
										// force, e.g. with 2 magnets (f/2+f)/2 = 0.75f; in
										// challenge mode it is f/2.
										float force = 10f*(multi/(b.dst(b2))) / b.dst(b2);
										if (challengemode) {
											force /= magnetics.size;
										} else force = (force/magnetics.size + force)/2;
										
										if ((b2==first)&&(multi>0)) {
											wasFirst=true;
											b2.body.applyForceToCenter(b.body.getWorldCenter().sub(b2.body.getWorldCenter()).scl(1000*force),true);
										} else {
											b2.body.applyForceToCenter(b.body.getWorldCenter().sub(b2.body.getWorldCenter()).scl(300*force),true);
										}
									}
								}
								
								if ((!wasFirst)&&(first!=null)&&(first.body!=null)) {
									SBBubble b2=first;
									// The shot bubble gets a much stronger push: 1000*1000/d/d
									// when attracted, -200*1000/d/d when repelled.
									if (multi<0) multi=-200;
									else multi=1000;
									float force = 1000f*(multi/(b.dst(b2))) / b.dst(b2);
									if (challengemode) {
										force /= magnetics.size;
									} else force = (force/magnetics.size + force)/2;
									
									b2.body.applyForceToCenter(b.body.getWorldCenter().sub(b2.body.getWorldCenter()).scl(force),true);
								}
							}
							
							}
						}
				}
			}
	   	
		}
		if (challengemode) {
			for (int i=0;i<cosmonauts.size;i++) {
				SBCosmonaut b = cosmonauts.get(i);
				b.update();
			}
			for (int i=0;i<spiders.size;i++) {
				SBSpider b = spiders.get(i);
				b.update();
			}
		} 
		
		for (int i=0;i<attachable.size;i++) {
			SBAttached b = attachable.get(i);
			b.update();
		}
		
		for (int i=0;i<stars.size;i++) {
			SBStar b = stars.get(i);
			b.update();
		}
		
		// Caps speed at 60 and keeps direction: a speed of 120 is scaled by 0.5.
		if ((first!=null)&&(first.body!=null)&&(first.body.getLinearVelocity().len()>60f)) {
			first.body.setLinearVelocity(first.body.getLinearVelocity().scl(60f/first.body.getLinearVelocity().len()));
		}
		
		
		// The stage advances by 1 per update, so every action duration in this class counts
		// updates, not seconds: a fade of 30 takes 30 updates.
		stage.act(1f);
		state.framesUpdated++;
		
		
		if (round.equals("game")) {
			doMoveYBy();
		}
		
		removeCosmonautSounded=false;
		
		// In arcade mode both lines move at state.arcade speed only while the shot bubble is idle.
		if ((neonline!=null)&&(state.arcade!=0)&&(state.mayShoot)&&(first!=null)&&(first.body==null)&&(first.getActions().size==0)&&(neonline.body!=null)) {
			neonline.body.setLinearVelocity(0,state.arcade);
			warningline.body.setLinearVelocity(0,state.arcade);
		}
		
		BubbleStore.storeUpdate(this, ap);
		
		
	}
	public void updateGems(int i) {
		goldstars+=i;
		starsSave();
		MaApp.playSound("pong.ogg");
		saveThatPaid(i);
		ap.order(":Added "+i+" stars!");
	}
	float moveYBy;
	
	public void doMoveYBy() {
		// A leftover offset under 5 either way is dropped. Otherwise the level moves 1 unit per
		// update, so 12 moves 8 units (12 down to 4) and then stops.
		if ((moveYBy!=0)&&(moveYBy<5)&&(moveYBy>-5)) moveYBy=0;
		if (moveYBy>0) { moveYBy-=1; moveLevel(1); } else {
			if (moveYBy<0) { moveYBy+=1; moveLevel(-1); }
		}
		
	}
	
	public void drawForceField(final SBBubble b, final float r) {
		SBBubble e = (SBBubble)addElement(grLevel, getPoolBubble(),"bubble-rotator",(int)b.getX(), (int)b.getY(), false);
		e.setWidth(b.getWidth());
		e.setHeight(b.getHeight());
		e.setOriginX(b.getWidth()/2);
		e.setOriginY(b.getHeight()/2);
		e.getColor().a=0.4f;
		// The ghost is scaled to r: r 220 on a width of 40 gives 5.5.
		e.addAction(Actions.scaleTo(r/b.getWidth(), r/b.getWidth(), 1f, Interpolation.bounceIn));
		e.addAction(Actions.sequence(Actions.alpha(0,60, Interpolation.bounceOut),Actions.removeActor()));
	}
	
	public void moveLevel(float value) {
		if ((state.episode==-3)||(grLevel==null)) return;
		for (Actor a : grLevel.getChildren()) {

			a.setY(a.getY() + value);

			if (a instanceof MaPhysImage) {
				MaPhysImage o = (MaPhysImage) a;
				o.physPredate(MaPhys.multiplier);
			}
			// Running from-to moves keep absolute targets, so they are shifted too; without this
			// they would pull actors back to the old position.
			if (a.getActions().size > 0) {
				updateFromToActionsY(a.getActions(), value);
			}
		}
		undoUnMove += value;

		fixNeonLinePosition();

	}

	public void updateFromToActionsY(Array<Action> actions, float value) { // shifts move actions, also nested ones
		for (int i = 0; i < actions.size; i++) {
			Action ac = actions.get(i);

			// A repeat's inner action is handled as a single action, so only sequences are
			// searched recursively.
			if (ac instanceof RepeatAction) {
				updateFromToActionY(((RepeatAction) ac).getAction(), value);
			} else if (ac instanceof SequenceAction) {
				updateFromToActionsY(((SequenceAction) ac).getActions(), value);
			} else
				updateFromToActionY(ac, value);

		}
	}

	public void updateFromToActionY(Action action, float value) {		
		// ActionMoveFromTo keeps its start and end positions, so they are shifted too
		if (action instanceof ActionMoveFromTo) {
			ActionMoveFromTo ac2 = (ActionMoveFromTo) action;
			// The shift is value minus both group offsets, e.g. value 1 with both groups at y 0
			// gives 1.
			ac2.endY += (value - grLevel.getY()-grGame.getY());
			// A startY of Integer.MAX_VALUE is left unchanged.
			if (ac2.startY != Integer.MAX_VALUE) {
				ac2.startY += (value - grLevel.getY()-grGame.getY());
				
			}
			
		}
	}

	
	public void snapToGrid(SBBubble b, boolean onlyHex) {		
		float mindys = 99999999999999f;
		Vector2 mince = new Vector2();
		
		Vector2 cen2 = new Vector2(b.getX(),b.getY());
		for (int j = 0; j<bubbles.size; j++) {
			SBBubble hit = bubbles.get(j);
			if ((hit.body != null) && (hit != b)) {
				Vector2 cen = new Vector2(hit.getX(), hit.getY());
			
				
				// Candidate spots sit one average width from a nearby bubble: 6 hex spots, plus
				// straight up and down when onlyHex is false. With widths of 40, only bubbles
				// within 60 are used.
				float dist = (b.getWidth() + hit.getWidth()) / 2f;
				if (cen2.dst(cen)>dist*1.5f) continue;
				int ile = 6;
				if (!onlyHex) ile = 8;
				for (int i=0; i< ile; i++) {
					cen.set(hit.getX(),hit.getY());
					
					switch (i) {
					case 0: cen.x+=dist; break;
					case 1: cen.x-=dist; break;
					
					case 2: cen.x+=dist/2; cen.y += dist; break;
					case 3: cen.x-=dist/2; cen.y += dist; break;
					case 4: cen.x+=dist/2; cen.y -= dist; break;
					case 5: cen.x-=dist/2; cen.y -= dist; break;
					
					case 6: cen.y-=dist; break;
					case 7: cen.y+=dist; break;					
					}

					// Spots that would put the bubble fully off the 0..800 width are skipped.
					if ((cen.x + b.getWidth()/2 < 0) || (cen.x - b.getWidth()/2 > 800))
						continue;
					
					float d = cen.dst(cen2);
					if (d < mindys) {
						for (int jj=0; jj< bubbles.size;jj++) {
							SBBubble c = bubbles.get(j);
							if ((c.dst(b)<dist*0.5f)) {
								
							}
						}

						mince.set(cen);
						mindys=d;
					}
					}
				}
			}				
		
        b.setPosition(mince.x,mince.y);
        
        
        b.physPredate(MaPhys.multiplier);
        
        if (b.body!=null)
        	b.body.setLinearVelocity(new Vector2(0,0));
        
	}

	/**
	 * Unlike changeBubbleTo, this drops running actions first. The region and type switch at the
	 * half-turn.
	 */
	public void changeBubbleToFast(SBBubble b, SBType type) {
		b.setOriginX(b.getWidth()/2);
		b.setOriginY(b.getHeight()/2);
		b.clearActions();
		b.addAction(Actions.sequence(
				Actions.rotateBy(180f,10),
				ActionSwapRegion.theAction(getRegion(BubbleHelper.getTypeName(type))),
				ChangeType.theAction(type),
				Actions.rotateBy(180f,10)
				));
	}
	public void changeBubbleTo(SBBubble b, SBType type) {
		// Neon lines, warning lines and mines never change type.
		if ((b.btype==SBType.NeonLine)||(b.btype==SBType.WarningLine)||(b.btype==SBType.Mine))
			return;
		if ((type == SBType.Ice)&&(changlings.contains(b,false)))
			changlings.removeValue(b,false);
		b.setOriginX(b.getWidth()/2);
		b.setOriginY(b.getHeight()/2);
		b.addAction(Actions.sequence(
				Actions.rotateBy(180f,10f),
				ActionSwapRegion.theAction(getRegion(BubbleHelper.getTypeName(type))),
				ChangeType.theAction(type),
				Actions.rotateBy(180f,10f)
				));
	}
	
	public void cascadeChangeTo(SBBubble b, SBType type, SBType what) {
		cascadeChangeTo(b,type,what,false);
	}
	public void cascadeChangeTo(SBBubble b, SBType type, SBType what, boolean immediately) {
		if ((b.btype==SBType.Mine)||(what==SBType.Mine)||(what==SBType.NeonLine)||(what==SBType.WarningLine)||(b.btype==SBType.NeonLine)||(b.btype==SBType.WarningLine))
			return;
		
		changeBubbleTo(b,type);
		// Only plain colours count toward countChanged.
		if ((type==SBType.Red)||(type==SBType.Green)||(type==SBType.Blue)||(type==SBType.Orange)||(type==SBType.Pink)||(type==SBType.Grey)) {
			countChanged++;
		}
		// Without immediately, btype changes only when the ChangeType action runs.
		if (immediately) b.btype = type;
		
		// toRemove stops revisiting; it is never cleared here, so entries from earlier calls also
		// block the flood. Recursion depth grows with cluster size.
		toRemove.add(b);
		for (int j = 0; j<bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if ((!toRemove.contains(c, false))&&(c.btype==what)&&(isNeighbour(b,c))) {
					MaApp.playSound("crack.ogg");
					cascadeChangeTo(c,type,what,immediately);					
		
		}
	}
	}
	
public void neighbourChangeTo(SBBubble b, SBBubble d, SBType type) {
		
		
	if ((b.btype==SBType.NeonLine)||(b.btype==SBType.WarningLine)||(d.btype==SBType.NeonLine)||(d.btype==SBType.WarningLine))
			return;
	

	
	MaApp.playSound("ice.ogg");
	
		changeBubbleTo(b,type);
		
		toRemove.add(b);
		for (int j = 0; j<bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if ((!toRemove.contains(c, false))&&(isNeighbour(d,c))&&(c.btype!=SBType.Mine)&&(c.btype!=SBType.Ice)) {
					MaApp.playSound("crack.ogg");  // play sound here, only once
					// At most one neighbour of d is changed.
					changeBubbleTo(c,type);
					return;
				
		
		}
	}
	}
	
	public void extremeAnim(SBBubble b) {
		
		b.setOriginCenter();
		b.addAction(Actions.sequence(
				Actions.alpha(0,10),
				Actions.alpha(1,10),
				Actions.alpha(0,10),
				Actions.alpha(1,10),
				Actions.alpha(0,10),
				Actions.alpha(1,10)				
				));
		b.addAction(Actions.sequence(
				Actions.scaleTo(4,4,10),
				Actions.scaleTo(1,1,10),
				Actions.scaleTo(2,2,10),
				Actions.scaleTo(1,1,10),		
				Actions.scaleTo(1.4f,1.4f,10),
				Actions.scaleTo(1,1,10)		
				));
		
	
}
	
	
}
