// Stand-in for the app's customised easeui chat fragment, its UI built in code: a title, the
// conversation as "name: text" lines, an input and a Send button (no avatars: SetUser's are not kept). The peer is SetUser's peerId (else
// the "userId1" or "userId" argument); the own id is its ownId (else "userId2", else the logged-in user).
// Sending stores a message from the own id in the conversation with the peer; while the chat is
// shown, the conversation is kept read and new messages from the peer appear.
package com.easemob.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

public class EaseChatFragment extends Fragment {

    private String peerId, peerName;
    private String ownId, ownName;
    private ArrayAdapter<String> adapter;
    private EditText input;

    private final EMEventListener eventListener = new EMEventListener() {
        @Override
        public void onEvent(EMNotifierEvent event) {
            EMMessage message = (EMMessage) event.getData();
            if (peerId != null && peerId.equals(message.getFrom())) {
                refresh();
            }
        }
    };

    public void SetUser(String peerId, String peerName, String peerAvatar, String ownId, String ownName, String ownAvatar) {
        this.peerId = peerId;
        this.peerName = peerName;
        this.ownId = ownId;
        this.ownName = ownName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            if (peerId == null) {
                peerId = args.getString("userId1") != null ? args.getString("userId1") : args.getString("userId");
            }
            if (ownId == null) {
                ownId = args.getString("userId2");
            }
        }
        if (ownId == null) {
            ownId = EMChatManager.getInstance().getCurrentUser();
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(getActivity());
        title.setText(peerName != null ? peerName : String.valueOf(peerId));
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        title.setPadding(24, 24, 24, 24);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(getActivity());
        input.setTextColor(Color.BLACK);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0 && peerId != null) {
                    EMChatManager.getInstance().sendMessage(new EMMessage(ownId, peerId, text));
                    input.setText("");
                    refresh();
                }
            }
        });
        bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMChatManager.getInstance().registerEventListener(eventListener,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMChatManager.getInstance().unregisterEventListener(eventListener);
    }

    /** Reloads the lines and marks the conversation read. */
    private void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        EMConversation conversation = peerId == null ? null : EMChatManager.getInstance().getConversation(peerId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            for (EMMessage m : conversation.getAllMessages()) {
                boolean fromPeer = peerId.equals(m.getFrom());
                String name = fromPeer ? (peerName != null ? peerName : peerId) : (ownName != null ? ownName : m.getFrom());
                adapter.add(name + ": " + m.getText());
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
