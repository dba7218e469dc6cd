package ixbevik.libese;

/**
 * What the game asks of the activity that hosts it. An order is a string; its answer, if any, is
 * read right after it through getIAnswer, getSAnswer or getFAnswer.
 */
public interface IActivityHandler {
	public void order(String order);
	public String getUrlString(String address);
	public int getIAnswer();
	public String getSAnswer();
	public float getFAnswer();
	public void openUrl(String address);
}
