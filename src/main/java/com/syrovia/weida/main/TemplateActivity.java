/*
 * Hosts a TemplateFragment in a screen with a title bar and returns the template path the user
 * picks. onCreate sets up the layout and title bar, then adds the fragment, or reuses the one the
 * fragment manager restored after recreation. Either way the fragment gets a listener that hands
 * the picked path to confirm.
 */
package com.syrovia.weida.main;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovia.android.weida.R;
import com.syrovia.view.DzActivity;
import com.syrovia.view.TitleBarHelper;

public class TemplateActivity extends DzActivity {

	private TemplateFragment templateFragment;
	/**
	 * Static, and assigned only when a new fragment is created.
	 */
	private static TemplateFragment.OnSelectListener templateListener;
	private LinearLayout container;
	private FragmentManager fragmentManager;

	public static void start(DzActivity context, DzActivity.ResultCallback listener) {
		DzActivity.launch(TemplateActivity.class, context, listener);
	}

	private void addTemplateFragment() {

		fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// A recreated activity finds the restored fragment in the manager and gives it a listener.
		templateFragment = (TemplateFragment) fragmentManager.findFragmentById(R.id.fragment_template_layout);
		// A restored fragment gets a new listener, because the old one referred to the previous
		// activity instance.
		if (templateFragment != null) {
			templateFragment.setOnSelectListener(new TemplateActivityListener(this));
			transaction.show(templateFragment);
		} else {
			templateFragment = new TemplateFragment();
			templateListener = new TemplateActivityListener(this);
			templateFragment.setOnSelectListener(templateListener);
			transaction.add(R.id.fragment_template_layout, templateFragment);
		}
		// commitAllowingStateLoss commits even if the activity state was already saved, at the
		// cost of losing this change if that state is restored later.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template);
		container = findViewById(R.id.fragment_template_layout);
		// The title bar is set up on the fragment container before the fragment is added into it.
		TitleBarHelper.setup(container, this);
		addTemplateFragment();
	}

	/**
	 * The path of the template picked in the fragment is returned to the caller.
	 */
	static class TemplateActivityListener implements TemplateFragment.OnSelectListener {
		private final TemplateActivity activity;

		TemplateActivityListener(TemplateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelect(String path) {
			// confirm receives the picked path.
			activity.confirm(path);
		}
	}
}
