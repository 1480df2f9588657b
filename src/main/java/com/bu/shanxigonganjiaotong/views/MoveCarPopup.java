/*
 * Shows a car owner's avatar, nickname, plate number and a one-to-five star rating in a fixed
 * layout, plus two buttons whose taps are passed on as action strings. The constructor inflates
 * the layout and keeps references to its widgets, then wires the buttons. setData later copies a
 * MoveCarInfoData into those widgets. Both buttons report through the one ActionListener held in a
 * field, so the host tells the taps apart only by the string it receives.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.MoveCarInfoData;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;

/**
 * 挪车车主信息视图
 */
public class MoveCarPopup extends RelativeLayout {
    /**
     * A view built in code: it inflates its own layout and adds it as its only child. Call setData
     * to fill it and setActionListener to receive button taps.
     */
    private Context context;
    /**
     * The inflated layout, added as this view's child; every widget field below is looked up
     * inside it.
     */
    private View rootView;

    private ImageView headIcon;
    private TextView nameText;
    private TextView plateText;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;

    private ImageView waitingIcon;

    private TextView chatButton;
    private TextView cancelButton;

    /**
     * Views must be inflated before bindListeners runs, because that method sets click handlers on
     * chatButton and cancelButton.
     */
    public MoveCarPopup(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindListeners();
    }

    /**
     * Both buttons report to the single listener field. It starts null, so setActionListener
     * must be called before either button can be tapped.
     */
    private void bindListeners() {
        // The chat button reports "Chat" and the other button reports "Cancel"; a host compares
        // against exactly these strings.
        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            //聊天按钮
                listener.onAction("Chat");
                Log.e("lt","chat");
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨打电话按钮
                listener.onAction("Cancel");
                Log.e("lt","Cancel");
            }
        });
    }

    private void initViews() {
        // Inflated without a parent, so the tree joins this view only through the addView call at
        // the end; all findViewById lookups search this tree.
        rootView = View.inflate(context, R.layout.layout_move_car_popup, null);

        headIcon= (ImageView) rootView.findViewById(R.id.iv_headIcon);
        nameText= (TextView) rootView.findViewById(R.id.tv_person_name);
        plateText= (TextView) rootView.findViewById(R.id.tv_car_number);
        starOne= (ImageView) rootView.findViewById(R.id.iv_star_one);
        starTwo= (ImageView) rootView.findViewById(R.id.iv_star_two);
        starThree= (ImageView) rootView.findViewById(R.id.iv_star_three);
        starFour= (ImageView) rootView.findViewById(R.id.iv_star_four);
        starFive= (ImageView) rootView.findViewById(R.id.iv_star_five);
        waitingIcon= (ImageView) rootView.findViewById(R.id.iv_waiting_state);
        chatButton= (TextView) rootView.findViewById(R.id.tv_private_chat_btn);
        cancelButton= (TextView) rootView.findViewById(R.id.tv_phone_btn);

        addView(rootView);
    }
    public void setData(MoveCarInfoData data) {
        nameText.setText(data.nickName);
        plateText.setText(data.plateNumber);
        ImageLoader2.displayImage(data.headImage, headIcon, R.mipmap.pic_complete_person_icon);
        // Rounds the rating to the nearest whole number and turns it into text, so 3.6 becomes "4"
        // and lights the first four stars, and 2.5 becomes "3". A value that rounds to 0, to a
        // negative number or above 5 matches no branch and changes no star.
        String stars = "" + Math.round(data.starCount);
        // Each branch only switches stars on, lighting stars one through N; stars beyond N keep
        // the image they already had, from the layout or from an earlier setData call.
        if(stars.equals("1")){
            starOne.setImageResource(R.mipmap.pic_star);
        }else if (stars.equals("2")){
            starOne.setImageResource(R.mipmap.pic_star);
            starTwo.setImageResource(R.mipmap.pic_star);
        }else if (stars.equals("3")){
            starOne.setImageResource(R.mipmap.pic_star);
            starTwo.setImageResource(R.mipmap.pic_star);
            starThree.setImageResource(R.mipmap.pic_star);
        }else if (stars.equals("4")){
            starOne.setImageResource(R.mipmap.pic_star);
            starTwo.setImageResource(R.mipmap.pic_star);
            starThree.setImageResource(R.mipmap.pic_star);
            starFour.setImageResource(R.mipmap.pic_star);
        }else if (stars.equals("5")){
            starOne.setImageResource(R.mipmap.pic_star);
            starTwo.setImageResource(R.mipmap.pic_star);
            starThree.setImageResource(R.mipmap.pic_star);
            starFour.setImageResource(R.mipmap.pic_star);
            starFive.setImageResource(R.mipmap.pic_star);
        }
        // The waiting icon is set on every call, whatever the rating.
        waitingIcon.setImageResource(R.mipmap.pic_waiting_move_car);
    }

    /**
     * Receives the action string of the tapped button, "Chat" or "Cancel".
     */
    public interface ActionListener {
        public void onAction(String type);
    }


    /**
     * Both click handlers read this field at tap time, so replacing it later takes effect on the
     * next tap.
     */
    private ActionListener listener;

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

}
