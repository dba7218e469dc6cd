package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen {
	
	SBState state;
	Array<SBBubble> bubbles;
	
	MaButton buttonCleared;
	
	MaImage backToSelectLevel, restartLevel, nextLevel, skipLevel;
	MaImage rateResult, shareResult;
	
	SBApp ap;
	
	MaImage optionsButton;
	MaImage bSoundOn, bSoundOff, bMusicOn, bMusicOff, bReplay, bExit;
	
	Group grOptionsGroup;
	
	MaImage video;
	
	Group grGame, grSecond;
	
	Group levelMenu;
	
	int goldstars;
	
	public MaText t1;
	
    public void toggleMusicSoundButton(){
		if(MaApp.isSoundOn){
		bSoundOn.setVisible(true);
		bSoundOff.setVisible(false);
		} else {
		bSoundOn.setVisible(false);
		bSoundOff.setVisible(true);
		}
		
		if(MaApp.isMusicOn){
		bMusicOn.setVisible(true);
		bMusicOff.setVisible(false);
		} else {
		bMusicOn.setVisible(false);
		bMusicOff.setVisible(true);
		}
	}
	
	boolean challengemode;
	 
	boolean isStartLevelShown, areOptionsShown;
	
	/**
	 * Reads the replay button's alpha instead of the areOptionsShown field, so a button still
	 * fading counts as shown. act(1.0f) first advances its pending actions by one unit of the
	 * 20-unit fades.
	 */
	public boolean areOptionsShown(){
		if(bReplay!=null){
			bReplay.act(1.0f);
		}
		
		return bReplay!=null && bReplay.getColor().a != 0;
	}
	
	public void toggleOptions(){
		MaApp.playSound("select.ogg", 0.4f);
		if(areOptionsShown()){
			hideOptions();
		} else {
			showOptions();
		}
	}
	
	public void showOptions(){
		if(optionsButton!=null){
		areOptionsShown = true;
		float x = optionsButton.getX()+10;
		float jumpy = optionsButton.getHeight()*0.9f;
		float jumpstart = 5 +MaApp.py;
		ap.order("buy:checkads");
		// Outside the game round, when the ads check answers 1, the column starts
		// calculateDimension(52) higher on top of the usual 25.
		if(!round.equals("game")&&ap.getIAnswer()==1){
			jumpstart+=ap.calculateDimension(52)+25;
		}
		else {
			jumpstart+=25;
		}
		
		// Buttons fan out upward, one step apart. With height 100 (jumpy 90) and jumpstart 30,
		// sound goes to 120, music to 210, replay to 300 and exit to 390.
		bSoundOn.addAction(Actions.moveTo(x, jumpstart+jumpy*1, 20) );
		bSoundOff.addAction(Actions.moveTo(x, jumpstart+jumpy*1, 20) );
		bMusicOn.addAction(Actions.moveTo(x, jumpstart+jumpy*2, 20) );
		bMusicOff.addAction(Actions.moveTo(x, jumpstart+jumpy*2, 20) );
		bReplay.addAction(Actions.moveTo(x, jumpstart+jumpy*3, 20) );
		if(bExit!=null) bExit.addAction(Actions.moveTo(x, jumpstart+jumpy*4, 20) );
		bSoundOn.addAction( Actions.alpha (1, 20) );
		bSoundOff.addAction( Actions.alpha (1, 20) );
		bMusicOn.addAction( Actions.alpha (1, 20) );
		bMusicOff.addAction( Actions.alpha (1, 20) );
		bReplay.addAction( Actions.alpha (1, 20) );
		if(bExit!=null) bExit.addAction( Actions.alpha (1, 20) );
		
		turnLights();
		}
	}
	
	/**
	 * Collapses every button onto the options button's start height and fades it out. Unlike
	 * showOptions, this needs optionsButton to be set.
	 */
	public void hideOptions(){
		areOptionsShown = false;
		float x = optionsButton.getX()+10;
		float jumpy = 5 +MaApp.py;
		ap.order("buy:checkads");
		if(!round.equals("game")&&ap.getIAnswer()==1){
			jumpy+=ap.calculateDimension(52);
		}
		
		bSoundOn.addAction(Actions.moveTo(x, jumpy, 20) );
		bSoundOff.addAction(Actions.moveTo(x, jumpy, 20) );
		bMusicOn.addAction(Actions.moveTo(x, jumpy, 20) );
		bMusicOff.addAction(Actions.moveTo(x, jumpy, 20) );
		bReplay.addAction(Actions.moveTo(x, jumpy, 20) );
		if(bExit!=null) bExit.addAction(Actions.moveTo(x, jumpy, 20) );
		
		bSoundOn.addAction( Actions.alpha (0, 20) );
		bSoundOff.addAction( Actions.alpha (0, 20) );
		bMusicOn.addAction( Actions.alpha (0, 20) );
		bMusicOff.addAction( Actions.alpha (0, 20) );
		bReplay.addAction( Actions.alpha (0, 20) );
		if(bExit!=null) bExit.addAction( Actions.alpha (0, 20) );
		
		turnLights();
	}
	
	/**
	 * The on and off images for sound and music share a spot, and toggleMusicSoundButton makes one
	 * of each visible. Menu rounds put a "prev" image in the replay slot and create no bExit.
	 */
	public void drawOptionsButton(){
		Group g = grGame;
		if(round.equals("selectepisode")) g = grGame;
		if(round.equals("store")) g = grSecond;
		if(round.equals("selectlevel")||round.equals("options")) g = grSecond;

		grOptionsGroup = new Group();
		g.addActor(grOptionsGroup);
		g = grOptionsGroup;
		
		
		optionsButton = addElement(g, new MaImage(), "options", 5+MaApp.px, 5+MaApp.py,true);
		if(!round.equals("game")){
		ap.order("buy:checkads");
		if(ap.getIAnswer()!=0){
			optionsButton.setY(optionsButton.getY()+ap.calculateDimension(52));
		}
		}
		
		float x = optionsButton.getX()+10;
		float jumpy = optionsButton.getHeight()*0.9f+5;
		float jumpstart = 5 +MaApp.py;
		if(!round.equals("game")){
			ap.order("buy:checkads");
			if(ap.getIAnswer()!=0){
				jumpstart+=ap.calculateDimension(52);
				
			}
		}
		
		
		bSoundOn = addElement(g, new MaImage(), "audioon", x, jumpstart+jumpy*1,true);
		bSoundOn.getColor().a = 0;
		bSoundOff = addElement(g, new MaImage(), "audiooff", x, jumpstart+jumpy*1,true);
		bSoundOff.getColor().a = 0;
		bMusicOn = addElement(g, new MaImage(), "soundon", x, jumpstart+jumpy*2,true);
		bMusicOn.getColor().a = 0;
		bMusicOff = addElement(g, new MaImage(), "soundoff", x, jumpstart+jumpy*2,true);
		bMusicOff.getColor().a = 0;
		if(round.equals("selectlevel")||round.equals("options")||round.equals("selectepisode")){
		bReplay = addElement(g, new MaImage(), "prev", x, jumpstart+jumpy*3,true);
		bReplay.getColor().a = 0;
		}
		else {
			bReplay = addElement(g, new MaImage(), "replay", x, jumpstart+jumpy*3,true);
		bReplay.getColor().a = 0;
		bExit = addElement(g, new MaImage(), "prev", x, jumpstart+jumpy*4,true);
		bExit.getColor().a = 0;
		}
		
		toggleMusicSoundButton();
		
		// New buttons start transparent and stacked at the options button's start height.
		hideOptions();
	}
	
	public void saveTheDay(){
	}
	
	public void drawEndLevel() {
		isStartLevelShown = true;
		turnLights();
		if(video!=null) video.addAction( Actions.fadeIn(20) );
		
		// Removing and re-adding levelMenu makes it the last child of grGame, so it draws above
		// the play field.
		levelMenu.clear();
		levelMenu.clearChildren();
		grGame.removeActor(levelMenu);
		grGame.addActor(levelMenu);
		// The options group is rebuilt after levelMenu so it stays above the end panel.
		// drawOptionsButton adds a new group on each call, so the old one is removed first.
		if(grOptionsGroup!=null) {
			grGame.removeActor(grOptionsGroup);
			drawOptionsButton();
		}
		
		// inform that we completed level
		if(state.succeed) {
			
			ap.order("ads:interstitial:show");
		
			if(!challengemode)drawRockets();
		}
		
		
		// background panel
		NinePatch ninep = new NinePatch( getRegion("9p"), 10, 10,10,10);
		Image im = new Image(ninep);
		im.setWidth( 642 );
		im.setHeight( 490);
		float x = 74;
		float y = 368;
		im.setPosition(x, y);
		levelMenu.addActor(im);
		im.getColor().a = 0.7f;
		animateAppear(im, 1, 0);

		// pins etc
		MaImage p = addElement(levelMenu, new MaImage(), "pin", 93, 820, false);
		animateAppear(p);
		p = addElement(levelMenu, new MaImage(), "pin", 681, 820, false);
		animateAppear(p);
		
		// ribbon
	
		p = addElement(levelMenu, new MaImage(), "ribbon", 115, 760, false);
		animateAppear(p);
		p.setScaleX(0.9f);
		p.setScaleY(0.9f);
		if(!state.succeed){
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		}
		
		// stars
		p = addElement(levelMenu, new MaImage(), "bigstar", 186, 804, false);
		// Each star is blacked out on failure, dimmed when not earned and animated when earned.
		// The thresholds are 1, 2 and 3.
		if(!state.succeed) {
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		} else if(state.stars<1){
			p.getColor().a = 0.2f;
			animateAppear(p,1,100);
		} else {
			animateStarRubbish(p, 20, 150);
			animateAppear(p,3,150);
		}
		
		p = addElement(levelMenu, new MaImage(), "bigstar", 312, 841, false);
		if(!state.succeed) {
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		} else if(state.stars<2){
			p.getColor().a = 0.3f;
			animateAppear(p,1,200);
		} else {
			animateStarRubbish(p, 20, 250);
			animateAppear(p,3,250);
		}
		
		p = addElement(levelMenu, new MaImage(), "bigstar",437, 804, false);
		if(!state.succeed) {
			p.getColor().r = 0;
			p.getColor().g = 0;
			p.getColor().b = 0;
		} else if(state.stars<3){
			p.getColor().a = 0.3f;
			animateAppear(p,1,300);
		} else {
			animateStarRubbish(p, 20, 350);
			animateAppear(p,3,350);
		}
		
		if(state.succeed) {
		buttonCleared.addAction( Actions.sequence(
				Actions.scaleBy(+0.2f, +0.2f), 
				Actions.scaleBy(-0.2f, -0.2f),
				Actions.scaleBy(+0.2f, +0.2f), 
				Actions.scaleBy(-0.2f, -0.2f),
				Actions.scaleBy(+0.2f, +0.2f), 
				Actions.scaleBy(-0.2f, -0.2f)
				));
		
		
		// remaining bubbles on the field and in stock give bonus points
		int i = 0;
		// Each bubble still on the field (with a body) is removed with a delay of i*3 and gives 5
		// points. Each bubble left in stock gives 35. Four on the field and two in stock add 20+70
		// = 90, before the score text below is built.
		for(int j = 0; j < bubbles.size; j++){
			SBBubble c = bubbles.get(j);
			if(c.body!=null){
			removeBubble(c,0,i*3, 5, 10);
			i++;
			updatePoints(5);
			}
		}
		
		for(int z = 0; z < state.bubbles; z++){
			updatePoints(35);
		}
		
		
		}
		
		p = addElement(levelMenu, new MaImage(), "reload", 64, 337, true);
		restartLevel = p;
		animateAppear(p);
		
		p = addElement(levelMenu, new MaImage(), "selectlevel", 215, 337, true);
		backToSelectLevel = p;
		animateAppear(p);
		
		Preferences pr;
		if(challengemode) pr = Gdx.app.getPreferences("sb-progress-challenge");
		else pr = Gdx.app.getPreferences("sb-progress");
		// Missing keys give a best score of 0 and stars of -1. starsNext of -1 means the next
		// level is still locked.
		int bestScore = pr.getInteger("bse" + state.episode + "l" + state.level, 0), stars=pr.getInteger( "e"+state.episode+"l"+state.level, -1), starsNext=pr.getInteger( "e"+state.episode+"l"+(state.level+1),-1);

		String ep = SBHelper.getEpisodeLetter(state.episode);		
		MaText t = addText(levelMenu, new MaText(ap.gl("Level ") + getLevelName()+"-"+ep, new Color(1,1,1,1),font), 83, 803-120, 620, 50, 1,1, Align.center, false);
		animateAppear(t);
		
		boolean nextUnlocked = true;
		
		if(state.succeed) {
			
		// new score
		t = addText(levelMenu, new MaText(ap.gl("Your score: "), new Color(1,1,1,1),font), 218, 803-184, 260, 50, 0.6f,0.7f, Align.right, false);
		animateAppear(t);
		t = addText(levelMenu, new MaText(""+state.points, new Color(1,1,1,1),font), 398, 803-184, 260, 50, 0.7f,0.7f, Align.left, false);
		animateAppear(t);
			
		// bestScore is raised to the current points here, so the equality check below is true for
		// a new or tied best.
		if(bestScore<state.points) {
			bestScore=state.points;
		}
			
		rateResult = null;
		// if new max points
		if(bestScore==state.points){
			t.addAction(Actions.forever( Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 50 ),Actions.scaleTo(1f, 1f, 50 ) )));
			p = addElement(levelMenu, new MaImage(), "share", 600, 344, true);
			shareResult = p; 
			animateAppear(p);
			if(state.level>5&&Math.random()>0.7f&&state.collectedStars>0) {
				p = addElement(levelMenu, new MaImage(), "rate", 600, 524, true);
				rateResult = p;
			}
			
			animateAppear(p);				
		}
		else if (state.level>5&&Math.random()>0.7f&&state.collectedStars>0) {
			p = addElement(levelMenu, new MaImage(), "rate", 552, 344, true);
			rateResult = p;
			animateAppear(p);	
		}


		// your best
		t = addText(levelMenu, new MaText(ap.gl("Your best: "), new Color(1,0,0,1),font), 218, 803-237, 260, 50, 0.6f,0.7f, Align.right, false);
		animateAppear(t);
		t = addText(levelMenu, new MaText(""+(bestScore), new Color(1,0,0,1),font), 398, 803-237, 260, 50, 0.7f,0.7f, Align.left, false);
		animateAppear(t);
		
		// stars
		if(state.stars>stars) {
			int val = state.stars-stars;
			if(val>3) val = 3;
			state.collectedStars += val;
		}
		
		if(state.collectedStars>0) {
			t = addText(levelMenu, new MaText(ap.gl("Stars:"), new Color(1,1,1,1),font), 218, 803-291, 260, 50, 0.6f,0.7f, Align.right, false);
			animateAppear(t);
			t = addText(levelMenu, new MaText("+"+state.collectedStars, new Color(1,1,1,1),font), 398, 803-291, 260, 50, 0.7f,0.7f, Align.left, false);
			animateAppear(t);
		}
		
		if(!challengemode)MaApp.playSound("super.ogg");
		else MaApp.playSound("super.ogg", 0.2f);
		} else  {
			// check button "next"
			if( ( starsNext != -1 ) && 
				!(state.episode==0  &&state.level==15) &&
				!(state.episode==5  &&state.level==20) &&
				!(challengemode==true  &&state.episode==3&&state.level==25)) {
				// nothing.
			} else { 
				nextUnlocked = false;
			}
			
			MaApp.playSound("bad.ogg");
			// failurereason 1 to 3 picks a specific message. Any other value falls back to running
			// out of bubbles.
			String reason = "You ran out of bubbles!";
			if(state.failurereason == 1) {
				reason = "You detonated the bomb!";
			} else if(state.failurereason == 2) {
				reason = "Aliens ate your astronaut!";
			} else if(state.failurereason == 3) {
				reason = "Bubbles over red line!";
			}
			MaText t1 = addText(levelMenu, new MaText(ap.gl(reason), new Color(1,1,1,1),font), 120, 803-184, 260, 50, 0.6f,0.7f, Align.left, false);
			animateAppear(t1);
			
			t1 = addText(levelMenu, new MaText(ap.gl("Failure. :( Try again."), new Color(1,0,0,1),font), 120, 803-237, 260, 50, 0.6f,0.7f, Align.left, false);
			animateAppear(t1);
		}
		
		if(lastLevelOfEpisode(state.episode, state.level)) {
			nextUnlocked = true;
		}
		
		if(state.episode==-4) {
			nextUnlocked = true;
		}
		
		// next/skip button
		if(!state.succeed && !nextUnlocked) {
			// On failure with next locked, a skip button appears only outside challenge mode and
			// only while the next level is still locked.
			if(starsNext == -1 && !challengemode) {
			p = addElement(levelMenu, new MaImage(), "skip", 405, 337,true);
			skipLevel = p;
			animateAppear(p);	
			}

		} else {
			p = addElement(levelMenu, new MaImage(), "next", 365, 337, true);
			nextLevel=p;
			animateAppear(p);
		}
						
		if(state.succeed) {
			// Passing a level whose successor was skipped returns one skip, never above 3. A
			// missing value counts as 3.
			if(	pr.getBoolean( "skipped-e"+state.episode+"l"+(state.level+1), false)    ) {
				Preferences p1 = Gdx.app.getPreferences(MaApp.prefix + "pref");
				int skips = p1.getInteger("skips", 3);
				skips++;
				if(skips>3) skips = 3;
				p1.putInteger("skips", skips);
				p1.flush();
			}
			
			pr.putBoolean( "skipped-e"+state.episode+"l"+state.level, false);
			
			// Because bestScore was raised above, this writes whenever the points match or beat
			// the stored best.
			if(bestScore<=state.points || bestScore ==0) {
				pr.putInteger("bse" + state.episode + "l" + state.level, state.points);
			}
			
			// Stars are stored only when some were gained. collectedStars is zeroed once added to
			// goldstars, so they are not counted twice.
			if(state.collectedStars>0) {
				goldstars += state.collectedStars;
				state.collectedStars = 0;
				starsSave();
				pr.putInteger( "e"+state.episode+"l"+state.level, state.stars);
			}
			// Unlocks the next level with 0 stars.
			if(starsNext==-1) pr.putInteger( "e"+state.episode+"l"+(state.level+1),0);
			// Preferences changes are written only on flush.
			pr.flush();
		}
		if(state.succeed) ap.order("track:level:success:e" + state.episode + "l" + state.level);
		else ap.order("track:level:fail:e" + state.episode + "l" + state.level);
	}
}
