/*
 * Routes the main form's menu commands to their actions: showing help through the navigator,
 * queuing or sending the current draft, opening the favorite, history, unsent and settings
 * screens, and exiting. The four sub-screens are built once in the constructor and reused, so a
 * later switch to one only calls setCurrent plus a refresh or reset. Sending goes through the
 * Sender kept in AppState's workspace, and queuing ends with an alert whose Ok command comes back
 * to this same listener.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class CommandHandler implements CommandListener {
    private final MainForm homeScreen;
    private final MIDlet midlet;
    private final Navigator navigator;
    private final CacheScreen cacheScreen;
    private final SettingsForm settingsScreen;
    private final FavoriteForm favoriteScreen;
    private final HistoryForm historyScreen;
    /**
     * Attached only to the confirmation alert; it is the one command handled here that homeScreen
     * does not own.
     */
    private Command okCommand;

    public CommandHandler(MainForm mainForm, MIDlet midlet, Navigator navigator) {
        this.homeScreen = mainForm;
        this.midlet = midlet;
        this.navigator = navigator;

        // All four screens share the same midlet, navigator and main form, and are created eagerly
        // so commandAction never checks whether they exist.
        this.favoriteScreen = new FavoriteForm(midlet, navigator, mainForm);
        this.historyScreen = new HistoryForm(midlet, navigator, mainForm);
        this.cacheScreen = new CacheScreen(midlet, navigator, mainForm);
        this.settingsScreen = new SettingsForm(midlet, navigator, mainForm);

        this.okCommand = new Command("Ok", Command.OK, 1);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are matched by equality against homeScreen's fields, so any other command falls
        // through every branch and is ignored.
        if (command.equals(homeScreen.helpCommand)) {
            navigator.open((String) AppState.getInstance().menuStrings.get("MAIN_FORM"),
                    (String) AppState.getInstance().helpStrings.get("MainForm"), homeScreen);

        } else if (command.equals(homeScreen.saveUserCommand)) {
            // The draft is copied into the unsent list and the main form refreshed before the
            // alert covers it.
            SmsDraft smsDraft = SmsDraft.getInstance();
            smsDraft.addToOutbox();
            homeScreen.refresh();
            showUnsendOkAlert();

        } else if (command.equals(homeScreen.saveFavCommand)) {
            Display.getDisplay(midlet).setCurrent(favoriteScreen);
            favoriteScreen.reset();

        } else if (command.equals(homeScreen.favoritesCommand)) {
            Display.getDisplay(midlet).setCurrent(historyScreen);
            historyScreen.refresh();

        } else if (command.equals(homeScreen.exitCommand)) {
            // Resources are saved first because the MIDlet ends with notifyDestroyed.
            AppState.getInstance().saveResources();
            midlet.notifyDestroyed();

        } else if (command.equals(homeScreen.unsentCommand)) {
            Display.getDisplay(midlet).setCurrent(cacheScreen);
            cacheScreen.refresh();

        } else if (command.equals(homeScreen.setupCommand)) {
            Display.getDisplay(midlet).setCurrent(settingsScreen);

        } else if (command.equals(homeScreen.sendCommand)) {
            Sender sender = (Sender) AppState.getInstance().workspace.get("SENDER");
            // A one-element vector: only the current draft, serialized to bytes, is handed over.
            Vector messages = new Vector();

            // Send current message
            SmsDraft smsDraft = SmsDraft.getInstance();
            try {
                messages.addElement(SmsDraft.serialize(smsDraft));

                // Hands the messages to the sender thread
                sender.send(messages);

            } catch (IOException error) {
                // If serialization fails nothing reaches the sender; the error is only printed.
                error.printStackTrace();
            }

        } else if (command.equals(okCommand)) {
            Display.getDisplay(midlet).setCurrent(homeScreen);
        }
    }

    private void showUnsendOkAlert() {
        Alert alert = new Alert("", (String)AppState.getInstance().menuStrings.get("UNSEND_OK"),
                null, AlertType.INFO);
        // With FOREVER the alert stays until Ok is pressed, and registering this handler routes
        // that press to the okCommand branch, which returns to homeScreen.
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(okCommand);
        alert.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(alert);
    }

}
