/*
 * Runs a background worker that uploads queued drafts over HTTP POST. send() replaces the shared
 * pending queue and wakes the worker, which waits on that same vector; for each batch it pauses
 * the animator, registers the device if settings hold no phone id, posts every pending draft, runs
 * the template download and resumes the animator. Any IOException ends the worker and marks the
 * animator with a permanent error. start() launches the thread once, and stop() clears the queue
 * and wakes the worker so it can leave its loop.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class MessageSender implements Runnable, Sender
{
    private boolean stopped = false;
    /**
     * Queue of serialized drafts and also the monitor that send(), stop() and run() synchronize,
     * wait and notify on.
     */
    private final Vector pending = new Vector();
    public Boolean running = new Boolean(false);
    public boolean failed = false;
    /**
     * The caller's own vector from the last send(); clearing it after a successful post empties
     * the caller's list too.
     */
    private Vector batch;

    public final void run() {
        TemplateDownloader downloader = new TemplateDownloader();
        while(!stopped) {
            synchronized(pending) {
                try {
                    // Waiting in a loop sends a wake-up with an empty queue and no stop back to
                    // waiting; an interrupt is swallowed and the conditions are checked again.
                    while(!stopped && pending.size() == 0) {
                        pending.wait();
                    }
                } catch (InterruptedException error) {
                }
                // After stop() the queue is empty, so this branch is skipped and the outer loop
                // exits on stopped.
                if(pending.size() > 0) {
                    AnimationCanvas animator = (AnimationCanvas) AppState.getInstance()
                            .workspace.get("ANIMATOR");
                    // On failure the break leaves the animator paused; the error flag is set after
                    // the loop instead.
                    animator.pause();

                    try {
                        // Registration must come first because sendMessages reads the phone id
                        // from settings; the returned id is not used here.
                        registerDevice();

                    } catch (IOException error) {
                        stopped = true;
                        failed = true;
                        break;
                    }

                    try {
                        sendMessages();
                        // Emptying pending while still holding the lock makes the next wait block
                        // until send() brings a new batch.
                        batch.removeAllElements();
                        batch = null;
                        pending.removeAllElements();

                    } catch (IOException error) {
                        stopped = true;
                        failed = true;
                        break;
                    }

                    try {
                        // The lock is still held here, so a send() arriving during the download
                        // blocks until it ends.
                        downloader.download();

                    } catch (IOException error) {
                        stopped = true;
                        failed = true;
                        break;
                    }

                    animator.resume();
                }
            }
        }

        if(failed) {
            // Communication error has occured
            AnimationCanvas animator = (AnimationCanvas) AppState.getInstance().workspace.get("ANIMATOR");
            animator.permanentError = true;
        }
    }

    /**
     * Replaces rather than appends, so drafts still pending from an earlier call are dropped.
     * Elements are copied into the queue, but batch keeps the caller's vector itself.
     */
    public final void send(Vector messages) {
        synchronized(pending) {
            pending.removeAllElements();
            for(int i = 0; i < messages.size(); i++){
                pending.addElement(messages.elementAt(i));
            }
            batch = messages;
            pending.notify();
        }
    }

    /**
     * Builds one form-encoded body with msg_length, id_cmp and id_phone, then msg0, msg1 and so
     * on, each holding a draft's encode() output; two drafts give five parameters ending
     * msg0=…&msg1=…. The caller holds the pending lock.
     */
    private void sendMessages() throws IOException {
        int msgCount = pending.size();
        Hashtable langStrings = AppState.getInstance().langStrings;
        String url = (String) langStrings.get("URL_PRC");
        HttpConnection con = null;
        IOException thrownError = null;

        try {
            con = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            con.setRequestMethod(HttpConnection.POST);

            StringBuffer body = new StringBuffer();
            appendParam(body, "msg_length", String.valueOf(msgCount));
            appendParam(body, "id_cmp", AppState.getInstance().bookText);
            appendParam(body, "id_phone", new String((byte[]) AppState.getInstance()
                    .settings.get("de.c.ph.name")));

            for (int i = 0; i < msgCount; i++) {
                byte[] binMsg = (byte []) pending.elementAt(i);
                SmsDraft smsDraft = SmsDraft.deserialize(binMsg);
                appendParam(body, new StringBuffer("msg").append(i).toString(),
                        new String(smsDraft.encode()));
            }
            String bodyText = body.toString();

            con.setRequestProperty("User-Agent", "Mozilla/4.0");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", String.valueOf(bodyText.length()));
            OutputStream os = con.openOutputStream();
            try {
                os.write(bodyText.getBytes());
            } finally {
                os.close();
            }

            // Any status other than 200 becomes an IOException, so the worker treats it like a
            // network failure.
            int responseCode = con.getResponseCode();
            if(responseCode != HttpConnection.HTTP_OK) {
                throw new IOException();
            }

        } catch (IOException error) {
            // The error is held until finally has closed the connection, then rethrown, so the
            // connection closes on both paths.
            thrownError = error;

        } finally {
            if (con != null) {
                con.close();
            }
        }

        if(thrownError != null) {
            throw thrownError;
        }
    }

    /**
     * Returns the id stored under de.c.ph.name, or posts screen size, profiles, locale, platform,
     * memory and encoding to URL_REG. The id_phone response header is read with a default of -1,
     * so a missing or negative value counts as failure; a new id is stored as bytes in settings
     * and later calls skip the request.
     */
    private String registerDevice() throws IOException {
        Hashtable settings = AppState.getInstance().settings;
        String phoneId;
        if(settings.containsKey("de.c.ph.name")) {
            // Already registered, reuse the cached phone id
            phoneId = new String((byte[]) settings.get("de.c.ph.name"));
        } else {
            // Not register yet, do this now
            phoneId = null;
            Hashtable langStrings = AppState.getInstance().langStrings;
            String registerUrl = (String) langStrings.get("URL_REG");
            HttpConnection con = null;
            IOException thrownError = null;

            try {
                // Open connection with the registration URL
                con = (HttpConnection) Connector.open(registerUrl, Connector.READ_WRITE,
                        true);
                con.setRequestMethod(HttpConnection.POST);
                StringBuffer body = new StringBuffer();
                appendParam(body, "id_cmp", AppState.getInstance().bookText);
                appendParam(body, "screen_width", String.valueOf(AppState.getInstance().screenWidth));
                appendParam(body, "screen_height", String.valueOf(AppState.getInstance().screenHeight));
                appendParam(body, "profile", AppState.getInstance().profiles);
                appendParam(body, "locale", AppState.getInstance().locale);
                appendParam(body, "platform", AppState.getInstance().platform);
                appendParam(body, "mem", String.valueOf(AppState.getInstance().totalMemory));
                appendParam(body, "encoding", AppState.getInstance().encoding);

                String bodyText = body.toString();
                con.setRequestProperty("User-Agent", "Mozilla/4.0");
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                con.setRequestProperty("Content-Length",
                        String.valueOf(bodyText.length()));
                OutputStream os = con.openOutputStream();
                try {
                    os.write(bodyText.getBytes());
                } finally {
                    os.close();
                }

                int responseCode = con.getResponseCode();
                if(responseCode == HttpConnection.HTTP_OK) {
                    int id = con.getHeaderFieldInt("id_phone", -1);
                    if(id > -1) {
                        phoneId = String.valueOf(id);
                        // Cache identifier in settings
                        settings.put("de.c.ph.name", phoneId.getBytes());
                    } else {
                        throw new IOException();
                    }
                } else {
                    throw new IOException();
                }

            } catch (IOException error) {
                thrownError = error;

            } finally {
                if (con != null) {
                    con.close();
                }
            }

            if(thrownError != null) {
                throw thrownError;
            }
        }

        return phoneId;
    }

    /**
     * The & separator is added only when the buffer already holds a pair, and both name and value
     * go through UrlEncoder.encode.
     */
    static void appendParam(StringBuffer buffer, String name, String value)
            throws IOException {
        if (buffer.length() > 0) {
            buffer.append("&");
        }

        buffer.append(UrlEncoder.encode(name)).append("=").append(UrlEncoder.encode(value));
    }

    /**
     * Holding the pending lock lets stop() wake a worker blocked in wait; the emptied queue makes
     * it skip the batch branch.
     */
    public final void stop() {
        synchronized(pending) {
            stopped = true;
            running = new Boolean(false);
            pending.removeAllElements();
            pending.notify();
        }
    }

    public final void start() {
        // While running is true a further start() does nothing, so only one worker thread is
        // launched.
        synchronized(running) {
            if(!running.booleanValue()) {
                running = new Boolean(true);
                new Thread(this).start();
            }
        }
    }

}
