/*
 * Saves two drafts with values 150 and 75 to the outbox and checks each is listed as account,
 * today's date and value. Choosing one loads it into the draft and removes it from the outbox, so
 * the command label drops from "Unsent (2)" to "Unsent (1)".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/**
 * Saving drafts to the outbox and reopening one of them.
 */
public class OutboxTest {
    private final Phone phone = new Phone();

    @Test
    public void twoSavedMessagesAreListedAndTheChosenOneBecomesTheDraft() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        phone.chooseCategory(form, "Other");
        assertEquals("The message was saved to the outbox.", phone.saveToOutbox(form, "150"));
        phone.saveToOutbox(form, "75");

        phone.press(form, "Unsent (2)");
        CacheScreen outbox = phone.waitFor(CacheScreen.class);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the added 1; day and month get no leading zero.
        String today = now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR);
        assertEquals(Arrays.asList("{Cash," + today + ",150}", "{Cash," + today + ",75}"), Phone.entries(outbox));

        phone.choose(outbox, "{Cash," + today + ",150}");
        phone.waitFor(MainForm.class);
        assertEquals("150", ((StringItem) form.valueItem).getText());
        phone.press(form, "Unsent (1)");
        assertEquals(Arrays.asList("{Cash," + today + ",75}"), Phone.entries(phone.waitFor(CacheScreen.class)));
    }
}
