/*
 * SMS variant of the main MIDlet that runs its full UI only when AppState reports hasMessaging or
 * hasMessagePart. Without either flag, startApp shows a form with the SMS_REJECT text and an Exit
 * command and builds nothing else. With one of them, it builds the navigator, menu screen and main
 * form. It also starts an SMS sender and an animation canvas created with a true flag, storing
 * them under the same workspace keys as MainMidlet. A saved session then opens the main form with
 * the draft loaded; otherwise the menu screen is shown.
 */
package ru.selvotro.mobile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AnimationCanvas;
import unnamed.AppState;
import unnamed.MainForm;
import unnamed.MenuScreen;
import unnamed.Navigator;
import unnamed.Sender;
import unnamed.SmsDraft;
import unnamed.SmsSender;
import unnamed.StorageException;
import unnamed.WaitCanvas;

public class SmsMidlet extends AbstractMidlet {
    public Display display;
    private Command exitCommand;

    public SmsMidlet() {
        AppState.init(this);
        display = Display.getDisplay(this);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        AppState.getInstance().saveResources();
    }

    public void pauseApp() {
        AppState.getInstance().saveResources();
        // The same flags as in startApp decide whether SENDER and ANIMATOR were ever put in the
        // workspace, so they are stopped only in that case.
        if (AppState.getInstance().hasMessaging || AppState.getInstance().hasMessagePart) {
            ((Sender) AppState.getInstance().workspace.get("SENDER")).stop();
            ((AnimationCanvas) AppState.getInstance().workspace.get("ANIMATOR")).stop();
        }
        AppState.getInstance().clearAll();
        // The screen fields are dropped so the next startApp builds fresh ones.
        menuScreen = null;
        dispatcher = null;
        mainScreen = null;
    }

    public void startApp() throws MIDletStateChangeException {
        WaitCanvas wait = new WaitCanvas();
        display.setCurrent(wait);

        AppState.getInstance().loadResources();

        if (!AppState.getInstance().hasMessaging && !AppState.getInstance().hasMessagePart) {
            Form form = new Form("");

            // A null label makes the item show only the rejection text.
            StringItem permissionAlert = new StringItem(null, (String) AppState.getInstance().menuStrings.get("SMS_REJECT"));
            form.append(permissionAlert);
            exitCommand = new Command((String) AppState.getInstance().menuStrings.get("EXIT"), Command.EXIT, 15);
            form.addCommand(exitCommand);
            // This form gets its own anonymous listener, which reacts only to Exit.
            form.setCommandListener(new CommandListener() {
                public final void commandAction(final Command command, final Displayable displayable) {
                    if (command.equals(exitCommand)) {
                        notifyDestroyed();
                    }
                }
            });
            display.setCurrent(form);
        } else {
            dispatcher = new Navigator(this);
            menuScreen = new MenuScreen(this, dispatcher);
            // Same key as in MainMidlet, so SettingsForm finds the menu screen whichever MIDlet
            // started.
            AppState.getInstance().workspace.put("de.c.pw.s", menuScreen);
            mainScreen = new MainForm(this, dispatcher);

            // SmsSender fills the role MessageSender has in MainMidlet; pauseApp stops either one
            // through the Sender interface.
            SmsSender sender = new SmsSender();
            sender.start();
            AppState.getInstance().workspace.put("SENDER", sender);

            AnimationCanvas animator = new AnimationCanvas(this, true);
            animator.start();
            AppState.getInstance().workspace.put("ANIMATOR", animator);

            if (AppState.getInstance().hasSession()) {
                try {
                    // A draft load failure ends the app after showing the FATAL_EXCEPTION alert,
                    // skipping both screens.
                    SmsDraft.load();
                } catch (StorageException e) {
                    Display.getDisplay(this).setCurrent(new Alert("", (String) AppState.getInstance().menuStrings.get("FATAL_EXCEPTION"), null, AlertType.ERROR));
                    notifyDestroyed();
                    return;
                }
                mainScreen.refresh();
                display.setCurrent(mainScreen);
            } else {
                display.setCurrent(menuScreen);
            }
        }
    }
}
