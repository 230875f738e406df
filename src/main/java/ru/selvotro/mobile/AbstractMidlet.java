/*
 * MIDlet base that shares the menu screen, main form and navigator, which subclasses build in
 * startApp and drop in pauseApp.
 */
package ru.selvotro.mobile;

import javax.microedition.midlet.MIDlet;

import unnamed.MainForm;
import unnamed.MenuScreen;
import unnamed.Navigator;

public abstract class AbstractMidlet extends MIDlet {
    public MenuScreen menuScreen;
    public MainForm mainScreen;
    public Navigator dispatcher;
}
