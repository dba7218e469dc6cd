package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Animage;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.lib.simple.SimpleStats;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

/**
 * Game rules for ghosts, hornets, fire and sand, timed on stonecontroller.delay. Each animation is
 * scheduled at the current delay, and the delay is then pushed forward so later effects play after
 * it.
 */
public class StoneGame extends Msi {

	public static SimpleStats stats;
	public StoneState cstate;
	public StoneController stonecontroller;
	/**
	 * Indexed by ghost color: the stone currently holding the ghost of that color.
	 */
	public Stone[] ghosts;
	/**
	 * Indexed by ghost color: the frame in which that ghost last lost a life, so it loses at most
	 * one life per frame.
	 */
	public long[] ghostHitFrames;
	public Group grBlinks;

	public Stone getRandomForHornet(Stone stone){
		Array<Stone> targets = new Array<Stone>();

		for(int x=0;x<StoneState.maxmapx;x++){
			for(int y=0;y<StoneState.maxmapy;y++){

				// The whole map is scanned, but only the 3x3 block around the hornet passes. The
				// hornet's own stone is excluded below.
				if(x-stone.posx<=1 && x-stone.posx>=-1 && y-stone.posy<=1 && y-stone.posy>=-1){
					Logg.list(x-stone.posx, y-stone.posy);
					Stone s = cstate.getFromMap(x,y);
					if(s!=null && stone!=s && s.stone != null && s.type.isFlower() && s.stone != null ){
						if(s.item== StoneItemType.None){
							targets.add(s);
						}
					}
				}

			}
		}

		if(targets.size>0){
			targets.shuffle();
			return targets.get(0);
		}

		return null;
	}

	public void moveGhost(Stone stone){
		moveGhost(stone, false);
	}

	public Stone ghostGetStoneTarget(Stone stone, boolean second){
		StoneTarget target = getTargetForGhost(stone);
		Stone targetStone = null;
		if(target!=null){
			targetStone = cstate.getFromMapFull(target.posx, target.posy);
		}
		if(targetStone==null){ // nie ma miejsca na potwora
			// oznacze wszytsko jako dostepne
			int color = stone.item.getGhostColor();
			// Targets are freed even when this is already the second pass, so a null return still
			// leaves every target of this color unused.
			for(StoneTarget s : cstate.targets){
				if(s.color==color) s.used = false;
			}
			// i sprawdzam ponownie
			if(second){
				return null;
			}
			return ghostGetStoneTarget(stone, true);
		}
		return targetStone;
	}

	public void moveGhost(Stone stone, boolean second){
		if(stone.stone==null){
			Logg.list("STONE WAS NULL - what to do?", stone.stone==null,stone.lives);
		}
		if(! stone.item.isGhost() ){
			Logg.list("NOT GHOST WTF");
		}
		Stone target = ghostGetStoneTarget(stone, false);

		if(target==null){
			Logg.list("no targets for color", stone.item, stone.item.getGhostColor());
			for(StoneTarget s : cstate.targets){
				if(s.color==stone.item.getGhostColor())
					Logg.list("target", s.used);
			}
			return;

		}

		// An occupied or removed target counts as a collision; the move is retried once with a
		// fresh target.
		if(target.item.isGhost() || target.type == StoneType.Removed){
			// kolizja
			if(!second) moveGhost(stone, true);
		}else{
			target.olditem = target.item;
			target.item = stone.item;
			target.subitem = stone.subitem;
			target.itemimage = stone.itemimage;

			stone.item = StoneItemType.None;
			stone.subitem = StoneItemType.None;
			stone.itemimage = null;
			// This overwrites the None set above, bringing back the item the ghost had covered.
			stone.item = stone.olditem;

			int mlives = stone.itemlives;
			stone.itemlives = 0;
			target.itemlives = mlives;


			ghosts[target.item.getGhostColor()] = target;
			Logg.list("moved", target.item.getGhostColor());

			removeUberBlocker(target);

			if(target.itemimage !=null){
				// a to tak na szyotko
				target.itemimage.clearActions();
				target.itemimage.finishActions();
				Vector2 v = poolOfVectors.obtain();
				v.x = Stone.getStoneX(target.posx);
				v.y = Stone.getStoneY(target.posy);
				// Travel time is distance divided by 14, capped at 20 frames. For example, 140 px
				// gives 10 frames and 420 px also gives 20.
				int mtime = (int)(target.itemimage.dst(v)/14);
				if(mtime>20) mtime = 20;

					target.itemimage.addDelayed(stonecontroller.delay, Actions.alpha(1,5), Actions.moveTo( Stone.getStoneX(target.posx), Stone.getStoneY(target.posy), mtime ));
					if(target.stone!=null && target.stone.getParent()!=null){
						// może nie być grup tymczasem
						target.itemimage.remove();
						target.stone.getParent().addActor(target.itemimage);
					}
				stonecontroller.delay+=5;

			}
			play(StoneSound.MoveGhost, stonecontroller.delay);
			animateMovingGhost(target.itemimage);
			stonecontroller.delay+=14;
		}


	}

	/**
	 * With delay 30, "flyawake" starts at 10 and the looping "fly" at 90.
	 */
	private void animateMovingGhost(Animage itemimage) {
		if(itemimage != null) {
			itemimage.addDelayed( stonecontroller.delay/3, MaActions.swapAnimation("flyawake", false));
			itemimage.addDelayed( stonecontroller.delay+60, MaActions.swapAnimation("fly", true));
		}
	}

	private void removeUberBlocker(Stone target) {
		if(target.uberblocker == StoneItemType.Chains) {
			target.uberblocker = StoneItemType.None;
			// The actions keep their own reference to the chain image, so below can be cleared
			// right away. The image goes back to the pool 610 frames after the current delay, well
			// after the 20-frame scale and fade end.
			target.below.addAction(Actions.sequence(Actions.delay(stonecontroller.delay+10+600), MaActions.returnToPool(poolOfImages, target.below), Actions.removeActor()));
			target.below.addSequence(Actions.delay(stonecontroller.delay), Actions.scaleTo(2, 2, 20));
			target.below.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(0, 20));
			target.below =null;
			play(StoneSound.Chains, stonecontroller.delay);
		}
	}

	public void ghostHit(Stone stone){
		// Only a stone with exactly zero lives passes.
		if(stone.lives<0 || stone.lives>0)return;
		Logg.list("ghit", stone.item.getGhostColor(), ghostHitFrames[stone.item.getGhostColor()],"=",frame);
		if(ghostHitFrames[stone.item.getGhostColor()] != frame){

			// The animation is chosen by the lives left; 3 lives plays "fly2".
			if(stone.itemlives>0) stone.itemimage.animated.pushAnimation("fly" + (stone.itemlives-1), false, true);

			stone.itemlives--;
			play(StoneSound.GhostDiminish, stonecontroller.delay-10);
			if(cstate.ghostsStep==2) {
				animateReducingGhost(stone, stonecontroller.delay-10);
			}
		}
		ghostHitFrames[stone.item.getGhostColor()]= frame;
		// While ghostsStep is above 0, a ghost stays put until itemlives drops below zero, so it
		// takes itemlives+1 hits.
		if(cstate.ghostsStep>0 && stone.itemlives>=0){
			return;
		}
		// Each lookup marks a target used, and that target is not freed here. A collision calls
		// ghostHit again in the same frame, which costs no life. So retries end once this color
		// runs out of targets and the ghost is removed.
		StoneTarget target = getTargetForGhost(stone);
		Stone targetStone = null;
		if(target!=null){
			targetStone = cstate.getFromMapFull(target.posx, target.posy);
		}
		// Forcing null sends the ghost off the board instead of to a new stone.
		if(cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep>0){
			targetStone = null;
		}
		if(cstate.ghostsStep==2){
			targetStone = null;
		}
		if(targetStone==null){ // nie ma miejsca na potwora , więc wyrzucamy go za ekran

			if(cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep>0){
				// jeśli nie pierwszy raz usunąłeś ducha, to nic nie uzyskujesz, więc animacja będzie zdaje się lamusowa kogos w miejsce kupa
				if(stone.itemimage !=null){
					stone.itemimage.animated.animScale *= 1.5f;
					stone.itemimage.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(1,5), MaActions.addToGroup(groups.get(0)),Actions.scaleTo(2, 2, 10), Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()+10 , 10),  Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10) ,Actions.scaleTo(1.5f, 1.5f, 5));
				}
				MaAnims.FadeOut.once(stone.itemimage, stonecontroller.delay+60);
				animateMovingGhost(stone.itemimage);
				play(StoneSound.MoveGhost, stonecontroller.delay);
				play(StoneSound.MoveGhost, stonecontroller.delay+12);
				stonecontroller.delay+=24;
				stone.itemimage =null;
				ghosts[stone.item.getGhostColor()] = null;
				Logg.list("GHOST REMOVED");
				// The subitem and then the olditem are each placed in item before freeItem, so
				// both get released.
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				freeItem(stone);
				stone.item = stone.olditem;
				freeItem(stone);
				stone.olditem = StoneItemType.None;
				removeUberBlocker(stone);
			}else {
				// goal image
				MaImage goalImage = specialImage("_goalimage");
				// real goal image
				if(cstate.goal!=StoneGoal.Ghosts){
					// Outside the Ghosts goal, the final move aims at an offset from the ghost's
					// own image rather than the goal image.
					goalImage = stone.itemimage;
				}

				if(stone.itemimage !=null){
					stone.itemimage.animated.animScale *= 1.5f;
					stone.itemimage.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(1,5), MaActions.addToGroup(groups.get(0)),Actions.scaleTo(2, 2, 10), Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()+10 , 10),  Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10) ,Actions.scaleTo(1.5f, 1.5f, 5), Actions.moveTo(goalImage.getX()+goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f, 30));
				}
				MaAnims.FadeOut.once(stone.itemimage, stonecontroller.delay+80);
				animateMovingGhost(stone.itemimage);
				play(StoneSound.MoveGhost, stonecontroller.delay);
				play(StoneSound.MoveGhost, stonecontroller.delay+12);
				stonecontroller.delay+=24;
				stone.itemimage =null;
				stone.item = stone.subitem;
				stone.subitem = StoneItemType.None;
				freeItem(stone);
				stone.item = stone.olditem;
				freeItem(stone);
				stone.item = StoneItemType.None;
				removeUberBlocker(stone);

			}

			removedGhost(stone.item);

		}else if(targetStone.item.isGhost() || targetStone.type == StoneType.Removed){
			// kolizja
			ghostHit(stone);
		}else{
			targetStone.olditem = targetStone.item;
			targetStone.item = stone.item;
			targetStone.subitem = stone.subitem;
			targetStone.itemimage = stone.itemimage;

			stone.item = StoneItemType.None;
			stone.subitem = StoneItemType.None;
			stone.itemimage = null;
			stone.item = stone.olditem;
			stone.olditem = StoneItemType.None;
			freeItem(stone);
			stone.item = StoneItemType.None;

			int mlives = stone.itemlives;
			stone.itemlives = 0;
			targetStone.itemlives = mlives;

			if(targetStone.itemimage !=null){
				// a to tak na szyotko
				targetStone.itemimage.clearActions();
				targetStone.itemimage.finishActions();
				Vector2 v = poolOfVectors.obtain();
				v.x = Stone.getStoneX(targetStone.posx);
				v.y = Stone.getStoneY(targetStone.posy);
				// Unlike moveGhost, this time has no cap, and all of it is added to the delay.
				int mtime = (int)(targetStone.itemimage.dst(v)/14);
				targetStone.itemimage.addDelayed(stonecontroller.delay, Actions.alpha(1,5), Actions.moveTo( Stone.getStoneX(targetStone.posx), Stone.getStoneY(targetStone.posy), mtime));
				if(targetStone.stone!=null && targetStone.stone.getParent()!=null){
					// może nie być grup tymczasem
					targetStone.itemimage.remove();
					targetStone.stone.getParent().addActor(targetStone.itemimage);
				}
				stonecontroller.delay+=mtime;
			}
			play(StoneSound.MoveGhost, stonecontroller.delay);
			animateMovingGhost(targetStone.itemimage);

			stonecontroller.delay+=14;
			removeUberBlocker(targetStone);
		}
	}

	// picks the unused target of the ghost's color with the lowest number and marks it as used
	private StoneTarget getTargetForGhost(Stone stone) {
		StoneTarget target = null;
		// Targets numbered 1600 or higher are never picked.
		int mindst = 1600;
		int color = stone.item.getGhostColor();
		for(StoneTarget s : cstate.targets){
			if(s.color==color && !s.used && s.nr< mindst ){
				mindst = s.nr;
				target = s;
			}
		}
		if (target!=null) target.used = true;


		return target;
	}

	public void moveHornet(Stone stone){
		Logg.list("stone.lives", stone.lives);
		// As with ghosts, only a stone with exactly zero lives lets its hornet move.
		if(stone.lives<0 || stone.lives>0) return;
		Stone goal = getRandomForHornet(stone);
		if(goal==null){
			MaImage goalImage = specialImage("_goalimage");

			if(stone.itemimage !=null){
				stone.itemimage.animated.animScale *= 1.5f;
				stone.itemimage.addSequence(Actions.delay(stonecontroller.delay), MaActions.addToGroup(groups.get(0)),Actions.scaleTo(2, 2, 10), Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()-10 , 10),  Actions.moveTo(stone.itemimage.getX()+10 , stone.itemimage.getY()+10 , 10),  Actions.moveTo(stone.itemimage.getX()-10 , stone.itemimage.getY()-10 , 10) ,Actions.scaleTo(1.5f, 1.5f, 5), Actions.moveTo(goalImage.getX()+goalImage.getWidth()*0.12f, goalImage.getY()+goalImage.getHeight()*0.05f, 30));
			}
			MaAnims.FadeOut.once(stone.itemimage, stonecontroller.delay+80);
			play(StoneSound.MoveHornet, stonecontroller.delay);
			play(StoneSound.MoveHornet, stonecontroller.delay+12);
			stonecontroller.delay+=24;
			stone.itemimage =null;
			stone.item = StoneItemType.None;
			removedBee(StoneType.Bee);
		}else{

			goal.item = stone.item;
			goal.itemimage = stone.itemimage;

			stone.item = StoneItemType.None;
			stone.itemimage = null;

			if(goal.itemimage !=null){
				// a to tak na szyotko
				goal.itemimage.clearActions();
				goal.itemimage.finishActions();
				// Always a fixed 14 frames here, whatever the distance.
				goal.itemimage.addDelayed(stonecontroller.delay, Actions.alpha(1,5), Actions.moveTo( Stone.getStoneX(goal.posx), Stone.getStoneY(goal.posy), 14));
				goal.itemimage.remove();
				goal.stone.getParent().addActor(goal.itemimage);

			}
			play(StoneSound.MoveHornet, stonecontroller.delay);

			stonecontroller.delay+=14;
		}

	}

	public MaImage createItemImage(MaImage logo, StoneItemType imagename, Stone stone){
		// The name is "item" plus the enum name. A NormalStone instead uses the region of the
		// stone inside the chest.
		String fullname = "item" + imagename.name();
		if(imagename == StoneItemType.NormalStone){
			fullname = stone.insidechest.type.getImageRegion();
		}
		MaImage itemimage = addElement(grBlinks, logo, fullname, stone.getX(), stone.getY(), false);
		itemimage.setRotation(0);
		// Forced to stone size with a centered origin, so scale and rotation act about the middle.
		itemimage.setWidth(StoneSetup.stoneWidth);
		itemimage.setHeight(StoneSetup.stoneHeight);
		itemimage.setOriginCenter();

		return itemimage;
	}

	public MaImage createStoneImage(MaImage logo, StoneType imagename, Stone stone, float x, float y){
		String fullname = "gem" + imagename.name();
		MaImage itemimage = addElement(grBlinks, logo, fullname, x, y, false);
		itemimage.setRotation(0);
		itemimage.setWidth(StoneSetup.stoneWidth);
		itemimage.setHeight(StoneSetup.stoneHeight);
		itemimage.setOriginCenter();

		return itemimage;
	}

	Array<Stone> fire1;
	Array<Stone> fire2;
	Array<Vector2> vector2helpers;

	private void fireExtinguish(){
		for(int x=0;x<StoneState.maxmapx;x++) {
			// Only rows below the water level are checked.
			for(int y=0; y< cstate.waterlevel;y++) {
				Stone stone=cstate.getFromMapFull(x,y);

				if(stone.blocker!=null && stone.blocker.isFire() && stone.uberblocker == StoneItemType.None){
					// jesli udaje, ze zywy jest
					if(stone.lives>0){
						// jesli pogorzal, to go gasi
						stone.lives = 0;
					}
					// Lives are zeroed first so a fire that had grown is removed whole rather than
					// weakened.
					stonecontroller.removeBlocker(stone, stonecontroller.delay+10*6, true, false);
				}
			}
		}

	}

	public void removedSand(int x, int y){
		stats.intInc("Sand", 1);
		if(cstate.goal==StoneGoal.Sand)cstate.goaltotal++;
	}

	public void fireSpread(){
		// When the flag is false, this call only resets it and spreads nothing.
		if(!stonecontroller.fireNotHit){
			stonecontroller.fireNotHit=true;
			return;
		}
		fire1.clear();
		fire2.clear();
		for(int x=0;x<StoneState.maxmapx;x++){
			for(int y=0;y<StoneState.maxmapy;y++){
				Stone s = cstate.getFromMapFull(x, y);
				if(s.blocker!=null && s.blocker.isFire()){
					if(s.blocker== StoneItemType.Fire1) {
						// Only Fire1 not covered by a gem can grow, while every fire, Fire1
						// included, can spread.
						if (cstate.map.aboves[s.posx][s.posy] == null || !cstate.map.aboves[s.posx][s.posy].isGem()) {
							fire1.add(s);
						}
						fire2.add(s);
					}else{
						fire2.add(s);
					}
				}
			}
		}
		// one random uncovered Fire1 stone grows by one life
		if(fire1.size>0) {
			int i = Mel.rand(0, fire1.size - 1);
			Stone s = fire1.get(i);
			s.lives += 1;
			stonecontroller.removeBlocker(s, stonecontroller.delay, true, false);
			MaImage fireimage = cstate.getFireFromMap(s.posx, s.posy);
			if(fireimage!=null) fireimage.addSequence(Actions.delay(stonecontroller.delay), Actions.alpha(1,50), Actions.alpha(0,15));
			stonecontroller.delay+=2;
		}
		if(fire2.size>0) {
			// teraz checkuje jakis ktory jeszcze istnieje i czy nie ma co sie rozprzestrzenic
			// jak sprawdzimy 10 razy i nic sie nie da zrobic, to nic sie nie bedzie robic
			for(int j=0;j<10;j++) {
				int i = Mel.rand(0, fire2.size - 1);
				Stone s = fire2.get(i);
				// The four vectors are made once and reused. Their values are rewritten on each
				// try because shuffle reorders them.
				if (vector2helpers.size != 4) {
					vector2helpers.clear();
					vector2helpers.add(new Vector2());
					vector2helpers.add(new Vector2());
					vector2helpers.add(new Vector2());
					vector2helpers.add(new Vector2());
				}
				vector2helpers.get(0).x = 1;
				vector2helpers.get(0).y = 0;
				vector2helpers.get(1).x = -1;
				vector2helpers.get(1).y = 0;
				vector2helpers.get(2).x = 0;
				vector2helpers.get(2).y = 1;
				vector2helpers.get(3).x = 0;
				vector2helpers.get(3).y = -1;
				// The four orthogonal neighbors are tried in random order, and the first success
				// ends the loop.
				vector2helpers.shuffle();
				if (spreadFire(s.posx + vector2helpers.get(0).x,s.posy + vector2helpers.get(0).y)) {
					break;
				}
				if (spreadFire(s.posx + vector2helpers.get(1).x,s.posy + vector2helpers.get(1).y)) {
					break;
				}
				if (spreadFire(s.posx + vector2helpers.get(2).x,s.posy + vector2helpers.get(2).y)) {
					break;
				}
				if (spreadFire(s.posx + vector2helpers.get(3).x,s.posy + vector2helpers.get(3).y)) {
					break;
				}

			}
		}
		stonecontroller.fireNotHit=true;
	}

}
