package ixbevik.lib.simple;

/**
 * The strip of options that opens over a level of an Msi game. Opening and closing it are sent to
 * the screen as the actions "showOptions" and "hideOptions", which take input from the board and
 * give it back.
 */
public class MsiHorizontalOptions {
	Msi game;
	boolean shown=false;

	public MsiHorizontalOptions(Msi game){
		this.game=game;
	}

	public boolean visible(){
		return shown;
	}

	public void showOptions(){
		if (shown) return;
		shown=true;
		game.action("showOptions");
	}

	/** Closing a closed strip sends nothing. */
	public void hideOptions(){
		if (!shown) return;
		shown=false;
		game.action("hideOptions");
	}
}
