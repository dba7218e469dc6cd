package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Text actor: a group holding one MaTextLabel at its origin. setup gives the label its box and
 * scales the whole group, so a box of width w shows w*scaleX wide on screen. Alpha set on the
 * group (hide, fades) reaches the label through the parent alpha.
 */
public class MaText extends Group {
	public MaTextLabel label;

	public MaText(String text, BitmapFont font) {
		this(text, new Color(1, 1, 1, 1), font);
	}

	public MaText(String text, Color color, BitmapFont font) {
		label = new MaTextLabel(text, new Label.LabelStyle(font, color));
		addActor(label);
	}

	public void setup(float w, float h, float scaleX, float scaleY, int align) {
		label.setBounds(0, 0, w, h);
		label.setAlignment(align);
		setScale(scaleX, scaleY);
	}

	public void setText(String text) {
		label.setText(text);
		if (label.justify != null) label.justify.updateText(label);
	}

	public void setText(int value) {
		setText(String.valueOf(value));
	}

	public void setText(long value) {
		setText(String.valueOf(value));
	}

	public void hide() {
		getColor().a = 0f;
	}

	/** As MaImage.finishActions, then hidden. */
	public void finishandhide() {
		if (getActions().size > 0) {
			act(10000);
			act(10000);
			clearActions();
		}
		getColor().a = 0f;
	}

	public void addSequence(Action... b) {
		SequenceAction s = Actions.sequence();
		for (int i = 0; i < b.length; i++) {
			s.addAction(b[i]);
		}
		addAction(s);
	}
}
