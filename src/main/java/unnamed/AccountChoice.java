/*
 * Choice group labeled with the localized ACCOUNT text, whose entries mirror the draft's group
 * names.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

public final class AccountChoice extends ChoiceGroup {
    public AccountChoice(int choiceType) {
        super((String) AppState.getInstance().menuStrings.get("ACCOUNT"), choiceType);
    }

    public final void refresh() {
        SmsDraft draft = SmsDraft.getInstance();

        // With no active draft the entries stay as they were; otherwise the list is rebuilt and
        // the draft's current group is selected by index.
        if (draft.active) {
            String[] groupNames = SmsDraft.getGroupNames();
            this.deleteAll();

            for (int i = 0; i < groupNames.length; i++) {
                this.append(groupNames[i], null);
            }

            this.setSelectedIndex(draft.findGroupIndex(), true);
        }
    }
}
