/*
 * Settings screen with two selectable text items, PROTECT and CLEAN_ALL, plus Help and Back
 * commands. Screen commands reach the first commandAction: Help opens the SetupForm help through
 * the navigator, and Back returns to the main form. Item commands reach the second commandAction.
 * Protect resets AppState and shows the menu screen that the MIDlet stored in the workspace. Clean
 * empties the favorites, the unsent list and one workspace entry, reloads the draft and refreshes
 * the main form, and closes the app if the reload fails.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class SettingsForm extends Form implements CommandListener, ItemCommandListener {
    private Command backCommand, helpCommand, protectCommand, cleanCommand;
    private final MIDlet midlet;
    private final Navigator dispatcher;
    private final MainForm controller;

    public SettingsForm(MIDlet midlet, Navigator dispatcher, MainForm controller) {
        super(null);
        this.midlet = midlet;
        this.dispatcher = dispatcher;
        this.controller = controller;

        helpCommand = new Command((String) AppState.getInstance().menuStrings.get("HELP"), Command.HELP, 1);
        backCommand = new Command((String) AppState.getInstance().menuStrings.get("BACK"), Command.BACK, 1);
        // Both item commands are labeled OK and are told apart only by which instance arrives in
        // commandAction, so they must stay separate objects.
        protectCommand = new Command("OK", Command.ITEM, 1);
        cleanCommand = new Command("OK", Command.ITEM, 1);

        this.addCommand(helpCommand);
        this.addCommand(backCommand);

        StringItem protectItem = new StringItem(null, (String) AppState.getInstance().menuStrings.get("PROTECT"), Item.PLAIN);
        // LAYOUT_2 selects MIDP 2 layout rules, and NEWLINE_BEFORE puts each item on its own row.
        protectItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE);
        protectItem.setDefaultCommand(protectCommand);
        protectItem.setItemCommandListener(this);
        this.append(protectItem);

        StringItem cleanItem = new StringItem(null, (String) AppState.getInstance().menuStrings.get("CLEAN_ALL"), Item.PLAIN);
        cleanItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE);
        cleanItem.setDefaultCommand(cleanCommand);
        cleanItem.setItemCommandListener(this);
        this.append(cleanItem);

        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(helpCommand)) {
            dispatcher.open((String) AppState.getInstance().menuStrings.get("UNSENT"), (String) AppState.getInstance().helpStrings.get("SetupForm"), this);
        } else if (command.equals(backCommand)) {
            Display.getDisplay(midlet).setCurrent(controller);
        }
    }

    public final void commandAction(Command command, Item item) {
        if (command.equals(protectCommand)) {
            // The menu screen is fetched from the workspace before reset runs; MainMidlet and
            // SmsMidlet store it under this key in startApp.
            MenuScreen ms = (MenuScreen) AppState.getInstance().workspace.get("de.c.pw.s");
            AppState.getInstance().reset();
            Display.getDisplay(midlet).setCurrent(ms);
        } else if (command.equals(cleanCommand)) {
            // Clearing removes every favorite, the unsent messages and the de.c.el workspace entry
            // before the draft is reloaded from storage.
            for (Enumeration e = AppState.getInstance().favorites.keys(); e.hasMoreElements();) {
                AppState.getInstance().favorites.remove(e.nextElement());
            }

            AppState.getInstance().unsent.removeAllElements();
            AppState.getInstance().workspace.remove("de.c.el");

            try {
                SmsDraft.load();
                // The main form is shown and then refreshed from the reloaded draft.
                Display.getDisplay(midlet).setCurrent(controller);
                controller.refresh();
            } catch (StorageException e) {
                // A storage failure is fatal here: an error alert is shown and the MIDlet asks to
                // be destroyed.
                Display.getDisplay(midlet).setCurrent(new Alert("", (String) AppState.getInstance().menuStrings.get("FATAL_EXCEPTION"), null, AlertType.ERROR));
                midlet.notifyDestroyed();
            }
        }
    }
}
