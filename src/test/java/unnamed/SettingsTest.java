/*
 * Checks the two settings items. The first ends the session and shows the password screen, and a
 * new start asks for the password again. The second empties favourites and outbox, and the main
 * form then shows neither command.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Settings: Protect and Clean all.
 */
public class SettingsTest {
    private final Phone phone = new Phone();

    @Test
    public void protectAsksForThePasswordAgainAlsoAtTheNextStart() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        phone.press(form, "Settings");
        phone.select(phone.waitFor(SettingsForm.class).get(0));
        MenuScreen menu = phone.waitFor(MenuScreen.class);
        assertFalse(AppState.getInstance().hasSession());

        phone.press(menu, "Exit");
        phone.start("ru.selvotro.mobile.MainMidlet");
        phone.waitFor(MenuScreen.class);
    }

    @Test
    public void cleanAllEmptiesFavouritesAndOutbox() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        for (String name : new String[] {"a", "b", "c"}) {
            // Three favourites and three outbox entries are added straight through the draft;
            // refresh brings the main form's commands up to date before Settings is opened.
            SmsDraft.getInstance().saveDraft(name);
            SmsDraft.getInstance().addToOutbox();
        }
        form.refresh();

        phone.press(form, "Settings");
        phone.select(phone.waitFor(SettingsForm.class).get(1));
        phone.waitFor(MainForm.class);
        assertEquals(0, AppState.getInstance().favorites.size());
        assertEquals(0, AppState.getInstance().unsent.size());
        assertFalse(Phone.commands(form).contains("Favourites"));
        assertFalse(Phone.commands(form).contains("Unsent (3)"));
    }
}
