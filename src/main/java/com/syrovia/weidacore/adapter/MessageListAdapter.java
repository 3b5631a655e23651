/*
 * Renders WdMessage entries as rows in a RecyclerView. setMessages stores the list and triggers a
 * full refresh. Each bind picks an icon from the message type and squeezes the text onto one
 * ellipsized line. It shows the release time, or a localized "today" string when that time falls
 * on the current date, and shows a red dot for unread messages. A tap on a row goes to the
 * OnMessageClickListener given to the constructor.
 */
package com.syrovia.weidacore.adapter;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.common.DzTime;
import com.syrovia.view.ResourceUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    /**
     * Raw list whose entries are cast to WdMessage on bind. It is protected so subclasses can read
     * or replace it.
     */
    protected List messages;

    protected OnMessageClickListener listener;

    public MessageListAdapter(OnMessageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new rounded rectangle in the given color. The corner radius of 15 is in pixels,
     * because GradientDrawable takes raw pixels.
     */
    private GradientDrawable createRoundBackground(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setCornerRadius(15F);
        return shape;
    }

    public interface OnMessageClickListener {
        void onMessageClick(WdMessage msg);
    }

    /**
     * Parses the text with the Day formatter from DzTime and compares year, month and day-of-month
     * with the current calendar. An exact match returns the localized "today" string. Any other
     * date, a null parse result, or any exception during parsing returns the input text unchanged.
     */
    public String formatDate(String timeStr) {
        DzTime.TimeFormat timeFormat = DzTime.TimeFormat.Day;
        //获取时间
        DateFormat sdf = timeFormat.formatter;
        try {
            Date myDate = sdf.parse(timeStr);
            if (myDate != null) {
                Calendar myCal = Calendar.getInstance();
                myCal.setTime(myDate);
                int myYear = myCal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based. Both sides add one, so the comparison stays
                // consistent.
                int myMonth = myCal.get(Calendar.MONTH) + 1;
                int myDay = myCal.get(Calendar.DAY_OF_MONTH);
                //获取今天日期
                Calendar today = Calendar.getInstance();
                int yearNow = today.get(Calendar.YEAR);
                int monthNow = today.get(Calendar.MONTH) + 1;
                int dayNow = today.get(Calendar.DAY_OF_MONTH);
                if (myYear == yearNow && myMonth == monthNow && myDay == dayNow)
                    return ResourceUtils.getString(StringIds.DzCommon_today);
            }
            return timeStr;
        } catch (Exception e) {
            e.printStackTrace();
            return timeStr;
        }
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Entries must be WdMessage objects. A null entry leaves the recycled holder showing its
        // previous content.
        final WdMessage wdMsg = (WdMessage) messages.get(position);
        if (wdMsg == null)
            return;

        // 消息体点击
        holder.borderLayout.setOnClickListener(view -> {
            // With no listener the tap is ignored. The lambda captures wdMsg, so it reports the
            // message bound at this position.
            if (listener != null)
                listener.onMessageClick(wdMsg);
        });

        //区分消息图标
        if (TextUtils.equals(wdMsg.type, "1")) {
            // Only the type string "1" gets the events icon. Any other value, null included, gets
            // the system icon, because TextUtils.equals accepts nulls.
            holder.iconView.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.message_events));
        } else {
            holder.iconView.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.message_system));
        }
        //消息标题
        holder.titleView.setText(wdMsg.title);
        //消息内容
        String text = wdMsg.text;
        // A null text skips this block, so a recycled holder keeps whatever content text it showed
        // before.
        if (text != null) {
            // Each newline becomes two spaces. Together with one max line and an end ellipsis, a
            // multi-line message shows as a single truncated preview line.
            text = wdMsg.text.replace("\n", "  ");
            holder.contentView.setText(text);
            holder.contentView.setMaxLines(1);
            holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
        }
        //发布时间
        String date = formatDate(wdMsg.releaseTime);
        holder.dateView.setText(date);
        //消息详情
        holder.detailView.setText(ResourceUtils.getString(StringIds.DzCommon_view));
        //消息提示
        if (wdMsg.isRead == 1) {
            holder.tipPointView.setVisibility(View.GONE);
        } else {
            holder.tipPointView.setVisibility(View.VISIBLE);
            // A fresh rounded red drawable is built on every bind of an unread row.
            GradientDrawable shape = createRoundBackground(ResourceUtils.getColor(ColorResources.DZ_RED_COLOR));
            holder.tipPointView.setBackground(shape);
        }

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_message_item, parent, false);
        return new MessageViewHolder(view);
    }


    public void setMessages(List messages) {
        // A null or empty list is ignored. The current list and display stay as they are, so this
        // method can't clear the rows.
        if (messages == null || (messages.size() == 0))
            return;
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.messages == null) {
            return 0;
        }
        return this.messages.size();
    }


    /**
     * Caches each row's views once at inflation time for reuse across binds.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout borderLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
        public TextView dateView;
        public TextView detailView;
        public View tipPointView;

        public MessageViewHolder(View view) {
            super(view);
            borderLayout = view.findViewById(ViewIds.linear_item_border);
            iconView = view.findViewById(ViewIds.message_icon);
            titleView = view.findViewById(ViewIds.message_title);
            contentView = view.findViewById(ViewIds.message_content);
            dateView = view.findViewById(ViewIds.message_date);
            detailView = view.findViewById(ViewIds.message_detail);
            tipPointView = view.findViewById(ViewIds.message_tip_point);

        }
    }
}
