package com.ec.zizera.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * Interface for the host activity to manage the life cycle calls with the activity.
 *
 */
public interface IZizeraLifecycle {

	public void setOrientation(int orientation);

	/**
	 * As with Activity.onCreate, savedInstanceState may be null on a first launch.
	 */
	public void onCreate(Bundle savedInstanceState);

	public void onStart();

	public void startActivity(Intent intent);

	public void finish();

	/**
	 * The return value tells the host whether the back press was handled.
	 */
	public boolean onBackPressed();

	public void onResume();

	public void onPause();

	public void onDestroy();

	public void onSaveInstanceState(Bundle outBundle);

}
