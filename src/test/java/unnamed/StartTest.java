/*
 * Starts MIDlets of the suite by class name through the Phone helper, waits for the screen each
 * one shows, presses its commands, and checks the shown text and the shared AppState. JUnit makes
 * a new StartTest for each test method, so each test gets its own Phone. The last test saves
 * AppState, starts BkReader a second time and checks what that second start loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * ReadMe, BkReader, and what the suite keeps in its record stores between starts.
 */
public class StartTest {
    private final Phone phone = new Phone();

    @Test
    public void readMeShowsItsFourSectionsThenExitEndsIt() throws Exception {
        MIDlet readMe = phone.start("ru.selvotro.mobile.ReadMe");
        Form form = phone.waitFor(Form.class);
        String[] sections = Phone.text(form).split("\n");
        // The form text must split into exactly four newline-separated lines, and each line is
        // matched only by its opening words.
        assertEquals(4, sections.length);
        assertTrue(sections[0].startsWith("Records expenses"));
        assertTrue(sections[1].startsWith("At the first start"));
        assertTrue(sections[2].startsWith("After each send"));
        assertTrue(sections[3].startsWith("Fill in the expense"));

        phone.press(form, "Exit");
        // Exit must leave the emulator without this ReadMe instance as its current MIDlet.
        assertNotSame(readMe, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void bkReaderHelpOpensTheCardsHelpAndBackReturns() throws Exception {
        phone.start("ru.selvotro.mobile.BkReader");
        Form cards = phone.waitFor(Form.class);
        assertEquals(0, cards.size());

        phone.press(cards, "Help");
        Navigator help = phone.waitFor(Navigator.class);
        assertEquals(AppState.getInstance().helpStrings.get("BusinessCard") + "\n", Phone.text(help));
        phone.press(help, "Back");
        // Back must return the very same cards form object, not a new one.
        Phone.waitUntil(() -> phone.current() == cards);
    }

    @Test
    public void whatSaveResourcesStoredLoadsBackInANewStart() throws Exception {
        phone.start("ru.selvotro.mobile.BkReader");
        phone.waitFor(Form.class);
        AppState state = AppState.getInstance();
        state.bcards.put("card", "Card text".getBytes());
        state.unsent.addElement(new byte[] {1, 2});
        state.unsent.addElement(new byte[] {3});
        // This entry is put in before saving so the second start can show that it is not restored.
        state.workspace.put("screen", new Form(""));
        state.saveResources();

        phone.start("ru.selvotro.mobile.BkReader");
        Form cards = phone.waitFor(Form.class);
        // AppState is fetched again so the checks read the state as the second start left it.
        state = AppState.getInstance();
        assertEquals("Card text\n", Phone.text(cards));
        assertEquals(2, state.unsent.size());
        assertTrue(Arrays.equals(new byte[] {1, 2}, (byte[]) state.unsent.elementAt(0)));
        assertTrue(Arrays.equals(new byte[] {3}, (byte[]) state.unsent.elementAt(1)));
        assertTrue(!state.workspace.containsKey("screen"));
    }
}
