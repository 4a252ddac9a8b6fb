/*
 * Resets GuideActivity's FIRST_START preference to true before the parent's onCreate runs, so the
 * guide appears on every visit to help.
 */
package com.zenvidor.qjcl.activity;

import android.os.Bundle;

/**
 * 帮助：每次都显示引导页
 */
public class HelperActivity extends GuideActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(FIRST_START, true).commit();
		super.onCreate(savedInstanceState);
	}
}
