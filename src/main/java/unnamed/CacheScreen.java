/*
 * Lists the outbox (AppState.unsent) by position and lets the user reopen one message as the draft
 * or hand the whole outbox to the sender kept in AppState's workspace under SENDER. Row i comes
 * from SmsDraft.describeOutbox(i), so list rows match outbox positions only until the outbox
 * changes. A stale choice is handled by rebuilding the list. Being Refreshable, the list is
 * rebuilt by AnimationCanvas.resume when the sender's animation gives this screen back.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The outbox: the unsent messages. Choosing one makes it the draft and takes it out of the
 * outbox; Send hands the whole outbox to the sender, which empties it once the messages went out.
 */
public final class CacheScreen extends List implements CommandListener, Refreshable {
    private final MIDlet midlet;
    private final Navigator navigator;
    private final MainForm mainForm;
    private final Command sendCommand, backCommand, helpCommand;

    public CacheScreen(MIDlet midlet, Navigator navigator, MainForm mainForm) {
        super((String) AppState.getInstance().menuStrings.get("UNSENT"), List.IMPLICIT);
        this.midlet = midlet;
        this.navigator = navigator;
        this.mainForm = mainForm;

        sendCommand = new Command((String) AppState.getInstance().menuStrings.get("SEND"), Command.SCREEN, 1);
        backCommand = new Command((String) AppState.getInstance().menuStrings.get("BACK"), Command.BACK, 1);
        helpCommand = new Command((String) AppState.getInstance().menuStrings.get("HELP"), Command.HELP, 1);
        addCommand(sendCommand);
        addCommand(backCommand);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    public final void refresh() {
        // The list is rebuilt from scratch, so row i describes outbox element i as it stands at
        // the time of the call.
        deleteAll();
        for (int i = 0; i < AppState.getInstance().unsent.size(); i++) {
            append(SmsDraft.describeOutbox(i), null);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            try {
                // The selected row index is used directly as the outbox index. The main form is
                // refreshed before it is shown, so it displays the loaded draft.
                SmsDraft.loadOutbox(getSelectedIndex());
                mainForm.refresh();
                Display.getDisplay(midlet).setCurrent(mainForm);
            } catch (NotFoundException e) {
                // The outbox changed after the list was built, so the rows are redrawn instead of
                // loading anything.
                refresh();
            } catch (StorageException e) {
                Display.getDisplay(midlet).setCurrent(new Alert("", (String) AppState.getInstance().menuStrings.get("FATAL_EXCEPTION"), null, AlertType.ERROR));
                midlet.notifyDestroyed();
            }
        } else if (command.equals(sendCommand)) {
            ((Sender) AppState.getInstance().workspace.get("SENDER")).send(AppState.getInstance().unsent);
        } else if (command.equals(backCommand)) {
            // Sent or reopened messages change the main form's outbox counter.
            mainForm.refresh();
            Display.getDisplay(midlet).setCurrent(mainForm);
        } else if (command.equals(helpCommand)) {
            navigator.open(getTitle(), (String) AppState.getInstance().helpStrings.get("CacheScreen"), this);
        }
    }
}
