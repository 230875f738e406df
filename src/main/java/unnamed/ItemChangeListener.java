/*
 * Form listener that copies user edits from the account, currency and timestamp items into the
 * shared SMS draft. An account or currency change also calls the main form's refresh so dependent
 * items are rebuilt. A timestamp change only updates the draft.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class ItemChangeListener implements ItemStateListener {
    private final MainForm controller;

    public ItemChangeListener(MainForm controller) {
        this.controller = controller;
    }

    public final void itemStateChanged(Item item) {
        if (item instanceof AccountChoice) {
            AccountChoice accounts = (AccountChoice) item;
            int selectedIndex = accounts.getSelectedIndex();

            // getSelectedIndex returns -1 when nothing is selected, so this bounds check skips
            // empty or unselected lists.
            if ((selectedIndex > -1) && (selectedIndex < accounts.size())) {
                String selectedGroup = accounts.getString(selectedIndex);
                SmsDraft draft = SmsDraft.getInstance();

                // Comparing names first avoids a setGroup call and a full form refresh when the
                // chosen entry already matches the draft.
                if (!draft.groupName.equals(selectedGroup)) {
                    draft.setGroup(selectedGroup);
                    controller.refresh();
                }
            }
        } else if (item instanceof CurrencyChoice) {
            CurrencyChoice currencies = (CurrencyChoice) item;
            int selectedIndex = currencies.getSelectedIndex();

            if ((selectedIndex > -1) && (selectedIndex < currencies.size())) {
                String selectedItem = currencies.getString(selectedIndex);
                SmsDraft draft = SmsDraft.getInstance();

                // The same name check as for accounts, applied to the draft's item name.
                if (!draft.itemName.equals(selectedItem)) {
                    draft.setItem(selectedItem);
                    controller.refresh();
                }
            }
        } else if (item instanceof TimestampField) {
            TimestampField  dateField = (TimestampField) item;
            Date date = dateField.getDate();
            SmsDraft draft = SmsDraft.getInstance();

            // Dates are compared as millisecond values against draft.timestamp, and no form
            // refresh follows a change.
            if (date.getTime() != draft.timestamp) {
                draft.setTime(date);
            }
        }
    }
}
