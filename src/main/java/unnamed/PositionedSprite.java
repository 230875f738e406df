/*
 * Bundles a Sprite with a delay, three colour components and a text field that starts as "-1", and
 * can center the sprite on the screen.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class PositionedSprite {
    public final long delay;
    public final int red;
    public final int green;
    public final int blue;
    public final Sprite sprite;
    public String text = "-1";

    public PositionedSprite(long delay, int red, int green, int blue, Sprite sprite) {
        this.delay = delay;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.sprite = sprite;
    }

    /**
     * Centers using the sprite's own size. Integer division rounds down,
     * e.g. screen 240 and sprite 33 give x 103.
     */
    public final void centerOnScreen() {
        final int screenW = AppState.getInstance().screenWidth;
        final int screenH = AppState.getInstance().screenHeight;
        // A sprite larger than the screen gets a negative position, e.g. width 300 on a 240 screen
        // gives x -30.
        sprite.setPosition((screenW - sprite.getWidth()) / 2,
                (screenH - sprite.getHeight()) / 2);
    }
}
