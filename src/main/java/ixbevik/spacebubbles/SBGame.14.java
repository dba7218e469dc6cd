package ixbevik.spacebubbles;

import box2dLight.ConeLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import ixbevik.lib.ActionPlaySound;
import ixbevik.lib.MaApp;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen {
    
        static boolean debug = false;
        
        TextureRegion backgroundRegion;
        MaImage goldstar;

        MaImage no,optionsButton,yes;

        Group grGame;
        SBState state;
    
        Array<SBBubble> bubbles;
        Array<SBSpider> spiders;
        Array<SBCosmonaut> cosmonauts ;
        Array<SBBubble> changlings;
        int loadedBack;
    
        int goldstars;
        Group levelMenu;
        Group grLevel;
        Group grOptionsGroup;
        
        boolean challengemode;
        
        public final boolean logTime = false;
                
        Box2DDebugRenderer debugRenderer;
        
        int lastSpider;    
        
        String askDialogType;
        int costOfBubbles;
        
        long time;
        
        boolean lightsOn;

        boolean isStartLevelShown,isDrawAskDialogShown,areOptionsShown;
        
        Array<SBLight> lights;
        
        SBApp ap;
        
    public void putStarOnLevel(){
        if(bubbles.size>0){
            // Shuffling puts the star on a random bubble. Only live coloured bubbles with nothing
            // attached qualify. If none qualify, no star is placed.
            bubbles.shuffle();
            for(int i=0;i<bubbles.size;i++){
                SBBubble b=bubbles.get(i);
                if(b.body != null && (
                        b.btype==SBType.Red   ||
                        b.btype==SBType.Green ||  
                        b.btype==SBType.Blue  ||
                        b.btype==SBType.Orange||
                        b.btype==SBType.Pink  ||
                        b.btype==SBType.Grey  ||
                        b.btype==SBType.RedYellow  ||
                        b.btype==SBType.GreenBlue  ||
                        b.btype==SBType.Rainbow  ||
                        b.btype==SBType.Rotator
                )   && findAttached(b)==null){
                    SBStar s=SBLevelLoader.newStar(this,"star3",b.getX(),b.getY(),90,93,0);
                    s.shiftX=0;s.shiftY=0;
                    MaApp.playSound("star2.ogg",0.2f);
                    attachStars();
                    return;
                }                    
            }
        }        
    }
    
    public int countActiveBubbles(){
        int s=0;
        for(SBBubble b:bubbles){
            // Removed bubbles stay in the list with a null body, so only bubbles with a body are
            // counted.
            if(b.body!=null)s++;
        }
        return s;
    }
    
    public void growSpiders(boolean removedSomething){
        // The loop index is passed as the spider colour, so colours 0 to 19 each get one growth
        // attempt. With no spiders, lastSpider is 0 and growSpider's loop never runs, so the
        // modulo never divides by zero.
        for(int i=0;i<20;i++){
            lastSpider=(int)(Math.random()*(spiders.size));
            growSpider(i,true,removedSomething);            
        }
        
    }

    public void growSpider(int color,boolean checkVersion,boolean removedSomething){
        int version=0;
        for(int i=0;i<spiders.size;i++){
            int spiderNr=(lastSpider+i)%spiders.size;
            SBSpider s=spiders.get(spiderNr);
            if(s.color==color){                
                if(checkVersion){
                    version=s.version;
                    // Unless something was removed, a version-2 spider does not grow at all.
                    if(!removedSomething && version==2)return;
                }
                // A version-3 spider has already grown this round. It is skipped, and the local
                // version becomes 1 so the fallback at the end of the method can take over.
                if(version==3){
                    version=1;
                }else{
                    SBBubble c=s.attachedto;
                    if(c==null || c.body==null || c.body.getJointList().size<=0)continue;
                    // From episode 3 on, the joint order is shuffled, so the direction of growth
                    // changes from call to call.
                    if(state.episode>2)c.body.getJointList().shuffle();
                    for(int z=0;z<c.body.getJointList().size;z++){
                        JointEdge e=c.body.getJointList().get(z);
                        if(e.other==null)continue;
                        // This assumes every jointed body carries SBPUData as its user data.
                        SBPUData ud=(SBPUData)(e.other.getUserData());
                        if(ud.object==null)continue;
                        if(ud.object instanceof SBBubble){
                            SBBubble b2=(SBBubble) ud.object;
                            if(b2.body==null)continue;
                            SBAttached a2=findAttached(b2);
                            if(a2 instanceof SBCosmonaut){
                                a2.attachedto=null;
                                cloneSpider(s,b2,true);
                                a2.clearActions();
                                // When a spider reaches a cosmonaut's bubble the level fails with
                                // reason 2.
                                state.succeed=false;state.finished=true;state.failurereason=2;
                                drawEndLevel();
                                return;
                            }else if (a2 instanceof SBSpider){
                            }else if (a2 instanceof SBStar){                            
                                a2.attachedto=null;
                                removeStar((SBStar)a2, true);
                                cloneSpider(s,b2,true);
                                return;
                            }else if (a2==null){
                                // version 1 spiders only grow towards a cosmonaut
                                if(version==1){
                                    // A step counts as closer if the neighbour is nearer than the
                                    // current bubble to at least one cosmonaut. With no
                                    // cosmonauts, a version-1 spider never grows.
                                    boolean closer=false;
                                    for(int zz=0;zz<cosmonauts.size;zz++){
                                        if(c.dst(cosmonauts.get(zz))>b2.dst(cosmonauts.get(zz))){
                                            closer=true;
                                        }
                                    }
                                    if(!closer)continue;
                                }
                                cloneSpider(s,b2,false);
                                if(version==1)s.version=3;
                                return;                                    
                            }
                        }                    
                    }                    
                }                
            }
        }
        // Version is still 1 here only if a version-1 spider was found but nothing grew, since
        // every growth path returns. The version-3 marks of this colour are reset to 1 so the next
        // round can use them again.
        if(version==1){
            for(int i=0;i<spiders.size;i++){
                SBSpider s=spiders.get(i);
                if(s.version==3 && s.color==color)s.version=1;
            }
            // This retry runs with checkVersion false, so the local version stays 0. Any spider of
            // this colour may then grow towards any free neighbour, and the version==1 check below
            // cannot fire again, so the recursion stops after one level.
            growSpider(color,false,true);
        }
    }    

    
    public SBType getRandomNormalType(){
        // r is 0 to 8. Cases 7 and 8 both give White, so White comes up 2/9 of the time and each
        // other type 1/9.
        int r = (int)(Math.random()*9);
        SBType type;
        switch(r){
            case 0: type=SBType.Red;break;
            case 1: type=SBType.Blue;break;
            case 2: type=SBType.Green;break;
            case 3: type=SBType.Orange;break;
            case 4: type=SBType.GreenBlue;break;
            case 5: type=SBType.RedYellow;break;
            case 6: type=SBType.Spawn;break;
            case 7: type=SBType.White;break;
            default:type=SBType.White;break;
        }
        return type;
    }
    
    public SBSpider cloneSpider(SBSpider s,SBBubble b,boolean fast){
        // versions 4, 5 and 6 move the existing spider instead of spawning a new one
        if(s.version==4 || s.version==5 || s.version==6){
            if(s.version==4){
                
                // With chance 0.15 the old bubble is left with its swapped type and a rock sound
                // plays. Otherwise the old bubble gets back the type it had before the spider
                // came.
                if(Math.random()>0.85f){
                    MaApp.playSound("rock.ogg");
                }else{
                    quickSwap(s.attachedto,s.attachedBType);
                }
                s.attachedto = b;
                s.attachedBType = b.btype;                
                SBType type=SBType.White;
                
                quickSwap(s.attachedto,type);                                          
            }else if (s.version==6){
                
                if(Math.random()>0.85f){
                    MaApp.playSound("rock.ogg");
                }else{
                    quickSwap(s.attachedto,s.attachedBType);
                }
                s.attachedto = b;
                s.attachedBType=b.btype;
                SBType type=getRandomNormalType();
                quickSwap(s.attachedto,type);                
            } else if (s.version==5){
                // attachedType only ever rises. It takes the type of the bubble being left, unless
                // that bubble is a Mine or a Rotator.
                if(s.attachedto!=null && s.attachedto.type>s.attachedType && s.attachedto.btype!=SBType.Mine && s.attachedto.btype!=SBType.Rotator){
                    s.attachedType=s.attachedto.type;
                }
                int quickswap=0;
                if(Math.random()>0.85f){
                    MaApp.playSound("rock.ogg");
                }else{
                    quickSwap(s.attachedto,s.attachedBType,quickswap);
                }
                s.attachedto = b;
                s.attachedBType=b.btype;
                SBType type=SBType.Explosive;
                quickSwap(s.attachedto,type,s.attachedType);
                
                if(s.attachedType>=1){
                    s.addAction(Actions.forever(Actions.sequence(Actions.color(new Color(0,0,0,1),10),Actions.color(new Color(1,1,1,1),10))));
                }
            
            }
            // Removing and re-adding the spider puts it last in its group, so it is drawn above
            // the bubbles it moves over.
            Group g=s.getParent();
            g.removeActor(s);
            g.addActor(s);
            s.addAction(Actions.sequence(Actions.moveTo(b.getX(),b.getY(),15),Actions.delay(8),ActionPlaySound.theAction("select.ogg",0.3f)));
            return s;
        }else{
            SBSpider i = (SBSpider)addElement(grLevel,new SBSpider(),s.getName(),b.getX(),b.getY(),false);
            i.setRotation(0);
            i.setWidth(s.getWidth());i.setHeight(s.getHeight());
            i.shiftX=s.shiftX;i.shiftY=s.shiftY;i.setOrigin(s.getWidth()/2f,s.getHeight()/2f);
            i.setName(s.getName());
            i.attachedto = b;
            i.update();
            i.addAction(Actions.sequence(Actions.moveTo(s.getX(),s.getY()),Actions.delay(8),ActionPlaySound.theAction("attackbug.ogg",0.3f)));
            i.addAction(Actions.sequence(Actions.alpha(0,0),Actions.alpha(1,15)));
            i.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(10,100),Actions.rotateBy(-10,100))));
            // One act step applies the zero-length move and alpha 0 before the first draw.
            i.act(1f);
            // The clone keeps the source's colour and version, so it grows on the same colour with
            // the same rule.
            i.color=s.color;
            i.version=s.version;
            spiders.add(i);
            return i;
        }
    }   
    
    public void drawNext(){
        if(getEasyShuffleInPowerUpsId()>=0){
            drawNextBalls(1);
            hitPowerUp(getEasyShuffleInPowerUpsId());
        }else drawNextBalls();        
    }
    
    public boolean isToShowPowerUps(){
        if(!hasStore())return false;
        Preferences p2=Gdx.app.getPreferences(MaApp.prefix+"pref");
        // Power-ups are on unless the preference turns them off. They are hidden on episode 1
        // level 1 and on the first two challenge levels of episode 3.
        if(!p2.getBoolean("powerUpsOn",true))return false;
        
        if(state.episode==1 && state.level<=1)return false;
        if(state.episode==3 && state.level<=2 && challengemode)return false;
        
        return true;
    }
    
    public void askForContinueWhenNoBubbles(){
        if(!isToShowPowerUps()){
            state.succeed=false;state.finished=true;state.failurereason=0;
            drawEndLevel();
        }else if(isToShowPowerUps()){            
            askDialogType="runout";
            drawAskDialog("Failure! You run out of bubbles. Add 5 bubbles for "+costOfBubbles+" stars and continue this level?",5,true);
        }
    }
    
    public void responseToAskDialog(boolean ok){
        levelMenu.clear();grGame.removeActor(levelMenu);grGame.addActor(levelMenu);
        if(askDialogType.equals("replay")){
            if(ok)resetSeed();
            drawLevel(true);                
        }else if(askDialogType.equals("runout")){
            if(ok){
                // The player needs more stars than the cost; an equal amount is refused. The cost
                // doubles after each purchase, for example 10, 20, 40.
                if(goldstars>costOfBubbles){
                    MaApp.playSound("star2.ogg",0.3f);
                    goldstars-=costOfBubbles;
                    state.bubbles+=5;
                    costOfBubbles=costOfBubbles*2;     
                    state.finished=false;
                    starsSave();
                    recalculateAll();                        
                }else{
                    ap.order(":Not enough stars!");
                    state.succeed=false;state.finished=true;state.failurereason=0;
                    drawEndLevel();
                }                    
            }else{
                state.succeed=false;state.finished=true;state.failurereason=0;
                drawEndLevel();
            }
        }else if(askDialogType.startsWith("unlock|")){
            if(ok){
                // The expected format is "unlock|key|price". A price that is not a number throws
                // NumberFormatException.
                String []s=askDialogType.split("\\|");
                int price = Integer.valueOf(s[2]);
                // Unlike the run-out purchase, a balance equal to the price is enough here.
                if(goldstars<price){
                    ap.order(":Not enough stars!");
                    if(specialElements.containsKey("_store")){
                       MaImage t=(MaImage)specialElements.get("_store");
                       // act(1000) runs any pending actions to their end before the bounce starts.
                       t.act(1000);
                       t.addAction(Actions.sequence(
                               Actions.scaleTo(1.4f,1.4f,15,Interpolation.bounce),
                               Actions.scaleTo(1f,1f,15,Interpolation.bounce),
                               Actions.scaleTo(1.4f,1.4f,30,Interpolation.bounce),                      
                               Actions.scaleTo(1f,1f,15,Interpolation.bounce),
                               Actions.scaleTo(1.4f,1.4f,15,Interpolation.bounce),                      
                               Actions.scaleTo(1f,1f,30,Interpolation.bounce)                      
                        ));
                    }

                }else{
                    MaApp.playSound("star2.ogg",0.3f);
                    goldstars-=price;starsSave();
                    int p = loadLockValue(s[1]);
                    ap.saveIntWithSum(s[1],p+1);                    
                }
            }
            askDialogType="";
            drawPowerUpsScreen(false);setCurrentSlot(0);
        }
        // The flag is cleared before turnLights so episode 7 lighting sees that the dialog is
        // closed.
        isDrawAskDialogShown=false;
        turnLights();
    }
    
    public void drawAskDialog(String question,int countdown,boolean showStore){
        isDrawAskDialogShown=true;
        turnLights();
        // Setting finished pauses play while the dialog is open; a "runout" purchase sets it back
        // to false.
        state.finished=true;
        grGame.removeActor(levelMenu);
        
        levelMenu=new Group();
        levelMenu.setVisible(true);
        levelMenu.setY(0);
        levelMenu.setTransform(false);
        grGame.addActor(levelMenu);

        if(grOptionsGroup!=null){ 
            grGame.removeActor(grOptionsGroup);
            drawOptionsButton();
        }
        
        NinePatch ninep = new NinePatch(getRegion("9p"), 10, 10, 10, 10);
        Image im=new Image(ninep);
        im.setWidth(642);im.setHeight(490);
        float x=74;
        float y=368;
        im.setPosition(x,y);
        levelMenu.addActor(im);
        im.getColor().a=1f;
        animateAppear(im,1,0);
        MaImage p;
        p=addElement(levelMenu,new MaImage(),"pin",93,1280-460,false);
        animateAppear(p);
        p=addElement(levelMenu,new MaImage(),"pin",681,1280-460,false);
        animateAppear(p);        
        p=addElement(levelMenu,new MaImage(),"no",400,337,true);
        no=p;
        animateAppear(p);
        p=addElement(levelMenu,new MaImage(),"yes",530,337,true);
        yes=p;
        animateAppear(p);  
        if(showStore){
            p=addElement(levelMenu,new MaImage(),"store",124,337,true);
            goldstar=p;
        }
        animateAppear(p);
        
        MaText t= addText(levelMenu,new MaText(ap.gl(question), new Color(1, 1, 1, 1),font),x+9,503,1100,250,0.6f,0.6f,1,false);
        t.label.setX(-390);
        t.label.setWrap(true);
        
    }    

    
    
    public void reshuffleChanglings(boolean needsBody){
        for(SBBubble b:changlings){
            if(needsBody && b.body==null)continue;
            // Ice changelings keep their type; 6-colour levels pick from getRandomType(1).
            if(b.btype!=SBType.Ice){
                                
                if(state.colors==6){
                    changeBubbleToFast(b,getRandomType(1));
                }else  changeBubbleToFast(b,getRandomType(0));
            }
            // Without a body requirement, the change animation is finished at once.
            if(!needsBody)b.act(1000);
        }    
    }
    
    public void logTime(String info){
        long oldtime=time;
        // An empty string starts the timer. Any other string logs the milliseconds since the last
        // start without restarting it.
        if(info.equals("")){
            time=System.currentTimeMillis();
        }else{
            Gdx.app.log("test",info+(System.currentTimeMillis()-oldtime));
        }
    }
    
    @Override
    public void render() {
        // Nothing is drawn until the asset manager has finished loading.
        if(manager.update()){
            
            touch();
            
            renderClear();
            
            boolean stretchedBackground=(!round.equals("game")); 
            
            drawBackground(backgroundRegion,stretchedBackground);
            
            stage.draw();
            
            if(state.episode==7 && !lightsOn){
                // Matrix4.scale changes the camera's combined matrix in place, so this must run
                // after stage.draw has used it. The light matrix is refreshed only every 60
                // frames.
                if(frame%(2*30)==0 && rayHandler!=null)rayHandler.setCombinedMatrix(stage.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
                rayDraw(); 
            }
            
            if(debug)
            if(frame>frameToActivatePhysics && phys!=null){
                if(debugRenderer==null){
                    debugRenderer=new Box2DDebugRenderer(true,true,true,true,true,true);
                }
                debugRenderer.render(MaPhys.world, stage.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
            }
        }
    }
    
    public void turnLights(){
        if(state.episode!=7)
            return;
        // Lights count as on while any overlay is open or outside the "game" round. Then bubble
        // RGB goes to 0 and the ray pass is skipped; in play RGB is 1. Alpha is never touched.
        lightsOn=(areOptionsShown || isStartLevelShown || isDrawAskDialogShown || !round.equals("game"));
        if(lightsOn){
            for(SBBubble b:bubbles){
                b.getColor().r=0;
                b.getColor().g=0;
                b.getColor().b=0;
            }
        }else{
            for(SBBubble b:bubbles){
                b.getColor().r=1;
                b.getColor().g=1;
                b.getColor().b=1;
            }            
        }
    }
    
    public void rayDraw(){
        if(state.episode==7)
        if(rayHandler!=null){
            // Nothing is drawn when no light is left.
            if(rayHandler.lightList.size==0){
                return;
            }
            rayHandler.updateAndRender();
        }
    }
    
    public void removeLight(MaImage i,int delay){
        if(state.episode==7)
        for(SBLight l:lights){
            if(l.actor==i){
                // Only the first light bound to this actor is marked, and it is removed after the
                // given delay.
                l.toRemove=delay;
                return;
            }
        }
    }
    
    public void rayInit(){ 
        if(state.episode==7){
            lights.clear();
            // The handler is kept between levels and only its lights are cleared.
            if(rayHandler==null){
                rayHandler = new RayHandler(MaPhys.world);
            }else{
                clearLights();
            }
            rayHandler.setAmbientLight(new Color(0,0,0,0));
            rayHandler.setCulling(false);
            rayHandler.setBlur(true);
            rayHandler.setBlurNum(1);
            rayHandler.setShadows(true);
            rayHandler.setCombinedMatrix(stage.getCamera().combined.scale(MaPhys.multiplier, MaPhys.multiplier, 1));
            lights.add(new SBLight(rayHandler,optionsButton,new Color(1, 0, 0, 1),4,30,true));
            // Pixel positions are divided by MaPhys.multiplier to get physics units, and y is
            // flipped against the 1280-high layout.
            ConeLight l=new ConeLight(rayHandler, 4, new Color(0,0,0, 1),200,
                    (MaApp.px-50)/MaPhys.multiplier,(1280f-MaApp.py-60)/MaPhys.multiplier,25,25);
            l.setXray(true);
        }
    }
    
    @Override
    public void drawBackground(TextureRegion r,boolean stretched){
        spriteBatch.begin();
        spriteBatch.disableBlending();

        if(stretched){
            spriteBatch.setColor(1,1,1,1);
            spriteBatch.draw(r, MaApp.px, MaApp.py, MaApp.width-MaApp.px*2, MaApp.height-MaApp.py*2);
        }else{
            // The game background is tinted 0.4 for backdrop 0 and 0.6 for others, and drawn with
            // a 15-pixel margin at each side.
            if(loadedBack==0){
                spriteBatch.setColor(0.4f,0.4f,0.4f,1);
            }else{
                spriteBatch.setColor(0.6f,0.6f,0.6f,1);
            }
            spriteBatch.draw(r, 15, 0, MaApp.width-30, MaApp.height);
        }

        spriteBatch.end();
    }
    
    public void addPhysicsToBubble(SBBubble b){
        addPhysicsToBubble(b, 1.0f);
    }
    
    
    public void addPhysicsToBubble(SBBubble b,float mass){
        if(b.btype==SBType.Fireball){
            b.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.8f,40),Actions.alpha(1f,40))));
            b.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.8f,0.8f,40),Actions.scaleTo(1.1f,1.1f,40))));
            b.setOriginCenter();
        }
        if(b.btype==SBType.NeonLine){
            b.setWidth(1000);b.setHeight(48);
            // Line bubbles get a 1000-wide kinematic rectangle centred at x 400 and are never
            // joined to other bubbles. The SBPUData ids -11, -10 and 1 tell the body kinds apart.
            Body body=phys.addRectangleStatic(400,b.getY(),1000,24,1);
            body.setUserData(new SBPUData(-11,b));
            body.setType(BodyDef.BodyType.KinematicBody);
            // Bullet mode makes Box2D use continuous collision for this body.
            body.setBullet(true);
            b.body=body;
        }else if(b.btype==SBType.WarningLine){
            b.setWidth(1000);b.setHeight(88);
            Body body=phys.addRectangleStatic(400,b.getY(),1000,88,1);
            body.setUserData(new SBPUData(-10,b));
            body.setType(BodyDef.BodyType.KinematicBody);
            b.body=body;            
        }else{
            fixPosition(b);
            float x = b.getX()+(b.getWidth()/2);
            float y = b.getY()+(b.getHeight()/2);
            float r = (b.getWidth()/2);

            b.body = MaPhys.addCircle(x,y,r,mass);
            b.body.setUserData(new SBPUData(1,b));
            // Mines, Arena bubbles and every bubble on a level with staticBodies==1 are made
            // static.
            phys.setStatic(b.body,(b.btype==SBType.Mine || b.btype==SBType.Arena || state.staticBodies==1) && b.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine );
            b.body.setAngularDamping(2f);
            b.body.setLinearDamping(10f);        
            // join the new bubble to every touching bubble
            for(int j=0;j<bubbles.size;j++){
                SBBubble c=bubbles.get(j);
                // Bubbles are joined when their centres are closer than 0.6 of their summed
                // widths. For example, two 80-wide bubbles are joined within 96, with a rest
                // length of 80, the sum of their radii. Two mines are never joined.
                if(c!=b && c.body!=null && c.dstc(b)<(c.getWidth()+b.getWidth())*0.6f)
                if((b.btype!=SBType.Mine || c.btype!=SBType.Mine) && b.btype!=SBType.NeonLine && c.btype!=SBType.NeonLine && b.btype!=SBType.WarningLine && c.btype!=SBType.WarningLine){
                    phys.joinByDistanceWithAngleLimit(b.body,c.body,(b.getWidth()+c.getWidth())/2f,false,(b.getWidth()+c.getWidth())/2,state.type==0);
                }
            }
            for(int j=0;j<b.body.getFixtureList().size;j++){
                b.body.getFixtureList().get(j).setRestitution(1.0f);
            }        
        }
    }
}
