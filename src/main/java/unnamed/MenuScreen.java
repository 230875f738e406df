/*
 * Checks the typed password with AppState.login. On success it clears the field, loads the draft
 * with SmsDraft.load, refreshes the midlet's main screen and shows it. A wrong password shows an
 * alert and returns here, and a storage failure shows a fatal alert and ends the midlet. Exit
 * saves AppState's resources before ending.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import ru.selvotro.mobile.AbstractMidlet;

/**
 * The password screen, shown while there is no session. The right password opens the company
 * data and the main form; the midlet's main form is read when the user logs in, since startApp
 * builds it after this screen.
 */
public final class MenuScreen extends Form implements CommandListener {
    private final AbstractMidlet midlet;
    private final Navigator dispatcher;
    private final TextField passwordField;
    private final Command loginCommand, helpCommand, exitCommand;

    public MenuScreen(AbstractMidlet midlet, Navigator dispatcher) {
        super((String) AppState.getInstance().menuStrings.get("PASSWORD"));
        this.midlet = midlet;
        this.dispatcher = dispatcher;

        // The password field accepts at most 32 characters and masks its input.
        passwordField = new TextField((String) AppState.getInstance().menuStrings.get("PASSWORD"), "", 32, TextField.PASSWORD);
        loginCommand = new Command((String) AppState.getInstance().menuStrings.get("LOGIN"), Command.OK, 1);
        helpCommand = new Command((String) AppState.getInstance().menuStrings.get("HELP"), Command.HELP, 1);
        // Exit gets priority 15 while the other commands get 1, so devices rank it after Login and
        // Help.
        exitCommand = new Command((String) AppState.getInstance().menuStrings.get("EXIT"), Command.EXIT, 15);

        append(passwordField);
        addCommand(loginCommand);
        addCommand(helpCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(loginCommand)) {
            try {
                // login throws before the field is cleared or the draft is loaded, so a failed
                // attempt changes nothing on this screen.
                AppState.getInstance().login(passwordField.getString());
                // The field is cleared right after a successful login, so the password is gone if
                // this screen is shown again.
                passwordField.setString("");
                SmsDraft.load();
                midlet.mainScreen.refresh();
                Display.getDisplay(midlet).setCurrent(midlet.mainScreen);
            } catch (InvalidCursorException e) {
                Alert alert = new Alert("", (String) AppState.getInstance().menuStrings.get("WRONG_PASSWORD"), null, AlertType.ERROR);
                // The two-argument setCurrent shows the alert and then returns to this screen, so
                // the user can try again.
                Display.getDisplay(midlet).setCurrent(alert, this);
            } catch (StorageException e) {
                Display.getDisplay(midlet).setCurrent(new Alert("", (String) AppState.getInstance().menuStrings.get("FATAL_EXCEPTION"), null, AlertType.ERROR));
                midlet.notifyDestroyed();
            }
        } else if (command.equals(helpCommand)) {
            dispatcher.open((String) AppState.getInstance().menuStrings.get("PASSWORD"), (String) AppState.getInstance().helpStrings.get("MenuScreen"), this);
        } else if (command.equals(exitCommand)) {
            AppState.getInstance().saveResources();
            midlet.notifyDestroyed();
        }
    }
}
