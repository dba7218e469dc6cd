/*
 * Writes an SVG file out as a line-based text format: one header line "MAD|version|width|height",
 * then one line per element tagged i, r, t or p, followed by "|"-separated numbers and "key=value"
 * attributes. save resets the state, opens the writer and runs the inherited load, whose callbacks
 * write the lines; the finally block closes the writer. Each callback calls start, so the header
 * is written before the first element, and a file with no elements gives an empty output.
 */
package ixbevik.svg;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.io.PrintWriter;
import java.util.HashMap;

public class MaSVGToMad extends MaSVGClean
{
	/**
	 * Null until save opens it; every element callback returns without writing while it is null.
	 */
	PrintWriter writer;
	int version=1;
	/**
	 * Reset in each save so each output gets its own header.
	 */
	boolean started=false;
	
	public MaSVGToMad()
	{
		Sovery.saveExtension=true;
	}
	
	public void start()
	{
		if(!started)
		{
			writer.println("MAD|"+version+"|"+SVGWidth+"|"+SVGHeight);
			started=true;
		}
	}
	
	public void save(String from, String to)
	{
		try {
			started=false;
			// The inherited values map is cleared so a previous file's data does not carry over.
			values.clear();
			writer = new PrintWriter(to, "UTF-8");
			
			load(new FileHandle(from));
		} catch (Exception e) {e.printStackTrace();}
		finally {
			if(writer!=null)writer.close();
		}
	}
	
	public void putFloat(float number)
	{
		 // No null check; callers check writer first.
		 writer.print("|"+number);
	}
	
	public void putVector2(Vector2 vector)
	{
		if(writer==null)return;
		try {
			putFloat(vector.x);
			putFloat(vector.y);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public void putColor(Color c)
	{
		if(writer==null)return;
		try {
			 putFloat(c.r);putFloat(c.g);putFloat(c.b);putFloat(c.a);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public void putVector2Array(Array<Vector2> vArray)
	{
		if(writer==null)return;
		try {
			// The point count comes first, so two points write "|2|x1|y1|x2|y2".
			writer.print("|"+vArray.size);
			for(int i=0;i<vArray.size;i++)
			{
				putVector2(vArray.get(i));
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public void putAttributes(HashMap<String, String> attributes)
	{
		// Attribute order follows HashMap iteration.
		for(String key:attributes.keySet())
		{
			writer.print("|"+key+"="+attributes.get(key));
		}
	}
	
	@Override
	public void newImage(float x, float y, float w, float h, float r,
			HashMap<String, String> atts) {
		if(writer==null)
		{
			return;
		}
		start();
		try {
			// Line shape: "i|x|y|w|h|r|key=value…".
			writer.print("i");
			putFloat(x);
			putFloat(y);
			putFloat(w);
			putFloat(h);
			putFloat(r);
			putAttributes(atts);
			writer.println();
		} catch (Exception e) {e.printStackTrace();}
	}

	

	@Override
	public void newRect(float x, float y, float w, float h, float r,
			HashMap<String, String> atts) {
		if(writer==null)
		{
			return;
		}
		start();
		try {
			writer.print("r");
			putFloat(x);
			putFloat(y);
			putFloat(w);
			putFloat(h);
			putFloat(r);
			putAttributes(atts);
			writer.println();
		} catch (Exception e) {e.printStackTrace();}
		
	}

	

	@Override
	public void newText(float x, float y, float w, float h, float r,
			Color color, HashMap<String, String> atts) {
		if(writer==null)
		{
			return;
		}
		start();
		try {
			writer.print("t");
			putFloat(x);
			putFloat(y);
			putFloat(w);
			putFloat(h);
			putFloat(r);
			// Text lines put the four color parts r, g, b, a between rotation and attributes.
			putColor(color);
			putAttributes(atts);
			writer.println();
		} catch (Exception e) {e.printStackTrace();}
		
	}

	

	@Override
	public void newPath(Array<Vector2> v, HashMap<String, String> atts) {
		if(writer==null)return;
		start();
		try {
			writer.print("p");
			putVector2Array(v);
			putAttributes(atts);
			writer.println();
		} catch (Exception e) {e.printStackTrace();}
		
	}
	
	
}
