/*
 * Lets the user rate a car owner in stars with an optional comment, then posts the score to the
 * server. The constructor does all the setup. It shows the owner's avatar and nickname from the
 * given MoveCarInfoData and wires the rating bar and the confirm button. It also configures the
 * popup window and fades the host activity's window straight away. Confirming sends the request
 * and closes the popup before any reply arrives; the reply handler shows a toast and, for a rating
 * above three, a dialog asking the user to share. The dismiss listener restores full window alpha
 * however the popup closes.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.RoundImage.RoundedImageView;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.MoveCarInfoData;
import com.bu.shanxigonganjiaotong.request.PostStartCountRequest;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;

/**
 * 评分提交窗口
 */
public class RatingPopup extends PopupWindow {
    private View contentView;
    private Activity activity;
    private Context context;
    private final RoundedImageView avatarView;
    private final TextView nameText;
    private final TextView confirmButton;
    private final RatingBar ratingBar;
    private final EditText commentEdit;
    private MoveCarInfoData moveCarInfo;

    public RatingPopup(Activity context, MoveCarInfoData moveCarInfo) {
        super(context);
        this.moveCarInfo = moveCarInfo;
        this.context = context;
        // The parameter is declared as Activity, so this check always passes and activity is never
        // null, which setWindowAlpha relies on.
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(
                R.layout.popupwindow_layout, null);
        avatarView = (RoundedImageView) contentView.findViewById(R.id.civ_icon);
        nameText = (TextView) contentView.findViewById(R.id.tv_nickname);
        ratingBar = (RatingBar) contentView.findViewById(R.id.ratingBar);
        commentEdit = (EditText) contentView.findViewById(R.id.et_edittext);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_sure);

        ImageLoader2.displayImage(this.moveCarInfo.headImage, avatarView, R.mipmap.pic_complete_person_icon);
        nameText.setText(this.moveCarInfo.nickName);


        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Forces whole-star steps once the rating first changes; the log prints the rating
                // after that adjustment.
                ratingBar.setStepSize(1);
                Log.e("setStepSize(1)=",""+ratingBar.getRating());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
         float fen=ratingBar.getRating();
                // The score goes out as the float's text, so three stars is sent as "3.0".
                String score=fen+"";
                // The cast truncates, so a rating of 4.5 counts as 4; this value only decides
                // whether the share dialog appears.
                int stars= (int) ratingBar.getRating();
                Log.e("===fenInt=",""+stars);
                Log.e("RatingBar=fen=",""+score);
                PostStartCountRequest startCountRequest=new PostStartCountRequest();
                // Sends the session's user id and token, the score text, the owner's plate number
                // and the comment with surrounding whitespace trimmed; an empty comment is sent as
                // an empty string.
                startCountRequest.postStartCount(UserSession.getInstance().userInfo.uid,UserSession.getInstance().userInfo.token,score,moveCarInfo.plateNumber,commentEdit.getText().toString().trim());
                startCountRequest.setListener(new StringRequest.StatusListener() {
                    @Override
                    public boolean onStatusOk(String argState) {
                        Log.e("argState_code=",argState+"");
                        // Only the status "0" counts as success; any other status passed here
                        // produces no message.
                        if (argState.equals("0")) {
                            Toast.makeText(context,"评分成功",Toast.LENGTH_SHORT).show();
                            // Four or five stars lead to the share dialog; stars was captured when
                            // confirm was tapped, so later rating changes do not affect it.
                            if(stars>3){
                                showHintDialog("评价已提交,分享一下吧");
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onStatusError(String argMsg) {
                        Toast.makeText(context,"评分失败",Toast.LENGTH_SHORT).show();
                    }
                });
                // Closes at once without waiting for the reply; the toasts and the dialog go
                // through the activity context, not through this popup.
                setWindowAlpha(1f);
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The host window fades at construction, not when the popup is shown, so an instance that
        // is never shown leaves the window faded.
        setWindowAlpha(0.7f);
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets each touch reach the popup's normal handling, including
                // outside taps that close a focusable popup with a background.
                return false;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public void showHintDialog(String argContent) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.dialog_themes).create();
        // The dialog is shown before its window content is replaced, so the layout set on the
        // window afterwards overrides the one AlertDialog installs on show.
        dialog.show();
        // Clearing these flags lets the dialog's window take focus and the input method, and the
        // next line asks for the soft keyboard to appear.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_hint);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        TextView textHint = (TextView) window.findViewById(R.id.dialog_hint_text);
        textHint.setText(argContent);
        Button btnCommit = (Button) window.findViewById(R.id.dialog_hint_ok);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broadcasts the share action to any registered receiver, then closes the dialog;
                // outside taps cannot close it.
                context.sendBroadcast(new Intent(AppConfig.ACTION_SHARE));
                dialog.dismiss();
            }
        });
    }
}
