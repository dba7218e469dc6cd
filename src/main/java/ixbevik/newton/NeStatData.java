package ixbevik.newton;

/**
 * What the players have done in the current level, for help and achievements.
 */
public class NeStatData {
  public boolean wentLeft, jumped, hit1, hit2, hurt, monsterkilled;
  public int bubbles, kills, seen;
}
