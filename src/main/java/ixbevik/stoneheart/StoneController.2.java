package ixbevik.stoneheart;
import com.badlogic.gdx.utils.Pool;

public class StoneController {
    StoneGame game;
    public int delay;
    public int[] selectedNrs;
    /**
     * Removal orders are pooled so that matching does not allocate a new object per order. 100 is
     * the pool's initial capacity.
     */
    public Pool<StoneRemoveOrder> poolOfSRO = new Pool<StoneRemoveOrder>(100) {
        @Override
        protected StoneRemoveOrder newObject() {
            return new StoneRemoveOrder();
        }
    };

    /**
     * Measures the horizontal and vertical same-color runs through the stone's cell and queues
     * removal orders for them. Returns horiz + vert, or 2 from a dry run (realRemove false) that
     * found a group. Internal stype 2 skips protected stones and also handles plain 3x3 crosses;
     * stype 1 queues nothing for single-direction runs.
     */
    public int toremoveFindGroupsHorizontalVertical(Stone stone, int stype, boolean realRemove) {
        int res = 0;
        // Find if we are having pinata or colored stones
        int color = Integer.MAX_VALUE;
        boolean pinataTurns = false;
        // sel1 is selectedNrs[1] and sel2 is selectedNrs[0]; they are swapped below so that a
        // stone with color -10 ends up in sel2.
        Stone sel1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone sel2 = game.cstate.getFromMap(selectedNrs[0]);
        if (sel1 != null) {
            if (sel1.type.color == -10) {
                sel2 = game.cstate.getFromMap(selectedNrs[1]);
                sel1 = game.cstate.getFromMap(selectedNrs[0]);
            }
            if (sel2 != null && sel2.type.color == -10) {
                // The -10 stone takes the partner's color and type. pinataTurns stays false when
                // the partner's color is the Integer.MAX_VALUE sentinel.
                color = sel1.type.color;
                pinataTurns = color != Integer.MAX_VALUE;
                sel2.type = sel1.type;
            }

        }
        // if conditions are met - remove pinata all of one color
        if (pinataTurns) {
            // This order is queued before any line orders and regardless of realRemove, so dry
            // runs queue it too.
            StoneRemoveOrder s = poolOfSRO.obtain();
            s.set(sel2, StoneScoreType.ApplyColorToPinata, sel2.type.color, 0, 0, true);
            toremoveAdd(s);
        }

        int curStone = 0;
        int horiz = 0;
        int hfrom = 0;
        int hto = 0;
        // Run scan: the count resets on every gap before the stone's column and stops at the first
        // gap after it. What remains is the run containing stone.posx, with inclusive bounds
        // hfrom..hto. For matches in columns 2..5 and the stone at 3, this gives curStone 4, hfrom
        // 2, hto 5, and the loop breaks at 6.
        for (int i = 0; i < StoneState.maxmapx; i++) {
            Stone jel = game.cstate.getFromMap(i, stone.posy);
            if (stype == 2 && jel != null)
                if (jel.isProtected)
                    jel = null;
            // Stones already used by another group never join a run.
            if (jel != null && jel.isUsed)
                jel = null;
            if (jel != null && stone.sameColor(jel)) {
                curStone++;
                if (curStone == 1) hfrom = i;
                if (curStone >= 1) hto = i;
            } else {
                if (i > stone.posx) break;
                curStone = 0;
            }

        }

        // Runs shorter than 3 count as no match in that direction.
        if (curStone >= 3) horiz = curStone;


        int curStone2 = 0;
        int vert = 0;
        int vfrom = 0;
        int vto = 0;
        // Same run scan as the row above, down the stone's column, giving vfrom..vto.
        for (int i = 0; i < StoneState.maxmapy; i++) {
            Stone jel = game.cstate.getFromMap(stone.posx, i);
            if (stype == 2 && jel != null)
                if (jel.isProtected)
                    jel = null;
            if (jel != null && jel.isUsed)
                jel = null;
            if (jel != null && stone.sameColor(jel))
            {
                curStone2++;
                if (curStone2 == 1) vfrom = i;
                if (curStone2 >= 1) vto = i;
            } else  {
                if (i > stone.posy) break;
                curStone2 = 0;
            }

        }

        if (curStone2 >= 3)
            vert = curStone2;

        // For example, a row run of 3 crossing a column run of 4 gives 7.
        res = horiz + vert;

        if (res > 0) {
            if (horiz > 0 && vert > 0) {
                // cross


                if (horiz >= 4 && vert >= 4) {
                    // Every dry-run exit turns sel2 into a Pinata before returning 2, as the
                    // normal exit below does, so callers see the same board state either way.
                    if (!realRemove) {
                        if (pinataTurns) {
                            sel2.oldtype = sel2.type;
                            sel2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    // A cross of 4+ by 4+ clears the full row and column. The dark stones add a
                    // RuneShapedDouble order, and other non-coin stones are kept (isProtected) and
                    // marked Runed.
                    if (stone.type == StoneType.DarkBlue) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);
                        StoneRemoveOrder s4 = poolOfSRO.obtain();
                        s4.set(stone, StoneScoreType.RuneShapedDouble, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s4);

                    } else if (stone.type == StoneType.DarkPink) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);
                        StoneRemoveOrder s4 = poolOfSRO.obtain();
                        s4.set(stone, StoneScoreType.RuneShapedDouble, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s4);

                    } else {
                        if (!stone.type.isCoin()) {
                            stone.isProtected = true;
                            StoneRemoveOrder s1 = poolOfSRO.obtain();
                            s1.set(stone, StoneScoreType.Runed, 0, 0, delay, true);
                            toremoveAdd(s1);
                        }
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);
                    }
                } else if (horiz >= 4) {
                    if (!realRemove) {
                        if (pinataTurns) {
                            sel2.oldtype = sel2.type;
                            sel2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue) {
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        // DarkBlue widens the row run by one cell on each side and DarkPink by
                        // two. A run over columns 2..4 gives 1..5 or 0..6. These bounds are not
                        // clamped to the board.
                        s3.set(stone, StoneScoreType.LineH, hfrom - 1, hto + 1, delay, true);
                        toremoveAdd(s3);

                    } else if (stone.type == StoneType.DarkPink) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, hfrom - 2, hto + 2, delay, true);
                        toremoveAdd(s3);

                    } else {
                        // The matched stone stays on the board as the bonus. A row of 4+ yields
                        // Vertical, and coins never become bonuses.
                        if (!stone.type.isCoin()) {
                            stone.isProtected = true;
                            StoneRemoveOrder s1 = poolOfSRO.obtain();
                            s1.set(stone, StoneScoreType.Vertical, 0, 0, delay, true);
                            toremoveAdd(s1);
                        }
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                        toremoveAdd(s3);
                    }
                } else if (vert >= 4) {
                    if (!realRemove) {
                        if (pinataTurns) {
                            sel2.oldtype = sel2.type;
                            sel2.type = StoneType.Pinata;
                        }
                        return 2;
                    }
                    if (stone.type == StoneType.DarkBlue) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom - 1, vto + 1, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);

                    } else if (stone.type == StoneType.DarkPink) {

                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom - 2, vto + 2, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                        toremoveAdd(s3);

                    } else {
                        if (!stone.type.isCoin()) {
                            stone.isProtected = true;
                            StoneRemoveOrder s1 = poolOfSRO.obtain();
                            // A column of 4+ yields Horizontal, the mirror of the row case above.
                            s1.set(stone, StoneScoreType.Horizontal, 0, 0, delay, true);
                            toremoveAdd(s1);
                        }
                        StoneRemoveOrder s2 = poolOfSRO.obtain();
                        s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                        toremoveAdd(s2);
                        StoneRemoveOrder s3 = poolOfSRO.obtain();
                        s3.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                        toremoveAdd(s3);
                    }
                } else {
                    // A 3x3 cross queues orders only for internal stype 2. With stype 1 it still
                    // returns the cross's res and still advances delay.
                    if (stype == 2) {
                        if (!realRemove) {
                            if (pinataTurns) {
                                sel2.oldtype = sel2.type;
                                sel2.type = StoneType.Pinata;
                            }
                            return 2;
                        }
                        if (stone.type == StoneType.DarkBlue || stone.type == StoneType.DarkPink) {
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapy, delay, true);
                            toremoveAdd(s2);
                            StoneRemoveOrder s3 = poolOfSRO.obtain();
                            s3.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapx, delay, true);
                            toremoveAdd(s3);

                        } else {
                            if (!stone.type.isCoin()) {
                                stone.isProtected = true;
                                StoneRemoveOrder s1 = poolOfSRO.obtain();
                                s1.set(stone, StoneScoreType.Runed, 0, 0, delay, true);
                                toremoveAdd(s1);
                            }
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                            toremoveAdd(s2);
                            StoneRemoveOrder s3 = poolOfSRO.obtain();
                            s3.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                            toremoveAdd(s3);
                        }
                    }


                }
                // Each queued group gets the next delay value, so later groups are processed after
                // earlier ones.
                delay++;


            } else {
                // Single-direction runs are queued only when stype is not 1. The row run takes
                // precedence over the column run.
                if (stype != 1) {
                    if (horiz > 0) {

                        if (!realRemove) {
                            if (pinataTurns) {
                                sel2.oldtype = sel2.type;
                                sel2.type = StoneType.Pinata;
                            }
                            return 2;
                        }

                        if (stone.type == StoneType.DarkBlue) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            // A DarkBlue or DarkPink row of 4+ is cleared across the board instead
                            // of being widened.
                            if (horiz > 3) {
                                s2.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapy, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineH, hfrom - 1, hto + 1, delay, true);
                                toremoveAdd(s2);
                            }
                        } else if (stone.type == StoneType.DarkPink) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            if (horiz > 3) {
                                s2.set(stone, StoneScoreType.LineH, 0, StoneState.maxmapy, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineH, hfrom - 2, hto + 2, delay, true);
                                toremoveAdd(s2);
                            }
                        } else {
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineH, hfrom, hto, delay, true);
                            toremoveAdd(s2);
                            if (horiz > 3) {
                                if (!stone.type.isCoin()) {
                                    stone.isProtected = true;
                                    StoneRemoveOrder s1 = poolOfSRO.obtain();
                                    s1.set(stone, StoneScoreType.Vertical, 0, 0, delay, true);
                                    toremoveAdd(s1);
                                }
                            }
                        }
                        // delay advances only after a single-direction group has actually been
                        // queued.
                        delay++;
                    } else if (vert > 0) {
                        if (!realRemove) {
                            if (pinataTurns) {
                                sel2.oldtype = sel2.type;
                                sel2.type = StoneType.Pinata;
                            }
                            return 2;
                        }

                        if (stone.type == StoneType.DarkBlue) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            if (vert > 3) {
                                s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapx, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineV, vfrom - 1, vto + 1, delay, true);
                                toremoveAdd(s2);
                            }
                        } else if (stone.type == StoneType.DarkPink) {

                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            if (vert > 3) {
                                s2.set(stone, StoneScoreType.LineV, 0, StoneState.maxmapx, delay, true);
                                toremoveAdd(s2);
                            } else {
                                s2.set(stone, StoneScoreType.LineV, vfrom - 2, vto + 2, delay, true);
                                toremoveAdd(s2);
                            }
                        } else {
                            StoneRemoveOrder s2 = poolOfSRO.obtain();
                            s2.set(stone, StoneScoreType.LineV, vfrom, vto, delay, true);
                            toremoveAdd(s2);
                            if (vert > 3) {
                                if (!stone.type.isCoin()) {
                                    stone.isProtected = true;
                                    StoneRemoveOrder s1 = poolOfSRO.obtain();
                                    s1.set(stone, StoneScoreType.Horizontal, 0, 0, delay, true);
                                    toremoveAdd(s1);
                                }
                            }
                        }
                        delay++;
                    }
                }
            }
        }
        // Normal exit: the -10 stone is converted whenever pinataTurns, even when res is 0.
        // oldtype keeps the partner's type it copied above.
        if (pinataTurns) {
            sel2.oldtype = sel2.type;
            sel2.type = StoneType.Pinata;
        }
        return res;
    }

    /**
     * Maps the caller's stype onto the internal one: 1 and 2 are swapped, and 3 goes to the square
     * search. Any other value finds nothing and returns 0.
     */
    public int toremoveFindGroups(Stone s, int stype, boolean realMove) {
        switch (stype) {
            case 1:
                return toremoveFindGroupsHorizontalVertical(s, 2, realMove);
            case 2:
                return toremoveFindGroupsHorizontalVertical(s, 1, realMove);
            case 3:
                return toremoveFindGroupsSquare(s, 3, realMove);
        }
        return 0;
    }

    /**
     * Handles swaps where one of the two selected stones is a pinata. Returns 4 for a pinata
     * paired with a dark stone, 2 for a pinata paired with an ordinary stone, and 0 when either
     * cell is empty or no rule applies.
     */
    private int toremoveFindPairsLater(boolean realMove) {
        Stone s1 = game.cstate.getFromMap(selectedNrs[1]);
        Stone s2 = game.cstate.getFromMap(selectedNrs[0]);
        if (s1 == null || s2 == null)
            return 0;
        if (s2.type.isPinata() && s1.type == StoneType.DarkBlue ||
                s1.type.isPinata() && s2.type == StoneType.DarkBlue) {

            int from = 0;
            int to = 0;
            StoneScoreType st = StoneScoreType.LineH;
            // The line order is anchored on the dark stone, whichever selection it is.
            Stone ss = s1.type == StoneType.DarkBlue ? s1 : s2;
            // Equal columns mean a vertical swap. Otherwise the pair is treated as lying in one
            // row and only posx is compared.
            if (s1.posx == s2.posx) {
                st = StoneScoreType.LineV;
                if (s1.posy > s2.posy) {
                    // The range spans both stones plus one cell beyond each end. Stones at 3 and 4
                    // give from 2 and, after the increment below, to 5.
                    from = s2.posy - 1;
                    to = s1.posy;
                } else {
                    from = s1.posy - 1;
                    to = s2.posy;
                }
            } else {
                if (s1.posx > s2.posx) {
                    from = s2.posx - 1;
                    to = s1.posx;
                } else {
                    from = s1.posx - 1;
                    to = s2.posx;
                }
            }
            // Pinata/dark pairs queue their order even when realMove is false.
            to++;
            StoneRemoveOrder s3 = poolOfSRO.obtain();
            s3.set(ss, st, from, to, delay, true);
            toremoveAdd(s3);
            return 4;
        } else if (s2.type.isPinata() && s1.type == StoneType.DarkPink ||
                s1.type.isPinata() && s2.type == StoneType.DarkPink) {
            int from = 0;
            int to = 0;
            StoneScoreType st = StoneScoreType.LineH;
            Stone ss = s1.type == StoneType.DarkPink ? s1 : s2;
            if (s1.posx == s2.posx) {
                st = StoneScoreType.LineV;
                if (s1.posy > s2.posy) {
                    // DarkPink reaches two cells beyond each stone. Stones at 3 and 4 give from 1
                    // and, after the addition below, to 6.
                    from = s2.posy - 2;
                    to = s1.posy;
                } else {
                    from = s1.posy - 2;
                    to = s2.posy;
                }
            } else {
                if (s1.posx > s2.posx) {
                    from = s2.posx - 2;
                    to = s1.posx;
                } else {
                    from = s1.posx - 2;
                    to = s2.posx;
                }
            }
            to += 2;
            StoneRemoveOrder s3 = poolOfSRO.obtain();
            s3.set(ss, st, from, to, delay, true);
            toremoveAdd(s3);
            return 4;
        } else if (s2.type.isPinata() && (s1.type.isColor() || s1.type.isFlower() || s1.type.isCoin() || s1.type == StoneType.Ball ||
                s1.type == StoneType.Ice || s1.type.isCrystalGrey())) {
            // A dry run only reports the pair. A real move marks both stones spent and queues a
            // Single order for each.
            if (!realMove) return 2;
            s1.isSpent = true;
            s2.isSpent = true;
            StoneRemoveOrder so = poolOfSRO.obtain();
            so.set(s2, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            so = poolOfSRO.obtain();
            so.set(s1, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            return 2;
        } else if (s1.type.isPinata() && (s2.type.isColor() || s2.type.isFlower() || s2.type.isCoin() || s2.type == StoneType.Ball ||
                s2.type == StoneType.Ice || s2.type.isCrystalGrey())) {
            if (!realMove) return 2;
            s1.isSpent = true;
            s2.isSpent = true;
            StoneRemoveOrder so = poolOfSRO.obtain();
            so.set(s2, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            so = poolOfSRO.obtain();
            so.set(s1, StoneScoreType.Single, 0, StoneState.maxmapy, delay, true);
            toremoveAdd(so);
            return 2;

        }
        return 0;
    }
}
