package ixbevik.lib;

/**
 * Receives the answer of a MaAskDialog.
 */
public interface MaAskDialogInterface {
	void askDialogYes();

	void askDialogNo();
}
