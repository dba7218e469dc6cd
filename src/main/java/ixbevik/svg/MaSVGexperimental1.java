/*
 * Reads an SVG file through libGDX's XmlReader, walks its element tree depth first, and hands each
 * tspan, image and rect element to the abstract newText, newImage and newRect callbacks with a
 * screen position, a size and a rotation in degrees. Each element's translate(...) or matrix(...)
 * transform is combined with the one inherited from its parent and passed down to its children;
 * other kinds of transform leave the inherited one in effect. Children are visited before the
 * element itself is emitted, so a nested shape is reported before its container. load runs the
 * two-argument walk from an identity matrix and then calls onFinish; the nine-argument walk is a
 * separate variant that also tracks a reference point, an angle and a scale. Y values are mirrored
 * against screenheight, so the origin moves from the SVG's top edge to the bottom.
 */
package ixbevik.svg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

abstract public class MaSVGexperimental1
	{

	/**
	 * Name of the file last passed to load, kept for the error message if parsing fails.
	 */
	private String file;
	/**
	 * Height of the target area that every emitted y is mirrored against; for example, with 480,
	 * an element at y 100 that is 50 high is reported at y 330.
	 */
	protected float screenheight;

	/**
	 * Most recent non-empty inkscape:label seen on a g element. Children are walked after it is
	 * set, so callbacks inside a group can read it. It is never cleared on leaving the group, so
	 * later elements keep seeing it until another labelled group replaces it.
	 */
	protected String lastGroupLabel;

	public MaSVGexperimental1( float newheight)
		{
		screenheight = newheight;
		}

	/**
	 * Returns the text of the element's first title child, or an empty string when there is none.
	 */
	public String getTitle(Element e)
		{
		Element title = e.getChildByName("title");
		return title != null ? title.getText() :  "";
		}
		
	public void load(String filename)
		{
		XmlReader parser = new XmlReader();
		
		Element root;
		// Placeholder root used if parsing fails. It has no children and its name matches none of
		// the emitted kinds, so the walk emits nothing, yet onFinish is still called.
		root = new Element("a",null);
		
		file = filename;
		try
			{
			root = parser.parse(Gdx.files.internal(file));
			}
		catch (Exception e)
			{
			Gdx.app.log("test", "Error loading " + file);
			}

		// The walk starts from an identity matrix, so the inherited transform is not null at the
		// root.
		loadElement(root, new Matrix3());
		
		// Runs after every callback for the file has fired, including when parsing failed.
		onFinish();
		}
	
		//override it
	public void onFinish()
		{
			
		}
	
	/**
	 * Cuts the name between the last '/' and the first ".png"; for example, "images/foo.png" gives
	 * "foo". With no slash the cut starts at 0; without ".png" substring throws, the error is
	 * logged and "" is returned.
	 */
	public String getImageName(String name)
		{
		String out="";
		try
			{
			int a=name.indexOf(".png");
			int b=name.lastIndexOf('/');
			out = name.substring(b+1,a);
			}
		catch (Exception e)
			{
			Gdx.app.log("test","Error getting filename: " + name);
			}
		return out;
		}

	/**
	 * libGDX mul multiplies A in place by B and returns A itself, so A is changed for every holder
	 * of it.
	 */
	public Matrix3 multiMatrix(Matrix3 A, Matrix3 B)
		{
		return A.mul(B);
		}

	/**
	 * Builds the 3x3 affine matrix for an SVG transform in libGDX's column-major layout. When
	 * combineMatrix is given it returns parent times this, so the child's own transform is applied
	 * to a point first. Type 0 reads val as (tx, ty); any other type reads the six SVG
	 * coefficients a to f.
	 */
	public Matrix3 putIntoMatrixAndMulti(int type, float[] val, Matrix3 combineMatrix)
		{
		Matrix3 newMatrix;

		if (type == 0) //translate
			{
			newMatrix = new Matrix3();
			newMatrix.val[0] = 1;
			newMatrix.val[1] = 0;
			newMatrix.val[3] = 0;
			newMatrix.val[4] = 1;
			newMatrix.val[6] = val[0];
			newMatrix.val[7] = val[1];
			newMatrix.val[2] = 0;
			newMatrix.val[5] = 0;
			newMatrix.val[8] = 1;
			}
		else
			{
			newMatrix = new Matrix3();
			// SVG matrix(a,b,c,d,e,f) is [a c e; b d f; 0 0 1]; column-major storage puts a and b
			// in val[0..1], c and d in val[3..4], and e and f in val[6..7].
			newMatrix.val[0] = val[0];
			newMatrix.val[1] = val[1];
			newMatrix.val[3] = val[2];
			newMatrix.val[4] = val[3];
			newMatrix.val[6] = val[4];
			newMatrix.val[7] = val[5];
			newMatrix.val[2] = 0;
			newMatrix.val[5] = 0;
			newMatrix.val[8] = 1;
			}

		if (combineMatrix != null)
			{
			// libGDX mul changes its receiver in place, so a copy is multiplied and the caller's
			// matrix object is left as it was.
			return new Matrix3(combineMatrix).mul(newMatrix);
			}
			else return newMatrix;
		}

	/**
	 * Reverses that layout, returning the six SVG coefficients a to f; the constant bottom row is
	 * dropped.
	 */
	public float[] getFLFromMatrix(Matrix3 mat)
		{
		float[] val;
		val = new float[6];
		val[0] = mat.val[0];
		val[1] = mat.val[1];
		val[2] = mat.val[3];
		val[3] = mat.val[4];
		val[4] = mat.val[6];
		val[5] = mat.val[7];
		return val;
		}

	public void loadElement(Element root, Matrix3 combineMatrix )
		{
		Matrix3 matrix;

		String A = root.getName();
		float[] val;
		int childCount = root.getChildCount();

		String actLabel;

		if (A.equals("g")) //group
			{
			// The "empty" default stands for a missing label, so a group literally labelled
			// "empty" does not update lastGroupLabel.
			actLabel = root.getAttribute("inkscape:label","empty");
			if (!actLabel.equals("empty"))
				{
				lastGroupLabel=actLabel;				
				}
			}


		String B = root.getAttribute("transform","");
		getTitle(root);
		matrix = null;
		if (!B.equals("")) //there's transform
			{
			// translate( is tested first, so a string holding both kinds is treated only as a
			// translate. scale(...) or rotate(...) match neither test and leave matrix null.
			if (B.contains("translate(")) //it may be "translate(x,y)"
				{
				val = getTwoFloats(B,"translate(");

				matrix = putIntoMatrixAndMulti(0, val, combineMatrix);
				}
				else
					if (B.contains("matrix(")) //or "matrix(a,b,c,d,e,f)"
					{
					val = getSixFloats(B,"matrix(");

					matrix = putIntoMatrixAndMulti(1, val, combineMatrix);

					}

			}
			
		// Without a usable transform of its own, the element and its children use the parent's
		// matrix unchanged.
		if (matrix == null) 
			{
			matrix=combineMatrix;
			}
			
		if (childCount != 0)
			{
			for (int c=0;c<childCount;c++)
				{
				loadElement(root.getChild(c),matrix);
				}
			}

		float x = getFloat(root.getAttribute("x","0") );
		float y = getFloat(root.getAttribute("y","0") );
		float width = getFloat(root.getAttribute("width",""));
		float height = getFloat(root.getAttribute("height",""));

		float a=0;
		float rot = 0;

		if (matrix != null)
			{
			// inv() changes its receiver in place, so a copy is inverted and the shared matrix is
			// kept. Scale and translation below are read from the original, the angle from the
			// inverse.
			Matrix3 original = matrix;
			matrix = new Matrix3(matrix).inv();

			Vector3 v3 = new Vector3(x,y,1);
			Vector3 v3s = new Vector3(1,1,1);
			Matrix3 matVN = new Matrix3(original);
			// Scaling by (1,1,1) leaves the copy as it is, so scaleX and scaleY are the matrix's a
			// and d coefficients; for example, matrix(2,0,0,3,0,0) gives 2 and 3.
			matVN.scl(v3s);
			float scaleX = matVN.val[0];
			float scaleY = matVN.val[4];

			width = width*scaleX;
			height = height*scaleY;

			Matrix3 matV = new Matrix3(original);
			// trn adds x and y to the translation column, so the position is the matrix's e and f
			// plus the raw attributes; for example, translate(10,20) with x=5 and y=7 gives (15,
			// 27).
			matV.trn(v3);
			float transX = matV.val[6];
			float transY = matV.val[7];
			x = transX;
			y = transY;


			rot = 0;
			Matrix3 matR = new Matrix3(matrix);
			matR.rotate(a);
			 	if (matrix.val[1]==0 && matrix.val[0]==0)
			 	{
				rot = 90;		
				}
			 	else
			 	{
			 	// For the SVG rotation matrix(0,1,-1,0,0,0), the inverse has val[1] = -1 and
			 	// val[0] = 0, so atan2 gives -90 and the negation below makes rot 90.
			 	rot = (float) Math.toDegrees(Math.atan2(matrix.val[1], matrix.val[0]));
				}			
			rot+=a;
			rot=-rot;
			}
		// Mirrors y so it is measured upward from the bottom and refers to the element's lower
		// edge.
		y= screenheight-(y+a)-height;
		x+=a;

		if (A.equals("tspan"))
			{
			newText( root.getText(), root, x, y, width, height, rot);
			}
		else if (A.equals("image"))
			{
			newImage( getImageName(root.getAttribute("xlink:href", "")), root, x, y, width, height, rot);
			}
		else if (A.equals("rect"))
			{
			// A rect's title child text, if any, becomes the text passed to newRect.
			Element child = root.getChildByName("title");

			if (child!=null)
				{
				newRect(child.getText(), root, x, y, width, height, rot);				
				
				}
				else
				{
				newRect("", root, x, y, width, height, rot);				
				}		
			}
		}


	/**
	 * Variant walk that carries the accumulated offset (refX, refY), the rotation a in degrees and
	 * the scale (scx, scy) as plain values alongside the matrix. A zero scale argument counts as
	 * 1.
	 */
	public void loadElement(Element root, float refX, float refY, float a, float scx, float scy, Matrix3 combineMatrix, float matrixRefX, float matrixRefY )
		{

		if (scx == 0) scx = 1;
		if (scy == 0) scy = 1;

		// children receive this element's incoming reference point as their matrix reference
		float startRefX = refX;
		float startRefY = refY;

		Matrix3 matrix;

		// Set when this element's matrix has a negative determinant, which means it mirrors the
		// shape; it changes how scale and position are derived below.
		boolean reverseOddity = false;

		String A = root.getName();
		float width = 0;
		float height = 0;
		// val's length records which transform was read: 1 for none, 2 for translate and 6 for
		// matrix. The position step relies on this.
		float[] val = {0};

		String B;


		String actLabel;
		int childCount = root.getChildCount();


		if (A.equals("g")) //group
			{
			actLabel = root.getAttribute("inkscape:label","empty");
			if (!actLabel.equals("empty"))
				{
				lastGroupLabel=actLabel;
				}
			}

		B = root.getAttribute("transform","");
		String title="";
		title = getTitle(root);

		matrix = null;
		if (!B.equals("")) //there's transform
			{
			if (B.contains("translate(")) //it may be "translate(x,y)"
				{
				val = getTwoFloats(B,"translate(");
				// A translate only shifts the reference point; angle and scale pass through
				// unchanged.
				refX += val[0];
				refY += val[1];

				matrix = putIntoMatrixAndMulti(0, val, combineMatrix);
				}
				else
					if (B.contains("matrix(")) //or "matrix(a,b,c,d,e,f)"
						{
						val = getSixFloats(B,"matrix(");

						// The combined matrix already includes the parent's rotation and scale, so
						// the inherited values are reset rather than applied a second time.
						if (combineMatrix != null)
							{
							a=0;
							scx=1;
							scy=1;
							}

						matrix = putIntoMatrixAndMulti(1, val, combineMatrix);

						if (matrix != null)
							val = getFLFromMatrix(matrix);

						refX += val[4];
						refY += val[5];
						// refX and refY already hold the parent's offset, so only this element's share is kept.
						if (combineMatrix != null)
							{
							refX -= combineMatrix.val[6];
							refY -= combineMatrix.val[7];
							}

 					// Angle of the matrix's first column; a column of (0,0) is taken as 90
 					// degrees.
 					if (val[1]==0 && val[0]==0)
					 	{
						a += 90;		
						}
					 	else
					 	{
						a += (float) Math.toDegrees(Math.atan2(val[1], val[0]));
					 	}

						// Determinant ad - cb, which is negative when the transform mirrors.
						double detMatr  = val[0]*val[3]-val[2]*val[1];				 	
						if (detMatr < 0) reverseOddity = true;						 							 	
							
						float angleOfSkew = (float) Math.toDegrees(Math.atan2(val[3],val[2]));

						if(reverseOddity){
							if(angleOfSkew<0 && a<0){
							// For a rotation by angle a with scale s, coefficient a equals s times
							// cos(a), so dividing by the cosine recovers s.
							scx = (float) (scx * (val[0]/Math.cos(Math.toRadians(a))));
							scy = (float) (scy * (val[3]/Math.cos(Math.toRadians(a))));

							if(scy>=0){
								scx = (float)1/scx;
								scy = (float)1/scy;
								}
							}
							else{
							
							// Debug output that runs only for elements titled "testing"; it
							// changes no values.
							if(title!=null && title.equals("testing")){
								Gdx.app.log("test","here"+title);
							for(int i=0; i<4; i++){
								Gdx.app.log("test", "HERE"+val[i]);
							}
							Gdx.app.log("test", "here-sx:"+scx+" sy:"+scy);
							}
							
							float tSX = (float) (scx * (val[0]/Math.cos(Math.toRadians(a))));
							float tSY = (float) (scy * (val[3]/Math.cos(Math.toRadians(a))));
							
							// Near 90 degrees the cosine route gives 0, so the sine route is used
							// instead, relying on b = s sin(a) and -c = s sin(a).
							if(tSX==0 || tSY==0){
							Gdx.app.log("test","here"+title);
				                tSX = (float) (scx * val[1] / Math.sin(Math.toRadians(a)));
				                tSY = (float) (scy * -val[2] / Math.sin(Math.toRadians(a)));
				                }
				                							                
							if(title!=null && title.equals("testing")){
							Gdx.app.log("test", "here-sx:"+tSX+" sy:"+tSY);
							}
							scy=tSY;
							scx=tSX;
							}
			            }
					 	else{
				            // Both diagonal coefficients being zero means a quarter turn. For
				            // example, with matrix(0,2,-2,0,0,0), a is 90, scx becomes 2/sin 90 =
				            // 2 and scy becomes -(-2)/1 = 2.
				            if(!(val[0]==0 && val[3]==0)){
					            float tSX = (float) (scx * (val[0]/Math.cos(Math.toRadians(a))));
					            float tSY = (float) (scy * (val[3]/Math.cos(Math.toRadians(a))));
	      
					            if(tSX==0 || tSY==0){
							              tSX = (float) (scx * val[1] / Math.sin(Math.toRadians(a)));
							              tSY = (float) (scy * -val[2] / Math.sin(Math.toRadians(a)));
					            }
					            scx = tSX;
					            scy = tSY;
					            }
					            else
					            {
				                            scx = (float) (scx * val[1] / Math.sin(Math.toRadians(a)));
				                            scy = (float) (scy * -val[2] / Math.sin(Math.toRadians(a)));
					            }													
						}
						}
			}

		if (childCount != 0)
			{
			for (int c=0;c<childCount;c++)
				{
				Element newRoot = root.getChild(c);
				// Children get the updated offset, angle, scale and matrix. They are walked before
				// this element negates a below, so they receive the angle unnegated.
				loadElement(newRoot, refX,refY,a,scx,scy,matrix, startRefX, startRefY );
				}
			}

		// Local position and size are multiplied by the accumulated scale before placement.
		float x = getFloat(root.getAttribute("x","0") ) * scx;
		float y = getFloat(root.getAttribute("y","0") ) * scy;
		width = getFloat(root.getAttribute("width","") ) * scx;
		height = getFloat(root.getAttribute("height","") ) * scy;

		float posY = screenheight-(refY+y)-height;
		float posX = refX+x;
		float halfWidth = width/2f;
		float halfHeight = height/2f;

		if (val.length > 2) //a "matrix(" transform: rotate the element around its centre
			{
			double angle = Math.toRadians(a);
			double centerX = x+halfWidth;
			double centerY = y+halfHeight;
			// Rotates the element's centre by a about the reference point, then subtracts half the
			// size again. For example, with a=90, x=y=0, a 10x20 box and ref (100,50), the centre
			// (5,10) maps to (-10,5), so posX is 100-10-5 = 85 and posY is screenheight-65.
			posX = (float) (refX + Math.cos(angle)*centerX - Math.sin(angle)*centerY) - halfWidth;
			posY = screenheight - (float) (centerX*Math.sin(angle) + refY + centerY*Math.cos(angle)) - halfHeight;
			
			if (reverseOddity)
				{		
				// For a mirroring matrix the attribute position is divided by the scale instead of
				// multiplied, and halfHeight is added rather than subtracted for y.
				float localX = getFloat(root.getAttribute("x","0") ) * ((float) 1/scx);
				float localY = getFloat(root.getAttribute("y","0") ) * ((float) 1/scy);

				double localCenterX = localX+halfWidth;
				double localCenterY = localY+halfHeight;
				posX = (float) (refX + Math.cos(angle)*localCenterX - Math.sin(angle)*localCenterY) - halfWidth;
				posY = screenheight - (float) (refY + localCenterX*Math.sin(angle) + localCenterY*Math.cos(angle)) + halfHeight;
				}

			// Callbacks receive the negated angle; the negation affects only this element.
			a=-a;
			}
			
		if (A.equals("tspan"))
			{
			newText( root.getText(), root, posX, posY, width, height, a);
			}
		else if (A.equals("image"))
			{
			newImage( getImageName(root.getAttribute("xlink:href", "")), root, posX, posY, width, height, a);
			}
		else if (A.equals("rect"))
			{
			Element child = root.getChildByName("title");
			
			if (child!=null)
				{
				newRect( child.getText(), root, posX, posY, width, height, a);
				}
				else
				{
				newRect( "", root, posX, posY, width, height, a);
				}
			}

		return ;
		
		}

	/**
	 * Parses the six comma-separated numbers after text, up to the next ')'; for example,
	 * "matrix(1,0,0,1,5,7)" gives {1,0,0,1,5,7}. Spaces beside the numbers are accepted because
	 * Java's float parsing trims them. If text is absent all six are 0; at the first missing comma
	 * or bad number, parsing stops and the remaining values stay 0.
	 */
	public static float[] getSixFloats(String A, String text)
		{
		int startPos = A.indexOf(text);
		float[] val = new float[6];

		float x1=0,y1=0,x2=0,y2=0,x3=0,y3=0;


		if (startPos!=-1) //prefix found
			{

			int firstCommaPos = A.indexOf(",",startPos);
			int endPos =  A.indexOf(")",startPos);
			int tempPos;
			try
				{
				x1 = new Float(A.substring(startPos+text.length(),firstCommaPos));

				tempPos = A.indexOf(",",firstCommaPos+1);
				y1 = new Float(A.substring(firstCommaPos+1,tempPos));

				firstCommaPos = A.indexOf(",",tempPos+1);
				x2 = new Float(A.substring(tempPos+1,firstCommaPos));

				tempPos = A.indexOf(",",firstCommaPos+1);
				y2 = new Float(A.substring(firstCommaPos+1,tempPos));

				firstCommaPos = A.indexOf(",",tempPos+1);
				x3 = new Float(A.substring(tempPos+1,firstCommaPos));

				y3 = new Float(A.substring(firstCommaPos+1,endPos));

				}
			catch (Exception e)
				{
				// values not parsed stay 0
				}
			}

		val[0] = x1;
		val[1] = y1;
		val[2] = x2;
		val[3] = y2;
		val[4] = x3;
		val[5] = y3;


		return val;
		}
		
		
	/**
	 * Same scheme for two values: "translate(10,20)" gives {10,20}. A single-value "translate(10)"
	 * has no comma, so both stay 0.
	 */
	public static float[] getTwoFloats(String A, String text)
		{
		int startPos = A.indexOf(text);
		float[] val = new float[2];

		float x1=0,y1=0;


		if (startPos!=-1) //prefix found
			{

			int firstCommaPos = A.indexOf(",",startPos);
			int endPos =  A.indexOf(")",startPos);
			try
				{
				x1 = new Float(A.substring(startPos+text.length(),firstCommaPos));

				y1 = new Float(A.substring(firstCommaPos+1,endPos));
				}
			catch (Exception e)
				{
				// values not parsed stay 0
				}
			}

		val[0] = x1;
		val[1] = y1;

		return val;
		}


	/**
	 * Drops the first id.length() characters of name without checking that they match id, then
	 * parses the rest; for example, ("layer3","layer") gives 3. A name shorter than id throws,
	 * since the substring call is outside the try.
	 */
	public int getInt(String name, String id)
		{
			String temp = name.substring(id.length());
		return getInt(temp);
		}

	/**
	 * Returns 0 for null, empty or non-integer input.
	 */
	public int getInt(String fl)
		{
		int out;
		try
			{
			out = new Integer(fl);
			}
			catch (Exception e)
			{
			return 0;
			}
		return out;
		}

	public float getFloat(String name, String id)
		{
			String temp = name.substring(id.length());
		return getFloat(temp);
		}
		
	/**
	 * Returns 0 for null, empty or unparseable text, which is how missing width and height
	 * attributes become 0.
	 */
	public float getFloat(String fl)
		{
		float out;
		try
			{
			out = new Float(fl);
			}
			catch (Exception e)
			{
			return 0;
			}
		return out;
		}

	/**
	 * Receive each emitted element. x and y are its lower-left position in the y-up space, w and h
	 * its size, and a its rotation in degrees; newRect's text is its title or "".
	 */
	public abstract void newText(String text, Element e, float x, float y, float w, float h, float a );
	public abstract void newRect(String text, Element e, float x, float y, float w, float h, float a );
	public abstract void newImage(String name, Element e, float x, float y, float w, float h, float a );

	}
