/*
 * Node of an id and name tree whose children are held in a Vector. parentId records the parent's
 * id, and parent is a separate settable reference.
 */
package unnamed;

import java.util.Vector;

public final class TreeNode {
    public final int id;
    public final String name;
    public final int parentId;
    public final Vector children = new Vector();
    public TreeNode parent;

    public TreeNode(int id, String name, int parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public final TreeNode findById(int id) {
        TreeNode result = null;

        // Depth-first search: it returns this node on a match, otherwise the first hit among the
        // children in order, or null if the subtree lacks the id.
        if (this.id != id) {
            for (int i = 0; i < children.size(); i++) {
                TreeNode child = (TreeNode) children.elementAt(i);

                if ((result = child.findById(id)) != null) {
                    break;
                }
            }
        } else {
            result = this;
        }

        return result;
    }

    /**
     * A node with id -1 counts as the root.
     */
    public final boolean isRoot() {
        return id == -1;
    }

    public final boolean hasChildren() {
        return children.size() > 0;
    }

    public final String toString() {
        return "id='" + id + "'" +
               "name='" + name + "'" +
               "parentId='" + parentId + "'";
    }
}
