/*
 * Loads an SVG by file name, preferring an already parsed XML element from MaFileCache and logging
 * how long that takes; otherwise it reads the internal file.
 */
package ixbevik.svg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

import ixbevik.lib.MaFileCache;
import ixbevik.libese.Logg;

public abstract class SoveryCached extends Sovery
{
	@Override
	public void load(String filename)
	{
		if(MaFileCache.has(filename))
		{
			Logg.log("fromString:"+filename);
			long prevtime=System.currentTimeMillis();
			loadFromString((XmlReader.Element) MaFileCache.get(filename));
			Logg.log("loadedIn:"+(System.currentTimeMillis()-prevtime));
		} else load(Gdx.files.internal(filename));
	}
	
}
