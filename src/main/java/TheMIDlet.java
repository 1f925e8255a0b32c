/*
 * Shows one GameCanvas, which is made on the first startApp and reused on later starts. The static
 * instance lets quit end the MIDlet from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the one GameCanvas, whose own thread runs the game.
 */
public class TheMIDlet extends MIDlet {
    public static TheMIDlet instance;
    private GameCanvas canvas;

    public TheMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing this flag stops the canvas's loop thread, as ExitTest checks.
        GameCanvas.gameRunning = false;
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
