package ixbevik.lib;

/**
 * Interface sounds played by MaScreen.playSound.
 */
public enum MaSoundType {
	Pong
}
