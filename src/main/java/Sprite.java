import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A game object drawn from one image laid out as equal frames side by side. The game moves it by
 * its speed, draws its current frame and tests it against others; the remaining fields are counters
 * and flags that the game sets and reads.
 */
public class Sprite {
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int frame;
    /** One row per frame: {srcX, srcY, width, height} in the image. */
    public int[][] frames;
    public boolean active = true;
    public int hits;
    public int state;
    public int dying;
    public int timer;
    public int animTick;
    public int status;
    public int done;
    public int count;
    public int power;
    public int shots;
    public int reload;
    public int fireDelay;
    public int direction;
    private Image image;

    public Sprite(Image img, int frameCount) {
        image = img;
        int w = img.getWidth() / frameCount;
        frames = new int[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = new int[] {i * w, 0, w, img.getHeight()};
        }
    }

    public void update() {
        x += dx;
        y += dy;
    }

    public void draw(Graphics g) {
        if (!active) {
            return;
        }
        int[] f = frames[frame];
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, f[2], f[3]);
        g.drawImage(image, x - f[0], y - f[1], Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public boolean collidesWith(Sprite s) {
        if (!active || !s.active) {
            return false;
        }
        int[] a = frames[frame];
        int[] b = s.frames[s.frame];
        return x < s.x + b[2] && s.x < x + a[2] && y < s.y + b[3] && s.y < y + a[3];
    }
}
