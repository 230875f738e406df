/*
 * send copies the given messages into pending, keeps the given vector as batch and wakes the
 * worker thread, which waits on pending while there is nothing to do. The worker pauses the
 * animator from workspace and sends every pending message. Once all of them succeed, it empties
 * batch and pending and resumes the animator. stop sets the flag and wakes the thread so that its
 * loop ends.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends each handed message as one text SMS, SmsDraft.encode as its text, to the SMS address of
 * langStrings. Like MessageSender it works on its own thread and empties the vector it was handed
 * once all went out; a failure leaves the animator's error showing.
 */
public final class SmsSender implements Runnable, Sender {
    private boolean stopped = false;
    private final Vector pending = new Vector();
    private Vector batch;

    public final void start() {
        new Thread(this).start();
    }

    public final void run() {
        while (!stopped) {
            synchronized (pending) {
                try {
                    // The loop waits again after a wakeup with nothing pending. After stop,
                    // pending is empty, so the block below is skipped and the outer loop ends.
                    while (!stopped && pending.size() == 0) {
                        pending.wait();
                    }
                } catch (InterruptedException error) {
                }
                // The lock on pending is held for the whole batch, so a call to send or stop waits
                // until sending is done.
                if (pending.size() > 0) {
                    AnimationCanvas animator = (AnimationCanvas) AppState.getInstance().workspace.get("ANIMATOR");
                    animator.pause();

                    try {
                        for (int i = 0; i < pending.size(); i++) {
                            // Each element is rebuilt with SmsDraft.deserialize, and its encoded
                            // form becomes the SMS text.
                            sendText(new String(SmsDraft.deserialize((byte[]) pending.elementAt(i)).encode()));
                        }
                        batch.removeAllElements();
                        batch = null;
                        pending.removeAllElements();
                    } catch (IOException error) {
                        stopped = true;
                        animator.permanentError = true;
                        // break leaves the outer loop, so the thread ends and resume is not
                        // called.
                        break;
                    }

                    animator.resume();
                }
            }
        }
    }

    private static void sendText(String text) throws IOException {
        MessageConnection connection = (MessageConnection) Connector.open((String) AppState.getInstance()
                .langStrings.get("URL_SMS"));
        try {
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
        } finally {
            connection.close();
        }
    }

    public final void send(Vector messages) {
        synchronized (pending) {
            // Earlier pending messages that were not sent yet are dropped, and the newest vector
            // replaces them.
            pending.removeAllElements();
            for (int i = 0; i < messages.size(); i++) {
                pending.addElement(messages.elementAt(i));
            }
            batch = messages;
            pending.notify();
        }
    }

    public final void stop() {
        synchronized (pending) {
            stopped = true;
            pending.removeAllElements();
            pending.notify();
        }
    }
}
