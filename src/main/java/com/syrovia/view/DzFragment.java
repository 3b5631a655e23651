/*
 * A base Fragment that writes a verbose log line naming the concrete subclass at most lifecycle
 * callbacks, then calls the superclass. All other overrides only delegate to the superclass.
 * Subclasses that extend this get the trace without extra code, as long as their overrides call
 * super.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syrovia.common.DzLogger;

@SuppressLint("NewApi")
public class DzFragment extends Fragment {

	/**
	 * One static logger shared by every subclass; entries tell subclasses apart by the simple
	 * class name in the message.
	 */
	public static final DzLogger logger = DzLogger.getLogger("DzFragment");

	/**************************************************************************************************************************************/
	/*
	 * Lifecycle methods
	 */

	@Override
	public void onAttach(Activity activity) {
		// The isVerboseEnabled check skips formatting the message when verbose logging is off.
		// Each callback logs before calling super, so the line marks entry to the callback.
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onAttach(..)", getClass().getSimpleName()); }
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logged before super.onCreate, so it appears ahead of anything the superclass does during
		// creation.
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onCreate(..)", getClass().getSimpleName()); }
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Not logged, unlike the other lifecycle callbacks.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onViewStateRestored(..)", getClass().getSimpleName()); }
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onStart()", getClass().getSimpleName()); }
		super.onStart();
	}

	@Override
	public void onResume() {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onResume()", getClass().getSimpleName()); }
		super.onResume();
	}

	@Override
	public void onPause() {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onPause()", getClass().getSimpleName()); }
		super.onPause();
	}

	@Override
	public void onStop() {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onStop()", getClass().getSimpleName()); }
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onDestroyView()", getClass().getSimpleName()); }
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onDestroy()", getClass().getSimpleName()); }
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onDetach()", getClass().getSimpleName()); }
		super.onDetach();
	}

	/**************************************************************************************************************************************/
	/*
	 * Fragment methods
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// From here on the overrides only delegate to the superclass. A subclass can override any
		// of them, calling super to keep default behaviour.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Logged with the same message text as onViewStateRestored.
		if (logger.isVerboseEnabled()) { logger.verboseFormat("", "%s.onViewStateRestored(..)", getClass().getSimpleName()); }
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the superclass view, so a subclass must override this to supply a layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
