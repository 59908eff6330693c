/*
 * Stores itself in a static field on creation so getInstance works from anywhere, and sets up the
 * log. It keeps a list of added activities that exit() finishes and then clears. isWelcomed and
 * setWelcomed keep the welcome flag as the string "true" through StoreService.
 */
package com.brameza.ocsp.controllers;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The manifest's application. It keeps every screen that added itself, so exit() can finish them
 * all, and it sets up the log before any screen or service writes to it.
 */
public class OcspApplication extends Application {

	private static OcspApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Returns null until the system has run onCreate.
	 */
	public static OcspApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		syn_microlog4android.getInstance(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 欢迎图片是否已看过，保存在本地，重新启动后仍有效
	 */
	public static boolean isWelcomed() {
		// Comparing from the literal side means a missing value reads as false instead of
		// throwing.
		return "true".equals(StoreService.getInstance().localRead("welcomed"));
	}

	public static void setWelcomed() {
		StoreService.getInstance().localSave("welcomed", "true");
	}
}
