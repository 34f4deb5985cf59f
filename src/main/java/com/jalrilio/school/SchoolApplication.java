/*
 * Application class that adds nothing to BaseApplication's startup.
 */
package com.jalrilio.school;

import base.BaseApplication;

public class SchoolApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
