package app.breaks;

public class BreakDialogPresenter {
}
