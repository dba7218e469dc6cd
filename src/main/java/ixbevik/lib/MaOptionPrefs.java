package ixbevik.lib;

/**
 * Layout of a row of option buttons for MaScreen.addOptionButton.
 */
public class MaOptionPrefs extends MaButtonPrefs {
}
