/*
 * Displays the current printer's name, power level and connection state as a rounded, colored
 * badge with a status icon. On each refresh, refreshState reads the printer state and info from
 * DzPrinterManager. It either shows the red "not connected" look or passes the trimmed name and
 * status to updatePrinterState, which picks the icon, padding and background color. The nested
 * AttachStateListener refreshes once on attach and registers two handlers that call refreshState
 * again on printer events. It unregisters them on detach, so updates only arrive while the view is
 * on screen.
 */
package com.syrovia.mvcontroller.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import res.ColorIds;
import app.res5.Dimen;
import app.res5.DrawableIds;
import res.LayoutIds;
import app.res5.StringResources;
import app.res5.ViewIds;

/**
 * Shows the name, power level and connection state of the current printer.
 */
public class PrinterStateView extends LinearLayout
{
	private LinearLayout	container;
	private AutoScaleTextView	nameView;
	private ImageView		stateIcon;

	/**
	 * Corner radius in pixels for every badge background: 8dp times the screen density, truncated,
	 * e.g. density 1.5 gives 12.
	 */
	private final int		cornerRadius;

	public PrinterStateView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public PrinterStateView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		cornerRadius = (int) (ScreenUtils.getDensity(context) * 8);
		initViews(context);

		// Notifier handlers are only registered while attached, so the first refreshState happens
		// on attach rather than here.
		addOnAttachStateChangeListener(new AttachStateListener(this));
	}

	private void initViews(Context context)
	{
		setOrientation(HORIZONTAL);

		// Inflated with attachToRoot true, so the layout's views become children of this view and
		// the findViewById calls below resolve against it.
		LayoutInflater.from(context).inflate(LayoutIds.layout_printer_state, this, true);

		container = (LinearLayout) findViewById(ViewIds.layout_printer_state);

		nameView = (AutoScaleTextView) findViewById(ViewIds.printer_name_view);
		stateIcon = (ImageView) findViewById(ViewIds.state_icon_view);
	}

	/**
	 * Picks the state icon from the charging flag or the power count. Picks the background from
	 * the power count and isConnected. Does nothing for a null printer, leaving the previous look
	 * in place.
	 */
	private void updatePrinterState(DzPrinterInfo printer, String name, boolean isConnected)
	{
		if (printer == null) { return; }

		int count = printer.getPowerPercentCount();

		nameView.setText(name);
		// Charging uses the view_horizontal_padding dimension for the right padding, otherwise
		// view_horizontal_padding2; only the right edge changes.
		nameView.setPadding(nameView.getPaddingLeft(), nameView.getPaddingTop(), (int) ResourceUtils.getDimension(printer.isCharging() ? Dimen.view_horizontal_padding
		    : Dimen.view_horizontal_padding2), nameView.getPaddingBottom());
		Drawable stateDrawable;
		GradientDrawable greenDrawable, redDrawable;
		float scale = ScreenUtils.getDensity(DzApplication.getContext());

		if (printer.isCharging())
		{
			stateDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.printer_charging), ResourceUtils.getColor(ColorIds.DZ_WHITE_COLOR));
			greenDrawable = getGreenDrawable();

			// The charging icon gets 6dp on all sides, e.g. 12px each at density 2. The power
			// icons below get only 4dp on the right.
			stateIcon.setPadding((int) (6 * scale), (int) (6 * scale), (int) (6 * scale), (int) (6 * scale));
		}
		else
		{
			// Counts 2 to 4 get a green background. Count 1, 0 and any other value (negative or
			// above 4) get red and the empty-battery icon.
			switch (count)
			{
				case 1:
					stateDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.printer_power_1), ResourceUtils.getColor(ColorIds.DZ_WHITE_COLOR));
					redDrawable = getRedDrawable();
					greenDrawable = redDrawable;
					break;

				case 2:
					stateDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.printer_power_2), ResourceUtils.getColor(ColorIds.DZ_WHITE_COLOR));
					greenDrawable = getGreenDrawable();
					break;

				case 3:
					stateDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.printer_power_3), ResourceUtils.getColor(ColorIds.DZ_WHITE_COLOR));
					greenDrawable = getGreenDrawable();
					break;

				case 4:
					stateDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.printer_power_4), ResourceUtils.getColor(ColorIds.DZ_WHITE_COLOR));
					greenDrawable = getGreenDrawable();
					break;

				case 0:
				default:
					stateDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.printer_power_0), ResourceUtils.getColor(ColorIds.DZ_WHITE_COLOR));
					redDrawable = getRedDrawable();
					greenDrawable = redDrawable;
					break;
			}

			stateIcon.setPadding(0, 0, (int) (4 * scale), 0);
		}

		// A disconnected printer always shows orange, overriding the power color. E.g. count 3
		// with a nonzero status is orange, while count 3 with status 0 is green.
		Drawable bg = isConnected ? greenDrawable : getOrangeDrawable();
		container.setBackground(bg);
		stateIcon.setImageDrawable(stateDrawable);
	}

	private GradientDrawable getGreenDrawable()
	{
		return ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorIds.DZ_GREEN_COLOR), true, true, cornerRadius);
	}

	private GradientDrawable getOrangeDrawable()
	{
		return ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorIds.DZ_ORANGE_COLOR), true, true, cornerRadius);
	}

	private GradientDrawable getRedDrawable()
	{
		return ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorIds.DZ_RED_COLOR), true, true, cornerRadius);
	}

	/**
	 * Shared look for connecting, disconnected and no-printer cases: red background, the given
	 * message and the not-connected icon with 6dp vertical padding only.
	 */
	private void showNotConnected(String msg)
	{
		container.setBackground(getRedDrawable());

		nameView.setText(msg);
		nameView.setPadding(nameView.getPaddingLeft(), nameView.getPaddingTop(), (int) ResourceUtils.getDimension(Dimen.view_horizontal_padding),
		    nameView.getPaddingBottom());
		Drawable stateDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.printer_not_connect), ResourceUtils.getColor(ColorIds.DZ_WHITE_COLOR));
		float scale = ScreenUtils.getDensity(DzApplication.getContext());

		stateIcon.setPadding(0, (int) (6 * scale), 0, (int) (6 * scale));
		stateIcon.setImageDrawable(stateDrawable);
	}

	/**
	 * Both Connecting and Disconnected are treated as not connected. The printer info is only read
	 * once the state is something else.
	 */
	final void refreshState()
	{
		IDzPrinter.PrinterState state = DzPrinterManager.getCurrPrinterState();

		if (state == IDzPrinter.PrinterState.Connecting || state == IDzPrinter.PrinterState.Disconnected)
		{
			showNotConnected(ResourceUtils.getString(StringResources.wdvc_printer_state_not_connected));
			return;
		}

		DzPrinterInfo printer = DzPrinterManager.getCurrPrinter();

		if (printer == null)
		{
			showNotConnected(ResourceUtils.getString(StringResources.wdvc_printer_state_not_connected));

		}
		else
		{
			String name = printer.getShownDeviceName();

			// Drop the suffix after the last '-' from the shown device name
			if (StringUtils.contains(name, "-"))
			{
				name = StringUtils.substringRange(name, 0, name.lastIndexOf("-"));
			}

			// An mPrinterStatus of 0 is passed as connected; any other value selects the orange
			// background.
			updatePrinterState(printer, name, printer.mPrinterStatus == 0);
		}
	}

	public void refresh()
	{
		refreshState();
	}

	/**
	 * Kept on the view so the detach callback can remove exactly the instances that attach
	 * registered.
	 */
	private Handler	currChangedHandler, connectionHandler;

	static class AttachStateListener implements OnAttachStateChangeListener
	{
		final PrinterStateView	owner;

		AttachStateListener(PrinterStateView owner)
		{
			this.owner = owner;
		}

		@Override
		public void onViewAttachedToWindow(View v)
		{
			owner.refreshState();

			// The printer changing, its state changing and its parameters changing all lead to a
			// full refreshState.
			owner.currChangedHandler = ViewHandlers.createHandler(message -> {
				switch (message.what)
				{
					case DzPrinterManager.WhatCurrPrinterChanged:
					case DzPrinterManager.WhatCurrPrinterStateChanged:
					case DzPrinterManager.WhatCurrPrinterParamChanged:
						owner.refreshState();
						break;
				}

				return true;
			});

			// Only messages whose what equals 4 trigger a refresh; other notifier messages are
			// ignored here.
			owner.connectionHandler = ViewHandlers.createHandler(message -> {
				if (message.what == 4)
				{
					owner.refreshState();
				}

				return false;
			});

			DzPrinterManager.piCurrChanged.addHandler(owner.currChangedHandler);
			DzApplication.stateNotifier.addHandler(owner.connectionHandler);
		}

		@Override
		public void onViewDetachedFromWindow(View v)
		{
			// The null checks and resets make a detach without a preceding attach, or a repeated
			// detach, a no-op.
			if (owner.currChangedHandler != null)
			{
				DzPrinterManager.piCurrChanged.removeHandler(owner.currChangedHandler);
				owner.currChangedHandler = null;
			}

			if (owner.connectionHandler != null)
			{
				DzApplication.stateNotifier.removeHandler(owner.connectionHandler);
				owner.connectionHandler = null;
			}
		}
	}
}
