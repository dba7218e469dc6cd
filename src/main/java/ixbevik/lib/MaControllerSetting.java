/*
 * Holds one player's controller choice and custom button map, and stores them in the app's
 * preferences under keys built from "CON" plus the slot number. save writes the type, the
 * controller number, the map size and five integers per map entry, then flushes; load reads them
 * back and rebuilds the map from scratch.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import ixbevik.libese.App;

public class MaControllerSetting {

	public int type = -1;
	public int controllerNumber = -1;
	public int portrait = 0;
	public boolean ready = false;
	
	public Array<MaControllerCustomMap> map = new Array<MaControllerCustomMap>();
	
	/**
	 * Pads the map with default entries up to number and never shrinks it.
	 */
	public void create(int number){
		while(map.size<number) map.add(new MaControllerCustomMap());
	}
	
	public void save(int portrait){
		Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");

		prefs.putInteger("CON"+portrait+"t", type);
		prefs.putInteger("CON"+portrait+"cnn", controllerNumber);
		prefs.putInteger("CON"+portrait+"s", map.size);
		
		for(int i=0;i<map.size;i++){
			
			MaControllerCustomMap m = map.get(i);
			
			prefs.putInteger("CON"+portrait+"m"+i+"bc", m.buttonCode);
			prefs.putInteger("CON"+portrait+"m"+i+"cn", m.controllerNumber);
			// The controller type is stored by enum ordinal, so reordering MaControllerType
			// changes what saved values mean.
			prefs.putInteger("CON"+portrait+"m"+i+"ct", m.controllerType.ordinal());
			prefs.putInteger("CON"+portrait+"m"+i+"di", m.direction);
			prefs.putInteger("CON"+portrait+"m"+i+"ty", m.type);
		}

		prefs.flush();
		
	}
	
	public void load(int portrait){
		Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");
		// Default type when nothing is saved: -1 for slot 0, -2 for any other slot.
		if(portrait==0) type = -1;
		else type = -2;
		
		type = prefs.getInteger("CON"+portrait+"t",type);
		controllerNumber = prefs.getInteger("CON"+portrait+"cnn",controllerNumber);

		map.clear();
		
		int size = prefs.getInteger("CON"+portrait+"s",0);
		for(int i=0;i<size;i++){
			MaControllerCustomMap m = new MaControllerCustomMap();
			m.buttonCode = prefs.getInteger("CON"+portrait+"m"+i+"bc",m.buttonCode);
			m.controllerNumber = prefs.getInteger("CON"+portrait+"m"+i+"cn",m.controllerNumber);
			// An out-of-range stored ordinal throws here, and the entry keeps its default
			// controller type.
			try{
				m.controllerType = MaControllerType.values()[(prefs.getInteger("CON"+portrait+"m"+i+"ct",m.controllerType.ordinal()))];
			}catch(Exception e){
				
			}
			m.direction = prefs.getInteger("CON"+portrait+"m"+i+"di",m.direction);
			m.type = prefs.getInteger("CON"+portrait+"m"+i+"ty",m.type);
			map.add(m);
		}
		
	}
	
}
