package app.functional;

/**
 * An action run later, such as a dialog button's.
 */
public interface Action {
    Object invoke();
}
