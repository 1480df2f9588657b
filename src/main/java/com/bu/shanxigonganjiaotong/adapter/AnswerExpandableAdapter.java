/*
 * Feeds an expandable list of the user's questions into a PullableExpandableListView, grouped
 * under titles. The number of groups comes from the size of answerMap, whose keys are group
 * positions. Each group's title comes from groupTitles at the same index. Each child row shows one
 * AnswerData's question and whether it has been answered. Group and child rendering both call
 * expandGroup on the owning list, so every group that is drawn stays open.
 */
package com.bu.shanxigonganjiaotong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.AnswerData;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullableExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerExpandableAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener{
    private Context context;
    /**
     * Keyed by group position; getChildrenCount and getChild only ever read keys 0 and 1.
     */
    public  HashMap<Integer,ArrayList<AnswerData>> answerMap;
    public ArrayList<String> groupTitles;
    private PullableExpandableListView listView;
    public AnswerExpandableAdapter(Context context, PullableExpandableListView listView, HashMap<Integer,ArrayList<AnswerData>> answerMap, ArrayList<String> groupTitles){
        this.context = context;
        this.listView = listView;
        this.answerMap = answerMap;
        this.groupTitles = groupTitles;
    }
    @Override
    public int getGroupCount() {
        // The group count follows the map, not groupTitles, so groupTitles needs at least as many
        // entries for getGroupView to find a title at every position.
        return answerMap == null ? 0 : answerMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only positions 0 and 1 can report children; any other position, or a missing list,
        // reports zero. For example, a map with keys 0, 1 and 2 still shows nothing under group 2.
        if(groupPosition == 0 &&  answerMap != null && answerMap.get(groupPosition) != null) {
            return answerMap.get(groupPosition).size();
        }else if(groupPosition == 1 &&  answerMap != null && answerMap.get(groupPosition) != null ){
            return answerMap.get(groupPosition).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(groupTitles != null && groupTitles.get(groupPosition) != null) {
            return groupTitles.get(groupPosition);
        }else {
            // When no title is present, this returns the Integer 0 rather than a String.
            return 0;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if(groupPosition == 0 &&  answerMap != null && answerMap.get(groupPosition) != null){
            return answerMap.get(groupPosition).get(childPosition);
        }else if(groupPosition == 1 && answerMap != null && answerMap.get(groupPosition) != null){
            return answerMap.get(groupPosition).get(childPosition);
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so group rows are
        // never recycled.
        View itemView = LinearLayout.inflate(context, R.layout.item_listview_father, null);
        TextView tv_title = (TextView) itemView.findViewById(R.id.group_title);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_pic);
        if(groupTitles != null && groupTitles.size() != 0) {
            tv_title.setText(groupTitles.get(groupPosition));
            // The title text picks the icon: the exact title "刚刚提问" gets the "now" picture, and
            // every other title gets the "before" picture.
            if(groupTitles.get(groupPosition).equals("刚刚提问")) {
                imageView.setImageResource(R.mipmap.pic_answer_now);
            }else {
                imageView.setImageResource(R.mipmap.pic_answer_before);
            }
        }
        // Expanding from inside rendering keeps every drawn group open, so a collapse is undone
        // the next time the group row is drawn.
        listView.expandGroup(groupPosition);
        return itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = LinearLayout.inflate(context, R.layout.item_listview_son, null);
        TextView questionText = (TextView) itemView.findViewById(R.id.tv_question);
        TextView statusText = (TextView) itemView.findViewById(R.id.tv_answer);
        // Here the list is looked up by groupPosition directly. Any group that is drawn therefore
        // needs a list with at least childPosition + 1 entries.
        if(answerMap != null && answerMap.size() != 0) {
            AnswerData answer = answerMap.get(groupPosition).get(childPosition);
            questionText.setText(answer.question);
            // A status of 1 shows "已回答"; any other value, including 0, shows "未回答".
            if(answer.status == 1) {
                statusText.setText("已回答");
            }else {
                statusText.setText("未回答");
            }
        }
        listView.expandGroup(groupPosition);
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Declared as an item-click listener, but it does nothing when a row is clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {

    }

}
