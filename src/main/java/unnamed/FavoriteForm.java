/*
 * Asks for a name and saves the current draft under it as a favorite. reset shows the placeholder
 * "...", the name item opens a TextBox editor, and setName writes the result back; each change
 * runs validateName and then updateWarning. The save command is present only while the trimmed
 * name is not blank, not the placeholder and not already a favorites key; otherwise a warning item
 * appears instead. Saving hands the name to the draft, returns to the parent form and refreshes
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class FavoriteForm extends Form implements CommandListener {
    /**
     * Save command; null whenever the name is invalid, so commandAction cannot match it then.
     */
    private Command itemCommand = null;
    private Command cancelCommand;
    private Command helpCommand;
    private Command editNameCommand;
    private NameItem nameItem;
    private StringItem warningItem;
    /**
     * Form index of the warning item, or -1 when it is not shown; nameItem stays at index 0, so
     * the warning sits at 1.
     */
    private int warningIndex = -1;
    private final MainForm parent;
    private final Navigator navigator;
    private final MIDlet midlet;
    private boolean nameValid = false;
    // 0 = empty name, 1 = name already exists, 2 = no warning
    private int nameStatus = 2;

    public FavoriteForm(MIDlet midlet, Navigator navigator, MainForm parent) {
        super(null);
        this.midlet = midlet;
        this.navigator = navigator;
        this.parent = parent;

        helpCommand = new Command((String) AppState.getInstance().menuStrings.get("HELP"), Command.HELP, 1);
        cancelCommand = new Command((String) AppState.getInstance().menuStrings.get("CANCEL"), Command.CANCEL, 1);
        editNameCommand = new Command((String) AppState.getInstance().menuStrings.get("FAV_NAME_EDIT"), Command.ITEM, 1);

        warningItem = new StringItem((String) AppState.getInstance().menuStrings.get("WARN_HEADER"), "", Item.PLAIN);
        // Puts the warning on its own line below the name.
        warningItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);

        nameItem = new NameItem();

        this.setCommandListener(this);
        this.addCommand(helpCommand);
        this.addCommand(cancelCommand);

        this.append(nameItem);
    }

    /**
     * Clears any previous name and brings the commands and warning in line with the placeholder,
     * ready for a new favorite.
     */
    public final void reset() {
        nameValid = false;

        nameItem.setText("...");

        validateName();
        updateWarning();
    }

    private void validateName() {
        // The placeholder counts as empty, so a name typed as "..." is rejected like a blank one.
        // Example: " Lunch " trims to "Lunch"; if favorites already has that key, status 1 and the
        // exists warning follow.
        if (!nameItem.getText().trim().equals("...") && !nameItem.getText().trim().equals("")) {
            if (AppState.getInstance().favorites.containsKey(nameItem.getText().trim())) {
                nameValid = false;
                nameStatus = 1;
            } else {
                nameValid = true;
                nameStatus = 2;
            }
        } else {
            nameValid = false;
            nameStatus = 0;
        }
    }

    /**
     * validateName must run first, since this reads nameValid and nameStatus. The command and
     * warning are added or removed only when the state changes, so repeated calls do not duplicate
     * them.
     */
    private void updateWarning() {
        if (nameValid) {
            if (itemCommand == null) {
                itemCommand = new Command((String) AppState.getInstance().menuStrings.get("ITEM"), Command.OK, 1);
                addCommand(itemCommand);
            }

            if (warningIndex != -1) {
                delete(warningIndex);
                warningIndex = -1;
            }
        } else {

            if (itemCommand != null) {
                removeCommand(itemCommand);
                itemCommand = null;
            }

            if (warningIndex == -1) {
                // append returns the new item's index, kept so delete can remove this item later.
                warningIndex = append(warningItem);
            }

            if (nameStatus == 0) {
                warningItem.setText((String) AppState.getInstance().menuStrings.get("FAV_W_NAME_EMPTY"));
            } else if (nameStatus == 1) {
                warningItem.setText((String) AppState.getInstance().menuStrings.get("FAV_W_NAME_EXISTS"));
            } else {
                warningItem.setText("");
            }

        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(helpCommand)) {
            navigator.open((String) AppState.getInstance().menuStrings.get("FAVORITES"),
                    (String) AppState.getInstance().helpStrings.get("FavoriteForm"), this);
        } else if (command.equals(cancelCommand)) {
            Display.getDisplay(midlet).setCurrent(parent);
        } else if (command.equals(itemCommand)) {
            final SmsDraft draft = SmsDraft.getInstance();
            // The trimmed name is used, the same form validateName checked against the favorites
            // keys.
            draft.saveDraft(nameItem.getText().trim());
            Display.getDisplay(midlet).setCurrent(parent);
            parent.refresh();
        }
    }

    private final class NameItem extends StringItem implements ItemCommandListener {
        public NameItem() {
            super((String) AppState.getInstance().menuStrings.get("FAV_NAME"), "...");
            setDefaultCommand(editNameCommand);
            setItemCommandListener(this);
        }

        public final void commandAction(Command command, Item item) {
            editName();
        }
    }

    public final void editName() {
        // The placeholder becomes an empty string so the editor starts blank; the editor allows up
        // to 10 characters.
        final String value = nameItem.getText().equals("...") ? "" : nameItem.getText();
        final NameDialog dialog = new NameDialog((String) AppState.getInstance().menuStrings.get("FAV_NAME"), value, 10, TextField.ANY);
        Display.getDisplay(midlet).setCurrent(dialog);
    }

    private final class NameDialog extends TextBox implements CommandListener {
        private Command okCommand;
        private Command cancelCommand;

        public NameDialog(String title, String text, int maxSize, int constraints) {
            super(title, text, maxSize, constraints);

            cancelCommand = new Command((String) AppState.getInstance().menuStrings.get("CANCEL"), Command.CANCEL, 1);
            okCommand = new Command("Ok", Command.OK, 1);

            addCommand(cancelCommand);
            addCommand(okCommand);
            setCommandListener(this);
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command.equals(okCommand)) {
                // OK passes the raw text back; any other command leaves the name unchanged.
                setName(getString());
            } else {
                returnToForm();
            }
        }
    }

    public final void returnToForm() {
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Returns to this form, then stores the text untrimmed, or the placeholder when it is blank,
     * and recomputes validity.
     */
    public final void setName(String value) {
        Display.getDisplay(midlet).setCurrent(this);
        nameItem.setText(value.trim().equals("") ? "..." : value);

        validateName();
        updateWarning();
    }

}
