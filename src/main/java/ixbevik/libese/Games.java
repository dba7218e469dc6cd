package ixbevik.libese;

/**
 * Games that share engine code and need their own rules in it; App.game names the running one.
 */
public enum Games {
	Cassy, MagicPotion
}
