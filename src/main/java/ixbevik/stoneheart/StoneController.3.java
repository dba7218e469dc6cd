package ixbevik.stoneheart;

import com.badlogic.gdx.utils.Pool;
import ixbevik.libese.Logg;

/**
 * Turns the two selected stones into queued removal orders when they form a special combination.
 * Orders come from poolOfSRO so each swap reuses objects rather than allocating new ones.
 */
public class StoneController
{
    public int[] selectedNrs;
    StoneGame game;

    public int delay;

    /**
     * 100 is the pool's starting capacity. newObject runs only when obtain() finds the pool empty.
     */
    public Pool<StoneRemoveOrder> poolOfSRO = new Pool<StoneRemoveOrder>(100)
    {
        @Override
        protected StoneRemoveOrder newObject()
        {
            return new StoneRemoveOrder();
        }
    };

    boolean firstMove = false;

    // Checks the two selected stones for a special combination. When execute is set, the stones
    // are marked as spent and the removal orders are queued. Returns 0 if there is no combination.
    private int toremoveFindPairs(boolean execute)
    {
        // No combination is reported until firstMove is set, so both a dry run and an executed
        // call return 0 before then.
        if(firstMove==false) return 0;

        Stone a,b;

        // a is selectedNrs[1] and b is selectedNrs[0]. This order matters because most branches
        // anchor their effects on a, so swapping the indexes moves where lines and blasts are
        // centred.
        a = game.cstate.getFromMap(selectedNrs[1]);
        b = game.cstate.getFromMap(selectedNrs[0]);

        // If either selected number has no stone on the map, the pair counts as no combination and
        // nothing is queued.
        if(a!=null && b!=null)
        {
            // Branches are tested in this order and the first match wins. A type that satisfies
            // several predicates gets the earliest matching combination, so reordering these
            // blocks changes gameplay.
            if(a.type.isHorizontal() && b.type.isHorizontal())
            {
                // With execute false every matching branch returns 2 and changes nothing. Callers
                // can use this to test a swap without side effects.
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    // Two stones in one row fire a cross on a. Stones in different rows fire one
                    // line from each stone.
                    if(a.posy==b.posy)
                    {
                        // Every order carries the current delay.
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    }
                    else
                    {
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    }
                }
                return 2;
            }
            if(a.type.isVertical() && b.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    // Two stones in one column fire a cross on a. Stones in different columns fire
                    // one line from each stone.
                    if(a.posx==b.posx)
                    {
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    }
                    else
                    {
                        toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                        toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.LineV, 0, StoneState.maxmapx, delay, true));
                    }
                }
                return 2;
            }
            // A vertical stone paired with a horizontal one gives a single cross centred on a,
            // whichever stone holds which type.
            if(a.type.isVertical() && b.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                }
                return 2;
            }
            if(b.type.isVertical() && a.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                }
                return 2;
            }
            if(a.type.isRune() && b.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.RuneShapedDouble, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            // Both stones are spent, but only a is marked protected. b is removed as a Single,
            // while a becomes the anchor of the SuperPinated order.
            if(a.type.isPinata() && b.type.isPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    a.isProtected = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.SuperPinated, 0, StoneState.maxmapy, delay, true));

                    // When executed, this combination and the pinata-with-line ones return 1
                    // rather than 2. A dry run of the same pair still returns 2, so callers must
                    // not expect both results to match.
                    return 1;
                }
                return 2;
            }
            // A rune with a vertical stone clears three neighbouring columns: a's own and the
            // stones at posx plus and minus one.
            if((b.type.isVertical() && a.type.isRune()) || (a.type.isVertical() && b.type.isRune()))
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));


                    Stone left = game.cstate.getFromMap(a.posx + 1, a.posy);
                    Stone right = game.cstate.getFromMap(a.posx - 1, a.posy);
                    // At a board edge the neighbour lookup gives null, and that column is skipped.
                    if(left!=null) toremoveAdd(poolOfSRO.obtain().set(left, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                    if(right!=null) toremoveAdd(poolOfSRO.obtain().set(right, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            // This is the row version of the block above. It clears a's row and the rows at posy
            // plus and minus one, skipping any that are off the map.
            if((b.type.isHorizontal() && a.type.isRune()) || (a.type.isHorizontal() && b.type.isRune()))
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));


                    Stone up = game.cstate.getFromMap(a.posx , a.posy + 1);
                    Stone down = game.cstate.getFromMap(a.posx , a.posy - 1);
                    if(up!=null) toremoveAdd(poolOfSRO.obtain().set(up, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                    if(down!=null) toremoveAdd(poolOfSRO.obtain().set(down, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true));
                }

                return 2;
            }

            if(a.type.isPinata() && b.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    // The colour of the line is always taken from the non-pinata stone: b here,
                    // and a in the mirrored block below. The line itself is anchored on a in both.
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineHColor, 0, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineHColor, 0, StoneState.maxmapx, delay, true, a.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }

            if(a.type.isPinata() && b.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineVColor, 0, StoneState.maxmapy, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.LineVColor, 0, StoneState.maxmapy, delay, true, a.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                    return 1;
                }
                return 2;
            }

            if(a.type.isPinata() && b.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    // Unlike the other orders, this one passes a's position in place of the 0 and
                    // map-size arguments. In both mirrored blocks, the colour comes from the rune
                    // stone.
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.RuneShapedColor, a.posx, a.posy, delay, true, b.type.getColor()));
                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.RuneShapedColor, a.posx, a.posy, delay, true, a.type.getColor()));
                }
                return 2;
            }


            // Super Bomba + Dowolny weigh
            if(a.type.isSuperPinata() && (b.type.isColor() || b.type.isFlower() || b.type.isCoin()))
            {
                if(execute)
                {
                    // Only the super pinata is marked spent. The other stone becomes the anchor of
                    // the ColorBomb order, and its colour index is the third argument.
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBomb, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(b.type.isSuperPinata() && (a.type.isColor() || a.type.isFlower()))
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBomb, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }


            // Super Bomba + Pionowy/Poziomy
            if(a.type.isSuperPinata() && b.type.isVertical())
            {
                if(execute)
                {
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBombVertical, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(b.type.isSuperPinata() && a.type.isVertical())
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBombVertical, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(a.type.isSuperPinata() && b.type.isHorizontal())
            {
                if(execute)
                {
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBombHorizontal, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(b.type.isSuperPinata() && a.type.isHorizontal())
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBombHorizontal, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }



            // Super Bomba + Runa
            if(a.type.isSuperPinata() && b.type.isRune())
            {
                if(execute)
                {
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.ColorBombRune, b.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }
            if(b.type.isSuperPinata() && a.type.isRune())
            {
                if(execute)
                {
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.ColorBombRune, a.type.color, StoneState.maxmapx, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }

            // Super Bomba + Kryształ
            if(a.type.isSuperPinata() && (b.type==StoneType.Ball || b.type==StoneType.Ice || b.type.isCrystalGrey()))
            {
                // When a super pinata is paired with a Ball, Ice or grey-crystal stone, the order
                // is built from the paired stone's position, not from the super pinata's.
                if(!firstMove) return 2;
                if(execute)
                {
                    Logg.list("WTF1");
                    a.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.SpikeShaped, 0, StoneState.maxmapy, delay, true, b.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }
            if(b.type.isSuperPinata() && (a.type==StoneType.Ball || a.type==StoneType.Ice || a.type.isCrystalGrey()))
            {
                if(!firstMove) return 2;
                if(execute)
                {
                    Logg.list("WTF2");
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.SpikeShaped, 0, StoneState.maxmapy, delay, true, a.type.getColor()));
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true));
                }
                return 2;
            }

            // Super Bomba + Super Bomba
            if(b.type.isSuperPinata() && a.type.isSuperPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.Screen, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }

            // Bomba + Super Bomba
            if(b.type.isSuperPinata() && a.type.isPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(b, StoneScoreType.RandomPinatas, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }
            if(b.type.isPinata() && a.type.isSuperPinata())
            {
                if(execute)
                {
                    a.isSpent = true;
                    b.isSpent = true;
                    toremoveAdd(poolOfSRO.obtain().set(a, StoneScoreType.RandomPinatas, 0, StoneState.maxmapy, delay, true));

                }
                return 2;
            }
        }

        // This is reached both when no stone is missing but no branch matched and when the map
        // lookup failed.
        return 0;
    }

}
