import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

/**
 * Game canvas that runs its own loop thread. Each frame updates the state, paints the off-screen
 * buffer and flushes it, aiming for one frame per 100 ms.
 */
final class GameScreen extends GameCanvas implements Runnable {

  /** Refers to the MIDlet for this game. */
  private final TruckMIDlet midlet;

  /** The main box representing the level's area. */
  public final LevelLayer level;

  /** A layer representing the trailer. */
  private final Trailer truck;

  /** LayerManager for the levels's area. */
  private final LayerManager layers;

  /** Various helpers. */
  private final Graphics graphics;
  private final Font font;    // the game font.

  /**
   *  Game timer; elapsedSeconds contains the seconds elapsed since
   *  startMillis; startMillis is virtual time when timer started.
   */
  private long elapsedMillis, startMillis, elapsedSeconds;
  private long timeLimit,timeRemaining;
  private boolean finished;

  /** Used to blink texts that are about to have a value of zero. */
  private int blinkCounter;

  /** Used to simulate truck steering. */
  private int steerX, steerY, maxSteer;

  /**
   *  Get input from arrow keys (false) or from
   *  steering system (true).
   */
  private boolean steerMode;

  /** Eye meant for truck steering simulation.*/
  private Image eyeImage;

  /** Refers to the current level number being played. */
  private int levelNumber;

  /**
   *  Counter used to vibrate only every fourth frame of a collision.
   */
  private int vibrateTick;

  /**
   *   The main thread for the game's loop.
   */
  private volatile Thread gameThread = null;

    /** Stores the game action of the currently pressed key. */
    private int keyAction = 0;
  private boolean ready = false;

  /** X position of the full damage label. */
  private int damageLabelX;

  GameScreen(TruckMIDlet midlet) {
    super(false); // key events are not suppressed.

    this.midlet = midlet;

    this.setFullScreenMode(true);

    graphics = getGraphics();
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    graphics.setFont(font);

    // initialize some draw parameters:
    damageLabelX = Math.max(0, getWidth()/4
            - font.stringWidth("damage:" + 100 + "%")/2);
    
    // loadImage returns null if the image cannot be read.
    eyeImage = TruckMIDlet.loadImage("/eye2.png");

    // create the LayerManager and the layers in the game:  
    layers = new LayerManager();

    // create the level layer:
    level = new LevelLayer();

    // create the truck layer:
    truck = new Trailer(this);

    // append the layers to the layer manager:
    layers.append(level);
    
    // build the level and the trailer:
    resetLevel();

  } // constructor.

  /**
   *  Called when an arrow key is pressed, as well as the game actions
   *  of certain phone keys.
   */
  public final void keyPressed(int keyCode) {

    // Keys are ignored until the loop has flushed at least one frame after resetLevel, so input
    // from the menu cannot leak into a fresh level.
    if (ready) {

        // convert to game action codes later:
        keyAction = this.getGameAction(keyCode);

        // Star switches the arrows to moving the eye offset, pound switches them back to driving
        // the truck.
        if ((keyCode == Canvas.KEY_POUND) || (keyCode == Canvas.KEY_STAR)) {
            // change to another game mode:
            if (keyCode == Canvas.KEY_STAR) {
                steerMode = true;
            } else {
                steerMode = false;
            }
        }

        // stop the game and show the menu:
        if ((keyCode == -1)
                || (keyCode == -4)) {

            // Stopping first freezes elapsedMillis, so a later resume continues the timer from
            // here.
            stopThread();
            // A finished game goes to the next level only when parked outside best-time mode; a
            // crash, a timeout or any best-time run goes to the retry menu.
            if (finished) {
                if (truck.isParked() && (!midlet.bestTimeMode)) {
                    midlet.nextLevel();
                } else {
                    midlet.showRetryMenu();
                }
            } else {
                midlet.showGameMenu();
            }
        }

    }

  } // keyPressed method.

  /**
   *  Called when the key is released, clears the current
   *  game action.
   */
  public final void keyReleased(int keyCode) {

    // Any release clears the action, even if another key is still held down.
    keyAction = 0;

  } // keyReleased method.



  /**
   *  Call to commands that restarts the game
   *  from the beginning.
   */
  final void resetLevel() {

    // build the level and its collisions:
    if( midlet.bestTimeMode) {
        // In best-time mode the limit is the stored best time for the chosen level (array index
        // level-1), so remaining time measures the gain over that record.
        levelNumber = midlet.selectedLevel;
        level.loadLevel(levelNumber);
        timeLimit = midlet.bestTimes[midlet.selectedLevel-1];
    } else {
        levelNumber = midlet.level;
        level.loadLevel(levelNumber);
        timeLimit = level.timeLimit;
    }

        // build the truck:
        truck.place(level);

    // reset game state:
    elapsedMillis = 0;
    finished = false;

    steerMode = false;
    steerX = steerY = 0;
    // Caps the eye offset on each axis; for example a trailerDepth of 20 gives 26 px.
    maxSteer = (int) (truck.trailerDepth * 1.3);

    // Set back to true by the game loop after its first flush.
    ready = false;
    keyAction = 0;
    

  } // resetLevel method.

  /**
   * Back-dates the start by the time already played, so the timer resumes. For example, 12000 ms
   * played and a restart at 50000 gives startMillis 38000.
   */
  public final synchronized void startThread() {

    // set variables related to the game timer:
    startMillis = System.currentTimeMillis() - elapsedMillis;

    gameThread = new Thread(this);
    gameThread.start();

  } // startThread method.

  /**
   * Clearing the reference makes run() leave its loop at the next check; the thread is not
   * interrupted or joined.
   */
  public final synchronized void stopThread() {

    // store the time elapsed since the timer started:
    elapsedMillis = System.currentTimeMillis() - startMillis;
    gameThread = null;

  } // stopThread method.


  /**
   *  Drives the game loop.
   */
  public final void run() {

    Thread thisThread = Thread.currentThread();

    try {

        // Also ends when startThread installs a newer thread, so at most one loop keeps running.
        while (thisThread == gameThread) {
            long t0 = System.currentTimeMillis();

            // While hidden, nothing is updated or drawn, but the loop keeps its 100 ms pace.
            if (isShown()) {

                // process input events and update the game state:
                if (finished == false) {
                    updateGame();
                }

                // repaint the off-screen buffer with the updated game state:
                paintGame();

                // put the buffer image onscreen:
                flushGraphics();

                ready = true;

            } // if.

            long t1 = System.currentTimeMillis();

            // sleep for (100 - t1 + t0) if time interval is less than 100:
            if ((t1 - t0) < 100) {
              synchronized (this) {
                  this.wait(100 - (t1 - t0));
              } // synchronized.
            } else {
              Thread.yield();
            } // if else.

        } // while.

    } catch (InterruptedException ex) { }

  } // run method.


  /**
   *  Update the game state, depending of keyAction.
   *  Assumes no changes in the system if no key action,
   *  or keys other than the arrow keys and FIRE are pressed.
   *
   */
  private void updateGame() {

    // The conditions are not chained with else, but keyAction holds one value, so at most one
    // branch runs. In steer mode each frame moves the eye 5 px, and FIRE recentres it.
    if (keyAction == Canvas.LEFT) {
        if (steerMode) {
            steerX -= 5;
        } else {
            truck.turnRight();
        }
    } if (keyAction == Canvas.RIGHT) {
        if (steerMode) {
            steerX += 5;
        } else {
            truck.turnLeft();
        }
    } if (keyAction == Canvas.UP) {
        if (steerMode) {
            steerY -= 5;
        } else {
            truck.accelerate();
        }
    } if (keyAction == Canvas.DOWN) {
        if (steerMode) {
            steerY += 5;
        } else {
            truck.reverse();
        }
    } if (keyAction == Canvas.FIRE) {
        if (steerMode) {
            steerX = 0;
            steerY = 0;
        } else {
            truck.friction();
        }
    }

    // update the truck state:
    truck.update();

    // animate those tiles that have pics peeking out:
    level.animate(truck.getParkScore() == 100);

    // Whole seconds since the back-dated start, truncated toward zero.
    elapsedSeconds = (System.currentTimeMillis() - startMillis)/1000;
    timeRemaining = timeLimit - elapsedSeconds;

    // Parking is tested after the crash and timeout test, so a truck parked in the same frame
    // still records its time. Once finished is set, updateGame is no longer called, so the time is
    // recorded once.
    if (truck.checkCollision(level) || (timeRemaining <= 0))
           finished = true;
    if (truck.isParked()) {
        midlet.recordBestTime(levelNumber, elapsedSeconds);
        finished = true;
    }

    // vibrate if truck hit anything:
    if (((midlet.vibrationOn) && (truck.trailCollision))) {
        // Vibrates on the 1st, 5th, 9th... frame of a continuing collision. The reset below makes
        // the next collision vibrate at once.
        if ( vibrateTick++ % 4 == 0 ) vibrate(200);
    } else {
        vibrateTick = 0;
    }

  } // updateGame method.

  private void vibrate (int msec) {

    midlet.vibrate(msec);

  } // vibrate method.

  /**
   *  Paint/repaint the current view offscreen buffer.
   */
  private void paintGame () {

    int screenWidth = this.getWidth();
    int screenHeight = this.getHeight();
    // Text height used to size the bottom bar, which is 11 + h pixels tall.
    int h = font.getHeight() - 1;   // draw height.

    // draw the background:
    graphics.setColor(0x8888FF);
    graphics.fillRect(0, 0, screenWidth, screenHeight);

    
    // limit the steering offset:
    if (steerX > maxSteer)
        steerX = maxSteer;
    if (steerX < -maxSteer)
        steerX = -maxSteer;
    if (steerY > maxSteer)
        steerY = maxSteer;
    if (steerY < -maxSteer)
        steerY = -maxSteer;

    // calculate the current position of the layer manager's viewwindow:
    int xwin = cameraOffset(truck.getHitchX() + steerX,
                                level.getPixelWidth(), screenWidth);
    // The vertical space excludes the bottom bar, so the truck is centred in the visible map area.
    int ywin = cameraOffset(truck.getHitchY() + steerY,
                                level.getPixelHeight(),
                                screenHeight - 11 - h);

    // the view window is the whole map, painted at (xwin,ywin):
    layers.setViewWindow(0, 0, level.getPixelWidth(), level.getPixelHeight());

    // paint the layers:
    layers.paint(graphics, xwin, ywin);

    // same clipping as the view window:
    graphics.setClip(xwin, ywin, level.getPixelWidth(), level.getPixelHeight());

    // make the clipping's (0,0) to be the point (xwin,ywin):
    graphics.translate(xwin, ywin);

    // paint the truck layer:
    truck.draw(graphics);

    // The eye is drawn in map coordinates, because the translation above is still active.
    if (steerMode)
        graphics.drawImage(this.eyeImage, truck.getHitchX() + steerX,
                                      truck.getHitchY() + steerY, Graphics.HCENTER|Graphics.VCENTER);

    // restore the canvas translation:
    graphics.translate(-xwin, -ywin);


    // reset the clipping rectangle:
    graphics.setClip(0, 0, screenWidth, screenHeight);

    // Drawn after the translation is undone, so the status is placed in screen coordinates.
    truck.drawStatus(graphics, screenWidth, screenHeight);

    // paint informative texts:
    paintHud(screenWidth, screenHeight);

    

  } // paintGame method.

  /**
   *  Paints informative texts:
   *  time left,
   *  countdown,
   *  physical damage to the truck.
   */
  private void paintHud ( int screenWidth, int screenHeight) {

    int h = font.getHeight() - 1;

    double steerBarRatio = truck.getSteerRatio();
    double speedBarRatio = truck.getSpeedRatio();
    double colliBarRatio = truck.getCollisionRatio();

    // paint the bottom bar:
    graphics.setColor(0x8888FF);
    // The height passes the screen bottom; the clip set above limits it to the screen.
    graphics.fillRect(0, screenHeight - 11 - h, screenWidth, screenHeight);

    // draw the status bars:
    graphics.setColor(0xFFFFFF);
    // Integer division before the subtraction; for example a 176 px screen gives 68 px tracks.
    // Steer sits on the left from x=10, speed on the right ending at screenWidth-10.
    double barWidth = screenWidth/2 - 20;
    graphics.fillRect(10, screenHeight - 9 - h, (int)barWidth, 3);    // steer in.
    graphics.fillRect(10, screenHeight - 4 - h, (int)barWidth, 3);    // steer out.
    graphics.fillRect((int)(screenWidth - 10 - barWidth), screenHeight - 9 - h,
                       (int)(barWidth), 3);   //speed in.
    graphics.fillRect((int)(screenWidth - 10 - barWidth), screenHeight - 4 - h,
                       (int)(barWidth), 3);   //speed out.

    // steer:
    graphics.setColor(0x00FF00);
    // The bar grows from the track centre. With barWidth 68, ratio 0.5 ends at 51, so it is drawn
    // from x=44 with width 17; ratio -0.5 ends at 17, so it is drawn from x=27 with width 17.
    double steerRect = steerBarRatio*barWidth/2 + barWidth/2;
    graphics.fillRect((int)Math.min(steerRect + 10, barWidth/2 + 10),
                      screenHeight - 9 - h,
                      Math.abs((int)steerRect - (int)(barWidth/2)),
                       3);

    // speed:
    double speedRect = speedBarRatio*barWidth/2 + barWidth/2;
    graphics.fillRect((int)Math.min(screenWidth - 10 - barWidth + speedRect,
                                    screenWidth - 10 - barWidth + barWidth/2),
                      screenHeight - 9 - h,
                      Math.abs((int)speedRect - (int)(barWidth/2)),
                       3);


    // draw collision level bar:
    if (colliBarRatio < 0.75) {
        graphics.setColor(0xFF5555);
    } else {
        graphics.setColor(0xFF0000);
    }
    // The damage bar shares the lower left track with the steer outline.
    graphics.fillRect(10, screenHeight - 4 - h, (int)(colliBarRatio*barWidth), 3);

    // draw time level bar:
    if (timeRemaining > 25) {
        graphics.setColor(0xFF5555);
    } else {
        graphics.setColor(0xFF0000);
    }
    barWidth = screenWidth/2 - 20;
    // The fraction of the limit left, scaled to the track; for example 30 s of 60 on 68 px gives
    // 34 px.
    double timeRatio = (double)timeRemaining/timeLimit*barWidth;
    graphics.fillRect((int)(screenWidth - 10 - barWidth), screenHeight - 4 - h, (int)(timeRatio), 3);

    // draw delimiters in bar:
    graphics.setColor(0x000000);
    // The tick marks show the zero point of the steer and speed bars.
    graphics.drawLine((int)(10 + barWidth/2), screenHeight - 9 - h,
                      (int)(10 + barWidth/2), screenHeight - 6 - h);
    graphics.drawLine((int)(screenWidth - 10 - barWidth + barWidth/2), screenHeight - 9 - h,
                      (int)(screenWidth - 10 - barWidth + barWidth/2), screenHeight - 6 - h);

    if (finished) {

        String line1, line2, line3;
        int textWidth, textHeight, textWidth1, textWidth2, textWidth3;

        if (truck.isParked()) {
            if (midlet.bestTimeMode) {
                // timeLimit is the previous best here, so 0 seconds left means the run equalled
                // it.
                if( timeRemaining == 0) {
                    line1 = "Same best time!";
                } else {
                    line1 = "New best time!";
                }
                // timeLimit - timeRemaining equals elapsedSeconds.
                line2 = "elapsed time:"+Integer.toString((int)(timeLimit - timeRemaining))+"s";
                line3 = "Press a soft-key";
            } else {
                line1 = "Level done!";
                line2 = "elapsed time:"+Integer.toString((int)(timeLimit - timeRemaining))+"s";
                line3 = "Press a soft-key";
            }
            
            textWidth1 = font.stringWidth(line1);
            textWidth2 = font.stringWidth(line2);
            textWidth3 = font.stringWidth(line3);
            textWidth = Math.max(textWidth1, textWidth2);
            textWidth = Math.max(textWidth, textWidth3);
            textHeight = 3*h;
            // draw a text box:
            graphics.setColor(0x8888FF);
            // The box starts h+3 above centre to cover the first line, which sits on the centre
            // baseline, and the lines drawn below it.
            graphics.fillRect((int)(screenWidth/2.0 - textWidth/2.0 - 5),
                                (int)(screenHeight/2.0 - h - 3),
                                textWidth + 10, textHeight + 10);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(line1,
                                 screenWidth/2, screenHeight/2,
                                 Graphics.HCENTER|Graphics.BASELINE);
            graphics.drawString(line2,
                                 screenWidth/2, screenHeight/2 + 2,
                                 Graphics.HCENTER|Graphics.TOP);
            graphics.drawString(line3,
                                 screenWidth/2, screenHeight/2 + font.getHeight() + 2,
                                 Graphics.HCENTER|Graphics.TOP);

        } else {
            line1 = "GAME OVER";
            line2 = "Press a soft-key";

            textWidth = font.stringWidth(line2);
            textHeight = 2*h;
            // draw a text box:
            graphics.setColor(0x8888FF);
            graphics.fillRect((int)(screenWidth/2.0 - textWidth/2.0 - 5),
                                (int)(screenHeight/2.0 - h - 3),
                                textWidth + 10, textHeight + 10);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(line1,
                                 screenWidth/2, screenHeight/2,
                                 Graphics.HCENTER|Graphics.BASELINE);
            graphics.drawString(line2,
                                 screenWidth/2, screenHeight/2 + 2,
                                 Graphics.HCENTER|Graphics.TOP);
        }

    } // if.

    // draw informative message of time left:
    graphics.setColor(0xFFFFFF);
    // The counter advances only while blinking, because of short-circuit evaluation: 4 frames red,
    // then 4 white. When both labels blink, it advances twice per frame.
    if ((timeRemaining == 0) && (++blinkCounter)%8 < 4) {
        graphics.setColor(0xFF0000);
    }
    graphics.drawString("time:"+Integer.toString((int)timeRemaining)+"s",
                         (int)(screenWidth - 10 - barWidth/2), screenHeight,
                         Graphics.HCENTER|Graphics.BOTTOM);

    // draw informative message of collision damage:
    graphics.setColor(0xFFFFFF);
    if ((colliBarRatio == 1) && (++blinkCounter)%8 < 4) {
        graphics.setColor(0xFF0000);
    } if (colliBarRatio == 1) {
        // At 100 % the label is left-aligned at the precomputed x, not centred over the bar.
        graphics.drawString("damage:"+ 100 +"%",
                             damageLabelX, screenHeight,
                             Graphics.LEFT|Graphics.BOTTOM);
    } else {
        graphics.drawString("damage:"+Integer.toString((int)(colliBarRatio*100))+"%",
                             (int)(10 + barWidth/2), screenHeight,
                             Graphics.HCENTER|Graphics.BOTTOM);
    }


  } // paintHud method.

  /**
   *  Calculates the top or left-most position of an view window on
   *  the game map, given the truck coordinate and the
   *  mapsize and screensize for that direction.
   *  The current camera is simply a window onto 
   *  the game map that is centered on the truck whenever possible.
   */
  private static int cameraOffset(int truckCoord, int mapSize, int screenSize) {

    // the x or y position of the top-left corner of the window:
    int cameraOffset;

    // map fits in the screen, center map on the screen:
    if (screenSize >= mapSize) {
      // The map is centred; the offset is zero or positive.
      cameraOffset = (screenSize - mapSize)/2;
    } else {
      // map is bigger than the screen:
      // the truck is on the first half of the map:
      if (truckCoord <= screenSize/2) {
        // For screen 176 and map 264: truck at 50 gives 0, truck at 150 gives -62, and truck at
        // 240 gives -88, which puts the right edge of the map at the screen edge.
        cameraOffset = 0;
      } else if (truckCoord >= (mapSize - screenSize/2)) {
        // the truck is on the last half of the map:
        cameraOffset = (screenSize - mapSize);
      } else {
        // the truck is on the middle of the map:
        cameraOffset = screenSize/2 - truckCoord;
      } // if else.
    } // if else.
    
    return cameraOffset;

  } // cameraOffset method.

} // GameScreen class.
