/*
 * Runs the HTTP sending path against stub.CompanyServer, started before each test on the port of
 * the URL_PRC address from the language resources and stopped after it; the server adds a line to
 * its printed list for each request it handles. The tests check that a first send registers, posts
 * the message and fetches templates in that order, that a second send starts with the message and
 * no new registration, that a failed exchange keeps the canvas showing its error, that messages
 * handed over right after MessageSender starts still go out, and that pause and resume keep the
 * draft and restart the sender.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stub.CompanyServer;

/**
 * Sending over HTTP to the company server stand-in, on the port that res/lang.properties names.
 */
public class HttpSendTest {
    private final Phone phone = new Phone();
    private CompanyServer server;
    /**
     * Worked out once per test object, in the yyyy-MM-dd form the server prints dates in.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void startServer() throws Exception {
        LocaleResources urls = new LocaleResources("ru/selvotro/mobile/res", "lang", "properties");
        urls.loadProperties();
        server = new CompanyServer(new URL(urls.get("URL_PRC")).getPort(), Phone.PASSWORD, new File("stubs/templates"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainForm completeDraft(String value, String comment) throws Exception {
        MainForm form = phone.login("ru.selvotro.mobile.MainMidlet");
        phone.edit(form, form.valueItem, value);
        phone.edit(form, form.commentItem, comment);
        phone.chooseCategory(form, "Transport", "Taxi");
        return form;
    }

    @Test
    public void sendRegistersOncePostsTheDraftAndTheCardsReachBkReader() throws Exception {
        MainForm form = completeDraft("150", "Airport");
        List<String> printed = server.printed;
        phone.press(form, "Send");
        // The requests run on another thread, so the test waits for all three lines before reading
        // them.
        Phone.waitUntil(() -> printed.size() == 3);
        assertTrue(printed.get(0).startsWith("REG company=7301 phone=1 "));
        assertEquals("MSG company=7301 phone=1 group=10 item=1 category=31 value=150 date=" + today
                + " comment=Airport", printed.get(1));
        assertEquals("TPL company=7301 phone=1", printed.get(2));
        phone.waitFor(MainForm.class);

        phone.press(form, "Send");
        Phone.waitUntil(() -> printed.size() == 5);
        assertTrue(printed.get(3).startsWith("MSG company=7301 phone=1 "));
        // The first send's template download has filled the pictures table under the company id
        // seen in the printed lines.
        assertTrue(AppState.getInstance().pictures.containsKey("7301"));
        phone.waitFor(MainForm.class);

        // BkReader is started in the same Phone, which keeps its record stores, and must list the
        // cards the template download brought.
        phone.press(form, "Exit");
        phone.start("ru.selvotro.mobile.BkReader");
        String cards = Phone.text(phone.waitFor(Form.class));
        assertTrue(cards.contains("Anna Petrova, accountant."));
        assertTrue(cards.contains("Ivan Sokolov, office manager."));
    }

    @Test
    public void aFailedExchangeLeavesTheErrorOnTheCanvas() throws Exception {
        // With the server down before Send, the exchange cannot connect.
        server.stop();
        MainForm form = completeDraft("150", "Airport");
        phone.press(form, "Send");
        AnimationCanvas canvas = phone.waitFor(AnimationCanvas.class);
        Phone.waitUntil(() -> canvas.permanentError);
        // The pause checks that the canvas stays on screen after the error instead of giving way
        // to another screen.
        Thread.sleep(300);
        assertSame(canvas, phone.current());
    }

    @Test
    public void messagesHandedRightAfterTheSenderStartsAreSent() throws Exception {
        completeDraft("150", "Early");
        // The message is built straight from the current draft and handed over with no wait after
        // start.
        Vector<byte[]> messages = new Vector<>();
        messages.addElement(SmsDraft.serialize(SmsDraft.getInstance()));
        MessageSender sender = new MessageSender();
        sender.start();
        sender.send(messages);
        Phone.waitUntil(() -> server.printed.size() == 3);
        assertTrue(server.printed.get(1).endsWith(" comment=Early"));
        sender.stop();
    }

    @Test
    public void pauseSavesTheDraftAndResumeStartsTheSenderAgain() throws Exception {
        completeDraft("150", "Paused");
        phone.access.pauseApp();
        // After pauseApp the workspace holds no SENDER entry, so startApp must set it up again for
        // the later send to reach the server.
        assertEquals(null, AppState.getInstance().workspace.get("SENDER"));
        phone.access.startApp();
        MainForm form = phone.waitFor(MainForm.class);
        // The comment is the third string item of the main form's text.
        assertEquals("Paused", Phone.text(form).split("\n")[2]);

        phone.press(form, "Send");
        Phone.waitUntil(() -> server.printed.size() == 3);
        assertTrue(server.printed.get(1).endsWith(" comment=Paused"));
    }
}
