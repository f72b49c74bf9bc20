/*
 * Binds Comment objects to list rows. The given layout is inflated only when no view is recycled,
 * and its text views are cached in a ViewHolder tag so reused rows skip the lookups.
 */
package com.valtelin.mobileCommenting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class CommentListAdapter extends ArrayAdapter<Comment> {

    private final int itemLayout;

    public CommentListAdapter(Context context, int textViewResourceId, ArrayList<Comment> Objects) {
        super(context, textViewResourceId, Objects);
        // The resource ID passed to ArrayAdapter is also the row layout inflated in getView.
        itemLayout = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = null;

        try {

            Comment comment = this.getItem(position);
            itemView = convertView;

            // Only fresh views are inflated and tagged; a recycled convertView must already carry
            // a ViewHolder from an earlier call.
            if (convertView == null) {

                itemView = View.inflate(getContext(), itemLayout, null);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.nameView = (TextView) itemView.findViewById(R.id.textView1);
                viewHolder.commentView = (TextView) itemView.findViewById(R.id.textView2);
                viewHolder.timeView = (TextView) itemView.findViewById(R.id.textView3);
                viewHolder.commentContainer = (LinearLayout) itemView.findViewById(R.id.itemContainer);
                itemView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) itemView.getTag();
            // A null item leaves the row's previous content as it was, and each missing view is
            // skipped rather than causing an error.
            if (comment != null) {

                if (holder.commentContainer != null)
                    holder.commentContainer.setVisibility(View.VISIBLE);

                if (holder.nameView != null)
                    holder.nameView.setText(comment.name);

                if (holder.commentView != null)
                    holder.commentView.setText(comment.comment);

                if (holder.timeView != null)
                    holder.timeView.setText(comment.time);
            }

        } catch (Exception e) {
            // Any exception gives a null row instead of being passed on to the list.
            itemView = null;
        }

        return itemView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView commentView;
        TextView timeView;
        LinearLayout commentContainer;
    }
}
