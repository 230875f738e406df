/*
 * Builds centered animated sprites. loadSprite decodes a named entry from AppState's pictures
 * table, using its frame delay and colour values. Without such an entry, loadSprite falls back to
 * the bundled start image, which createDefaultSprite always uses. That image is cut into 55 by 68
 * frames with a delay of 100 and colour 255, 255, 255.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLoader {
    public static PositionedSprite createDefaultSprite() throws IOException {
        // The resource is opened through Object's class with a leading slash, so the path is
        // absolute from the jar root; the stream is closed once the image has been decoded.
        InputStream stream = new Object().getClass().getResourceAsStream("/ru/selvotro/mobile/res/pictures/start.png");
        Image image = Image.createImage(stream);
        stream.close();
        // Frames are 55 wide and 68 high, so the image's width and height must be multiples of
        // these or the Sprite constructor throws.
        Sprite sprite = new Sprite(image, 55, 68);
        PositionedSprite positionedSprite = new PositionedSprite(100L, 255, 255, 255, sprite);
        positionedSprite.centerOnScreen();

        return positionedSprite;
    }

    public static PositionedSprite loadSprite(String name) throws IOException {
        PositionedSprite positionedSprite = null;

        if (AppState.getInstance().pictures.containsKey(name)) {
            SpriteData data = SpriteData.fromBytes((byte[]) AppState.getInstance().pictures.get(name));
            positionedSprite = new PositionedSprite(data.frameDelay, data.red, data.green, data.blue, data.createSprite());
            positionedSprite.centerOnScreen();
            // Only sprites built from stored pictures carry their name as text; the fallback
            // leaves text unset.
            positionedSprite.text = name;
        } else {
            InputStream stream = new Object().getClass().getResourceAsStream("/ru/selvotro/mobile/res/pictures/start.png");
            Image image = Image.createImage(stream);
            stream.close();
            Sprite sprite = new Sprite(image, 55, 68);
            positionedSprite = new PositionedSprite(100L, 255, 255, 255, sprite);
            positionedSprite.centerOnScreen();
        }

        return positionedSprite;
    }
}
