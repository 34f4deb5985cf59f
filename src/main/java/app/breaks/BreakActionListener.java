package app.breaks;

public interface BreakActionListener {
}
