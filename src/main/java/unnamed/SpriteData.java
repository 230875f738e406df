package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A picture as the server sends it and AppState.pictures keeps it: the frame delay (long), the
 * background red, green and blue (one byte each), the frame width and height (short each), then
 * the PNG image of the frames.
 */
public final class SpriteData {
    public final long frameDelay;
    public final int red;
    public final int green;
    public final int blue;
    private final int frameWidth;
    private final int frameHeight;
    private final byte[] image;

    private SpriteData(long frameDelay, int red, int green, int blue, int frameWidth, int frameHeight, byte[] image) {
        this.frameDelay = frameDelay;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.image = image;
    }

    public static SpriteData fromBytes(byte[] data) throws IOException {
        ByteArrayInputStream memoryInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(memoryInputStream);
        long frameDelay = dataInputStream.readLong();
        int red = dataInputStream.readUnsignedByte();
        int green = dataInputStream.readUnsignedByte();
        int blue = dataInputStream.readUnsignedByte();
        int frameWidth = dataInputStream.readUnsignedShort();
        int frameHeight = dataInputStream.readUnsignedShort();
        byte[] image = new byte[memoryInputStream.available()];
        dataInputStream.readFully(image);
        dataInputStream.close();
        return new SpriteData(frameDelay, red, green, blue, frameWidth, frameHeight, image);
    }

    public final Sprite createSprite() {
        return new Sprite(Image.createImage(image, 0, image.length), frameWidth, frameHeight);
    }
}
