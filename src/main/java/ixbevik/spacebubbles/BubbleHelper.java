/*
 * Static helpers that turn bubble types into atlas region names and colors, and resolve a region
 * name against the game's atlas. getTypeName produces names with the "bubble-" prefix or the name
 * "mine", and getRegion rewrites exactly those forms into retro, pixel or small variants depending
 * on the game's episode, level style and device speed. The color helpers build libGDX colors from
 * 0–255 style components. Several color cases call Math.random, so repeated calls for the same
 * type can return different colors, which callers can use for flickering effects.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

public class BubbleHelper {

    /**
     * Strict comparison: with a=1.0 and b=1.05, acc 0.1 gives true, but a difference exactly equal
     * to acc gives false.
     */
    public static boolean isThatClose(float a,float b,float acc){
        return ((Math.abs(a-b)<acc));
    }

    /**
     * The name passes through up to three rewrites in order (retro, pixel, small), each feeding
     * the next, and falls back to the "level" region if nothing matches.
     */
    public static AtlasRegion getRegion(SBGame g, String s){

        // In episode 8, "bubble-red" becomes "retro-red" and "mine" becomes "retro-mine".
        if(g.state.episode==8){
            String rs = s;
            if(rs.startsWith("bubble-")) rs = rs.replace("bubble-","retro-");
            if(rs.equals("mine")) rs = "retro-mine";

            AtlasRegion reg = g.atlas.findRegion(rs);
            // The early return only happens when the retro name is missing and the plain name
            // exists. If both are missing, s keeps the retro name and later steps and the final
            // lookup work with it.
            if (reg==null) {
                // fall back to the regular graphics if there is no retro version
                AtlasRegion oreg = g.atlas.findRegion(s);
                if (oreg!=null) return oreg;
            }
            s = rs;
        }

        // This can run after the retro step, but a name already rewritten to "retro-..." no longer
        // starts with "bubble-", so only an unchanged name gets the pixel prefix.
        if(g.isPixelLevel()){
            String ps = s;
            if(ps.startsWith("bubble-")) ps = ps.replace("bubble-","pixel-");
            if(ps.equals("mine")) ps = "pixel-mine";

            AtlasRegion reg = g.atlas.findRegion(ps);
            if (reg==null) {
                // fall back to the regular graphics if there is no pixel version
                AtlasRegion oreg = g.atlas.findRegion(s);
                if (oreg!=null) return oreg;
            }
            s = ps;
        }

        // For "bubble-red" the small variant "small-red" is returned if present; otherwise the
        // name is restored. "mine" becomes "small-mine" without a check here, so only the final
        // lookup decides.
        if(g.slowdevice){
            if(s.startsWith("bubble-")){
                s = s.replace("bubble-","small-");
                AtlasRegion reg = g.atlas.findRegion(s);
                if (reg!=null) return reg; else s = s.replace("small-","bubble-");
            } else if(s.startsWith("mine")) s = s.replace("mine","small-mine");
        }

        AtlasRegion reg = g.atlas.findRegion(s);
        if (reg!=null) return reg;
        // A missing region is logged and replaced by the "level" region, so callers get the
        // "level" region whenever that exists, even for unknown names.
        Gdx.app.log("test","Region not found:" + s);


        return g.atlas.findRegion("level");
    }

    /**
     * Only red and blue are divided by div, which lets those components exceed 255. For example,
     * mixColor(267,152,334,1f,2) gives red 267/512≈0.52, green 152/256≈0.59 and blue 334/512≈0.65.
     */
    public static Color mixColor(int r,int g, int b, float a,int div){
        return new Color(r/(256f*div),g/256f,b/(256f*div),a);
    }

    /**
     * Dividing by 256 means 255 maps to about 0.996, never exactly 1.0.
     */
    public static Color getColor(int r,int g, int b, float a){
        return new Color(r/256f,g/256f,b/256f,a);
    }

    /**
     * Maps a bubble type to its effect color. sval only matters for the Grey types.
     */
    public static Color getTypeColor(SBType btype, int sval){
        switch (btype){
            case Mine: return getColor(144,166,176,1f);
            case Pink: case RingPink: return getColor(255,46,129,1f);
            case Red: case RingRed: return getColor(201, 7, 7,1f);
            case Orange: case RingOrange: return getColor(225, 148, 21,1f);
            case Green: case RingGreen: return getColor(140, 180, 6,1f);
            // Grey with sval 10 gets a dark grey; any other sval gets a light blue.
            case Grey: case RingGrey: if(sval==10) return getColor(100,100,100,1f); else return getColor(63, 176, 209,1f);
            case Blue: case RingBlue: return getColor(9, 137, 214,1f);
            case Question: return getColor(255, 223, 11,1f);
            // Two-color types choose either color with even odds on every call.
            case LaserW: case LaserH: if(Math.random()>0.5) return getColor(88,48, 143,1f); else return getColor(179, 104, 191,1f);
            case Rocket:if(Math.random()>0.5) return getColor(201, 7, 7,1f); else return getColor(9, 137, 214,1f);
            case Atom: if(Math.random()>0.5) return getColor(225, 148, 21,1f); else return getColor(201, 7, 7,1f);
            case GreenBlue: if(Math.random()>0.5) return getColor(140, 180, 6,1f); else return getColor(9, 137, 214,1f);
            case RedYellow: if(Math.random()>0.5) return getColor(225, 148, 21,1f); else return getColor(201, 7, 7,1f);
            case Engine: if(Math.random()>0.5) return getColor(161,0,214,1f); else return getColor(255,255,255,1f);
            case Spawn: if(Math.random()>0.5) return getColor(255,255,255,1f); else return getColor(144,166,176,1f);
            case White: return getColor(200, 200, 200,1f);
            case Ice: return getColor(200, 200, 255,1f);
            case Star: if(Math.random()>0.5) return getColor(253,235,131,1f); else return getColor(0,0,0,1f);
            case Explosive: return getColor(0,0,0,1f);
            case MagneticP: case MagneticM:
                double rr = Math.random();
                if(rr>0.66f) return getColor(201, 7, 7,1f);
                else if(rr>0.33f) return getColor(9, 137, 214,1f);
                else return getColor(200, 200, 200,1f);
            // Each component is (int)(random*255), so it lies in 0–254.
            case Wheel: return getColor((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255),1f);
            case Rainbow: return getColor((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255),1f);
            case Ring: return getColor(242, 203, 9,1f);
            default: return getColor(0,0,0,1f);
        }

    }

    /**
     * Switches on ordinals, so reordering the SBType constants changes which color each type gets
     * here without any compile error.
     */
    public static Color getTypeRealColor(SBType btype){
        // cases are SBType ordinals
        switch (btype.ordinal()){
            // Red 267/512≈0.52, green 152/256≈0.59, blue 334/512≈0.65. Case 26 below yields red
            // 426/512≈0.83.
            case 20: case 21: return mixColor(267,152,334,1f,2);
            case 25: return mixColor(210,144,221,1f,2);
            case 26: return mixColor(426,155,28,1f,2);
            case 24: if(Math.random()>0.5) return getColor(255,255,255,1f); else return getColor(144,166,176,1f);
            case 23: if(Math.random()>0.5) return getColor(161,0,214,1f); else return getColor(255,255,255,1f);
            case 3: if(Math.random()>0.5) return getColor(225, 148, 21,1f); else return getColor(201, 7, 7,1f);
            case 4: if(Math.random()>0.5) return getColor(140, 180, 6,1f); else return getColor(9, 137, 214,1f);
            case 15: case 16:
                double rr = Math.random();
                if(rr>0.66f) return getColor(201, 7, 7,1f);
                else if(rr>0.33f) return getColor(9, 137, 214,1f);
                else return getColor(200, 200, 200,1f);
            case 35: if(Math.random()>0.5) return getColor(253,235,131,1f); else return getColor(0,0,0,1f);
            case 34: return getColor((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255),1f);
            case 18: return getColor((int)(Math.random()*255),(int)(Math.random()*255),(int)(Math.random()*255),1f);
            case 37: return getColor(242, 203, 9,1f);
            default: return getColor(0,0,0,1f);
        }

    }

    /**
     * Types that are not listed fall through to "bubble-red". The UFO names lack the "bubble-"
     * prefix, so getRegion's retro, pixel and small rewrites never touch them.
     */
    public static String getTypeName(SBType btype){
        switch (btype){
            case Mine: return "mine";
            case Pink: return "bubble-pink";
            case Red: return "bubble-red";
            case Orange: return "bubble-orange";
            case Green: return "bubble-green";
            case Grey: return "bubble-grey";
            case Blue: return "bubble-blue";
            case LaserW:return "bubble-laserw";
            case LaserH: return "bubble-laserh";
            case Spawn: return "bubble-spawn";
            case Engine: return "bubble-engine";
            case RedYellow: return "bubble-redyellow";
            case GreenBlue: return "bubble-greenblue";
            case White: return "bubble-white";
            case Star: return "bubble-star";
            case Ice: return "bubble-ice";
            case Explosive: return "bubble-explosive";
            case PreStar: return "bubble-prestar";
            case Question: return "bubble-question";
            case Rotator: return "bubble-rotator";
            case Down: return "bubble-down";
            case Wheel: return "bubble-wheel";
            case Rainbow: return "bubble-rainbow";
            case MagneticM: return "bubble-magneticm";
            case MagneticP: return "bubble-magneticp";
            case Rocket: return "bubble-rocket";
            case Atom: return "bubble-atom";

            case RingRed: return "bubble-ring-red";
            case RingPink: return "bubble-ring-pink";
            case RingGrey: return "bubble-ring-grey";
            case RingOrange: return "bubble-ring-orange";
            case RingGreen: return "bubble-ring-green";
            case RingBlue: return "bubble-ring-blue";
            case Ring: return "bubble-ring";

            case Fireball: return "bubble-fireball";
            case Arena: return "bubble-arena";
            case UFO: return "ufo";
            case UFO2: return "ufo2";
            case UFO3: return "ufo3";
            case UFO4: return "ufo4";
            default: return "bubble-red";
        }

    }


}
