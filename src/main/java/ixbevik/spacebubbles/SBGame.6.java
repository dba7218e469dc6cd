package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaButtonPrefs;
import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaOptionPrefs;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaSystem;
import ixbevik.lib.MaText;

/**
 * Screen for level select, options, power-ups and code entry. Groups are cleared before each
 * screen is drawn so that elements do not pile up between screens.
 */
public class SBGame extends MaPhysScreen {
	MaImage next;
	MaImage prev;
	MaImage goldstar;
	MaButton[] buttons;
	MaOption[] optionbuttons;
	SBState state;
	boolean challengemode	=	false;
	int		page;					// Which page is level select, or help showed
	int		goldstars;
	int[] 	episodeProgress;
	int		slot;
	String[] slots;
	MaText starcount;
	
	String askDialogType;
	
	Group grGame;
	Group grMainScreen;
	Group grLevel;
	Group grShooter;
	Group grSecond;
	
	SBApp ap;
	
	public void drawSelectLevel(){
		unDrawLevel();
		turnLights();
		resetSeed();
		// Only pages 0 and 1 exist, and page 1 only when the episode has more than 25 levels.
		if(page < 0) page = 0;
		if(page > 0 && getOfLevels(state.episode) <= 25) page = 0;
		if(page > 1 ) page = 0;

		if(phys!=null) phys.clearWorld();
		loadBack();
		
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "selectlevel";

		clearGroup(grSecond);
		clearToFront(grSecond);
		
		clearGroup(grGame);
		clearGroup(grMainScreen);
		clearGroup(grLevel);
		clearGroup(grShooter);
		grGame.setY(0);

		loadEpisodeProgress(state.episode,true);
		String image = SBHelper.getEpisodeImage(state.episode,challengemode);
		MaImage im = addElement(grSecond,new MaImage(),image,0,0,true);
		im.setWidth(im.getWidth()*3);
		im.setHeight(im.getHeight()*3);
		im.posToXCenter();
		im.posToYCenter();
		im.getColor().a = 0.3f;
		im.setOriginCenter();

		MaText t;
		if(state.episode==0)
			t = drawTitle(ap.gl("Special:")+" "+ap.gl("Bonus"),grSecond);
		else if(state.episode==-1)
			t = drawTitle(ap.gl("Special:")+" "+ap.gl("Easy"),grSecond);
		else if(state.episode==-2)
			t = drawTitle(ap.gl("Special:")+" "+ap.gl("Very Hard"),grSecond);
		else if(state.episode==-3)
			t = drawTitle("Arena Mode",grSecond);
		else if(state.episode==-4)
			t = drawTitle("Random",grSecond);
		else if(state.episode==-5)
			t = drawTitle("Arcade",grSecond);
		else if(challengemode)
			t = drawTitle(ap.gl("Challenge")+" "+state.episode,grSecond);
		else
			t = drawTitle(ap.gl("Episode")+" "+state.episode,grSecond);

		MaButtonPrefs prefs = new MaButtonPrefs(); // "level" button settings
		prefs.back = "level";
		prefs.x = 150;
		prefs.y = (int) (1280-t.getY() - 100);
		prefs.jumpx = 0;
		prefs.jumpy = 0;
		prefs.textSizeX = 1;
		prefs.textSizeY = 1;
		prefs.textX = 0;
		prefs.textY = 5;
		prefs.textAlign = 1;
		if(!challengemode) prefs.color = new Color(1,0.3f,0.3f,1);
			else           prefs.color = new Color(1,1,1,1);
		prefs.font = font;
		
		// Counts the unplayed (-1) levels met so far in grid order. drawLevelData uses it to
		// decide how many unplayed levels stay open.
		int last		=	0;

		// Grid buttons use indices 0-24 (nr%25) and extreme levels use 25-29.
		buttons = new MaButton[31];
		for(int j=0;j<5;j++){
			for(int i=0;i<5;i++){
				// For example, page 1, row 0, column 0 gives level 26.
				int nr = j*5+i+1+page*25;
				boolean ok = drawLevelData(false,nr,i,j,prefs,last,t.getY());
				// This break only ends the current row. Later rows try again and also stop at
				// once.
				if(!ok) break;
				if(episodeProgress[nr]==-1) last++;
			}
		}
		if(state.episode==-4){
			t = addText(grSecond,new MaText(ap.gl("Levels in this episode are randomly generated. Hit replay button to play the same level again."),new Color(1,1,1,1),font),200,248,750,400,0.6f,0.6f,8,false);
			t.label.setWrap(true);
			animateAppear(t);
			t.label.setAlignment(8, 2);
		}
		
		drawChallengeButton();
		
		if(getOfLevels(state.episode)>25 && page==0 && !challengemode){
			MaImage p = addElement(grSecond,new MaImage(),"right",638,150,true);
			next = p;
			animateAppear(p);
			p.setWidth(112);
			p.setHeight(112);
		}
		if(getOfLevels(state.episode)>25 && page>0){
			MaImage p = addElement(grSecond,new MaImage(),"left",638,150,true);
			prev = p;
			animateAppear(p);
			p.setWidth(112);
			p.setHeight(112);
		}

		// Extreme levels appear only on the last page of the episode.
		if(state.episode!=9 && state.episode!=10 && state.episode > 0 && !challengemode){
			if((getOfLevels(state.episode)<26 && page==0) || (getOfLevels(state.episode)>25 && page==1) ){
					drawExtremeLevels(prefs,t.getY());
			}
		}
		
		drawOptionsButton();
		drawStarCount(grSecond);
	}

	/**
	 * Both branches draw the five extreme buttons, numbered 51-55 in row 5. Below the star
	 * threshold, a lock and the required star count are also drawn. Whether each button can be
	 * played comes from episodeProgress, which loadEpisodeProgress already set.
	 */
	public void drawExtremeLevels(MaButtonPrefs prefs, float y) {
		int solved	=	0;
		for(int i=0;i<getOfLevels(state.episode);i++) if(episodeProgress[i]>0) solved += episodeProgress[i];
		
		if(solved>getOfLevels(state.episode)*2){
			for(int i=0;i<5;i++){
				prefs.back = "levelx";
				drawLevelData(true, i+51, i, 5, prefs, 45, y);
			}
		} else {
			for(int i=0;i<5;i++){
				prefs.back = "levelx";
				drawLevelData(true, i+51, i, 5, prefs, 45, y);
			}

			MaImage p = addElement(grSecond,new MaImage(),"lock",638,300,true);
			animateAppear(p);
			p.setWidth(85);
			p.setHeight(136);
			p.setOriginCenter();
			
			MaText t = addText(grSecond,new MaText(ap.gl("Collect "+(getOfLevels(state.episode)*2)+" stars in this episode to unlock."),new Color(1,1,1,1),font),200,240,750,400,0.6f,0.6f,8,false);
			t.label.setWrap(true);
			animateAppear(t);
			t.label.setAlignment(8, 2);
		}
	}

	/**
	 * Returns false only when a normal level beyond 25 is asked for in an episode of 25 levels or
	 * fewer. Extreme buttons are labelled X1-X5.
	 */
	public boolean drawLevelData(boolean extreme,int nr,int i,int j, MaButtonPrefs prefs, int last, float f) {
		if(getOfLevels(state.episode)<=25 && nr>25 && !extreme) return false;
		int specialnr = nr%25;
		if(extreme) specialnr = i + 25;
		
		// Buttons are laid out in a grid of region size plus 20 px spacing, with rows starting 150
		// px below the title's y.
		prefs.x = (getRegion("level").getRegionWidth()+20)*i+36;
		prefs.y = (int)(f-150) - (getRegion("level").getRegionHeight()+20)*j;
		
		MaButton b;
		if(!extreme) b = addButton(grSecond,new MaButton(),""+nr,nr,prefs);
		else		 b = addButton(grSecond,new MaButton(),"X"+(specialnr-24),nr,prefs);
		
		buttons[specialnr] = b;
		b.type = nr;
		Preferences pr;
		if(challengemode) pr = Gdx.app.getPreferences("sb-progress-challenge");
		else 			  pr = Gdx.app.getPreferences("sb-progress");
		
		if(nr>getOfLevels(state.episode) && !extreme){ // Outside episode content
			b.setVisible(false);
			b.text.setVisible(false);
		} else if(episodeProgress[nr]==-1 && state.episode!=0 && state.episode!=-1 && state.episode!=-2){
			b.text.getColor().a = 0.1f;
			b.setTouchable(Touchable.disabled);
		} else if(episodeProgress[nr]==-1 && (state.episode==-1)){  // Easy levels
			// In the Easy and Very Hard episodes the first five unplayed levels stay playable.
			// Later ones are locked.
			if(last>4){
				b.text.getColor().a = 0.1f;
				b.setTouchable(Touchable.disabled);
			}
		} else if(episodeProgress[nr]==-1 && (state.episode==4)){
			if(last>1){
				b.text.getColor().a = 0.1f;
				b.setTouchable(Touchable.disabled);
			}
		} else if(episodeProgress[nr]==-1 && (state.episode==-2)){  // V Hard levels
			if(last>4){
				b.text.getColor().a = 0.1f;
				b.setTouchable(Touchable.disabled);
			}
		} else if(state.episode==0 && nr>25){				   // Levels in bonus episode
			b.setVisible(false);
			b.text.setVisible(false);
		} else { // All other
			// One small star is drawn per earned star, 30 px apart.
			for(int k=0;k<episodeProgress[nr];k++){
				MaImage c = addElement(grSecond,new MaImage(),"star2",k*30+b.getX(),b.getY(),false);
				c.setScaleX(0.6f);
				c.setScaleY(0.6f);
			}
		}

		b.text.getColor().g = 0.3f;
		b.text.getColor().b = 0.3f;
		
		// Unplayed levels that were left playable are shown half faded.
		if(episodeProgress[nr]==-1 && b.text.getColor().a==1) b.text.getColor().a = 0.6f;
		
		// A skipped level is shown red and shrunk to 70%. Its actions are cleared so the scale is
		// not overridden.
		if(pr.getBoolean("skipped-e"+state.episode+"l"+nr, false)){
			b.clearActions();
			b.text.getColor().r = 1;
			b.text.getColor().g = 0;
			b.text.getColor().b = 0;
			b.text.getColor().a = 0.6f;
			
			b.setScaleX(0.7f);
			b.setScaleY(0.7f);
		}
		return true;
	}
	
	/**
	 * Index equals level number (1-60). Index 0 is never read from preferences and stays 0. A
	 * value of -1 means not played, and a value of 0 or more is the star count. When fake is set,
	 * level 1 counts as open even if it was never played.
	 */
	public void loadEpisodeProgress(int episode, boolean fake){
		episodeProgress = new int[61];
		Preferences p;
		if(challengemode) p = Gdx.app.getPreferences("sb-progress-challenge");
		else 			  p = Gdx.app.getPreferences("sb-progress");
		int stars	=	0;
		for(int i=1;i<=60;i++) {
			episodeProgress[i] = p.getInteger("e"+episode+"l"+i,-1);
			if(episodeProgress[i]>0) stars += episodeProgress[i];
		}
		
		if(episodeProgress[1]==-1 && fake) episodeProgress[1] = 0;
		
		// Extreme levels 51-55 open at two stars per level. For example, a 25-level episode needs
		// 50 stars. Below that they are forced to -1 even if progress was saved for them.
		if(stars>=getOfLevels(episode)*2){
			if(episodeProgress[51]<0) episodeProgress[51] = 0;
			if(episodeProgress[52]<0) episodeProgress[52] = 0;
			if(episodeProgress[53]<0) episodeProgress[53] = 0;
			if(episodeProgress[54]<0) episodeProgress[54] = 0;
			if(episodeProgress[55]<0) episodeProgress[55] = 0;
		} else {
			episodeProgress[51] = -1;
			episodeProgress[52] = -1;
			episodeProgress[53] = -1;
			episodeProgress[54] = -1;
			episodeProgress[55] = -1;
	
		}

	}
	
	public MaText drawTitle(String s,Group gr) {
		MaText t = addText(gr,new MaText(ap.gl(s),font),0,0,800,100,1,1,1,false);
		t.label.setColor(1, 0.4f, 0.4f, 1);
		// The title's top edge sits at y 1265.
		t.setY(1265 - t.getHeight());
		t.addAction(
				Actions.sequence(
						Actions.alpha(0),
						Actions.alpha(1,20)
					));
		t.addAction(
					Actions.sequence(
							Actions.scaleTo(0,0),
							Actions.scaleTo(1,1,50,Interpolation.bounceOut)
						));
		return t;
	}

	public void drawOptions() {
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "options";
		
		clearToFront(grSecond);
		clearGroup(grGame);
		clearGroup(grMainScreen);

		MaText t = drawTitle("Options",grSecond);
		
		optionbuttons	=	new MaOption[4];

		MaOptionPrefs prefs = new MaOptionPrefs(); // option button settings
		prefs.back = "button";
		prefs.x = 140;
		prefs.y = (int) (t.getY() - 100);
		prefs.jumpx = 0;
		prefs.jumpy = -1.1f;
		prefs.textSizeX = 0.6f;
		prefs.textSizeY = 0.6f;
		prefs.textX = 0;
		prefs.textY = 5;
		prefs.textAlign = 1;
		prefs.color = new Color(1,1,1,1);
		prefs.font = font;

		int i = 0;
		
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"soundOn",new String[]{ap.gl("Sound: on"),ap.gl("Sound: off")},new String[]{"true","false"},"true" ); i++;
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"musicOn",new String[]{ap.gl("Music: on"),ap.gl("Music: off")},new String[]{"true","false"},"true" ); i++;
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"helpOn",new String[]{ap.gl("Help: on"),ap.gl("Help: off")},new String[]{"true","false"},"true" ); i++;
		optionbuttons[i] = addOptionButton(grSecond,new MaOption(),i,prefs,MaFieldType.Boolean,"powerUpsOn",new String[]{ap.gl("Power-Ups: on"),ap.gl("Power-Ups: off")},new String[]{"true","false"},"true" ); i++;
		
		// Even rows slide in from the right and odd rows from the left, each starting 10 later
		// than the previous one.
		for(int j=0;j<i;j++){
			if(j%2==0) {
				animateFromSide(optionbuttons[j],j*10 + 10,40,+650+j*40,Interpolation.exp10); 
				animateFromSide(optionbuttons[j].text,j*10 + 10,40,+650+j*40,Interpolation.exp10);
			} else {
				animateFromSide(optionbuttons[j],j*10 + 10,40,-650-j*40,Interpolation.exp10);
				animateFromSide(optionbuttons[j].text,j*10 + 10,40,-650-j*40,Interpolation.exp10);
			}
		}
		
		drawOptionsButton();
	}
	
	public boolean hasStore(){
		if(MaApp.system == MaSystem.GooglePlay) return true;
		return false;
	}

	public void drawStarCount(Group g){
		// The star counter is drawn only on Google Play builds. Its y positions are shifted down
		// by MaApp.py.
		if(hasStore()){
			MaImage field = addElement(g,new MaImage(),"field",500,1235-MaApp.py,true);
			field.setWidth(300);
			field.setHeight(50);
			field.getColor().a = 0.1f;
			goldstar = addElement(g,new MaImage(),"star2",0,0,false);
			goldstar.setX(800 - goldstar.getWidth());
			goldstar.setY(1280 - goldstar.getHeight() - MaApp.py);
			goldstar = field;
			starcount = addText(g,new MaText(""+goldstars,font),0,1235-MaApp.py,740,40,1,1,16,false);
			starcount.label.setFontScale(0.6f);
			starcount.label.setColor(1, 0.4f, 0.4f, 1);
		}
	}
	
	public void drawCodePage(){
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "code";
		

		clearGroup(grSecond);
		clearToFront(grSecond);
		
		clearGroup(grLevel);
		clearGroup(grShooter);
		clearGroup(grGame);
		clearGroup(grMainScreen);
		grGame.setY(0);

		drawTitle("Redeem Code",grGame);
		loadSVGScreen("interface/code.svg", grGame);
		

		
		drawOptionsButton();
		drawStarCount(grMainScreen);
	
	}
	
	public void drawPowerUpsScreen(boolean fast){

		// askDialogType must be non-null here. While an unlock dialog is active the screen is not
		// redrawn.
		if(askDialogType.startsWith("unlock")) return;
		
		specialElements.clear();
		state.mayShoot = false;
		ap.order("adstobottom");
		round = "powerups";
		
		if(!fast){
			clearGroup(grSecond);
			clearToFront(grSecond);
			clearGroup(grLevel);
			clearGroup(grShooter);
			clearGroup(grGame);
			clearGroup(grMainScreen);
		} else {
			grGame.clear();
		}
		grGame.setY(0);


		loadSVGScreen("interface/powerups2.svg", grGame);
		afterLoading(grGame);

		drawOptionsButton();
		drawStarCount(grMainScreen);

		if(fast){
			// Runs the stage far ahead so the entry animations finish at once. framesUpdated is
			// advanced by the same amount.
			stage.act(1000);
			state.framesUpdated += 1000;
		}

	}

	public void doExit(boolean showAppBrain){
		if(showAppBrain) ap.order("isend");
		ap.stopAsync();
		Gdx.app.exit();
		
	}

	public void openBrick(){
		ap.openUrl(MaApp.getMarketUrlStart()+"com.example.brick");
		// Touch-up events for pointers 1 and 0 are sent so no press stays held on the stage while
		// the URL is open.
		stage.touchUp(0,0,1,1);
		stage.touchUp(0,0,0,0);
	}
	
	public void openMini(){
		ap.openUrl(MaApp.getMarketUrlStart()+"com.example.miniworld");
		stage.touchUp(0,0,1,1);
		stage.touchUp(0,0,0,0);
	}

	@Override
	public void execute(Object e,String fi,int wait){
		if(fi.equals("exit")){
			doExit(false);
		} else if(fi.equals("downloadlostheroes")){
			openBrick();
			Preferences p = Gdx.app.getPreferences(MaApp.prefix+"prefs");
			p.putInteger("shownBrikAdCount",p.getInteger("shownBrikAdCount",0)+10);
			p.flush();
			doExit(false);
		} else if(fi.equals("helpprev")){
			if(page==0) drawMainScreen();
			else drawHelp(--page);
		} else if(fi.equals("helpnext")){
			drawHelp(++page);
		} else if(fi.equals("facebook")){
			Preferences p = Gdx.app.getPreferences(MaApp.prefix+"prefs");
			// The 50-star reward is given only on the first visit. The fbk flag is stored and
			// flushed with the stars.
			if(p.getInteger("fbk", 0)==1){
				ap.openUrl("https://www.facebook.com/pages/ExampleStudio/1000000000000000");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
			} else {
				p.putInteger("fbk", 1);
				ap.openUrl("https://www.facebook.com/pages/ExampleStudio/1000000000000000");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
				goldstars+=50;
				starsSave();
				p.flush();
			}
		} else if(fi.equals("twitter")){ 
			Preferences p = Gdx.app.getPreferences(MaApp.prefix+"prefs");
			// The same one-time reward as facebook, using the twt flag.
			if(p.getInteger("twt", 0)==1){
				ap.openUrl("https://twitter.com/ExampleStudio");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
			} else {
				p.putInteger("twt", 1);
				ap.openUrl("https://twitter.com/ExampleStudio");
				stage.touchUp(0,0,1,1);
				stage.touchUp(0,0,0,0);
				goldstars+=50;
				starsSave();
				p.flush();
			}
		} else if(fi.equals("store")){
			drawStore();
		} else if(fi.equals("pu-accept")){
			drawLevel(true);
		} else if(fi.equals("level") || fi.equals("pububble") || fi.equals("purocket") || fi.equals("purain") || fi.equals("putime") || fi.equals("pushuffle") || fi.equals("pustop") || fi.equals("pueasy") || fi.equals("puatom") || fi.equals("puundo") || fi.equals("purotator") || fi.equals("puline")){
			int p = loadLockValue("slot"+slot);
			// Slot 0 is always open. Slots 1 and 2 need a saved lock value above 0 before a
			// power-up can be placed in them.
			if(slot==0 || p>0){
				selectImageToSlot(slot, fi, false);
				setCurrentSlot(slot);
			}
		} else if(fi.equals("slot0")){
			setCurrentSlot(0);
		} else if(fi.equals("slot1")){
			setCurrentSlot(1);
		} else if(fi.equals("slot2")){
			setCurrentSlot(2);
		} else if(fi.equals("pu-upgrade") ) {
			int p = ap.loadIntWithSum("slot"+slot,0);
			MaText pr = (MaText)specialElements.get("_price");
			String sprice = pr.label.getText().toString();
			int price;
			// The price is read from the displayed _price text. "MAX" or a text still starting
			// with "_" means there is nothing to buy. Any other non-number makes Integer.valueOf
			// throw.
			if(sprice.equals("MAX") || sprice.equals("_price") || sprice.startsWith("_"))
				price = -1;
			else
				price = Integer.valueOf(sprice);
			
			if(price!=-1){ // Not for max levels
				if(goldstars<price){
					ap.order(":Not enough stars!");
				} else {
					// Stars are spent first. An open slot then raises the saved level of the
					// power-up stored under its key. A locked slot is unlocked instead.
					goldstars= goldstars - price;
					starsSave();
					if(slot==0 || p>0){
						p = loadLockValue(slots[slot]);
						ap.saveIntWithSum(slots[slot], p+1);
					} else {
						ap.saveIntWithSum("slot"+slot,1);
						ap.order(":Slot unlocked!");
					}
					setCurrentSlot(slot);
				}
			}
		}
	}

	/**
	 * Slot 0 is never shown as locked. The chosen slot is drawn at full alpha and the others at
	 * half.
	 */
	public void setCurrentSlot(int nr) {
		slot = nr;
		boolean locked	=	false;
		for(int i=0;i<3;i++){
			MaImage ii = (MaImage)specialElements.get("_slot"+i+"back");
			int p = loadLockValue("slot"+i);
			if(i!=0 && p<=0) {
				ii.region = getRegion("puslotlocked");
				if(i==slot) locked = true;
			} else {
				 ii.region = getRegion("puslot");
			}
			if(i!=slot) ii.getColor().a = 0.5f;
				  else ii.getColor().a = 1f;
		}
		selectImageToSlot(0, slots[0], true);
		selectImageToSlot(1, slots[1], true);
		selectImageToSlot(2, slots[2], true);

		// For a locked slot the panel shows the unlock price instead of a power-up: 1000 for slot
		// 1 and 5000 for slot 2.
		if(locked){
			MaText t = (MaText)specialElements.get("_slotdesc");
			MaText pr = (MaText)specialElements.get("_price");
			t.setText(ap.gl("Slot locked."));
			if(slot==1) pr.setText("1000");
			if(slot==2) pr.setText("5000");
		}
	}
	
}
