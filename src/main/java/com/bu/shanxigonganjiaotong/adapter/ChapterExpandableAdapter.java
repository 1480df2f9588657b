/*
 * Builds a chapter list in which each chapter is a group with exactly one child: a grid of
 * question-number cells drawn by TestGridAdapter. The chapters list supplies titles and
 * chapterIds, and questionsByChapter maps each chapterId to its question ids. The group count
 * comes from the map's size, so chapters must hold at least that many entries. Numbering runs
 * continuously across chapters because getChildView sums the sizes of earlier chapters' lists into
 * groupOffset before creating each grid adapter. Tapping a cell reports its in-chapter position
 * and chapter index through OnQuestionClickListener, which must be set before any tap.
 */
package com.bu.shanxigonganjiaotong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.GetOrderZhangJieData;
import com.bu.shanxigonganjiaotong.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChapterExpandableAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private ArrayList<GetOrderZhangJieData> chapters = new ArrayList<GetOrderZhangJieData>();
    /**
     * Scratch list that is cleared and refilled on every getChildView call, only to total the
     * earlier chapters' question counts.
     */
    private ArrayList<Integer> chapterQuestionIds = new ArrayList<Integer>();
    HashMap<String,ArrayList<Integer>> questionsByChapter;
    private ExpandableListView listView;
    public OnQuestionClickListener clickListener;
    /**
     * Scratch value shared between getChildView calls. It is reset to 0 right after each grid
     * adapter is built, so a chapter with no earlier questions starts at 0.
     */
    public int groupOffset;
    public ChapterExpandableAdapter(Context context, ArrayList<GetOrderZhangJieData> chapters,  HashMap<String,ArrayList<Integer>> questionsByChapter, ExpandableListView listView){
        this.context = context;
        this.chapters = chapters;
        this.questionsByChapter = questionsByChapter;
        this.listView = listView;
    }
    @Override
    public int getGroupCount() {
        return questionsByChapter == null ? 0 : questionsByChapter.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each chapter has a single child row that holds its whole question grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Placeholder child object; the grid adapter carries the real data.
        return 1;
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
        View itemView = (LinearLayout) LinearLayout.inflate(context, R.layout.item_gridview_group_layout, null);
        TextView textView = (TextView) itemView.findViewById(R.id.group_title);
        GetOrderZhangJieData groupData = chapters.get(groupPosition);
        if(groupData != null && questionsByChapter != null && !TextUtils.isEmpty(groupData.title) && !TextUtils.isEmpty(groupData.chapterId) && questionsByChapter.get(groupData.chapterId) != null) {
            if(textView != null) {
                // For the second chapter with 15 questions, the header reads "第2章 <title> (15题)".
                // The text is set only when the title, the chapterId and its question list are all
                // present; otherwise the layout's default text stays.
                textView.setText("第" + (groupPosition + 1) + "章 " + groupData.title + " (" + questionsByChapter.get(groupData.chapterId).size() + "题)");
            }
        }
        // Forces every chapter open whenever its header is drawn.
        listView.expandGroup(groupPosition);
        return itemView;
    }



    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MyGridView gridView;
        // The child view is recycled, with its MyGridView kept in the tag so findViewById runs
        // only on first inflation.
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.item_grid_child_layout, null);
            gridView = (MyGridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(gridView);
        } else {
            gridView = (MyGridView) convertView.getTag();
        }
        chapterQuestionIds.clear();
        GetOrderZhangJieData groupData = chapters.get(groupPosition);
        // 统计前面各章的题目数，作为本章题号的起始偏移
        for(int i=0;i<groupPosition;i++) {
            // Chapters with a null id or a missing or empty list add nothing, so they don't shift
            // the numbering. For example, earlier chapters with 10 and 12 questions give an offset
            // of 22, so this chapter's first cell shows 23.
            if(chapters.get(i) != null && chapters.get(i).chapterId != null && questionsByChapter.get(chapters.get(i).chapterId) != null && questionsByChapter.get(chapters.get(i).chapterId).size() != 0) {
                chapterQuestionIds.addAll(questionsByChapter.get(chapters.get(i).chapterId));
                // Updated only when a chapter contributes questions, so it always holds the
                // running total of the earlier chapters counted so far.
                groupOffset = chapterQuestionIds.size();
            }
        }
        if(groupData != null && questionsByChapter != null) {
            ArrayList<Integer> questionIds = questionsByChapter.get(groupData.chapterId);
            // A new grid adapter is created on every bind. The offset is passed as an int copy, so
            // resetting groupOffset on the next line does not change the adapter.
            gridView.setAdapter(new TestGridAdapter(context,questionIds , groupOffset,groupPosition));
            groupOffset = 0;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the cell index inside this chapter's grid, not the displayed
                    // question number. groupPosition lets the listener tell chapters apart.
                    clickListener.onQuestionClick(position,groupPosition);
                }
            });
        }
        return convertView;

    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does nothing; taps are handled by the per-grid listener set in getChildView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void setClickListener(OnQuestionClickListener clickListener) {
        this.clickListener = clickListener;
    }
    /**
     * Receives the tapped cell's index within its grid and that chapter's group position.
     */
    public interface OnQuestionClickListener {
        void onQuestionClick(int position,int groupPosition);
    }

}
