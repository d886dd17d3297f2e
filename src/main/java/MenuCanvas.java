/*
 * Runs a full-screen menu and text screen on a polling loop thread. Each show method refills the
 * shared labels and icons arrays and picks list or text mode. start() launches run(), which every
 * 50 ms or so reads the current key action through updateInput(), draws the screen with render()
 * into the off-screen buffer and flushes it. Key events only record a game action in keyAction,
 * and the loop thread turns it into cursor moves, scrolling or activateItem(), which acts on the
 * selected label by calling the midlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game Canvas class for menu screens.
 */
final class MenuCanvas extends GameCanvas implements Runnable
{
    /**
     * Owner that receives every navigation, sound, vibration and game-start request made from this
     * screen.
     */
    private TruckMIDlet midlet;
    private Image wheelBackImage;
    /**
     * Row highlighted in list mode; updateInput keeps it within 0..itemCount-1 by wrapping.
     */
    private int selectedIndex = 0;
    /**
     * Row restored by showMainMenu and showNewGameMenu, so coming back from a sub-screen
     * highlights the entry that opened it.
     */
    private int returnIndex = 0;
    private String title;
    private String[] labels;
    private Image[] icons;
    /**
     * Count of used slots in labels and icons; the arrays hold 10, so adding an eleventh entry
     * throws ArrayIndexOutOfBoundsException.
     */
    private int itemCount = 0;
    /**
     * Graphics of the GameCanvas off-screen buffer, taken once; render draws into it and
     * flushGraphics in run shows it.
     */
    private Graphics g;
    /**
     * Thread that owns the loop; run exits once this no longer refers to it, and volatile lets the
     * loop see a change made by stop() on another thread.
     */
    private volatile Thread gameloop = null;
    private int titleColor = 0xFFFF00;
    private int itemColor = 0x440044;
    private int headerHeight;
    /**
     * Frames a direction key has been held; with frameDivider 6 and 50 ms frames the cursor moves
     * about every 300 ms.
     */
    private int frameCounter;
    private int frameDivider = 6;
    /**
     * Text-mode scroll in pixels, changed by one textLineHeight per frame while UP or DOWN is
     * held.
     */
    private int scrollOffset = 0;
    /**
     * Largest scroll that still shows new content, recomputed by each renderText call; 0 means the
     * text fits.
     */
    private int maxScroll = 0;
    private boolean menuMode = true; // false: display text, true: display list
    /**
     * Latches FIRE so one press activates only once; cleared on a frame with no key action.
     */
    private boolean keyHeld = false;
    private int width, height, listHeight;
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font selectedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int textLineHeight = textFont.getHeight();
    private Image scrollIcon = TruckMIDlet.loadImage("/scroll.png");
    /**
     * Becomes true after the first flushed frame; keyPressed ignores keys until then, and
     * activateItem clears it when handing over to the game.
     */
    private boolean ready = false;

    /**
     * Game action of the key last pressed, written by the event thread and polled by the loop; 0
     * after any release.
     */
    private int keyAction = 0;

    MenuCanvas(TruckMIDlet midlet)
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them for getKeyStates.
        super(false);
        this.midlet = midlet;
        // Width and height are read after switching to full screen so they cover the whole display
        // used by render.
        setFullScreenMode(true);
        g = super.getGraphics();
        // load background
        wheelBackImage = TruckMIDlet.loadImage("/wheelback2.png");
        // initialize arrays
        labels = new String[10];
        // Fixed capacity of 10 entries shared by every menu and text screen.
        icons = new Image[10];
        // screen size
        width = getWidth();
        height = getHeight();
    }

    /**
     * Chooses the action from the selected label text. Entries that open another screen store
     * returnIndex first. The Options toggles rewrite their own label and update the midlet setting
     * while staying on this screen. Every other entry leaves this screen: the loop is stopped and
     * ready cleared before the midlet takes over.
     */
    private void activateItem()
    {
        if (getLabel(selectedIndex) == "Main menu")
        {
            midlet.showMainMenu();
        }
        else if (getLabel(selectedIndex) == "Hit best times")
        {
            returnIndex = selectedIndex;
            midlet.showBestTimesInfo();
        }
        else if (getLabel(selectedIndex) == "Instructions")
        {
            returnIndex = selectedIndex;
            midlet.showInstructions();
        }
        else if (getLabel(selectedIndex) == "About")
        {
            returnIndex = selectedIndex;
            midlet.showAbout();
        }
        else if (getLabel(selectedIndex) == "Show best times")
        {
            returnIndex = selectedIndex;
            midlet.showBestTimes();
        }
        else if (getLabel(selectedIndex) == "Options")
        {
            returnIndex = selectedIndex;
            midlet.showOptions();
        }
        else if (getLabel(selectedIndex) == "Music: off")
        {
            // Replacing the label means the next FIRE on this row reaches the opposite branch, so
            // the entry toggles.
            setItem(selectedIndex, "Music: on", TruckMIDlet.loadImage("/listitemb4.png"));
            midlet.setSoundEnabled(true);
        }
        else if (getLabel(selectedIndex) == "Music: on")
        {
            setItem(selectedIndex, "Music: off", TruckMIDlet.loadImage("/listitemb4.png"));
            midlet.setSoundEnabled(false);
        }
        else if (getLabel(selectedIndex) == "Vibration: off")
        {
            setItem(selectedIndex, "Vibration: on", TruckMIDlet.loadImage("/listitemb5.png"));
            midlet.vibrationOn = true;
        }
        else if (getLabel(selectedIndex) == "Vibration: on")
        {
            setItem(selectedIndex, "Vibration: off", TruckMIDlet.loadImage("/listitemb5.png"));
            midlet.vibrationOn = false;
        }
        else
        {
            // Stopping the loop and clearing ready ensures keys pressed before this screen is
            // shown again are ignored.
            stop();
            ready = false;
            if (getLabel(selectedIndex) == "Continue game")
            {
                midlet.stopMusic();
                returnIndex = selectedIndex;
                midlet.startLevel();
            }
            else if (getLabel(selectedIndex) == "New game")
            {
                midlet.stopMusic();
                returnIndex = selectedIndex;
                midlet.startNewGame();
            }
            else if (getLabel(selectedIndex) == "Quit")
            {
                midlet.stopMusic();
                midlet.exitApp();
            }
            else if (getLabel(selectedIndex) == "Resume game")
            {
                midlet.resumeLevel();
            }
            else if (getLabel(selectedIndex) == "Restart level")
            {
                midlet.startLevel();
            }
            else if (getLabel(selectedIndex) == "Start next level")
            {
                midlet.startGame();
            }
            else if (title == "Hit best times")
            {
                // On the level list, row i plays level i + 1, e.g. row 0 is Level1; the Main menu
                // row is matched earlier by its label.
                midlet.playBestTime(selectedIndex + 1);
                midlet.stopMusic();
            }
        }
    }

    /**
     * Only records the action; the loop thread applies it. Key codes -1 and -4 are also treated as
     * FIRE.
     */
    public final void keyPressed(int keyCode)
    {
        if (ready)
        {
            keyAction = this.getGameAction(keyCode);
            if (keyCode == -1 || keyCode == -4)
            {
                keyAction = Canvas.FIRE;
            }
        }
    }

    /**
     * Releasing any key clears the action, even if another key is still down.
     */
    public final void keyReleased(int keyCode)
    {
        keyAction = 0;
    }

    private String getLabel(int index)
    {
        return labels[index];
    }

    /**
     * Each call makes a new thread the owner; an older thread sees the change at its next loop
     * check and exits.
     */
    public final synchronized void start()
    {
        gameloop = new Thread(this);
        gameloop.start();
    }

    /**
     * No interrupt is sent, so the running loop ends at its next check, after at most one frame
     * and its wait.
     */
    public final synchronized void stop()
    {
        gameloop = null;
    }

    public final void run()
    {
        // The loop runs only while it is the thread stored in gameloop, which lets stop() and
        // start() retire it.
        Thread currentThread = Thread.currentThread();
        try
        {
            while (currentThread == gameloop)
            {
                long startTime = System.currentTimeMillis();
                if (isShown())
                { // paint only when the canvas is shown to the user
                    updateInput();
                    render();
                    flushGraphics();
                    ready = true;
                }
                // Frames are paced to 50 ms: a frame that took 12 ms waits 38 ms; one that took 50
                // ms or more only yields.
                long timeTaken = System.currentTimeMillis() - startTime;
                if (timeTaken < 50L)
                {
                    // wait needs the monitor of this, and start() and stop() synchronize on the
                    // same object.
                    synchronized (this)
                    {
                        wait(50L - timeTaken);
                    }
                }
                else
                {
                    Thread.yield();
                }
            }
        }
        catch (InterruptedException ex)
        {
            // do nothing
        }
    }

    /**
     * Applies keyAction once per frame: in list mode it moves the cursor or activates the row, and
     * in text mode it scrolls or returns to the main menu.
     */
    private void updateInput()
    {
        if (menuMode) // LIST
        {
            if (keyAction == Canvas.UP) // up cursor
            { // using frame count is necessary for constant speed
                // The post-increment makes the first frame of a press move at once (counter 0),
                // then every sixth frame: moves at frames 0, 6, 12.
                if (frameCounter++ % frameDivider == 0)
                {
                    selectedIndex--;
                    if (selectedIndex < 0)
                    {
                        // Wraps past the top, e.g. index 0 with 8 items becomes -1 + 8 = 7.
                        selectedIndex = itemCount + selectedIndex;
                    }
                    else
                    {
                        selectedIndex = selectedIndex % itemCount;
                    }
                }
            }
            else if (keyAction == Canvas.DOWN) // down cursor
            { // using frame count is necessary for constant speed
                if (frameCounter++ % frameDivider == 0)
                {
                    // Wraps past the bottom, e.g. index 7 of 8 becomes 0.
                    selectedIndex = (selectedIndex + 1) % itemCount;
                }
            }
            else if (keyAction == Canvas.FIRE) // fire
            {
                if (!keyHeld)
                {
                    keyHeld = true;
                    activateItem();
                }
            }
            else // no direction or fire was pressed
            {
                // Resetting here means the next press moves immediately.
                frameCounter = 0; // reset frame counter
                keyHeld = false;
            }
        }
        else // TEXT
        {
            if (keyAction == Canvas.DOWN) // down cursor
            {
                // The check comes before the step, so the offset can end up to one line past
                // maxScroll, e.g. max 30 with 13-pixel lines goes 26 to 39.
                if (scrollOffset < maxScroll)
                {
                    scrollOffset = scrollOffset + textLineHeight;
                }
            }
            else if (keyAction == Canvas.UP) // up cursor
            {
                scrollOffset = scrollOffset - textLineHeight;
                if (scrollOffset < 0)
                {
                    scrollOffset = 0;
                }
            }
            else if (keyAction == Canvas.FIRE) // fire
            {
                if (!keyHeld)
                {
                    keyHeld = true;
                    // FIRE on any text screen returns to the main menu, once per press.
                    midlet.showMainMenu();
                }
            }
            else
            {
                keyHeld = false; // wait for fire be released
            }
        }
    }

    /**
     * Paints background, title and separator, then the list or text below them, with the drawing
     * origin moved under the title while the body is drawn.
     */
    private void render()
    {
        // canvas background
        g.setColor(0xBBBBDD);
        g.fillRect(0, 0, width, height);
        // image on backgroud
        g.drawImage(wheelBackImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        // title
        g.setFont(titleFont);
        g.setColor(titleColor);
        g.drawString(title, 1, 0, Graphics.TOP | Graphics.LEFT);
        // Recomputed each frame; the body starts at headerHeight + 5, four pixels below the
        // separator line.
        headerHeight = titleFont.getHeight();
        // title separator line
        g.setColor(0x9F9F9F);
        g.drawLine(0, headerHeight + 1, width, headerHeight + 1);
        // list
        g.translate(1, headerHeight + 5);
        // Body height available below the header, used for clipping and scrolling in both modes.
        listHeight = height - (headerHeight + 5);

        if (menuMode == true) // render a list
        {
            renderList();
        }
        else // render text
        {
            renderText();
        }
        // Undo the body translation and reset the clip, which renderList and renderText narrowed
        // to the body area.
        g.translate(-1, -(headerHeight + 5));
        g.setClip(0, 0, width, height);
        if (menuMode == false && maxScroll != 0) // display scroll marker (only in text mode and when scroll is needed)
        {
            // Scroll marker is right-aligned and vertically centred in the title bar.
            g.drawImage(scrollIcon, width - 1, (int) (headerHeight * 0.5), Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    /**
     * Draws one row per item, each at least 16 pixels high, shifting rows up when the selected row
     * would fall below the body area.
     */
    private void renderList()
    {
        // scroll the list so that the selected item stays visible
        int rowHeight = Math.max(selectedFont.getHeight(), 16);
        // Rows to shift so the selected row's bottom fits: with rowHeight 16, listHeight 100 and
        // index 7, the bottom at 128 exceeds 100, floor(28 / 16) + 1 = 2, so the rows move up by
        // 32 and row 7 ends at 96.
        int rowDiff = (selectedIndex + 1) * rowHeight > listHeight ? (int) Math.floor((((selectedIndex + 1) * rowHeight) - listHeight) / (double) rowHeight) + 1 : 0;
        g.translate(0, -rowHeight * rowDiff);
        // The clip is given in shifted coordinates, so it covers exactly the visible body area.
        g.setClip(0, rowHeight * rowDiff, width, listHeight);
        for (int i = 0; i < itemCount; i++)
        {
            // selected item
            if (i == selectedIndex)
            {
                g.setFont(selectedFont);
                g.setColor(titleColor);
            }
            // not selected
            else
            {
                g.setFont(normalFont);
                g.setColor(itemColor);
            }

            // icon
            g.drawImage(icons[i], 0, i * rowHeight + (rowHeight / 2), Graphics.LEFT | Graphics.VCENTER);
            // item label
            g.drawString(labels[i], 18, i * rowHeight + (rowHeight / 2) - (selectedFont.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
        }
        g.translate(0, rowHeight * rowDiff);
    }

    /**
     * Word-wraps each label to the screen width, splitting on spaces; the token NL forces a line
     * break. An item's icon is drawn centred below its text, and iconYoffset adds icon heights so
     * later text goes below it. cr counts lines across all items.
     */
    private void renderText()
    {
        // find the beginning of the word that extends beyond the right edge of the screen (newline)
        int charPointer = 0;
        int charPointer2 = 0;
        int cr = 0;
        int iconYoffset = 0;
        g.setColor(itemColor);
        g.setFont(textFont);
        // translate text to satisfy scroll offset
        g.translate(1, -scrollOffset);
        // Clip follows the scroll so only the body area shows text.
        g.setClip(0, scrollOffset, width, listHeight);
        // calculate the text to be displayed
        for (int i = 1; i <= itemCount; i++)
        {
            charPointer = 0; // begining of string
            String toDisplay = ""; // string to be displayed now
            String textLine = labels[i - 1]; // current text string
            // A word is only taken when a space follows it, so the last token of a label is never
            // drawn; each label ends in " EOS" for that reason.
            while ((charPointer2 = textLine.indexOf(" ", charPointer)) != -1) // scan linearly
            {
                // get the next word
                String nextWord = textLine.substring(charPointer, charPointer2);
                // "NL" forces a line break
                if (textFont.stringWidth(toDisplay + textLine.substring(charPointer, charPointer2 + 1)) <= width && nextWord.equals("NL") == false)
                {
                    // don't go beyond screen edge
                    toDisplay = toDisplay + textLine.substring(charPointer, charPointer2 + 1);
                    charPointer = charPointer2 + 1;
                }
                else // word extens beyond screen, write string out
                {
                    // The line is drawn even when empty, so a label starting with NL, like the
                    // controls text, begins with a blank line.
                    g.drawString(toDisplay, 0, cr++ * textFont.getHeight() + iconYoffset, Graphics.TOP | Graphics.LEFT);
                    if (nextWord.equals("NL") == false)
                    {
                        toDisplay = textLine.substring(charPointer, charPointer2 + 1);
                    }
                    // whe have NL -> do not display string
                    else
                    {
                        toDisplay = "";
                    }
                    charPointer = charPointer2 + 1;
                }
            }
            // write out remainder of text
            g.drawString(toDisplay, 0, cr++ * textFont.getHeight() + iconYoffset, Graphics.TOP | Graphics.LEFT); // flush remainder of text
            // icon
            if (icons[i - 1] != null)
            {
                g.drawImage(icons[i - 1], width / 2, cr * textFont.getHeight() + iconYoffset, Graphics.HCENTER | Graphics.TOP);
                iconYoffset += icons[i - 1].getHeight();
            }
        }
        // The clip is left narrowed here; render resets it.
        g.translate(-1, scrollOffset);
        // Total height is lines times line height plus icon heights, e.g. 20 lines of 13 pixels
        // plus a 40-pixel icon give 300, so with listHeight 250 maxScroll becomes 50.
        if (cr * textFont.getHeight() + iconYoffset <= listHeight)
        {
            maxScroll = 0; // no scroll needed
        }
        else
        {
            maxScroll = cr * textFont.getHeight() + iconYoffset - listHeight;
        }
    }

    /**
     * Appends at itemCount without a bounds check; callers reset itemCount to 0 before refilling.
     */
    private void addItem(String label, Image icon)
    {
        labels[itemCount] = label;
        icons[itemCount] = icon;
        itemCount++;
    }

    /**
     * Replaces an existing entry in place; itemCount is unchanged.
     */
    private void setItem(int index, String label, Image icon)
    {
        labels[index] = label;
        icons[index] = icon;
    }

    /**
     * Rebuilds the full main menu in list mode, highlighting the entry last left from through
     * returnIndex.
     */
    public final void showMainMenu(String title)
    {
        this.title = title;
        titleColor = 0xFFFF00; // yellow
        itemCount = 0;
        selectedIndex = returnIndex;
        menuMode = true;
        addItem("Continue game", TruckMIDlet.loadImage("/listitem2.png"));
        addItem("New game", TruckMIDlet.loadImage("/listitem1.png"));
        addItem("Show best times", TruckMIDlet.loadImage("/listitem5.png"));
        addItem("Hit best times", TruckMIDlet.loadImage("/listitem4.png"));
        addItem("Options", TruckMIDlet.loadImage("/listitem8.png"));
        addItem("Instructions", TruckMIDlet.loadImage("/listitem6.png"));
        addItem("About", TruckMIDlet.loadImage("/listitem7.png"));
        addItem("Quit", TruckMIDlet.loadImage("/listitem3.png"));
    }

    /**
     * Same as the main menu without Continue game; returnIndex is reused, so a stored row now
     * points one entry further down this shorter list.
     */
    public final void showNewGameMenu(String title)
    {
        this.title = title;
        titleColor = 0xFFFF00; // yellow
        itemCount = 0;
        selectedIndex = returnIndex;
        menuMode = true;
        addItem("New game", TruckMIDlet.loadImage("/listitem1.png"));
        addItem("Show best times", TruckMIDlet.loadImage("/listitem5.png"));
        addItem("Hit best times", TruckMIDlet.loadImage("/listitem4.png"));
        addItem("Options", TruckMIDlet.loadImage("/listitem8.png"));
        addItem("Instructions", TruckMIDlet.loadImage("/listitem6.png"));
        addItem("About", TruckMIDlet.loadImage("/listitem7.png"));
        addItem("Quit", TruckMIDlet.loadImage("/listitem3.png"));
    }

    /**
     * Menus shown from within play start at the first row instead of returnIndex.
     */
    public final void showPauseMenu(String title) // pause
    {
        this.title = title;
        titleColor = 0xaaffaa; // greenish
        itemCount = 0;
        selectedIndex = 0;
        menuMode = true;
        addItem("Resume game", TruckMIDlet.loadImage("/listitema2.png"));
        addItem("Restart level", TruckMIDlet.loadImage("/listitema1.png"));
        addItem("Main menu", TruckMIDlet.loadImage("/listitema3.png"));
    }

    public final void showRetryMenu(String title) // game over
    {
        this.title = title;
        titleColor = 0xaaffaa; // greenish
        itemCount = 0;
        selectedIndex = 0;
        menuMode = true;
        addItem("Restart level", TruckMIDlet.loadImage("/listitema1.png"));
        addItem("Main menu", TruckMIDlet.loadImage("/listitema3.png"));
    }

    public final void showNextLevelMenu(String title) // level complete
    {
        this.title = title;
        titleColor = 0xaaffaa; // greenish
        itemCount = 0;
        selectedIndex = 0;
        menuMode = true;
        addItem("Start next level", TruckMIDlet.loadImage("/listitema1.png"));
        addItem("Main menu", TruckMIDlet.loadImage("/listitema3.png"));
    }

    public final void showBackMenu(String title)
    {
        this.title = title;
        titleColor = 0xaaffaa; // greenish
        itemCount = 0;
        selectedIndex = 0;
        menuMode = true;
        addItem("Main menu", TruckMIDlet.loadImage("/listitema3.png"));
    }

    /**
     * Lists Level1 to LevelN, then Main menu; with levels 0 only Main menu appears. Level rows
     * reach the title check in activateItem, so the title decides whether they play a level.
     */
    public final void showLevelSelect(String title, int levels)
    {
        this.title = title;
        titleColor = 0xFFFFFF; // white
        itemCount = 0;
        selectedIndex = 0;
        menuMode = true;
        if (levels > 0)
        {
            for (int i = 1; i <= levels; i++)
            {
                addItem("Level" + Integer.toString(i), TruckMIDlet.loadImage("/listitemb1.png"));
            }
        }
        addItem("Main menu", TruckMIDlet.loadImage("/listitemb3.png"));
    }

    /**
     * Initial labels reflect the current settings; activateItem flips them afterwards.
     */
    public final void showOptions(String title, boolean musicOn, boolean vibrOn)
    {
        this.title = title;
        titleColor = 0xFFFFFF; // white
        itemCount = 0;
        selectedIndex = 0;
        menuMode = true;
        if (musicOn)
        {
            addItem("Music: on", TruckMIDlet.loadImage("/listitemb4.png"));
        }
        else
        {
            addItem("Music: off", TruckMIDlet.loadImage("/listitemb4.png"));
        }
        if (vibrOn)
        {
            addItem("Vibration: on", TruckMIDlet.loadImage("/listitemb5.png"));
        }
        else
        {
            addItem("Vibration: off", TruckMIDlet.loadImage("/listitemb5.png"));
        }
        addItem("Main menu", TruckMIDlet.loadImage("/listitemb3.png"));
    }

    /**
     * Text mode: best needs at least levels entries, best[i - 1] being level i's time, e.g. 45
     * shows as "Level 2: 45 sec".
     */
    public final void showBestTimes(String title, int levels, long[] best)
    {
        this.title = title;
        titleColor = 0xFFFFFF; // white
        itemCount = 0;
        scrollOffset = 0;
        menuMode = false;
        if (levels == 0)
        {
            addItem("Still not available EOS", null);
        }
        else
        {
            for (int i = 1; i <= levels; i++)
            {
                addItem("Level " + Integer.toString(i) + ": " + Long.toString(best[i - 1]) + " sec EOS", null);
            }
        }
    }

    /**
     * Multi-line help in text mode; NL tokens mark breaks and three items carry an illustration
     * drawn below their text.
     */
    public final void showInstructions(String title)
    {
        this.title = title;
        titleColor = 0xFFFFFF; // white
        itemCount = 0;
        scrollOffset = 0;
        menuMode = false;
        addItem("You are a truck driver with the following task: NL -Take a turn into the depot: EOS", TruckMIDlet.loadImage("/help1.png"));
        addItem("-drive with the back of the trailer close to the pick-up door (yellow dotted area) and stop for loading: EOS", TruckMIDlet.loadImage("/help2.png"));
        addItem("-wait till the stuff is picked up, NL -leave the yard before your time is gone. (You must pass through the mark on the road entirely.) EOS", TruckMIDlet.loadImage("/help3.png"));
        addItem("NL Controls: NL UP or 2: speed up NL (backward: speed down) NL DOWN or 8: speed down NL (backward: speed up) NL LEFT or 4: steer left NL RIGHT or 6: steer right NL FIRE or 5: brake NL NL The position of the steering wheel and the speed can be seen at the foot of the screen (just above the damage and time markers). NL EOS", null);
        addItem("*: change to scroll mode NL #: change to game mode NL NL The scroll mode may be useful if your phone's display is small. In this case your viewpoint can be displaced from the truck to any position near the vehicle. Use UP (2), DOWN (8), LEFT (4), RIGHT (6) keys for this purpose. FIRE (5) will reset the default position. The current viewpoint is marked with a little eye symbol. EOS", TruckMIDlet.loadImage("/eye2.png"));
    }

    /**
     * Two short credit lines in text mode, each ending in the undrawn EOS token.
     */
    public final void showAbout(String title)
    {
        this.title = title;
        titleColor = 0xFFFFFF; // white
        itemCount = 0;
        scrollOffset = 0;
        menuMode = false;
        addItem("(c) Alex Example EOS", null);
        addItem("Music: Sam Sample NL NL All rights reserved EOS", null);
    }
} // MenuCanvas class
