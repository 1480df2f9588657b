/*
 * Draws the cells of a question-number grid, one cell per entry in numbers, labelled from offset+1
 * upward. Each cell's background comes from TestSingleton's shared mHashMap of question number to
 * status, so every grid reflects answers recorded elsewhere. If a number has no status yet but
 * matches mGridViewitemBackGroundRight or mGridViewitemBackGroundError, drawing the cell writes
 * that status into the map. Rendering therefore also changes shared state.
 */
package com.bu.shanxigonganjiaotong.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.TestSingleton;

import java.util.ArrayList;

public class TestGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only the size of this list affects drawing; cell labels come from offset and position, not
     * from the stored values.
     */
    private ArrayList<Integer> numbers = new ArrayList<Integer>();
    /**
     * Overwritten on every getView call, so it only holds the number of the most recently drawn
     * cell.
     */
    public int currentNumber;
    /**
     * The number of questions in earlier groups, added to each position to form the displayed
     * number.
     */
    public int offset = 0;
    public int groupPosition = 0;
    Handler handler = new Handler();

    public TestGridAdapter(Context context, ArrayList<Integer> numbers, int offset, int groupPosition) {
        super();
        this.context = context;
        this.numbers = numbers;
        this.offset = 0;
        this.offset = offset;
        this.groupPosition = 0;
        this.groupPosition = groupPosition;

    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return numbers == null ? 0 : numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // View lookups happen once per inflated cell and are reused through the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_test_item, null);
            holder = new ViewHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.tv_test_num);
            holder.background = (ImageView) convertView.findViewById(R.id.iv_gridView_background);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_relativeLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Numbers are 1-based and continue across groups: with an offset of 22, position 0 shows
        // 23 and position 4 shows 27.
        currentNumber = offset + position + 1;
        holder.numberText.setText(currentNumber + "");
        // "1" 表示答对，"2" 表示答错
        String status = TestSingleton.getInstance().mHashMap.get(currentNumber);
        // A stored status wins. A stored value other than "1" or "2" leaves the background
        // untouched, so a recycled cell keeps the image it last had.
        if (!TextUtils.isEmpty(status)) {
            if (status.equals("1")) {
                holder.background.setImageResource(R.mipmap.pic_girdview_right);
            } else if (status.equals("2")) {
                holder.background.setImageResource(R.mipmap.pic_girdview_wrong);
            }
        } else {
            // With no stored status, the right marker is checked before the wrong marker. The
            // matched status is saved, so later draws of this number take the stored-status
            // branch.
            if (TestSingleton.getInstance().mGridViewitemBackGroundRight == currentNumber) {
                TestSingleton.getInstance().mHashMap.put(currentNumber, "1");
                holder.background.setImageResource(R.mipmap.pic_girdview_right);
            } else if (TestSingleton.getInstance().mGridViewitemBackGroundError == currentNumber) {
                TestSingleton.getInstance().mHashMap.put(currentNumber, "2");
                holder.background.setImageResource(R.mipmap.pic_girdview_wrong);
            } else {
                // A number with neither a stored status nor a matching marker is shown as
                // unanswered.
                holder.background.setImageResource(R.mipmap.pic_girdview_no_answer);
            }
        }
        return convertView;
    }


    private class ViewHolder {
        private TextView numberText;
        private ImageView background;
        private RelativeLayout container;
    }
}
