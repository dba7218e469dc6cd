/*
 * Runs the game's application lifecycle on top of the library App class: it builds the first
 * screen, starts a background worker, forwards pause and resume to the current screen, and swaps
 * screens when one reports it is finished. It also stores numbers in the "sh" preferences file
 * next to a check value from controlSum, and a stored number is returned only if that check still
 * matches. The saves and loads must use the same controlSum overload for the check to match. The
 * asyncTask field is shared between create, stopAsync and loadSounds, so a sound load in progress
 * can end early once stopAsync clears the worker's running flag. gl turns English UI strings into
 * the current locale's text and then applies a few mappings that hold for every locale.
 */
package ixbevik.spacebubbles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.FPSLogger;

import ixbevik.lib.MaScreen;
import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

public class SBApp extends App {
    /**
     * Passes the activity handler up to App and sets the inherited prefix to "sb" before any other
     * member of this class is used.
     */
    public SBApp(IActivityHandler handler) {
        super(handler);
        prefix = "sb";

    }

    /**
     * Not read or written by any method shown here.
     */
    FPSLogger fps = new FPSLogger();
    boolean logThis = false;
    int maxFpsCount = 0;
    /**
     * Public so other game classes can reach it; no method shown here changes it.
     */
    public int fpsCount = 0;
    long startCount = 0;
    /**
     * Set by create, has its running flag cleared by stopAsync, and is polled by loadSounds
     * between loads; it stays null until create runs.
     */
    public AsyncThreadWorker asyncTask;

    boolean needsSleep = false;


    public long controlSum( int number ) {
        long ret = 0L;
        int nr2;
        // number * 1250 is multiplied as an int and only then widened into the long total.
        ret += number * 1250;
        // Integer division truncates toward zero, so for a negative input such as -1 every one of
        // these quotients is 0.
        nr2 = number / 10;
        ret += nr2;
        nr2 = number / 100;
        ret += nr2;
        nr2 = number / 1000;
        ret -= nr2;
        nr2 = number / 10000;
        ret -= nr2;
        nr2 = 116 + (number % 1230);
        nr2 -= (number % 1000);
        ret += nr2;

        // order is called with this name just before getIAnswer() is read, so the added term
        // depends on what that call leaves behind.
        order("getAndroidID");
        ret += getIAnswer();

        return ret;
    }


    /**
     * Does the same as the int overload for a long, except that 1250 multiplies as a long and each
     * partial quotient is cast to int before it is added. For inputs that fit in an int both
     * overloads follow the same steps, but the save and load helpers still pair each kind with its
     * own overload: the long helpers use this one and the int helpers use the int one.
     */
    public long controlSum( long number ) {
        long ret = 0L;
        int nr2;
        ret += number * 1250;
        nr2 = (int)(number / 10);
        ret += nr2;
        nr2 = (int)(number / 100);
        ret += nr2;
        nr2 = (int)(number / 1000);
        ret -= nr2;
        nr2 = (int)(number / 10000);
        ret -= nr2;
        // The remainders are taken in long arithmetic and then cast to int; both lie within plus
        // or minus 1230 in size, so the casts keep their value.
        nr2 = (int)(116 + (number % 1230));
        nr2 -= (int)(number % 1000);
        ret += nr2;

        order("getAndroidID");
        ret += getIAnswer();

        return ret;
    }

    /**
     * Writes the value under the key what and its check value under what + "sh", then flushes so
     * both land on storage together. Because the check goes under a key formed by appending "sh",
     * a caller that also stores a separate key named what + "sh" would overwrite the check value.
     */
    public void saveLongWithSum( String what, long number ) {
        Preferences prefs = Gdx.app.getPreferences("sh");
        prefs.putLong(what, number);
        prefs.putLong(what + "sh", controlSum(number));
        prefs.flush();
    }

    /**
     * Returns the stored long only when the stored check equals controlSum of the stored value; a
     * value changed outside this class, or a missing check, makes it return defaultValue instead.
     */
    public long loadLongWithSum( String what, long defaultValue) {
        Preferences prefs = Gdx.app.getPreferences("sh");
        // Both reads default to -1, so when neither key exists the method returns defaultValue
        // unless controlSum(-1) itself equals -1.
        long whatMax = prefs.getLong(what, -1);
        if (prefs.getLong(what+"sh",-1) == controlSum(whatMax)) {
            return whatMax;
        } else {
            return defaultValue;
        }
    }


    /**
     * Stores an int value together with a check value computed by the int overload of controlSum,
     * flushing both writes.
     */
    public void saveIntWithSum( String what, int number ) {
        Preferences prefs = Gdx.app.getPreferences("sh");
        // If writing the integer throws, the catch stores the same number as a long under the same
        // key, which is why loadIntWithSum has a long fallback.
        try {
        prefs.putInteger(what, number);
        prefs.putLong(what + "sh", controlSum(number));
        prefs.flush();
        } catch (Exception e) {
            prefs.putLong(what, number);
            prefs.putLong(what + "sh", controlSum(number));
            prefs.flush();
        }
    }

    /**
     * Reads an int value and returns it only if its stored check matches; otherwise it returns
     * defaultValue. Both branches compare against the int overload of controlSum, matching
     * saveIntWithSum.
     */
    public int loadIntWithSum( String what, int defaultValue) {
        Preferences prefs = Gdx.app.getPreferences("sh");

        try {
            // The -1 default means that a missing value is compared against controlSum(-1), so it
            // falls back to defaultValue unless the stored check happens to match that.
            int whatMax = prefs.getInteger(what, -1);
            if (prefs.getLong(what+"sh",-1) == controlSum(whatMax)) {
                return whatMax;
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            // value may have been stored as a long
            int whatMax = (int)prefs.getLong(what, -1);
            if (prefs.getLong(what+"sh",-1) == controlSum(whatMax)) {
                return whatMax;
            } else {
                return defaultValue;
            }
        }
    }



    /**
     * Records a single flag value of 1 with its check under the fixed keys "na" and "nac". A false
     * argument does nothing, so once set, the flag cannot be cleared through this method.
     */
    public void setCacheAdsStatus( boolean flag ) {
        if (flag) {
            Preferences prefs = Gdx.app.getPreferences("sh");
            prefs.putInteger("na", 1);
            prefs.putLong("nac", controlSum(1));
            prefs.flush();
        }
    }


    /**
     * Returns true only when "na" holds 1 and "nac" holds controlSum(1). Any other value, or a
     * mismatched check, yields false.
     */
    public boolean checkCacheAdsStatus() {
            Preferences prefs = Gdx.app.getPreferences("sh");
            int cach = prefs.getInteger("na", -1);
        long cach2 = prefs.getLong("nac", controlSum(-1));
        int cach3;
        if (cach2 == controlSum(cach)) {
            cach3 = cach;
        } else {
            cach3 = -1;
        }
        if (cach3 == 1) {
            return true;
        } else {
            return false;
        }
    }





    /**
     * Clears the worker's running flag first so loadSounds stops at its next check, then disposes
     * the current screen and finally lets App release its own resources.
     */
    public void dispose() {
        stopAsync();
        if (screen != null) {
            screen.dispose();
        }
        super.dispose();
    }


    /**
     * Only clears the running flag; it does not wait for the worker to finish, so a loadSound call
     * already in progress runs to its end before loadSounds returns.
     */
    public void stopAsync() {
        Gdx.app.log("test", "ClosingAsyncLoader");
        if (asyncTask != null){
            asyncTask.running = false;
        }
    }


    /**
     * Creates the first screen only on a fresh start, starts the theme music, reloads preferences
     * and marks the app initialized, and only then starts the background worker. Because
     * initialize sets isInitialized, a later resume will take the partialResume path instead of
     * building a new SBGame.
     */
    public void create() {
        if (!isInitialized) {
            frame = 0;
            screen = new MaScreen(this);

            ((MaScreen)screen).finishIn = 6;
        }
        musicPlay("audio/trance-theme.ogg");

        reloadDefaultPrefs();


        initialize();
        // Sets the inherited frame-skip limit to 35; this runs after initialize on every call to
        // create.
        MAX_FRAME_SKIPS=35;

        Gdx.app.log("test","CreatingAsyncLoader");
        // A new worker replaces any earlier one each time create runs, and the reference is stored
        // before start so stopAsync can reach it at once.
        asyncTask = new AsyncThreadWorker(this, 0);
        asyncTask.start();

    }

    /**
     * Loads each sound file in turn, and before each load after the first it checks whether the
     * worker has been stopped. If so, it returns at once and leaves the remaining files unloaded.
     * When asyncTask is null the checks never trigger and every file is loaded. Adding a sound
     * means adding both the load call and the stop check next to it, so that stopping stays
     * prompt.
     */
    public void loadSounds() {

        // Returns before the first load if the worker was stopped before this method began.
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("pong.ogg");
        Gdx.app.log("test","loaded pong.ogg async");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("star.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("star2.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("blow0.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("blow1.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("blow2.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("blow3.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("bad.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("super3.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("super2.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }


        loadSound("super.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound( "trtr.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound( "select.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound( "wood.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("drums.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("crack.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("bomb.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("ice.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("laser.ogg");

        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("killbug.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }


        loadSound("attackbug.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }


        loadSound("s1.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("s2.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("s3.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("s4.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("sword2.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("rock.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("s5.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("s6.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("bam0.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("bam1.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("fan.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("melody.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("blip0.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        loadSound("blip1.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }
        loadSound("blip2.ogg");
        if (asyncTask != null && asyncTask.running == false) {
            return;
        }

        // Reached only when no stop check triggered, so this log line marks that every file above
        // was loaded.
        Gdx.app.log("test","All sounds loaded");
    }

    /**
     * Sets the inherited isInitialized flag that create and resume test.
     */
    public void initialize() {
        isInitialized = true;
    }


    /**
     * Forwards the pause to the current screen, if there is one.
     */
    public void pause() {
        if (screen != null) {
            screen.pause();

        }
    }

    /**
     * After a full restart, when isInitialized is false, it builds a new game screen through
     * resumeState. Otherwise the existing screen only gets partialResume, so its state is kept.
     */
    public void resume() {

        if (!isInitialized) {
            resumeState();
        } else {

            if (screen !=null ){
                screen.partialResume();
            }
        }
    }


    /**
     * Builds a new SBGame, lets it restore itself through resume, and only then installs it as the
     * current screen, replacing any previous screen without disposing it.
     */
    public void resumeState() {

        SBGame sh;
        sh = new SBGame(this);
        sh.resume();
        screen = sh;

    }

    /**
     * Renders through App, then checks whether the current screen has finished. It calls screen
     * without a null check, so a screen must exist before the first render.
     */
    public void render() {
        super.render();
        if (screen.isFinished()) {
            // Resets the frame counter before the next screen is chosen, so the new screen starts
            // counting from zero.
            frame = 0;

            String nextScreen = screen.next();

            // "start" disposes the finished screen and starts a new SBGame. "options" and any
            // other name leave the finished screen in place, so isFinished stays true and next()
            // is asked again on the next frame.
            if (nextScreen.equals("start")) {
                {
                    screen.dispose();
                    screen = null;
                    screen = new SBGame(this);
                    screen.resume();
                }
            } else if (nextScreen.equals("options")) {

            }
        }


    }


// ============================================================================================
// Translations



    public String gl( String what ) {
        // Maps an English UI string to the current locale by testing it against each known key. A
        // string with no match is returned unchanged. The tests are independent ifs rather than
        // else-ifs, so each test sees the result of the earlier ones, and a translated text equal
        // to a later key would be mapped a second time.
        String what2 = what;

        // Only one locale branch runs: "de", "es", "pt" and "pl" have their own tables, "en" has
        // none, and any other locale only maps "New Game" to "Start".
        if (locale.equals("de")) {
            if (what2.equals("New Game")) {what2="Spiel starten";}
            if (what2.equals("Continue")) {what2="Fortsetzen";}
            if (what2.equals("More games")) {what2="Mehr Spiele";}
            if (what2.equals("Exit")) {what2="Beenden";}
            if (what2.equals("Select Level")) {what2="Level w\u00e4hlen";}
            if (what2.equals("Sound: on")) {what2="Ger\u00e4uche: An";}
            if (what2.equals("Help")) {what2="Hilfe";}
            if (what2.equals("Sound: off")) {what2="Ger\u00e4usche: Aus";}
            if (what2.equals("Music: off")) {what2="Musik: Aus";}
            if (what2.equals("Music: on")) {what2="Musik: An";}
            if (what2.equals("Options")) {what2="Optionen";}
            if (what2.equals("Download")) {what2="Herunterladen";}
            if (what2.equals("Free ")) {what2="Sie befreien ";}
            if (what2.equals(" mines in ")) {what2=" Minen in ";}
            if (what2.equals(" shots to solve the level")) {what2=" Sch\u00fcsse, um das Level zu l\u00f6sen.";}
            if (what2.equals(" mines")) {what2=" Minen.";}
            if (what2.equals("Best score: ")) {what2="Beste:";}
            if (what2.equals("Max stars: ")) {what2="Sterne:";}

            if (what2.equals("Gravity is ON!")) {what2="Schwerkraft ist an!";}



            if (what2.equals("Your score: ")) {what2="Punktzahl: ";}
            if (what2.equals("Your best: ")) {what2="Beste: ";}
            if (what2.equals("Failure. :( Try again.")) {what2="Gescheitert :( Veruche es noch einmal.";}
            if (what2.equals("You detonated the bomb!")) {what2="Sie detonierten die Bombe!";}
            if (what2.equals("You ran out of bubbles!")) {what2="Kleine Blasen \u00fcbrig";}


            if (what2.equals("Remove Ads")) {what2="Werbung entfernen";}
            if (what2.equals("Help: on")) {what2="Hilfe: An";}
            if (what2.equals("Help: off")) {what2="Hilfe: Aus";}
            if (what2.equals("Power-Ups: on")) {what2="Power-Ups: An";}
            if (what2.equals("Power-Ups: off")) {what2="Power-Ups: Aus";}

            if (what2.equals("Save all astronauts!")) {what2="Rette alle Astronauten!";}
            if (what2.equals("Save all santas!")) {what2="Rette alle Weihnachtsm\u00e4nner!";}
            if (what2.equals("Select power-ups:")) {what2="Power-Up w\u00e4hlen:";}
            if (what2.equals("Select Power-Ups")) {what2="Power-Up w\u00e4hlen";}
            if (what2.equals("Unlock for ")) {what2="Entsperren f\u00fcr ";}
            if (what2.equals("stars?")) {what2="Sterne?";}
            if (what2.equals("Easy")) {what2="Leicht";}
            if (what2.equals("Very Hard")) {what2="Schwer!";}
            if (what2.equals("stars:")) {what2="Sterne:";}
            if (what2.equals("Store")) {what2="Speicher";}
            if (what2.equals("Episode ")) {what2="Folge ";}
            if (what2.equals("Episode")) {what2="Folge";}
            if (what2.equals(" stars ")) {what2=" Sterne ";}
            if (what2.equals("Remove ads (+50) $2")) {what2="Werbung entfernen (+50) $2";}
            if (what2.equals("Spawns with each move.")) {what2="Vermehren sich mit jedem Zug!";}
            if (what2.equals("Aims for your astronauts!")) {what2="Ziele auf deine Astronauten!";}
            if (what2.equals("Coming soon!")) {what2="Kommt bald!";}

            if (what2.equals("IFDONT")) {what2="Magst du keine in-app K\u00e4ufe? Deaktiviere die power-ups einfach in den Optionen.";}


            if (what2.equals("Hit the ARENA")) {what2="Triff die ARENA";}
            if (what2.equals("Abyss")) {what2="Abgrund";}
            if (what2.equals("Random")) {what2="Zufall";}

            if (what2.equals("Green Star")) {what2="Gr\u00fcner Stern";}

            if (what2.equals("Red System")) {what2="Rotes System";}
            if (what2.equals("Blue Giant")) {what2="Blauer Riese";}



            if (what2.equals("Levels in this episode are randomly generated. Hit replay button to play the same level again.")) {what2="Die Level werden zuf\u00e4llig generiert. Dr\u00fccke den replay Knof, um das selbe Level zu wiederholen";}


            if (what2.equals("Special:")) {what2="Spezial:";}
            if (what2.equals("NEW LEVELS: in Pixel & Random episodes")) {what2="NEUE LEVELS: in Pixel & Random Episoden";}


        } else if (locale.equals("es")) {
            if (what2.equals("New Game")) {what2="Nuevo Juego";}
            if (what2.equals("Continue")) {what2="Continuar";}
            if (what2.equals("More games")) {what2="M\u00e1s Juegos";}
            if (what2.equals("Exit")) {what2="Salir";}
            if (what2.equals("Select Level")) {what2="Seleccione el Nivel";}
            if (what2.equals("Sound: on")) {what2="Sonido: s\u00ed";}
            if (what2.equals("Sound: off")) {what2="Sonido: no";}
            if (what2.equals("Music: off")) {what2="M\u00fasica: no";}
            if (what2.equals("Music: on")) {what2="M\u00fasica: s\u00ed";}
            if (what2.equals("Options"))    {what2="Opciones";}
            if (what2.equals("Download"))    {what2="Descargar";}
            if (what2.equals("Free "))    {what2="Libre ";}
            if (what2.equals(" mines in "))    {what2=" minas en ";}
            if (what2.equals(" shots to solve the level"))    {what2=" disparos para resolver el nivel.";}
            if (what2.equals(" mines"))    {what2=" minas.";}
            if (what2.equals("Best score: ")) {what2="Mejor:";}
            if (what2.equals("Max stars: ")) {what2="Estrellas:";}

            if (what2.equals("Gravity is ON!")) {what2="Gravedad Encendida!";}


            if (what2.equals("Your score: ")) {what2="Puntaje: ";}
            if (what2.equals("Your best: ")) {what2="Mejor: ";}
            if (what2.equals("Failure. :( Try again.")) {what2="Fracas\u00f3 :( Vuelva a intentarlo.";}
            if (what2.equals("You detonated the bomb!")) {what2="Usted hizo detonar la bomba!";}
            if (what2.equals("You ran out of bubbles!")) {what2="Te quedaste sin burbujas!";}

            if (what2.equals("Remove Ads")) {what2="Eliminar anuncios";}
            if (what2.equals("Help: on")) {what2="Ayuda: s\u00ed";}
            if (what2.equals("Help: off")) {what2="Ayuda: no";}
            if (what2.equals("Power-Ups: on")) {what2="Power-ups: s\u00ed";}
            if (what2.equals("Power-Ups: off")) {what2="Power-ups: no";}

            if (what2.equals("Save all astronauts!")) {what2="Guarde todos los astronautas!";}
            if (what2.equals("Save all santas!")) {what2="Guarde todas los Pap\u00e1 Noel!";}
            if (what2.equals("Select power-ups:"))    {what2="Seleccione power-ups:";}
            if (what2.equals("Select Power-Ups"))    {what2="Seleccione power-ups";}
            if (what2.equals("Unlock for "))    {what2="Desbloqueo de ";}
            if (what2.equals("stars?"))    {what2="estrellas?";}
            if (what2.equals("Easy"))    {what2="F\u00e1cil";}
            if (what2.equals("Very Hard"))    {what2="Muy dif\u00edcil";}
            if (what2.equals("stars:"))    {what2="Estrellas:";}
            if (what2.equals("Store"))    {what2="Almac\u00e9n";}
            if (what2.equals("Episode ")) {what2="Episodio ";}
            if (what2.equals("Episode")) {what2="Episodio";}
            if (what2.equals(" stars "))    {what2=" Estrellas ";}
            if (what2.equals("Remove ads (+50) $2"))    {what2="Retire los anuncios (+50) $2";}
            if (what2.equals("Spawns with each move.")) {what2="Procrea con cada movimiento.";}
            if (what2.equals("Aims for your astronauts!"))    {what2="Objetivos para sus astronautas!";}
            if (what2.equals("Challenge mode")) {what2="Modo desaf\u00edo";}
            if (what2.equals("Normal mode")) {what2="Modo normal";}
            if (what2.equals("Challenge")) {what2="Desaf\u00edo";}
            if (what2.equals("Coming soon!")) {what2="Pr\u00f3ximamente!";}

            if (what2.equals("IFDONT")) {what2="\u00bfNo te gustan pagos? Apague power-ups en las Opciones.";}



            if (what2.equals("Hit the ARENA")) {what2="Golpea la ARENA";}
            if (what2.equals("Invasion")) {what2="Invasi\u00f3n";}
            if (what2.equals("Abyss"))    {what2="Abismo";}
            if (what2.equals("Random"))    {what2="Azar";}
            if (what2.equals("Green Star"))    {what2="Estrella Verde";}
            if (what2.equals("Puzzle"))    {what2="Rompecabezas";}
            if (what2.equals("Red System"))    {what2="Sistema de Red";}
            if (what2.equals("Blue Giant"))    {what2="Gigante azul";}


            if (what2.equals("Levels in this episode are randomly generated. Hit replay button to play the same level again.")) {what2="Los niveles en este episodio son generados aleatoriamente. Pulse el bot\u00f3n de reproducci\u00f3n para reproducir el mismo nivel de nuevo.";}


            if (what2.equals("Special:"))    {what2="Especial";}
            if (what2.equals("NEW LEVELS: in Pixel & Random episodes"))    {what2="NUEVOS NIVELES: en episodios Pixel & Azar";}

        } else if (locale.equals("pt")) {
            if (what2.equals("New Game"))    {what2="Nuevo Juego";}
            if (what2.equals("Continue"))    {what2="Continuar";}
            if (what2.equals("More games"))    {what2="Mais jogos";}
            if (what2.equals("Exit"))    {what2="Sa\u00edda";}
            if (what2.equals("Select Level"))    {what2="Selecionar N\u00edvel";}
            if (what2.equals("Sound: on"))    {what2="Som: sim";}
            if (what2.equals("Sound: off"))    {what2="Som: n\u00e3o";}
            if (what2.equals("Music: off"))    {what2="M\u00fasica: n\u00e3o";}
            if (what2.equals("Music: on"))    {what2="M\u00fasica: sim";}
            if (what2.equals("Options"))    {what2="Op\u00e7\u00f5es";}
            if (what2.equals("Download"))    {what2="Transferir";}
            if (what2.equals("Free "))    {what2="Livre ";}
            if (what2.equals(" mines in "))    {what2=" minas em ";}
            if (what2.equals(" shots to solve the level"))    {what2=" Tiros para resolver o n\u00edvel.";}
            if (what2.equals(" mines"))    {what2=" minas.";}
            if (what2.equals("Best score: ")) {what2="Melhor:";}
            if (what2.equals("Max stars: ")) {what2="Estrelas:";}

            if (what2.equals("Gravity is ON!")) {what2="Gravidade ON!";}


            if (what2.equals("Your score: ")) {what2="Pontua\u00e7\u00e3o: ";}
            if (what2.equals("Your best: ")) {what2="Melhor: ";}
            if (what2.equals("Failure. :( Try again.")) {what2="Falha. :( Tente novamente.";}
            if (what2.equals("You detonated the bomb!")) {what2="Voc\u0119 detonou a bomba!";}
            if (what2.equals("You ran out of bubbles!")) {what2="Voc\u00ea ficou sem bolhas!";}


            if (what2.equals("Remove Ads")) {what2="Remover An\u00fancios";}
            if (what2.equals("Help: on")) {what2="Socorro: sim";}
            if (what2.equals("Help: off")) {what2="Socorro: n\u00e3o";}
            if (what2.equals("Power-Ups: on")) {what2="Power-ups: sim";}
            if (what2.equals("Power-Ups: off")) {what2="Power-ups: n\u00e3o";}

            if (what2.equals("Save all astronauts!")) {what2="Salvar todos os astronautas!";}
            if (what2.equals("Save all santas!")) {what2="Salve todas as Papai Noel!";}
            if (what2.equals("Select power-ups:"))    {what2="Selecionar power-ups:";}
            if (what2.equals("Select Power-Ups"))    {what2="Selecionar power-ups";}
            if (what2.equals("Unlock for "))    {what2="Desbloquear para";}
            if (what2.equals("stars?"))    {what2="estrelas?";}
            if (what2.equals("Easy")) {what2="F\u00e1cil";}
            if (what2.equals("Very Hard")) {what2="Muito dif\u00edcil";}
            if (what2.equals("stars:"))    {what2="estrellas:";}
            if (what2.equals("Store"))    {what2="Loja";}
            if (what2.equals("Episode ")) {what2="Epis\u00f3dio ";}
            if (what2.equals("Episode"))    {what2="Epis\u00f3dio";}
            if (what2.equals(" stars "))    {what2=" Estrellas ";}
            if (what2.equals("Remove ads (+50) $2"))    {what2="Remover an\u00fancios (+50) $2";}
            if (what2.equals("Spawns with each move.")) {what2="Ele gera com cada movimento.";}
            if (what2.equals("Aims for your astronauts!")) {what2="Objetivos para seus astronautas!";}
            if (what2.equals("Challenge mode")) {what2="Modo desafio";}
            if (what2.equals("Normal mode")) {what2="Modo normal";}
            if (what2.equals("Challenge")) {what2="Desaf\u00edo";}
            if (what2.equals("Coming soon!")) {what2="Em breve!";}

            if (what2.equals("IFDONT")) {what2="N\u00e3o gostam de pagamentos no aplicativo, basta desligar power-ups em op\u00e7\u00f5es.";}



            if (what2.equals("Hit the ARENA")) {what2="Acertar a ARENA";}
            if (what2.equals("Invasion")) {what2="Invas\u00e3o";}
            if (what2.equals("Abyss")) {what2="Abismo";}
            if (what2.equals("Random")) {what2="Aleat\u00f3ria";}
            if (what2.equals("Green Star")) {what2="Estrela Verde";}
            if (what2.equals("Puzzle")) {what2="Enigma";}
            if (what2.equals("Red System")) {what2="Sistema Vermelho";}
            if (what2.equals("Blue Giant"))    {what2="Gigante azul";}

            if (what2.equals("Levels in this episode are randomly generated. Hit replay button to play the same level again.")) {what2="N\u00edveis neste epis\u00f3dio s\u00e3o gerados aleatoriamente. Pressione o bot\u00e3o de repeti\u00e7\u00e3o para reproduzir o mesmo n\u00edvel novamente.";}

            if (what2.equals("Special:"))    {what2="Especial";}
            if (what2.equals("NEW LEVELS: in Pixel & Random episodes"))    {what2="NUEVOS NIVELES: en episodios Pixel & Aleat\u00f3ria";}


        } else if (locale.equals("pl")) {
            // The Polish table is the largest and includes keys such as "Level", "Arena Mode" and
            // "Empty slot. Does nothing." that the other locales leave in English. "Level" is
            // listed twice; the second test matches nothing, because the first has already
            // replaced the text.
            if (what2.equals("New Game")) {what2="Nowa gra";}
            if (what2.equals("Continue")) {what2="Kontynuuj";}
            if (what2.equals("More games")) {what2="Nasze gry";}
            if (what2.equals("Help")) {what2="Pomoc";}
            if (what2.equals("Exit")) {what2="Wyjdz";}
            if (what2.equals("Select Level")) {what2="Wybierz poziom";}
            if (what2.equals("Sound: on")) {what2="Dzwiek: wlaczony";}
            if (what2.equals("Sound: off")) {what2="Dzwiek: wylaczony";}
            if (what2.equals("Music: off")) {what2="Muzyka: wylaczona";}
            if (what2.equals("Music: on")) {what2="Muzyka: wlaczona";}
            if (what2.equals("Options"))    {what2="Ustawienia";}
            if (what2.equals("Download"))    {what2="Pobierz";}
            if (what2.equals("Level"))    {what2="Poziom";}
            if (what2.equals("Level "))    {what2="Poziom ";}
            if (what2.equals("Free ")) {what2="Uwolnij ";}
            if (what2.equals(" mines in "))    {what2=" min w ";}
            if (what2.equals(" shots to solve the level"))    {what2=" strzalow, aby wygrac.";}
            if (what2.equals(" mines"))    {what2=" min.";}
            if (what2.equals("Hexagonal stacking."))    {what2="Ukladanie heksagonalne.";}
            if (what2.equals("Best score: "))    {what2="Rekord:";}
            if (what2.equals("Max stars: "))    {what2="Gwiazd:";}
            if (what2.equals("Hexagonal & vertical.")) {what2="Ukladanie hexagonalne i w pionie.";}


            if (what2.equals("Gravity is ON!")) {what2="Grawitacja wlaczona!";}
            if (what2.equals("Wobbly mode is ON!")) {what2="Tryb trzesacy!";}
            if (what2.equals("Free stacking!"))    {what2="Dowolne uk\u0142adanie.";}
            if (what2.equals("Level"))    {what2="Poziom";}

            if (what2.equals("Your score: ")) {what2="Wynik: ";}
            if (what2.equals("Your best: ")) {what2="Najlepszy: ";}
            if (what2.equals("Failure. :( Try again.")) {what2="Porazka. :(";}
            if (what2.equals("You detonated the bomb!")) {what2="Wysadziles bombe!";}
            if (what2.equals("You ran out of bubbles!")) {what2="Skonczyly ci sie kulki!";}

            if (what2.equals("Remove Ads")) {what2="Usu\u0144 reklamy";}
            if (what2.equals("Help: on")) {what2="Pomoc: w\u0142\u0105czona";}
            if (what2.equals("Help: off")) {what2="Pomoc: wy\u0142\u0105czona";}
            if (what2.equals("Power-Ups: on")) {what2="Power-upy: w\u0142\u0105czone";}
            if (what2.equals("Power-Ups: off")) {what2="Power-upy: wy\u0142\u0105czone";}

            if (what2.equals("Save all astronauts!")) {what2="Uratuj wszystkich kosmonaut\u00f3w!";}
            if (what2.equals("Save all santas!")) {what2="Uratuj wszystkich miko\u0142aj\u00f3w!";}
            if (what2.equals("Select power-ups:"))    {what2="Wybierz do\u0142adowania:";}
            if (what2.equals("Select Power-Ups"))    {what2="Wybierz Do\u0142adowania";}
            if (what2.equals("Unlock for ")) {what2="Odblokuj za ";}
            if (what2.equals("stars?")) {what2="gwiazd?";}
            if (what2.equals("Easy")) {what2="\u0141atwy";}
            if (what2.equals("Very Hard")) {what2="Trudny!";}
            if (what2.equals("stars:"))    {what2="gwiazd:";}
            if (what2.equals("Store"))    {what2="Sklep";}
            if (what2.equals("Episode ")) {what2="Epizod ";}
            if (what2.equals(" stars "))    {what2=" gwiazd ";}
            if (what2.equals("Remove ads (+50) $2")) {what2="Usu\u0144 reklamy (+50) $2";}
            if (what2.equals("Spawns with each move.")) {what2="Powiela si\u0119 co ka\u017cdy ruch!";}
            if (what2.equals("Aims for your astronauts!")) {what2="Celuje w kosmonaut\u00f3w!";}
            if (what2.equals("Spawns when no bubbles removed."))    {what2="Powiela si\u0119 gdy brak str\u0105ce\u0144!";}
            if (what2.equals("Challenge mode")) {what2="Tryb Wyzwania";}
            if (what2.equals("Normal mode")) {what2="Tryb Normalny";}
            if (what2.equals("Challenge")) {what2="Wyzwanie";}
            if (what2.equals("Coming soon!")) {what2="Ju\u017c nied\u0142ugo!";}


            if (what2.equals("IFDONT")) {what2="Nie lubisz p\u0142atno\u015bci w aplikacji? Po prostu wy\u0142\u0105cz power-upy w opcjach!";}
            if (what2.equals("Get BRIK"))  {what2="Pobierz BRIK";}



            if (what2.equals("Hit the ARENA")) {what2="Na AREN\u0118";}
            if (what2.equals("Invasion")) {what2="Inwazja";}
            if (what2.equals("Abyss"))    {what2="Otchla\u0144";}
            if (what2.equals("Random")) {what2="Losowe";}
            if (what2.equals("Green Star")) {what2="Ziel. Gwiazda";}
            if (what2.equals("Puzzle"))    {what2="Puzzle";}
            if (what2.equals("Red System")) {what2="Czerw. System";}
            if (what2.equals("Blue Giant")) {what2="Nieb. Gigant";}


            if (what2.equals("Arena Mode"))    {what2="Tryb Areny";}
            if (what2.equals("Normal Mode"))    {what2="Tryb Normalny";}
            if (what2.equals("Challenge Mode")) {what2="Tryb Wyzwania";}
            if (what2.equals("Randomize new level?")) {what2="Wylosowa\u0107 nowy poziom?";}
            if (what2.equals("Currently selected:")) {what2="Aktualnie wybrane:";}

            if (what2.equals("Select power-up:")) {what2="Wybierz power-up:";}
            if (what2.equals("Empty slot. Does nothing."))    {what2="Pusty slot, nie robi nic.";}


            if (what2.equals("Levels in this episode are randomly generated. Hit replay button to play the same level again.")) {what2="Poziomy w tym epizodzie s\u0105 generowane losowo. Naci\u015bnij przycisk powt\u00f3rzenia, aby zagra\u0107 ten sam poziom ponownie.";}


             if (what2.equals("Special:"))    {what2="Specjalny:";}
            if (what2.equals("NEW LEVELS: in Pixel & Random episodes"))    {what2="NUEVOS POZIOMY: w epizodach Pixel i Random";}
        } else if (locale.equals("en")) {

        } else {
            // Locales that are neither "en" nor one of the four translated ones get "Start" for
            // "New Game" and English for every other key.
            if (what2.equals("New Game"))    {what2="Start";}
        }

        // These mappings run for every locale. In a translated locale "More games" and "IFDONT"
        // were already replaced above, so only "en" and unlisted locales get the English text
        // here.
        if (what2.equals("More games"))    {what2="Our games";}
        if (what2.equals("IFDONT")) {what2="Don't like in-app payments? Just turn off power-ups in options.";}

        // Keys that start with an underscore are handled only here, so every locale shows the same
        // English purchase labels.
        if (what2.equals("_REMOVEADS")) {what2="Remove ads (+500) $2";}
        if (what2.equals("_$2")) {what2="+500 stars $2";}
        if (what2.equals("_$3")) {what2="+1,000 stars $3";}
        if (what2.equals("_$5")) {what2="+2,500 stars $5";}
        if (what2.equals("_$10")) {what2="+6,000 stars $10";}
        if (what2.equals("_$20")) {what2="+15,000 stars $20";}
        if (what2.equals("_$50")) {what2="+50,000 stars $50";}
        if (what2.equals("_$100")) {what2="+150,000 stars $100";}
        if (what2.equals("_$200")) {what2="+500,000 stars $200";}




        // Returns the mapped text, or the input itself when no key matched.
        return what2;
    }


}
