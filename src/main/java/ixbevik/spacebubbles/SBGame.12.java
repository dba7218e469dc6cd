package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen {

	//game config
	// speed multiplier
	static float multi = 1f;

	// bubbles
	SBBubble first;// ball to shoot

	// state
	SBState state;

	Array<SBBubble> bubbles; //all bubbles
	Array<SBBubble> magnetics; //all magnetic bubbles
	int goldstars;

	Group grLevel;

	boolean challengemode;

	Vector2 ballspeed;

	SBBubble[] bpool;
	int poz;
	
	SBBubble[] bpool2;
	int poz2;
	
	Array<SBBubble> toRemove;

	int helperSize;
	MaImage[] helperLine;
	Vector2 helperVector, helperVectorBis, helperVectorTris;

	// public fields
	public Array<MaImage> fields;
	public MaText t1;
	public MaText t2;

	SBApp ap;
	
	public void animateStars(SBBubble b, int speed, int lag) {
		lag += 5;
		for(int i = 0; i < 6; i++) {
			speed += i*2;
			SBBubble e;
			if(state.episode==8) {
				e = (SBBubble) addElement(grLevel, getPoolBubble(), "whitepixel", (int)(b.getX()+b.getWidth()/4), (int)(b.getY()+b.getHeight()/4), false);
			} else if(state.episode==10)  {
				e = (SBBubble) addElement(grLevel, getPoolBubble(), "whitepixel2", (int)(b.getX()+b.getWidth()/4), (int)(b.getY()+b.getHeight()/4), false);
				
			} else {
				e = (SBBubble) addElement(grLevel, getPoolBubble(), "whitestar", (int)(b.getX()+b.getWidth()/2), (int)(b.getY()+b.getHeight()/2), false);
			}
			
			if(poz>50) poz=0;
			e.setVisible(false);
			e.setColor(BubbleHelper.getTypeColor(b.btype, state.episode));
			
			if(state.episode !=8) 
				e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*80-40, (float)Math.random()*80-40, speed+6), Actions.removeActor()));
			else 
				e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*180-90, (float)Math.random()*180-90, speed+6), Actions.removeActor()));
			
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0,speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy((float)Math.random()*40-80, speed)));
		}
	}
	
	public SBBubble getPoolBubble() {
		poz++;
		if(poz>=300) poz=0;
		if(bpool[poz]==null)bpool[poz] = new SBBubble();
		bpool[poz].reset();
		return bpool[poz];
	}
	
	
	public SBBubble getPoolBubble2() {
		poz2++;
		if(poz2>=300) poz2=0;
		if(bpool2[poz2]==null)bpool2[poz2] = new SBBubble();
		bpool2[poz2].reset();
		return bpool2[poz2];
	}

	public void animateStarRubbish(MaImage b, int speed, int lag) {
		float dist = 100;
		lag += 5;
		for(int i = 0; i < 12; i++) {
			speed += i*2;
			SBBubble e = (SBBubble) addElement(b.getParent(), getPoolBubble2(), "star2", (int)(b.getX()+b.getWidth()/2), (int)(b.getY()+b.getHeight()/2), false);
			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*dist*2-dist, (float)Math.random()*dist*2-dist, speed), Actions.removeActor()));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0,speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy((float)Math.random()*80-40, speed)));
		}
	}
	
	public void animateRubbish(SBBubble b, int speed, int lag) {
		lag += 5;
		for(int i = 0; i < 6; i++) {
			speed += i*2;
			SBBubble e = (SBBubble) addElement(grLevel, getPoolBubble(), "path"+(int)(Math.random()*5+0.5), (int)(b.getX()+b.getWidth()/2), (int)(b.getY()+b.getHeight()/2), false);
			e.setColor(BubbleHelper.getTypeColor(b.btype,state.episode));
			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy((float)Math.random()*80-40, (float)Math.random()*80-40-100, speed), Actions.removeActor()));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0,speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy((float)Math.random()*80-40, speed)));

		}
	}

	
	public void findToRemove(SBBubble b, SBType t) {
		for(int j = 0; j < bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if(!toRemove.contains(c, false))
				if(isNeighbour(b,c))
					if(isTheSameType(c.btype,t, false)) {
						toRemove.add(c);
						findToRemove(c,t);
					}
		}
	}

	
	public boolean isTheSameType(SBType a, SBType b, boolean withRainbow) {
		
		// laser lines never match anything
		if(b==SBType.NeonLine || b==SBType.WarningLine)
			return false;
		
		if(a==SBType.NeonLine || a==SBType.WarningLine)
			return false;
		
		// question bubbles never match anything, not even themselves!
		if(a==SBType.Question || b==SBType.Question)
			return false;
	
		boolean rv=false;
		if(a.isRingTheSameColor(b) || b.isRingTheSameColor(a)) {
			rv = true;
		} else
		if(!withRainbow)
			rv = (a==b);
		else
			rv = (a==b) || (a!=SBType.Mine && b==SBType.Rainbow) || (b!=SBType.Mine && a==SBType.Rainbow);
			
		return rv;
	}




	public boolean isNeighbour(SBBubble b, SBBubble c) {
		return b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine
				&& c.btype!=SBType.NeonLine && c.btype!=SBType.WarningLine
				&& c!=b && c.body!=null && c.dstc(b)<0.6f*(b.getWidth()+c.getWidth());
	}
	
	public boolean isNeighbour(SBBubble b, SBBubble c, float value) {
		return b!=null && c!=null && b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine
				&& c.btype!=SBType.NeonLine && c.btype!=SBType.WarningLine
				&& b!=null && c!= null && c!=b && c.body!=null && c.dstc(b)<value*(b.getWidth()+c.getWidth());
	}
	
	public boolean isFarNeighbour(SBBubble b, SBBubble c) {
		return b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine
				&& c.btype!=SBType.NeonLine && c.btype!=SBType.WarningLine
				&& c!=b && c.body!=null && c.dstc(b)<1.4f*(b.getWidth()+c.getWidth());
	}


	public boolean checkIfHasAnotherNeighbour(SBBubble b1, SBBubble b2, SBType t) {

		boolean rv = false;
		
		for(int j = 0; j < bubbles.size; j++) {
			SBBubble c = bubbles.get(j);
			if(b1!=c)
				if(isNeighbour(b2,c))
					if(isTheSameType(c.btype,t, false)) {
						rv=true;
						break;
					}
		}
		return rv;
	}
	
	
	public int loadLockValue(String parent) {
		int p = 0;
		
		if(parent.equals("level")) p= 1; else
		if(parent.equals("pububble")) p= 1; 
		else
		if(parent.equals("purocket") && ap.checkCacheAdsStatus()) p= 1; 
		else
		if(parent.equals("purain") && ap.checkCacheAdsStatus()) p= 1; 

		p = ap.loadIntWithSum(parent,p);
		
		return p;
	}
	
	@Override
	public void afterLoading(Group gr) {
		
			for(Actor a : gr.getChildren()) {
				if(a instanceof MaInImage) {
					
					MaInImage i = (MaInImage)a;
	
					if(i.title.equals("_inputcode"))
					{
					// Creating a TextField  
					TextField.TextFieldStyle s = new TextField.TextFieldStyle(font, 
							new Color(1,1,1,1), 
							new TextureRegionDrawable(getRegion("redtape")), 
							new TextureRegionDrawable(getRegion("upgradeback")), 
							new TextureRegionDrawable(getRegion("field")));
					
					final TextField textfield = new TextField("", s);  
					
					textfield.setX(i.getX());
					textfield.setY(i.getY());
					textfield.setWidth(i.getWidth());
					textfield.setHeight(i.getHeight());
					
					gr.addActor(textfield);
					
					textfield.setTextFieldListener(new TextField.TextFieldListener() {
						
						@Override
						public void keyTyped(TextField arg0, char arg1) {
							if(arg1 == '\n') {
								
								arg0.remove();
								drawStore();
								ap.order(":Checking the code");
								
								ap.order(">http://bubblecodes.example/fix2.php?code="+arg0.getText());
								
								// wait for the server answer
					            String s = "empty";
					            while(s.equals("empty")) { s = ap.getSAnswer(); }
					            if(s.equals("nope")) {
					            	ap.order(":Code already used or wrong.");
					            	return;
					            }
					            
					            String t[] = s.split("\\|");
								if(t.length>1)
								if(t[1].length()>1) {
					
									char c1 = t[1].charAt(0);
									char c2 = t[1].charAt(1);
									char t1 = arg0.getText().charAt(0);
									char t2 = arg0.getText().charAt(1);
									
									if(c1==t1+1 && c2==t2+1) {
										ap.order(":Code correct. Adding "+t[0]+" stars.");
										
										goldstars += Integer.valueOf(t[0]);
										starsSave();
										drawStore();
									} else {
										ap.order(":Code incorrect.");
									}
								}
							}
						}
					});  

					} else if(i.title.endsWith("-lock")) {
						
						int p = loadLockValue(i.title.substring(0, i.title.length()-5).substring(1));
						if(p>0) {
							i.setVisible(false);
						}
					
					} else if(i.title.equals("_slot0image") || i.title.equals("_slot1image") || i.title.equals("_slot2image")) {
					}
				}
				else 
				if(a instanceof MaInText)
				{
					MaInText i = (MaInText)a;
					String s = "" + i.label.getText();
	
					if(s.equals("Help")) {
						if(ap.checkCacheAdsStatus()) {	
						} else {
							i.setVisible(false);
						}
						
						i.remove();
					} else if(s.equals("_slotdesc")) {
						i.setText("Empty slot");
					} else if(s.equals("_price")) {
						i.setText(" ");
					}
					
				}

			}
	}


	
	public void doSkipLevel() {
		Preferences pr ;
		
		if(challengemode)
			 pr = Gdx.app.getPreferences("sb-progress-challenge");
		else pr = Gdx.app.getPreferences("sb-progress");
		
		int starsNext = pr.getInteger("e"+state.episode+"l"+(state.level+1),-1);
			
		if(lastLevelOfEpisode(state.episode,state.level)) {
			
			ap.order(":Last level. Select next episode.");
			
		} else
		if(starsNext==-1) {
			
			Preferences p = Gdx.app.getPreferences(MaApp.prefix+"pref");
			int skips = p.getInteger("skips", 3);
			if(skips<=0) {
				ap.order(":No more skips. Solve previously skipped levels first!");
			} else {
				skips --;
				
				p.putInteger("skips",skips);
				p.flush();
				
				ap.order(":Level skipped! Skips left: "+skips);
			
				// giving stars to next level so its also like it was unlocked
				pr.putInteger("e"+state.episode+"l"+(state.level+1),0);
				pr.putInteger("e"+state.episode+"l"+(state.level),0);
				pr.putBoolean("skipped-e"+state.episode+"l"+(state.level),true);
				pr.flush();
				
				state.level++;
				drawLevel(true);
			}
		
		}
	}
	
	
	/** Check if bubble is inside a Field */
	public boolean isInsideField(SBBubble b) {
		boolean is=false;
		for(MaImage field: fields) {
			if(	b.getX()+b.getWidth()/2>field.getX() &&
				b.getX()+b.getWidth()/2<field.getX()+field.getWidth() &&
				b.getY()+b.getHeight()/2>field.getY() &&
				b.getY()+b.getHeight()/2<field.getY()+field.getHeight()) {
				is = true;
				break;
			}
		}
		return is;
	}
	
	public void addTouchLines() {
		for(int i = 0 ; i < helperSize; i++) {
			if(helperLine[i]!=null) helperLine[i].remove();
			helperLine[i] = addElement(grLevel, new MaImage(), "field", 0,0,true);
			helperLine[i].setWidth(20);
			helperLine[i].setHeight(20);
			helperLine[i].setOriginCenter();
		}
	}

	public void drawTouchLine() {
		
		if(first!=null) {
			touch.set(Gdx.input.getX(), Gdx.input.getY());
			stage.screenToStageCoordinates(touch);

			float angle = calculateAngle();
			
			// shooter bubble position 
			updateFirstBallPosition(angle);

			moveShooter(angle);
			
			helperVector.set(40,40);
			helperVector.setAngle(angle);
			ballspeed.set(first.getX()+first.getWidth()/2, first.getY()+first.getHeight()/2);
			for(int i = 0; i < helperSize; i++) {
				
				boolean wasFirst = false;
				helperVectorBis.set(ballspeed.x, ballspeed.y);
				
				// bend the aiming line by the magnetic fields
				for(SBBubble b : magnetics) {
					if(b.type<2 && b.body!=null && state.noMagneticsForRound==false) {
						float multi = 1;
						
						if(b.type==1) multi = -1; 
							
						helperVectorTris.set(b.getX()+b.getWidth()/2,b.getY()+b.getHeight()/2);
						helperVectorTris.sub(helperVectorBis);
						if(!wasFirst) {
								float force;
								
								if(multi<0) multi = -200; else  // standard power of repel fields
								multi = 1000;                  // standard power of attract fields
								
								force = 3.5f*multi / b.dst(helperVectorBis) / b.dst(helperVectorBis);
								if(challengemode) force /= magnetics.size;
								else force = (force/magnetics.size + force)/2;
							
								helperVectorTris.scl(force);
								
								ballspeed.add(helperVectorTris);
								helperVector.add(helperVectorTris);
						}
					}
				}
				
				helperLine[i].clearActions();
				
				float izi = (float)(helperSize-i+1)/helperSize;
				helperLine[i].getColor().a = 0.3f + 0.7f*izi;
				helperLine[i].region = first.region;
				helperLine[i].setPosition(ballspeed.x,ballspeed.y);
				ballspeed.add(helperVector);
				
				// bounce off the side walls
				if(ballspeed.x<30) {
					ballspeed.x = 30+(30-ballspeed.x);
					helperVector.x = -helperVector.x;
				}
				if(ballspeed.x>770) {
					ballspeed.x = 770-(ballspeed.x-770);
					helperVector.x = -helperVector.x;
				}

			
				if(frame/4%helperSize == i) {
					helperLine[i].setScale(1.2f,1.2f);
				} else {
					helperLine[i].setScale(0.7f+0.3f*izi,0.7f+0.3f*izi);
				}
			}
		}
	}
	
}
