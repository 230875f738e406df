/*
 * Lists the favourite names from the AppState.favorites keys. On selection it loads the named
 * favourite through SmsDraft.loadSaved, then refreshes and shows the main form. A name that no
 * longer exists rebuilds the list, and a storage failure shows a fatal alert and ends the midlet.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The favourites by name. Choosing one makes a copy of it the draft.
 */
public final class HistoryForm extends List implements CommandListener {
    private final MIDlet midlet;
    private final Navigator navigator;
    private final MainForm mainForm;
    private final Command backCommand, helpCommand;

    public HistoryForm(MIDlet midlet, Navigator navigator, MainForm mainForm) {
        super((String) AppState.getInstance().menuStrings.get("FAVORITES"), List.IMPLICIT);
        this.midlet = midlet;
        this.navigator = navigator;
        this.mainForm = mainForm;

        backCommand = new Command((String) AppState.getInstance().menuStrings.get("BACK"), Command.BACK, 1);
        helpCommand = new Command((String) AppState.getInstance().menuStrings.get("HELP"), Command.HELP, 1);
        addCommand(backCommand);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    public final void refresh() {
        // Rows follow the Hashtable's enumeration order, which is unsorted. Each row text is the
        // key that is later passed to loadSaved.
        deleteAll();
        for (Enumeration e = AppState.getInstance().favorites.keys(); e.hasMoreElements();) {
            append((String) e.nextElement(), null);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The index check skips selection on an empty list, where getSelectedIndex returns -1.
        if ((command == List.SELECT_COMMAND) && (getSelectedIndex() > -1)) {
            try {
                SmsDraft.loadSaved(getString(getSelectedIndex()));
                mainForm.refresh();
                Display.getDisplay(midlet).setCurrent(mainForm);
            } catch (NotFoundException e) {
                // The favourite was removed after the list was built, so the list is rebuilt from
                // the current keys.
                refresh();
            } catch (StorageException e) {
                Display.getDisplay(midlet).setCurrent(new Alert("", (String) AppState.getInstance().menuStrings.get("FATAL_EXCEPTION"), null, AlertType.ERROR));
                midlet.notifyDestroyed();
            }
        } else if (command.equals(backCommand)) {
            // Back does not refresh the main form, because nothing on this screen changes the
            // draft without a selection.
            Display.getDisplay(midlet).setCurrent(mainForm);
        } else if (command.equals(helpCommand)) {
            navigator.open(getTitle(), (String) AppState.getInstance().helpStrings.get("HistoryForm"), this);
        }
    }
}
