/*
 * Data holder that keeps functions, variables, locale strings and nested HermesObject instances in
 * four maps keyed by name. clear empties functions, variables and objects whatever its flag, but
 * keeps locale.
 */
package ixbevik.hermes;

import com.badlogic.gdx.Preferences;

import java.util.HashMap;

import ixbevik.libese.MaSaveable;

public class HermesObject implements MaSaveable{

	public HashMap<String, String> functions;
	public HashMap<String, Object> variables;
	public HashMap<String, String> locale=new HashMap<String, String>();
	public HashMap<String, HermesObject> objects;
	
	public HermesObject(){
		functions=new HashMap<String, String>();
		variables=new HashMap<String, Object>();
		objects=new HashMap<String, HermesObject>();
	}
	
	public void clear(boolean full){
		functions.clear();
		variables.clear();
		objects.clear();
	}
	
		@Override
		public void load(Preferences prefs, String group) {
			
		}
		@Override
		public void save(Preferences prefs, String group) {
			
		}

}
