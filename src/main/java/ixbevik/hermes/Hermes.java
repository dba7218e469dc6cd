/*
 * Resolves display strings for the game. isPresent reports whether hermes or locale files exist
 * and sets localeOnly when only locale files do. init loads the English table, then the device
 * language's table over it. gl looks up a key and returns the key itself when no translation
 * exists. Keys containing a pipe are stored with a backquote instead, because the pipe separates
 * key from value in locale files.
 */
package ixbevik.hermes;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

import ixbevik.lib.simple.Msi;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSaveable;

public class Hermes implements MaSaveable {

	public static boolean localeOnly=false;
	
	public Hermes(){
		locale=new HashMap<String, String>();
	}
	public static boolean isPresent(){
		localeOnly=false;
		if (com.badlogic.gdx.Gdx.files.internal("hermes/global.hermes").exists()){
			return true;
		} else {
			if (com.badlogic.gdx.Gdx.files.internal("locale/global.en").exists()){
				localeOnly=true;
				return true;
			} else {
				if (com.badlogic.gdx.Gdx.files.internal("locale/global."+App.locale).exists()){
					Logg.log("hermes: locale");
					localeOnly=true;
					return true;
				} else {
					Logg.log("hermes: nope");
					return false;
				}
			}
		}
	}
	
	/**
	 * Later loads overwrite earlier keys, so device-language entries replace English ones and
	 * missing ones fall back to English.
	 */
	public void init(){
		loadData("hermes/global.hermes");
		loadLocale("locale/global.en");
		if (!App.locale.equals("en")){
			loadLocale("locale/global."+App.locale);
		}
	}
	
	public void loadData(String path){
		com.badlogic.gdx.Gdx.files.internal(path).exists();
	}

	public void loadLocale(String path){
		if (!com.badlogic.gdx.Gdx.files.internal(path).exists()){
			return;
		}
		String text=com.badlogic.gdx.Gdx.files.internal(path).readString("UTF-8");
		if (text!=null){
			String[] lines=text.split("\n");
			for (int i=0;i<lines.length;i++){
				loadLocaleLine(lines[i]);
			}
		}
	}
	

	/**
	 * A line "key|value" is stored trimmed. Lines without a pipe or with a blank value are
	 * skipped, and fields after the second are ignored.
	 */
	public void loadLocaleLine(String line){
		String[] parts=line.split("\\|");
		if (parts.length>1){
			if (!parts[1].trim().equals("")){
				locale.put(parts[0].trim(), parts[1].trim());
			}
		}
	}
	
	/**
	 * Example: "a|b" is looked up as "a`b". If no translation exists the result is "a|b" again,
	 * with any backquote turned into a pipe.
	 */
	public String gl(String name){ // get locale
		boolean usePipesInstead=false;
		if (name.contains("|")){
			usePipesInstead=true;
			name=name.replace('|', '`');
		}
		if (locale.containsKey(name)){
			name=locale.get(name); 
		}
		if (usePipesInstead) name=name.replace('`', '|');
		return name;
	}
	
	public void action(String act, Actor targ, Msi pano){
		pano.action(targ, act);
	}
		
	public void update(){
		
	}

	public HashMap<String, String> locale;
	
	@Override
	public void load(Preferences prefs, String group) {
		
	}
	@Override
	public void save(Preferences prefs, String group) {
		
	}

}
