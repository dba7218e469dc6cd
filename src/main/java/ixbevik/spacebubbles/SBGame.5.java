package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Random;
import ixbevik.lib.MaButton;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.MaText;

public class SBGame extends MaPhysScreen {

	MaImage e0, e1, e2, e3, e4, e5,
			e6, e7, e8, e9, e10, e11,
			erandom, ebrik, emini, earcade, em1, em2,
			echallenge, earena;
	int[] episodeProgress;

	SBBubble neonline;
	int page;
	MaButton switchbutton;
	Group grMainScreen;
	Group grGame, grSecond, grShooter;
	SBState state;

	Array<SBBubble> bubbles;
	Array<SBSpider> spiders;
	Array<SBAttached> attachable;
	Array<SBStar> stars;
	Array<SBCosmonaut> cosmonauts;
	Array<SBBubble> mines,timed, explosives, magnetics, changlings, meteors,
	additional;
	Array<SBBubbleMovable> movable;
	Array<MaText> minestext;
	Array<SBType> availabletypes;
	Array<SBBubble> undoAdded, undoRemoved;

	HashMap<String, Array<Vector2>> paths;

	Group grLevel;
	public float minimum, maximum;
	boolean challengemode;
	Vector2 antigravity;
	float moveYBy;
	public MaImage hand;
	public Array<MaImage> fields;
	public MaText t1, t2, t3;
	SBApp ap;

	/**
	 * Builds a random level from a fixed template. The SBArena statics must be set before
	 * generateRandomLevel runs. Levels outside 1..15 match no case, so nothing is generated and
	 * state.bubbles keeps its previous value.
	 */
	public void generateRandom(SBLevelLoader l) {
		l.load("levels/-4-1.svg");
		SBArena.level = state.level;
		SBArena.stage = state.arenaStage;
		SBArena.game = this;
		SBArena.loader = l;
		// The generator is seeded from state.seed, so the same seed and level always rebuild the
		// same layout. resetSeed is what gives a new one.
		SBArena.random = new Random(state.seed);
		SBGeneratorPrefs p = new SBGeneratorPrefs();
		state.toFinish = 11;

		switch (state.level) {
		case 1:
			p.symmetry = 1;
			SBArena.generateRandomLevel(10, 0, 0, 0, 0, p);
			// The bubble budget comes from calculateNecessaryBubbles with a per-level factor. Some
			// levels add 5 on top of it.
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f) + 5;
			break;
		case 2:
			SBArena.generateRandomLevel(8, 1, 1, 1, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
			break;
		case 3:
			SBArena.generateRandomLevel(10, 0, 1, 2, 4, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 4:
			SBArena.generateRandomLevel(4, 2, 2, 8, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 5:
			SBArena.generateRandomLevel(5, 7, 2, 13, 2, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.55f) + 5;
			break;
		case 6:
			p.colorCones = 10;
			p.colorConesAttach = 10;
			p.minMeteors = 1;
			p.maxMeteors = 3;
			SBArena.generateRandomLevel(10, 0, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f) + 5;
			break;
		case 7:
			p.colorCones = 20;
			p.colorConesAttach = 5;
			p.specialCones = 4;
			p.specialConesAttach = 3;
			p.symmetry = 1;
			SBArena.generateRandomLevel(8, 1, 1, 1, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
			break;
		case 8:
			p.specialCones = 12;
			p.symmetry = 2;
			SBArena.generateRandomLevel(10, 4, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 9:
			p.specialCones = 6;
			p.specialConesAttach = 4;
			p.symmetry = 3;
			p.minMeteors = 1;
			p.maxMeteors = 3;
			SBArena.generateRandomLevel(10, 4, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 10:
			p.specialCones = 12;
			p.symmetry = 4;
			SBArena.generateRandomLevel(10, 4, 0, 0, 0, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.6f);
			break;
		case 11:
			p.colorConesAttach = 35;
			p.specialCones = 4;
			p.specialConesAttach = 3;
			p.symmetry = 1;
			SBArena.generateRandomLevel(3, 1, 1, 1, 1, p);
			state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
			break;
        case 12:
            p.symmetry = 1;
            p.minMeteors = 1;
            p.maxMeteors = 3;
            SBArena.generateRandomLevel(3, 1, 10, 10, 2,  p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f)+5;
            break;
        case 13:
            p.symmetry = 1;
            p.minUfos = 1;
            p.maxUfos = 3;
            SBArena.generateRandomLevel(3, 1, 10, 10, 2,  p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f);
            break;
        case 14:
            p.minUfos = 2;
            p.maxUfos = 4;
            SBArena.generateRandomLevel(9, 2, 2, 2, 2, p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f)+5;
            break;
        case 15:
            p.growTriangles = 3;
            p.colorCones = 20;
            p.colorConesAttach = 5;
            p.specialCones = 4;
            p.specialConesAttach = 3;
            p.symmetry = 6;
            SBArena.generateRandomLevel(6, 0, 0, 0, 0, p);
            state.bubbles = SBArena.calculateNecessaryBubbles(0.7f)+5;
            break;


		}

		// Bubble Y extents are measured between fixPositionPre and fixPositionPost. minimum and
		// maximum are only widened here, never reset, so whatever values they held before also
		// count.
		fixPositionPre();

		for (int j = 0; j < bubbles.size; j++) {
			SBBubble b = bubbles.get(j);
			if (b != null) {
				if (b.getY() < minimum)
					minimum = b.getY();
				if (b.getY() > maximum)
					maximum = b.getY();
			}
		}

		fixPositionPost();
		setupLevel();

		// The pending vertical offset is applied once and then zeroed, so a later call does not
		// shift the level again.
		moveLevel(moveYBy);
		moveYBy = 0;
	}

	public void generateArena(SBLevelLoader l) {
		l.load("levels/" + state.episode + "-" + state.level + ".svg");
		setupLevel();
	}

	public void setupLevel() {
		// Gravity is scaled by 5, and antigravity is its exact opposite. For example,
		// state.gravity 2 gives world gravity (0,10) and antigravity (0,-10).
		MaPhys.world.setGravity(new Vector2(0, state.gravity * 5));
		antigravity.x = 0;
		antigravity.y = -state.gravity * 5;
		reshuffleChanglings(false);
	}

	/**
	 * Empties every per-level list and resets the level fields in state. startWith is set to -1
	 * after state.clear(), so state.clear() cannot overwrite it.
	 */
	public void clear() {
		attachable.clear();
		timed.clear();
		neonline = null;
		state.bubbleorder = null;
		state.bubblesize = 0;
		bubbles.clear();
		movable.clear();
		additional.clear();
		mines.clear();
		minestext.clear();
		explosives.clear();
		magnetics.clear();
		changlings.clear();
		availabletypes.clear();
		spiders.clear();
		stars.clear();
		cosmonauts.clear();
		meteors.clear();
		state.clear();
		state.startWith = -1;
		paths.clear();

		hand = null;
		fields.clear();
		t1 = t2 = t3 = null;

		state.framesUpdated = 0;
		undoAdded.clear();
		undoRemoved.clear();

	}

	/**
	 * Asks for an interstitial ad to load before tearing the level down. phys may be null, so it
	 * is checked first.
	 */
	public void unDrawLevel() {
		ap.order("ads:interstitial:load");
		clear();
		if (phys != null)
			phys.clearWorld();
	}

	/**
	 * A pg of -1 reuses the current page. Without a store, pages above 8 go to page 80. If no SVG
	 * exists for the page, the main screen is drawn instead.
	 */
	public void drawHelp(int pg) {

		if (pg == -1)
			pg = page;
		if (!hasStore() && pg > 8)
			pg = 80;

		page = pg;

		unDrawLevel();
		turnLights();

		loadBack(4);
		ap.order("adstotop");
		round = "help";
		clearToFront(grGame);
		clearGroup(grSecond);
		clearGroup(grMainScreen);
		clearGroup(grShooter);

		grGame.setY(0);
		grGame.clear();
		grLevel.clear();
		grGame.removeActor(grLevel);

		// A fresh grLevel replaces the old one, so no actors from the previous screen remain.
		grLevel = new Group();
		grGame.addActor(grLevel);
		grLevel.setX(0);
		grLevel.setY(0);

		if (!Gdx.files.internal("interface/help" + pg + ".svg").exists())
			drawMainScreen();
		else
			loadSVGScreen("interface/help" + pg + ".svg", grSecond);

	}

	public void drawSelectEpisode() {
		unDrawLevel();
		turnLights();

		if (challengemode)
			loadBack(3);
		else
			loadBack(0);
		if (switchbutton != null)
			switchbutton.remove();

		state.mayShoot = false;
		ap.order("adstobottom");
		round = "selectepisode";
		clearToFront(grGame);
		clearGroup(grSecond);
		clearGroup(grMainScreen);
		clearGroup(grShooter);

		grGame.setY(0);
		grGame.clear();
		grLevel.clear();
		grGame.removeActor(grLevel);

		grLevel = new Group();
		grGame.addActor(grLevel);

		if (challengemode)
			drawTitle("Challenge Mode", grGame);
		else
			drawTitle("Select Episode", grGame);

		grLevel.setX(0);
		grLevel.setY(0);

		// Large tiles sit 300 px apart from x=10 at y=600, and small tiles sit on a row at y=350.
		// Challenge mode shows only episodes 1-3, the normal-mode tile, and the two -100/-101
		// tiles.
		e1 = addElement(grLevel, new MaImage(), "epBack", 10, 600, true);
		setupEpisode(e1, 1, "Saturn", false);
		e2 = addElement(grLevel, new MaImage(), "epBack", 310, 600, true);
		setupEpisode(e2, 2, "Blue Giant", false);
		e3 = addElement(grLevel, new MaImage(), "epBack", 610, 600, true);
		setupEpisode(e3, 3, "Red System", false);

		if (!challengemode) {
			e4 = addElement(grLevel, new MaImage(), "epBack", 910, 600,
					true);
			setupEpisode(e4, 4, "Puzzle", false);
		}

		if (!challengemode) {
			e5 = addElement(grLevel, new MaImage(), "epBack", 1210, 600,
					true);
			setupEpisode(e5, 5, "Green Star", false);
		}

		if (!challengemode) {
			e6 = addElement(grLevel, new MaImage(), "epBack", 1510, 600,
					true);
			setupEpisode(e6, 6, "Invasion", false);
		}
		if (!challengemode) {
			e7 = addElement(grLevel, new MaImage(), "epBack", 1810, 600,
					true);
			setupEpisode(e7, 7, "Abyss", false);
		}
		if (!challengemode) {
			e8 = addElement(grLevel, new MaImage(), "epBack", 2110, 600,
					true);
			setupEpisode(e8, 8, "Mini", false);
		}
		if (!challengemode) {
			e9 = addElement(grLevel, new MaImage(), "epBack", 2410, 600,
					true);
			setupEpisode(e9, 9, "Mix", false);
		}
		if (!challengemode) {
			e10 = addElement(grLevel, new MaImage(), "epBack", 2710, 600,
					true);
			setupEpisode(e10, 10, "Pixel", false);
		}
		if (!challengemode) {
			e11 = addElement(grLevel, new MaImage(), "epBack", 3010, 600,
					true);
			setupEpisode(e11, 11, "Unknown", true);
		}

        if (!challengemode) {
            earcade = addElement(grLevel, new MaImage(), "epBack", 10, 350,
                    true);
            // Id -5 is used outside challenge mode and -10 inside it. The echallenge tile below
            // also uses -10.
            setupEpisode(earcade, -5, "Arcade", false, true);
        } else
        {
            earcade = addElement(grLevel, new MaImage(), "epBack", 10, 350,
                    true);
            setupEpisode(earcade, -10, "Normal Mode", false, true);
        }

        ebrik = addElement(grLevel, new MaImage(), "epBack", 2710, 350, true);
        setupEpisode(ebrik, -100, "Get BRIK", false, true);
        emini = addElement(grLevel, new MaImage(), "epBack", 3010, 350, true);
        setupEpisode(emini, -101, "Our New Game", false, true);

		if (!challengemode) {
			earena = addElement(grLevel, new MaImage(), "epBack", 310, 350,
					true);
			setupEpisode(earena, -3, "Arena", false, true);
		}

		if (!challengemode) {
			erandom = addElement(grLevel, new MaImage(), "epBack", 610, 350,
					true);
			setupEpisode(erandom, -4, "Random", false, true);
		}
        if (!challengemode) {
            echallenge = addElement(grLevel, new MaImage(), "epBack", 1810, 350, true);
            setupEpisode(echallenge, -10, "Challenge", false, true);
        }

		if (!challengemode) {
			e0 = addElement(grLevel, new MaImage(), "epBack", 910, 350,
					true);
			setupEpisode(e0, 0, "Bonus", false, true);
		}

		if (!challengemode) {
			em1 = addElement(grLevel, new MaImage(), "epBack", 1210,
					350, true);
			setupEpisode(em1, -1, "Easy", false, true);
		}

		if (!challengemode) {
			em2 = addElement(grLevel, new MaImage(), "epBack",
					1510, 350, true);
			setupEpisode(em2, -2, "Very Hard", false, true);
		}


		BubbleTip.drawRandom(this);

		drawOptionsButton();
		drawStarCount(grGame);
	}

	public void setupEpisode(MaImage b, int nr, String s, boolean cs) {
		setupEpisode(b, nr, s, cs, false);
	}

	public void setupEpisode(MaImage b, int nr, String s, boolean cs,
			boolean small) {

		// Large tiles are 521 px tall and small ones 221 px.
		if (!small)
			b.setHeight(521);
		else
			b.setHeight(221);

		if (cs)
			s = "";
		String st = SBHelper.getEpisodeImage(nr, challengemode);
		int yy = 285;
		if (small)
			yy = 36;
		// Id -5 puts its icon lower, at offset 6 instead of 36.
		if (nr == -5)
			yy = 6;
		MaImage mi = addElement(grLevel, new MaImage(), st, b.getX(), yy
				+ b.getY(), false);
		// Centers the icon horizontally on the tile and vertically within a 234 px band.
		mi.setX(b.getX() + (b.getWidth() - mi.getWidth()) / 2);
		mi.setY(mi.getY() + (234 - mi.getHeight()) / 2);

		MaText l = addText(grLevel, new MaText(ap.gl(s), font), (int)  b.getX(),(int) b.getY(),
				(int) b.getWidth(),100,
				0.6f, 0.6f, 1, false);
		// The text becomes visible instantly, is hidden instantly, then fades back in over 20
		// seconds.
		l.addAction(Actions.sequence(Actions.alpha(1f, 0f),
				Actions.alpha(0f, 0f), Actions.alpha(1f, 20f)));

		s = ap.gl("Episode ") + nr;
		if (challengemode)
			s = ap.gl("Challenge ") + nr;

		// Ids of zero or below get no episode number line.
		if (nr <= 0)
			s = "";

		if (cs)
			s = ap.gl("Coming soon!");
		l = addText(grLevel, new MaText(ap.gl(s), font), (int) b.getX(), (int) b.getY() + 50,
				(int) b.getWidth(),100,
				0.6f, 0.6f, 1, false);
		l.addAction(Actions.sequence(Actions.alpha(1f, 0f),
				Actions.alpha(0f, 0f), Actions.alpha(1f, 20f)));
		l.label.getColor().r = 1f;
		l.label.getColor().g = 0.5f;
		l.label.getColor().b = 0.5f;

		// Outside challenge mode, the -10 tile shrinks its icon to 40%.
		if (nr == -10 && !challengemode) {
			mi.setScaleX(0.4f);
			mi.setScaleY(0.4f);
		}

		if (cs)
			mi.getColor().a = 0.5f;
		else
		if (challengemode) {
			mi.getColor().r = 0.6f;
			mi.getColor().g = 0.6f;
			mi.getColor().b = 0.6f;
		}

		// Stats are skipped for -10 and for ids -100 and below.
		if (nr != -10 && nr > -100) {
			if (cs)
				b.getColor().a = 0.5f;
			else if (small)
				drawSmallEpisodeData(nr, b.getX());
			else
				drawEpisodeData(nr, b.getX());
		}

	}

	public void drawSmallEpisodeData(int nr, float x) {
		MaText l;
		String[] st;
		if (!challengemode)
			st = getStarData(nr);
		else
			st = getChallengeStarData(nr);

		String s = st[0];
		l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 470,
				290,100,
				0.75f, 0.75f, 1, false);
		l.label.setWrap(true);
		if (!challengemode)l.label.setColor(1f, 1f, 0.5f, 1f);
		else l.label.setColor(1f, 0.5f, 1f, 1f);


		 s = st[1];
		 l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 420,
		 290,100,
		 0.5f, 0.5f, 1, false);
		 l.label.setWrap(true);
		 if (!challengemode) l.label.setColor(1f, 0.5f, 0.5f, 1f);
		 else l.label.setColor(0.5f, 0.5f, 1f, 1f);

	}

	/**
	 * Level count per episode id. In challenge mode every id returns 25.
	 */
	public int getOfLevels(int nr) {
		int q = 25;

		if (!challengemode)
			switch (nr) {
			case 1:
				q = 25;
				break;
			case 2:
				q = 25;
				break;
			case 3:
				q = 50;
				break;
			case 4:
				q = 25;
				break;
			case 5:
				q = 50;
				break;
			case 6:
				q = 35;
				break;
			case 7:
				q = 25;
				break;
			case 8:
				q = 25;
				break;
			case 9:
				q = 50;
				break;
			case 10:
				q = 25;
				break;
            case -3:
                q = 15;
                break;
            case -4:
                q = 15;
                break;
            case -1:
                q = 25;
                break;
            case -5:
                q = 25;
                break;
            case 0:
                q = 25;
                break;
			case -2:
				q = 27;
				break;
			default:
				q = 50;
				break;
			}
		return q;
	}

	/**
	 * Returns {levels done/total, stars/max}. Slots 1..60 of episodeProgress are scanned, with -1
	 * meaning unfinished, so the array needs at least 61 entries. Positive ids get 5 extra levels;
	 * for example, episode 3 gives 50+5=55 levels and 165 max stars.
	 */
	public String[] getStarData(int nr) {
		loadEpisodeProgress(nr, false);
		String s, t1;
		int stars, levels, maxstars;
		levels = 0;
		stars = 0;
		maxstars = 0;
		// count finished levels and sum up their stars
		for (int i = 1; i <= 60; i++) {
			if (episodeProgress[i] != -1) {
				stars += episodeProgress[i];
				levels++;
			}
			maxstars += 3;
		}

		if (levels < 0)
			levels = 0;
		int oflevels = getOfLevels(nr);
		if (nr > 0)
			oflevels += 5;
		// Clamps the displayed count so it never exceeds the total.
		if (levels > oflevels)
			levels = oflevels;

		s = levels + "/" + oflevels;
		maxstars = oflevels * 3;

		t1 = stars + "%/" + maxstars;
		String[] t = { s, t1 };
		return t;
	}

	/**
	 * Challenge version of getStarData. The id checks run in sequence, so a later match overrides
	 * an earlier one.
	 */
	public String[] getChallengeStarData(int nr) {
		loadEpisodeProgress(nr, false);
		String s, t1;
		int stars, levels, maxstars;
		levels = 0;
		stars = 0;
		maxstars = 0;
		// count finished levels and sum up their stars
		for (int i = 1; i <= 60; i++) {
			if (episodeProgress[i] != -1) {
				stars += episodeProgress[i];
				levels++;
			}
			maxstars += 3;
		}

		if (levels < 0)
			levels = 0;
		// For ids of 3 and above that no later check overrides, maxstars keeps the 180 from the
		// loop (60 slots times 3).
		if (nr < 3) {
			if (levels > 25)
				levels = 25;
			s = levels + "/25";
			maxstars = 75;
		} else {

			int oflevels = 60;

			s = levels + "/" + oflevels;
		}

		if (nr == 0) {
			if (levels > 25)
				levels = 25;
			s = levels + "/25";
			maxstars = 75;
		}

		if (nr == -1) {
			if (levels > 25)
				levels = 25;
			s = levels + "/25";
			maxstars = 75;
		}

		if (nr == -2) {
			if (levels > 15)
				levels = 15;
			s = levels + "/15";
			maxstars = 45;
		}
		if (nr == 4) {
			if (levels > 20)
				levels = 20;
			s = levels + "/20";
			maxstars = 60;
		}

		if (nr == 5) {
			if (levels > 50)
				levels = 50;
			s = levels + "%/50";
			maxstars = 150;
		}

		if (nr == 6) {
			if (levels > 20)
				levels = 20;
			s = levels + "%/20";
			maxstars = 60;
		}

		t1 = stars + "%/" + maxstars;

		String[] t = { s, t1 };
		return t;
	}

	public void drawEpisodeData(int nr, float x) {

		MaText l;
		String[] st = getStarData(nr);
		String s = st[0];
		int y = 820;
        // The level line sits higher in challenge mode, where a cosmonaut icon goes above it.
        if (challengemode)        	y = 763;
		l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, y,
				290,100,
				1f, 1f, 1, false);
		l.label.setWrap(true);
		l.label.setColor(1f, 1f, 1f, 1f);

		if (!challengemode) {
			s = st[1];
			l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 720,
					290,100,
					0.75f, 0.75f, 1, false);
			l.label.setWrap(true);
			l.label.setColor(1f, 1f, 0.5f, 1f);
		} else {
			String img = "cosmonaut1mini";
			if (nr == 1)
				img = "cosmonaut1mini";
			else if (nr == 2)
				img = "cosmonaut2mini";
			else if (nr == 3)
				img = "santa1mini";

			MaImage c = addElement(grLevel, new MaImage(), img, x, 870, false);
			// Centers the icon on x+145, the middle of the 290 px text box.
			c.setX(c.getX() + (145 - c.getWidth() / 2));
			// Rotates 360 degrees every 360 seconds, which is 1 degree per second, forever.
			c.addAction(Actions.forever(Actions.rotateBy(360,360)));

			s = st[1];
			l = addText(grLevel, new MaText(ap.gl(s), font),  (int) x, 713,
					290,100,
					0.6f, 0.6f, 1, false);
			l.label.setWrap(true);
			l.label.setColor(1f, 0.5f, 0.5f, 1f);
		}

	}

    public void drawChallengeButton() {
    }

    public void resetSeed() {
        // The new seed is in the range 0..99999.
        state.seed = (int) (Math.random() * 100000);
    }
}
