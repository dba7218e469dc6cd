package ixbevik.libese;

import com.badlogic.gdx.math.MathUtils;

/**
 * Small static helpers: number parsing, random ranges, time and distance.
 */
public class Mel {

	/**
	 * The text is trimmed first, so " 12 " gives 12. Null or unparsable text gives 0.
	 */
	public static int getInt(String text){
		return getInt(text, 0);
	}

	public static int getInt(String text, int defaultValue){
		try{
			return Integer.parseInt(text.trim());
		}catch(Exception e){
			return defaultValue;
		}
	}

	/**
	 * Null or unparsable text gives 0.
	 */
	public static float getFloat(String text){
		try{
			return Float.parseFloat(text.trim());
		}catch(Exception e){
			return 0f;
		}
	}

	/**
	 * Both ends included: rand(0,1) gives 0 or 1.
	 */
	public static int rand(int min, int max){
		return MathUtils.random(min, max);
	}

	public static float rand(float min, float max){
		return MathUtils.random(min, max);
	}

	public static float randF(float min, float max){
		return MathUtils.random(min, max);
	}

	/**
	 * Seconds since 1970.
	 */
	public static long getUnixtime(){
		return System.currentTimeMillis()/1000L;
	}

	public static float dst(float x1, float y1, float x2, float y2){
		return (float)Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
	}

	/**
	 * The part after the first ':', so "Goal:Score" gives "Score". Text with no ':' gives "".
	 */
	public static String splitValue(String text){
		int i=text.indexOf(':');
		if (i<0) return "";
		return text.substring(i+1).trim();
	}

	/**
	 * The number after the first ':', so "Moves:25" gives 25; defaultValue when there is none.
	 */
	public static int splitValue(String text, int defaultValue){
		return getInt(splitValue(text), defaultValue);
	}

	/**
	 * Groups the digits in threes with dots: 1234567 gives "1.234.567", -1500 gives "-1.500".
	 */
	public static String addZeroDots(long number){
		String digits=Long.toString(Math.abs(number));
		StringBuilder ret=new StringBuilder();
		for (int i=0;i<digits.length();i++){
			if (i>0 && (digits.length()-i)%3==0) ret.append('.');
			ret.append(digits.charAt(i));
		}
		return (number<0?"-":"")+ret;
	}
}
