package adapters;

public class SpinnerItemAdapter {
}
