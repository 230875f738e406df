/*
 * Checks that Send and Save to outbox appear only once the draft has both a value and a category
 * chosen down to its last level, and vanish when the value is cleared. It also checks that the
 * category picker opens at the level of the current category with that entry selected, and that
 * Back climbs one level, then returns to the form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * The main form's draft and the category picker.
 */
public class MainFormTest {
    private final Phone phone = new Phone();

    @Test
    public void aValueAndACategoryTwoLevelsDownCompleteTheDraftAndBringSend() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        // Neither value nor category is set yet, and a value alone is not enough.
        assertFalse(Phone.commands(form).contains("Send"));
        phone.edit(form, form.valueItem, "150");
        assertFalse(Phone.commands(form).contains("Send"));

        phone.chooseCategory(form, "Transport", "Taxi");
        assertEquals("Taxi", form.categoryItem.getText());
        assertEquals(31, SmsDraft.getInstance().categoryId);
        assertTrue(Phone.commands(form).contains("Send"));
        assertTrue(Phone.commands(form).contains("Save to outbox"));

        // An empty value is shown as "..." and takes both commands away again.
        phone.edit(form, form.valueItem, "");
        assertEquals("...", ((StringItem) form.valueItem).getText());
        assertFalse(Phone.commands(form).contains("Send"));
        assertFalse(Phone.commands(form).contains("Save to outbox"));
    }

    @Test
    public void thePickerOpensAtTheDraftsCategoryAndBackGoesUpOneLevelThenToTheForm() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        phone.chooseCategory(form, "Food", "Restaurants");

        phone.select(form.categoryItem);
        DefaultCommandHelper picker = phone.waitFor(DefaultCommandHelper.class);
        assertEquals(Arrays.asList("Groceries", "Restaurants"), Phone.entries(picker));
        // Restaurants is the second entry of its level, hence index 1.
        assertEquals(1, picker.getSelectedIndex());

        phone.press(picker, "Back");
        assertEquals(Arrays.asList("Food", "Transport", "Other"), Phone.entries(picker));
        // One level up, the parent Food is selected at index 0.
        assertEquals(0, picker.getSelectedIndex());
        phone.press(picker, "Back");
        phone.waitFor(MainForm.class);
        assertEquals("Restaurants", form.categoryItem.getText());
    }
}
