/*
 * Shows the signed-in user's move-car tickets in a pull-to-refresh list and drives each ticket
 * from request to close. loadMoveCarList fetches a page, rebuilds per-ticket countdown timers and
 * hands the rows to showMoveCarList. Its adapter's convert chooses one of three row forms. For the
 * user's own waiting requests, convert links the row to its timer and posts a repeating poller
 * that reads pollStates. Row buttons send the ticket state through updateMoveCarState, remove the
 * row and open a rating popup, while chat events badge rows through itemHolders. The timer, state,
 * poll and holder maps are shared between load, draw, tick, poll and teardown.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.activities.ChatActivity;
import com.bu.shanxigonganjiaotong.activities.SelectProvinceOrCityActivity;
import com.bu.shanxigonganjiaotong.beans.MoveCarInfoData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.BindLicense;
import com.bu.shanxigonganjiaotong.request.MoveCarInfoRequest;
import com.bu.shanxigonganjiaotong.request.PlateReportRequest;
import com.bu.shanxigonganjiaotong.request.PollingMoveCar;
import com.bu.shanxigonganjiaotong.request.PostLabelSolve;
import com.bu.shanxigonganjiaotong.request.PostMovePlate;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.BindCarPopup;
import com.bu.shanxigonganjiaotong.views.LoadingDialog;
import com.bu.shanxigonganjiaotong.views.PlateInputView;
import com.bu.shanxigonganjiaotong.views.PlateNumberPopup;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.RatingPopup;
import com.bu.shanxigonganjiaotong.views.SharePopup;
import com.bu.shanxigonganjiaotong.views.TimerTextView;
import com.bu.shanxigonganjiaotong.views.ViewHolder;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 智能移车
 */
public class MoveCarFragment extends BaseFragment implements View.OnClickListener, EMEventListener {

    private View contentView;
    private LinearLayout defaultLayout;
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;
    private LinearLayout emptyLayout;
    private TextView sureText;
    private TitleBar titleBar;
    /**
     * Stays null when context is not an Activity; the popups, pickers and the share and rating
     * dialogs below all use it.
     */
    private Activity activity;

    private ShareBroadcastReceiver shareReceiver;
    /**
     * A new instance is created on each open from tv_sure or the title bar. setMovePlateProvince
     * and setMovePlateCity write into whichever one was created last, so they must follow an open.
     */
    private PlateNumberPopup movePlateDialog;
    private EaseUI easeUI;
    /**
     * Created only by tv_sure when the session has no plate; setBindProvince and setBindCity need
     * that popup to exist first.
     */
    private BindCarPopup bindPlateDialog;
    RatingPopup ratingPopup;

    /**
     * Replaced with a fresh adapter every time showMoveCarList runs; row handlers call
     * notifyDataSetChanged on whichever adapter is current.
     */
    private BaseListAdapter<MoveCarInfoData> moveCarAdapter;
    /**
     * Backing list shared with the adapter; a reply while position is 0 clears it before
     * appending, and other pages append to it.
     */
    private ArrayList<MoveCarInfoData> moveCarList = new ArrayList<>();

    /**
     * Keyed by ticketId concatenated with time as a string. It is cleared and refilled after every
     * successful load, so only rows still inside their 180-second wait hold an entry.
     */
    private HashMap<String, TimerTextView> timerViews = new HashMap<String, TimerTextView>();//定时器 每辆车一个
    /**
     * Same key as timerViews; written on every tick so a freshly created TimerTextView can resume
     * from the saved array instead of restarting.
     */
    private HashMap<String, long[]> timerStates = new HashMap<String, long[]>(); //所有车的等待时间
    /**
     * Keyed by ticketId; set to 1 by pollMoveCarState when a poll returns a non-empty list, and
     * read by the ticket's poller on its next run.
     */
    private HashMap<String, Integer> pollStates = new HashMap<String, Integer>(); //轮询结果 1 表示对方已读
    /**
     * Keyed by ticketId; keeps the latest poller so a redraw or a button click can remove it from
     * handler.
     */
    private HashMap<String, Runnable> pollers = new HashMap<String, Runnable>(); //轮询 每个等待的移车单一个
    /**
     * Keyed by the row's phone, which onEvent matches against the sender of a chat message.
     */
    private HashMap<String, ViewHolder> itemHolders = new HashMap<String, ViewHolder>();//每个item都有一个holder
    /**
     * Created in createView, so it posts to that thread's looper; pollers, refresh-finish runs and
     * onEvent updates all run there.
     */
    private Handler handler;

    private PlateInputView plateInputView;
    private String plateInput;
    /**
     * Province text, city text and the typed characters joined, built before each query.
     */
    private String fullPlateNumber;
    public Boolean loaded = false;
    private LoadingDialog loadingDialog;

    /**
     * The full plate sent by the last query from plateInputView; compared with the next entry so a
     * repeat query can be suppressed.
     */
    private String lastQueriedPlate;
    /**
     * Seconds between now and the request time of the row that ticked most recently; with two rows
     * waiting, whichever ticked last sets it.
     */
    private long stateTime;

    /**
     * Builds the view, shows the loading dialog that the first load's callback dismisses,
     * registers the share receiver that onDestroy unregisters, and starts loading page 0. handler
     * is created before the first load because the rows drawn from its reply post pollers to it.
     */
    @Override
    public View createView() {
        easeUI = EaseUI.getInstance();
        contentView = View.inflate(context, R.layout.layout_refresh_list_view, null);

        titleBar = new TitleBar(context, contentView);
        titleBar.setTitleBar(View.GONE, "智能移车", View.VISIBLE);
        titleBar.setRightText("移车");
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setRightTextBackgroundColor(Color.TRANSPARENT);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        // Background chat notifications are switched off; messages from senders that have a row go
        // to the EaseUI notifier in onEvent instead.
        EMChatOptions emChatOptions = EMChatManager.getInstance().getChatOptions();
        emChatOptions.setShowNotificationInBackgroud(false);

        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView) contentView.findViewById(R.id.refresh_list_view);
        defaultLayout = (LinearLayout) contentView.findViewById(R.id.rl_default);
        plateInputView = new PlateInputView(context);

        shareReceiver = new ShareBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConfig.ACTION_SHARE);
        context.registerReceiver(shareReceiver, intentFilter);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_bind_carNum);
        sureText = (TextView) contentView.findViewById(R.id.tv_sure);
        handler = new Handler();

        listView.setDivider(null);
        listView.setCanPullDown(true);
        listView.setCanPullUp(false);

        // First load from createView; onResume requests page 0 again.
        loadMoveCarList(0);

        bindClickListeners();
        setupRefreshListener();
        return contentView;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Listens for new, offline, delivery-ack and read-ack chat events only while resumed, since
     * onPause unregisters. It also reloads page 0 on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventDeliveryAck, EMNotifierEvent.Event.EventReadAck});
        loadMoveCarList(0);
    }

    /**
     * Lets the host react when the list cannot be shown; loadMoveCarList fires moveToMain when no
     * one is logged in.
     */
    public interface MoveClickListener {
        void onMoveClick(MoveClick moveClick);
    }

    public enum MoveClick {
        moveToMain
    }


    public MoveClickListener moveClickListener;

    public void setMoveClickListener(MoveClickListener moveClickListener) {
        this.moveClickListener = moveClickListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    /**
     * Fetches one page of tickets for the session user and, on reply, rebuilds the list, the
     * layouts, the timers and the adapter. When logged out it notifies moveClickListener but still
     * builds the request from userInfo afterwards, so moveClickListener must be set before any
     * logged-out call. The page argument only goes to the request; whether the list is cleared is
     * decided by position, which onRefresh resets to 0.
     */
    public void loadMoveCarList(int page) {
        if (!UserSession.getInstance().isLogin) {
            moveClickListener.onMoveClick(MoveClick.moveToMain);
        }
        MoveCarInfoRequest moveCarRequest = new MoveCarInfoRequest();
        moveCarRequest.fetchMoveCarInfo(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token, page);
        moveCarRequest.setListener(new BeanRequest.ResponseListener() {
            // Reply with data: hides the loading dialog, merges rows, swaps between the list and
            // the empty layout, then restarts countdowns before redrawing.
            @Override
            public void onDataLoaded(ArrayList pList) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A null response keeps the current rows in moveCarList but shows a zero-row
                // adapter, and leaves the empty and list layouts as they were.
                if (pList != null) {
                    if (position == 0) {
                        moveCarList.clear();
                    }
                    moveCarList.addAll(pList);

                    // Checked after merging, so an empty page appended to existing rows keeps the
                    // list visible.
                    if (moveCarList.size() == 0) {
                        refreshLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    // Every running timer is stopped and the map emptied, so each reload starts
                    // from new TimerTextView objects; their progress survives only through
                    // timerStates.
                    for (Iterator iter = timerViews.entrySet().iterator(); iter.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        TimerTextView timerTextView = (TimerTextView) entry.getValue();
                        timerTextView.stop();
                    }
                    timerViews.clear();
                    // A row gets a countdown only when it is the user's own request (moverType
                    // "1"), unanswered (responseState 0) and under 180 seconds old. Example: time
                    // 1000 and now 1150 gives 150, so a timer starts; at now 1180 the row gets
                    // none.
                    for (MoveCarInfoData pMoveCarInfoData : moveCarList) {

                        if (pMoveCarInfoData.responseState == 0 && pMoveCarInfoData.moverType.equals("1") && System.currentTimeMillis() / 1000 - pMoveCarInfoData.time < 180) {
                            // Starting array for a ticket with no saved state; onUpdate treats the
                            // countdown as finished when all four entries reach zero.
                            long[] times = {0, 3, 0, 0};
                            // timerViews was just cleared, so this finds a view only when two rows
                            // share the same ticketId + time key, and those rows then share one
                            // timer.
                            TimerTextView tt = timerViews.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time);
                            if (tt == null) {
                                tt = new TimerTextView(context);
                            }
                            // Restoring the saved array keeps a row's countdown continuous across
                            // reloads instead of restarting from {0, 3, 0, 0}.
                            long[] state = timerStates.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time);
                            Log.e("----", pMoveCarInfoData.ticketId + pMoveCarInfoData.time + "pMoveCarInfoData.ticketId+pMoveCarInfoData.time");
                            if (state != null) {
                                tt.setTimes(state);
                            } else {
                                tt.setTimes(times);
                            }
                            if (!tt.isRunning()) {
                                tt.start();
                            }
                            timerViews.put(pMoveCarInfoData.ticketId + pMoveCarInfoData.time, tt);
                        }

                    }
                    Log.e("lt", "mHashMap" + timerViews.size());
                    showMoveCarList();
                } else {
                    listView.setAdapter(new EmptyMoveCarAdapter());
                }
            }

            // Reply carrying a status instead of data: "2" shows the empty layout, and any other
            // status shows the list area without touching its adapter.
            @Override
            public void onDataStatus(ArrayList pList, String status) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (status.equals("2")) {
                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates a new adapter over moveCarList each time, so every load redraws all rows. convert
     * picks the row form from moverType, searchResult and responseState.
     */
    private void showMoveCarList() {
        moveCarAdapter = new BaseListAdapter<MoveCarInfoData>(context, moveCarList, R.layout.move_car_item, 0) {
            @Override
            public void convert(final ViewHolder holder, final int position, MoveCarInfoData item) {
                // Captured as final so the listeners and poller below keep this row's data after
                // the list shifts; position is still used wherever moveCarList is read at click
                // time.
                final MoveCarInfoData pMoveCarInfoData = moveCarList.get(position);
                Log.e("=pMoveCarInfoData=", "" + pMoveCarInfoData.toString());
                // Registers the holder under the other party's phone for onEvent; rows sharing a
                // phone overwrite each other's entry.
                itemHolders.put(pMoveCarInfoData.phone, holder);
                // Someone else wants this user to move. The row has no countdown, status text or
                // cancel button, only the contact's name, avatar, rating and relative time.
                if (pMoveCarInfoData.moverType != null && pMoveCarInfoData.moverType.equals("2")) { //车主移车
                    holder.setTextVisible(R.id.tv_phone_btn, false);
                    holder.setLinearVisible(R.id.ll_time, false);
                    holder.setText(R.id.tv_move_car_person, pMoveCarInfoData.plateNumber + "的车主正在联系您移车");
                    holder.setText(R.id.tv_move_car_time, TimeUtils.formatRelativeTime(pMoveCarInfoData.time) + "");
                    holder.setTextVisible(R.id.tv_move_car_state, false);

                    holder.setLinearVisible(R.id.ll_list_no_person, false);
                    holder.setText(R.id.tv_person_name, pMoveCarInfoData.nickName);
                    holder.loadImage(R.id.iv_headIcon, pMoveCarInfoData.headImage);
                    // Stars follow the rating rounded: 4.5 and up lights five, 3.5 four, 2.5
                    // three, 1.5 two, and above 0 one, so 3.7 lights four. The partial cases set
                    // only the lit stars, while 0 or below resets all five to the background
                    // image.
                    if (pMoveCarInfoData.starCount >= 4.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_four, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_five, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount >= 3.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_four, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount >= 2.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount >= 1.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount > 0) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                    } else {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_four, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_five, R.mipmap.pic_star_bg);
                    }
                } else if (pMoveCarInfoData.searchResult != null && pMoveCarInfoData.searchResult.equals("2")) { //无此车牌号
                    holder.setLinearVisible(R.id.ll_list_no_person, true);
                    holder.setText(R.id.tv_move_car_on_person, "没有找到" + pMoveCarInfoData.platenumber + "的车主");
                    holder.setRelativeVisible(R.id.rl_list_person, false);
                    holder.setClickListener(R.id.tv_complain, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both requests read moveCarList.get(position), so they run before the
                            // removal below. Removing first would send the plate and ticket of the
                            // row that moved into that index.
                            reportNoMoveCar(position);
                            updateMoveCarState(position, 3);//反馈到服务器
                            if (moveCarList != null && moveCarList.size() > 0) {
                                moveCarList.remove(position);
                                if (moveCarList.size() == 0) {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                moveCarAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                } else { //非车主
                    // The user's own request to another owner. The status follows responseState: 0
                    // within 180 seconds waits, 1 means the message was read, and anything else,
                    // including a 0 that has aged out, shows no reply.
                    holder.setLinearVisible(R.id.ll_list_no_person, false);
                    holder.setRelativeVisible(R.id.rl_list_person, true);
                    holder.setText(R.id.tv_person_name, pMoveCarInfoData.nickName);
                    holder.setText(R.id.tv_car_number, pMoveCarInfoData.plateNumber);
                    holder.loadImage(R.id.iv_headIcon, pMoveCarInfoData.headImage);
                    if (pMoveCarInfoData.starCount >= 4.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_four, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_five, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount >= 3.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_four, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount >= 2.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount >= 1.5) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star);
                    } else if (pMoveCarInfoData.starCount > 0) {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star);
                    } else {
                        holder.setImageResource(R.id.iv_star_one, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_two, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_three, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_four, R.mipmap.pic_star_bg);
                        holder.setImageResource(R.id.iv_star_five, R.mipmap.pic_star_bg);
                    }
                    Log.e("lt", "System.currentTimeMillis()" + (System.currentTimeMillis() / 1000));
                    Log.e("lt", "pMoveCarInfoData.time" + pMoveCarInfoData.time);
                    if (pMoveCarInfoData.responseState == 0 && System.currentTimeMillis() / 1000 - pMoveCarInfoData.time < 180) { //等候车主应答

                        holder.setText(R.id.tv_move_car_state, "正在等待车主应答");
                        holder.setText(R.id.tv_move_car_person, "为您找到" + pMoveCarInfoData.plateNumber + "的车主");
                        holder.setLinearVisible(R.id.ll_time, true);
                        holder.setText(R.id.tv_move_car_time, "");
                        holder.setRelativeVisible(R.id.rl_chat, false);
                        holder.setText(R.id.tv_phone_btn, "取消");

                        // Without a ticketId there is no timer or poller key. The row stops here
                        // and gets no unread badge, no cancel handler and no chat handler.
                        if (timerViews == null || pMoveCarInfoData.ticketId == null) {
                            return;
                        }
                        // Null when loadMoveCarList skipped this row, for example when moverType
                        // is not "1"; the row then shows the waiting text with no ticking time.
                        final TimerTextView timerView = timerViews.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time);
                        if (timerView != null) {
                            timerView.setUpdateTextViewListener(new TimerTextView.OnUpdateTextViewListener() {
                                // Runs on each tick. It shows the text, copies the timer's array
                                // into timerStates for later reloads and updates stateTime for the
                                // repeat-query check. When all four entries are zero the row is
                                // marked 2 and switched to the no-response look without waiting
                                // for a reload.
                                @Override
                                public void onUpdate(String time) {
                                    holder.setText(R.id.tv_time, time);
                                    timerStates.put(pMoveCarInfoData.ticketId + pMoveCarInfoData.time, timerViews.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time).getTime());
                                    long[] t = timerStates.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time);
                                    Log.e("lt", t[1] + ":::" + t[3]);
                                    stateTime = System.currentTimeMillis() / 1000 - pMoveCarInfoData.time;
                                    Log.e("lt", "stateTime:" + stateTime);
                                    if (t[0] == 0 && t[2] == 0 && t[3] == 0 && t[1] == 0) {
                                        pMoveCarInfoData.responseState = 2;
                                        timerViews.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time).stop();
                                        Log.e("lt", t[1] + "iiii" + t[3]);
                                        holder.setLinearVisible(R.id.ll_time, false);
                                        holder.setText(R.id.tv_move_car_time, TimeUtils.formatRelativeTime(pMoveCarInfoData.time) + "");
                                        holder.setText(R.id.tv_move_car_state, "对方无回应");
                                        holder.setText(R.id.tv_move_car_person, "为您找到" + pMoveCarInfoData.plateNumber + "的车主");
                                    }
                                }
                            });
                        }

                        // First runs 2 seconds after drawing, then every 5 seconds while the
                        // request is under 540 seconds (180 * 3) old. Each run sends a poll whose
                        // reply arrives later, so the check below sees the result of an earlier
                        // run. For example, a read reported by the 2-second poll is acted on at
                        // about 7 seconds.
                        Runnable poller = new Runnable() {
                            @Override
                            public void run() {
                                //开启轮询状态
                                pollMoveCarState(pMoveCarInfoData.ticketId);
                                if (System.currentTimeMillis() / 1000 - pMoveCarInfoData.time < 180 * 3) {
                                    // Once read, the row moves to state 1, stops its countdown and
                                    // offers chat and the resolved button; the poller is not
                                    // posted again.
                                    if (pollStates.get(pMoveCarInfoData.ticketId) != null && pollStates.get(pMoveCarInfoData.ticketId) == 1) {
                                        handler.removeCallbacks(this);
                                        pMoveCarInfoData.responseState = 1;
                                        holder.setText(R.id.tv_move_car_person, "为您找到" + pMoveCarInfoData.plateNumber + "的车主");
                                        holder.setText(R.id.tv_move_car_state, "对方已读你的消息");
                                        holder.setLinearVisible(R.id.ll_time, false);
                                        holder.setText(R.id.tv_move_car_time, TimeUtils.formatRelativeTime(pMoveCarInfoData.time) + "");
                                        if (timerViews.containsKey(pMoveCarInfoData.ticketId + pMoveCarInfoData.time)) {
                                            timerViews.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time).stop();
                                        }
                                        holder.setRelativeVisible(R.id.rl_chat, true);
                                        holder.setText(R.id.tv_phone_btn, "已解决");
                                    } else {
                                        handler.postDelayed(this, 5000);
                                    }
                                } else {
                                    //结束轮询
                                    handler.removeCallbacks(this);
                                }
                            }
                        };
                        // a redrawn row replaces its ticket's earlier poller
                        handler.removeCallbacks(pollers.put(pMoveCarInfoData.ticketId, poller));
                        handler.postDelayed(poller, 2000);
                    } else if (pMoveCarInfoData.responseState == 1) {
                        holder.setText(R.id.tv_move_car_person, "为您找到" + pMoveCarInfoData.plateNumber + "的车主");
                        holder.setText(R.id.tv_move_car_state, "对方已读你的消息");
                        holder.setLinearVisible(R.id.ll_time, false);
                        holder.setRelativeVisible(R.id.rl_chat, true);
                        holder.setText(R.id.tv_phone_btn, "已解决");
                        holder.setText(R.id.tv_move_car_time, TimeUtils.formatRelativeTime(pMoveCarInfoData.time) + "");
                    } else {
                        holder.setText(R.id.tv_move_car_person, "为您找到" + pMoveCarInfoData.plateNumber + "的车主");
                        holder.setText(R.id.tv_move_car_state, "对方无应答");
                        holder.setLinearVisible(R.id.ll_time, false);
                        holder.setRelativeVisible(R.id.rl_chat, false);
                        holder.setText(R.id.tv_phone_btn, "取消");
                        holder.setText(R.id.tv_move_car_time, TimeUtils.formatRelativeTime(pMoveCarInfoData.time) + "");
                    }

                    //取消和已解决按钮
                    holder.setClickListener(R.id.tv_phone_btn, new View.OnClickListener() {
                        // Sends 2 when the message was read (responseState 1) and 3 otherwise. It
                        // then stops the poller and countdown, removes the row and opens the
                        // rating popup for the ticket. updateMoveCarState reads
                        // moveCarList.get(position), so it runs before the removal.
                        @Override
                        public void onClick(View v) {
                            if (pMoveCarInfoData.responseState == 0) {   //等待对方应答的时候点击的是取消的按钮
                                updateMoveCarState(position, 3);
                            } else if (pMoveCarInfoData.responseState == 1) {
                                updateMoveCarState(position, 2);
                            } else {
                                updateMoveCarState(position, 3);
                            }
                            handler.removeCallbacks(pollers.get(pMoveCarInfoData.ticketId));
                            TimerTextView tt = timerViews.get(pMoveCarInfoData.ticketId + pMoveCarInfoData.time);
                            if (tt != null) {
                                tt.stop();
                            }
                            if (moveCarList != null && moveCarList.size() > 0) {
                                moveCarList.remove(position);
                                if (moveCarList.size() == 0) {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                moveCarAdapter.notifyDataSetChanged();
                            }

                            ratingPopup = new RatingPopup(activity, pMoveCarInfoData);
                            ratingPopup.showAtLocation(defaultLayout, Gravity.CENTER, 0, 0);
                        }
                    });
                }
                // Reached by the owner-contact and own-request forms; the no-owner form reaches it
                // too, but a missing conversation just hides the badge.
                updateUnreadCount(holder, pMoveCarInfoData.phone);
                //私聊按钮
                holder.setClickListener(R.id.tv_private_chat_btn, new View.OnClickListener() {
                    // Hides the badge at once and opens ChatActivity with both sides' phones,
                    // names and avatar URLs (AppConfig.IMAGE_URL plus the image path), the session
                    // credentials and the ticketId read from moveCarList at click time.
                    @Override
                    public void onClick(View v) {
                        holder.setRelativeVisible(R.id.rl_chat_count, false);
                        Intent intent = new Intent(context, ChatActivity.class).putExtra("userId", pMoveCarInfoData.phone);
                        intent.putExtra("userName", pMoveCarInfoData.nickName);
                        intent.putExtra("userName1", pMoveCarInfoData.nickName);
                        intent.putExtra("userName2", UserSession.getInstance().userInfo.nickName);
                        intent.putExtra("userId1", pMoveCarInfoData.phone);
                        intent.putExtra("userId2", UserSession.getInstance().userInfo.phone);
                        intent.putExtra("userAvatar1", AppConfig.IMAGE_URL + pMoveCarInfoData.headImage);
                        intent.putExtra("userAvatar2", AppConfig.IMAGE_URL + UserSession.getInstance().userInfo.headImage);
                        intent.putExtra("ticketId", moveCarList.get(position).ticketId);
                        intent.putExtra("uid", UserSession.getInstance().userInfo.uid);
                        intent.putExtra("token", UserSession.getInstance().userInfo.token);
                        context.startActivity(intent);
                    }
                });
            }

        };
        listView.setAdapter(moveCarAdapter);
    }

    /**
     * Shows the unread count of the conversation with userId. A zero count leaves the badge as it
     * was, so an earlier badge stays until the chat button hides it. A positive count also calls
     * notifyDataSetChanged, which runs convert again for the drawn rows.
     */
    private void updateUnreadCount(ViewHolder holder, String userId) {
        EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
        if (conversation != null) {
            int count = conversation.getUnreadMsgCount();
            if (count > 0) {
                Log.e("main", "count=" + count);
                holder.setRelativeVisible(R.id.rl_chat_count, true);
                holder.setText(R.id.tv_chat_count, "" + count);
                moveCarAdapter.notifyDataSetChanged();
            }
        } else {
            holder.setRelativeVisible(R.id.rl_chat_count, false);
        }
    }

    /**
     * Reports the row's platenumber as unregistered; success only shows a toast, and errors are
     * ignored.
     */
    private void reportNoMoveCar(int position) {
        PlateReportRequest plateReportRequest = new PlateReportRequest();
        plateReportRequest.postPlateReport(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token, moveCarList.get(position).platenumber, "不移车,没有注册");
        plateReportRequest.setListener(new StringRequest.StatusListener() {
            @Override
            public boolean onStatusOk(String entity) {
                AppUtils.showToast("系统报备成功");
                return false;
            }

            @Override
            public void onStatusError(String status) {

            }
        });
    }

    //提交移车单处理状态
    private void updateMoveCarState(int position, int labelSolve) {
        // Posts labelSolve for the row's ticket. Callers pass 3 for cancel or no owner and 2 for
        // resolved after a read, and the reply is not acted on.
        PostLabelSolve postLabelSolve = new PostLabelSolve();
        postLabelSolve.postLabelSolve(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token, moveCarList.get(position).ticketId, labelSolve);
        postLabelSolve.setListener(new StringRequest.StatusListener() {
            @Override
            public boolean onStatusOk(String entity) {
                return false;
            }

            @Override
            public void onStatusError(String status) {

            }
        });
    }

    /**
     * Wires tv_sure, the title bar action and the plate input widgets; it needs titleBar, sureText
     * and plateInputView already built by createView.
     */
    private void bindClickListeners() {
        sureText.setOnClickListener(this);
        // Opens a new plate popup straight away, without the bound-plate check that tv_sure
        // applies.
        titleBar.setBackButtonListener((Activity) context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("lt", "移车...");
                movePlateDialog = new PlateNumberPopup(activity, MoveCarFragment.this);
                movePlateDialog.showAtLocation(defaultLayout, Gravity.CENTER, 0, 0);
            }
        });

        plateInputView.relationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里获取车牌号 调接口
                plateInput = plateInputView.plateInput.getText().toString().trim();
                // Exactly five typed characters are required; the province and city parts come
                // from their own views.
                if (TextUtils.isEmpty(plateInput) || plateInput.length() != 5) {
                    AppUtils.showToast("输入车牌号有误");
                } else {
                    fullPlateNumber = plateInputView.provinceView.getText().toString() + plateInputView.cityView.getText().toString() + plateInput;
                    Log.e("lt", "联系车主dddddd");
                    // Example: entering the same plate while the last ticking row is 100 seconds
                    // old only shows a toast. At 180 seconds or more, or with a different plate, a
                    // new query is sent and remembered.
                    if (lastQueriedPlate != null //上一次查询的不为空
                            && lastQueriedPlate.equals(fullPlateNumber)//前后两次的车牌号相同
                            && stateTime < 180) { //前后两次的查询状态间隔小于3min需要弹吐司提示
                        Log.e("=====if=startTime=", stateTime + "");
                        AppUtils.showToast("正在联系该车主...");
                    } else {
                        Log.e("=====else=startTime=", stateTime + "");
                        queryMoveCarByPlate(fullPlateNumber);
                        lastQueriedPlate = fullPlateNumber;
                    }
                }
            }
        });
        // The pickers return through the Activity's onActivityResult under request codes 11 and
        // 12; this fragment only starts them.
        plateInputView.provinceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectProvinceOrCityActivity.class);
                intent.putExtra("Tag", "Province");
                intent.putExtra("defaultName", plateInputView.provinceView.getText().toString());
                activity.startActivityForResult(intent, 11);
            }
        });
        plateInputView.cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectProvinceOrCityActivity.class);
                intent.putExtra("Tag", "City");
                intent.putExtra("defaultName", plateInputView.cityView.getText().toString());
                activity.startActivityForResult(intent, 12);
            }
        });

    }

    /**
     * The loading dialog is dismissed by loadMoveCarList's callbacks, or here by a reply other
     * than "0" or a failed request.
     */
    public void queryMoveCarByPlate(String plateNumber) {
        loadingDialog.show();
        PostMovePlate postMovePlate = new PostMovePlate() {
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                AppUtils.showToast("请检查您的网络！");
            }
        };
        postMovePlate.postMovePlate(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token, plateNumber);
        postMovePlate.setListener(new StringRequest.StatusListener() {
            @Override
            public boolean onStatusOk(String entity) {
                // Any ok reply other than "0" leaves the list unchanged.
                if (entity.equals("0")) {
                    loadMoveCarList(0);
                }
                return false;
            }

            @Override
            public void onStatusError(String status) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * tv_sure opens the bind popup when the session plate is null or empty, and the move popup
     * otherwise. tv_phone_head and tv_phone_mid start the pickers with request codes 9 and 10.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_sure:
                if (UserSession.getInstance().userInfo.plateNumber == null || UserSession.getInstance().userInfo.plateNumber.equals("")) { //没有车牌号
                    bindPlateDialog = new BindCarPopup(activity, MoveCarFragment.this);
                    bindPlateDialog.showAtLocation(defaultLayout, Gravity.CENTER, 0, 0);
                } else { //已经绑定车牌号 跳转到联系车主
                    Log.e("plateNumber", "" + UserSession.getInstance().userInfo.plateNumber);
                    Log.e("lt", "移车...");
                    movePlateDialog = new PlateNumberPopup(activity, MoveCarFragment.this);
                    movePlateDialog.showAtLocation(defaultLayout, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.tv_phone_head:
                Intent provinceIntent = new Intent(context, SelectProvinceOrCityActivity.class);
                provinceIntent.putExtra("Tag", "Province");
                activity.startActivityForResult(provinceIntent, 9);
                break;
            case R.id.tv_phone_mid:
                Intent cityIntent = new Intent(context, SelectProvinceOrCityActivity.class);
                cityIntent.putExtra("Tag", "City");
                activity.startActivityForResult(cityIntent, 10);
                break;
            default:
                break;
        }

    }

    /**
     * Forwards a picked province into the bind popup, which must already exist.
     */
    public void setBindProvince(String province){
        bindPlateDialog.setProvince(province);
    }

    public void setBindCity(String city){
        bindPlateDialog.setCity(city);
    }

    /**
     * Forwards a picked province into the move popup, which must already exist.
     */
    public void setMovePlateProvince(String province){
        movePlateDialog.setProvinceText(province);
    }

    public void setMovePlateCity(String city){
        movePlateDialog.setCityText(city);
    }

    /**
     * Binds carNumber to the account. On "0" it saves the plate in storage and in the session,
     * shows the list area and reloads page 0. Status "1" means the plate is already bound, and
     * other errors are silent.
     */
    public void bindCarPlate(final String carNumber) {
        BindLicense request = new BindLicense();
        request.bindLicense(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token, carNumber);
        request.setListener(new StringRequest.StatusListener() {
            @Override
            public boolean onStatusOk(String entity) {
                if (entity.equals("0")) {
                    AppUtils.saveString("plateNumber", carNumber);
                    AppUtils.showToast("绑定成功");
                    UserSession.getInstance().userInfo.plateNumber = carNumber;
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    AppUtils.showToast("绑定成功");
                    loadMoveCarList(0);
                }
                return false;
            }

            @Override
            public void onStatusError(String status) {
                if (status.equals("1")) {
                    Toast.makeText(context, "绑定失败,此车已经被绑定", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks for the ticket's state; a non-empty reply marks it read in pollStates. Nothing here
     * resets the flag, so a ticket stays marked read from then on.
     */
    public void pollMoveCarState(final String ticketId) {
        PollingMoveCar pollRequest = new PollingMoveCar();
        pollRequest.loadMoveCarState(ticketId);
        pollRequest.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList pList) {
                if (pList != null && pList.size() > 0) {
                    pollStates.put(ticketId, 1);
                }
                Log.e("lt", "轮询状态" + pollStates.get(ticketId));
            }

            @Override
            public void onDataStatus(ArrayList pList, String status) {

            }
        });
    }

    /**
     * Pull-down resets position to 0 so the reply replaces the list, and pull-up advances position
     * so the reply is appended. Both end the pull animation after a fixed 1000 ms, not when the
     * reply arrives.
     */
    private void setupRefreshListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                position = 0;
                loadMoveCarList(position);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                position++;
                loadMoveCarList(position);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.loadMoreFinish(0);
                    }
                }, 1000);
            }
        });
    }

    /**
     * The data of every registered event is cast to EMMessage. The view update is posted to
     * handler, and only senders with a drawn row, looked up by phone in itemHolders, reach the
     * notifier and get a badge.
     */
    @Override
    public void onEvent(final EMNotifierEvent event) {

        final EMMessage message = (EMMessage) event.getData();
        Log.e("main", "new message id:" + message.getMsgId() + " from:" + message.getFrom() + " type:" + message.getType());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = itemHolders.get(message.getFrom());
                if (holder != null) {
                    easeUI.getNotifier().onNewMsg(message);
                    holder.setRelativeVisible(R.id.rl_chat_count, true);
                    updateUnreadCount(holder, message.getFrom());
                    moveCarAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Registered in createView for AppConfig.ACTION_SHARE and unregistered in onDestroy.
     */
    private class ShareBroadcastReceiver extends BroadcastReceiver {

        /**
         * Opens the share popup at the bottom with the app's share title, text, link and icon,
         * casting the fragment's context to Activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("lt", "收到提交评价后分享的 广播");
            SharePopup sharePopup = new SharePopup((Activity) MoveCarFragment.this.context);
            sharePopup.setShareData(getResources().getString(R.string.setting_share_title), getResources().getString(R.string.setting_share_move_car_content), getResources().getString(R.string.setting_share_url), null, BitmapFactory.decodeResource(getResources(), R.mipmap.pic_app_icon), null);
            sharePopup.showAtLocation(defaultLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Undoes createView. It unregisters the share receiver, drops every pending handler callback
     * including pollers and refresh-finish runs, and stops and clears all timers and their saved
     * states.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareReceiver != null) {
            context.unregisterReceiver(shareReceiver);
        }
        handler.removeCallbacksAndMessages(null);
        for (Map.Entry<String, TimerTextView> entry : timerViews.entrySet()) {
            TimerTextView value = entry.getValue();
            value.stop();
        }

        timerViews.clear();
        timerStates.clear();
        Log.e("lt", "destroy");
    }

    /**
     * Reports zero rows, so the list draws nothing; loadMoveCarList sets it when a reply carries
     * null data.
     */
    public class EmptyMoveCarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }

}
