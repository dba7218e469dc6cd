package ixbevik.stoneheart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.simple.Msi;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

/**
 * Applies a batch of queued removal orders to the board held in game.cstate. For each order it
 * adds score, plays sounds, starts animations and removes, recolours or swaps stones. The delay
 * field is controller-wide and separate from each order's cr.delay.
 */
public class StoneController {
    /**
     * RandomPinatas adds 10 to this field, and the three colour-bomb-special branches add 50 each.
     * The shuffle swaps and the mushroom break-up read it, while the other branches use only
     * cr.delay.
     */
    public int delay;

    StoneGame game;


    /**
     * Orders run in list order, and each one reads the map as the earlier orders left it. With
     * checkSpecial false, no hit stone is passed to toremoveCheckSpecial, so specials caught in a
     * blast do not fire their own effects.
     */
    public void toremoveRemoveFrom(Array<StoneRemoveOrder> toremove, boolean checkSpecial) {
                for (StoneRemoveOrder cr : toremove) {

                    // The single-stone branches down to SinglePinatedCoin share one order: sound,
                    // a score of one unit, a score refresh, the special check, then removal. The
                    // special check reads whatever is on the map at the starter's coordinates,
                    // which need not be cr.starter itself.
                    if (cr.type == StoneScoreType.Horizontal) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneHorizontalled(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Vertical) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneVerticalled(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Runed) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneRuned(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Pinated) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stonePinated(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.SuperPinated) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        game.stoneSuperPinated(cr.starter, cr.delay);
                    } else if (cr.type == StoneScoreType.Single) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        removeStone(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy), cr.delay);
                    } else if (cr.type == StoneScoreType.SingleAcorn) { //single acorn
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();

                        // Lives are forced far below zero before the special check and the
                        // removal. Both calls below therefore see the acorn as already spent.
                        cr.starter.lives = -1000;

                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));

                        removeStone(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy), cr.delay);
                    } else if (cr.type == StoneScoreType.SinglePinatedCoin) {
                        game.play(cr.type, cr.delay);
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        if (checkSpecial)
                            toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy));
                        removeStone(game.cstate.getFromMap(cr.starter.posx, cr.starter.posy), cr.delay);
                    } else if (cr.type == StoneScoreType.LineH) {
                        // Score and animation get pos2 - pos1, but the loop below covers
                        // pos1..pos2 inclusive. For example, pos1 = 2 and pos2 = 6 passes 4 while
                        // sweeping 5 cells.
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        game.animateLineHorizontal(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay);
                        // Only DarkBlue and DarkPink starters change the behaviour below. Any
                        // other colour is a plain line.
                        boolean blue = cr.starter.type == StoneType.DarkBlue;
                        boolean pink = cr.starter.type == StoneType.DarkPink;
                        // Empty cells and cells with a null type are passed over without scoring
                        // or animation.
                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(a, cr.starter.posy);
                            if (st == null) continue;
                            if (st.type == null) continue;
                            if (st.type.isImpreviousToLasers()) {
                                // This reduces to a simple rule for laser-impervious stones. A
                                // blue line cuts through only CrystalViolet, and a pink line only
                                // CrystalPink. A plain line cuts through them only when its span
                                // is shorter than maxmapx. Every other impervious stone stops
                                // nothing and is just skipped.
                                if (!(blue && st.type == StoneType.CrystalViolet || (!blue || st.type == StoneType.CrystalViolet) &&
                                        (pink && st.type == StoneType.CrystalPink || (!pink || st.type == StoneType.CrystalPink) && cr.pos2 - cr.pos1 < StoneState.maxmapx)))
                                    continue;

                            }
                            if (checkSpecial)
                                toremoveCheckSpecial(game.cstate.getFromMap(a, cr.starter.posy));

                            // The per-stone removal animation exists only for blue and pink lines.
                            // Plain lines rely on the line animation started above.
                            if (blue)
                                game.animateStoneLineRemoval(st, a, cr.starter.posy, cr.delay);
                            if (pink)
                                game.animateStoneLineRemovalPINK(st, a, cr.starter.posy, cr.delay);
                            removeStone(st, cr.delay);
                        }

                        // A line whose span reaches the map width gets the full-line sound, even
                        // when it is blue or pink.
                        if (cr.pos2 - cr.pos1 >= StoneState.maxmapx)
                            game.play(StoneScoreType.LineHFull, cr.delay);
                        else if (blue)
                            game.play(StoneScoreType.LineHBlue, cr.delay);
                        else if (pink)
                            game.play(StoneScoreType.LineHPink, cr.delay);
                        else
                            game.play(cr.type, cr.delay);

                    } else if (cr.type == StoneScoreType.LineV) {
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        // This mirrors the horizontal line, with the column fixed at the starter's
                        // posx and maxmapy as the full-span limit.
                        game.animateLineVertical(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay, null);
                        boolean blue = cr.starter.type == StoneType.DarkBlue;
                        boolean pink = cr.starter.type == StoneType.DarkPink;
                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(cr.starter.posx, a);
                            if (st == null) continue;
                            if (st.type == null) continue;
                            if (st.type.isImpreviousToLasers()) {
                                // This is the same rule as the horizontal line. Blue passes only
                                // CrystalViolet and pink only CrystalPink. Plain lines pass
                                // impervious stones only when the span is below maxmapy.
                                if (!(blue && st.type == StoneType.CrystalViolet || (!blue || st.type == StoneType.CrystalViolet) &&
                                        (pink && st.type == StoneType.CrystalPink || (!pink || st.type == StoneType.CrystalPink) && cr.pos2 - cr.pos1 < StoneState.maxmapy)))
                                    continue;

                            }
                            if (checkSpecial)
                                toremoveCheckSpecial(game.cstate.getFromMap(cr.starter.posx, a));

                            if (blue)
                                game.animateStoneLineRemoval(st, cr.starter.posx, a, cr.delay);
                            if (pink)
                                game.animateStoneLineRemovalPINK(st, cr.starter.posx, a, cr.delay);
                            removeStone(st, cr.delay);
                        }

                        // A column-length span takes the full-line sound before the colour checks.
                        if (cr.pos2 - cr.pos1 >= StoneState.maxmapy)
                            game.play(StoneScoreType.LineVFull, cr.delay);
                        else if (blue)
                            game.play(StoneScoreType.LineVBlue, cr.delay);
                        else if (pink)
                            game.play(StoneScoreType.LineVPink, cr.delay);
                        else
                            game.play(cr.type, cr.delay);


                    } else if (cr.type == StoneScoreType.LineHColor) {
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        // The colour lines recolour instead of removing. Every cell in pos1..pos2
                        // is handed to applyColor with the starter as the source.
                        game.animateLineHorizontal(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(a, cr.starter.posy);
                            applyColor(cr.starter, st, cr.delay);
                        }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.LineVColor) {
                        game.cstate.score += scoreValue(cr.type, cr.pos2 - cr.pos1);
                        game.updateScore();
                        game.animateLineVertical(cr.pos2 - cr.pos1, cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        for (int a = cr.pos1; a <= cr.pos2; a++) {
                            Stone st = game.cstate.getFromMap(cr.starter.posx, a);
                            applyColor(cr.starter, st, cr.delay);
                        }

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ApplyColor) {
                        // Here pos1 is not a coordinate. It goes straight to StoneType.getStone
                        // together with the starter's current type.
                        cr.starter.type = StoneType.getStone(cr.pos1, cr.starter.type);
                        game.stoneApplyType(cr.starter, cr.delay);
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ApplyColorToPinata) {
                        // Only an unprotected Pinata changes type. The sound plays either way.
                        if (cr.starter.type == StoneType.Pinata && !cr.starter.isProtected) {
                            cr.starter.type = StoneType.getStone(cr.pos1, cr.starter.type);
                            game.stoneApplyType(cr.starter, cr.delay);
                        }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.NineSquare) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        // The animation is centred on the starter, while the removals use
                        // pos1/pos2 as the centre.
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        // Only the eight neighbours of (pos1, pos2) are removed. The centre cell
                        // itself is left to whatever queued this order.
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.Square) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        // This clears a 2x2 block spanning columns pos1-1..pos1 and rows
                        // pos2..pos2+1. The animation is anchored at its (pos1-1, pos2) corner.
                        game.animateSquare(cr.pos1 - 1, cr.pos2, cr.delay, cr.color);

                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 + 1), cr.delay, false);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay, false);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay, false);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay, false);

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.Cross) {
                        // This removes a plus shape: the centre and its four orthogonal
                        // neighbours.
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecial(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RuneShaped) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        // The rune shape is the plus shape plus two cells at columns pos1±1, two
                        // rows back at pos2-2. That makes seven cells in all.
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 2), cr.delay);


                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ShuffleSquare3x3) {
                        // The vectors come from a shared pool and are freed after the swaps. Only
                        // swappable stones that have a mask are collected.
                        Array<Vector2> v = new Array<Vector2>();
                        for (int x = cr.pos1 - 1; x <= cr.pos1 + 1; x++)
                            for (int y = cr.pos2 - 1; y <= cr.pos2 + 1; y++) {
                                Stone s = game.cstate.getFromMap(x, y);
                                if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                    Vector2 vector2 = Msi.poolOfVectors.obtain();
                                    vector2.x = x;
                                    vector2.y = y;
                                    v.add(vector2);
                                }
                            }
                        // Four or fewer candidates in the 3x3 area (9 cells) widen the search to
                        // 5x5 (25 cells). The list is emptied first so the wider pass does not
                        // duplicate cells.
                        if (v.size <= 4) {
                            v.clear();
                            for (int x = cr.pos1 - 2; x <= cr.pos1 + 2; x++)
                                for (int y = cr.pos2 - 2; y <= cr.pos2 + 2; y++) {
                                    Stone s = game.cstate.getFromMap(x, y);
                                    if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                        Vector2 vector2 = Msi.poolOfVectors.obtain();
                                        vector2.x = x;
                                        vector2.y = y;
                                        v.add(vector2);
                                    }
                                }
                        }

                        // At least two cells are needed to form a pair. After shuffling, an odd
                        // count drops one cell, so the pairs below never index past the end. For
                        // example, 7 cells become 6 cells and 3 swaps.
                        if (v.size > 1) {

                            v.shuffle();
                            if (v.size % 2 == 1)
                                v.pop();

                            // SWAP!
                            for (int vv = 0; vv < v.size; vv += 2) {
                                Stone sa = game.cstate.getFromMap((int) v.get(vv).x, (int) v.get(vv).y);
                                Stone sb = game.cstate.getFromMap((int) v.get(vv + 1).x, (int) v.get(vv + 1).y);
                                swap(sa, sb);
                                StoneAnimation.MoveToPosition.animate(sa, delay);
                                StoneAnimation.MoveToPosition.animate(sb, delay);
                            }
                        }

                        // Whatever remains in v goes back to the pool here.
                        for (int vv = 0; vv < v.size; vv++) Msi.poolOfVectors.free(v.get(vv));

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ShuffleSquare5x5) {
                        Array<Vector2> v = new Array<Vector2>();
                        for (int x = cr.pos1 - 2; x <= cr.pos1 + 2; x++)
                            for (int y = cr.pos2 - 2; y <= cr.pos2 + 2; y++) {
                                Stone s = game.cstate.getFromMap(x, y);
                                if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                    Vector2 vector2 = Msi.poolOfVectors.obtain();
                                    vector2.x = x;
                                    vector2.y = y;
                                    v.add(vector2);
                                }
                            }
                        // The 5x5 variant counts in 25 cells and widens to 7x7, which is 49 cells,
                        // when it finds four or fewer.
                        if (v.size <= 4) {
                            v.clear();
                            for (int x = cr.pos1 - 3; x <= cr.pos1 + 3; x++)
                                for (int y = cr.pos2 - 3; y <= cr.pos2 + 3; y++) {
                                    Stone s = game.cstate.getFromMap(x, y);
                                    if (s != null && s.isSwappable(game.cstate) && s.mask != null) {
                                        Vector2 vector2 = Msi.poolOfVectors.obtain();
                                        vector2.x = x;
                                        vector2.y = y;
                                        v.add(vector2);
                                    }
                                }
                        }

                        if (v.size > 1) {

                            v.shuffle();
                            // An odd count drops one shuffled cell so every vv has a vv + 1
                            // partner.
                            if (v.size % 2 == 1)
                                v.pop();

                            // SWAP!
                            for (int vv = 0; vv < v.size; vv += 2) {
                                Stone sa = game.cstate.getFromMap((int) v.get(vv).x, (int) v.get(vv).y);
                                Stone sb = game.cstate.getFromMap((int) v.get(vv + 1).x, (int) v.get(vv + 1).y);
                                swap(sa, sb);
                                StoneAnimation.MoveToPosition.animate(sa, delay);
                                StoneAnimation.MoveToPosition.animate(sb, delay);
                            }
                        }

                        for (int vv = 0; vv < v.size; vv++) Msi.poolOfVectors.free(v.get(vv));

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.FrogAttack) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        // The frog pattern is the rune shape extended by the four cells two steps
                        // away orthogonally, plus (pos1+2, pos2+2) and (pos1±3, pos2-3). That is
                        // 14 cells in total.
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 2), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 2, cr.pos2 + 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 2, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 2, cr.pos2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 + 2), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1, cr.pos2 - 2), cr.delay);

                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 - 3, cr.pos2 - 3), cr.delay);
                        removeAndCheckSpecialBlink(checkSpecial, game.cstate.getFromMap(cr.pos1 + 3, cr.pos2 - 3), cr.delay);


                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RuneShapedColor) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        // The starter's type is rewritten before the applyColor calls, so each of
                        // them receives the starter already carrying its new type.
                        cr.starter.type = StoneType.getStone(cr.starter.type);
                        game.animateNineSquare(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);

                        // These are the same seven cells as RuneShaped, recoloured with the extra
                        // true flag instead of removed.
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1, cr.pos2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1, cr.pos2 + 1), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1, cr.pos2 - 1), cr.delay, true);

                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 - 1, cr.pos2 - 2), cr.delay, true);
                        applyColor(cr.starter, game.cstate.getFromMap(cr.pos1 + 1, cr.pos2 - 2), cr.delay, true);

                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RuneShapedDouble) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animate25Square(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);
                        // This walks a 5x5 block centred on the starter. The offsets fx - 2 and fy
                        // - 2 run from -2 to 2. Laser-impervious stones are always skipped here,
                        // with no colour exceptions.
                        for (int fy = 0; fy < 5; fy++)
                            for (int fx = 0; fx < 5; fx++) {
                                int rx = cr.starter.posx + fx - 2;
                                int ry = cr.starter.posy + fy - 2;
                                Stone st = game.cstate.getFromMap(rx, ry);
                                if (st == null) continue;
                                if (st.type == null) continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;

                                }
                                if (checkSpecial)
                                    toremoveCheckSpecial(st);
                                removeStone(st, cr.delay);
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.SpikeShaped) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.updateScore();
                        game.animateSpike(cr.starter.posx, cr.starter.posy, cr.delay, cr.color);
                        for (int fy = 0; fy < 5; fy++)
                            for (int fx = 0; fx < 5; fx++) {
                                int rx = cr.starter.posx + fx - 2;
                                int ry = cr.starter.posy + fy - 2;
                                Stone st = game.cstate.getFromMap(rx, ry);
                                if (st == null) continue;
                                if (st.type == null) continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;

                                }
                                // Only both diagonals of the 5x5 block are hit, where fx == fy or
                                // fx + fy == 4. That gives nine cells, because the centre lies on
                                // both diagonals. Examples are (0,0), (4,4), (0,4) and (4,0).
                                if (fx - 2 == fy - 2 || -fx + 2 == fy - 2) {
                                    if (checkSpecial)
                                        toremoveCheckSpecial(st);
                                    removeStone(st, cr.delay);
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.RandomPinatas) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        game.animateColorBombPinata(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay);
                        // Two bursts play 10 ticks apart.
                        game.animateColorBombPinata(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay + 10);
                        delay += 10;
                        // The starter itself takes the type picked by pos1.
                        cr.starter.type = StoneType.getStone(cr.pos1, cr.starter.type);
                        game.stoneApplyType(cr.starter, cr.delay);
                        // This makes five random draws over the whole map. A draw that repeats a
                        // cell, or hits a protected, unchangeable or uber-blocked stone, converts
                        // nothing. Fewer than five new pinatas can therefore appear.
                        for (int a = 0; a < 5; a++) {
                            int posx = Mel.rand(0, StoneState.maxmapx - 1);
                            int posy = Mel.rand(0, StoneState.maxmapy - 1);
                            Stone stone = game.cstate.getFromMap(posx, posy);

                            if (stone != null && stone.stone != null)
                                if (!stone.isProtected)
                                    if (stone.type.isChangable())
                                        if (stone.uberblocker == null || stone.uberblocker == StoneItemType.None) {
                                            stone.type = StoneType.Pinata;
                                            game.stoneApplyType(stone, cr.delay);
                                        }
                        }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.Screen) { //screen-wide colorbomb

                        // This return leaves the whole method, not just this order. Any orders
                        // after this one in toremove are not processed.
                        if (cr.starter == null) return;
                        if (cr.starter.stone == null) return;
                        Logg.list("SCREEN");
                        game.cstate.score += scoreValue(cr.type, 1);
                        // This records the frame of the most recent screen-wide clear on the game
                        // state.
                        game.cstate.lastScreenFrame = game.frame;

                        // A mushroom starter is turned into Yellow first, so later checks in this
                        // order no longer treat it as a mushroom.
                        if (cr.starter.type.isMushroom() || cr.starter.type == StoneType.ImmediatelyMushroomCloud) {
                            Logg.list("IMMEDIATE MUSHROOM CLOUD",cr.starter.type);
                            cr.starter.type = StoneType.Yellow;
                            Stone stone = cr.starter;
                            Stone origin = game.cstate.getFromMap(cr.pos1 + 1, cr.pos2);
                            for (int x = 0; x < StoneState.maxmapx; x++)
                                for (int y = 0; y < StoneState.maxmapy; y++) {
                                    Stone neighbour = game.cstate.getFromMap(x, y);
                                    // A MushroomA whose cell at y-1 is not MushroomC counts as
                                    // broken. It is cleared together with the cells at (x+1, y)
                                    // and (x+1, y-1). Lives drop to 0 and blockers are cleared
                                    // before each removeStone call.
                                    if (neighbour.type == StoneType.MushroomA)
                                        if (game.cstate.getFromMap(x, y - 1).type != StoneType.MushroomC) {
                                            Logg.list("IS BROKEN");
                                            neighbour.lives = 0;
                                            neighbour.blocker = StoneItemType.None;
                                            removeStone(neighbour, delay, true, false);
                                            neighbour = game.cstate.getFromMap(x + 1, y);
                                            neighbour.lives = 0;
                                            neighbour.blocker = StoneItemType.None;
                                            removeStone(neighbour, delay, false, false);
                                            neighbour = game.cstate.getFromMap(x + 1, y - 1);
                                            neighbour.blocker = StoneItemType.None;
                                            neighbour.lives = 0;
                                            removeStone(neighbour, delay, false, false);
                                        }

                                }
                            // The starter is removed only after the broken mushrooms.
                            removeStone(cr.starter,cr.delay);

                            // Every mushroom still on the board is stamped with the current frame
                            // as its last hit.
                            for (int x = 0; x < StoneState.maxmapx; x++)
                                for (int y = 0; y < StoneState.maxmapy; y++) {
                                    Stone neighbour = game.cstate.getFromMap(x, y);
                                    if (neighbour != null && neighbour.type.isMushroom()) {
                                        neighbour.lastHit = game.frame;
                                    }
                                }
                        } else {
                            game.animateColorBomb(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                            game.animateScreen(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        }
                        // This pass clears every unprotected stone with a visual that is not
                        // laser-impervious. Each removal is delayed by its distance from the
                        // starter, so the clear spreads outward from it.
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.type == null)
                                    continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;
                                }
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (checkSpecial)
                                    toremoveCheckSpecial(st);

                                removeStone(st, cr.delay + stoneDistance(st, cr.starter));
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBomb) { //single color
                        game.cstate.score += scoreValue(cr.type, 1);
                        // Without a visual on the starter, the animation position is computed from
                        // its grid cell.
                        if (cr.starter.stone == null)
                            game.animateColorBomb(Stone.getStoneX(cr.starter.posx), Stone.getStoneY(cr.starter.posy), cr.delay, cr.color);
                        else
                            game.animateColorBomb(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);

                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.type == null)
                                    continue;
                                if (st.type.isImpreviousToLasers()) {
                                    continue;
                                }
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;

                                // Only stones whose type.color equals pos1 are removed, so pos1 is
                                // the target colour here.
                                if (st.type.color == cr.pos1) {
                                    if (checkSpecial)
                                        toremoveCheckSpecial(st);
                                    removeStone(st, cr.delay);
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.CrystalBomb) {
                        game.cstate.score += scoreValue(cr.type, 1);
                        // The starter is flagged as used before its effect runs.
                        cr.starter.isUsed = true;
                        if (cr.starter.stone == null)
                            game.animateCrystalBomb(Stone.getStoneX(cr.starter.posx), Stone.getStoneY(cr.starter.posy), cr.delay, cr.color);
                        else
                            game.animateCrystalBomb(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        game.play(StoneSound.CrystalBomb, cr.delay);

                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {
                                // The bomb reaches cells within a Mel.dst below 4 of the starter
                                // where the parity of a and b differs, which is a checkerboard.
                                // For a starter at (3,3), (3,4) is hit and (4,4) is not.
                                if (Mel.dst(a, b, cr.starter.posx, cr.starter.posy) < 4)
                                    if ((a % 2 == 0 && b % 2 == 1) || ((a % 2 == 1 && b % 2 == 0))) {

                                        Stone st = game.cstate.getFromMap(a, b);
                                        if (st == null)
                                            continue;
                                        if (st.type == null)
                                            continue;
                                        if (st.type.isImpreviousToLasers())
                                            continue;

                                        if (st == null)
                                            continue;
                                        if (st.stone == null)
                                            continue;
                                        if (st.isProtected) continue;

                                        // A coin crystal turns stones into coins by kind. Plain
                                        // colours become Coin, Coin2 or Coin3 at random. Lines and
                                        // flowers become Coin4, runes Coin5, pinatas Coin10 and
                                        // super pinatas Coin20.
                                        if (cr.starter.type == StoneType.CrystalGreyCoin) {
                                            if (st.type.isColor()) {
                                                // The default case folds any other draw into Coin3,
                                                // so the switch always assigns a type.
                                                int pos1 = Mel.rand(1, 3);

                                                switch (pos1) {
                                                    case 1:
                                                        st.type = StoneType.Coin;
                                                        break;
                                                    case 2:
                                                        st.type = StoneType.Coin2;
                                                        break;
                                                    case 3:
                                                    default:
                                                        st.type = StoneType.Coin3;

                                                }

                                            } else if (st.type.isHorizontal())
                                                st.type = StoneType.Coin4;
                                            else if (st.type.isVertical())
                                                st.type = StoneType.Coin4;
                                            else if (st.type.isRune())
                                                st.type = StoneType.Coin5;
                                            else if (st.type.isFlower())
                                                st.type = StoneType.Coin4;
                                            else if (st.type.isPinata())
                                                st.type = StoneType.Coin10;
                                            else if (st.type.isSuperPinata())
                                                st.type = StoneType.Coin20;

                                        } else if (cr.starter.type == StoneType.CrystalGrey) {
                                            // A grey crystal keeps each stone's kind and switches
                                            // its colour to the one chosen by pos1. Other kinds
                                            // are left as they are.
                                            if (st.type.isColor()) st.type = StoneType.getStone(cr.pos1, cr.starter.type);
                                            else if (st.type.isHorizontal())
                                                st.type = StoneType.getHorizontal(cr.pos1, cr.starter.type);
                                            else if (st.type.isVertical())
                                                st.type = StoneType.getVertical(cr.pos1, cr.starter.type);
                                            else if (st.type.isRune())
                                                st.type = StoneType.getRune(cr.pos1, cr.starter.type);
                                            else if (st.type.isFlower())
                                                st.type = StoneType.getFlower(cr.pos1, cr.starter.type);
                                        }

                                        // This runs for every hit cell, even when no branch
                                        // changed the type, and lags the main delay by 2 ticks.
                                        applyColor(st, st, cr.delay + 2);
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                    }
                            }

                        // Afterwards the starter cell, if unprotected, changeable and free of an
                        // uberblocker, becomes a grey crystal again. A coin crystal stays a coin
                        // crystal. It gets a Grey blocker and 3 lives.
                        Stone st = game.cstate.getFromMap(cr.starter.posx, cr.starter.posy);
                        if (st != null && st.stone != null && !st.isProtected && st.type.isChangable()
                                && (st.uberblocker == null || st.uberblocker == StoneItemType.None)) {
                                if (st.type == StoneType.CrystalCoin)
                                    st.type = StoneType.CrystalGreyCoin;
                                else
                                    st.type = StoneType.CrystalGrey;
                                st.blocker = StoneItemType.Grey;
                                st.lives = 3;
                                    game.stoneApplyType(st, cr.delay + 2);
                                st.lastHit = game.frame;
                        }


                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBombHorizontal) {
                        game.animateColorBombSpecial(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        // This adds 50 to the controller-wide delay, not to cr.delay.
                        delay += 50;
                        // Every matching non-flower stone is first converted to a horizontal of
                        // the same colour and shown that way. Its removal is scheduled 40 ticks
                        // later. The special check sees the converted type.
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (st.type.color == cr.pos1 && !st.type.isFlower()) {
                                    st.type = StoneType.getHorizontal(cr.pos1, st.type);
                                    applyColor(st, st, cr.delay);
                                    // The impervious test uses the type just assigned, not the
                                    // stone's original type.
                                    if (st != null && st.type != null && !st.type.isImpreviousToLasers()) {
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                        removeStone(st, cr.delay + 40);
                                    }
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBombVertical) { //single color
                        if (cr.starter.stone == null)
                            game.animateColorBombSpecial(Stone.getStoneX(cr.starter.posx), Stone.getStoneY(cr.starter.posy), cr.delay, cr.color);
                        else
                            game.animateColorBombSpecial(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);

                        delay += 50;
                        // This matches the horizontal variant, converting to verticals instead.
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (st.type.color == cr.pos1 && !st.type.isFlower()) {
                                    st.type = StoneType.getVertical(cr.pos1, st.type);
                                    applyColor(st, st, cr.delay);
                                    if (st != null && st.type != null && !st.type.isImpreviousToLasers()) {
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                        removeStone(st, cr.delay + 40);
                                    }
                                }
                            }
                        game.play(cr.type, cr.delay);
                    } else if (cr.type == StoneScoreType.ColorBombRune) { //single color
                        game.animateColorBombSpecial(cr.starter.stone.getX(), cr.starter.stone.getY(), cr.delay, cr.color);
                        delay += 50;
                        // This matches the other colour-bomb specials, converting to runes.
                        for (int a = 0; a < StoneState.maxmapx; a++)
                            for (int b = 0; b < StoneState.maxmapy; b++) {

                                Stone st = game.cstate.getFromMap(a, b);
                                if (st == null)
                                    continue;
                                if (st.stone == null)
                                    continue;
                                if (st.isProtected) continue;
                                if (st.type.color == cr.pos1 && !st.type.isFlower()) {
                                    st.type = StoneType.getRune(cr.pos1, st.type);
                                    applyColor(st, st, cr.delay);
                                    // isUsed is reset before the special check and removal below,
                                    // so the freshly made rune starts unused.
                                    st.isUsed = false;
                                    if (st != null && st.type != null && !st.type.isImpreviousToLasers()) {
                                        if (checkSpecial)
                                            toremoveCheckSpecial(st);
                                        removeStone(st, cr.delay + 40);
                                    }
                                }
                            }
                        game.play(cr.type, cr.delay);
                    }
                }

    }

}
