package ixbevik.lib;

import com.badlogic.gdx.Input;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * Test help: a finger on the touch screen and the keys held, given to a game as its input: over()
 * answers touches, their place (window pixels) and the held keys from here, the rest as the
 * window's input.
 */
public class Finger {
	public float x, y;
	public boolean down, justDown;
	public final Set<Integer> keys=new HashSet<Integer>();

	public Input over(final Input window){
		return (Input)Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class}, (proxy, method, args) -> {
			switch (method.getName()){
				case "justTouched": return justDown;
				case "isTouched": return down;
				case "getX": return (int)x;
				case "getY": return (int)y;
				case "isKeyPressed": if (keys.contains(args[0])) return true; // else as the window's
				default: return method.invoke(window, args);
			}
		});
	}
}
