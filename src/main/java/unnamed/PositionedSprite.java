package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class PositionedSprite {
    public final long key;
    public final int width;
    public final int height;
    public final int speed;
    public final Sprite sprite;
    public String text = new Integer(-1).toString();

    public PositionedSprite(long key, int width, int height, int speed, Sprite sprite) {
        this.key = key;
        this.width = width;
        this.height = height;
        this.speed = speed;
        this.sprite = sprite;
    }

    /**
     * Centers using the sprite's own size, not width and height. Integer division rounds down,
     * e.g. screen 240 and sprite 33 give x 103.
     */
    public final void centerOnScreen() {
        final int screenW = AppState.getInstance().screenWidth;
        final int screenH = AppState.getInstance().screenHeight;
        sprite.setPosition((screenW - sprite.getWidth()) / 2,
                (screenH - sprite.getHeight()) / 2);
    }
}
