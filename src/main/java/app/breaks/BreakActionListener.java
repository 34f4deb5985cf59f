package app.breaks;

/**
 * Told by LongBreakAdapter when the delete button of a long break row is tapped.
 */
public interface BreakActionListener {
    void onDelete(BreakEntry breakEntry);
}
