import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts TheMIDlet once per test JVM in MicroEmulator's headless launcher, sends key
 * presses through the emulator's display as the phone does, waits for the game's own frames and
 * reads the game's fields and back buffer.
 */
final class Phone {
    static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static GameCanvas game;
    private static DisplayAccess display;

    private Phone() {
    }

    static synchronized GameCanvas start() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TheMIDlet"});
            long end = System.currentTimeMillis() + 20000;
            while (game == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                if (TheMIDlet.instance != null && Display.getDisplay(TheMIDlet.instance).getCurrent() instanceof GameCanvas) {
                    game = (GameCanvas) Display.getDisplay(TheMIDlet.instance).getCurrent();
                    display = MIDletBridge.getMIDletAccess(TheMIDlet.instance).getDisplayAccess();
                }
            }
            frames(1);
        }
        return game;
    }

    /** Starts the game and goes from the splash and the logo to the main menu. */
    static GameCanvas menu() throws Exception {
        start();
        until("gameState", (byte) 1, FIRE);
        return game;
    }

    /** A new game from the main menu (entry 0), past its level card into play. */
    static GameCanvas play() throws Exception {
        start();
        if (get("gameState").equals((byte) 2)) {
            press(SOFT_LEFT);
            set("pauseMenuIndex", 0);
            press(UP);
            press(FIRE);
        }
        menu();
        set("menuIndex", 0);
        press(FIRE);
        while (((Integer) get("elapsedTime")) <= 31) {
            frames(1);
        }
        return game;
    }

    /** Waits out the blinking after a respawn, in which the player can't be hit or change form. */
    static void steady() throws Exception {
        while ((Integer) get("respawnTicks") < 50) {
            frames(1);
        }
    }

    /** Puts the first enemy ball, standing still, on the player. */
    static void ballOnPlayer() throws Exception {
        Sprite player = sprite("player");
        Sprite ball = sprites("enemyShots")[0];
        ball.dx = 0;
        ball.dy = 0;
        ball.x = player.x;
        ball.y = player.y;
        ball.active = true;
    }

    private static void until(String field, Object value, int key) throws Exception {
        for (int i = 0; i < 10 && !value.equals(get(field)); i++) {
            press(key);
        }
    }

    static void press(int key) throws Exception {
        down(key);
        up(key);
    }

    static void down(int key) throws Exception {
        display.keyPressed(key);
        frames(1);
    }

    static void up(int key) throws Exception {
        display.keyReleased(key);
        frames(1);
    }

    /** Waits until the game's loop has run n more frames. */
    static void frames(int n) throws Exception {
        int end = game == null ? 0 : game.frameCount + n + 1;
        long stop = System.currentTimeMillis() + 200L * n + 2000;
        while ((game == null || game.frameCount < end) && System.currentTimeMillis() < stop) {
            Thread.sleep(5);
        }
    }

    static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception {
        return field(name).get(game);
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(game, value);
    }

    /** Calls one of the game's own methods by name. */
    static Object call(String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Sprite sprite(String name) throws Exception {
        return (Sprite) get(name);
    }

    static Sprite[] sprites(String name) throws Exception {
        return (Sprite[]) get(name);
    }

    /** The back buffer that the game copies to the screen (0xRRGGBB per pixel), read between two paints. */
    static int[] screen() throws Exception {
        final Image buffer = (Image) get("backBuffer");
        final int[] rgb = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
        synchronized (rgb) {
            Display.getDisplay(TheMIDlet.instance).callSerially(new Runnable() {
                public void run() {
                    synchronized (rgb) {
                        buffer.getRGB(rgb, 0, GameCanvas.screenWidth, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        rgb.notify();
                    }
                }
            });
            rgb.wait(2000);
        }
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int pixel(int x, int y) throws Exception {
        return screen()[y * GameCanvas.screenWidth + x];
    }

    /** Whether the colour shows anywhere in the rectangle. */
    static boolean shows(int rgb, int x, int y, int w, int h) throws Exception {
        int[] s = screen();
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (s[j * GameCanvas.screenWidth + i] == rgb) {
                    return true;
                }
            }
        }
        return false;
    }
}
