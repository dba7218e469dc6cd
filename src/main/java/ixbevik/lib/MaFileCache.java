/*
 * Keeps a static, process-wide cache of internal asset contents keyed by path: SVG files as parsed
 * XML, .pak and .png files as raw bytes, anything else as text. get loads a file on first use and
 * returns an empty string if loading fails. loadFolder preloads every file in a directory and
 * records the folder for hasFolder.
 */
package ixbevik.lib;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;

public class MaFileCache{
	static HashMap<String,Object> files = new HashMap<String, Object>();
	static Array<String> folders = new Array<String>();
	
	/**
	 * The constructor resets the shared static cache, just as clear does.
	 */
	public MaFileCache(){
		files = new HashMap<String, Object>();
		folders = new Array<String>();
	}
	
	public static XmlReader.Element loadSVG(FileHandle fileHandle){
		XmlReader reader = new XmlReader();
		// A placeholder element is returned if parsing fails, so callers always get a non-null
		// root.
		XmlReader.Element root = new XmlReader.Element("a",null);
		try{
			root = reader.parse( fileHandle );			
		}catch(Exception e){
			Gdx.app.log("test","Error loading "+fileHandle);
		}
		return root;
	}
	
	public static boolean hasFolder(String path){
		return folders.contains(path,false);
	}

	public static boolean has(String path){
		if(!files.containsKey(path))return false;
		return true;
	}
	public static void load(String path){
		if(!files.containsKey(path)){
			if(Gdx.files.internal(path)==null){
				Logg.log("Can't read: "+path);
				return;
			}
			if(!Gdx.files.internal(path).exists()){
				Logg.log("File doesn't exist: "+path);
				return;
			}
			Logg.log("loading:"+path);
			// Each path is loaded at most once; a missing file is only logged and leaves no entry,
			// so a later call tries again.
			if(path.endsWith(".svg")) files.put(path, (Object)(MaFileCache.loadSVG( Gdx.files.internal(path) ) ));
			else if(path.endsWith(".pak") || path.endsWith(".png")) files.put(path, (Object)( Gdx.files.internal(path).readBytes() ));
			else files.put(path, (Object)( Gdx.files.internal(path).readString() ));
		}
	}
	public static Object get(String path){
		load(path);
		if(!files.containsKey(path)){
			Logg.log("Error opening: "+path);
			// Callers must cope with an empty String when the path could not be loaded.
			return "";
		}
		return files.get(path);
	}
	public static void loadFolder(String path){
		Logg.log("CacheFolder:",path);
		FileHandle list[];
		folders.add(path);
		
		if(Gdx.app.getType()==Application.ApplicationType.Android){
			list = Gdx.files.internal(path+"/").list();		
		}else if(App.system==MaSystem.iOS){
			list = Gdx.files.internal(path+"/").list();
		}else{
			// desktop builds look in ./bin first
			list = Gdx.files.internal("./bin/"+path+"/").list();	
			if(list.length==0) list = Gdx.files.internal(path+"/").list();

		}
		
		for(FileHandle asset : list){
			// The path is joined to the file name with no separator, so path must end with "/" for
			// the cached keys to name real files.
			load(path+asset.name());
		}
	}

	public static void clear(){
		files = new HashMap<String, Object>();
		folders = new Array<String>();
	}
	
}
