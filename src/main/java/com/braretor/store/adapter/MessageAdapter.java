/*
 * Shows a chat as a RecyclerView of Message rows, picking a layout from who sent each message and
 * its type. Messages whose sender equals Auth.uID() use the "me" text layout and all others use
 * the "other" layout. Only type "text" gets a real layout, while "record", unknown types and
 * incomplete messages get an empty placeholder view. Each text row shows the message and a time
 * string from TimeHP.timeAgo.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.Message;
import com.braretor.store.global.Cst;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.TimeHP;
import com.braretor.store.viewholder.MessageMeTextViewHolder;
import com.braretor.store.viewholder.MessageOtherTextViewHolder;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * Held by reference from the constructor, not copied, so the caller's later changes to this
     * list are what getItemCount and binding see.
     */
    private List<Message> mList;
    private static final int ME_TEXT_TYPE = 0;
    private static final int ME_AUDIO_TYPE = 1;
    /**
     * The audio types are returned by getItemViewType, but they have no layout and get an empty
     * row, so only text rows are shown.
     */
    private static final int OTHER_TEXT_TYPE = 2;
    private static final int OTHER_AUDIO_TYPE = 3;

    public MessageAdapter(List<Message> messages, Activity activity) {
        this.mList = messages;
        this.mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;
        if (viewType == ME_TEXT_TYPE) {
            viewholder = new MessageMeTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_me_text, parent, false));
        } else if (viewType == OTHER_TEXT_TYPE) {
            viewholder = new MessageOtherTextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_other_text, parent, false));
        } else {
            // RecyclerView.ViewHolder is abstract, hence the anonymous subclass wrapping a bare
            // View for every type other than the two text types.
            viewholder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Set before the validity check, so every row, including the skipped ones, stays out of
        // recycling.
        holder.setIsRecyclable(false);

        Message message = mList.get(position);
        // A message missing its text, sender or type is left unbound, so the row keeps its
        // inflated layout or empty placeholder.
        if (message == null
                || TextUtils.isEmpty(message.getMessage())
                || TextUtils.isEmpty(message.getSender())
                || TextUtils.isEmpty(message.getType())) {
            return;
        }


        if (holder instanceof MessageMeTextViewHolder) {
            MessageMeTextViewHolder meTextViewHolder = (MessageMeTextViewHolder) holder;
            if (!TextUtils.isEmpty(message.getMessage())) {
                meTextViewHolder.mTxtMessage.setText(message.getMessage());
            }
            meTextViewHolder.mTxtDate.setText(TimeHP.timeAgo(message.getDate(), mActivity));
        } else if (holder instanceof MessageOtherTextViewHolder) {
            MessageOtherTextViewHolder otherTextViewHolder = (MessageOtherTextViewHolder) holder;
            if (!TextUtils.isEmpty(message.getMessage())) {
                otherTextViewHolder.mTxtMessage.setText(message.getMessage());
            }
            otherTextViewHolder.mTxtDate.setText(TimeHP.timeAgo(message.getDate(), mActivity));
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {

        Message message = mList.get(position);
        if (message == null || TextUtils.isEmpty(message.getType()) || TextUtils.isEmpty(message.getSender())) {
            // Cst.ERROR_ITEM_TYPE marks a row that cannot be shown. onCreateViewHolder gives it an
            // empty row, as it also does for the two audio types.
            return Cst.ERROR_ITEM_TYPE;
        }

        // Both values are non-empty here, so the equals calls below never meet a null.
        String senderId = message.getSender();
        String messageType = message.getType();

        // The sender decides the side and the type decides the format. For example, sender "u1"
        // with Auth.uID() "u1" and type "text" gives ME_TEXT_TYPE (0), while another sender with
        // type "record" gives OTHER_AUDIO_TYPE (3).
        if (senderId.equals(Auth.uID())) {
            if (messageType.equals("text")) {
                return ME_TEXT_TYPE;
            } else if (messageType.equals("record")) {
                return ME_AUDIO_TYPE;
            } else {
                return Cst.ERROR_ITEM_TYPE;
            }
        } else {
            if (messageType.equals("text")) {
                return OTHER_TEXT_TYPE;
            } else if (messageType.equals("record")) {
                return OTHER_AUDIO_TYPE;
            } else {
                return Cst.ERROR_ITEM_TYPE;
            }
        }
    }
}
