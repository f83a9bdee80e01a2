/*
 * Feeds an ExpandableListView with string groups and string children. listTitle gives the group
 * order and text, and listDetail maps each group title to its child strings. Both group and child
 * views inflate a row with one TextView and reuse convertView when the list supplies one. Both
 * collections are kept as the caller passed them, so the caller's later changes appear on the next
 * refresh.
 */
package com.lordavan.cobranzadigital.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lordavan.cobranzadigital.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableBackupListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listTitle;
    private HashMap<String, List<String>> listDetail;

    public ExpandableBackupListAdapter(Context context, List<String> listTitle, HashMap<String, List<String>> listDetail) {
        this.context = context;
        this.listTitle = listTitle;
        this.listDetail = listDetail;
    }

    @Override
    public Object getChild(int listPosition, int expandedListPossition) {
        // Children are looked up by group title, so two groups with the same title share one child
        // list. A title with no entry in listDetail makes the chained get throw a
        // NullPointerException.
        return this.listDetail.get(this.listTitle.get(listPosition)).get(expandedListPossition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Ids are plain positions, consistent with hasStableIds returning false.
        return expandedListPosition;
    }

    @Override
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String expandedListText = (String) getChild(listPosition, expandedListPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters declared on the row's root in XML
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.row_backup_list_item, null);
        }

        TextView itemInfo = (TextView) convertView
                .findViewById(R.id.lblBackupListItem);
        itemInfo.setText(expandedListText);

        return convertView;

    }

    @Override
    public int getChildrenCount(int listPosition) {

        // Any failure, such as a null listTitle or a title with no entry in listDetail, counts as
        // zero children instead of throwing.
        int childrenCount = 0;

        try{
            childrenCount = this.listDetail.get(this.listTitle.get(listPosition)).size();
        }catch (Exception e){}

        return childrenCount;

    }

    @Override
    public Object getGroup(int listPosition) {
        return this.listTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        // A null listTitle yields zero groups.
        int groupCount = 0;
        try{
            if(null != this.listTitle){
                groupCount = this.listTitle.size();
            }
        }catch (Exception e){}
        return groupCount;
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

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblBackupListItemTitle);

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
