package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A phone for the tests: starts a MIDlet of the suite in MicroEmulator in this process, as
 * org.microemu.app.Headless does with --appclassloader system and the suite's JAD, with record
 * stores in memory that last between the starts of one Phone. The screens are reached through
 * the emulator's DisplayAccess, as a user would reach them.
 */
final class Phone {
    static final String PASSWORD = "secret1";
    private final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
    MIDletAccess access;

    /** Starts a MIDlet; the one running ends first (destroyApp), within the phone it runs on. */
    MIDlet start(String midletClass) throws Exception {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running != null) {
            MIDletBridge.getMIDletAccess(running).destroyApp(true);
            MIDletBridge.setCurrentMIDlet(null);
        }
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.setRecordStoreManager(stores);
        emulator.initParams(new ArrayList<>(Arrays.asList("--appclassloader", "system", "--propertiesjad", "expenses.jad",
                midletClass)), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == null
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midletClass)); i++) {
            Thread.sleep(50);
        }
        access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        return access.midlet;
    }

    /** A first start of MainMidlet (or SmsMidlet) and the right password: the main form. */
    MainForm login(String midletClass) throws Exception {
        start(midletClass);
        type(waitFor(MenuScreen.class), PASSWORD);
        press(current(), "Log in");
        return waitFor(MainForm.class);
    }

    DisplayAccess display() {
        return access.getDisplayAccess();
    }

    Displayable current() {
        return display().getCurrent();
    }

    /** Waits for the emulator to show a screen of this type. */
    <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable current = current();
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown, but " + current());
    }

    /** Waits until the condition holds. */
    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("waited in vain");
        }
    }

    /** Presses the screen's command with this label. */
    void press(Displayable screen, String label) throws Exception {
        for (Object command : commandList(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** The emulator keeps a screen's commands in a package-private list. */
    private static Vector<?> commandList(Displayable screen) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector<?>) commands.invoke(screen);
    }

    /** The labels of the screen's commands. */
    static java.util.List<String> commands(Displayable screen) throws Exception {
        java.util.List<String> labels = new ArrayList<>();
        for (Object command : commandList(screen)) {
            labels.add(((Command) command).getLabel());
        }
        return labels;
    }

    /** Selects an item of a form, which runs its default command. */
    void select(Item item) throws Exception {
        Field listener = Item.class.getDeclaredField("commandListener");
        Field command = Item.class.getDeclaredField("defaultCommand");
        listener.setAccessible(true);
        command.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
    }

    /** Chooses the entry with this text in an implicit list. */
    void choose(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no " + entry + " in " + entries(list));
    }

    static java.util.List<String> entries(List list) {
        java.util.List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }

    /** Types into the form's first text field, or into a text box. */
    void type(Displayable screen, String text) {
        if (screen instanceof TextBox) {
            ((TextBox) screen).setString(text);
        } else {
            ((javax.microedition.lcdui.TextField) ((Form) screen).get(0)).setString(text);
        }
    }

    /** The texts of a form's string items, one a line. */
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Edits the value or comment of the main form through its editor and OK. */
    void edit(MainForm form, Item item, String text) throws Exception {
        select(item);
        TextBox editor = waitFor(TextBox.class);
        editor.setString(text);
        press(editor, "Ok");
        waitFor(MainForm.class);
    }

    /** Saves the draft with this value to the outbox; the text of the alert that confirms it. */
    String saveToOutbox(MainForm form, String value) throws Exception {
        edit(form, form.valueItem, value);
        press(form, "Save to outbox");
        javax.microedition.lcdui.Alert alert = waitFor(javax.microedition.lcdui.Alert.class);
        press(alert, "Ok");
        waitFor(MainForm.class);
        return alert.getString();
    }

    /** Chooses a category through the picker, a path of entries from the top level. */
    void chooseCategory(MainForm form, String... path) throws Exception {
        select(form.categoryItem);
        for (String entry : path) {
            choose(waitFor(DefaultCommandHelper.class), entry);
        }
        waitFor(MainForm.class);
    }
}
