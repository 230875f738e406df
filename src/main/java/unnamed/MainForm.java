/*
 * Main entry form for the shared draft: an amount, account and currency choices, a category, a
 * date and a comment. Edits go through TextBox dialogs that write into the draft and call refresh,
 * which rebuilds the commands from the draft and AppState and copies draft values into the items.
 * Menu commands go to a separate CommandHandler, the category item to ItemSelectHandler, and item
 * changes to a new ItemChangeListener set on each refresh. buildUi must run before refresh, which
 * uses the items and commands it creates.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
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

public final class MainForm extends Form implements Refreshable {
    public Command sendCommand;
    public Command exitCommand;
    public Command unsentCommand;
    public Command setupCommand;
    public Command favoritesCommand;
    public Command saveFavCommand;
    public Command saveUserCommand;
    public Command helpCommand;
    public Command editValueCommand;
    public Command editCommentCommand;
    public Command categoryEmptyCommand;
    public ValueItem valueItem;
    public CommentItem commentItem;
    public AccountChoice accountChoice;
    public CurrencyChoice currencyChoice;
    public StringItem categoryItem;
    public TimestampField dateField;
    public final MIDlet midlet;
    public final Navigator navigator;

    public MainForm(MIDlet midlet, Navigator navigator) {
        super(null);
        this.midlet = midlet;
        this.navigator = navigator;
        buildUi();
    }

    /**
     * Commands are removed and re-added rather than checked; MIDP ignores removing a command that
     * is absent and adding one already present.
     */
    public final void refresh() {
        final SmsDraft draft = SmsDraft.getInstance();

        if (unsentCommand != null) {
            removeCommand(unsentCommand);
        }

        // The unsent command is recreated each time so its label carries the current count, e.g.
        // three queued items give the UNSENT string followed by " (3)".
        if (AppState.getInstance().unsent.size() > 0) {
            StringBuffer buffer = new StringBuffer((String) AppState.getInstance().menuStrings
                    .get("UNSENT"));
            buffer.append(" (");
            buffer.append(AppState.getInstance().unsent.size());
            buffer.append(")");
            unsentCommand = new Command(buffer.toString(), Command.SCREEN, 20);
            addCommand(unsentCommand);
        }

        if (favoritesCommand != null) {
            removeCommand(favoritesCommand);
        }

        if (AppState.getInstance().favorites.size() > 0) {
            // buildUi already created this command with priority 10, so that instance and priority
            // are reused here.
            if (favoritesCommand == null) {
                favoritesCommand = new Command((String) AppState.getInstance().menuStrings
                        .get("FAVORITES"), Command.SCREEN, 20);
            }
            addCommand(favoritesCommand);
        }

        if (sendCommand != null) {
            removeCommand(sendCommand);
        }

        if (saveUserCommand != null) {
            removeCommand(saveUserCommand);
        }

        // Send and save-user appear only when the draft reports itself complete; buildUi adds send
        // without this check, so the menu follows the draft from the first refresh on.
        if (draft.isComplete()) {
            addCommand(sendCommand);
            addCommand(saveUserCommand);
        }

        accountChoice.refresh();
        currencyChoice.refresh();
        dateField.refresh();

        // Empty draft fields show the placeholder "..." instead of a blank value.
        valueItem.setText(draft.title.equals("") ? "..." : draft.title);
        commentItem.setText(draft.note.equals("") ? "..." : draft.note);
        categoryItem.setText(draft.categoryName.equals("") ? "..." : draft.categoryName);

        // A form holds one item state listener, so each refresh replaces the previous one.
        setItemStateListener(new ItemChangeListener(this));
    }

    private void buildUi() {
        categoryItem = new StringItem((String) AppState.getInstance().menuStrings
                .get("CATEGORY"), "...");
        editValueCommand = new Command((String) AppState.getInstance().menuStrings
                .get("EDIT_VALUE"), Command.ITEM, 1);
        editCommentCommand = new Command((String) AppState.getInstance().menuStrings
                .get("EDIT_COMMANT"), Command.ITEM, 1);
        commentItem = new CommentItem();
        valueItem = new ValueItem();
        accountChoice = new AccountChoice(Choice.POPUP);
        currencyChoice = new CurrencyChoice(Choice.POPUP);
        dateField = new TimestampField();
        // Append order sets the on-screen order: value, account, currency, category, date,
        // comment.
        append(valueItem);
        append(accountChoice);
        append(currencyChoice);
        append(categoryItem);
        append(dateField);
        append(commentItem);

        sendCommand = new Command((String) AppState.getInstance().menuStrings
                .get("SEND"), Command.OK, 1);
        exitCommand = new Command((String) AppState.getInstance().menuStrings
                .get("EXIT"), Command.EXIT, 15);
        setupCommand = new Command((String) AppState.getInstance().menuStrings
                .get("SETUP"), Command.SCREEN, 10);
        favoritesCommand = new Command((String) AppState.getInstance().menuStrings
                .get("FAVORITES"), Command.SCREEN, 10);
        helpCommand = new Command((String) AppState.getInstance().menuStrings
                .get("HELP"), Command.HELP, 1);
        categoryEmptyCommand = new Command((String) AppState.getInstance().menuStrings
                .get("CAT_EMPTY"), Command.ITEM, 1);
        saveFavCommand = new Command((String) AppState.getInstance().menuStrings
                .get("SAVE_FAV"), Command.ITEM, 2);
        saveUserCommand = new Command((String) AppState.getInstance().menuStrings
                .get("SAVE_US"), Command.ITEM, 3);

        // saveUserCommand is created above but only added by refresh when the draft is complete.
        addCommand(sendCommand);
        addCommand(exitCommand);
        addCommand(setupCommand);
        addCommand(favoritesCommand);
        addCommand(helpCommand);
        addCommand(saveFavCommand);
        setCommandListener(new CommandHandler(this, midlet, navigator));

        // Selecting the category item fires categoryEmptyCommand, handled by ItemSelectHandler
        // with a DefaultCommandHelper bound to this item.
        categoryItem.setDefaultCommand(categoryEmptyCommand);
        categoryItem.setItemCommandListener(
                new ItemSelectHandler(this,
                        new DefaultCommandHelper(midlet, navigator, this, categoryItem)));
    }

    private final class ValueItem extends StringItem implements ItemCommandListener {
        public ValueItem() {
            super((String) AppState.getInstance().menuStrings.get("VALUE"),
                    "...");
            setDefaultCommand(editValueCommand);
            setItemCommandListener(this);
        }

        public final void commandAction(Command command, Item item) {
            editValue();
        }
    }

    private final class CommentItem extends StringItem implements ItemCommandListener {
        public CommentItem() {
            super((String) AppState.getInstance().menuStrings.get("COMMENT"),
                    "...");
            setDefaultCommand(editCommentCommand);
            setItemCommandListener(this);
        }

        public final void commandAction(Command command, Item item) {
            editComment();
        }
    }

    public final void editValue() {
        final SmsDraft draft = SmsDraft.getInstance();

        // A non-numeric value is cleared before opening the numeric editor
        try {
            Integer.parseInt(draft.title);
        } catch (NumberFormatException e) {
            draft.setTitle("");
        }

        // A NUMERIC TextBox rejects initial text it cannot hold, so the check above keeps this
        // constructor from failing; a value outside int range, such as 11 digits, is cleared too
        // even though up to 16 digits may be typed.
        final EditDialog dialog = new EditDialog((String) AppState.getInstance().menuStrings
                .get("VALUE"), draft.title, 16, TextField.NUMERIC, 0);
        Display.getDisplay(midlet).setCurrent(dialog);
    }

    public final void editComment() {
        final SmsDraft draft = SmsDraft.getInstance();

        final EditDialog dialog = new EditDialog((String) AppState.getInstance().menuStrings
                .get("COMMENT"), draft.note, 50, TextField.ANY, 1);
        Display.getDisplay(midlet).setCurrent(dialog);
    }

    /**
     * Editor shared by value and comment. OK passes the text back to the form; any other
     * command returns to the form unchanged.
     */
    private final class EditDialog extends TextBox implements CommandListener {
        private Command okCommand;
        private Command cancelCommand;

        // 0 edits the value, 1 edits the comment
        private final int mode;

        public EditDialog(String title, String text, int maxSize, int constraints, int mode) {
            super(title, text, maxSize, constraints);
            this.mode = mode;

            cancelCommand = new Command((String) AppState.getInstance().menuStrings
                    .get("CANCEL"), Command.CANCEL, 1);
            okCommand = new Command("Ok", Command.OK, 1);

            addCommand(cancelCommand);
            addCommand(okCommand);
            setCommandListener(this);
        }

        public final void commandAction(Command command, Displayable displayable) {
            if (command.equals(okCommand)) {
                if (mode == 0) {
                    setValue(getString());
                } else {
                    if (mode == 1) {
                        setComment(getString());
                    }
                }
            } else {
                showMain();
            }
        }
    }

    /**
     * Returns to the form first; the draft is changed and refresh run only when the text differs,
     * so OK without an edit does nothing more.
     */
    public final void setValue(String value) {
        final SmsDraft draft = SmsDraft.getInstance();
        Display.getDisplay(midlet).setCurrent(this);
        if (!draft.title.equals(value)) {
            draft.setTitle(value);
            refresh();
        }
    }

    /**
     * Same pattern as setValue, applied to the note.
     */
    public final void setComment(String comment) {
        final SmsDraft draft = SmsDraft.getInstance();
        Display.getDisplay(midlet).setCurrent(this);
        if (!draft.note.equals(comment)) {
            draft.setNote(comment);
            refresh();
        }
    }

    /**
     * Reached from the dialog's cancel path; the draft stays as it was.
     */
    public final void showMain() {
        Display.getDisplay(midlet).setCurrent(this);
    }
}
