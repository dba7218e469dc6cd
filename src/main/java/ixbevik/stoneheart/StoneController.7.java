package ixbevik.stoneheart;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.libese.Logg;

public class StoneController {

    StoneGame game;

    /**
     * Reset whenever a fire blocker is hit. Nothing in this class sets it to true.
     */
    public boolean fireNotHit = false;

    public void removeBlocker(final Stone xstone, int delay, boolean hitExplosion, boolean forceLives){

        // Stones with an uberblocker or a SuperBlocker are left untouched, with no animation or
        // sound.
        if (xstone.uberblocker!=StoneItemType.None) return;
        if (xstone.blocker == StoneItemType.SuperBlocker) return;

        // On the screen-clearing frame, a mushroom at zero lives gets one life back and nothing
        // else happens, so the clearing pass cannot destroy it.
        if (xstone.blocker.isMushroomBlocker() && game.cstate.lastScreenFrame==game.frame && xstone.lives==0) {
            xstone.lives++;
            return;
        }

        // Called before any branch changes the blocker, so the animation gets the blocker and
        // lives from before this hit.
        game.animateReduceBlocker(xstone.blocker, xstone.lives, xstone.above, xstone.below, delay, hitExplosion);

        // Thorns (Blocker2) end at one life rather than zero. Only non-autoremovable stones stay
        // protected once they reach it.
        if (xstone.blocker==StoneItemType.Blocker2 && xstone.lives==1) {
            if (! xstone.type.isAutoremovable()) {
                xstone.isProtected=true;
            } else {
                xstone.isProtected = false;
            }
        }


        // Set when this call already removed or converted the stone, so the cleanup at the end
        // does not call removeStone a second time.
        boolean stoneremoved = false;

        //FIRE
        if (xstone.blocker.isFire()){
            fireNotHit = false;
            TextureAtlas.AtlasRegion tr;
            switch (xstone.lives){
                // When the stone is under the fire, it gets Stone as its blocker and its lives are
                // refilled. That keeps it out of the lives <= 0 cleanup below.
                case 0: xstone.blocker = StoneItemType.None;
                        if (xstone.type.isStone()) {
                            xstone.lives = xstone.type.getLives(StoneItemType.Stone);
                            xstone.blocker = StoneItemType.Stone;
                        }
                        if (xstone.type.isAutoremovable()) {
                            removeStone(xstone, delay);
                        }
                        stoneremoved=true;
                        if (game.cstate.goal == StoneGoal.Fire) game.cstate.goaltotal++;
                        game.play(StoneSound.FireSizzle, delay);
                        StoneGame.stats.intInc("FireRemoved", 1);
                        break;
                case 1: xstone.blocker = StoneItemType.Fire1;
                        game.play(StoneSound.FireSmallSizzle, delay);
                        break;
                case 2: xstone.blocker = StoneItemType.Fire2;
                        break;
            }
            // The region name comes from the new blocker name, for example "blockerFire1Top". When
            // no such region exists, the top image fades and is pooled, and it is cleared here so
            // the final cleanup does not schedule it again.
            tr = game.getRegion("blocker" + xstone.blocker.name() + "Top");
            if ( tr != null) {
                xstone.above.addSequence(Actions.delay(delay), MaActions.swapRegion(tr));
            }
            else if (xstone.above!=null){
                xstone.above.addSequence(Actions.delay(delay), Actions.alpha(0, 10), MaActions.returnToPool(game.poolOfImages,xstone.above), Actions.removeActor());
                xstone.above=null;
            }
        }

        //CLOUD
        else if (xstone.blocker.isCloud()){
            TextureAtlas.AtlasRegion tr;
            switch (xstone.lives) {
                case 1:
                    xstone.blocker = StoneItemType.Cloud1;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 2:
                    xstone.blocker = StoneItemType.Cloud2;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 3:
                    xstone.blocker = StoneItemType.Cloud3;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 4:
                    xstone.blocker = StoneItemType.Cloud4;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 5:
                    xstone.blocker = StoneItemType.Cloud5;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 6:
                    xstone.blocker = StoneItemType.Cloud6;
                    game.play(StoneSound.DiminishCloud, delay);
                    break;
                case 0:
                    if (!xstone.type.isStone()) {
                        xstone.blocker = StoneItemType.None;
                        if (xstone.type.isStone()) {
                            xstone.lives = xstone.type.getLives(StoneItemType.Stone);
                            xstone.blocker = StoneItemType.Stone;
                        }
                        if (xstone.type.isAutoremovable()) {
                            removeStone(xstone,delay);
                        }
                        stoneremoved=true;
                    } else {
                        //special case - stone under cloud - return to normal lives
                        xstone.above = null;
                        xstone.below = null;
                        xstone.blocker = StoneItemType.Stone;
                        xstone.lives = xstone.type.getLives(xstone.blocker);
                    }
                    game.play(StoneSound.DestroyCloud, delay);
                    break;
            }
            tr = game.getRegion("blocker" + xstone.blocker.name() + "Top");
            if (xstone.above!=null) {
                if ( tr != null ) {
                    xstone.above.addDelayed(delay, MaActions.swapRegion(tr)); 
                }
                else {
                    xstone.above.addSequence( Actions.delay(delay), Actions.alpha(0, 10));
                }
            }
            game.animateReducingCloud( xstone, delay);
        }

        //MUSHROOM BLOCKER
        else if (xstone.blocker.isMushroomBlocker()){
            TextureAtlas.AtlasRegion tr;

            //Additional life for the screen clearing
            if (game.cstate.lastScreenFrame==game.frame && xstone.lives==0) xstone.lives++;


            Logg.list(xstone.blocker, xstone.lives, xstone.type);
            //Just reduce life
            switch (xstone.lives){
                case 1:
                    xstone.blocker = StoneItemType.Mushroom1;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 2:
                    xstone.blocker = StoneItemType.Mushroom2;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 3:
                    xstone.blocker = StoneItemType.Mushroom3;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 4:
                    xstone.blocker = StoneItemType.Mushroom4;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 5:
                    xstone.blocker = StoneItemType.Mushroom5;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 6:
                    xstone.blocker = StoneItemType.Mushroom6;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 7:
                    xstone.blocker = StoneItemType.Mushroom7;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 8:
                    xstone.blocker = StoneItemType.Mushroom8;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 9:
                    xstone.blocker = StoneItemType.Mushroom9;
                    game.play(StoneSound.DiminishMushroom, delay);
                    break;
                case 0: //Complete mushroom removal
                    xstone.blocker = StoneItemType.None;
                    game.play(StoneSound.DestroyMushroom, delay);

                    StoneGame.stats.intInc("Mushroom", 1);
                    Logg.list("MUSHROOM EXPLOSION", xstone.posx, xstone.posy);


                    // The mushroom turns into an ImmediatelyMushroomCloud at zero lives.
                    // stoneremoved keeps the cleanup below from calling removeStone on it, but its
                    // blocker images are still released there.
                    xstone.type = StoneType.ImmediatelyMushroomCloud;
                    xstone.lives = 0;
                    stoneremoved=true;

                    break;
            }
            tr = game.getRegion("blocker" + xstone.blocker.name() + "Top");
            if (xstone.above!=null) {
                if ( tr != null ) {
                    xstone.above.addDelayed(delay, MaActions.swapRegion(tr));
                }
                else {
                    xstone.above.addSequence( Actions.delay(delay), Actions.alpha(0, 10));
                }
            }
        }

        //CRYSTAL GREY
        else if (xstone.type.isCrystalGrey()) {
            if (xstone.lives>=0) {
                // Read before the switch, which always picks a non-coin type. The coin variant is
                // restored afterwards, for example CrystalGreyCoin2 at one life becomes
                // CrystalGrey3 and then CrystalGreyCoin3.
                boolean coin = false;
                if (xstone.type.isCrystalGreyCoin()) coin=true;
                switch (xstone.lives){
                    case 0:
                        game.play(StoneSound.DestroyCrystal, delay);
                        xstone.blocker=StoneItemType.None;
                        if (xstone.type.isAutoremovable()){ removeStone(xstone,delay); }
                        stoneremoved=true;

                        xstone.type=StoneType.CrystalGrey3;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                    case 1:
                        xstone.type=StoneType.CrystalGrey3;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                    case 2:
                        xstone.type=StoneType.CrystalGrey2;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                    case 3:
                        xstone.type=StoneType.CrystalGrey;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                    case 4:
                        xstone.type=StoneType.CrystalGrey;
                        game.play(StoneSound.DiminishCrystal,delay);
                        break;
                }
                if (coin){
                    if (xstone.type==StoneType.CrystalGrey) xstone.type=StoneType.CrystalGreyCoin;
                    if (xstone.type==StoneType.CrystalGrey2) xstone.type=StoneType.CrystalGreyCoin2;
                    if (xstone.type==StoneType.CrystalGrey3) xstone.type=StoneType.CrystalGreyCoin3;
                }
                TextureAtlas.AtlasRegion tr = game.getRegion("gem" + xstone.type.toString());
                //checks needed to prevent problems on GroupMaps
                if (tr!=null && xstone.stone!=null){
                    xstone.stone.addDelayed(delay, MaActions.swapRegion(tr));

                    //replace shadow as well
                    if (xstone.shadow!=null){
                        // The shadow is swapped at once, while the gem region is swapped only
                        // after delay.
                        xstone.shadow.region = game.getRegion(xstone.type.getShadowRegion());
                    }

                }
            }
        }

        //STONE
        else if (xstone.type.isStone() && xstone.lives>=0 ) {
                switch (xstone.lives){
                    case 0:
                        game.play(StoneSound.DestroyStone, delay);
                        // A bound stone is destroyed only when no other stone in its group has
                        // more than one life. Otherwise it is held at one life as Stone1, so bound
                        // stones end together.
                        if (canBreakBounds(xstone)){
                            xstone.blocker = StoneItemType.None;
                            if (xstone.type.isAutoremovable()){  removeStone(xstone, delay); }
                            breakBounds(xstone, delay);
                            stoneremoved=true;
                            break;
                        }
                        xstone.lives = 1;
                        xstone.type=StoneType.Stone1;

                        break;
                    case 1:
                        xstone.type=StoneType.Stone1;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 2:
                        xstone.type=StoneType.Stone2;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 3:
                        xstone.type=StoneType.Stone3;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 4:
                        xstone.type=StoneType.Stone4;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 5:
                        xstone.type=StoneType.Stone5;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                    case 6:
                        xstone.type=StoneType.Stone6;
                        game.play(StoneSound.DiminishStone,delay);
                        break;
                }
                // The region is picked by the remaining lives, for example "gemStone3" when lives
                // is 3.
                TextureAtlas.AtlasRegion tr = game.getRegion("gemStone" + xstone.lives);
                if (tr!=null){
                    xstone.stone.addDelayed(delay, MaActions.swapRegion(tr));
                }
                game.animateReducingStone(xstone,delay);
        }

        //Finally - remove blockers
        if (xstone.lives<=0) {
            xstone.blocker = StoneItemType.None;
            if (xstone.above!=null) xstone.above.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600),  MaActions.returnToPool(game.poolOfImages,xstone.above) , Actions.removeActor() ));
            if (xstone.below!=null) xstone.below.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600), MaActions.returnToPool(game.poolOfImages,xstone.below), Actions.removeActor() ));
            xstone.above = null;
            xstone.below=null;
            if (xstone.type.isAutoremovable() && !stoneremoved){

                removeStone(xstone,delay);
            }
        }

        //Finally - remove THORNS
        if (xstone.blocker==StoneItemType.Blocker2 && xstone.lives==1) {
            xstone.lives=0;
            if (xstone.above!=null) xstone.above.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600), MaActions.returnToPool(game.poolOfImages,xstone.above), Actions.removeActor() ));
            if (xstone.below!=null) xstone.below.addAction(Actions.sequence(Actions.delay(delay + 10 + 0 + 600),MaActions.returnToPool(game.poolOfImages,xstone.below), Actions.removeActor() ));
            xstone.above = null;
            xstone.below=null;

            if (xstone.type.isAutoremovable() && !stoneremoved){
                removeStone(xstone,delay);
            }
            game.play(StoneSound.DestroyThorns,delay);
        }
    }

    public void breakAllBounds(int delay){
        // Each bound image is animated once and then nulled before the list is emptied.
        for (StoneBound bound: game.cstate.bounds){
           if (bound.boundImage!=null){
               game.animateBoundRemoval(bound.boundImage,delay);
                bound.boundImage=null;
           }
        }
        game.cstate.bounds.clear();
    }

    /**
     * Only a stone with a boundGroup of zero or more is bound. The whole group list is cleared, so
     * the other stones in it pass canBreakBounds from then on.
     */
    private void breakBounds(Stone xstone, int delay) {
        if (xstone.boundGroup>=0){

            int group = xstone.boundGroup;

            // Matches are collected first and removed after the loop, because removing them from
            // the Array while iterating would shift entries under the iterator.
            Array<StoneBound> localBounds = new Array<StoneBound>();
            boolean boundsRemoved = false;

            //break bounds
            for (StoneBound bound: game.cstate.bounds){
                if (bound.group==group && bound.boundImage!=null){
                    game.animateBoundRemoval(bound.boundImage,delay);
                    bound.boundImage=null;
                    xstone.boundGroup=-1;
                    localBounds.add(bound);
                    boundsRemoved = true;
                }
            }

            for(StoneBound bound : localBounds){
                // false compares with equals, not identity.
                game.cstate.bounds.removeValue(bound, false);
            }
            game.cstate.boundGroups.get(group).clear();

            // BreakLinks plays only if at least one bound image was actually removed.
            if (boundsRemoved){
                game.play(StoneSound.BreakLinks, delay);
            }
        }
    }

    /**
     * True when the stone is unbound, or when every other stone in its group has at most one life.
     */
    private boolean canBreakBounds(Stone xstone){
        if (xstone.boundGroup>=0){
            for (Stone stone: game.cstate.boundGroups.get(xstone.boundGroup)){
                if  (stone!=xstone && stone.lives>1 ) return false;
                if  (stone!=xstone && stone.lives>1 ) return false;
            }
        }
        return true;
    }

    public void removeStoneCompletely(Stone xstone, int delay, boolean replacings){
        // Clearing the uberblocker and SuperBlocker first stops them from protecting the stone.
        // removeBlocker returns early for both.
        xstone.uberblocker = StoneItemType.None;
        if (xstone.blocker==StoneItemType.SuperBlocker) xstone.blocker=StoneItemType.None;
        // A large negative value, so every lives <= 0 check treats the stone as gone.
        xstone.lives=-1000;
        game.hitBack(xstone.posx,xstone.posy,delay,20);
        removeStone(xstone,delay, replacings, false);
        removeStone(xstone,delay, replacings, false);
    }

    /**
     * Same as the four-argument form with its last flag true. removeStoneCompletely passes false
     * instead.
     */
    public void removeStone(Stone xstone, int delay, boolean replacings){
        removeStone(xstone, delay, replacings, true);
    }


}
