package ixbevik.spacebubbles;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.ActionPlaySound;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen 
{
	Group grLevel;
	
	Array<SBBubble> bubbles;
	Array<SBBubble> mines;
	Array<MaText> minestext;
	
	Array<SBType> availabletypes;
	
	Array<SBSpider> spiders;
	Array<SBStar> stars;
	Array<SBCosmonaut> cosmonauts;
	Array<SBAttached> attachable;
	

	MaButton buttonPoints;
	MaButton buttonCleared;
	
	SBBubble second;
	
	SBState state;
	
	boolean challengemode;
	MaImage[] star;
	boolean wasLaser;
	
	// Removes the hit bubble and everything linked to it, except mines
	public void executeRotatorHit( SBBubble c )
	{
		if( c!= null && c.body != null )
		{
			MaApp.playSound("laser.ogg",1.0F);
			 
			// toRemove2 is shared with the question hit and the laser; it is reset here and seeded
			// with the hit bubble.
			toRemove2.clear();
			toRemove2.add(c);
			Array<JointEdge> a = (c.body.getJointList());
			if(a!=null)
			{
				int count=a.size;
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		if(e!=null)
		      		{
			      		SBPUData d1 = (SBPUData)e.other.getUserData();
			      		if(d1!=null && d1.object instanceof SBBubble)
			      		{
			      			SBBubble t = (SBBubble) d1.object;
			      			if(t.btype!=SBType.Mine) toRemove2.add(t);
			      			removeLinked(t,toRemove2);
		                }
		      		}
		    	}
			}
		}
	}
	
	// Same as the rotator hit, but silent
	public void executeQuestionHit( SBBubble c )
	{
		if( c!= null && c.body != null )
		{
			toRemove2.clear();
			toRemove2.add(c);
			Array<JointEdge> a = (c.body.getJointList());
			if(a!=null)
			{
				int count=a.size;
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		if(e!=null)
		      		{
			      		SBPUData d1 = (SBPUData)e.other.getUserData();
			      		if(d1!=null && d1.object instanceof SBBubble)
			      		{
			      			SBBubble t = (SBBubble) d1.object;
			      			if(t.btype!=SBType.Mine) toRemove2.add(t);
			      			removeLinked(t,toRemove2);
		                }
		      		}
		    	}
			}
		}
	}
	
	// Shows the laser beam and collects the bubbles in its line for removal
	public void executeLaser( SBBubble c )
	{
		MaApp.playSound("laser.ogg",1.0F);
		// The 50 beam segments spread from the centre on alternating sides at i*20: 0, -20, +40,
		// -60 and so on, up to -980 for i = 49.
		for (int i=0;i<50;i++)
		{
			SBBubble e = (SBBubble) addElement(grLevel, getPoolBubble2(),"laser",(int)c.getX(),(int)c.getY(),false);
			e.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1,10), Actions.delay(25), Actions.alpha(0,10)));
			if(c.btype==SBType.LaserSmallH )
			{
				e.addAction(Actions.sequence(Actions.scaleTo(1, 0, 0), Actions.scaleTo(1, 1.2f, 15), Actions.scaleTo(1, 0.5f, 15)));
				if(i%2==0)e.setX(e.getX()+i*20);
				else e.setX(e.getX()-i*20);
			}
			if(c.btype==SBType.LaserW )
			{
				e.addAction(Actions.sequence(Actions.scaleTo(1, 0, 0), Actions.scaleTo(1, 1.2f, 15), Actions.scaleTo(1, 0.5f, 15)));
				if(i%2==0)e.setX(e.getX()+i*20);
				else e.setX(e.getX()-i*20);
			}
			else if(c.btype==SBType.LaserH )
			{
				e.addAction(Actions.sequence(Actions.scaleTo(1, 0, 0), Actions.scaleTo(1, 1.2f, 15), Actions.scaleTo(1, 0.5f, 15)));
				e.setRotation(90);
				if(i%2==0)e.setY(e.getY()+i*20);
				else e.setY(e.getY()-i*20);
			}
			
			// Runs one step at once so the instant alpha 0 and zero y-scale apply before the
			// segment is first drawn.
			e.act(1);
		}
		toRemove2.clear();
		toRemove2.add(c);
		// LaserW takes every non-mine bubble whose top or bottom edge lies within the laser's
		// vertical span, giving a horizontal band.
		if(c.btype==SBType.LaserW )
		{
			for (int j=0;j<bubbles.size;j++)
	      	{
	      		SBBubble c2 = bubbles.get(j); 
	      		if(c2.body!=null && c2.btype!=SBType.Mine &&
	      				(
			      				(
			      						c2.getY() >= c.getY() 
			      						&& c2.getY() <= c.getY()+c.getHeight() 
			      				)
			      				||
			      				(
			      						c2.getY()+c2.getHeight() >= c.getY() 
			      						&& c2.getY()+c2.getHeight() <= c.getY()+c.getHeight()
			      				)
		      				)
	      		)
	      		{
	      			toRemove2.add(c2);
	      		}
	      	}
		}
		else if(c.btype==SBType.LaserSmallH)
		{
			// LaserSmallH passes 3.5 widths as the horizontal tolerance and half a height as the
			// vertical one.
			for (int j=0;j<bubbles.size;j++)
	      	{
	      		SBBubble c2 = bubbles.get(j); 
	      		if(c2.body!=null && c2.btype!=SBType.Mine &&
	      				(
		      				BubbleHelper.isThatClose(c2.getX(), c.getX(), c.getWidth()*3.5f)
		      				&& BubbleHelper.isThatClose(c2.getY(), c.getY(), c.getHeight()/2)
		      				)
		      				)
		      				{
		      					toRemove2.add(c2);
		      				}
	      	}
		}
		else
		{
			// Any other type, LaserH included, takes a vertical band by the same edge test on x.
			for (int j=0;j<bubbles.size;j++)
	      	{
	      		SBBubble c2 = bubbles.get(j); 
	      		if(c2.body!=null && c2.btype!=SBType.Mine &&
	      				(
			      				(
			      						c2.getX() >= c.getX() 
			      						&& c2.getX() <= c.getX()+c.getWidth() 
			      				)
			      				||
			      				(
			      						c2.getX()+c2.getWidth() >= c.getX() 
			      						&& c2.getX()+c2.getWidth() <= c.getX()+c.getWidth()
			      				)
		      				)
	      		)
	      		{
	      			toRemove2.add(c2);
	      		}
	      	}
		}
	}
	
	
	public void addToAvailableTypes( SBBubble e )
	{
		if(!e.btype.notAvailableType() && !availabletypes.contains(e.btype,false))
		{
			// Compound bubbles count as their component colours and are never added themselves.
			if(e.btype==SBType.RedYellow)
			{
				addToAvailableTypesType(SBType.Red);
				addToAvailableTypesType(SBType.Orange);
			}
			else if(e.btype==SBType.GreenBlue)
			{
				addToAvailableTypesType(SBType.Green);
				addToAvailableTypesType(SBType.Blue);
			}
			else if(e.btype==SBType.Rainbow)
			{
				addToAvailableTypesType(SBType.Red);
				addToAvailableTypesType(SBType.Orange);
				addToAvailableTypesType(SBType.Green);
				addToAvailableTypesType(SBType.Blue);
			}
			else {
				addToAvailableTypesType(e.btype);
			}
		}
	}
	
	public void addToAvailableTypesType( SBType t )
	{
		if(!availabletypes.contains(t,false))availabletypes.add(t);
	}
	
	public void recalculatePositions()
	{	
		availabletypes.clear();
		
		fixPositionPre();
		
		for (int j=0;j<bubbles.size;j++)
		{
			SBBubble e = bubbles.get(j);
			if(e != null && e.body!=null)
			{
				addToAvailableTypes(e);
				if(e.btype!=SBType.NeonLine && e.btype!=SBType.WarningLine)
				{
					fixPosition(e);
				}
			}
		}

		fixPositionPost();
		
		// The waiting bubble is dropped when its colour has left the board. Special types are
		// kept, and so is any bubble when the board has no colours left.
		if(second!=null && availabletypes.size>0 )
			if(!availabletypes.contains(second.btype,false) 
					&& second.btype!=SBType.Rainbow 
					&& second.btype!=SBType.Spawn
					&& second.btype!=SBType.Rocket
					&& second.btype!=SBType.Fireball
					)
			{
				removeSimple(second);
				second=null;
			}
		
		if(challengemode)
		{
			for (int i=0;i<cosmonauts.size;i++)
			{
				SBCosmonaut b = cosmonauts.get(i); 
				b.update();
			}
			for (int i=0;i<spiders.size;i++)
			{
				SBSpider b = spiders.get(i); 
				b.update();
			}
		}
		if(challengemode || state.episode==-3)
		{
			for (int i=0;i<stars.size;i++)
			{
				SBStar b = stars.get(i); 
				b.update();
			}
		}
	
	}
	
	int openMines;
	public void recalculateMines() {
		int oldOpenMines = openMines;
		openMines = 0;
		
		
		for (int j=0;j<mines.size;j++)
		{
			SBBubble c = mines.get(j);
			// minestext is indexed in step with mines, so both lists must keep the same order and
			// length.
			MaText t = minestext.get(j);
			if(c.body != null)
			{
				// A mine counts as open once no joint holds it.
				if(c.body.getJointList()!=null && c.body.getJointList().size==0)
				{
					openMines ++;
					t.setText("*");
					t.setVisible(true);
				}
				else
				{
					t.setVisible(false);
				}
			}
			else
			{
				t.setVisible(false);
			}
		}
		
		buttonCleared.text.setText(openMines+"/"+state.toFinish);
		
		// The counter shakes when the count rises and blinks when it falls.
		if(openMines > oldOpenMines)
		{
			buttonCleared.text.addAction(Actions.sequence(
					Actions.moveTo(buttonCleared.text.getX()+10, buttonCleared.text.getY(),4),
					Actions.moveTo(buttonCleared.text.getX(), buttonCleared.text.getY(),4),
					Actions.moveTo(buttonCleared.text.getX()-10, buttonCleared.text.getY(),4),
					Actions.moveTo(buttonCleared.text.getX(), buttonCleared.text.getY(),4)
					));
		}
		else if(openMines < oldOpenMines)
		{
			buttonCleared.text.addAction(Actions.sequence(
					Actions.visible(false),
					Actions.delay(2), Actions.visible(true),
					Actions.delay(2), Actions.visible(false),
					Actions.delay(2), Actions.visible(true)
					));
		}
		
		// Episode -3 never ends through this check. Normal levels end when enough mines are open;
		// challenge levels end when every cosmonaut is gone after the start. The finished flag
		// makes drawEndLevel run once.
		if(state.episode!=-3)
		{
			if(!state.finished && openMines>=state.toFinish && !challengemode)
			{
				state.finished=true;
				state.succeed=true;
				state.failurereason=-1;
				drawEndLevel();
			}
			else if(!state.finished && challengemode && cosmonauts.size==0 && state.started)
			{
				state.finished=true;
				state.succeed=true;
				state.failurereason=-1;
				drawEndLevel();
			}
		}
	}
	
	int pointsPerRound;
	
	public void nextPointsPerRound() {
		pointsPerRound+=5;
	}
	
	public void updatePoints(int earned) {
		state.points += earned; 
		buttonPoints.text.setText(""+state.points);
	}
	
	public void removeSimple(MaImage e) {
		e.addAction(Actions.sequence(Actions.alpha(0,10),Actions.removeActor()));
	}
	
	// Removes every bubble not connected to a mine, engine or arena, repeating until nothing drops
	public void findLooseAndRemove(int lag, int points) 
	{
		// With no mines nothing could anchor the bubbles, so the whole board would drop.
		if(state.episode==-3 && state.noMines)return;
		
		boolean wasRemoved = false;
		// The connected flag is a cache filled by isConnected and the searches. It must be cleared
		// before each pass, or bubbles cut off since the last pass would still count as anchored.
		for (int j=0;j<bubbles.size;j++)
		{
			bubbles.get(j).connected=false;
		}
		for (int j=0;j<bubbles.size;j++)
      	{				
			SBBubble c = bubbles.get(j);
			if(c.body!=null && 
					!(c.btype==SBType.NeonLine || c.btype==SBType.WarningLine)
					)
			{
				if(c.body.getJointList().size==0 && c.btype!=SBType.Mine && c.btype!=SBType.Arena )
				{
					wasRemoved=true;
					removeBubble(c, 1, lag, points, 20);
				}
				else
				{
					toRemove.clear();
					boolean connected = checkIfConnectedToMine(c);
					if(!connected)
					{
						wasRemoved=true;
						removeBubble(c, 1, lag, points, 20);
					}
				}
			}
		}
		if(wasRemoved)
		{
			MaApp.playSound("crack.ogg");
			// Each repeat starts its animations 2 later, so the drops come in waves. It stops once
			// a pass removes nothing, since removed bubbles have a null body and are skipped.
			findLooseAndRemove(lag+2,points);
		}
	}
	
	public boolean isConnected(SBBubble t)
	{
		// Anchor types are marked connected as a side effect, and the flag stays true until
		// findLooseAndRemove resets it.
		if
		(
				t.btype == SBType.Mine 
				||  t.btype == SBType.Engine
				||  t.btype == SBType.Arena
				
				)
			t.connected=true;
		
		return t.connected;
	}
	
	Array<SBBubble> neighbors;
	
	// Adds the bubble and its jointed neighbours to the search list; true once a connected one is met
	public boolean addNeighbors(SBBubble c) 
	{
		if(!isConnected(c))
		{
			if(!neighbors.contains(c,false)) neighbors.add(c);
			
			if(c.body!=null)
			{
				Array<JointEdge> a = (c.body.getJointList());
				int count=c.body.getJointList().size;
				
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		SBPUData d1 = (SBPUData)e.other.getUserData();
		      		if(d1!=null && d1.object instanceof SBBubble)
		      		{
		      			SBBubble t = (SBBubble) d1.object;
		      			if(!neighbors.contains(t,false))
		      			{
			      			neighbors.add(t);
			      			if(isConnected(t))
			      			{
			      				// Stops at the first anchored neighbour and leaves the remaining
			      				// joints unvisited, since the search is over.
			      				return true;
			      			}
		      			}
	                }
		    	}
				return false;
			}
			else return false;
		}
		else
		{
			return true;
		}
	}
	
	// Breadth-first search over the joints, limited by a watchdog
	public boolean checkIfConnectedToMine(SBBubble c) 
	{
		if(!isConnected(c))
		{
			neighbors.clear();
			
			int watchdog = 200;
			
			boolean connected = false;
			
			int start  = 0;
			int end = 0;
			if(addNeighbors(c)) connected=true;
			
			// Each round expands one layer, so a chain more than 200 layers deep is reported as
			// not connected, and its bubble is removed as loose.
			while(!connected && watchdog > 0)
			{
				watchdog--;
				
				end = neighbors.size;
				// An empty frontier means every reachable bubble was visited without meeting a
				// mine, engine or arena.
				if(start == end) return false;
				
				// Only the layer added by the previous round is expanded. New neighbours are
				// appended past end and form the next layer.
				for(int i = start;i<end;i++)
				{
					if(addNeighbors(neighbors.get(i))) connected=true;
				}
				start = end;
			}
			
			// Marking every visited bubble lets later checks in the same pass return at once.
			// After a failed search nothing is marked, so each loose bubble searches again.
			if(connected)
				for(SBBubble n : neighbors)
				{
					n.connected=true;
				}
			return connected;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Depth-first variant that uses toRemove as its visited list; findLooseAndRemove clears
	 * toRemove before each check.
	 */
	public boolean checkIfConnectedToMineStack(SBBubble c) 
	{
		if(!c.connected)
		{
			if
			(
					c.btype == SBType.Mine 
					||  c.btype == SBType.Engine
					||  c.btype == SBType.Arena
					
					) 
			{
				c.connected = true;
				return true;
			}
			else
			{
				Array<JointEdge> a = (c.body.getJointList());
				int count=c.body.getJointList().size;
				
				for (int i=0;i<count;i++)
		      	{
		      		JointEdge e = a.get(i);
		      		SBPUData d1 = (SBPUData)e.other.getUserData();
		      		if(d1!=null && d1.object instanceof SBBubble)
		      		{
		      			SBBubble t = (SBBubble) d1.object;
		      			if(toRemove.contains(t,false)&& t!=c) continue;
		      			if(t.btype == SBType.Mine 
		      				||  t.btype == SBType.Engine
		      				||  t.btype == SBType.Arena
		      				||	t.connected 
		      				) 
		      			{
		      				c.connected = true;
		      				return true;
		      			}
		      			else
		      			{
		      				toRemove.add(c);
		      				if(checkIfConnectedToMine(t))
		      				{
		      					c.connected = true;
		      					return true;
		      				}
		      			}
	                }
		    	}
			}
			
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public void restoreBubble(SBBubble b) 
	{
		if(b!=null)
		{
			
			// Runs pending actions to their end, such as an unfinished removal animation, before
			// the bubble is re-added on top of grLevel.
			b.act(1000);
			b.remove();
			grLevel.addActor(b);
			if(b.body == null)
			{
				// The body was destroyed on removal and is rebuilt here.
				addPhysicsToBubble(b);
			}
			b.addAction(Actions.sequence(Actions.scaleTo(1,1, 15, Interpolation.bounce)));
			if(!bubbles.contains(b,false))
				bubbles.add(b);
		}
	}
	
	Array<SBBubble> toRemove;
	Array<SBBubble> toRemove2;
	
	boolean removeCosmonautSounded;
	
	int earnedPoints, earnedCount;
	
	// animType: 0 - shrink with stars, 1 - shrink and fall as rubbish, 2 - remove keeping current actions
	public void removeBubble(SBBubble b, int animType, int lag, int points, int speed) 
	{
		if( b.body != null && b.btype != SBType.Arena && !(b.btype==SBType.NeonLine || b.btype==SBType.WarningLine)
				
				)
		{
			
			if(animType!=2) b.clearActions();
			
			MaPhys.destroyBody(b.body);
			// Nulling the body is what marks a bubble as gone. Every other loop skips bubbles with
			// a null body, and a second call for the same bubble does nothing.
			b.body = null;
			//Undo
			saveForUndo (b,false);
			
			switch (animType)				
			{
				case 0:
				{
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(0,0, speed, Interpolation.bounce),Actions.removeActor(),RemoveBubble.theAction(b,this)));
					animateStars(b, speed, lag);
				}
				break;
				case 1:
				{
					// Shrink and fall run in parallel, and only the fall sequence removes the
					// actor and fires RemoveBubble.
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(0,0, speed+10, Interpolation.bounce)));
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.moveBy(0, -100, speed+10),Actions.removeActor(),RemoveBubble.theAction(b,this)));
					animateRubbish(b, speed, lag);
				}
				break;
				case 2:
				{
					b.addAction(Actions.sequence(Actions.delay(lag),Actions.removeActor()));
					animateStars(b, speed, lag);
				}
				break;
				default:
					break;
			}
			
			// Points are added for every removed bubble, whatever the animType.
			earnedPoints+=points;
			earnedCount++;
			
			if(state.episode==10)
			{
			// in episode 10 an attachment of type 2 turns the bubble into a laser
				if(b.btype == SBType.Star)
				{
					earnedPoints+=300;
					if(!state.finished)
					{
						state.stars++;
						
						// The shown star count is capped at 3, and each further star goes into
						// collectedStars instead.
						if(state.stars>3) 
						{
							state.collectedStars++;
							state.stars=3;
						}
						recalculateStars();
					}
						
				}
					
				SBAttached a = findAttached(b);
				if(a!=null && a.type == 2)
				{
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(2,2, speed+10)));
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.alpha(0,speed+50)));
					a.addAction(Actions.sequence(Actions.delay(lag),ActionPlaySound.theAction("laser.ogg",1.F),Actions.scaleTo(6,1, speed+50),Actions.removeActor()));
					attachable.removeValue(a, false);
					b.btype= SBType.LaserSmallH;
					// executeLaser clears toRemove2 and refills it with this bubble and the ones
					// in its line, replacing whatever the list held before this removal.
					executeLaser(b);
					wasLaser=true;
				}
			}
			
			// Outside challenge mode any attachment flies down, but only a star gives points here:
			// 100 and one collectedStars.
			if(!challengemode && state.episode!=-3)
			{
				SBAttached a = findAttached(b);
				if(a!=null)
				{
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(2,2, speed+10)));
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.alpha(0,speed+50)));
					a.addAction(Actions.sequence(Actions.delay(lag),ActionPlaySound.theAction("star.ogg",0.3F),Actions.moveBy(0, -100, speed+50),Actions.removeActor()));
				}
				if(a instanceof SBStar)
				{
					earnedPoints+=100;
					removeStar((SBStar)a,false);
					if(!state.finished)state.collectedStars++;
				}
			}
			else
			{
				SBAttached a = findAttached(b);
				if(a!=null)
				{
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.scaleTo(2,2, speed+10)));
					a.addAction(Actions.sequence(Actions.delay(lag),Actions.alpha(0,speed+50)));
					a.addAction(Actions.sequence(Actions.delay(lag),ActionPlaySound.theAction("killbug.ogg",0.3F),Actions.moveBy(0, -100, speed+50),Actions.removeActor()));
					// Spiders and cosmonauts leave their lists at once, so findAttached and the
					// level-end check no longer see them.
					if(a instanceof SBSpider)
					{
						spiders.removeValue( (SBSpider)a, false);
					}
					else if(a instanceof SBStar)
					{
						earnedPoints+=300;
						removeStar((SBStar)a,false);
						if(!state.finished)
						{
							state.stars++;
							if(state.stars>3) 
							{
								state.collectedStars++;
								state.stars=3;
							}
							recalculateStars();
						}
					}
					else if(a instanceof SBCosmonaut)
					{
						cosmonauts.removeValue( (SBCosmonaut)a, false);
						// The last cosmonaut plays its sound louder.
						removeCosmonautSound((SBCosmonaut)a, cosmonauts.size==0);
					}
				}
			}
		}
	}
	
	public void removeStar(SBStar a, boolean lessen)
	{
		// The star drifts up to 40 in each direction while fading.
		a.addAction(
				Actions.sequence(
						Actions.delay(0),
						Actions.visible(true),
						Actions.moveBy((float)Math.random()*80-40, (float)Math.random()*80-40, 56), 
						Actions.removeActor()
						)
						);
		a.addAction(Actions.sequence(Actions.delay(0),Actions.alpha(0,50)));
		// It turns by between -80 and -40 degrees.
		a.addAction(Actions.sequence(Actions.delay(0),Actions.rotateBy((float)Math.random()*40-80, 50)));
		stars.removeValue(a, false);
		
		// lessen takes a star away as a penalty.
		if(lessen)
		{
			MaApp.playSound("bad.ogg",0.3F);
			state.stars--;
			recalculateAll();
		}
	}
	
	public void removeCosmonautSound(SBCosmonaut a, boolean loud) {
		// Plays once; the flag is only set here.
		if(!removeCosmonautSounded)
		{
			String s;
			if(a.getName().startsWith("cosmonaut1") ) 
			{
				s="s1.ogg";
				if(Math.random()>0.5) s="s2.ogg";
			}
			else if(a.getName().startsWith("santa1") ) 
			{
				s="s6.ogg";
			}
			else if(a.getName().startsWith("santa2") ) 
			{
				s="s5.ogg";
			}
			else 
			{
				s="s3.ogg";
				if(Math.random()>0.5) s="s4.ogg";
			}

			if(loud) MaApp.playSound(s,0.9F);
			else MaApp.playSound(s,0.5F);
			removeCosmonautSounded=true;
		}
	}
	
	/**
	 * Searches cosmonauts, spiders, attachable and stars in that order. The first attachment to c
	 * wins, and null is returned if there is none.
	 */
	public SBAttached findAttached(SBBubble c) 
	{
		if(cosmonauts.size>0)
		{
			for (int i=0;i<cosmonauts.size;i++)
			{
				SBCosmonaut a = cosmonauts.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		if(spiders.size>0)
		{
			for (int i=0;i<spiders.size;i++)
			{
				SBSpider a = spiders.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		if(attachable.size>0)
		{
			for (int i=0;i<attachable.size;i++)
			{
				SBAttached a = attachable.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		if(stars.size>0)
		{
			for (int i=0;i<stars.size;i++)
			{
				SBStar a = stars.get(i);
				if(a.attachedto==c)
				{
					return a;
				}
			}
		}
		
		return null;
	}
}
