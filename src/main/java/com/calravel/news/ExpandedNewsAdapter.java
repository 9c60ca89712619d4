/*
 * Adapts a list of news feeds to an ExpandableListView: each feed is a group showing its title,
 * and each of its segments is a child showing the segment's title. The list is held by reference
 * and replaced through setNewsFeeds. The adapter does not notify the view itself, so callers do
 * that after changing the data or the arrow flag.
 */
package com.calravel.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.ItemNewsChildBinding;
import com.calravel.databinding.ItemNewsGroupBinding;
import com.calravel.rbm.data.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups are news feeds (by title), children are the feed's segments (by title).
 */
public class ExpandedNewsAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * The list is kept as passed, not copied, so changes the caller makes to it show through the
     * adapter.
     */
    private List<NewsFeedModel> data;
    /**
     * One flag for all group rows at once.
     */
    private boolean arrowShowed;

    public ExpandedNewsAdapter(Context context, ArrayList<NewsFeedModel> newsFeeds) {
        inflater = LayoutInflater.from(context);
        data = newsFeeds;
    }

    public void setNewsFeeds(List<NewsFeedModel> newsFeeds) {
        data = newsFeeds;
    }

    public void setArrowShowed(boolean arrowShowed) {
        this.arrowShowed = arrowShowed;
    }

    public List<NewsFeedModel> getData() {
        return data;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A feed whose segments are null, e.g. one not yet read, counts as having no children.
        List<Segment> segments = data.get(groupPosition).segments;
        return segments == null ? 0 : segments.size();
    }

    @Override
    public NewsFeedModel getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Segment getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).segments.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, in line with hasStableIds returning false, so they shift when
        // the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is rebound rather than inflated again.
        ItemNewsGroupBinding vb = convertView == null
                ? ItemNewsGroupBinding.inflate(inflater, parent, false)
                : ItemNewsGroupBinding.bind(convertView);
        vb.title.setText(getGroup(groupPosition).title);
        // Arrow visibility comes from the shared flag, not from the group's expanded state.
        Ui.setDisplaying(vb.arrow, arrowShowed);
        return vb.getRoot();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemNewsChildBinding vb = convertView == null
                ? ItemNewsChildBinding.inflate(inflater, parent, false)
                : ItemNewsChildBinding.bind(convertView);
        vb.title.setText(getChild(groupPosition, childPosition).getTitle());
        return vb.getRoot();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every segment row accepts clicks.
        return true;
    }
}
