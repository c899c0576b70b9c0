/*
 * Shows and sends the chat messages of one order, which are stored as children under
 * Order_Chat/<order id> in the Firebase database. onCreate checks sign-in and the order_id and
 * other_id extras, then checkConnection either shows a retry screen or calls runOnline. runOnline
 * builds the database reference, views and adapter, then attaches messageListener and the send
 * handler. messageListener appends each valid child to mList, which MessageAdapter renders;
 * onPause detaches it, and onResume re-attaches it and empties mList. Each sent message is written
 * under a push key, and once the write succeeds a notification is requested through FcmHP for the
 * other_id user with the role "driver".
 */
package com.braretor.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.braretor.store.R;
import com.braretor.store.adapter.MessageAdapter;
import com.braretor.store.fbmodel.Message;
import com.braretor.store.global.Mtd;
import com.braretor.store.ntf.FcmHP;
import com.braretor.store.ntf.Ntf;
import com.braretor.store.utils.ActionBarVH;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.SignOut;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatRoomAV extends AppCompatActivity {

    private ProgressRelativeLayout mProgress;
    private ActionBarVH mAppBar;
    // chat
    private FrameLayout mFrameMessage;
    private ImageView mImgSend;
    private RecyclerView mRecycler;
    private LinearLayoutManager mLinManager;
    private EditText mEdtMessage;
    // objects
    private ArrayList<Message> mList;
    private MessageAdapter mAdapter;
    // firebase
    private DatabaseReference mOrderChatRef;
    // variables
    private String mOrderId = "", mOtherId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_chat_room);
        // The sign-in check runs after setContentView. A signed-out user just sees the activity
        // close, with no redirect; because finish() is called inside onCreate, onResume's login
        // redirect never runs.
        if (!Auth.isSignedIn()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // getStringExtra returns null for a missing extra, and TextUtils.isEmpty treats null and
        // "" alike. So an absent or blank id for either party ends the activity with a toast.
        mOrderId = intent.getStringExtra("order_id");
        mOtherId = intent.getStringExtra("other_id");
        if (TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(mOtherId)) {
            Mtd.toast(R.string.missid_info, this);
            finish();
            return;
        }

        initActionBar();
        checkConnection();
    }

    /**
     * The retry button re-enters this method, and nothing is set up until a check passes. Until
     * then mOrderChatRef stays null, so the listener helpers called from onResume and onPause do
     * nothing.
     */
    private void checkConnection() {
        mProgress = findViewById(R.id.avChatRoom_progress);
        if (!Mtd.isConnected(this)) {
            mProgress.showError(R.drawable.wifi_gray_250,
                    getString(R.string.no_connection_to_internet),
                    getString(R.string.check_your_internet_connection),
                    getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    });
            return;
        }
        runOnline();
    }

    /**
     * Order matters here. initFB must come before loadMessages and listenUI, which use
     * mOrderChatRef, and initUI must come before setAdapter because it assigns mRecycler. On first
     * start onResume follows onCreate, so the registration made here is swapped by
     * startMessageListener and mList is cleared straight after.
     */
    private void runOnline() {
        mProgress.showContent();
        initFB();
        initUI();
        showOrderId();
        setAdapter();

        loadMessages();

        listenUI();
    }

    /**
     * A send needs three things: a connection at tap time, non-blank trimmed text and a generated
     * push key. If any guard fails, the handler returns without writing.
     */
    private void listenUI() {
        mImgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Mtd.isConnected(ChatRoomAV.this)) {
                    Mtd.toast(R.string.check_your_internet_connection, ChatRoomAV.this);
                    return;
                }
                if (mEdtMessage.getText() == null) return;
                final String text = mEdtMessage.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;

                // The field is cleared before the write starts, so after this point the text
                // exists only in the local variable the callbacks capture.
                mEdtMessage.setText("");

                final Message message = new Message();
                message.setMessage(text);
                message.setSender(Auth.uID());
                message.setDate();
                message.setType("text");
                // push() makes a unique, time-ordered key on the client without a network round
                // trip. The message is then stored at Order_Chat/<order id>/<key>.
                String key = mOrderChatRef.push().getKey();
                if (TextUtils.isEmpty(key)) {
                    Mtd.toast(R.string.missid_info, ChatRoomAV.this);
                    return;
                }
                // The sent message is not added to mList here; it shows up when messageListener
                // receives the new child.
                mOrderChatRef.child(key).setValue(message).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The payload carries only order_id. The title joins the localized prefix
                        // with the sender's name, and the body is the message text.
                        Map<String, Object> messageNtf = new HashMap<>();
                        messageNtf.put("order_id", mOrderId);
                        FcmHP.Database.setNotification(getString(R.string.message_from_restaurant)+ ": " + Auth.uName()
                               , text
                                ,Ntf.ST_Type.new_message.name()
                                ,"driver", mOtherId, null, messageNtf);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Mtd.toast(R.string.failed_send_message, ChatRoomAV.this);
                    }
                });
            }
        });
    }

    private void loadMessages() {
        mOrderChatRef.addChildEventListener(messageListener);
    }

    /**
     * Only additions are handled, so edits or deletions of stored children never change the
     * displayed list.
     */
    ChildEventListener messageListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            // Snapshots with a null value are ignored before deserialisation is attempted.
            if (dataSnapshot == null || dataSnapshot.getValue() == null || (!dataSnapshot.exists() && dataSnapshot.getChildrenCount() <= 0))
                return;
            Message message = dataSnapshot.getValue(Message.class);
            // A message missing its text, sender or type is dropped silently instead of being
            // shown partly filled.
            if (message == null || TextUtils.isEmpty(message.getMessage())
                    || TextUtils.isEmpty(message.getSender()) || TextUtils.isEmpty(message.getType()))
                return;

            // Child events arrive in key order, and push keys sort by creation time, so appending
            // keeps the list chronological.
            mList.add(message);
            // The whole list is refreshed rather than one inserted item. With five messages the
            // last index is 4, so the scroll below moves to position 4, the newest message.
            mAdapter.notifyDataSetChanged();
            // to display the new message
            mRecycler.scrollToPosition(mList.size() - 1);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * mList and mAdapter are created together, and the adapter is handed this exact list instance.
     * Later code mutates mList in place rather than replacing it.
     */
    private void setAdapter() {
        mList = new ArrayList<>();
        mAdapter = new MessageAdapter(mList, this);
        mRecycler.setAdapter(mAdapter);
    }

    private void initUI() {
        // message
        mFrameMessage = findViewById(R.id.avChatRoom_frame_message);
        mImgSend = findViewById(R.id.avChatRoom_img_send);
        initRecycler();
        mEdtMessage = findViewById(R.id.avChatRoom_edt_message);
    }

    private void showOrderId() {
    }

    /**
     * Each call gives the recycler its own new RecycledViewPool, so its recycled views are not
     * shared with other recyclers.
     */
    private void initRecycler() {
        mRecycler = findViewById(R.id.avChatRoom_recycler);
        mRecycler.setHasFixedSize(true);
        mLinManager = new LinearLayoutManager(this);
        mLinManager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(mLinManager);
        mRecycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
    }
    private void initFB() {
        // Uses the order id validated in onCreate; every read and write on this screen goes
        // through this one reference.
        mOrderChatRef = Mtd.db().child("Order_Chat").child(mOrderId);
    }

    /**
     * Back closes only this screen, while the my-orders and home buttons hand navigation off to
     * AvLauncher.
     */
    private void initActionBar() {
        mAppBar = new ActionBarVH(this);
        mAppBar.mTxtTitle.setText(R.string.chat_room);
        mAppBar.mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mAppBar.mImgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                                Mtd.refreshAV(ChatRoomAV.this);
            }
        });
        mAppBar.mImgMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvLauncher.launchTaskLevelAV(null, ChatRoomAV.this);
            }
        });

        mAppBar.mImgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvLauncher.launchHomeAV("all", ChatRoomAV.this, true, null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the activity, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMessageListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startMessageListener();
        resetList();
        if (!Auth.isSignedIn()) {
            AvLauncher.launchLoginAV(this);
            return;
        }
        AppVersionHelper.checkVersion(this);
        new SignOut(this, false).query();
    }

    /**
     * Clearing in place keeps the same list instance the adapter was given. A new list is only
     * created when none exists yet, which happens when the screen resumes while still offline.
     */
    private void resetList() {
        if (mList == null)
            mList = new ArrayList<>();
        else
            mList.clear();
        notifyAdapter();
    }

    private void notifyAdapter() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Removing first ensures no earlier registration of messageListener, such as the one from
     * loadMessages, stays active alongside the new one.
     */
    private void startMessageListener() {
        if (mOrderChatRef != null) {
            stopMessageListener();
            mOrderChatRef.addChildEventListener(messageListener);
        }
    }

    private void stopMessageListener() {
        // The reference is null while offline, in which case nothing was ever attached.
        if (mOrderChatRef != null) {
            mOrderChatRef.removeEventListener(messageListener);
        }
    }
}
