package ui;

public class CropContract {
}
