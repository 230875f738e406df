/*
 * Holds the application-wide state in one instance: device facts read at start-up, localized
 * string tables, the collections kept in record stores, and the session data (currencies,
 * accounts, category tree) derived from a stored key. Other classes reach it through getInstance,
 * so init must run first; until then getInstance returns null. loadResources fills the string
 * tables, reads six record stores by name and then rebuilds the session, while saveResources
 * writes the same six stores back. login and reset replace the session, and clearAll empties
 * everything in memory.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppState {
    /**
     * Set only by init; each call to init replaces it with a fresh object, dropping any loaded
     * data.
     */
    private static AppState instance;
    public final int screenWidth;
    public final int screenHeight;
    public final String profiles;
    public final String locale;
    public final String platform;
    public final long totalMemory;
    public final String encoding;
    public final boolean hasMessaging;
    public final boolean hasMessagePart;
    private final String unsentKey;
    private final String favoritesKey;
    private final String settingsKey;
    private final String workspaceKey;
    private final String picturesKey;
    private final String bcardKey;
    /**
     * The three string tables are filled by loadResources from resource files and are never
     * written to a record store.
     */
    public final Hashtable langStrings = new Hashtable();
    public final Hashtable menuStrings = new Hashtable();
    public final Hashtable helpStrings = new Hashtable();
    /**
     * These collections, together with unsent, pictures, bcards and workspace, are the six that
     * saveResources persists, each under its own prefixed key.
     */
    public final Hashtable favorites = new Hashtable();
    public final Hashtable settings = new Hashtable();
    public final Vector unsent = new Vector();
    public final Hashtable pictures = new Hashtable();
    public final Hashtable bcards = new Hashtable();
    public final Hashtable workspace = new Hashtable();
    /**
     * Session data stays null until restoreSession finds a stored key or reset or login runs;
     * reset leaves them empty rather than null.
     */
    public Vector accounts = null;
    public Vector currencies = null;
    public TreeNode rootCategory = null;
    public Vector categories = null;
    public final String bookText;

    private AppState(MIDlet midlet) {
        // Used only to query the screen size
        Canvas canvas = new Canvas() {
            public final void paint(Graphics g) {
            }
        };

        // Record store names are built from the MIDlet-Name attribute cut at its first space, e.g.
        // "Foo Bar" gives the prefix "Foo." and the store "Foo.settings"; a name starting with a
        // space is not cut, since indexOf then returns 0.
        String midletName = midlet.getAppProperty("MIDlet-Name");
        if (midletName.indexOf(" ") > 0) {
            midletName = midletName.substring(0, midletName.indexOf(" ")).trim();
        }
        String prefix = new StringBuffer(midletName).append(".").toString();

        this.unsentKey = new StringBuffer(prefix).append("unsent").toString();
        this.favoritesKey = new StringBuffer(prefix).append("favorits").toString();
        this.settingsKey = new StringBuffer(prefix).append("settings").toString();
        this.workspaceKey = new StringBuffer(prefix).append("workspace").toString();
        this.picturesKey = new StringBuffer(prefix).append("pictures").toString();
        this.bcardKey = new StringBuffer(prefix).append("bcard").toString();

        // The anonymous Canvas is never shown; its size is the screen size that PositionedSprite
        // centers against.
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        totalMemory = Runtime.getRuntime().totalMemory();
        getSystemProperty("microedition.configuration");
        // Missing properties become "unknown" rather than null, so these fields are never null.
        profiles = getSystemProperty("microedition.profiles");
        locale = getSystemProperty("microedition.locale");
        platform = getSystemProperty("microedition.platform");
        encoding = getSystemProperty("microedition.encoding");
        // Messaging support is detected by trying to load the classes; no instance is created.
        hasMessaging = isClassAvailable("javax.wireless.messaging.Message");
        hasMessagePart = isClassAvailable("javax.wireless.messaging.MessagePart");
        // Read once here, so the book text exists before loadResources runs.
        bookText = new LocaleResources("ru/selvotro/mobile/res/data", "book", "dat").readText();
    }

    public static void init(MIDlet midlet) {
        instance = new AppState(midlet);
    }

    public static AppState getInstance() {
        return instance;
    }

    /**
     * The workspace store must be loaded before restoreSession, which looks for the stored key
     * inside it.
     */
    public final void loadResources() {
        loadResource(langStrings, "ru/selvotro/mobile/res", "lang", "properties");
        loadResource(menuStrings, "ru/selvotro/mobile/res/menu", "lang",
                "properties");
        loadResource(helpStrings, "ru/selvotro/mobile/res/help", "lang",
                "properties");
        RecordStorage.load(favoritesKey, favorites);
        RecordStorage.load(settingsKey, settings);
        RecordStorage.load(unsentKey, unsent);
        RecordStorage.load(picturesKey, pictures);
        RecordStorage.load(bcardKey, bcards);
        RecordStorage.load(workspaceKey, workspace);
        restoreSession();
    }

    // Loads currencies, accounts and categories for the stored key, if any
    private void restoreSession() {
        if (workspace.containsKey("de.c.pw")) {
            // The key is kept as bytes and turned back into a String with the platform default
            // encoding, matching the getBytes call in login.
            final String cursor = new String((byte[]) workspace.get("de.c.pw"));

            LocaleResources cursResource = new LocaleResources("ru/selvotro/mobile/res/data", "curs", "properties");
            currencies = new Vector();
            cursResource.loadPairs(currencies, cursor);

            accounts = new Vector();
            LocaleResources accountsResource = new LocaleResources("ru/selvotro/mobile/res/data", "accounts",
                    "properties");
            accountsResource.loadIntEntries(accounts, cursor);
            // resolve is called only once every account is in the vector.
            for (int i = 0; i < accounts.size(); i++) {
                ((OptionGroup) accounts.elementAt(i)).resolve();
            }

            categories = new Vector();
            LocaleResources categoriesResource = new LocaleResources("ru/selvotro/mobile/res/data", "cats",
                    "properties");
            categoriesResource.loadEntries(categories, cursor);
            // The root has id -1, so categories whose parentId is -1 become its direct children.
            rootCategory = new TreeNode(-1, "", -1);
            linkCategories(rootCategory, categories);
        }
    }

    /**
     * Drops both session keys from the workspace and swaps the session data for empty containers,
     * so hasSession becomes false; the record stores keep their contents until saveResources runs.
     */
    public final void reset() {
        workspace.remove("de.c.pw");
        workspace.remove("de.c.el");
        currencies = new Vector();
        accounts = new Vector();
        categories = new Vector();
        rootCategory = new TreeNode(-1, "", -1);
    }

    /**
     * Builds the tree depth-first: each node whose parentId equals parent.id is attached, then its
     * own children are looked for in the whole list. Example: with A (id 1, parent -1) and B (id
     * 2, parent 1), the root takes A and A takes B. Nodes whose parent chain never reaches the
     * root stay out of the tree, and each level rescans the full list.
     */
    private void linkCategories(TreeNode parent, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            final TreeNode node = (TreeNode) list.elementAt(i);
            if (parent.id == node.parentId) {
                parent.children.addElement(node);
                node.parent = parent;
                linkCategories(node, list);
            }
        }
    }

    public final boolean hasSession() {
        return workspace.containsKey("de.c.pw");
    }

    /**
     * Clears the old session first, so a rejected value still leaves no session. The value is
     * accepted only if it yields at least one currency pair; it is then stored as bytes and
     * restoreSession loads currencies again along with accounts and categories, all in memory
     * until saveResources.
     */
    public final void login(String cursor) throws InvalidCursorException {
        reset();
        LocaleResources cursResource = new LocaleResources("ru/selvotro/mobile/res/data", "curs", "properties");
        Vector cursVect = new Vector();
        cursResource.loadPairs(cursVect, cursor);
        if (cursVect.size() > 0) {
            workspace.put("de.c.pw", cursor.getBytes());
            restoreSession();
            return;
        }
        throw new InvalidCursorException();
    }

    /**
     * Only the six persisted collections are written; the string tables come from resources.
     */
    public final void saveResources() {
        RecordStorage.save(favoritesKey, favorites);
        RecordStorage.save(settingsKey, settings);
        RecordStorage.save(unsentKey, unsent);
        RecordStorage.save(picturesKey, pictures);
        RecordStorage.save(bcardKey, bcards);
        RecordStorage.save(workspaceKey, workspace);
    }

    /**
     * Empties every table in memory, the string tables included, so menu lookups return null until
     * loadResources runs again; the record stores are not touched.
     */
    public final void clearAll() {
        reset();
        langStrings.clear();
        menuStrings.clear();
        helpStrings.clear();
        favorites.clear();
        settings.clear();
        unsent.removeAllElements();
        pictures.clear();
        bcards.clear();
        workspace.clear();
    }

    private static String getSystemProperty(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            value = "unknown";
        }
        return value;
    }

    /**
     * Returns false for a null name, for an absent class, or when loading raises any Error such as
     * NoClassDefFoundError.
     */
    private static boolean isClassAvailable(String classname) {
        boolean result = false;
        try {
            if (classname != null) {
                Class.forName(classname);
                result = true;
            }
        } catch (ClassNotFoundException e) {
        } catch (Error e2) {
        }
        return result;
    }

    /**
     * The loader is created per call and dropped once its entries are loaded into the given map.
     */
    private static void loadResource(Hashtable map, String dir, String name, String type) {
        LocaleResources res = new LocaleResources(dir, name, type);
        res.loadInto(map);
        res.clear();
    }
}
