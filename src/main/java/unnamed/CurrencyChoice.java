/*
 * Popup list of the draft's currency names, labelled from the menu strings.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

public final class CurrencyChoice extends ChoiceGroup {
    public CurrencyChoice(int choiceType) {
        super((String) AppState.getInstance().menuStrings.get("CURRENCY"), choiceType);
    }

    public final void refresh() {
        SmsDraft draft = SmsDraft.getInstance();

        // Rebuilt only while the draft is marked modified; otherwise the current entries and
        // selection stay as they are.
        if (draft.modified) {
            final String[] names = draft.getItemNames();
            deleteAll();
            for (int i = 0; i < names.length; i++) {
                this.append(names[i], null);
            }
            setSelectedIndex(draft.findItemIndex(), true);
        }
    }
}
