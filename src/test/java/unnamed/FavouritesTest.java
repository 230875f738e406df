/*
 * Drives the emulated phone through naming the draft as a favourite and loading it back. The
 * favourite form offers no Save while the name is empty or already taken, and choosing the entry
 * from the favourites list restores the saved value and category over a draft changed in between.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * Saving the draft as a favourite and loading it back.
 */
public class FavouritesTest {
    private final Phone phone = new Phone();

    @Test
    public void aSavedFavouriteLoadsBackIntoTheDraft() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        phone.edit(form, form.valueItem, "150");
        phone.chooseCategory(form, "Food", "Groceries");
        // Nothing is saved yet, so the main form shows no Favourites command.
        assertFalse(Phone.commands(form).contains("Favourites"));

        phone.press(form, "Save as favourite");
        FavoriteForm favourite = phone.waitFor(FavoriteForm.class);
        assertTrue(Phone.text(favourite).contains("Enter a name."));
        assertFalse(Phone.commands(favourite).contains("Save"));
        name(favourite, "lunch");
        phone.press(favourite, "Save");
        phone.waitFor(MainForm.class);

        // The second save works on the same form object kept from the first one, and its name
        // clashes with the saved entry.
        phone.press(form, "Save as favourite");
        name(favourite, "lunch");
        assertTrue(Phone.text(favourite).contains("A favourite with this name exists."));
        assertFalse(Phone.commands(favourite).contains("Save"));
        phone.press(favourite, "Cancel");
        phone.waitFor(MainForm.class);

        // Value and category are changed first so that loading the favourite visibly puts 150 and
        // Groceries back.
        phone.edit(form, form.valueItem, "99");
        phone.chooseCategory(form, "Restaurants");
        phone.press(form, "Favourites");
        HistoryForm favourites = phone.waitFor(HistoryForm.class);
        assertEquals(Arrays.asList("lunch"), Phone.entries(favourites));
        phone.choose(favourites, "lunch");
        phone.waitFor(MainForm.class);
        assertEquals("150", ((StringItem) form.valueItem).getText());
        assertEquals("Groceries", form.categoryItem.getText());
    }

    /**
     * Opens the name editor through the form's first item, types the name, confirms with Ok and
     * waits until a favourite form is shown again.
     */
    private void name(FavoriteForm favourite, String name) throws Exception {
        phone.select(favourite.get(0));
        TextBox editor = phone.waitFor(TextBox.class);
        editor.setString(name);
        phone.press(editor, "Ok");
        phone.waitFor(FavoriteForm.class);
    }
}
