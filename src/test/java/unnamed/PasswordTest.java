/*
 * Covers the password screen. An empty and a wrong password each bring the "Wrong password."
 * alert, lead back to the same screen and open no session; the right one shows the main form with
 * the Cash account, RUB and today's date. A second test edits the draft, exits and starts again in
 * the same Phone, whose record stores last between starts, and expects the main form at once with
 * the draft kept. A third opens help from the password screen and returns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * The password screen: the company data it unlocks, the session kept between starts.
 */
public class PasswordTest {
    private final Phone phone = new Phone();

    @Test
    public void emptyAndWrongPasswordsAreRefusedTheRightOneOpensTheMainForm() throws Exception {
        phone.start("ru.selvotro.mobile.MainMidlet");
        MenuScreen menu = phone.waitFor(MenuScreen.class);
        for (String password : new String[] {"", "secret"}) {
            phone.type(menu, password);
            phone.press(menu, "Log in");
            Alert alert = phone.waitFor(Alert.class);
            assertEquals("Wrong password.", alert.getString());
            // The alert is dismissed through the display with the alert's dismiss command.
            phone.display().commandAction(Alert.DISMISS_COMMAND, alert);
            assertSame(menu, phone.waitFor(MenuScreen.class));
            assertEquals(false, AppState.getInstance().hasSession());
        }

        phone.type(menu, Phone.PASSWORD);
        phone.press(menu, "Log in");
        MainForm form = phone.waitFor(MainForm.class);
        assertEquals("Cash", form.accountChoice.getString(form.accountChoice.getSelectedIndex()));
        assertEquals("RUB", form.currencyChoice.getString(form.currencyChoice.getSelectedIndex()));
        Calendar shown = Calendar.getInstance();
        shown.setTime(form.dateField.getDate());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void aNewStartAfterLoginOpensTheMainFormWithTheSameDraft() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        // A long comment in Chinese characters checks that the stored draft keeps non-ASCII text
        // of this length.
        String comment = "从机场打车回酒店，路上下大雨堵车很严重，司机绕了很远的路，所以这次的车费比平时贵了很多";
        phone.edit(form, form.commentItem, comment);
        // setSelectedIndex alone does not reach the form's listener; notifyStateChanged passes the
        // change on as a user's edit would.
        form.accountChoice.setSelectedIndex(1, true);
        form.accountChoice.notifyStateChanged();
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 5, 0, 0, 0);
        form.dateField.setDate(day.getTime());
        form.dateField.notifyStateChanged();
        phone.press(form, "Exit");

        phone.start("ru.selvotro.mobile.MainMidlet");
        form = phone.waitFor(MainForm.class);
        assertEquals(comment, ((StringItem) form.commentItem).getText());
        assertEquals("Card", form.accountChoice.getString(form.accountChoice.getSelectedIndex()));
        // The currency follows the chosen account: with the second account selected, USD comes
        // back after the restart.
        assertEquals("USD", form.currencyChoice.getString(form.currencyChoice.getSelectedIndex()));
        // Times are compared in whole seconds.
        assertEquals(day.getTime().getTime() / 1000, form.dateField.getDate().getTime() / 1000);
    }

    @Test
    public void helpOnThePasswordScreenOpensItsHelpAndBackReturns() throws Exception {
        phone.start("ru.selvotro.mobile.MainMidlet");
        MenuScreen menu = phone.waitFor(MenuScreen.class);
        phone.press(menu, "Help");
        Navigator help = phone.waitFor(Navigator.class);
        assertEquals(AppState.getInstance().helpStrings.get("MenuScreen") + "\n", Phone.text(help));
        phone.press(help, "Back");
        assertSame(menu, phone.waitFor(MenuScreen.class));
    }
}
