package ixbevik.lib.simple;

import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

/**
 * The App of a game whose screens are Msi screens.
 */
public abstract class MsiApp extends App {
	public MsiApp(IActivityHandler handler){
		super(handler);
	}
}
