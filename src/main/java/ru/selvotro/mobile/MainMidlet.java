/*
 * Main MIDlet. On start it shows a wait canvas, loads shared resources and builds the navigator,
 * menu screen and main form. It also starts a message sender and an animation canvas, storing them
 * in AppState's workspace under fixed keys so other classes can reach them. If a session exists it
 * loads the saved draft and shows the main form; otherwise it shows the menu screen. Pause saves
 * resources, stops the sender and the animator found in the workspace, then clears shared state
 * and the screen fields; destroy only saves.
 */
package ru.selvotro.mobile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AnimationCanvas;
import unnamed.AppState;
import unnamed.MainForm;
import unnamed.MenuScreen;
import unnamed.MessageSender;
import unnamed.Navigator;
import unnamed.Sender;
import unnamed.SmsDraft;
import unnamed.StorageException;
import unnamed.WaitCanvas;

public class MainMidlet extends AbstractMidlet {
    public Display display;

    public MainMidlet() {
        AppState.init(this);
        display = Display.getDisplay(this);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        AppState.getInstance().saveResources();
    }

    public void pauseApp() {
        AppState.getInstance().saveResources();
        ((Sender) AppState.getInstance().workspace.get("SENDER")).stop();
        ((AnimationCanvas) AppState.getInstance().workspace.get("ANIMATOR")).stop();
        // clearAll comes after the lookups above, which read SENDER and ANIMATOR from the
        // workspace where startApp stored them.
        AppState.getInstance().clearAll();
        menuScreen = null;
        dispatcher = null;
        mainScreen = null;
    }

    public void startApp() throws MIDletStateChangeException {
        WaitCanvas wait = new WaitCanvas();
        display.setCurrent(wait);

        AppState.getInstance().loadResources();
        dispatcher = new Navigator(this);
        menuScreen = new MenuScreen(this, dispatcher);
        // SettingsForm reads the menu screen back under this key when protection is chosen.
        AppState.getInstance().workspace.put("de.c.pw.s", menuScreen);
        mainScreen = new MainForm(this, dispatcher);

        MessageSender sender = new MessageSender();
        sender.start();
        AppState.getInstance().workspace.put("SENDER", sender);

        AnimationCanvas animator = new AnimationCanvas(this);
        animator.start();
        AppState.getInstance().workspace.put("ANIMATOR", animator);

        if (AppState.getInstance().hasSession()) {

            try {
                // A load failure is fatal: an error alert replaces the wait canvas and the MIDlet
                // asks to be destroyed without showing either screen.
                SmsDraft.load();
            } catch (StorageException e) {
                Display.getDisplay(this).setCurrent(new Alert("", (String) AppState.getInstance().menuStrings.get("FATAL_EXCEPTION"), null, AlertType.ERROR));
                notifyDestroyed();
                return;
            }
            // refresh runs only after the draft has loaded, so the form shows the loaded values.
            mainScreen.refresh();
            display.setCurrent(mainScreen);
        } else {
            display.setCurrent(menuScreen);
        }
    }
}
