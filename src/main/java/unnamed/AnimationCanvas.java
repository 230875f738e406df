package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shown while the sender exchanges messages: pause takes the screen, resume gives the replaced
 * screen back. Its thread steps the sprite's frames at the sprite's delay over the sprite's
 * background colour. With permanentError set it stays and shows the error message.
 */
public final class AnimationCanvas extends Canvas implements Runnable {
    public boolean permanentError = false;
    private final MIDlet midlet;
    private final boolean defaultSprite;
    private PositionedSprite sprite;
    private Displayable previous;
    private boolean stopped = false;

    public AnimationCanvas(MIDlet midlet) {
        this(midlet, false);
    }

    /**
     * With defaultSprite the suite's own picture shows; otherwise the company's picture once it
     * was downloaded, start.png until then.
     */
    public AnimationCanvas(MIDlet midlet, boolean defaultSprite) {
        this.midlet = midlet;
        this.defaultSprite = defaultSprite;
    }

    public final void start() {
        new Thread(this).start();
    }

    public final void stop() {
        stopped = true;
    }

    public final void run() {
        while (!stopped) {
            PositionedSprite current = sprite;
            long delay = 100;
            if (current != null) {
                current.sprite.nextFrame();
                delay = current.delay;
            }
            if (isShown()) {
                repaint();
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void pause() {
        try {
            sprite = defaultSprite ? SpriteLoader.createDefaultSprite()
                    : SpriteLoader.loadSprite(AppState.getInstance().bookText);
        } catch (IOException e) {
            e.printStackTrace();
            sprite = null;
        }
        previous = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * The replaced screen returns, refreshed when it shows data that the exchange changed.
     */
    public final void resume() {
        if (previous instanceof Refreshable) {
            ((Refreshable) previous).refresh();
        }
        Display.getDisplay(midlet).setCurrent(previous);
    }

    protected final void paint(Graphics g) {
        PositionedSprite current = sprite;
        if (current != null) {
            g.setColor(current.red, current.green, current.blue);
        } else {
            g.setColor(255, 255, 255);
        }
        g.fillRect(0, 0, getWidth(), getHeight());

        if (current != null) {
            current.sprite.paint(g);
        }
        if (permanentError) {
            g.setColor(0, 0, 0);
            g.drawString((String) AppState.getInstance().menuStrings.get("CONNECTION_ERROR"),
                    getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
