/*
 * Holds the intent extra key under which event alarms carry the event id.
 */
package app.scheduling2;

public abstract class IntentExtras {
    public static String eventIdKey = "eventId";
}
