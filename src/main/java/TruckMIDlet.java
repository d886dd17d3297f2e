import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Owns the screens, user preferences, level progress and best times, which are kept in a single
 * record-store record.
 */
public class TruckMIDlet extends MIDlet {

    /** Root game display. */
    private GameScreen game;

    /** Screens used in the main menu. */
    private MenuCanvas menu;

    /** Best time of each level, 0 if not recorded yet. */
    public long[] bestTimes;

    /**
     *  Stores the later level reached by the player.
     */
    public int level = 1;

    /**
     *  Determines if user is playing only entered levels, or current level.
     */
    public boolean bestTimeMode = false;

    /**
     *  Refers to the selected level to play in best time mode.
     */
    public int selectedLevel = 1;

    /** Stores sound preference of user.*/
    public boolean soundOn = true;
    
    /** Stores vibration preference of user.*/
    public boolean vibrationOn = true;

    /** background music of game.*/
    public Player music;

    public TruckMIDlet() {

        // GameScreen's constructor calls resetLevel, which reads level and bestTimeMode. bestTimes
        // is not allocated yet, which works only because bestTimeMode starts false.
        game = new GameScreen(this);
        menu = new MenuCanvas(this);

        // One entry per level, 5 levels, indexed by level-1.
        bestTimes = new long[5];
        loadRecords();

        // get background music from jar file:
        try {
            // music stays null if the resource cannot be played; playMusic and stopMusic check for
            // that.
            music = Manager.createPlayer(
                        this.getClass().getResourceAsStream("/music.mid"),
                        "audio/midi");
        } catch (IOException e) {
        } catch (MediaException e) {
        }

    } // TruckMIDLet constructor.

    final public void startApp() {

        // The current displayable is null only on the first start, which shows the splash. On
        // later starts the screen that was paused is restarted.
        Displayable disp = Display.getDisplay(this).getCurrent();

        // the first time it's shown the title image:
        if (disp == null) {
            // start playing background music:
            playMusic();
            // show a title screen:
            showTitle();
        } else {
            if (disp == game) {
                game.startThread();
            }
            if (disp == menu) {
                // start playing background music:
                playMusic();
                menu.start();
            }
            // put the app on foreground:
            Display.getDisplay(this).setCurrent(disp);
        }

    } // startApp method.

    final public void pauseApp() {

        Displayable disp = Display.getDisplay(this).getCurrent();

        // Stopping the loop also freezes the game timer while the app is paused.
        if (disp == game) {
            game.stopThread();
        }
        if (disp == menu) {
            menu.stop();
        }
        // stop playing background music:
        stopMusic();

    } // pauseApp method.

    final public void destroyApp(boolean unconditional) {

        // when app is destroyed, stop threads:
        if (game != null)
            game.stopThread();

        if (menu != null)
            menu.stop();

    } // destroyApp method.

    /** Shows a presplash title screen.*/
    private void showTitle() {

        Display.getDisplay(this).setCurrent(new SplashCanvas(this));

    } // showTitle method.

    /** Refers to the Return button. */
    final void returnToMenu() {

        showMainMenu();

    } // returnToMenu method.

    /**
     *  If the menu is not the current displayable object,
     *  it sets the menu as the current displayable object
     *  and starts it.
     */
    private void switchToMenu() {

        // Avoids restarting the menu when it is already showing.
        if (Display.getDisplay(this).getCurrent() != menu) {
            Display.getDisplay(this).setCurrent(menu);
            menu.start();
        }

    } // switchToMenu method.

    /**
     *  Refers to the Main Menu command.
     *  Shows the initial/main menu.
     */
    final void showMainMenu() {

        // start playing background music:
        playMusic();
        // Returning to the main menu always leaves best-time mode.
        bestTimeMode = false;

        // show main menu and switch to it:
        if (level > 1) {
            menu.showMainMenu("Main menu");
        } else {
            menu.showNewGameMenu("Main menu");
        }
        switchToMenu();

    } // showMainMenu method.

    /**
     *  Refers to the Game Menu command.
     *  Shows the menu shown when the Game is Paused.
     */
    final void showGameMenu() {

        menu.showPauseMenu("Game menu");
        switchToMenu();

    } // showGameMenu method.

    /** Shows the retry menu.*/
    final void showRetryMenu() {
        menu.showRetryMenu("Game menu");
        switchToMenu();
    } // showRetryMenu.

    final void nextLevel() {
        // After level 5, progress wraps back to level 1.
        level++;
        if (level > 5) {
          menu.showBackMenu("All levels done!");
          level = 1;
        } else {
          menu.showNextLevelMenu("Next Level");
        }
        switchToMenu();
    } // nextLevel method.

    /**
     *  Resets the current level and starts playing it.
     */
    final void startGame() {

        game.resetLevel();
        Display.getDisplay(this).setCurrent(game);
        // start game execution:
        game.startThread();

    } // startGame method.
    
    final void startNewGame() {
        // Must be set before resetLevel, which loads midlet.level.
        level = 1;
        game.resetLevel();
        Display.getDisplay(this).setCurrent(game);
        // start game execution:
        game.startThread();
    } // startNewGame method.
    
    final void startLevel() {
        game.resetLevel();
        Display.getDisplay(this).setCurrent(game);
        // start game execution:
        game.startThread();
    } // startLevel method.

    final void resumeLevel() {
        // No reset: the level state is kept, and startThread resumes the timer.
        Display.getDisplay(this).setCurrent(game);
        // start game execution:
        game.startThread();
    } // resumeLevel method.

    /** Refers to the Best Times menu.*/
    final void showBestTimes() {
        int nEntered = 5;
        // Counts down, so the last assignment comes from the lowest unrecorded level. For example,
        // {40,55,0,30,0} gives 2.
        for ( int i = 5 ; i > 0 ; i--) {
            if (bestTimes[i-1] == 0)
                nEntered = i - 1;
        }
        menu.showBestTimes("Best times", nEntered, bestTimes);
    } // showBestTimes method.

    final void showBestTimesInfo() {
        int nEntered = 5;

        for ( int i = 5 ; i > 0 ; i--) {
            if (bestTimes[i-1] == 0)
                nEntered = i - 1;
        }

        String str;
        if (nEntered == 0) {
            str = "Still not available";
        } else {
            str = "Hit best times";
        }
        menu.showLevelSelect(str, nEntered);
        switchToMenu();
    } // showBestTimesInfo method.

    final void playBestTime (int level) {
        bestTimeMode = true;
        selectedLevel = level;
        game.resetLevel();
        Display.getDisplay(this).setCurrent(game);
        // start game execution:
        game.startThread();
    } // playBestTime method.

    /** Refers to the Instructions menu.*/
    final void showInstructions() {

        menu.showInstructions("Instructions");
        switchToMenu();

    } // showInstructions method.

    /** Refers to the About menu.*/
    final void showAbout() {

        menu.showAbout("About");
        switchToMenu();

    } // showAbout method.

    /** Refers to the Options menu.*/
    final void showOptions() {

        menu.showOptions("Options", soundOn, vibrationOn);
        switchToMenu();

    } // showOptions method.

    /** Vibrates the device for the given milliseconds.*/
    final void vibrate(int msec) {

        // vibrate:
        Display.getDisplay(this).vibrate(msec);

    } // vibrate method.

    /** Enables or disables sound in the game.*/
    final void setSoundEnabled(boolean value) {

        soundOn = value;
        if (soundOn) {
            playMusic();
        } else {
            stopMusic();
        }

    } // setSoundEnabled method.

  /** Plays the background music.*/
  private void playMusic () {

    try {
        // setLoopCount is allowed only while the player is not started, which the state check
        // guarantees; -1 makes the music loop indefinitely.
        if ((music != null) && (music.getState() != Player.STARTED) && soundOn) {
            music.setLoopCount(-1);
            music.start();
        }
    } catch (MediaException e) {}

  } // playMusic method.

  /** Stops playing the background music.*/
  final void stopMusic () {

    try {
        if ((music != null) && (music.getState() == Player.STARTED)) {
            music.stop();
        }
    } catch (MediaException e) {}

  } // stopMusic method.

  final void recordBestTime ( int level, long time) {

    // 0 means no record, so any time fills it; otherwise only a strictly lower time replaces it. A
    // stored 0 s still reads as no record.
    if ((bestTimes[level-1] > time) || (bestTimes[level-1] == 0)) {
        bestTimes[level-1] = time;
    }

  } // recordBestTime method.

  final void exitApp() {
    
    // Saved before notifyDestroyed, after which the MIDlet may be gone.
    saveRecords();
    destroyApp(false);
    notifyDestroyed();

  } // exitApp method.

  /** Load an image given the file name (path to the jar archive).*/
  static Image loadImage (String path) {

	Image img = null;

        try {
            img = Image.createImage(path);
	} catch (IOException e) {}

	return img;

  } // loadImage method.

  /**
   * The record layout is int level, boolean sound, boolean vibration, then 5 longs (46 bytes), in
   * the same order as saveRecords. On a read error, fields read so far keep their new values.
   */
  private void loadRecords () {
    
      RecordStore recordStore = null;
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;
      
      try {
          // get only the first record:
          byte[] data = null;
          recordStore = RecordStore.openRecordStore("BESTTIMES", true);
          
          if (recordStore.getNumRecords() == 0) {
              // default preference values:
              level = 1;
              for (int i = 1; i <= 5; i++) {
                  bestTimes[i - 1] = 0;
              }
          }
          else {
            // The only record, created by the first save, which receives id 1 in a new store.
            data = recordStore.getRecord(1);
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);  
            
            // read levels played:
            level = dis.readInt();
            // read user preferences:
            soundOn = dis.readBoolean();
            vibrationOn = dis.readBoolean();
            // read best times:
            for (int i = 1 ; i <= 5; i++) {
                bestTimes[i-1] = dis.readLong();
            }
          }
      } catch (IOException e) {
      } catch (RecordStoreException e) {
      } finally {
	  if (dis != null) {
	      try {
                  dis.close();
	      } catch (IOException e) {}
	  }
          if (bais != null) {
	      try {
                  bais.close();
	      } catch (IOException e) {}
	  }
	  if (recordStore != null) {
	      try {                  
	          recordStore.closeRecordStore();
	      } catch (RecordStoreException e) {}
	  }
	}
  
  } // loadRecords method.

  private void saveRecords () {

    RecordStore recordStore = null;
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;

    try {
	// always write only in the first record:
	recordStore = RecordStore.openRecordStore("BESTTIMES", true);
        
	// write user prefernces into the byte array:
	baos = new ByteArrayOutputStream();
	dos = new DataOutputStream(baos);
        
        // write levels played:
        dos.writeInt(level);
        // write user preferences:
	dos.writeBoolean(soundOn);
        dos.writeBoolean(vibrationOn);
        // write best times:
        for (int i = 1 ; i <= 5; i++) {
            dos.writeLong(bestTimes[i-1]);
        }

	// get the byte array to write into the record store:
	byte[] data = baos.toByteArray();

	// write the byte array into the record store:
	if (recordStore.getNumRecords() == 0) {
            recordStore.addRecord(data, 0, data.length);
        } else {
            recordStore.setRecord(1, data, 0, data.length);
        }
    } catch (IOException e) {
    } catch (RecordStoreException e) {
    } finally {
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException e) {}
        }
        if (baos != null) {
            try {
                baos.close();
            } catch (IOException e) {}
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {}
        }
    }

  } // saveRecords method.


} // TruckMIDlet class.
