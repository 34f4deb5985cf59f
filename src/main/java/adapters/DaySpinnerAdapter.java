package adapters;

public class DaySpinnerAdapter {
}
