/*
 * Feeds an ExpandableListView whose groups are string titles and whose children are
 * ItemProductoBackup entries, each shown as info text beside a thumbnail. listDetail maps a group
 * title to its items. A child row decodes the item's Base64 text into bytes, and Glide loads those
 * bytes scaled to 100 by 100 and cropped to a circle. An empty string leaves the image blank.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lordavan.cobranzadigital.R;
import com.lordavan.cobranzadigital.utils.Tools;

import java.util.HashMap;
import java.util.List;

public class ExpandableBackupProductosListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listTitle;
    private HashMap<String, List<ItemProductoBackup>> listDetail;

    public ExpandableBackupProductosListAdapter(Context context, List<String> listTitle, HashMap<String, List<ItemProductoBackup>> listDetail) {
        this.context = context;
        this.listTitle = listTitle;
        this.listDetail = listDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPossition) {
        // Children are found by group title, so groups with duplicate titles share one item list.
        return this.listDetail.get(this.listTitle.get(listPosition)).get(expandedListPossition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_backup_list_img_item, null);
        }

        try {

            final ItemProductoBackup item = (ItemProductoBackup) getChild(listPosition, expandedListPosition);

            ImageView img = (ImageView) convertView.findViewById(R.id.imgThumbProductoServicioBackup);
            // Cancels any pending Glide load on the recycled view and clears its drawable. A row
            // without an image therefore never shows the previous row's thumbnail, and no late
            // load can arrive in it.
            Glide.with(context).clear(img);
            img.setImageDrawable(null);

            TextView itemInfo = (TextView) convertView.findViewById(R.id.lblBackupListItem);
            itemInfo.setText(item.getInfo());

            // An empty value skips decoding and leaves the image cleared above.
            String strBase64 = Tools.getValue(item.getBase64());

            if (strBase64.length() > 0) {

                // Malformed Base64 makes decode throw IllegalArgumentException. The catch below
                // absorbs it, leaving the row with its info text set and no image.
                byte[] decodedString = Base64.decode(strBase64, Base64.DEFAULT);

                Glide.with(context)
                        .load(decodedString)
                        .apply(new RequestOptions().override(100, 100))
                        .apply(RequestOptions.circleCropTransform())
                        .into(img);
            }

        }catch (Exception e){
            // A row that fails to build is returned as it is.
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // No catch here, so a title missing from listDetail throws instead of reporting zero
        // children.
        return this.listDetail.get(this.listTitle.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.listTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        // A null listTitle makes this throw rather than return zero.
        return this.listTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String listTitle = (String) getGroup(listPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_backup_list_title, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblBackupListItemTitle);

        lblListHeader.setText(listTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }
}
