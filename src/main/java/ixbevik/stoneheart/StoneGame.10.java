package ixbevik.stoneheart;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaText;
import ixbevik.lib.simple.MaAnims;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Mel;

public class StoneGame extends Msi {

    public StoneState cstate;
    protected StoneMap map;
    public StoneController stonecontroller;

    public Stone[] ghosts;
    public Array<Stone>        allthefishes;

    Array<Stone> fire1;
    Array<Stone> fire2;
    Array<Vector2> vector2helpers;
    /**
     * Slots 2k and 2k+1 hold the A and B ends of portal pair k+1. An x of -1 means that end was
     * not found on the map.
     */
    Vector2[] portalTargets;
    long frameFixPositions;
    int moveFixPositions;
    int currentMove;

    private void reportFailure() {}

    private void reportSuccess() {}

    private void reportStart() {}

    public void registerNoMoreMoves() {}

    public void movePortals() {
        // find portals
        for(int i=0;i<portalTargets.length;i++) portalTargets[i].x=-1;
        for(int sx=0;sx<StoneState.maxmapx;sx++) {
            for(int sy = 0;sy<StoneState.maxmapy;sy++) {
                if(cstate.map.backs[sx][sy]==null) continue;
                switch(cstate.map.backs[sx][sy]) {
                    case Portal1A: portalTargets[0].x=sx;portalTargets[0].y=sy; break;
                    case Portal1B: portalTargets[1].x=sx;portalTargets[1].y=sy; break;
                    case Portal2A: portalTargets[2].x=sx;portalTargets[2].y=sy; break;
                    case Portal2B: portalTargets[3].x=sx;portalTargets[3].y=sy; break;
                    case Portal3A: portalTargets[4].x=sx;portalTargets[4].y=sy; break;
                    case Portal3B: portalTargets[5].x=sx;portalTargets[5].y=sy; break;
                    case Portal4A: portalTargets[6].x=sx;portalTargets[6].y=sy; break;
                    case Portal4B: portalTargets[7].x=sx;portalTargets[7].y=sy; break;
                    default: break;
                }
            }
        }
        // portals come in pairs: swap the stones standing on both ends
        boolean moved = false;
        // A pair is acted on only when its A end exists. All pairs swap first, and reactToMove
        // then runs once for the whole batch.
        for(int i=0;i<portalTargets.length;i+=2) {
            if(portalTargets[i].x != -1){
                Stone s1 = cstate.map.getFromMap((int)portalTargets[i].x,(int)portalTargets[i].y);
                Stone s2 = cstate.map.getFromMap((int)portalTargets[i+1].x,(int)portalTargets[i+1].y);
                stonecontroller.swap(s1,s2);
                StoneAnimation.SwapRealFinish.animate(s1,s2,stonecontroller.delay+10);
                moved=true;
            }
        }
        if(moved)stonecontroller.reactToMove();
    }

    /**
     * This is true only for orthogonally adjacent cells. A diagonal neighbour or the same cell
     * gives false.
     */
    private boolean isNeighbour(int ax, int ay, int bx, int by) {
        if(ay==by){
            if(ax==bx+1||ax==bx-1)return true;
            else return false;
        }
        if(ax==bx){
            if(ay==by+1||ay==by-1)return true;
            else return false;
        }
        return false;
    }

    public void moveFish(){
        // Ghosts move on step 2 in every level. On step 1 they move only when the goal is not
        // Ghosts. Only the first six ghost slots are visited.
        if((cstate.goal!=StoneGoal.Ghosts && cstate.ghostsStep==1) || cstate.ghostsStep==2){
            for(int i=0;i<6;i++) {
                Stone ghoststone = ghosts[i];
                if (ghoststone != null) {
                    moveGhost(ghoststone);
                }
            }
        }

        // With no fish, nothing else below runs: no sound, no delay advance and no reactToMove.
        if(allthefishes.size> 0) {

            //reset transport markers
            for(int i=0;i<StoneState.maxmapx;i++)
                for(int j=0;j<StoneState.maxmapy;j++){
                    Stone s = cstate.getFromMap(i,j);
                    if(s!=null && s.shadow!=null) s.shadow.type = 0;
                }

            play(StoneSound.MoveFish,stonecontroller.delay+10);
            //find horizontal bounds and verticle bounds and swap according to those.
            for (Stone fish : allthefishes) {

                if(fish.type==StoneType.FishLeft || fish.type==StoneType.FishRight) {
                    int leftbound = fish.posx;
                    int rightbound = fish.posx;
                    // Index 0 is the fish's own cell, so both bounds always include the fish. The
                    // scan stops at the first null, imageless or empty-space cell. For a fish at
                    // x=3 in an occupied run from 1 to 5, leftbound is 1 and rightbound is 5.
                    for (int i = 0; i < StoneState.maxmapx; i++) {
                        Stone s = cstate.getFromMap(fish.posx + i, fish.posy);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        rightbound = fish.posx + i;
                    }
                    for (int i = 0; i < StoneState.maxmapx; i++) {
                        Stone s = cstate.getFromMap(fish.posx - i, fish.posy);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        leftbound = fish.posx - i;
                    }
                    //xbounds found, now we can swap accordingly
                    if(fish.type==StoneType.FishLeft) {
                        // For FishLeft this rotates the run one cell to the left. With stones A B
                        // C D E in cells 1 to 5, the end swap gives E B C D A, and the neighbour
                        // swaps then give B C D E A.
                        for (int i = leftbound; i < rightbound; i++) {
                            Stone s1 = cstate.getFromMap(i, fish.posy);
                            Stone s2;
                            if (i == leftbound) {
                                s2 = cstate.getFromMap(rightbound, fish.posy);
                                // Only the stone that wraps from one end of the run to the other
                                // is marked. The refresh pass reads this marker to give it a
                                // transport animation instead of a plain slide.
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(i - 1, fish.posy);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (leftbound == rightbound - 1) break;//fix in x2 fields only
                        }
                    }
                    else if(fish.type==StoneType.FishRight) {
                        int offset = 0;
                        // For FishRight this runs from the right end downwards and rotates the run
                        // one cell to the right. A B C D E becomes E A B C D, so the rightmost
                        // stone wraps to the left end.
                        for (int i = leftbound; i < rightbound; i++) {
                            int pos = rightbound - offset;
                            Stone s1 = cstate.getFromMap(pos, fish.posy);
                            offset++;
                            Stone s2;
                            if (pos == rightbound) {
                                s2 = cstate.getFromMap(leftbound, fish.posy);
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(pos + 1, fish.posy);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (leftbound == rightbound - 1) break;
                        }
                    }
                }
                else if(fish.type==StoneType.SeahorseUp || fish.type==StoneType.SeahorseDown) {
                    int downbound = fish.posy;
                    int upbound = fish.posy;
                    for (int i = 0; i < StoneState.maxmapy; i++) {
                        Stone s = cstate.getFromMap(fish.posx, fish.posy + i);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        upbound = fish.posy + i;
                    }
                    for (int i = 0; i < StoneState.maxmapy; i++) {
                        Stone s = cstate.getFromMap(fish.posx, fish.posy - i);
                        if (s == null || s.stone == null || s.type.isEmptySpace()) break;
                        downbound = fish.posy - i;
                    }
                    if(fish.type== StoneType.SeahorseDown) {
                        // This works like FishLeft on a column: stones shift towards lower y, and
                        // the lowest stone wraps to upbound.
                        for (int i = downbound; i < upbound; i++) {
                            Stone s1 = cstate.getFromMap(fish.posx,i);
                            Stone s2;
                            if (i == downbound) {
                                s2 = cstate.getFromMap(fish.posx, upbound);
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(fish.posx, i - 1);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (downbound == upbound - 1) break;
                        }
                    }
                    else if(fish.type== StoneType.SeahorseUp) {
                        int offset = 0;
                        // This works like FishRight on a column: stones shift towards higher y,
                        // and the topmost stone wraps to downbound.
                        for (int i = downbound; i < upbound; i++) {
                            int pos = upbound - offset;
                            Stone s1 = cstate.getFromMap(fish.posx,pos);
                            offset++;
                            Stone s2;
                            if (pos == upbound) {
                                s2 = cstate.getFromMap(fish.posx, downbound);
                                s1.shadow.type=1;
                            }
                            else s2 = cstate.getFromMap(fish.posx, pos + 1);
                            if (s1 != null && s2 != null) stonecontroller.swap(s1, s2);
                            if (downbound == upbound - 1) break;
                        }
                    }
                }

            }

            //refresh positions
            for (int i = 0; i < StoneState.maxmapx; i++) {
                for (int j = 0; j < StoneState.maxmapy; j++) {
                    Stone s2 = cstate.getFromMap(i, j);
                    if (s2 != null && s2.stone != null) {
                        float dx = Math.abs(s2.stone.getX() - Stone.getStoneX(s2.posx));
                        float dy = Math.abs(s2.stone.getY() - Stone.getStoneY(s2.posy));
                        // A vertical offset under 2 pixels counts as a horizontal move. This picks
                        // the direction of the transport animation for a wrapped stone.
                        if((int)dy<2){
                            if(s2.shadow!=null && s2.shadow.type==1) StoneAnimation.MoveToPositionTransportHorizontal.animate(s2,stonecontroller.delay+10);
                            else StoneAnimation.MoveToPositionSimple.animate(s2,stonecontroller.delay+10);

                        }else{
                            if(s2.shadow!=null && s2.shadow.type==1) StoneAnimation.MoveToPositionTransportVertical.animate(s2,stonecontroller.delay+10);
                            else StoneAnimation.MoveToPositionSimple.animate(s2,stonecontroller.delay+10);
                        }
                        // The marker is cleared once the animation is chosen, so it cannot affect
                        // the next move.
                        if(s2.shadow!=null) s2.shadow.type=0;
                    }
                }
            }

            stonecontroller.delay += 10;
            stonecontroller.selectedNrs[0] = -1;
            stonecontroller.selectedNrs[1] = -1;
            stonecontroller.reactToMove();

            // The position fix is scheduled 30 frames after the last queued animation and is tied
            // to the current move number.
            frameFixPositions=frame +stonecontroller.delay+30L;
            moveFixPositions=currentMove;
        }
    }

    public MaImage createGridBack(Stone stone) { return null; }

    public MaImage createGridAbove(Stone stone) { return null; }


    @Override
    public boolean isScrollable() {
        return false;
    }


    public void play(StoneSound soundStoneStart, int i, float value) {}

    public void play(StoneScoreType scoreType, int i, float v) {}

    public void checkUnlockedCoinLevel(){}

    public void startRemoveCoins() {}

    public void startRestoreCoins() {}

    public void storeUpdate() {}

    public void exitLevel() {
    }


    public void animateNewItem(MaImage imageTest, int delay, StoneItemType fillitem, Stone stone) {

    }

    public void removedMushroom(StoneType type) {
    }

    public void removedCrystal(StoneType type) {
    }

    public int scoreValue(StoneScoreType type, int lines) {
        // The type is ignored. For example, 2 lines score 300.
        return (lines + 1) * 100;
    }

    public void actionAnimateTextBonus(MaText manager) {
    }

    public void actionAnimateText(MaText manager) {
    }

    public void tappedOnStone(MaImage stoneImage) {
    }

    public void drawStoneImages(Stone stone, boolean border, StoneAnimation styleBack, int delay) {
    }

    @Override
    public void drawBackground() {
    }

    public float getLevelStarValue(char howMuchStars, int levelCount){
        if(howMuchStars=='c')return 0f;
        else if (howMuchStars=='l'){
            // Values rise by 0.1 for every 10 levels, from 0.2 below 10 up to 1.0 at 80 and above.
            // For example, 25 levels give 0.4. Any code other than 'c' or 'l' gives 0.
            if(levelCount<10)return 0.2f;
            if(levelCount<20)return 0.3f;
            if(levelCount<30)return 0.4f;
            if(levelCount<40)return 0.5f;
            if(levelCount<50)return 0.6f;
            if(levelCount<60)return 0.7f;
            if(levelCount<70)return 0.8f;
            if(levelCount<80)return 0.9f;
            else return 1f;
        }
        return 0f;
    }

    protected void actionBooster(int booster){
    }
    public boolean showStartLevelHelp(){return false;}


    public int getLevelCount(int worldNr) {
        return 30;
    }

    public void fireSpreadOLD(){
        // When fireNotHit is false, this call only re-arms the flag and spreads nothing, so fire
        // skips that turn.
        if(!stonecontroller.fireNotHit){stonecontroller.fireNotHit=true;return;}

        fire1.clear();
        fire2.clear();
        for(int fx=0;fx<StoneState.maxmapx;fx++) {
            for (int fy = 0; fy < StoneState.maxmapy; fy++) {
                Stone f = cstate.getFromMapFull(fx, fy);
                if (f.blocker != null && f.blocker.isFire()) {
                    if (f.blocker == StoneItemType.Fire1) fire1.add(f);
                    else fire2.add(f);
                }
            }
        }

        // Fire1 takes priority. If any exists, one random Fire1 cell gains a life and gets its
        // blocker refreshed, and no new cell catches fire.
        if(fire1.size>0){

            int nr = Mel.rand(0,fire1.size-1);
            Stone f = fire1.get(nr);
            f.lives+=1;

            stonecontroller.removeBlocker(f,stonecontroller.delay,true,false);
            MaImage fx = cstate.getFireFromMap(f.posx,f.posy);
            if (fx!=null) fx.addSequence(Actions.delay(stonecontroller.delay),Actions.alpha(1f,50),Actions.alpha(0f,15));

            stonecontroller.delay +=2;

        }
        else if(fire2.size>0){

            // The loop makes up to ten attempts, each from a random Fire2 cell with the four
            // directions in random order. It stops at the first cell that catches, so at most one
            // new fire starts per call.
            for(int i=0;i<10;i++) {
                int nr = Mel.rand(0, fire2.size - 1);
                Stone f = fire2.get(nr);

                // The four direction vectors are created once and reused. They are reset on every
                // attempt because shuffle reorders them.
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
                vector2helpers.shuffle();

                if (spreadFire(f.posx + vector2helpers.get(0).x, f.posy + vector2helpers.get(0).y))
                    break;
                if (spreadFire(f.posx + vector2helpers.get(1).x, f.posy + vector2helpers.get(1).y))
                    break;

                if (spreadFire(f.posx + vector2helpers.get(2).x, f.posy + vector2helpers.get(2).y))
                    break;
                if (spreadFire(f.posx + vector2helpers.get(3).x, f.posy + vector2helpers.get(3).y))
                    break;
            }
        }
        stonecontroller.fireNotHit=true;
    }

    private boolean spreadFire(float x,float y){
        // Cells with y below the water level never catch fire.
        if(y<cstate.waterlevel)return false;
        Stone s = cstate.getFromMap((int)x,(int)y);
        if(s!=null && s.stone!=null && s.type.isFlamable() && s.blocker.isFlamable()){
            // A gem lying above the cell stops the fire unless this stone type can burn under a
            // gem.
            if(cstate.map.aboves[s.posx][s.posy]!=null && cstate.map.aboves[s.posx][s.posy].isGem() && !s.type.isFlamableUnderGem())return false;
            MaImage fx  = cstate.getFireFromMap(s.posx,s.posy);
            if (fx!=null) fx.addSequence(Actions.delay(stonecontroller.delay),Actions.alpha(1f,50),Actions.alpha(0f,15));
            // Any existing blocker is removed with zero lives before the cell is turned into Fire1
            // with one life.
            if(s.blocker != StoneItemType.None) {
                s.lives = 0;
                stonecontroller.removeBlocker(s,stonecontroller.delay,true,false);
            }
            s.lives = 1;
            s.blocker = StoneItemType.Fire1;
            createBlocker(s,stonecontroller.delay);
            if(s.above!=null){
                s.above.hide();
                s.above.addSequence(Actions.alpha(0f,0),Actions.delay(stonecontroller.delay),Actions.alpha(1,10));
            }
            // In Fire-goal levels, every newly lit cell raises the goal maximum.
            if(cstate.goal == StoneGoal.Fire){
                cstate.goalmax++;
            }
            play(StoneSound.FireStart,stonecontroller.delay);
            return true;
        };
        return false;
    }

    public void createBlocker(Stone s, int delay) {
    }

    public void animateBoundRemoval(MaImage iNode, int delay) {
        MaAnims.PopOut.once(iNode,delay);
        // The image returns to the pool 610 frames after the delay, which is well after the
        // pop-out has finished, and only then leaves the stage.
        iNode.addAction(Actions.sequence(Actions.delay(delay +10+600), MaActions.returnToPool(poolOfImages,iNode),Actions.removeActor()));
    }

    public void bindStones(Stone s1, Stone s2, char side) {
        StoneBound b = new StoneBound(s1,s2);
        // Any side other than U, D, L or R leaves boundvector as the constructor left it.
        if (side=='U') b.boundvector = new Vector2(0,1);
        else if (side=='D') b.boundvector = new Vector2(0,-1);
        else if (side=='L') b.boundvector = new Vector2(-1,0);
        else if (side=='R') b.boundvector = new Vector2(1,0);
        cstate.bounds.add(b);
        // -2 marks the stones as bound but not yet given a group number.
        s1.boundGroup=-2;
        s2.boundGroup=-2;
    }

    public void bindToGroup(Array<Stone> stones1, StoneBound bb, int groupNR) {
        bb.group=groupNR;
        // The identity check keeps each stone listed once, even when it belongs to several bounds.
        if(!stones1.contains(bb.bound1,false)) stones1.add(bb.bound1);
        bb.bound1.boundGroup=groupNR;

        if(!stones1.contains(bb.bound2,false)) stones1.add(bb.bound2);
        bb.bound2.boundGroup=groupNR;
    }

    public void bindToGroupTry(Array<Stone> stones1, StoneBound b,int groupNR) {
        for(int i=0;i<cstate.bounds.size;i++) {
            StoneBound bb = cstate.bounds.get(i);
            //join the group if this bound shares a stone with a bound already in it
            if(bb.group == groupNR) {
                // The bound joins at the first grouped bound that touches either of its stones,
                // and the search stops there.
                if(bb.bound1 == b.bound1 || bb.bound2==b.bound1 || bb.bound1 == b.bound2 || bb.bound2 == b.bound2){
                    bindToGroup(stones1,b,groupNR);
                    return;
                }
            }
        }

    }

    /**
     * Only bounds whose group is still negative start or join a group, so all bounds must enter
     * with group below 0. Groups are numbered from 0 in the order their first bound appears.
     */
    public void bindGroups() {
        cstate.boundGroups.clear();

        int groupNR=0;
        for(StoneBound b : cstate.bounds) {
            if(b.group<0){
                Array<Stone> stones1= new Array<>();

                bindToGroup(stones1,b,groupNR);

                // A bound joins only when it shares a stone with a bound already in the group. Ten
                // sweeps let a chain grow even when its bounds are listed out of order. Bounds
                // still ungrouped afterwards start their own group in the outer loop.
                for(int a=0;a<10;a++)
                for(int i=0;i<cstate.bounds.size;i++) {
                    StoneBound bb = cstate.bounds.get(i);
                    if(bb.group<0)bindToGroupTry(stones1,bb, groupNR);
                }

                cstate.boundGroups.add(stones1);
                groupNR++;
            }
        }

    }



    public void animateStoneLineRemoval(Stone s, int x, int y, int delay) {
        // Null and Empty stones get no removal animation.
        if(s==null || s.type == StoneType.Empty)return;
        if(s.type != StoneType.DarkBlue)  this.smallDarkBlueShape(x, y, s,  delay,1.0f);
        else this.smallDarkBlueShape(x, y, s,  delay,2.0f);

    }


    public void animateStoneLineRemovalPINK(Stone s, int x, int y, int delay) {
        if(s==null || s.type == StoneType.Empty)return;
        if(s.type != StoneType.DarkPink)  this.smallDarkPinkShape(x, y, s,  delay,1.0f);
        else this.smallDarkPinkShape(x, y, s,  delay,2.0f);

    }

}
