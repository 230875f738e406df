/*
 * MIDlet that shows a form listing the stored business card entries, with Exit and Help commands.
 * startApp shows a wait canvas, loads shared resources and creates the navigator. It then appends
 * one text item for each entry in AppState's bcards table before showing the form. pauseApp undoes
 * this by clearing shared state, emptying the form and dropping the commands and the navigator, so
 * the next startApp rebuilds everything from scratch.
 */
package ru.selvotro.mobile;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppState;
import unnamed.Navigator;
import unnamed.WaitCanvas;

public class BkReader extends MIDlet implements CommandListener {
    public Navigator dispatcher;

    private Form cardForm = new Form("");
    private Command exitCommand, helpCommand;


    public BkReader() {
        AppState.init(this);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        AppState.getInstance().clearAll();
    }

    public void pauseApp() {
        AppState.getInstance().clearAll();
        // Emptying the form here keeps the next startApp from appending a second copy of every
        // card line.
        cardForm.deleteAll();
        cardForm.removeCommand(exitCommand);
        cardForm.removeCommand(helpCommand);
        dispatcher = null;
    }

    public void startApp() throws MIDletStateChangeException {
        WaitCanvas wait = new WaitCanvas();
        Display.getDisplay(this).setCurrent(wait);

        AppState.getInstance().loadResources();

        dispatcher = new Navigator(this);

        for (Enumeration e = AppState.getInstance().bcards.keys(); e.hasMoreElements();) {
            // Each bcards value is a byte array decoded with the platform default charset; the
            // keys only drive iteration, so Hashtable enumeration order decides the display order.
            String line = new String((byte[]) AppState.getInstance().bcards.get(e.nextElement()));
            cardForm.append(new StringItem(" ", line));
        }

        exitCommand = new Command((String)AppState.getInstance().menuStrings.get("EXIT"), Command.EXIT, 15);
        helpCommand = new Command((String)AppState.getInstance().menuStrings.get("HELP"), Command.HELP, 1);
        cardForm.addCommand(exitCommand);
        cardForm.addCommand(helpCommand);

        cardForm.setCommandListener(this);
        Display.getDisplay(this).setCurrent(cardForm);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.equals(exitCommand)) {
            notifyDestroyed();
        } else if (command.equals(helpCommand)) {
            // dispatcher is set in startApp and nulled in pauseApp, so Help depends on startApp
            // having run since the last pause.
            dispatcher.open("", (String) AppState.getInstance().helpStrings.get("BusinessCard"), cardForm);
        }
    }
}
