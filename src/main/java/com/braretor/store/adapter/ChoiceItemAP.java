/*
 * Binds an editable list of ChoiceItem rows, each with a name field, a price field, a visibility
 * button and a delete button. Typing in either field writes the trimmed text into the matching
 * entry of mList, then reports the index and entry through UpdateListener. Long-pressing either
 * field reports the index through NestListener. The visibility and delete buttons each open a
 * DialogConfirm, and mList only changes after its confirm button is pressed. mList starts empty
 * and is public, so the caller fills it.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.ChoiceItem;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.DialogConfirm;
import com.braretor.store.viewholder.ItemChoiceItemSupplyVH;

import java.util.ArrayList;
import java.util.List;

public class ChoiceItemAP extends RecyclerView.Adapter<ItemChoiceItemSupplyVH> {

    /**
     * Receives the adapter position of a row whose name or price field was long-pressed.
     */
    interface NestListener {
        void onListen(int index);
    }

    /**
     * Receives the position and the list entry after each edit of its name or price, so the callee
     * sees the model already updated.
     */
    interface UpdateListener {
        void onListen(int index, ChoiceItem model);
    }

    /**
     * Backing list, starting empty; callers that fill it directly must notify the adapter
     * themselves, as RecyclerView requires.
     */
    public List<ChoiceItem> mList;
    public NestListener mNestListener;
    public UpdateListener mUpdateListener;
    private Activity mActivity;

    public ChoiceItemAP(Activity activity, UpdateListener listener, NestListener nest) {
        mUpdateListener = listener;
        mNestListener = nest;
        mActivity = activity;
        mList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemChoiceItemSupplyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemChoiceItemSupplyVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice_item_supply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemChoiceItemSupplyVH holder, int position) {
        // The item is read through the holder's current absolute position rather than the position
        // argument. The listeners below do the same when their event fires, so they address the
        // row where it stands at that moment.
        final ChoiceItem model = mList.get(holder.getAbsoluteAdapterPosition());
        // Each field keeps its watcher in its tag; the one from an earlier bind of this holder is
        // removed first, so setting the fields below writes nothing back into the model.
        holder.mEdtName.removeTextChangedListener((TextWatcher) holder.mEdtName.getTag());
        holder.mEdtPrice.removeTextChangedListener((TextWatcher) holder.mEdtPrice.getTag());
        if (model.getName() != null) {
            holder.mEdtName.setText(model.getName().localized(mActivity));
        } else {
            holder.mEdtName.setText("");
        }
        if (model.getPrice() != null) {
            holder.mEdtPrice.setText(model.getPrice());
        } else {
            holder.mEdtPrice.setText("");
        }

        // A new watcher is built on each bind and kept in the tag, so the next bind of this holder
        // can find it and remove it before replacing it.
        holder.mEdtName.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString().trim();
                // The name is stored as a Localizable built with the same text for both arguments,
                // so an edit replaces any separate per-language values. The watcher is attached
                // after setText, so binding does not trigger it.
                mList.get(holder.getAbsoluteAdapterPosition()).setName(new Localizable(value,value));
                mUpdateListener.onListen(holder.getAbsoluteAdapterPosition(), mList.get(holder.getAbsoluteAdapterPosition()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        holder.mEdtName.addTextChangedListener((TextWatcher) holder.mEdtName.getTag());

        holder.mEdtPrice.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString().trim();
                // Price is kept as the trimmed string with no number parsing, so any text,
                // including an empty one, is stored.
                mList.get(holder.getAbsoluteAdapterPosition()).setPrice(value);
                mUpdateListener.onListen(holder.getAbsoluteAdapterPosition(), mList.get(holder.getAbsoluteAdapterPosition()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        holder.mEdtPrice.addTextChangedListener((TextWatcher) holder.mEdtPrice.getTag());

        // Returning true consumes the long press, so the field's own long-press handling does not
        // run.
        holder.mEdtName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mNestListener.onListen(holder.getAbsoluteAdapterPosition());
                return true;
            }
        });

        holder.mEdtPrice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mNestListener.onListen(holder.getAbsoluteAdapterPosition());
                return true;
            }
        });

        // The button's colour and label follow the hide flag: black for a visible item, the accent
        // colour for a hidden one.
        if (!model.isHide()) {
            Mtd.adjustButtonView(holder.mTxtVisibility, null, R.color.black, mActivity.getString(R.string.close_1), mActivity);
        } else {
            Mtd.adjustButtonView(holder.mTxtVisibility, null, R.color.offeratAccent, mActivity.getString(R.string.open), mActivity);
        }

        holder.mTxtVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title, message and confirm label are chosen from the captured model's hide flag
                // at click time. The message is the item's localized name, or empty when the item
                // has none.
                String title = model.isHide() ? mActivity.getString(R.string.show_item) : mActivity.getString(R.string.hide_item);
                String msg = model.getName() != null ? model.getName().localized(mActivity) : "";
                String done = model.isHide() ? mActivity.getString(R.string.show) : mActivity.getString(R.string.hide);
                DialogConfirm.newInstance(title, msg, done
                        , mActivity.getString(R.string.back), mActivity).show(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mtd.dismissAlert();
                        // At confirm time the entry is re-read through the holder position and its
                        // hide flag is flipped. The button is then restyled to match without
                        // rebinding the row.
                        if (!mList.get(holder.getAbsoluteAdapterPosition()).isHide()) {
                            mList.get(holder.getAbsoluteAdapterPosition()).setHide(true);
                            Mtd.adjustButtonView(holder.mTxtVisibility, null
                                    , R.color.offeratAccent, mActivity.getString(R.string.show), mActivity);
                        } else {
                            mList.get(holder.getAbsoluteAdapterPosition()).setHide(false);
                            Mtd.adjustButtonView(holder.mTxtVisibility, null
                                    , R.color.black, mActivity.getString(R.string.hide), mActivity);
                        }
                    }
                });
            }
        });

        holder.mTxtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm.newInstance(mActivity.getString(R.string.delete_item)
                        , model.getName() != null ? model.getName().localized(mActivity) : ""
                        , mActivity.getString(R.string.delete), mActivity.getString(R.string.back)
                        , mActivity).show(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mtd.dismissAlert();
                        // The entry is removed from mList first, and the removal is then announced
                        // using the holder's position.
                        mList.remove(holder.getAbsoluteAdapterPosition());
                        notifyItemRemoved(holder.getAbsoluteAdapterPosition());
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
