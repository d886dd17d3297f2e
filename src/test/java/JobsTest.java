/*
 * Drives the emulated MIDlet through each job a player can do, from the splash and menus to play,
 * options, saved state and host pauses, and checks the outcome through reflected fields and
 * rendered pixels. Every test starts the MIDlet through startMenu, then steps through menus with
 * choose and hold, which send key presses and poll the current displayable until it shows the
 * expected state. screen renders a canvas off-screen so that pixels can count a colour, and after
 * each test the base class destroys the MIDlet if it is still running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** One test a job, through the running MIDlet. */
public class JobsTest extends MidletTestBase
{
    /** The canvas's pixels, row by row. */
    static int[] screen(GameCanvas canvas)
    {
        // Painting into a mutable Image of the canvas's own size gives a frame that getRGB can
        // read back, with scanlength equal to the width, so pixel (x, y) lands at index y * width
        // + x.
        int width = canvas.getWidth(), height = canvas.getHeight();
        Image screen = Image.createImage(width, height);
        canvas.paint(screen.getGraphics());
        int[] pixels = new int[width * height];
        screen.getRGB(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** Counts the pixels of a colour on the canvas. */
    static int pixels(GameCanvas canvas, int colour)
    {
        int count = 0;
        for (int pixel : screen(canvas))
        {
            // getRGB returns ARGB, so the alpha byte is masked off and colour is given as
            // 0xRRGGBB; for example, 0xFF909090 counts as 0x909090.
            count += (pixel & 0xFFFFFF) == colour ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startShowsSplashThenMainMenuWithMusic() throws Exception
    {
        MenuCanvas menu = startMenu();
        // The order matters, because choose presses DOWN until selectedIndex reaches the label's
        // position in this list.
        assertEquals(Arrays.asList("New game", "Show best times", "Hit best times", "Options", "Instructions", "About", "Quit"), items(menu));
        assertEquals(Player.STARTED, midlet.music.getState());
        // the title and the selected item are drawn in the title colour
        waitFor("title colour drawn", () -> pixels(menu, 0xFFFF00) > 50);
    }

    @Test
    public void newGameDrivesAndCountsDown() throws Exception
    {
        choose(startMenu(), "New game");
        GameScreen game = game();
        // This is level 1's time limit, the same as the first entry of the limits checked in
        // RulesTest.
        assertEquals(150, timeRemaining(game));
        int x = truck(game).getHitchX();
        hold(UP, 1000);
        // Accelerating for a second moves the hitch to larger x.
        assertTrue(truck(game).getHitchX() > x);
        // The countdown ticks once a second, so the value is polled rather than read once.
        waitFor("149 s left", () -> timeRemaining(game) == 149);
        // the map's right edge is drawn, the map centred as the truck on it
        LevelLayer level = game.level;
        // The map is centred horizontally, so for a 300-pixel-wide canvas and a 264-pixel-wide map
        // the left column is 18 and the right column is (300 + 264) / 2 - 1 = 281.
        int right = (game.getWidth() + level.getPixelWidth()) / 2 - 1;
        // The index picks the row at half the map's pixel height, counted from the top of the
        // screen, in column right.
        waitFor("map edge", () -> (screen(game)[game.getWidth() * level.getPixelHeight() / 2 + right] & 0xFFFFFF) == 0x909090);
    }

    @Test
    public void pauseMenuResumesRestartsAndLeaves() throws Exception
    {
        choose(startMenu(), "New game");
        GameScreen game = game();
        int x = truck(game).getHitchX();
        hold(UP, 1000);
        hold(SOFT);
        MenuCanvas menu = menu("Game menu");
        assertEquals(Arrays.asList("Resume game", "Restart level", "Main menu"), items(menu));
        // The remaining time is taken before two seconds on the menu; after resuming, it may have
        // dropped by at most one second, so the clock stood still while paused.
        long left = timeRemaining(game);
        Thread.sleep(2000);
        choose(menu, "Resume game");
        waitFor("game", () -> current() == game);
        // This gives the game a few frames to run after resuming.
        Thread.sleep(300);
        assertTrue(left + " then " + timeRemaining(game), timeRemaining(game) <= left && timeRemaining(game) >= left - 1);

        hold(SOFT);
        choose(menu("Game menu"), "Restart level");
        // Restarting restores both the full 150 seconds and the hitch x saved before the truck
        // first moved.
        waitFor("truck back at its start with full time", () -> current() == game && timeRemaining(game) == 150 && truck(game).getHitchX() == x);

        hold(SOFT);
        choose(menu("Game menu"), "Main menu");
        menu("Main menu");
    }

    @Test
    public void damageEndsTheLevel() throws Exception
    {
        choose(startMenu(), "New game");
        GameScreen game = game();
        // reverse into the yard's wall
        display().keyPressed(DOWN);
        waitFor("game over", () -> (Boolean) get(game, "finished"));
        display().keyReleased(DOWN);
        // The level ends exactly when the collision ratio reaches 1.
        assertEquals(1.0, truck(game).getCollisionRatio(), 0);
        hold(SOFT);
        // Once the level is finished, the game menu no longer offers Resume game.
        assertEquals(Arrays.asList("Restart level", "Main menu"), items(menu("Game menu")));
    }

    @Test
    public void nextLevelPlaysLevelTwoAndEndsAfterFive() throws Exception
    {
        startMenu();
        // Calling nextLevel directly skips playing level 1.
        midlet.nextLevel();
        choose(menu("Next Level"), "Start next level");
        GameScreen game = game();
        assertEquals(2, midlet.level);
        assertEquals(1, game.level.startSide); // only level 2 starts on the right
        // The game's thread is stopped before level is set to 5, so that game no longer runs.
        game.stopThread();
        midlet.level = 5;
        midlet.nextLevel();
        // After level 5, nextLevel shows the closing menu and sets level back to 1.
        assertEquals(Arrays.asList("Main menu"), items(menu("All levels done!")));
        assertEquals(1, midlet.level);
    }

    @Test
    public void continueGamePlaysTheLevelReached() throws Exception
    {
        MenuCanvas menu = startMenu();
        midlet.level = 3;
        midlet.showMainMenu();
        // With level 3 reached, the rebuilt main menu's first item reads Continue game instead of
        // New game.
        waitFor("Continue game", () -> items(menu).get(0).equals("Continue game"));
        choose(menu, "Continue game");
        assertEquals(5, game().level.playerTile); // level 3's dock
    }

    @Test
    public void showBestTimesListsRecordedSeconds() throws Exception
    {
        MenuCanvas menu = startMenu();
        choose(menu, "Show best times");
        // With no times recorded, the screen shows a single placeholder line, and FIRE leaves it.
        assertEquals(Arrays.asList("Still not available EOS"), items(menu("Best times")));
        hold(FIRE);
        menu("Main menu");
        midlet.recordBestTime(1, 40);
        midlet.recordBestTime(2, 55);
        choose(menu, "Show best times");
        // Each recorded level gets one line, with its time in seconds.
        assertEquals(Arrays.asList("Level 1: 40 sec EOS", "Level 2: 55 sec EOS"), items(menu("Best times")));
    }

    @Test
    public void hitBestTimesPlaysALevelAgainstItsBestTime() throws Exception
    {
        MenuCanvas menu = startMenu();
        midlet.recordBestTime(1, 40);
        midlet.recordBestTime(2, 55);
        choose(menu, "Hit best times");
        // Only levels that have a recorded time are offered, followed by Main menu.
        assertEquals(Arrays.asList("Level1", "Level2", "Main menu"), items(menu("Hit best times")));
        choose(menu, "Level2");
        GameScreen game = game();
        assertTrue(midlet.bestTimeMode);
        assertEquals(1, game.level.startSide);
        // The level's time limit is replaced by its best time, 55 rather than level 2's usual 100.
        assertEquals(55, timeRemaining(game));
    }

    @Test
    public void optionsSwitchMusicAndVibration() throws Exception
    {
        MenuCanvas menu = startMenu();
        choose(menu, "Options");
        assertEquals(Arrays.asList("Music: on", "Vibration: on", "Main menu"), items(menu("Options")));
        // Each option's label shows its current state, so choosing "Music: on" stops the music and
        // relabels the item "Music: off".
        choose(menu, "Music: on");
        assertNotEquals(Player.STARTED, midlet.music.getState());
        choose(menu, "Music: off");
        assertEquals(Player.STARTED, midlet.music.getState());
        choose(menu, "Vibration: on");
        assertFalse(midlet.vibrationOn);

        // count the phone's vibrations
        Device phone = DeviceFactory.getDevice();
        int[] vibrations = { 0 };
        // The emulator's device is wrapped in a proxy that counts vibrate calls and forwards every
        // call to the wrapped device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, (proxy, method, args) ->
        {
            vibrations[0] += method.getName().equals("vibrate") ? 1 : 0;
            return method.invoke(phone, args);
        }));
        choose(menu, "Main menu");
        choose(menu("Main menu"), "New game");
        GameScreen game = game();
        display().keyPressed(DOWN);
        // Collisions happen while vibration is off, and none of them vibrate.
        waitFor("collisions", () -> truck(game).getCollisionRatio() > 0.3);
        assertEquals(0, vibrations[0]);
        // Switching vibration on during play makes the next collisions vibrate.
        midlet.vibrationOn = true;
        waitFor("vibration", () -> vibrations[0] > 0);
        display().keyReleased(DOWN);
    }

    @Test
    public void instructionsScrollToTheEndAndAboutReturns() throws Exception
    {
        MenuCanvas menu = startMenu();
        choose(menu, "Instructions");
        menu("Instructions");
        display().keyPressed(DOWN);
        // maxScroll > 0 requires text longer than the screen, so reaching it shows the scroll
        // actually moved to the end.
        waitFor("end of the text", () -> (Integer) get(menu, "maxScroll") > 0 && (Integer) get(menu, "scrollOffset") >= (Integer) get(menu, "maxScroll"));
        display().keyReleased(DOWN);
        hold(FIRE);
        choose(menu("Main menu"), "About");
        assertEquals("(c) Alex Example EOS", items(menu("About")).get(0));
        hold(FIRE);
        menu("Main menu");
    }

    @Test
    public void scrollModeMovesTheViewpoint() throws Exception
    {
        choose(startMenu(), "New game");
        GameScreen game = game();
        // STAR enters scroll mode, in which RIGHT moves the viewpoint (steerX) while the truck's
        // steering stays at 0.
        hold(STAR);
        hold(RIGHT, 500);
        assertTrue((Integer) get(game, "steerX") > 0);
        assertEquals(0, truck(game).getSteerRatio(), 0);
        hold(FIRE);
        // FIRE recentres the viewpoint, and after POUND, RIGHT steers the truck again.
        assertEquals(0, get(game, "steerX"));
        hold(POUND);
        hold(RIGHT, 500);
        assertTrue(truck(game).getSteerRatio() > 0);
    }

    @Test
    public void quitSavesWhatANewMidletLoads() throws Exception
    {
        // "--rms file" stores record stores as files under the temporary user.home set by the base
        // class, so a second MIDlet started in this JVM reads what the first one saved.
        MenuCanvas menu = startMenu("--rms", "file");
        midlet.level = 3;
        midlet.vibrationOn = false;
        midlet.recordBestTime(1, 42);
        choose(menu, "Options");
        choose(menu("Options"), "Music: on");
        choose(menu, "Main menu");
        // The reference is kept because start replaces midlet.
        TruckMIDlet quit = midlet;
        choose(menu("Main menu"), "Quit");
        // Quitting is complete once the bridge's current MIDlet is no longer this one.
        waitFor("quit", () -> MIDletBridge.getCurrentMIDlet() != quit);

        start("--rms", "file");
        assertNotEquals(quit, midlet);
        assertEquals(3, midlet.level);
        assertFalse(midlet.soundOn);
        assertFalse(midlet.vibrationOn);
        // bestTimes holds one entry for each of the five levels, with 0 where no time was
        // recorded.
        assertEquals(Arrays.asList(42L, 0L, 0L, 0L, 0L).toString(), Arrays.toString(midlet.bestTimes));
    }

    @Test
    public void hostPauseStopsLoopsAndMusic() throws Exception
    {
        MenuCanvas menu = startMenu();
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        // A host pause clears the menu's loop and stops the music, and startApp brings both back.
        host.pauseApp();
        assertNull(get(menu, "gameloop"));
        assertNotEquals(Player.STARTED, midlet.music.getState());
        host.startApp();
        assertNotNull(get(menu, "gameloop"));
        assertEquals(Player.STARTED, midlet.music.getState());

        choose(menu, "New game");
        GameScreen game = game();
        host.pauseApp();
        assertNull(get(game, "gameThread"));
        host.startApp();
        assertNotNull(get(game, "gameThread"));

        // without a music player, as when music.mid can't be played
        midlet.music = null;
        host.pauseApp();
        host.startApp();
        midlet.setSoundEnabled(true);
    }
}
