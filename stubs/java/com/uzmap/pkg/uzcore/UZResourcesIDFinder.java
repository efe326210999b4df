/*
 * Stand-in for the resource finder of the host engine that loads this player (served by no
 * registry). It resolves a resource name in the running app's own resources; 0 when there is none.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

	public static int getResLayoutID(String name) {
		return getResID(name, "layout");
	}

	public static int getResIdID(String name) {
		return getResID(name, "id");
	}

	public static int getResDrawableID(String name) {
		return getResID(name, "drawable");
	}

	private static int getResID(String name, String type) {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app.getResources().getIdentifier(name, type, app.getPackageName());
		} catch (Exception e) {
			return 0;
		}
	}
}
