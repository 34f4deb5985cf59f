package state;

public interface DoneStateListener {
}
