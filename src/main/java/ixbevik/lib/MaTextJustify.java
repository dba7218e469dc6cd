/*
 * Re-flows a Label's text into rows no wider than the label, then pads each row with extra spaces
 * so it stretches toward the full width, measuring every candidate with GlyphLayout and the
 * constructor's font. updateText justifies each paragraph on its own and writes the result back
 * through setText, so the label's width should be set first.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import ixbevik.libese.Logg;

//Some algorithm to automatically justification of text

public class MaTextJustify {
	
	BitmapFont font;
	
	public MaTextJustify(BitmapFont font){
		this.font = font;
	}
	
	public void updateText(Label l){
		
		Array<String> lines = new Array<String>();

		String t = l.getText().toString();
		
		// Each paragraph split at \n or \r\n is justified alone and re-emitted with \r\n breaks
		// plus one blank line after it.
		String[] raws = t.split("\\r?\\n");
				
		float targetW = l.getWidth(); 
		
		// for each line, 
		// 		split String into words
		//      select as much words and add until size is good (just fit nice)
		//      now distribute space so it scales nicely
		
		t = "";
		
		for (String raw_line:raws) {
			
			String line_new = "";
			
			String words[] = raw_line.split(" ");
			
			int count = 50;
			
			if (words.length!=0) {
				
				String wi = words[0];
				int wind = 1;
				int indst = 0;
				// indst marks the current row's first word and wind the next unplaced word.
				int lastRow = 0;
				
				GlyphLayout layout = new GlyphLayout(font, wi, new Color(1,1,1,1), l.getWidth(), Align.left, false);
				String write = new String(wi);
				String wi2;
				wi2  = wi;
				
				while (count-->0 && (wind<words.length || (indst==0 && !wi.isEmpty()))){
					
					while (layout.width<=targetW && wind<words.length){
						write = new String(wi2);
						wi2 += " "+	words[wind];
						
						layout.setText(font,wi2.trim());
						wind++;
					}
					
					
					// An overflowing last word starts the next row instead, but a lone overlong
					// word is kept: indst 3 and wind 4 give wind-1 == indst.
					if (layout.width<=targetW){
						write = new String(wi2);
					} else if (wind-1>indst) {
						wind--;
					} else {
						write = new String(wi2);
					}
					
					layout.setText(font,write.trim());
					
					Logg.log("wi"+write,targetW,"result:",layout.width);
					
					String wi3 = "";
					int count2 = 300;
					int spaces= 0;
					String write3 = new String(write);
					String pri = null;
					
					// by doubling spaces after the first words
					while (layout.width<=targetW && count2-->0){
						
						pri = new String(write3);
						
						spaces++;
						wi3 = "";
						int spa = 0;
						for (int i=indst;i<wind;i++){
							// Doubled gaps begin only once spaces exceeds the paragraph's word
							// count, then one more per pass from the left.
							if (spa<(spaces-words.length)){
								wi3 +=(words[i]+"  ");
							} else {
								wi3 +=(words[i]+" ");
							}
							spa++;
						}
						layout.setText(font,wi3.trim());
						
						write3 = new String(wi3);
						
					}
				
					// pri is the candidate measured before the overflowing one; it is null only if
					// write already overflowed.
					if (layout.width>targetW){
						if (pri==null){
							write = new String(write3);
						} else {
							write = new String(pri);
						}
					} else {
						write = new String(write3);
					}
					
					layout.setText(font,write.trim());
					
					// by adding extra spaces everywhere
					
					count2 = 50;

					spaces= 1;
					write3 = new String(write);
					char prevc='d';

					while (layout.width<=targetW && count2-->0){

						spaces++;
						wi3 = "";
						int spa = 0;
						
						// Each pass rebuilds from the same write3, adding one space to each of the
						// first spaces gaps; write keeps the last one that fits.
						for (int i=0;i<write3.length();i++){
							char c =write3.charAt(i);
							wi3 += c;
							if (c==' ' && prevc!=' ' && spa<spaces){
								wi3 += c;
								spa++;
								
							}
							prevc = c;
						}
						
						
						layout.setText(font,wi3.trim());
						
						if (layout.width<=targetW){
							write = new String(wi3);
						}
						
						
					}
					layout.setText(font,write.trim());
					
					
					lastRow = line_new.length();
					line_new+=write.trim()+"\r\n";
					
					indst = wind;
					
					wi2 = "";
					layout.setText(font,wi2);
				}
				
				line_new+="\r\n";
				
				t+= line_new;
				
				// The paragraph's last row has its space runs collapsed so it is not stretched.
				String ending = line_new.substring(lastRow);
				String fixed = ending.replaceAll(" {2,}", " ");
				t = t.substring(0, t.length()-ending.length())+fixed;
				 
			} else {
				t+=raw_line.trim()+"\r\n";
			}
			
		}
		
		l.setText(t.trim());
	}
	
}
