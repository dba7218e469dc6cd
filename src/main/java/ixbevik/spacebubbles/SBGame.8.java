package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaButtonPrefs;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen {

	static float multi = 1.0f;
	static float ballScale = 0.5f;
	MaButton[] buttons;
	SBBubble first;
	MaImage logo;
	SBBubble second;
	MaText textBubbles;
	Group grMainScreen;
	Group grShooter;
	Array<SBBubble> bubbles;
	Array<SBBubble> restorebubbles;
	Vector2 ballspeed;
	long frameShotLost;
	public boolean pause;
	Array<SBLight> lights;
	SBBubble bubbleHit;
	boolean shotHit;
	
	SBState state;
	Array<SBType> availabletypes;
	
	Group grGame, grSecond, grLevel; 
	SBApp ap;
	
	public void drawMainScreen() {
		loadBack(0); state.mayShoot = false;  
		ap.order("adstobottom");
		round="mainscreen";
		
		clearToFront(grMainScreen); clearGroup(grGame); clearGroup(grSecond);
		
		addBlinkingStars(grMainScreen);
		
		// Logo: fades in over 20, bounces to full scale over 50, then pulses forever after a delay
		// of 60.
		logo = (MaImage)addElement(grMainScreen, new MaImage(), "logo", 0, 0, true);
		logo.posToTop(135); logo.posToXCenter();
		logo.addAction(Actions.sequence(Actions.alpha(0.0f,0.0f),Actions.alpha(1.0f,20.0f)));
		logo.addAction(Actions.sequence(Actions.scaleTo(0.0f,0.0f),Actions.scaleTo(1.0f,1.0f,50.0f,Interpolation.bounceOut)));
		logo.addAction(Actions.sequence(Actions.delay(60.0f),Actions.forever(Actions.sequence(Actions.scaleTo(1.0f,1.0f,60.0f),Actions.scaleTo(1.0f,1.1f,60.0f,Interpolation.bounceOut)))));
		
		if (hasStore()) loadSVGScreen("interface/main.svg",grMainScreen);
		
		MaButtonPrefs prefs = new MaButtonPrefs();prefs.back="button"; prefs.x = 145; prefs.y = 618; prefs.jumpx = 0.0f; prefs.jumpy = -1.1f; prefs.textSizeX = 1.0f; prefs.textSizeY = 1.0f;
		prefs.textX = 0; prefs.textY = 5; prefs.textAlign = 1;
		prefs.color = new Color(1.0f,1.0f,1.0f,1.0f); prefs.font = font;
		
		ap.order("buy:checkads");
		if (MaApp.system == MaSystem.iOS && MaApp.premium) {
			buttons = new MaButton[4]; prefs.jumpy = -1.7f; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "Help", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "More games", 3, prefs);			
		} else
		if (MaApp.system == MaSystem.iOS) {
			buttons = new MaButton[5]; prefs.jumpy = -1.7f; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "Remove Ads", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "Help", 3, prefs);buttons[4] = addButton(grMainScreen, new MaButton(), "More games", 4, prefs);			
		} else
		if (MaApp.system == MaSystem.NokiaX) {
			buttons = new MaButton[4]; prefs.jumpy = -2.2f; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); 
			buttons[2] = addButton(grMainScreen, new MaButton(), "Help", 2, prefs);buttons[3] = addButton(grMainScreen, new MaButton(), "Exit", 3, prefs);						 			
		} else 
			if (ap.getIAnswer()==1 && hasStore()) {
			buttons = new MaButton[6]; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "More games", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "Remove Ads", 3, prefs);buttons[4] = addButton(grMainScreen, new MaButton(), "Help", 4, prefs);
			buttons[5] = addButton(grMainScreen, new MaButton(), "Exit", 5, prefs);						
		} else {
			buttons = new MaButton[5]; prefs.back = "buttonspecial";buttons[0] = addButton(grMainScreen, new MaButton(), "New Game", 0, prefs);
			prefs.back="button"; buttons[1] = addButton(grMainScreen, new MaButton(), "Options", 1, prefs); buttons[2] = addButton(grMainScreen, new MaButton(), "More games", 2, prefs);
			buttons[3] = addButton(grMainScreen, new MaButton(), "Help", 3, prefs);buttons[4] = addButton(grMainScreen, new MaButton(), "Exit", 4, prefs);			
		}
		
		
		for (int i=0;i<buttons.length;i++)  {
			animateFromSide(buttons[i],i*10+10,40,i*40+650,Interpolation.exp10);
			// The text gets the same values as its button so both move together.
			animateFromSide(buttons[i].text,i*10+10,40,i*40+650,Interpolation.exp10);
		}
		
		drawStarCount(grMainScreen);
	}
	
	public void moveShooter(float angle) {
		
		// Advancing by 100 completes the previous rotate sequence (5+50+5 = 60) before a new one
		// starts.
		grShooter.act(100.0f);
		grShooter.addAction(Actions.sequence(Actions.rotateTo(-90.0f+angle,5.0f),Actions.delay(50.0f),Actions.rotateTo(0.0f,5.0f)));
	}
	
	/**
	 * Vector2.angle() gives 0 to 360 degrees counterclockwise from the right. The aim is clamped
	 * to 20..160. 160..250 (left and down-left) snaps to 160, and above 250 (down-right) snaps to
	 * 20. So 200 gives 160 and 300 gives 20. Returns 0 when there is no first bubble.
	 */
	public float calculateAngle() {
		float angle = 0.0f;
		if (first==null) return 0.0f;
		// ballspeed is reused here as the aiming vector
		ballspeed.set(touch.x-400.0f, touch.y-first.getY());
		angle = ballspeed.angle();
		//fix angle
		if (angle<20) angle = 20;
		if (angle>160 && angle<250) angle = 160;
		else if (angle>160) angle = 20;
		return angle;
	}
	
	/**
	 * Rotates the rest spot (370,150) about the pivot (half screen width, 75) by angle-90. At
	 * angle 90 there is no rotation and the bubble stays at its rest spot. Centre offsets convert
	 * between top-left and centre before and after the rotation.
	 */
	public void updateFirstBallPosition(float angle) {
		// 0 = right, 90 = up
		if (first==null) return;
		float w = MaApp.width/2.0f;
		float h = 75.0f;
		Vector2 pos = new Vector2(370.0f-w+first.getWidth()/2,150.0f-h+first.getHeight()/2);
		pos.rotate(angle-90.0f);
		first.setPosition(pos.x+w-first.getWidth()/2, pos.y+h-first.getHeight()/2);
		
	}

	public void doShoot() {
		
		if (video!=null) video.addAction(Actions.fadeOut(20.0f));
		// No shot before physics activates or after the round is finished.
		if (state.finished || frame <= frameToActivatePhysics) return;
		
		startSavingForUndo();
		// Helper line segments fade out one after another, starting after a delay of i*2+10.
		for (int i=0;i<helperSize;i++) {
			if (helperLine[i]!=null) helperLine[i].addAction(Actions.sequence(Actions.delay(i*2+10),Actions.alpha(0.0f,10.0f)));
		}
		restorebubbles.clear();
		bubbleHit = null;
		// Marks a frame 300 frames after the shot.
		frameShotLost = frame+300;
		pause = false;
		// The bubble moves from grGame to grLevel before its body is created.
		SBBubble b = first; if (b==null) return; grGame.removeActor(b); grLevel.addActor(b);
		restoreLine(false,0);
		
		
		state.pausedForRound = false;shotHit = false;
		
		state.mayShoot =false; float angle = calculateAngle();

		updateFirstBallPosition(angle);
		float mass = 1.0f;
		// Size rules apply in order, and later ones win. Episode 8 forces 100 only when bubblesize
		// is 0. Episode 10 forces 86.667. A nonzero bubblesize overrides both, with mass = size/60
		// (90 gives 1.5), except the fixed masses for 100, 75, 60 and 50.
		if (state.episode==8) { if (state.bubblesize==0) { b.setWidth(100.0f);  b.setHeight(100.0f); } mass = 0.5f; }
		else if (state.episode==10) {  b.setWidth(86.667f);  b.setHeight(86.667f);  mass = 0.5f; }
		if (state.bubblesize!=0)  { b.setWidth(state.bubblesize);  b.setHeight(state.bubblesize); mass = state.bubblesize/60.0f; }
		if (state.bubblesize==100) mass = 0.5f; else if (state.bubblesize==75) mass = 0.85f; 
		else if (state.bubblesize==60) mass = 1.0f; else if (state.bubblesize==50) mass = 1.0f;

		float x = b.getX()+b.getWidth()/2, y = b.getY()+b.getHeight()/2;
		float r = b.getWidth()/2;
		
		// The physics radius is ballScale times the drawn radius: width 60 gives r 30 and a body
		// radius of 15.
		b.body = MaPhys.addCircle(x, y, ballScale*r, mass, 0.0f);
		
		// Without a body the shot stops here. The bubble count is not decremented and mayShoot
		// stays false.
		if (b.body==null) return;
		
		
		b.body.setGravityScale(0.0f);
		// A Mine bubble gets a static body.
		phys.setStatic(b.body,b.btype==SBType.Mine);
		b.body.setAngularDamping(2.0f); b.body.setLinearDamping(10.0f); b.body.setActive(true);
		
		b.body.setUserData(new SBPUData(-1,b));
		// Bullet mode turns on Box2D continuous collision so the fast bubble does not tunnel
		// through thin bodies.
		b.body.setBullet(true);

		moveShooter(angle);
		
		int del=1;
		for (Actor a: grShooter.getChildren())  {
			a.clearActions();
			a.addAction(Actions.sequence(Actions.delay(del*2),Actions.scaleTo(1.2f, 1.2f,5.0f),Actions.scaleTo(1.0f, 1.0f,5.0f),Actions.scaleTo(1.1f, 1.1f,5.0f),Actions.scaleTo(1.0f, 1.0f,5.0f)));
			del++;
		}
		
		// Equal x and y, then setAngle, keeps the length at sqrt(2)*60*multiplier. With multiplier
		// 1 that is about 84.85, whatever the angle.
		ballspeed.x = MaPhys.multiplier*10.0f*6.0f;
		ballspeed.y = MaPhys.multiplier*10.0f*6.0f;
		ballspeed.setAngle(angle);
		
		b.clearActions();
		// Low damping, restitution 1 and zero friction let the bubble bounce off walls while
		// losing little speed.
		b.body.setLinearDamping(0.05f);
		b.body.setAngularDamping(0.05f);
		for (int i=0;i<b.body.getFixtureList().size;i++) {
			((Fixture)b.body.getFixtureList().get(i)).setRestitution(1.0f);
			((Fixture)b.body.getFixtureList().get(i)).setFriction(0.0f);
		}
		
		b.body.applyForceToCenter(ballspeed,true);
		// The count never goes below 0.
		state.bubbles--;if (state.bubbles<0) state.bubbles = 0;
		if (textBubbles!=null) textBubbles.setText(""+state.bubbles);
		
		
		// rr is the deviation from straight up. After clamping it lies in 0..70 and picks the
		// sound band.
		int rr = (int)Math.abs(angle-90.0f);
		if (rr<20) MaApp.playSound("blow0.ogg",0.5f);  
		else if (rr<35) MaApp.playSound("blow1.ogg",0.8f);
		  else if (rr<57) MaApp.playSound("blow3.ogg",0.8f);
		  else  MaApp.playSound("blow2.ogg",1.0f);
			
	} 
	
	public void switchNexts() {
		if (!state.mayShoot || first==null || second==null) return;
		// No swap while either bubble is still animating, so positions are never read mid-move.
		if (first.getActions().size!=0 || second.getActions().size!=0) return;
		SBBubble f = first;
		first = second;
		second = f;
		
		// The references are already swapped, so each bubble moves to where the other one
		// currently is.
		first.addAction(Actions.moveTo(second.getX(), second.getY(),10.0f)); 
		second.addAction(Actions.moveTo(first.getX(), first.getY(),10.0f)); 
		
	}
	
	public void drawSecondBall() {
		drawSecondBall(SBType.Mine);
	}
	
	SBType lastRandom;
	/**
	 * Composite types split into single colours: RedYellow about 67% Red and 33% Orange, GreenBlue
	 * 50/50, Rainbow 25% each. Math.random() is below 1, so the index is always below size. An
	 * empty list would throw.
	 */
	public SBType getRandomAvailable() {
		int rand = (int)(Math.random()*(availabletypes.size));
		
		SBType t = availabletypes.get(rand);
		
		if (t==SBType.RedYellow) {
			if (Math.random()>0.33f) t = SBType.Red; else t = SBType.Orange;
		} else if (t==SBType.GreenBlue) {
			if (Math.random()>0.5f) t = SBType.Green; else t = SBType.Blue;
		} else if (t==SBType.Rainbow) {
			double rand2 = Math.random();
			if (rand2>0.75f) t = SBType.Green; else if (rand2>0.5f) t = SBType.Blue; else if (rand2>0.25f) t= SBType.Orange; else t = SBType.Red;
		}
		// Only one re-roll on a repeat. It can land on the same type again, and it is not split
		// into single colours, so callers may still get RedYellow, GreenBlue or Rainbow.
		if (lastRandom==t) {
			rand = (int)(Math.random()*(availabletypes.size));
			t = availabletypes.get(rand);
		}
		lastRandom = t;
		return t;
	}
	
	public void drawSecondBall(SBType selectSpecialColor) {
		// Keeps getRandomAvailable from indexing an empty list.
		if (availabletypes.size==0) availabletypes.add(SBType.Orange);
		
		SBType t = getRandomAvailable();
		
		// Precedence, lowest to highest: random, then selectSpecialColor (Mine and null mean
		// none), then the one-shot startWith, then the scripted bubbleorder. Codes outside 0..10
		// leave the type unchanged.
		if (selectSpecialColor!=SBType.Mine && selectSpecialColor!=null) t = selectSpecialColor;
		if (t==SBType.RedYellow) {
			if (Math.random()>0.5f) t = SBType.Red; else t = SBType.Orange;
		} else if (t==SBType.GreenBlue) {
			if (Math.random()>0.5f) t = SBType.Green; else t = SBType.Blue;
		} else if (t==SBType.Rainbow) {
			double rand2 = Math.random();
			if (rand2>0.75f) t = SBType.Green; else if (rand2>0.5f) t = SBType.Blue; else if (rand2>0.25f) t= SBType.Orange; else t = SBType.Red;
		}
		
		if (state.startWith != -1) {	
		
		switch(state.startWith) {
		default: break;
		case 0: t = SBType.Blue; break;
		case 1: t = SBType.Red;break;
		case 2: t = SBType.Orange;break;
		case 3: t = SBType.Green;break;
		case 4: t = SBType.Rainbow;break;
		case 5: t = SBType.Rocket;break;
		case 6: t = SBType.Spawn;break;
		case 7: t = SBType.Atom;break;
		case 8: t = SBType.Fireball;break;
		case 9: t = SBType.Pink;break;
		case 10: t = SBType.Grey;break;
		}
		
		// startWith applies to a single bubble only.
		state.startWith = -1;
		}
		
		
		if (state.bubbleorder!=null && state.bubbleorder.length>state.count) {
			switch(state.bubbleorder[state.count]) {
			default: break;
			case 0: t = SBType.Blue; break;
			case 1: t = SBType.Red;break;
			case 2: t = SBType.Orange;break;
			case 3: t = SBType.Green;break;
			case 4: t = SBType.Rainbow;break;
			case 5: t = SBType.Rocket;break;
			case 6: t = SBType.Spawn;break;
			case 7: t = SBType.Atom;break;
			case 8: t = SBType.Fireball;break;
			case 9: t = SBType.Pink;break;
			case 10: t = SBType.Grey;break;
			}
			
			// count advances only while scripted entries remain.
			state.count++;
		}
		
		
		second = (SBBubble)addElement(grGame,new SBBubble(), t.getBubbleName(), 350, 0, false);
		second.setWidth(60.0f*multi); second.setHeight(60.0f*multi); second.btype = t;
		second.addAction(Actions.sequence(Actions.alpha(0.0f),Actions.alpha(1.0f,30.0f)));
		second.addAction(Actions.sequence(Actions.scaleTo(0.0f,0.0f),Actions.scaleTo(1.0f,1.0f,15.0f)));
		if (state.episode==7) {
			 Color c = BubbleHelper.getTypeColor(second.btype,state.episode);
			 // The light uses the bubble colour dimmed to 30%, fully opaque.
			 c.r*=0.3f; c.g*=0.3f; c.b*=0.3f; c.a = 1.0f;lights.add(new SBLight(rayHandler, second,  c, 10, 15.0f, true));
		}
	}
	
	public void moveSecondToFirst() {
		if (second==null) return;
		second.addAction(Actions.sequence(Actions.moveTo(370.0f, 150.0f, 30.0f)));
		// second still points at the same bubble until drawSecondBall replaces it.
		first = second;
		
	}
	
	

	int helperSize;
	MaImage[] helperLine;
	public void drawNextBalls() {
		
		drawNextBalls(0);
	}
	
	SBType nextForced;
	public void drawNextBalls(int mode) { // mode 0 = random, mode 1 = simple colors 
		
		SBType [] colors = new SBType[]{null, null}; if (mode==1) colors = findSimpleColors();
		// nextForced overrides colour slot 0, which is the next drawn bubble.
		if (nextForced!=null) colors[0] = nextForced;
		shotHit = false; MaApp.playSound("wood.ogg");
		// With no second bubble, both slots are filled: draw, promote to first, draw again.
		if (second==null) {
			drawSecondBall(colors[0]);
			moveSecondToFirst();
			drawSecondBall(colors[1]);
			
		} else {
			moveSecondToFirst();
			drawSecondBall(colors[0]);
		}
		state.mayShoot = true;
		int d = 0;
		for (Actor a: grShooter.getChildren()) { d++;
			a.clearActions(); a.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.95f,0.90f,d*2+5),Actions.scaleTo(0.90f,0.95f,d*2+5),Actions.scaleTo(0.95f,0.90f,d*2+5),Actions.scaleTo(0.90f,0.95f,d*2+5))));
		}
	}
	
	public void animateClicking(MaImage b) {
		// Advancing by 1000 finishes any pending click animation before the new squeeze is added.
		b.act(1000);
		b.addAction(Actions.sequence(Actions.scaleTo(0.9f,0.8f,10.0f),Actions.scaleTo(1.0f,1.0f,10.0f)));
	}
	
	public void hitOption(MaOption b) {
		// pos is incremented before update receives it.
		b.update(++b.pos);
		
		animateClicking(b);
	}

	MaImage video;
	boolean onceback;
	public void drawExitAd() {
		state.mayShoot = false;
		ap.order("adstobottom");
		round="code";
		clearGroup(grSecond); clearToFront(grSecond);
		clearGroup(grLevel);
		clearGroup(grShooter);
		clearGroup(grGame);
		clearGroup(grMainScreen);
		grGame.setY(0);
		drawTitle("Like puzzles?", grGame);
		loadSVGScreen("interface/exit.svg",grGame);
	
		
		drawOptionsButton();
		
		drawStarCount(grMainScreen);
	}
	
	/**
	 * Dispatch compares the button's name with its literal label, so renaming a label needs the
	 * matching branch changed too. Localized labels come from ap.gl.
	 */
	public void hitButton(MaButton b) {
		
		if (onceback) onceback=false;
		
		
		if (b.name.equals("Exit")) {
			b.setTouchable(Touchable.disabled);
			  
			Gdx.app.getPreferences(MaApp.prefix+"prefs");
			
			ap.order("getsetting:brik");
			
			doExit(true);
			
		} else if (b.name.equals("Remove Ads")) { 
			
			if (MaApp.system==MaSystem.iOS) {
				ap.openUrl("https://itunes.apple.com/us/app/space-bubble-shooter/id717628075?mt=8&uo=4");
				stage.touchUp(0, 0, 1, 1);
				stage.touchUp(0, 0, 0, 0);
				
			} else {
			
				ap.order("billing:store");
				if (ap.getIAnswer()==0) { ap.order(":In-app payments not active"); }
				else {
					ap.order("billing:has:noads");
					if (ap.getIAnswer() ==1) ap.order("ads:remove"); 
					else ap.order("billing:purchase:noads");
				}
			}
			
		} else if (b.name.equals("Options")) { 
			// Disabling the button stops repeat taps before the screen changes.
			b.setTouchable(Touchable.disabled);
			drawOptions();
			
		} else if (b.name.equals("Resume")) { 
		
		} else if (b.name.equals("More games")) {
			ap.openUrl(MaApp.getMarketUrlIxbevik());
			stage.touchUp(0, 0, 1, 1);
			
		} else if (b.name.equals("New Game")) {
			b.setTouchable(Touchable.disabled);
			drawSelectEpisode();
			
		} else if (b.name.equals("Help")) { 
			b.setTouchable(Touchable.disabled);
			drawHelp(0);
		} else if (b.name.equals("Remove ads (+50) $2")) {
			ap.order("buy:noads");
		
		} else if (b.name.equals("+10 stars $1")) {
			ap.order("buy:stars10");
		} else if (b.name.equals("+50 stars $2")) {
			ap.order("buy:stars50");
		} else if (b.name.equals("+100 stars $3")) {
			ap.order("buy:stars100");
		} else if (b.name.equals("+250 stars $5")) {
			ap.order("buy:stars250");
		} else if (b.name.equals("+500 stars $10")) {
			ap.order("buy:stars500");
		} else if (b.name.equals("+1500 stars $20")) {
			ap.order("buy:stars1500");
		} else if (b.name.equals("+5000 stars $50")) {
			ap.order("buy:stars4500");
		} else if (b.name.equals("+15000 stars $100")) {
			ap.order("buy:stars5000");
			
		} else if (b.name.equals(ap.gl("_REMOVEADS"))) {
			ap.order("buy:noads");
		} else if (b.name.equals(ap.gl("_$2"))) {
			ap.order("buy:starsd2");
		} else if (b.name.equals(ap.gl("_$3"))) {
			ap.order("buy:starsd3");
		} else if (b.name.equals(ap.gl("_$5"))) {
			ap.order("buy:starsd5");
		} else if (b.name.equals(ap.gl("_$10"))) {
			ap.order("buy:starsd10");
		} else if (b.name.equals(ap.gl("_$20"))) {
			ap.order("buy:starsd20");
		} else if (b.name.equals(ap.gl("_$50"))) {
			ap.order("buy:starsd50");
		} else if (b.name.equals(ap.gl("_$100"))) {
			ap.order("buy:starsd100");
		} else if (b.name.equals(ap.gl("_$200"))) {
			ap.order("buy:starsd200");
		} else if (b.name.equals("Code")) {
			
			drawCodePage();
			
		} else if (b.type>0) {
			state.level = b.type; b.setTouchable(Touchable.disabled); drawLevel(true);
		}
		
		// Every pressed button gets the click animation, whichever branch ran.
		animateClicking(b);
		
	}
	
}
