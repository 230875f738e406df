/*
 * Full-screen wait indicator that MIDlets show while loading resources. It loads a sprite from the
 * bundled wait image using 90 by 60 frames, centers it by the canvas size, and paints it over a
 * white background.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WaitCanvas extends Canvas {
    private Sprite waitSprite;

    public WaitCanvas() {
        InputStream in = this.getClass().getResourceAsStream("/icons/wait.png");

        try {
            Image waitImage = Image.createImage(in);
            // If the image fails with an IOException, waitSprite stays null and paint shows only
            // white.
            waitSprite = new Sprite(waitImage, 90, 60);
            int canvasWidth = this.getWidth();
            int canvasHeight = this.getHeight();
            waitSprite.setPosition((canvasWidth - waitSprite.getWidth()) / 2, (canvasHeight - waitSprite.getHeight()) / 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        // Only the clip area is cleared, which covers the whole canvas on a full repaint.
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

        if (waitSprite != null) {
            waitSprite.paint(g);
        }
    }
}
