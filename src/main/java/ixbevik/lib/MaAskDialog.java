/*
 * Runs a single yes/no dialog. askQuestion closes any open dialog, stores the question id and
 * value, loads interface/ask.svg into a new group on the screen's stage and replaces any MaText
 * reading "ask" with the question. react passes a "yes" or "no" element to the callback and then
 * closes, which removes the group and clears the id and value; any other element is ignored.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.Iterator;

public class MaAskDialog {

	public Group askGroup;
	public String asked = "";
	public int askValue = 0;

	public MaAskDialog() {

	}

	public void close() {
		asked = "";
		askValue = 0;
		if (askGroup != null) {
			askGroup.remove();
		}
		askGroup = null;
	}

	public void react(MaAskDialogInterface ask, String element) {
		if (element.equals("yes")) {
			ask.askDialogYes();
			close();
		} else if (element.equals("no")) {
			ask.askDialogNo();
			close();
		}

	}

	public void askQuestion(MaScreen screen, String ask, String id, int value, boolean hideNo) {
		close();
		asked = id;
		askValue = value;
		askGroup = new Group();
		screen.stage.addActor(askGroup);


		screen.loadSVGScreen("interface/ask.svg", askGroup);

		if (hideNo) {
			((MaInImage)screen.specialElements.get("_no")).setVisible(false);
		}

		Iterator<Actor> list = askGroup.getChildren().iterator();

		while (list.hasNext()) {
			Actor act = list.next();
			if (act instanceof MaText) {
				if (((MaText)act).label.getText().toString().equals("ask")) {
					((MaText)act).setText(ask);
				}
			}
		}
	}
}
