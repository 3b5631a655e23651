/*
 * Shows the current printer as a coloured rounded strip holding the printer's trimmed name and a
 * white battery, charging or not-connected icon. Every refresh goes through updatePrinterValue,
 * which reads the printer manager's current state and printer. It then hands off to
 * onPrinterNotConnected or onPrinterConnected, and those two set the text, paddings, icon and
 * background together. Two message handlers are created and registered when the view is attached,
 * and unregistered and nulled when it is detached. This means the view only listens for printer or
 * application notifications while it is on screen.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBackgroundDrawable;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzString;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

public class PrinterStateView extends LinearLayout
{
    public PrinterStateView(Context context)
    {
        // Chains to the three-argument constructor, so all construction paths share the padding,
        // inflation and attach-listener setup.
        this(context, null);
    }

    public PrinterStateView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PrinterStateView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Converts 8 dp to pixels for the background corner radius; at density 2.0 this gives 16
        // px, and the int cast truncates fractions.
        int padding = (int) (8 * DzHelp.getDensity(context));
        // cornerRadius is final and must be assigned here, before any background drawable is
        // built.
        cornerRadius = padding;
        init(context);
        // Listening is tied to window attachment so that the static notifiers hold no handler for
        // a detached view.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                // Refreshes at once on attach, so the view shows the current state without waiting
                // for the first notification.
                updatePrinterValue();
                // Current printer, state and parameter changes all trigger a full refresh; every
                // message is reported as handled.
                mCurrPrinterChangedHandler = ViewHandlers.createHandler(msg -> {
                    switch (msg.what)
                    {
                        case DzPrinterManager.WhatCurrPrinterChanged:
                        case DzPrinterManager.WhatCurrPrinterStateChanged:
                        case DzPrinterManager.WhatCurrPrinterParamChanged:
                            updatePrinterValue();
                            break;
                    }
                    return true;
                });

                // Refreshes only for message code 4 and returns false, so the notifier treats the
                // message as not handled by this view.
                mLanguageChangedHandler = ViewHandlers.createHandler(msg -> {
                    if (msg.what == 4)
                    {
                        updatePrinterValue();
                    }
                    return false;
                });

                // Both handlers are created fresh on each attach; the detach path must remove
                // these same instances.
                DzPrinterManager.piCurrChanged.registerReceiver(mCurrPrinterChangedHandler);

                DzApplication.stateNotifier.addHandler(mLanguageChangedHandler);
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                // The null checks and the nulling afterwards keep a second detach, or a detach
                // with no matching attach, from unregistering anything twice.
                if (mCurrPrinterChangedHandler != null)
                {
                    DzPrinterManager.piCurrChanged.unregisterReceiver(mCurrPrinterChangedHandler);
                    mCurrPrinterChangedHandler = null;
                }
                if (mLanguageChangedHandler != null)
                {
                    DzApplication.stateNotifier.removeHandler(mLanguageChangedHandler);
                    mLanguageChangedHandler = null;
                }
            }
        });
    }

    private Handler mLanguageChangedHandler;
    private Handler mCurrPrinterChangedHandler;

    private LinearLayout mPrinterStateLayout;
    private AutoScaleTextView mPrinterNameView;
    private ImageView mStateIconView;
    private final int cornerRadius;

    private void init(Context context)
    {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflates with attachToRoot true, so the layout's children become children of this view;
        // the three ids looked up next must exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_printer_state, this, true);
        mPrinterStateLayout = findViewById(R.id.layout_printer_state);
        mPrinterNameView = findViewById(R.id.printer_name_view);
        mStateIconView = findViewById(R.id.state_icon_view);
    }

    private void updatePrinterValue()
    {
        // A Connecting or Disconnected state is shown the same way as having no printer at all.
        IDzPrinter.PrinterState state = DzPrinterManager.getCurrPrinterState();
        String newName;
        if (state == IDzPrinter.PrinterState.Connecting || state == IDzPrinter.PrinterState.Disconnected)
        {
            onPrinterNotConnected(ResourceUtils.getString(R.string.dzp_printer_state_not_connected));
        }
        else
        {
            DzPrinterInfo pinfo = DzPrinterManager.getCurrPrinter();
            if (pinfo == null)
            {
                onPrinterNotConnected(ResourceUtils.getString(R.string.dzp_printer_state_not_connected));
            }
            else
            {
                String name = pinfo.getShownDeviceName();
                // Drops everything from the last hyphen on, so "ABC-1234" shows as "ABC" and
                // "A-B-C" as "A-B"; a name with no hyphen is shown whole.
                boolean hasHyphen = DzString.contains(name, "-");
                String newName1;
                if (hasHyphen)
                {
                    int separatorIndex = name.lastIndexOf("-");
                    newName1 = DzString.substring(name, 0, separatorIndex);
                }
                else
                {
                    newName1 = name;
                }
                newName = newName1;
                // A printer status of 0 counts as idle; any other value makes onPrinterConnected
                // paint the background orange.
                boolean isIdle = pinfo.mPrinterStatus == 0;
                onPrinterConnected(pinfo, newName, isIdle);
            }
        }
    }

    private void onPrinterNotConnected(String notConnected)
    {
        // The not-connected case always uses the red background.
        mPrinterStateLayout.setBackground(getRedDrawable());
        mPrinterNameView.setText(notConnected);
        // Only the right padding changes; the other three are kept from the view's current values.
        mPrinterNameView.setPadding(mPrinterNameView.getPaddingLeft(),
                mPrinterNameView.getPaddingTop(),
                (int) ResourceUtils.getDimension(R.dimen.view_horizontal_padding),
                mPrinterNameView.getPaddingBottom());
        // The icon is tinted white so it stays readable on the coloured background.
        Drawable drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_not_connect), ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
        float density = DzHelp.getDensity(DzApplication.getContext());
        int padding = (int) (6 * density);
        // 6 dp of vertical padding with no horizontal padding; at density 3.0 this is 18 px top
        // and bottom.
        mStateIconView.setPadding(0, padding, 0, padding);
        mStateIconView.setImageDrawable(drawable);
    }

    private void onPrinterConnected(DzPrinterInfo pinfo, String deviceName, boolean isIdle)
    {
        // Returns without touching any child view, leaving whatever was last shown in place.
        if (pinfo == null)
        {
            return;
        }
        // A battery level in steps, which the switch below maps to one of five icons.
        int powerPercentCount = pinfo.getPowerPercentCount();
        // 设置当前连接的打印机名称
        mPrinterNameView.setText(deviceName);
        // 根据充电状态设置名称右边padding
        mPrinterNameView.setPadding(mPrinterNameView.getPaddingLeft(),
                mPrinterNameView.getPaddingTop(),
                (int) ResourceUtils.getDimension(pinfo.isCharging() ? R.dimen.view_horizontal_padding : R.dimen.view_horizontal_padding2),
                mPrinterNameView.getPaddingBottom());
        float density = DzHelp.getDensity(DzApplication.getContext());

        Drawable drawable;
        GradientDrawable background;
        // Charging takes priority over the battery level: the icon is the charging one, the
        // background is green, and the padding is 6 dp on all sides.
        if (pinfo.isCharging())
        {
            drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_charging), ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
            background = getGreenDrawable();
            int padding = (int) (6 * density);
            mStateIconView.setPadding(padding, padding, padding, padding);
        }
        else
        {
            // Levels 4, 3 and 2 use green, and level 1 uses red. Any other value, such as 0, a
            // negative number or more than 4, falls to the empty-battery icon on red.
            switch (powerPercentCount)
            {
                case 4:
                    drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_power_4), ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
                    background = getGreenDrawable();
                    break;
                case 3:
                    drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_power_3), ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
                    background = getGreenDrawable();
                    break;
                case 2:
                    drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_power_2), ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
                    background = getGreenDrawable();
                    break;
                case 1:
                    drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_power_1), ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
                    background = getRedDrawable();
                    break;
                default:
                    drawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.printer_power_0), ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
                    background = getRedDrawable();
                    break;
            }
            // Battery icons get only a 4 dp right padding, unlike the charging icon's padding on
            // all four sides.
            int padding = (int) (4 * density);
            mStateIconView.setPadding(0, 0, padding, 0);
        }
        // A non-idle printer always shows orange, overriding the green or red chosen above; the
        // icon is still the battery or charging one.
        GradientDrawable bg = isIdle ? background : getOrangeDrawable();
        mPrinterStateLayout.setBackground(bg);
        mStateIconView.setImageDrawable(drawable);
    }

    /**
     * Each call builds a new drawable with the shared corner radius, so the background applied on
     * a refresh is never one that is still in use.
     */
    private GradientDrawable getGreenDrawable()
    {
        return DzBackgroundDrawable.createRectangleWithCorner(ResourceUtils.getColor(R.color.DZ_GREEN_COLOR), true, true, cornerRadius);
    }

    private GradientDrawable getRedDrawable()
    {
        return DzBackgroundDrawable.createRectangleWithCorner(ResourceUtils.getColor(R.color.DZ_RED_COLOR), true, true, cornerRadius);
    }

    private GradientDrawable getOrangeDrawable()
    {
        return DzBackgroundDrawable.createRectangleWithCorner(ResourceUtils.getColor(R.color.DZ_ORANGE_COLOR), true, true, cornerRadius);
    }
}
