package ixbevik.newton;

/***
 * How the character is controlled
 */
public enum NeControlType {
    Joystick,
    Automove,
    AutomovePuzzle,
    AutomoveWithDropping
}
