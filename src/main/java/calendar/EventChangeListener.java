package calendar;

public interface EventChangeListener {
}
