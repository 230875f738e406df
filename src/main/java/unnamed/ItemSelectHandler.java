/*
 * Item command listener that shows the given DefaultCommandHelper screen after pointing it at the
 * draft's current category.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class ItemSelectHandler implements ItemCommandListener {
    private final MainForm controller;
    private final DefaultCommandHelper target;

    public ItemSelectHandler(MainForm controller, DefaultCommandHelper target) {
        this.controller = controller;
        this.target = target;
    }

    public final void commandAction(Command command, Item item) {
        SmsDraft draft = SmsDraft.getInstance();
        // The category id is copied before refresh, so the refresh sees the draft's category; only
        // then does the target become the current display.
        target.categoryId = draft.categoryId;
        target.refresh();
        Display.getDisplay(controller.midlet).setCurrent(target);
    }
}
