/*
 * Stand-in for the phone's SMS side in MicroEmulator: Connector.open("sms://...") ends here.
 * Each sent text message is printed on standard output as "SMS <address> <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.address = name.substring("sms://".length());
        return connection;
    }

    /**
     * This stub makes only text messages and rejects every other type with
     * IllegalArgumentException, while JSR 120 also defines binary messages.
     */
    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (address == null) {
            throw new IOException("connection closed");
        }
        System.out.println("SMS " + address + " " + ((Text) msg).text);
    }

    public void close() {
        address = null;
    }

    private static final class Text implements TextMessage {
        private String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
