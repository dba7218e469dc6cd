package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaButtonPrefs;
import ixbevik.lib.MaHelper;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen {
	MaButton[] buttons;
	Group grMainScreen;
	Group grGame;
	Group grSecond;
	Group grShooter;
	SBState state;
	Group grLevel;
	MaImage[] star;
	String lastround;
	String[] slots;
	int slot;
	String askDialogType;
	public MaText t2;
	SBApp ap;
	
	public void selectImageToSlot(int slot,String image,boolean fast){
        // "level2" is folded into "level", so both names are handled as the empty slot.
        if(image.equals("level2"))
            image="level";
        // A value above zero puts the image into the slot. Zero or less leads to the unlock
        // prompt, and only when fast is false.
        int level=loadLockValue(image);
        
        if(fast)
        	Gdx.app.log("test","slot:"+slot+" image:"+image);
        else
        	Gdx.app.log("test","SLOT:"+slot+" image:"+image);
        
		if(level>0){
			slots[slot]=image;

			// In fast mode the screen is not redrawn, so _slotdesc, _price and the slot images
			// must already be in specialElements.
			if(!fast)drawPowerUpsScreen(true);
			
			MaText t=(MaText) specialElements.get("_slotdesc");
			t.label.setWrap(true);
			// top, left
			t.label.setAlignment(2, 8);
			
			t.setScaleX(0.6f);
			t.setScaleY(0.6f);
			
			MaText pr=(MaText) specialElements.get("_price");
			
			MaImage i=(MaImage) specialElements.get("_slot"+slot+"image");
			
			i.region=getRegion(slots[slot]);
			
			// The selected slot is drawn at half alpha and every other slot at full alpha.
			if(slot==this.slot){
				i.getColor().a=0.5f;
			}else{
				i.getColor().a=1f;
			}
			
			String s=ap.gl("Level "+level+": ");
			
			int price;
			
			if(image.equals("level")){
				i.setVisible(false);
				// -2 makes the price label read MAX, the same as a power-up at its top level.
				price=-2;
				s=ap.gl("Empty slot. Does nothing.");
			}else{
				i.setVisible(true);
				
				SBPowerUpData pd=getPowerUpData(image, level);
				price=pd.price;
						
				s+=pd.name;
			}
			// Only the selected slot writes the description and price. Other slots only refresh
			// their image.
			if(slot==this.slot){
				t.setText(s);
				if(price>0){
					pr.setText(""+price);
				}else{
					pr.setText("MAX");
				}
			}
		}else{
			if(!fast){
				// -1 marks a name with no unlock price, and no dialog is shown for it.
				int price=-1;
				if(image.equals("pububble"))price=5;
				if(image.equals("purotator"))price=500;
				else if(image.equals("purocket"))price=50;
				else if(image.equals("purain"))price=100;
				else if(image.equals("putime"))price=1;
				else if(image.equals("pushuffle"))price=50;
				else if(image.equals("pustop"))price=50;
				else if(image.equals("pueasy"))price=150;
				else if(image.equals("puatom"))price=500;
				else if(image.equals("puundo"))price=75;
				else if(image.equals("puline"))price=500;
				// The format is "unlock|<image>|<price>", separated by pipes.
				askDialogType="unlock|"+image+"|"+price;
				if(price!=-1){
					// The prompt names the power-up by its level 1 description.
					SBPowerUpData pd=getPowerUpData(image, 1);
					drawAskDialog(pd.name+" - unlock for "+price+" stars?",5,false);
				}
				
			}
		}
	}
	
	// price -2 means the highest level is reached
	public SBPowerUpData getPowerUpData(String image,int level){
		// A known image with a level outside its listed cases keeps the empty name and price -2.
		String s="";
		int price=-2;
		if(image.equals("pububble")){
    		switch(level){
    			case 1:s+=ap.gl("Adds 1 bubble.");price=25;break;
    			case 2:s+=ap.gl("Adds 2 bubbles.");price=50;break;
    			case 3:s+=ap.gl("Adds 3 bubbles.");price=100;break;
    			case 4:s+=ap.gl("Adds 5 bubbles.");price=350;break;
    			case 5:s+=ap.gl("Adds 10 bubbles.");price=-2;break;
    		}
		}else if(image.equals("purotator")){
    		switch(level){
    			case 1:s+=ap.gl("Changes magnetics to rotators.");price=-2;break;
    		}
		}else if(image.equals("purocket")){
    		switch(level){
    			case 1:s+=ap.gl("Changes 1 bubble into rocket.");price=100;break;
    			case 2:s+=ap.gl("Changes 2 bubbles into rockets.");price=250;break;
    			case 3:s+=ap.gl("Changes 3 bubbles into rockets.");price=500;break;
    			case 4:s+=ap.gl("Changes 4 bubbles into rockets.");price=1000;break;
    			case 5:s+=ap.gl("Changes 5 bubbles into rockets.");price=-2;break;
    		}
		}else if(image.equals("purain")){
    		switch(level){
    			case 1:s+=ap.gl("Changes 1 bubble into rainbow bubble.");price=200;break;
    			case 2:s+=ap.gl("Changes 2 bubbles into rainbow bubble.");price=400;break;
    			case 3:s+=ap.gl("Changes 3 bubbles into rockets.");price=800;break;
    			case 4:s+=ap.gl("Changes 5 bubbles into rockets.");price=1500;break;
    			case 5:s+=ap.gl("Changes 10 bubbles into rockets.");price=-2;break;

    		}
		}else if(image.equals("putime")){
    		switch(level){
    			case 1:s+=ap.gl("Pause star time for 1 move.");price=15;break;
    			case 2:s+=ap.gl("Pause star time for 2 moves.");price=50;break;
    			case 3:s+=ap.gl("Pause star time for 3 moves.");price=100;break;
    			case 4:s+=ap.gl("Pause star time for 5 moves.");price=200;break;
    			case 5:s+=ap.gl("Pause star time for 10 moves.");price=-2;break;

    		}
		}else if(image.equals("pushuffle")){
    		switch(level){
    			case 1:s+=ap.gl("Allows 1 shuffle.");price=50;break;
    			case 2:s+=ap.gl("Allows 2 shuffles.");price=150;break;
    			case 3:s+=ap.gl("Allows 3 shuffle.");price=300;break;
    			case 4:s+=ap.gl("Allows 5 shuffles.");price=600;break;
    			case 5:s+=ap.gl("Allows 10 shuffles.");price=-2;break;

    		}
		}else if(image.equals("pustop")){
    		switch(level){
    			case 1:s+=ap.gl("With this you can disable magnetism 1 time.");price=50;break;
    			case 2:s+=ap.gl("With this you can disable magnetism 2 times.");price=250;break;
    			case 3:s+=ap.gl("With this you can disable magnetism 3 times.");price=500;break;
    			case 4:s+=ap.gl("With this you can disable magnetism 5 times.");price=1500;break;
    			case 5:s+=ap.gl("With this you can disable magnetism 10 times.");price=-2;break;
    		}
		}else if(image.equals("pueasy")){
    		switch(level){
    			case 1:s+=ap.gl("10 easy shuffles. The bubbles will be selected to best match the situation.");price=300;break;
    			case 2:s+=ap.gl("20 easy shuffles. The bubbles will be selected to best match the situation.");price=600;break;
    			case 3:s+=ap.gl("35 easy shuffles. The bubbles will be selected to best match the situation.");price=1000;break;
    			case 4:s+=ap.gl("50 easy shuffles. The bubbles will be selected to best match the situation.");price=3500;break;
    			case 5:s+=ap.gl("100 easy shuffles. The bubbles will be selected to best match the situation.");price=-2;break;
    		}
		}else if(image.equals("puatom")){
    		switch(level){
    			case 1:s+=ap.gl("Changes 1 bubble into atomic rocket.");price=1000;break;
    			case 2:s+=ap.gl("Changes 2 bubbles into atomic rockets.");price=2000;break;
    			case 3:s+=ap.gl("Changes 3 bubbles into atomic rockets.");price=5000;break;
    			case 4:s+=ap.gl("Changes 4 bubbles into atomic rockets.");price=10000;break;
    			case 5:s+=ap.gl("Changes 5 bubbles into atomic rockets.");price=-2;break;
    		}
		}else if(image.equals("puundo")){
    		switch(level){
    			case 1:s+=ap.gl("1 undo per level.");price=500;break;
    			case 2:s+=ap.gl("2 undos per level.");price=1500;break;
    			case 3:s+=ap.gl("3 undos per level.");price=5000;break;
    			case 4:s+=ap.gl("4 undos per level.");price=10000;break;
    			case 5:s+=ap.gl("5 undos per level.");price=-2;break;
    		}
		}else if(image.equals("puline")){
    		switch(level){
    			case 1:s+=ap.gl("Longer guiding line.");price=1500;break;
    			case 2:s+=ap.gl("Even longer guiding line.");price=-2;break;
    			case 3:s+=ap.gl("");price=-2;break;
    			case 4:s+=ap.gl("");price=-2;break;
    			case 5:s+=ap.gl("");price=-2;break;
    		}
		}else{
    		// Any other name, "level" included, gets the empty-slot text with price -2.
    		s=ap.gl("Empty slot. Does nothing.");
		}
		
		SBPowerUpData pd=new SBPowerUpData();
		pd.name=s;
		pd.price=price;
		return pd;
	}
	
	
	public void drawStore(){
		ap.order("billing:store");
		// The answer to "billing:store" is read back here. Zero means the store is not opened.
		if(ap.getIAnswer()!=0){
			// The current round is kept in lastround so it can be restored after the store.
			lastround=round;
			// Shooting stays off while the store is on screen.
			state.mayShoot=false;
		
			ap.order("adstobottom");
					
			round="store";
			clearGroup(grSecond);	
			clearToFront(grSecond);
					
			clearGroup(grLevel);
			clearGroup(grShooter);
			clearGroup(grGame);
			clearGroup(grMainScreen);
					
			grGame.setY(0);
					
			drawTitle("Store",grGame);
					
			grLevel.setX(0);
			grLevel.setY(0);
					
			MaButtonPrefs prefs=new MaButtonPrefs();
			prefs.back="button";
			prefs.x=140;
			prefs.y=1030;
			prefs.jumpx=0;
			prefs.jumpy=-1.1f;
			prefs.textSizeX=0.7f;
			prefs.textSizeY=0.7f;
			prefs.textX=0;
			prefs.textY=5;
			prefs.textAlign=1;
			prefs.color=new Color(1f,1f,1f,1f);
			prefs.font=font;

			ap.order("buy:checkads");
			// An answer of 1 replaces the first offer with the remove-ads button. Both layouts
			// keep 8 buttons with ids 0..7 matching their index.
			if(ap.getIAnswer()==1){
				buttons=new MaButton[8];
				buttons[0]=addButton(grSecond, new MaButton(), ap.gl("_REMOVEADS"), 0, prefs);
				buttons[1]=addButton(grSecond, new MaButton(), ap.gl("_$3"), 1, prefs);
				buttons[2]=addButton(grSecond, new MaButton(), ap.gl("_$5"), 2, prefs);
				buttons[3]=addButton(grSecond, new MaButton(), ap.gl("_$10"), 3, prefs);
				buttons[4]=addButton(grSecond, new MaButton(), ap.gl("_$20"), 4, prefs);
				buttons[5]=addButton(grSecond, new MaButton(), ap.gl("_$50"), 5, prefs);
				buttons[6]=addButton(grSecond, new MaButton(), ap.gl("_$100"), 6, prefs);
				buttons[7]=addButton(grSecond, new MaButton(), ap.gl("_$200"), 7, prefs);
			}else{
				buttons=new MaButton[8];
				buttons[0]=addButton(grSecond, new MaButton(), ap.gl("_$2"), 0, prefs);
				buttons[1]=addButton(grSecond, new MaButton(), ap.gl("_$3"), 1, prefs);
				buttons[2]=addButton(grSecond, new MaButton(), ap.gl("_$5"), 2, prefs);
				buttons[3]=addButton(grSecond, new MaButton(), ap.gl("_$10"), 3, prefs);
				buttons[4]=addButton(grSecond, new MaButton(), ap.gl("_$20"), 4, prefs);
				buttons[5]=addButton(grSecond, new MaButton(), ap.gl("_$50"), 5, prefs);
				buttons[6]=addButton(grSecond, new MaButton(), ap.gl("_$100"), 6, prefs);
				buttons[7]=addButton(grSecond, new MaButton(), ap.gl("_$200"), 7, prefs);

			}

			
			for (int i=0;i<buttons.length;i++){
				// Each button is 10 later in the second argument and 40 more in the fourth than
				// the one above it, e.g. button 0 gets 10 and 650 and button 7 gets 80 and 930.
				// The text gets the same values so it moves with its button.
				animateFromSide(buttons[i], 10+i*10, 40, 650+i*40 , Interpolation.exp10);
				animateFromSide(buttons[i].text, 10+i*10, 40, 650+i*40 , Interpolation.exp10);
			}
					
					
			MaText t2=addText(grSecond, new MaText(ap.gl("IFDONT"),font), 50, 230, 700, 100, 0.4f, 0.4f, 1, false);
			t2.label.setWrap(true);
			t2.label.setWidth(1500);
			t2.label.setX(-400);
			
			t2.label.setColor(1f,0.4f,0.4f,1f);
					
			drawOptionsButton();

			drawStarCount(grMainScreen);
		}else{
			ap.order(":In-app purchases not active.");
		}
	}
	

	public void addBlinkingStars(Group gr){
		for (int i=0;i<40;i++){
			// 40 stars are placed at random, x 20..780 and y 20..280.
			MaImage star = addElement(gr, new MaImage(), "light",MaHelper.rand(20,780),MaHelper.rand(20,280),false);

			star.setWidth(50);
			star.setHeight(50);
			star.setOriginCenter();
			
			// The same random delay drives the fade, the climb and the scale pulse, so each star's
			// pulses line up.
			int rand=MaHelper.rand(0,360);
			star.addAction(Actions.forever(Actions.sequence(Actions.alpha(0,1),Actions.delay(rand),Actions.alpha(MaHelper.randF(0.5f, 1f),30),Actions.alpha(0,30))));
			star.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360,360))));
			// After its delay the star rises 1280 over 360 seconds, then jumps straight back and
			// repeats.
			star.addAction(Actions.sequence(Actions.delay(rand),Actions.forever(Actions.sequence(Actions.moveBy(0,1280,360),Actions.moveBy(0,-1280,0)))));

			star.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0,0,1),Actions.delay(rand),Actions.scaleTo(1,1,30),Actions.scaleTo(0,0,30))));

			// Advancing one second finishes the first alpha(0,1) and scaleTo(0,0,1) steps, so
			// every star starts hidden and at zero size.
			star.act(1);

		}
	}	
		
}
