/*
 * Immutable pairing of an int id with a name; toString renders both, e.g. id = '3' name ='Food'.
 */
package unnamed;

public final class IdNamePair {
    public final int id;
    public final String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public final String toString() {
        return new StringBuffer("id = '").append(this.id).append("' name ='").append(this.name)
                .append("'").toString();
    }
}
