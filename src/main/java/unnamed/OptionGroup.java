/*
 * Named group that holds a list of currency ids. resolve looks up each id in AppState's currency
 * list. It fills values with the matching names by position and items with the matching pairs
 * keyed by id.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class OptionGroup {
    public final int id;
    public final String name;
    public final int[] ids;
    public String[] values;
    public Hashtable items = new Hashtable();

    public OptionGroup(int id, String name, int[] ids) {
        this.id = id;
        this.name = name;
        this.ids = ids;
    }

    public final void resolve() {
        Vector curVec = AppState.getInstance().currencies;
        values = new String[ids.length];

        for (int i = 0; i < ids.length; i++) {
            // This is a linear search for each id. An id with no match leaves null in values and
            // no entry in items; for ids {3, 9} where only 3 exists, values holds the name for 3,
            // then null.
            for (int j = 0; j < curVec.size(); j++) {
                IdNamePair pair = (IdNamePair) curVec.elementAt(j);

                if (ids[i] == pair.id) {
                    items.put(new Integer(pair.id), pair);
                    values[i] = pair.name;
                    break;
                }
            }
        }
    }

    /**
     * Debug text joins the ids with commas; ids {1, 2} gives cur = '1,2'.
     */
    public final String toString() {
        String strCur = "";

        for (int i = 0; i < ids.length; i++) {
            strCur += ids[i];

            if (i < ids.length - 1) {
                strCur += ",";
            }
        }

        return "name = '" + name + "' id = '" + id + "' cur = '" + strCur + "'";
    }
}
