/*
 * Supplies an adapter view with rows for saved login histories, showing each account name in a row
 * inflated from br_select_account_item. When built with isRemove true each row shows a delete
 * control; tapping it removes that entry from the list, refreshes the rows and deletes the stored
 * record through LoginHistoryService by its history id.
 */
package com.daldara.game.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.List;

public class SelectHistoriesListAdapter extends BaseAdapter {

    /**
     * Fixed at construction; decides whether rows show the delete control.
     */
    private boolean isRemove;
    private Context context;
    private List<LoginHistory> contentList;

    public SelectHistoriesListAdapter(Context context, List<LoginHistory> contentList, boolean isRemove) {
        this.context = context;
        // The list is held by reference, so deletions also change the caller's list; a null list
        // gives zero rows.
        this.contentList = contentList;
        this.isRemove = isRemove;
    }

    @Override
    public int getCount() {
        return contentList == null ? 0 : contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginHistory loginHistory = contentList.get(position);
        ViewHolder holder;
        // Rows are inflated and their views looked up once; recycled rows reuse the ViewHolder
        // stored as the tag, and visibility is set only here because isRemove never changes.
        if (convertView == null) {
            convertView = View.inflate(context, UtilResources.getLayoutId("br_select_account_item"), null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(UtilResources.getId("br_itemAccountName"));
            holder.layDelete = (LinearLayout) convertView.findViewById(UtilResources.getId("br_itemAccountDelete"));
            if (isRemove) {
                holder.layDelete.setVisibility(View.VISIBLE);
            } else {
                holder.layDelete.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtName.setText(loginHistory.getAccount());
        // A new listener is set on every bind because a recycled row may now show a different
        // history.
        holder.layDelete.setOnClickListener(new DeleteClick(loginHistory, position));
        return convertView;
    }

    private class DeleteClick implements View.OnClickListener {
        private int position;
        private LoginHistory loginHistory;

        public DeleteClick(LoginHistory loginHistory, int position) {
            this.position = position;
            this.loginHistory = loginHistory;
        }

        @Override
        public void onClick(View v) {
            contentList.remove(position);
            notifyDataSetChanged();
            new LoginHistoryService(context).delete(loginHistory.getHistoryId());
        }
    }

    static class ViewHolder {
        TextView txtName;
        LinearLayout layDelete;
    }
}
