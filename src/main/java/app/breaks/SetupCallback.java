/*
 * Tells the caller whether the timetable setup wizard finished or was skipped.
 */
package app.breaks;

public interface SetupCallback {
	void onComplete();
	void onSkip();	
}
