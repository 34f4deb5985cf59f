package donestate;

public class DoneToggleButton {
}
