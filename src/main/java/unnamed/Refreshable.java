package unnamed;

/**
 * A screen that rebuilds itself from the draft and AppState.
 */
public interface Refreshable {
    public void refresh();
}
