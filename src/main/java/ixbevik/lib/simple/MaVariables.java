package ixbevik.lib.simple;

import com.badlogic.gdx.utils.ArrayMap;

/**
 * Named values of an element (settings from a level or interface file, state kept between
 * updates). A missing key, or one holding a value of another type, gives the default.
 */
public class MaVariables {
	public ArrayMap<String,Object> variables=new ArrayMap<String,Object>();

	public void put(String key, Object value){
		variables.put(key, value);
	}

	public boolean containsKey(String key){
		return variables.containsKey(key);
	}

	/**
	 * The value as the type the caller takes it as; null when missing.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key){
		return (T) variables.get(key);
	}

	public Object get(String key, Object def){
		Object o=variables.get(key);
		if (o==null) return def;
		return o;
	}

	public String getString(String key, String def){
		Object o=variables.get(key);
		if (o==null) return def;
		return o.toString();
	}

	public int getInt(String key){
		return getInt(key,0);
	}

	public int getInt(String key, int def){
		Object o=variables.get(key);
		if (o instanceof Number) return ((Number)o).intValue();
		return def;
	}

	public float getFloat(String key, float def){
		Object o=variables.get(key);
		if (o instanceof Number) return ((Number)o).floatValue();
		return def;
	}

	public boolean getBoolean(String key, boolean def){
		Object o=variables.get(key);
		if (o instanceof Boolean) return (Boolean)o;
		return def;
	}
}
