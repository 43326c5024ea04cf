/*
 * Adapts a list of notifications to a RecyclerView, one item_notification row each, showing the
 * title and message. NotificationHolder looks up the two text views once per row view.
 * onBindViewHolder refills them for whatever position the row is reused for.
 */
package com.ralvotro.picsdreamsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.model.Notification;

import java.util.List;

/**
 * One row per notification: its title and message.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    private final Context context;
    private final List<Notification> notifications;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        // The list is kept, not copied, so its later changes reach the screen only once the
        // adapter is notified of them.
        this.notifications = notifications;
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView, which does it itself.
        return new NotificationHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        holder.title.setText(notifications.get(position).getTitle());
        holder.message.setText(notifications.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        // Rows exist only for the list's current size; an empty list shows none.
        return notifications.size();
    }

    static class NotificationHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;

        NotificationHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.notificationTitle);
            message = (TextView) view.findViewById(R.id.notificationMessage);
        }
    }
}
