/*
 * Builds a game level from parsed SVG elements: the overridden callbacks newImage, newText,
 * newRect and newPath turn each element and its attributes into actors, looping motion actions,
 * game.state settings or stored paths on the shared SBGame. The image name selects the kind of
 * actor, and text elements carry "key:value" directives or help lines. Each loader makes its own
 * random permutation of the four base bubble colours, applies it to bubble names as bubbles are
 * created, and can undo it with a "reshuffle:0" directive. The "follow" and "round" motions look
 * up paths and titled elements that earlier elements registered, so the order of elements in the
 * document matters.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.lib.ActionMoveFromTo;
import ixbevik.lib.ActionMoveWithBodyCircular;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaText;
import ixbevik.libese.App;
import ixbevik.svg.MaSVGClean;

public class SBLevelLoader2 extends MaSVGClean {

	/**
	 * Running colour index for spiders whose onload gives no colour; each such spider takes the
	 * current value and advances it, so three of them get 0, 1 and 2.
	 */
	int spiderColor = 0;

	SBGame game;

	/**
	 * Name each bubble was created under, kept at the same index as game.bubbles because newImage
	 * appends to both together; antyReshuffleNames relies on that pairing.
	 */
	Array<String> names = new Array<String>();

	/**
	 * Used by newPath to move path points from the SVG's height to the screen's.
	 */
	float screenheight;

	/**
	 * Above zero while new bubbles get reshuffled colours; a "reshuffle:" text directive
	 * overwrites it.
	 */
	int reshuffle = 1;

	/**
	 * Base colour order; index i here pairs with index i in afterReshuffling to form the colour
	 * mapping.
	 */
	String[] reshuffleTable = new String[4];

	String[] afterReshuffling = new String[4];

	/**
	 * Clears the game before any element is added and builds the colour mapping, with
	 * reshuffleTable holding the base order and afterReshuffling a random permutation of it.
	 */
	public SBLevelLoader2(SBGame game, float screenheight) {
		this.screenheight = screenheight;

		game.clear();
		this.game = game;
		spiderColor = 0;

		this.reshuffleTable[0] = "bubble-blue";
		this.reshuffleTable[1] = "bubble-red";
		this.reshuffleTable[2] = "bubble-orange";
		this.reshuffleTable[3] = "bubble-green";

		this.afterReshuffling[0] = "bubble-blue";
		this.afterReshuffling[1] = "bubble-red";
		this.afterReshuffling[2] = "bubble-orange";
		this.afterReshuffling[3] = "bubble-green";

		// randomly permute the colour mapping
		for(int j = 0; j < 4; j++) {
			// Each pass swaps position j with a random position from 0 to 3, possibly itself, so
			// the array stays a permutation and every colour maps to a distinct colour.
			int r = (int)(Math.random() * 4);
			String tmp = this.afterReshuffling[j];
			this.afterReshuffling[j] = this.afterReshuffling[r];
			this.afterReshuffling[r] = tmp;
		}
	}

	/**
	 * Maps a base colour name to its permuted partner: with afterReshuffling [red, green, blue,
	 * orange], "bubble-blue" at index 0 becomes "bubble-red". Other names, and every name in
	 * episodes 4, -5 and 8, pass through unchanged.
	 */
	public String nameReshuffle(String n) {
		if(game.state.episode == 4 || game.state.episode == -5 || game.state.episode == 8) {
			return n;
		}
		for(int i = 0; i < 4; i++) {
			if(this.reshuffleTable[i].equals(n)) {
				return this.afterReshuffling[i];
			}
		}
		return n;
	}

	/**
	 * Reverses nameReshuffle for every bubble created so far by finding the stored name in
	 * afterReshuffling and taking the base name at that index, so with the mapping above
	 * "bubble-red" goes back to "bubble-blue". It is skipped in the episodes nameReshuffle leaves
	 * alone and while loading, when newImage does not reshuffle.
	 */
	public void antyReshuffleNames() {
		if(game.state.episode == 4 || game.state.episode == -5 || game.state.episode == 8 || game.state.loading) {
			return;
		}
		for(int i = 0; i < game.bubbles.size; i++) {
			SBBubble bubble = game.bubbles.get(i);
			String name = names.get(i);
			String nw = name;
			for(int j = 0; j < 4; j++) {
				if(afterReshuffling[j].equals(name)) {
					nw = reshuffleTable[j];
					break;
				}
			}

			// Only the region and type change; the entry in names keeps the reshuffled name.
			bubble.region = game.getRegion(nw);
			bubble.btype = SBType.getTypeFromName(nw);
		}
	}

	/**
	 * Reads the onload attribute and attaches a looping motion: "follow,<path title>,<speed>" or
	 * "followall,..." moves along a path stored by newPath, and "round,<element
	 * title>,<speed>,<radius>" circles a titled element. Start points come from the bubble's
	 * current X and Y, so it must already be placed.
	 */
	public void loadAnimationData(HashMap<String, String> atts, SBBubble bubble) {
		if(bubble == null)
			return;

		bubble.onload = getAttribute(atts, "onload", "");
		if(bubble.onload.startsWith("follow")) {
			String[] t = bubble.onload.split(",");
			// Needs both a path title and a speed; an unknown path, or a speed not above zero,
			// leaves the bubble still.
			if(t.length > 2) {
				if(game.paths.containsKey(t[1])) {
					Array<Vector2> path = game.paths.get(t[1]);
					float speed = getFloat(t[2]);
					if(speed > 0) {
						bubble.startX = bubble.getX();
						bubble.startY = bubble.getY();

						// followall replays the path's shape relative to the bubble, adding the
						// offset between consecutive points, then returns to the start; each
						// segment takes length / (speed * 4). For points (0,0), (10,0), (10,20), a
						// bubble at (100,100) and speed 5, it moves to (110,100) in 0.5, to
						// (110,120) in 1.0, and back in about 1.12.
						if(bubble.onload.startsWith("followall")) {
							SequenceAction act = Actions.sequence();
							Vector2 begin = new Vector2(bubble.getX(), bubble.getY());
							float time = 0;
							for(int i = 1; i < path.size; i++) {
								Vector2 newBegin = new Vector2(begin.x + path.get(i).x - path.get(i - 1).x, begin.y + path.get(i).y - path.get(i - 1).y);
								time = newBegin.dst(begin) / (speed * 4.0f);
								act.addAction(MaActions.moveFromToWithBody(begin.x, begin.y, newBegin.x, newBegin.y, time));
								begin.set(newBegin);
							}
							Vector2 newBegin = new Vector2(bubble.getX(), bubble.getY());
							time = (newBegin.dst(begin)) / (speed * 4.0f);
							act.addAction(MaActions.moveFromToWithBody(begin.x, begin.y, bubble.getX(), bubble.getY(), time));

							bubble.addAction(Actions.forever(act));
						} else {
							// follow uses the path's absolute points: a single move from the
							// bubble to the first point runs once, then the loop through all
							// points and back to the first repeats forever.
							SequenceAction act = Actions.sequence();
							Vector2 begin = new Vector2(bubble.getX(), bubble.getY());
							float time = path.get(0).dst(begin) / (speed * 4.0f);
							ActionMoveFromTo firstAct = MaActions.moveFromToWithBody(begin.x, begin.y, path.get(0).x, path.get(0).y, time);
							begin.set(path.get(0));
							for(int i = 1; i < path.size; i++) {
								time = path.get(i).dst(begin) / (speed * 4.0f);
								act.addAction(MaActions.moveFromToWithBody(begin.x, begin.y, path.get(i).x, path.get(i).y, time));
								begin.set(path.get(i));
							}
							time = path.get(0).dst(begin) / (speed * 4.0f);
							act.addAction(MaActions.moveFromToWithBody(begin.x, begin.y, path.get(0).x, path.get(0).y, time));

							bubble.addAction(Actions.sequence(firstAct, Actions.forever(act)));
						}
					}
				}
			}
		} else if(bubble.onload.startsWith("round")) {
			String[] t = bubble.onload.split(",");
			float speed = getFloat(t[2]);
			float radius = getFloat(t[3]);

			// The centre must be an element registered in specialElements, such as a bubble whose
			// title starts with "_".
			if(game.specialElements.containsKey(t[1])) {
				MaImage center = (MaImage)game.specialElements.get(t[1]);
				if(center != null) {
					ActionMoveWithBodyCircular act = ActionMoveWithBodyCircular.actionCircle(center.getX(), center.getY(), center.dstc(bubble), radius, false, 1000 * speed);
					// Vector from the bubble toward the centre; its angle in degrees is converted
					// to radians to set where the circular motion begins.
					Vector2 v = new Vector2(center.getX(), center.getY()).sub(new Vector2(bubble.getX(), bubble.getY()));
					act.setStartAngle((float)Math.toRadians(v.angle()));
					bubble.addAction(Actions.forever(act));
				}
			}
		}
	}

	/**
	 * Creates a star that makes a full turn about its centre every 360 seconds; outside challenge
	 * mode it also pulses its scale between 0.6 and 0.4 in 30-second steps.
	 */
	public static SBStar newStar(SBGame game, String n, float x, float y, float width, float height, float rotation) {
		SBStar bubble = (SBStar)game.addElement(game.grLevel, new SBStar(), n, (int)x, (int)y, false);
		bubble.setRotation(rotation);
		bubble.setWidth(width);
		bubble.setHeight(height);
		game.stars.add(bubble);
		bubble.shiftX = 15;
		bubble.shiftY = 15;
		bubble.setOrigin(width / 2.0f, height / 2.0f);
		bubble.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360, 360))));
		bubble.setName(n);

		if(!game.challengemode) {
			bubble.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(0.6f, 0.6f, 30), Actions.scaleTo(0.4f, 0.4f, 30))));
		}
		return bubble;
	}

	@Override
	public void newImage(float x, float y, float width, float height, float rotation, HashMap<String, String> atts) {
		// The name attribute chooses what the image becomes; the title can tag it for later lookup
		// or set options.
		String n = getAttribute(atts, "name", "");
		String title = getAttribute(atts, "title", "");
		// Playable bubbles, mines and the neon and warning lines all become SBBubble entries in
		// game.bubbles.
		if(n.equals("mine") || n.startsWith("bubble-") || n.startsWith("retro-") || n.startsWith("neonline") || n.startsWith("warningline") || n.startsWith("pixel-")) {
			// retro- and pixel- variants reuse the bubble- names, so "retro-blue" becomes
			// "bubble-blue" and "retro-mine" becomes "mine".
			if(n.startsWith("retro-")) {
				n = n.replace("retro-", "bubble-");
				if(n.equals("bubble-mine"))
					n = "mine";
			}
			if(n.startsWith("pixel-")) {
				n = n.replace("pixel-", "bubble-");
				if(n.equals("bubble-mine"))
					n = "mine";
				Gdx.app.log("test", n);
			}
			// Episode 8 shrinks bubbles by 5%, so 40 wide becomes 38, before the SBGame.multi
			// scaling below.
			if(game.state.episode == 8 && !game.state.loading) {
				width *= 0.95f;
				height *= 0.95f;
			}
			// Bubbles are always placed unrotated.
			if(rotation != 0)
				rotation = 0;
			// Outside loading, bubbles shift 10 to the right, take their reshuffled colour and
			// scale by SBGame.multi; while loading none of these apply.
			if(!game.state.loading) {
				x += 10;
				if(reshuffle > 0) {
					n = nameReshuffle(n);
				}
				width *= SBGame.multi;
				height *= SBGame.multi;
			}
			// Challenge mode replaces both magnetic bubbles with rotators.
			if(game.challengemode) {
				if(n.equals("bubble-magneticm") || n.equals("bubble-magneticp")) {
					n = "bubble-rotator";
				}
			}
			boolean changling = false;
			// A changling starts as a red bubble, centred for rotation, and is also tracked in
			// changlings.
			if(n.equals("bubble-changling")) {
				changling = true;
				n = "bubble-red";
			}
			SBBubble bubble = (SBBubble)game.addElement(game.grLevel, new SBBubble(), n, (int)x, (int)y, false);
			bubble.setRotation(rotation);
			bubble.setWidth(width);
			bubble.setHeight(height);
			if(changling) {
				bubble.setOriginX(width / 2.0f);
				bubble.setOriginY(height / 2.0f);
				game.changlings.add(bubble);
			}

			bubble.btype = SBType.getTypeFromName(n);
			// Arena bubbles pulse through scales 1.1, 1.0, 0.9 and 1.0, taking 30 seconds per
			// step.
			if(bubble.btype == SBType.Arena) {
				bubble.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 30), Actions.scaleTo(1.0f, 1.0f, 30), Actions.scaleTo(0.9f, 0.9f, 30), Actions.scaleTo(1.0f, 1.0f, 30))));
			}
			if(n.equals("neonline")) {
				game.neonline = bubble;
			} else if(n.equals("warningline")) {
				game.warningline = bubble;
				// The warning line starts almost fully transparent.
				game.warningline.getColor().a = 0.01f;
			}

			// names.add must stay next to bubbles.add so the two lists keep matching indices.
			game.addToAvailableTypes(bubble);
			game.bubbles.add(bubble);
			names.add(n);
			SBHelper.addBubbleTypeData(game, bubble);

			// Runs after placement so follow and round motions start from the final position.
			loadAnimationData(atts, bubble);

			// Titles beginning with "_" make the bubble usable as the centre of "round" motions of
			// later elements.
			if(title.startsWith("_")) {
				game.specialElements.put(title, bubble);
				bubble.title = title;
			}
		} else if(n.equals("blueback")) {
			// A background field that fades in from alpha 0 to 0.4 over 120 seconds, then
			// alternates between 0.3 and 0.4.
			SBBubble bubble = (SBBubble)game.addElement(game.grLevel, new SBBubble(), n, (int)x, (int)y, false);
			bubble.setName(n);
			bubble.setRotation(rotation);
			bubble.setWidth(width);
			bubble.setHeight(height);
			bubble.getColor().a = 0;
			bubble.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.4f, 120), Actions.alpha(0.3f, 120))));
			game.fields.add(bubble);
			game.additional.add(bubble);
		} else if(n.equals("light")) {
			// Episode -2 gets no lights.
			if(game.state.episode == -2)
				return;
			SBBubble bubble = (SBBubble)game.addElement(game.grLevel, new SBBubble(), n, (int)x, (int)y, false);
			bubble.setRotation(rotation);
			bubble.setWidth(width);
			bubble.setHeight(height);
			Color color = new Color(0, 0, 0, 1f);
			// Light distance is 8, or 15 when the title contains "big"; a title containing
			// "rainbow" sets the light's type to 1.
			float dst = 8;
			if(title.contains("big")) {
				dst = 15;
			}
			color.r *= 0.3f;
			color.g *= 0.3f;
			color.b *= 0.3f;
			color.a = 1f;
			SBLight light = new SBLight(game.rayHandler, bubble, color, 8, dst, true);
			game.lights.add(light);
			game.additional.add(bubble);
			bubble.setName(n);
			if(title.contains("rainbow")) {
				light.type = 1;
			}
			// Lights take the same onload format as bubbles, so they can follow paths or circle an
			// element.
			loadAnimationData(atts, bubble);
		} else if(n.equals("touch")) {
			// The hand element is added only when the "helpOn" preference is true, the default
			// when unset, and it goes into grGame rather than grLevel.
			Preferences pref = Gdx.app.getPreferences(App.prefix + "pref");
			if(pref.getBoolean("helpOn", true)) {
				game.hand = (SBBubble)game.addElement(game.grGame, new SBBubble(), n, (int)x, (int)y, false);
				game.hand.setRotation(rotation);
				game.hand.setWidth(width);
				game.hand.setHeight(height);
			}
		} else if(n.startsWith("star")) {
			// Stars are created only in challenge mode or in episode -3.
			if(game.challengemode || game.state.episode == -3) {
				newStar(game, n, x, y, width, height, rotation);
			}
		} else if(n.startsWith("attachement-laser")) {
			SBAttached bubble = (SBAttached)game.addElement(game.grLevel, new SBAttached(), n, (int)x, (int)y, false);
			bubble.setRotation(rotation);
			bubble.setWidth(width);
			bubble.setHeight(height);
			bubble.shiftX = 10;
			bubble.shiftY = 20;
			game.attachable.add(bubble);
			bubble.type = 2;
			bubble.setName(n);
		} else if(n.startsWith("spider")) {
			if(game.challengemode) {
				// Spiders are created only in challenge mode.
				SBSpider bubble = (SBSpider)game.addElement(game.grLevel, new SBSpider(), n, (int)x, (int)y, false);
				bubble.setRotation(rotation);
				bubble.setWidth(width);
				bubble.setHeight(height);
				game.spiders.add(bubble);
				bubble.shiftX = 0;
				bubble.shiftY = 20;
				bubble.setOrigin(width / 2.0f, height / 2.0f);
				bubble.setName(n);

				// onload may hold an explicit colour index; the default "-1" asks for automatic
				// assignment below.
				String color = getAttribute(atts, "onload", "-1");
				int c = getInt(color);
				// version by name: red 1, blue 2, steel 4, bomb 5, color 6, any other spider 0.
				bubble.version = 0;
				if(n.equals("spiderblue")) {
					bubble.version = 2;
				} else if(n.equals("spiderred")) {
					bubble.version = 1;
				} else if(n.equals("spidersteel")) {
					bubble.version = 4;
					bubble.shiftY = 0;
				} else if(n.equals("spiderbomb")) {
					bubble.version = 5;
					bubble.shiftY = 0;
					bubble.attachedType = 0;
				} else if(n.equals("spidercolor")) {
					bubble.version = 6;
					bubble.shiftY = 0;
				}
				// Red spiders rock 15 degrees and blue and bomb spiders 10 degrees, taking 100
				// seconds each way; steel spiders pulse toward a pink tint instead.
				if(bubble.version == 1) {
					bubble.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(15, 100), Actions.rotateBy(-15, 100))));
				} else if(bubble.version == 2 || bubble.version == 5) {
					bubble.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(10, 100), Actions.rotateBy(-10, 100))));
				} else if(bubble.version == 4) {
					bubble.addAction(Actions.forever(Actions.sequence(Actions.color(new Color(1.0f, 0.7f, 0.7f, 1.0f), 100), Actions.color(new Color(1.0f, 1.0f, 1.0f, 1.0f), 100))));
				}

				// no explicit colour given: assign the next one in sequence
				if(c == -1) {
					// An explicit colour leaves the counter untouched, so a spider with onload "3"
					// between automatic ones does not shift their sequence.
					bubble.color = (spiderColor++);
				} else {
					bubble.color = c;
				}
			}
		} else if(n.startsWith("cosmonaut") || n.startsWith("santa")) {
			// Cosmonauts and santas appear only in challenge mode and make a full turn about their
			// centre every 360 seconds.
			if(game.challengemode) {
				SBCosmonaut bubble = (SBCosmonaut)game.addElement(game.grLevel, new SBCosmonaut(), n, (int)x, (int)y, false);
				bubble.setRotation(rotation);
				bubble.setWidth(width);
				bubble.setHeight(height);
				game.cosmonauts.add(bubble);
				bubble.shiftX = 0;
				bubble.shiftY = 0;
				bubble.setOrigin(width / 2.0f, height / 2.0f);
				bubble.addAction(Actions.forever(Actions.rotateBy(360, 360)));
				bubble.setName(n);
			}
		} else if(n.equals("meteor")) {
			SBBubble bubble = (SBBubble)game.addElement(game.grLevel, new SBBubble(), n, (int)x, (int)y, false);
			bubble.setRotation(rotation);
			bubble.setWidth(width);
			bubble.setHeight(height);
			bubble.setOrigin(width / 2.0f, height / 2.0f);
			game.meteors.add(bubble);
			bubble.btype = SBType.Meteor;
			// Meteors default to type 1, which "ignoregravity" also gives; only "stop" selects
			// type 2.
			bubble.type = 1;
			if(getAttribute(atts, "onload", "").equals("ignoregravity")) {
				bubble.type = 1;
			} else if(getAttribute(atts, "onload", "").equals("stop")) {
				bubble.type = 2;
			}
		} else if(n.startsWith("ufo")) {
			// UFOs are added to both meteors and movable.
			SBBubbleMovable bubble = (SBBubbleMovable)game.addElement(game.grLevel, new SBBubbleMovable(), n, (int)x, (int)y, false);
			bubble.setRotation(rotation);
			bubble.setWidth(width);
			bubble.setHeight(height);
			bubble.setOrigin(width / 2.0f, height / 2.0f);
			game.meteors.add(bubble);
			// ufo gets type 10, ufo2 11, ufo3 12 with life 2, ufo4 13 with life 2000; other names
			// starting with "ufo" keep the defaults of SBBubbleMovable.
			if(n.equals("ufo")) {
				bubble.type = 10;
				bubble.btype = SBType.UFO;
			} else if(n.equals("ufo2")) {
				bubble.type = 11;
				bubble.btype = SBType.UFO2;
			} else if(n.equals("ufo3")) {
				bubble.type = 12;
				bubble.btype = SBType.UFO3;
				bubble.life = 2;
			} else if(n.equals("ufo4")) {
				bubble.type = 13;
				bubble.btype = SBType.UFO4;
				bubble.life = 2000;
			}
			// Every UFO except type 13 rocks between +10 and -10 degrees in 60-second steps; type
			// 13 turns a full circle every 260 seconds.
			if(bubble.type != 13) {
				bubble.addAction(Actions.forever(Actions.sequence(Actions.rotateTo(+10, 60), Actions.rotateTo(0, 60), Actions.rotateTo(-10, 60), Actions.rotateTo(0, 60))));
			} else {
				bubble.addAction(Actions.forever(Actions.rotateBy(360, 260)));
			}
			// Zero speed keeps the UFO in place unless a leftright directive follows.
			bubble.speed = 0;
			String onload = getAttribute(atts, "onload", "");
			// "leftright,<pixels>,<speed>": horizontal patrol from the current position
			if(onload.startsWith("leftright")) {
				String[] s = onload.split(",");
				int pix = getInt(s[1]);
				int spd = getInt(s[2]);
				// Patrol bounds are ordered so startX is the smaller: "leftright,-200,150" at x
				// 500 gives startX 300, endX 500 and speed 1.5. A pixel value of zero takes the
				// else branch with both bounds at x.
				if(pix > 0) {
					bubble.startX = bubble.getX();
					bubble.endX = pix + bubble.getX();
					bubble.speed = spd / 100.0f;
				} else {
					bubble.startX = pix + bubble.getX();
					bubble.endX = bubble.getX();
					bubble.speed = spd / 100.0f;
				}
			}
			game.movable.add(bubble);
		}
	}

	@Override
	public void newText(float x, float y, float width, float height, float rotation, Color color, HashMap<String, String> atts) {
		// Text elements carry level directives, except the t1, t2 and t3 help lines handled at the
		// end.
		String text = getAttribute(atts, "text", "");
		if(text.equals("")) {
			return;
		}

		if(text.startsWith("gravity:")) {
			game.state.gravity = getFloat(text, "gravity:");
		} else if(text.startsWith("type:")) {
			game.state.type = getInt(text, "type:");
		} else if(text.startsWith("colors:")) {
			game.state.colors = getInt(text, "colors:");
		} else if(text.startsWith("arcade:")) {
			game.state.arcade = getFloat(text, "arcade:");
		} else if(text.equals("noMines:true")) {
			game.state.noMines = true;
		} else if(text.equals("removegaps")) {
			game.state.removeGaps = true;
		} else if(text.equals("easy")) {
			game.state.easy = true;
		} else if(text.equals("spawning:true")) {
			game.state.spawning = 1;
			game.state.points = 1000 * game.state.spawning;
		} else if(text.startsWith("size:")) {
			game.state.bubblesize = getInt(text, "size:");
		} else if(text.startsWith("spawning:")) {
			game.state.spawning = getInt(text, "spawning:");
			game.state.points = 1000 * game.state.spawning;
		} else if(text.equals("noMines:false")) {
			game.state.noMines = false;
		} else if(text.startsWith("static:")) {
			game.state.staticBodies = getInt(text, "static:");
		} else if(text.startsWith("tofinish:")) {
			game.state.toFinish = getInt(text, "tofinish:");
			// Episode 9 caps the finish target at 12.
			if(game.state.episode == 9 && game.state.toFinish > 12) {
				game.state.toFinish = 12;
			}
		} else if(text.startsWith("bubble:")) {
			// Turns a comma list of colour words into codes: blue 0, red 1, orange 2, green 3,
			// rainbow 4, rocket 5, spawn 6, r -1, atom 7, fireball 8, pink 9, grey 10, so "bubble:
			// red, r ,atom" gives [1, -1, 7]. count is the write cursor and is reset to 0
			// afterwards; unknown words are skipped, leaving zeros at the end of the array, which
			// is sized for every token.
			String[] s = text.substring("bubble:".length()).split(",");
			game.state.count = 0;
			game.state.bubbleorder = new int[s.length];
			for(String a : s) {
				String tmp = a.trim();
				if(tmp.equals("blue")) {
					game.state.bubbleorder[game.state.count++] = 0;
				} else if(tmp.equals("red")) {
					game.state.bubbleorder[game.state.count++] = 1;
				} else if(tmp.equals("orange")) {
					game.state.bubbleorder[game.state.count++] = 2;
				} else if(tmp.equals("green")) {
					game.state.bubbleorder[game.state.count++] = 3;
				} else if(tmp.equals("rainbow")) {
					game.state.bubbleorder[game.state.count++] = 4;
				} else if(tmp.equals("rocket")) {
					game.state.bubbleorder[game.state.count++] = 5;
				} else if(tmp.equals("spawn")) {
					game.state.bubbleorder[game.state.count++] = 6;
				} else if(tmp.equals("r")) {
					game.state.bubbleorder[game.state.count++] = -1;
				} else if(tmp.equals("atom")) {
					game.state.bubbleorder[game.state.count++] = 7;
				} else if(tmp.equals("fireball")) {
					game.state.bubbleorder[game.state.count++] = 8;
				} else if(tmp.equals("pink")) {
					game.state.bubbleorder[game.state.count++] = 9;
				} else if(tmp.equals("grey")) {
					game.state.bubbleorder[game.state.count++] = 10;
				}
			}
			game.state.count = 0;
		} else if(text.startsWith("bubbles:")) {
			game.state.bubbles = getInt(text, "bubbles:");
			// Levels above 50 always get 200 bubbles, whatever the directive says.
			if(game.state.level > 50) {
				game.state.bubbles = 200;
			}
		} else if(text.startsWith("speed:")) {
			game.state.speed = getFloat(text, "speed:");
			// An exact 0.1 is raised to 1.1, and every speed directive also sets the line width to
			// 800.
			if(game.state.speed == 0.1f)
				game.state.speed = 1.1f;
			game.state.linewidth = 800;
		} else if(text.startsWith("reshuffle:")) {
			// Zero undoes the reshuffle of bubbles already created and stops newImage reshuffling
			// later ones.
			reshuffle = getInt(text, "reshuffle:");
			if(reshuffle == 0) {
				antyReshuffleNames();
			}
		} else if(text.startsWith("start:")) {
			String t = text.substring("start:".length());
			// An unrecognised word leaves startWith at its previous value.
			if(t.equals("blue")) {
				game.state.startWith = 0;
			} else if(t.equals("red")) {
				game.state.startWith = 1;
			} else if(t.equals("orange")) {
				game.state.startWith = 2;
			} else if(t.equals("green")) {
				game.state.startWith = 3;
			} else if(t.equals("rainbow")) {
				game.state.startWith = 4;
			} else if(t.equals("rocket")) {
				game.state.startWith = 5;
			} else if(t.equals("spawn")) {
				game.state.startWith = 6;
			}
			// For the four base colours while reshuffling is on, the start colour follows the
			// bubbles' remapping: with afterReshuffling [red, green, blue, orange], "start:blue"
			// maps blue to red, found at index 1, so startWith becomes 1. In episodes 4, -5 and 8
			// nameReshuffle leaves the name as it is, so startWith keeps its value.
			for(int i = 0; i < 4 && reshuffle > 0 && game.state.startWith >= 0 && game.state.startWith < 4; i++) {
				if(this.reshuffleTable[i].equals(nameReshuffle(this.reshuffleTable[game.state.startWith]))) {
					game.state.startWith = i;
					break;
				}
			}

		}

		// Help lines are checked for every text element, separately from the directives above, and
		// only when "helpOn" is true, the default.
		Preferences pref = Gdx.app.getPreferences(App.prefix + "pref");
		if(pref.getBoolean("helpOn", true) == true) {
			if(text.startsWith("t1:")) {
				String txt = text.substring("t1:".length());
				// The label width is (800 - x) / 0.65 so that at the 0.65 scale it reaches x =
				// 800: at x 100 it is about 1077 units, drawn as 700. The text starts fully
				// transparent and wraps.
				game.t1 = game.addText(game.grGame, new MaText(txt, new Color(1, 1, 1, 1), game.font), (int)x, (int)y, (int)(800 - x) / 0.65f, 300, 0.65f, 0.65f, 8, false);
				game.t1.label.setWrap(true);
				game.t1.getColor().a = 0.0f;
			} else if(text.startsWith("t2:")) {
				String txt = text.substring("t2:".length());
				game.t2 = game.addText(game.grGame, new MaText(txt, new Color(1, 1, 1, 1), game.font), (int)x, (int)y, (int)(800 - x) / 0.65f, 300, 0.65f, 0.65f, 8, false);
				game.t2.label.setWrap(true);
				game.t2.getColor().a = 0.0f;
			} else if(text.startsWith("t3:")) {
				String txt = text.substring("t3:".length());
				game.t3 = game.addText(game.grGame, new MaText(txt, new Color(1, 1, 1, 1), game.font), (int)x, (int)y, (int)(800 - x) / 0.65f, 300, 0.65f, 0.65f, 8, false);
				game.t3.label.setWrap(true);
				game.t3.getColor().a = 0.0f;
			}
		}
	}

	/**
	 * Rectangles add nothing to the level.
	 */
	@Override
	public void newRect(float x, float y, float width, float height, float rotation, HashMap<String, String> atts) {

	}

	/**
	 * Stores a path under its title for "follow" lookups, which happen while later images load, so
	 * a path must come before the images that follow it.
	 */
	@Override
	public void newPath(Array<Vector2> data, HashMap<String, String> atts) {
		if(data == null) {
			Gdx.app.log("test", "SOMETHING WRONG WITH PATH!");
		}

		for(int i = 0; i < data.size; i++) {
			data.get(i).x = data.get(i).x + 0;
			// Moves points from SVG coordinates to the screen height: with SVGHeight 1280 and a
			// screen height of 1200, each y drops by 80. The points are changed in place in the
			// array that gets stored.
			data.get(i).y = data.get(i).y - (SVGHeight - screenheight);
		}

		game.paths.put(getAttribute(atts, "title", ""), data);
	}

}
