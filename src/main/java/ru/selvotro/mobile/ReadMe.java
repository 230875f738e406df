/*
 * MIDlet that shows a read-only help form with one Exit command. The form holds four localized
 * texts, Description, FirstLaunch, Update and HowToUse, in that order. startApp shows a wait
 * canvas, loads shared resources and the readme properties, then fills and shows the form.
 * pauseApp clears shared state and empties the form, so a restart does not duplicate the texts.
 */
package ru.selvotro.mobile;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppState;
import unnamed.LocaleResources;
import unnamed.Navigator;
import unnamed.WaitCanvas;

public class ReadMe extends MIDlet implements CommandListener {
	private Form readmeForm = new Form("");
	private Command exitCommand;
	
	

	
	public ReadMe() {
		AppState.init(this);
	}
	
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		AppState.getInstance().clearAll();
	}

	public void pauseApp() {
		AppState.getInstance().clearAll();
		readmeForm.deleteAll();
		// startApp creates a fresh Exit command each time, so the old one is removed here to avoid
		// stacking commands on the form.
		readmeForm.removeCommand(exitCommand);
	}

	public void startApp() throws MIDletStateChangeException {
		WaitCanvas wait = new WaitCanvas();
		Display.getDisplay(this).setCurrent(wait);
		
		AppState.getInstance().loadResources();

		// The navigator is built only for its constructor; no reference to it is kept.
		new Navigator(this);
		
		// The texts come from the readme properties under the help resource folder, loaded before
		// the four lookups below.
		LocaleResources readme = new LocaleResources("ru/selvotro/mobile/res/help", "readme", "properties");
		readme.loadProperties();
		
		StringItem si = new StringItem("", readme.get("Description"));
		readmeForm.append(si);
		si = new StringItem("", readme.get("FirstLaunch"));
		readmeForm.append(si);
		si = new StringItem("", readme.get("Update"));
		readmeForm.append(si);
		si = new StringItem("", readme.get("HowToUse"));
		readmeForm.append(si);
		exitCommand = new Command((String)AppState.getInstance().menuStrings.get("EXIT"), Command.EXIT, 15);
		readmeForm.addCommand(exitCommand);
		readmeForm.setCommandListener(this);
		Display.getDisplay(this).setCurrent(readmeForm);
		
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(exitCommand)) {
			notifyDestroyed();
		}
	}

}
