import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Splash screen: shows the wheel image until five seconds pass or a key is pressed. */
final class SplashCanvas extends Canvas implements Runnable
{
    private final TruckMIDlet midlet;
    private Image wheelImage;
    /**
     * Shared by the timer thread and the key handler, so that returnToMenu is called at most once.
     */
    private volatile boolean started = false;

    SplashCanvas(TruckMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        wheelImage = TruckMIDlet.loadImage("/wheel.png");
        // Timer thread for the splash timeout.
        new Thread(this).start();
    }

    /** Waits five seconds, then leaves the splash screen. */
    public final void run()
    {
        // Holding the lock makes the flag test in startGame atomic with keyPressed, which locks
        // the same object. wait releases the lock, so a key press can still get through during the
        // five seconds.
        synchronized (this)
        {
            try
            {
                wait(5000L);
            }
            catch (InterruptedException e)
            {
                // Interrupted: leave the splash screen anyway.
            }
            // Runs even after a key press has already left the splash screen; the started flag
            // turns this second call into a no-op.
            startGame();
        }
    }

    /** Gray background with the wheel image centered. */
    public final void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0x999999);
        g.fillRect(0, 0, width, height);
        if (wheelImage != null)
        {
            g.drawImage(wheelImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /** Any key skips the wait. */
    public final synchronized void keyPressed(int keyCode)
    {
        startGame();
    }

    private void startGame()
    {
        if (!started)
        {
            started = true;
            midlet.returnToMenu();
        }
    }
}
