package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * The category picker over AppState's category tree, one level at a time. A category with
 * children opens its level; one without children becomes the draft's category. Back goes up one
 * level, and from the top level back to the main form.
 */
public final class DefaultCommandHelper extends List implements CommandListener {
    public int categoryId = -1;
    private TreeNode level;
    private final MIDlet midlet;
    private final Navigator navigator;
    private final MainForm mainForm;
    private final Command backCommand, helpCommand;

    public DefaultCommandHelper(MIDlet midlet, Navigator navigator, MainForm mainForm, StringItem categoryItem) {
        super(categoryItem.getLabel(), List.IMPLICIT);
        this.midlet = midlet;
        this.navigator = navigator;
        this.mainForm = mainForm;

        backCommand = new Command((String) AppState.getInstance().menuStrings.get("BACK"), Command.BACK, 1);
        helpCommand = new Command((String) AppState.getInstance().menuStrings.get("HELP"), Command.HELP, 1);
        addCommand(backCommand);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    /**
     * Lists the level that holds categoryId with it selected, or the top level when no category
     * has that id.
     */
    public final void refresh() {
        TreeNode root = AppState.getInstance().rootCategory;
        TreeNode selected = root.findById(categoryId);
        if ((selected == null) || selected.isRoot()) {
            showLevel(root, null);
        } else {
            showLevel(selected.parent, selected);
        }
    }

    private void showLevel(TreeNode node, TreeNode selected) {
        level = node;
        deleteAll();
        for (int i = 0; i < node.children.size(); i++) {
            TreeNode child = (TreeNode) node.children.elementAt(i);
            append(child.name, null);
            if (child == selected) {
                setSelectedIndex(i, true);
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            int index = getSelectedIndex();
            if (index > -1) {
                TreeNode chosen = (TreeNode) level.children.elementAt(index);
                if (chosen.hasChildren()) {
                    showLevel(chosen, null);
                } else {
                    SmsDraft.getInstance().setCategory(chosen.id, chosen.name);
                    mainForm.refresh();
                    Display.getDisplay(midlet).setCurrent(mainForm);
                }
            }
        } else if (command.equals(backCommand)) {
            if (level.isRoot()) {
                Display.getDisplay(midlet).setCurrent(mainForm);
            } else {
                showLevel(level.parent, level);
            }
        } else if (command.equals(helpCommand)) {
            navigator.open(getTitle(), (String) AppState.getInstance().helpStrings.get("CategoryList"), this);
        }
    }
}
