/*
 * Posts the company id and the phone's stored name as form fields to the address held under
 * URL_TPL in the language strings. On an HTTP 200 it reads two template sections from the answer:
 * first into AppState.pictures, then into AppState.bcards. The two sections sit back to back in
 * one stream, so the readTemplates calls must keep this order. The connection is closed whether
 * the exchange succeeds or fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asks the server for the company's templates. The answer holds the pictures, then the business
 * cards, each part an int count followed by that many entries: the name (writeUTF), an int length
 * and the bytes.
 */
public final class TemplateDownloader {
    /**
     * A status other than 200 or any read error ends in IOException; entries already put before a
     * failure stay in their table.
     */
    public final void download() throws IOException {
        HttpConnection con = null;

        try {
            con = (HttpConnection) Connector.open((String) AppState.getInstance().langStrings.get("URL_TPL"),
                    Connector.READ_WRITE, true);
            con.setRequestMethod(HttpConnection.POST);

            StringBuffer body = new StringBuffer();
            MessageSender.appendParam(body, "id_cmp", AppState.getInstance().bookText);
            // The phone's name is kept as bytes under "de.c.ph.name" and becomes a string in the
            // platform's default charset.
            MessageSender.appendParam(body, "id_phone", new String((byte[]) AppState.getInstance()
                    .settings.get("de.c.ph.name")));
            String bodyText = body.toString();

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = con.openOutputStream();
            try {
                os.write(bodyText.getBytes());
            } finally {
                os.close();
            }

            // The whole body is written and its stream closed before the status is asked for.
            if (con.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            DataInputStream in = con.openDataInputStream();
            readTemplates(in, AppState.getInstance().pictures);
            readTemplates(in, AppState.getInstance().bcards);
            in.close();
        } finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * A count of zero or less adds nothing; a name already in the table has its bytes replaced.
     * With a count of 2 it reads name, length and bytes twice.
     */
    private static void readTemplates(DataInputStream in, Hashtable target) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            String name = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            target.put(name, data);
        }
    }
}
