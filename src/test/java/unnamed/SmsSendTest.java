/*
 * Tests SmsMidlet by capturing System.out, where each sent SMS appears as a line starting with
 * "SMS "; CompanyServer.decode turns the text after the number back into the server's message line
 * using the password. One test sends the draft as a single SMS, another sends every outbox entry
 * and checks the outbox ends empty. The third runs this class's main in a child JVM and checks
 * from its output that the reject screen still shows after a pause and resume and that Exit ends
 * the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stub.CompanyServer;

/**
 * SmsMidlet, with the phone's WMA stand-in on the class path (the tests' provided stubs), and
 * without it in a JVM of its own.
 */
public class SmsSendTest {
    private final Phone phone = new Phone();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    @Before
    public void captureOutput() {
        // Autoflush makes each printed line visible to sentSms at once; the original stream is put
        // back after each test.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(console);
    }

    /**
     * Rescans all captured output on every call, so the result grows as messages go out; trim
     * drops a trailing carriage return.
     */
    private List<String> sentSms() {
        List<String> sms = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("SMS ")) {
                sms.add(line.trim());
            }
        }
        return sms;
    }

    @Test
    public void theDraftGoesOutAsOneSmsThatDecodesToItsValues() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.SmsMidlet");
        phone.edit(form, form.valueItem, "150");
        phone.edit(form, form.commentItem, "Обед");
        phone.chooseCategory(form, "Food", "Groceries");
        phone.press(form, "Send");
        Phone.waitUntil(() -> sentSms().size() == 1);
        phone.waitFor(MainForm.class);

        String sms = sentSms().get(0);
        // After the fixed number comes the encoded text that decode reads.
        assertTrue(sms.startsWith("SMS +15550100 7301 sms "));
        assertEquals("MSG company=7301 phone=sms group=10 item=1 category=21 value=150 date="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " comment=Обед",
                CompanyServer.decode(sms.substring("SMS +15550100 ".length()), Phone.PASSWORD));
    }

    @Test
    public void sendFromTheOutboxSendsEachMessageAndEmptiesIt() throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.SmsMidlet");
        phone.chooseCategory(form, "Other");
        phone.saveToOutbox(form, "1");
        phone.saveToOutbox(form, "2");
        phone.press(form, "Unsent (2)");
        CacheScreen outbox = phone.waitFor(CacheScreen.class);
        phone.press(outbox, "Send");
        Phone.waitUntil(() -> sentSms().size() == 2);
        Phone.waitUntil(() -> outbox.size() == 0);
        assertEquals(0, AppState.getInstance().unsent.size());
        // "SMS +15550100 " is 4 + 9 + 1 = 14 characters, so substring(14) leaves the encoded part,
        // as in the first test.
        assertTrue(CompanyServer.decode(sentSms().get(1).substring(14), Phone.PASSWORD).contains(" value=2 "));

        phone.press(outbox, "Back");
        phone.waitFor(MainForm.class);
        // With the outbox empty, no command label starts with Unsent.
        assertTrue(Phone.commands(form).stream().noneMatch(label -> label.startsWith("Unsent")));
    }

    @Test
    public void withoutWmaTheRejectScreenShowsAlsoAfterAPauseAndExitEndsIt() throws Exception {
        // The child JVM gets the compiled main and test classes and, through the wildcard, every
        // jar in target/lib.
        String classPath = String.join(File.pathSeparator, "target/classes", "target/test-classes", "target/lib/*");
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-cp", classPath, SmsSendTest.class.getName()).redirectErrorStream(true).start();
        // readAllBytes returns only when the child closes its output, so the whole run is
        // collected before waitFor.
        String output = new String(run.getInputStream().readAllBytes());
        run.waitFor();
        // main prints the reject form's string items, one a line, then the bracketed list of its
        // command labels.
        assertTrue(output, output.contains("REJECT This phone can't send SMS, so the application can't work here.\n[Exit]\n"));
        assertTrue(output, output.contains("\nENDED"));
    }

    /** SmsMidlet on a phone without WMA: pauses and resumes it, prints its screen, then presses Exit. */
    public static void main(String[] args) throws Exception {
        // Any failure is printed rather than thrown so the parent sees it in the output;
        // System.exit then ends the JVM even while emulator threads still run.
        try {
            Phone phone = new Phone();
            phone.start("ru.selvotro.mobile.SmsMidlet");
            Form first = phone.waitFor(Form.class);
            phone.access.pauseApp();
            phone.access.startApp();
            // After resume it waits for a form other than the one first shown.
            Phone.waitUntil(() -> phone.current() instanceof Form && phone.current() != first);
            Form form = (Form) phone.current();
            System.out.println("REJECT " + Phone.text(form) + Phone.commands(form));
            phone.press(form, "Exit");
            // ENDED means that after Exit the current MIDlet is no longer the one this Phone
            // started.
            System.out.println(MIDletBridge.getCurrentMIDlet() == phone.access.midlet ? "RUNNING" : "ENDED");
        } catch (Throwable error) {
            error.printStackTrace();
        }
        System.exit(0);
    }
}
