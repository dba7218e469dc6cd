/*
 * Names the monster kinds as plain constants, with no fields or methods.
 */
package ixbevik.newton;

public enum NeMonsterType{
    Static, Dynamic, Kinematic, Hidable, HidableAndRollable,
    Ghost, 
    Normal, Flying, NormalStatic, NormalKinematic, 
    Pendulum,
    Mallet, Knife, KnifeStatic;
}
