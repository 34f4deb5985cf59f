/*
 * An IllegalStateException subtype that carries only a message, so any catch of
 * IllegalStateException also catches it.
 */
package app.calendar3;

public class CalendarStateException extends IllegalStateException {
    public CalendarStateException(String message) {
        super(message);
    }
}
