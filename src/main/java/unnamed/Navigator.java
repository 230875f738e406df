/*
 * One help screen shared by the other screens. open sets its title and text, remembers the calling
 * screen and shows itself, and Back shows that remembered screen again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * The help screen: a title, the help text and a Back command that returns to the screen it was
 * opened from.
 */
public final class Navigator extends Form implements CommandListener {
    private final MIDlet midlet;
    private final StringItem textItem = new StringItem(null, "");
    private final Command backCommand;
    /**
     * Only the last caller is kept. Each open replaces it, so Back returns to the screen that
     * opened the help most recently.
     */
    private Displayable previous;

    public Navigator(MIDlet midlet) {
        super(null);
        this.midlet = midlet;

        backCommand = new Command((String) AppState.getInstance().menuStrings.get("BACK"), Command.BACK, 1);
        append(textItem);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void open(String title, String text, Displayable previous) {
        this.previous = previous;
        setTitle(title);
        textItem.setText(text);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(backCommand)) {
            // The stored screen is shown as it was left, without a refresh.
            Display.getDisplay(midlet).setCurrent(previous);
        }
    }
}
