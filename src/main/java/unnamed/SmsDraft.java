/*
 * Holds the draft being edited as one shared instance, together with its stored byte format and
 * the encrypted text sent to the server. load(), loadOutbox() and loadSaved() set that instance
 * from bytes in AppState and mirror it under the workspace key de.c.el; each setter changes a
 * field and calls persist(), which in mode 0 rewrites that copy. serialize() and deserialize()
 * convert to and from the stored bytes, looking display names up again in AppState's lists, while
 * encode() builds the Base64 payload MessageSender posts. Helpers map group and item names to list
 * positions for the editing screens.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public final class SmsDraft {
    /**
     * -1 in any id means nothing is chosen; isComplete() rejects such a draft.
     */
    public int groupId = -1;
    public int itemId = -1;
    public int categoryId = -1;
    public String title = "";
    public long timestamp = (new Date()).getTime();
    public String note = "";
    public String groupName = "";
    public String categoryName = "";
    public String itemName = "";

    public boolean active = true;
    public boolean modified = true;
    public boolean locked = true;

    /**
     * 0 makes persist() rewrite the workspace copy and 2 makes it insert into the unsent list at
     * insertIndex; any other value makes persist() do nothing. Each load method sets 0.
     */
    private int mode;
    private int insertIndex;
    /**
     * Null until one of the load methods has run.
     */
    public static SmsDraft instance;

    /**
     * Preselects the first account group and its first item when any group exists, which needs
     * that group to hold at least one item; with no groups the ids stay -1.
     */
    private SmsDraft() {
        Vector accounts = AppState.getInstance().accounts;

        if(accounts.size() > 0) {
            OptionGroup defaultGroup = ((OptionGroup)accounts
                    .elementAt(0));
            this.groupId = defaultGroup.id;
            this.groupName = defaultGroup.name;
            this.itemId = defaultGroup.ids[0];
            this.itemName = defaultGroup.values[0];
        }
    }

    public static SmsDraft getInstance() {
        return instance;
    }

    public static void load() throws StorageException {
        try {
            SmsDraft smsDraft;
            // A draft cached in the workspace wins; otherwise a default draft is created and
            // cached so later persist() calls have an entry to replace.
            if(AppState.getInstance().workspace.containsKey("de.c.el")) {
                smsDraft = SmsDraft.deserialize(
                        (byte[]) AppState.getInstance().workspace.get("de.c.el"));
            } else {
                smsDraft = new SmsDraft();
                AppState.getInstance().workspace.put(
                        "de.c.el", serialize(smsDraft));
            }
            instance = smsDraft;
            instance.mode = 0;

        } catch (IOException error) {
            // Any read or write error becomes a StorageException, and instance keeps its previous
            // value.
            throw new StorageException();
        }
    }

    public static void loadOutbox(int id) throws StorageException,
            NotFoundException {
        // Only 0 <= id < unsent size is accepted: with three unsent drafts, ids 0 to 2 load while
        // 3 or -1 throw NotFoundException. The chosen draft moves out of the outbox into the
        // current slot.
        if((AppState.getInstance().unsent.size() > id) && (id > -1)) {
            try {
                SmsDraft smsDraft = deserialize(
                        (byte[]) AppState.getInstance().unsent.elementAt(id));
                // Replace 'current' draft
                AppState.getInstance().workspace.remove("de.c.el");
                AppState.getInstance().workspace.put("de.c.el",
                        serialize(smsDraft));
                instance = smsDraft;
                instance.mode = 0;
                // Remove from outbox
                AppState.getInstance().unsent.removeElementAt(id);
            } catch (IOException error) {
                throw new StorageException();
            }
        } else {
            throw new NotFoundException();
        }
    }

    public static void loadSaved(String id) throws StorageException,
            NotFoundException {
        Hashtable favoritesHash = AppState.getInstance().favorites;

        if(favoritesHash.containsKey(id)) {
            try {
                SmsDraft smsDraft = deserialize(
                    (byte[])favoritesHash.get(id));
                // The favorite itself stays in the table; only the loaded copy gets the current
                // time.
                smsDraft.timestamp = (new Date()).getTime();
                // Replace 'current' draft
                AppState.getInstance().workspace.remove("de.c.el");
                AppState.getInstance().workspace.put("de.c.el",
                    serialize(smsDraft));
                instance = smsDraft;
                instance.mode = 0;
            } catch (IOException error) {
                throw new StorageException();
            }
        } else {
            throw new NotFoundException();
        }
    }

    /**
     * Returns every content field to blank or -1 and leaves flags and mode alone; deserialize
     * calls it to drop the constructor's default group and item.
     */
    private void reset() {
        title = "";
        timestamp = (new Date()).getTime();
        note = "";
        groupId = -1;
        itemId = -1;
        categoryId = -1;
        groupName = "";
        categoryName = "";
        itemName = "";
    }

    /**
     * Called by the setters after each change; errors are swallowed so editing continues.
     */
    private void persist() {
        if(this.mode == 0) {
            try {
                // Cache current draft in workspace
                AppState.getInstance().workspace.remove("de.c.el");
                AppState.getInstance().workspace.put("de.c.el",
                    SmsDraft.serialize(this));
            } catch (IOException error) {
                // Ignore errors
            }

        } else if(this.mode == 2) {
            try {
                // Cache outgoing message in unsent messages vector
                AppState.getInstance().unsent.insertElementAt(SmsDraft.serialize(this),
                        this.insertIndex);
            } catch (IOException error) {
                // Ignore errors
            }
        }
    }

    /**
     * A favorite with the same name is replaced, since Hashtable.put overwrites the key.
     */
    public final void saveDraft(String name) {
        // Store current draft in favorites under the given name
        try {
            Hashtable favoritesHash = AppState.getInstance().favorites;
            favoritesHash.put(name, SmsDraft.serialize(this));
        } catch (IOException error) {
            // Ignore errors
        }
    }

    /**
     * Appends a byte snapshot, so later edits to this draft leave the queued entry unchanged.
     */
    public final void addToOutbox() {
        // Queue current message
        try {
            AppState.getInstance().unsent.addElement(SmsDraft.serialize(this));
        } catch (IOException error) {
            // Ignore errors
        }
    }

    public static String[] getGroupNames() {
        Vector accounts = AppState.getInstance().accounts;
        String[] groupNames = new String[accounts.size()];
        for(int i = 0; i < accounts.size(); i++) {
            groupNames[i] = ((OptionGroup)accounts.elementAt(i)).name;
        }
        return groupNames;
    }

    /**
     * Returns the accounts position whose id equals groupId, or 0 when none matches, so an unset
     * group falls back to the first one.
     */
    public final int findGroupIndex() {
        Vector accounts = AppState.getInstance().accounts;
        int groupIndex = 0;
        for(int i = 0; i < accounts.size(); i++) {
            OptionGroup currentGroup = (OptionGroup)accounts.elementAt(i);
            if(currentGroup.id == groupId) {
                groupIndex = i;
                break;
            }
        }
        return groupIndex;
    }

    /**
     * Searches only the group picked by findGroupIndex, and also gives 0 when itemId is not found.
     */
    public final int findItemIndex() {
        Vector groups = AppState.getInstance().accounts;
        OptionGroup currentGroup = (OptionGroup)groups.elementAt(findGroupIndex());
        int itemIndex = 0;
        for(int i = 0; i < currentGroup.ids.length; i++) {
            if(itemId == currentGroup.ids[i]) {
                itemIndex = i;
                break;
            }
        }
        return itemIndex;
    }

    public final String[] getItemNames() {
        Vector groups = AppState.getInstance().accounts;
        OptionGroup currentGroup = (OptionGroup)groups.elementAt(findGroupIndex());
        return currentGroup.values;
    }

    /**
     * Choosing a group also resets the item to that group's first entry; a name matching no group
     * changes nothing but still persists.
     */
    public final void setGroup(String groupName) {
        modified = true;
        Vector accounts = AppState.getInstance().accounts;
        for(int i = 0; i < accounts.size(); i++) {
            OptionGroup currentGroup = (OptionGroup)accounts.elementAt(i);
            if(currentGroup.name.equals(groupName)) {
                this.groupId = currentGroup.id;
                this.groupName = groupName;
                this.itemId = currentGroup.ids[0];
                this.itemName = currentGroup.values[0];
                break;
            }
        }
        persist();
    }

    /**
     * The name is looked up in the current group only; an unknown name leaves itemId and itemName
     * as they were.
     */
    public final void setItem(String itemName) {
        Vector groups = AppState.getInstance().accounts;
        OptionGroup currentGroup = (OptionGroup)groups.elementAt(findGroupIndex());
        for(int i = 0; i < currentGroup.values.length; i++) {
            if(itemName.equals(currentGroup.values[i])) {
                this.itemId = currentGroup.ids[i];
                this.itemName = itemName;
                break;
            }
        }
        persist();
    }

    public final void setTime(Date date) {
        timestamp = date.getTime();
        persist();
    }

    public final void setCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        persist();
    }

    public final void setTitle(String title) {
        // Stored trimmed, so isComplete's blank check and the one-byte length prefix see the
        // trimmed text.
        title = title.trim();
        this.title = title;
        persist();
    }

    public final void setNote(String note) {
        note = note.trim();
        this.note = note;
        persist();
    }

    /**
     * Sendable only with group, category and item ids of 0 or more and a title that is not blank.
     */
    public final boolean isComplete() {
        boolean result = true;
        if(this.groupId < 0) {
            result = false;
        }
        if(this.categoryId < 0) {
            result = false;
        }
        if(this.itemId < 0) {
            result = false;
        }
        if(this.title.trim().equals("")) {
            result = false;
        }
        return result;
    }

    /**
     * Reads serialize's layout: a version char that is read and ignored, group, item and category
     * ints, the timestamp, then title and note each as a length byte and that many bytes. Names
     * are not stored, so they are found again: group in accounts, category in categories, item in
     * currencies; an id with no match keeps the blank name reset set.
     */
    public static SmsDraft deserialize(byte[] temp) throws IOException {
        SmsDraft smsDraft = new SmsDraft();
        smsDraft.reset();
        ByteArrayInputStream memoryInputStream = new ByteArrayInputStream(temp);
        DataInputStream dataInputStream = new DataInputStream(memoryInputStream);
        // Version
        dataInputStream.readChar();
        smsDraft.groupId = dataInputStream.readInt();
        smsDraft.itemId = dataInputStream.readInt();
        smsDraft.categoryId = dataInputStream.readInt();
        smsDraft.timestamp = dataInputStream.readLong();
        byte[] buffer;
        // The length is read unsigned, so a prefix of 0 to 255 comes back as written.
        buffer = new byte[dataInputStream.readUnsignedByte()];
        dataInputStream.read(buffer, 0, buffer.length);
        smsDraft.title = new String(buffer);
        buffer = new byte[dataInputStream.readUnsignedByte()];
        dataInputStream.read(buffer, 0, buffer.length);
        smsDraft.note = new String(buffer);
        dataInputStream.close();
        memoryInputStream.close();

        if(smsDraft.groupId > -1) {
            Vector groups = AppState.getInstance().accounts;
            for(int i = 0; i < groups.size(); i++) {
                OptionGroup groupPair = (OptionGroup)groups.elementAt(i);
                if(groupPair.id == smsDraft.groupId) {
                    smsDraft.groupName = groupPair.name;
                    break;
                }
            }
        }

        if(smsDraft.categoryId > -1) {
            Vector categories = AppState.getInstance().categories;
            for(int i = 0; i < categories.size(); i++) {
                TreeNode categoryNode = (TreeNode)categories.elementAt(i);
                if(categoryNode.id == smsDraft.categoryId) {
                    smsDraft.categoryName = categoryNode.name;
                    break;
                }
            }
        }

        if(smsDraft.itemId > -1) {
            Vector items = AppState.getInstance().currencies;
            for(int i = 0; i < items.size(); i++) {
                IdNamePair groupPair = (IdNamePair)items.elementAt(i);
                if(groupPair.id == smsDraft.itemId) {
                    smsDraft.itemName = groupPair.name;
                    break;
                }
            }
        }

        return smsDraft;
    }

    /**
     * A title of Lunch with an empty note takes 2+4+4+4+8+1+5+1+0 = 29 bytes. Lengths go through
     * writeByte, which keeps only the low eight bits.
     */
    public static byte[] serialize(SmsDraft smsDraft) throws IOException {
        ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(
            memOutputStream);

        // Version
        dataOutputStream.writeChar(0);
        dataOutputStream.writeInt(smsDraft.groupId);
        dataOutputStream.writeInt(smsDraft.itemId);
        dataOutputStream.writeInt(smsDraft.categoryId);
        dataOutputStream.writeLong(smsDraft.timestamp);
        dataOutputStream.writeByte(smsDraft.title.getBytes().length);
        dataOutputStream.write(smsDraft.title.getBytes());
        dataOutputStream.writeByte(smsDraft.note.getBytes().length);
        dataOutputStream.write(smsDraft.note.getBytes());

        dataOutputStream.flush();
        dataOutputStream.close();
        memOutputStream.close();        

        return memOutputStream.toByteArray();
    }

    /**
     * Writes the fields in a different order from serialize, title before timestamp, and the
     * timestamp gets today's time of day. The bytes go through Rc4Cipher keyed with the workspace
     * bytes under de.c.pw, a Checksum is appended, and all is Base64 encoded behind a plain prefix
     * of bookText, the phone id and spaces.
     */
    public final byte[] encode() throws IOException {
        // Step 1. Make plain text
        ByteArrayOutputStream memOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(
                memOutputStream);
        // Version
        dataOutputStream.writeChar(0);
        // Insert group id
        dataOutputStream.writeInt(groupId);
        // Insert item id
        dataOutputStream.writeInt(itemId);
        // Insert category id
        dataOutputStream.writeInt(categoryId);
        // Insert title length
        dataOutputStream.writeByte(title.getBytes().length);
        // Insert title
        dataOutputStream.write(title.getBytes());
        // Insert time-stamp
        dataOutputStream.writeLong(withCurrentTime(timestamp));
        // Insert note length
        dataOutputStream.writeByte(note.getBytes().length);
        // Insert note
        dataOutputStream.write(note.getBytes());

        // Clean-up
        dataOutputStream.flush();
        dataOutputStream.close();
        memOutputStream.close();

        byte[] temp = memOutputStream.toByteArray();
        int len = temp.length;

        // Sized len + 16 so there is room after the processed bytes for checksum.finish, given
        // offset len; the checksum covers only the first len bytes, while all len + 16 are Base64
        // encoded.
        byte[] result = new byte[len + 16];
        Rc4Cipher rc4Cipher = new Rc4Cipher();
        byte[] keyData = (byte[])AppState.getInstance().workspace.get("de.c.pw");
        rc4Cipher.init(new CipherKey(keyData));
        rc4Cipher.process(temp, 0, len, result, 0);

        Checksum checksum = new Checksum();
        checksum.update(result, 0, len);
        // Append checksum after the encrypted data
        checksum.finish(result, len);

        ByteArrayOutputStream base64OutputStream = new ByteArrayOutputStream();
        // Used when settings hold no phone id yet.
        String phoneId = "sms";

        if(AppState.getInstance().settings.containsKey("de.c.ph.name")) {
            phoneId = new String((byte[])AppState.getInstance().settings.get("de.c.ph.name"));
        }
        base64OutputStream.write(new StringBuffer(AppState.getInstance().bookText).append(" ")
                .append(phoneId).append(" ").toString().getBytes());

        Base64Encoder base64Encoder = new Base64Encoder();
        base64Encoder.encode(result, 0, result.length, base64OutputStream);
        base64OutputStream.flush();
        base64OutputStream.close();

        return base64OutputStream.toByteArray();
    }

    /**
     * Keeps the calendar day of time but takes hour, minute, second and millisecond from the
     * current clock: a draft stamped 09:00 and encoded at 14:25:10.500 carries 14:25:10.500 on its
     * own day.
     */
    private static long withCurrentTime(long time) {
        Calendar calDestination = Calendar.getInstance();
        calDestination.setTime(new Date(time));

        Calendar calSource = Calendar.getInstance();
        calSource.setTime(new Date());

        calDestination.set(Calendar.HOUR_OF_DAY,
                calSource.get(Calendar.HOUR_OF_DAY));
        calDestination.set(Calendar.MINUTE,
                calSource.get(Calendar.MINUTE));
        calDestination.set(Calendar.SECOND,
                calSource.get(Calendar.SECOND));
        calDestination.set(Calendar.MILLISECOND,
                calSource.get(Calendar.MILLISECOND));

        return calDestination.getTime().getTime();
    }

    /**
     * Formats an outbox entry as {group,date,title}; an IOException yields the empty string, while
     * an offset outside the list is not caught here.
     */
    public static String describeOutbox(int offset) {
        String result = "";
        try {
            SmsDraft smsDraft = SmsDraft.deserialize(
                (byte[])AppState.getInstance().unsent.elementAt(offset));

            result = new StringBuffer("{").append(smsDraft.groupName)
                    .append(",").append(SmsDraft.formatDate(smsDraft.timestamp))
                    .append(",").append(smsDraft.title).append("}").toString();
        } catch (IOException error) {
            // Ignore errors
        }
        return result;
    }

    private static String formatDate(long time) {
        Date expenseDate = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(expenseDate);
        // Calendar months count from 0, hence +1: day 5 with MONTH 2 prints as 5.3 and then the
        // year, without zero padding.
        String recordText = new StringBuffer(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))
            .append(".").append(c.get(Calendar.MONTH)+1)
            .append(".").append(c.get(Calendar.YEAR)).toString();
        return recordText;
    }

}
