/*
 * Reads a bundled resource once, caches its text and parses it into key/value pairs for the
 * section a caller asks for. readEntries does the line splitting and section filtering. loadInto
 * and loadProperties take the unsectioned entries as strings, while loadPairs, loadIntEntries and
 * loadEntries take one section's entries and build IdNamePair, OptionGroup and TreeNode objects
 * from them. clear drops both the cached text and the properties, so the next read goes back to
 * the resource.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One resource of the suite, /basePath/name.extension, read as UTF-8. Its lines are "key=value";
 * blank lines and lines starting with # are skipped. The company data files hold the entries of
 * each password under a "[password]" line; the entries before the first such line belong to no
 * password.
 */
public final class LocaleResources {
    private final String path;
    private String text = null;
    private final Hashtable properties = new Hashtable();

    public LocaleResources(String basePath, String name, String extension) {
        // For example, basePath res, name book and extension dat give the path /res/book.dat.
        this.path = new StringBuffer("/").append(basePath).append("/").append(name).append(".")
                .append(extension).toString();
    }

    /**
     * The whole file. It does not use AppState, since AppState's constructor reads book.dat with
     * it.
     */
    public final String readText() {
        if (text == null) {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            try {
                // read returns -1 at the end of the stream, which ends the loop. The 512-byte
                // buffer only limits the size of each chunk.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // The bytes are decoded only after the whole stream is read, so a multi-byte UTF-8
                // character split across two chunks stays intact.
                text = new String(out.toByteArray(), "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                // After a read failure the cached text has no lines, so every load adds nothing
                // until clear is called.
                text = "";
            }
        }
        return text;
    }

    public final void loadInto(Hashtable map) {
        Vector entries = readEntries(null);
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.elementAt(i);
            // A key that appears twice keeps its later value.
            map.put(entry[0], entry[1]);
        }
    }

    public final void loadProperties() {
        loadInto(properties);
    }

    public final String get(String key) {
        return (String) properties.get(key);
    }

    public final void clear() {
        text = null;
        properties.clear();
    }

    /**
     * Currencies: "id=name".
     */
    public final void loadPairs(Vector target, String cursor) {
        Vector entries = readEntries(cursor);
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.elementAt(i);
            target.addElement(new IdNamePair(Integer.parseInt(entry[0]), entry[1]));
        }
    }

    /**
     * Accounts: "id=name;currency id,currency id,...".
     */
    public final void loadIntEntries(Vector target, String cursor) {
        Vector entries = readEntries(cursor);
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.elementAt(i);
            // The last ';' splits the name from the id list, so a name may itself contain ';'. For
            // example, 3=Cash;1, 2 gives id 3, name Cash and currency ids {1, 2}.
            int split = entry[1].lastIndexOf(';');
            String list = entry[1].substring(split + 1);

            Vector ids = new Vector();
            for (int start = 0; start < list.length();) {
                int end = list.indexOf(',', start);
                if (end < 0) {
                    end = list.length();
                }
                // Each id is trimmed, so spaces after commas are allowed. A non-numeric id throws
                // NumberFormatException out of the load.
                ids.addElement(new Integer(Integer.parseInt(list.substring(start, end).trim())));
                start = end + 1;
            }
            int[] values = new int[ids.size()];
            for (int j = 0; j < values.length; j++) {
                values[j] = ((Integer) ids.elementAt(j)).intValue();
            }
            target.addElement(new OptionGroup(Integer.parseInt(entry[0]), entry[1].substring(0, split), values));
        }
    }

    /**
     * Categories: "id=name;parent id", the parent id -1 for the top level.
     */
    public final void loadEntries(Vector target, String cursor) {
        Vector entries = readEntries(cursor);
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.elementAt(i);
            int split = entry[1].lastIndexOf(';');
            // For example, 7=Food;-1 gives a top-level category 7 named Food.
            target.addElement(new TreeNode(Integer.parseInt(entry[0]), entry[1].substring(0, split),
                    Integer.parseInt(entry[1].substring(split + 1).trim())));
        }
    }

    /**
     * The {key, value} pairs of the cursor's section, or of no section when the cursor is null.
     */
    private Vector readEntries(String cursor) {
        Vector entries = new Vector();
        String content = readText();
        String section = null;

        for (int start = 0; start < content.length();) {
            int end = content.indexOf('\n', start);
            if (end < 0) {
                end = content.length();
            }
            // Trimming also removes a trailing carriage return, so files with CRLF line ends parse
            // the same way.
            String line = content.substring(start, end).trim();
            start = end + 1;

            // Only the first '=' splits the line, so a value may contain '='. Requiring split
            // above 0 skips lines with no '=' and lines with an empty key.
            int split = line.indexOf('=');
            // A [name] line sets the section for all following lines until the next header.
            // Section names are matched exactly against the cursor.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1);
            } else if ((split > 0) && !line.startsWith("#")
                    && ((cursor == null) ? (section == null) : cursor.equals(section))) {
                entries.addElement(new String[] {line.substring(0, split).trim(),
                        line.substring(split + 1).trim()});
            }
        }
        return entries;
    }
}
