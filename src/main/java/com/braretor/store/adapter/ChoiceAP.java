/*
 * Edits a list of menu choices in place: each row binds a choice's name, type, maximum selection,
 * items, nesting, visibility, duplication and deletion, and every change is written straight into
 * the public mList, looked up by the holder's current adapter position. Each row builds its own
 * ChoiceItemAP for the choice's items and keeps it aligned with the model through an update
 * callback, an add button and a removal observer. Nesting takes two steps: a confirmed tap on one
 * choice's nest button stores its position, then tapping an item in another single-type choice
 * records that choice and item in the armed choice. Deleting a choice renumbers the stored
 * nestings and the armed position so they still point at the same choices.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.Choice;
import com.braretor.store.fbmodel.ChoiceItem;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.DialogConfirm;
import com.braretor.store.viewholder.ItemChoiceSupplyVH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The caller fills mList and later reads it back as the edited result; the adapter keeps no
 * separate copy.
 */
public class ChoiceAP extends RecyclerView.Adapter<ItemChoiceSupplyVH> {


    //=============================================== CONSTANT ========================================
    private static final String TAG = "ChoiceAP_TAG";



    //=============================================== POJO ========================================
    public List<Choice> mList = new ArrayList<>();
    private Activity mActivity;
    // Position of the choice waiting to be nested under an item of another choice
    private Integer mNestingChoicePosition;




    //=============================================== BIG BANG ========================================
    public ChoiceAP(Activity activity) {
        // The list starts empty; rows appear only after the caller adds choices and notifies.
        this.mActivity = activity;
    }



    //=============================================== OVERRIDE ========================================
    @NonNull
    @Override
    public ItemChoiceSupplyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so there is a single view type.
        return new ItemChoiceSupplyVH(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_choice_supply, parent, false
        ));
    }

    @Override
    public void onBindViewHolder(final @NonNull ItemChoiceSupplyVH holder, int position) {
        // Captured here and reused by several listeners below, which also reread mList by the
        // holder's current position so they act on whatever choice the row shows when they fire.
        final Choice item = mList.get(holder.getAbsoluteAdapterPosition());
        // Each field keeps its watcher in its tag; the one from an earlier bind of this holder is
        // removed first, so setting the fields below writes nothing back into the model.
        holder.mEdtName.removeTextChangedListener((TextWatcher) holder.mEdtName.getTag());
        holder.mEdtMaxSelect.removeTextChangedListener((TextWatcher) holder.mEdtMaxSelect.getTag());


        //========================= NAME =============================
        if(item.getName() != null) {
            holder.mEdtName.setText(
                    item.getName().localized(mActivity)
            );
        } else {
            holder.mEdtName.setText("");
        }

        //========================== MAX SELECT =====================
        String maxSelect = item.getMaxSelect();
        // The maximum-selection field only matters for "multi", so it is hidden for "single" and
        // for an unset type, though its text is still filled in.
        holder.mEdtMaxSelect.setVisibility(
                "multi".equals(item.getType()) ? View.VISIBLE : View.GONE
        );
        holder.mEdtMaxSelect.setText(
                TextUtils.isEmpty(maxSelect) ? "" : maxSelect
        );
        // Stores the trimmed text as the maximum selection; an empty field stores an empty string.
        holder.mEdtMaxSelect.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mList.get(holder.getAbsoluteAdapterPosition())
                        .setMaxSelect(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.mEdtMaxSelect.addTextChangedListener((TextWatcher) holder.mEdtMaxSelect.getTag());

        //========================== TYPE ===========================
        if(!TextUtils.isEmpty(item.getType())) {
            if(item.getType().equals("single")) {
                holder.mRgType.check(R.id.itemChoiceSupply_radioButton_single);
            } else if(item.getType().equals("multi")) {
                holder.mRgType.check(R.id.itemChoiceSupply_radioButton_multi);
            }
        } else {
            holder.mRgType.clearCheck();
        }

        //========================= ITEMS ============================
        final ChoiceItemAP itemsAP = new ChoiceItemAP(
                mActivity,
                new ChoiceItemAP.UpdateListener() {
                    @Override
                    public void onListen(int position, ChoiceItem newData) {
                        // Replaces the item at the same index in the model, which relies on the
                        // sub-adapter list and the choice's item list staying aligned index by
                        // index.
                        mList.get(holder.getAbsoluteAdapterPosition())
                                .getItems().set(position, newData);
                    }
                },
                new ChoiceItemAP.NestListener() {
                    @Override
                    public void onListen(int itemIndex) {
                        // Taps on items do nothing unless some choice has been armed through the
                        // nest dialog.
                        if(mNestingChoicePosition != null) {
                            if(mNestingChoicePosition != holder.getAbsoluteAdapterPosition()) {
                                // Only the tapped choice's type is checked; with no type set the
                                // tap is ignored and the armed choice stays armed.
                                if(item.getType() != null) {
                                    if(item.getType().equals("single")) {
                                        // The stored map has one entry, from the target choice's
                                        // adapter position to itemIndex; deleting a choice
                                        // shifts it to match.
                                        int key = holder.getAbsoluteAdapterPosition();
                                        Map<String, String> map = new HashMap<>();
                                        map.put(String.valueOf(key), String.valueOf(itemIndex));
                                        mList.get(mNestingChoicePosition).setNested(map);
                                        notifyItemChanged(mNestingChoicePosition);
                                        mNestingChoicePosition = null;
                                    } else {
                                        // The armed choice stays armed, so the user can tap an
                                        // item in a single-type choice next.
                                        Mtd.toast(R.string.nesting_can_not_with_multi, mActivity);
                                    }
                                }
                            } else {
                                Mtd.toast(R.string.can_not_nest_to_item_in_same_choice, mActivity);
                            }
                        }
                    }
                }
        );
        holder.mRecycler.setAdapter(itemsAP);
        // The sub-adapter gets the same item objects as the model, in the same order, so index
        // positions match between them.
        if(item.getItems() != null) {
            itemsAP.mList.addAll(item.getItems());
            itemsAP.notifyDataSetChanged();
        } else {
            // A choice with no items starts with one blank row; the model gets its own blank item
            // at the same index so later updates and removals line up.
            itemsAP.mList.add(new ChoiceItem());
            itemsAP.notifyItemInserted(
                    itemsAP.mList.size() - 1
            );

            if(mList.get(holder.getAbsoluteAdapterPosition()).getItems() == null) {
                mList.get(holder.getAbsoluteAdapterPosition()).setItems(new ArrayList<>());
            }
            mList.get(holder.getAbsoluteAdapterPosition()).getItems().add(new ChoiceItem());
        }
        // An item deleted in the sub-adapter is removed from this choice's item list as well.
        itemsAP.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mList.get(holder.getAbsoluteAdapterPosition()).getItems().remove(positionStart);
            }
        });

        //=================================== ADD ITEM ======================================
        holder.mImgAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank item is appended to both lists at the end, which keeps their indexes
                // aligned for the update and removal callbacks.
                itemsAP.mList.add(new ChoiceItem());
                itemsAP.notifyItemInserted(
                        itemsAP.mList.size() - 1
                );

                if(mList.get(holder.getAbsoluteAdapterPosition()).getItems() == null) {
                    mList.get(holder.getAbsoluteAdapterPosition()).setItems(new ArrayList<>());
                }
                mList.get(holder.getAbsoluteAdapterPosition()).getItems().add(new ChoiceItem());
            }
        });

        //===================================== LISTEN TO DATA CHANGE ======================================
        holder.mEdtName.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString().trim();
                mList.get(holder.getAbsoluteAdapterPosition())
                        .setName(new Localizable(name, name));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        holder.mEdtName.addTextChangedListener((TextWatcher) holder.mEdtName.getTag());

        // Switching to "single" only hides the maximum-selection field; its stored value is kept,
        // and switching back to "multi" shows it again.
        holder.mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.itemChoiceSupply_radioButton_single) {
                    mList.get(holder.getAbsoluteAdapterPosition()).setType("single");
                    holder.mEdtMaxSelect.setVisibility(View.GONE);
                } else if(checkedId == R.id.itemChoiceSupply_radioButton_multi) {
                    mList.get(holder.getAbsoluteAdapterPosition()).setType("multi");
                    holder.mEdtMaxSelect.setVisibility(View.VISIBLE);
                }
            }
        });

        //====================================== NESTING ====================================
        if(item.getNested()!= null && item.getNested().size() > 0) {
            Mtd.adjustButtonView(
                    holder.mTxtNest,
                    R.drawable.square_violet,
                    R.color.white,
                    mActivity.getString(R.string.nested),
                    mActivity
            );
        } else {
            Mtd.adjustButtonView(
                    holder.mTxtNest,
                    R.drawable.square_border_pale_yellow,
                    R.color.offeratAccent,
                    mActivity.getString(R.string.nest),
                    mActivity
            );
        }
        // Confirming arms this choice and turns its button red; arming another choice replaces the
        // earlier one, since only one position is stored.
        holder.mTxtNest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm.newInstance(
                        mActivity.getString(R.string.nest_choice),
                        mActivity.getString(R.string.nest_choice_message),
                        mActivity.getString(R.string.nest),
                        mActivity.getString(R.string.back),
                        mActivity
                ).show(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mtd.dismissAlert();
                        // The position is read when the user confirms, so a row that moved since
                        // binding still arms the right choice.
                        mNestingChoicePosition = holder.getAbsoluteAdapterPosition();
                        Mtd.adjustButtonView(
                                holder.mTxtNest,
                                R.drawable.square_red,
                                R.color.white,
                                mActivity.getString(R.string.nest),
                                mActivity
                        );
                    }
                });
            }
        });
        // Clearing sets nesting to null and rebinds the row, which brings back the outlined "nest"
        // button.
        holder.mTxtNest.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press removes nesting; returning true keeps the click, and so the nest
                // dialog, from following it.
                mList.get(holder.getAbsoluteAdapterPosition()).setNested(null);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
                return true;
            }
        });

        //===================================== DUPLICATE ======================================
        holder.mTxtDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm.newInstance(
                        mActivity.getString(R.string.duplicate_choice),
                        item.getName() != null ? item.getName().localized(mActivity) : "",
                        mActivity.getString(R.string.duplicate),
                        mActivity.getString(R.string.back),
                        mActivity
                ).show(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mtd.dismissAlert();
                        // A choice missing its name, type or items cannot be copied, and the user
                        // is told to complete it instead.
                        if(item != null && item.getName() != null
                                && item.getType() != null && item.getItems() != null) {
                            Choice choice = new Choice();
                            // The new id is the list size before the add, so for example with 3
                            // choices the copy gets id "3", or one past the highest number id when
                            // that is higher, as it can be after earlier choices were removed.
                            int newId = mList.size();
                            for (Choice other : mList) {
                                try {
                                    // An id that is not a number is skipped by the empty catch, so
                                    // such ids never raise the new id.
                                    newId = Math.max(newId, Integer.parseInt(other.getId()) + 1);
                                } catch (NumberFormatException e) {
                                }
                            }
                            choice.setId(""+newId);
                            choice.setName(item.getName());
                            choice.setType(item.getType());
                            choice.setColor(item.getColor());
                            // Each item is copied into a list of its own, so editing one choice's
                            // items leaves its duplicate alone; the nesting map is shared, as it
                            // is only ever replaced, never changed in place.
                            List<ChoiceItem> items = new ArrayList<>();
                            for (ChoiceItem source : item.getItems()) {
                                ChoiceItem copy = new ChoiceItem();
                                // Each copy takes the source item's name, price and hidden flag.
                                copy.setName(source.getName());
                                copy.setPrice(source.getPrice());
                                copy.setHide(source.isHide());
                                items.add(copy);
                            }
                            choice.setItems(items);
                            //=============== NESTING =====================
                            choice.setNested(item.getNested());

                            mList.add(choice);
                            // The copy is appended at the end, so no existing position changes and
                            // the stored nestings stay valid.
                            notifyItemInserted(mList.size() - 1);
                        } else {
                            Mtd.toast(R.string.complete_choice_data, mActivity);
                        }
                    }
                });
            }
        });

        //================================== DELETE =====================================
        holder.mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mActivity.getString(R.string.delete_choice);
                // The subtitle names the choice being deleted, or is empty when it has no name.
                String subTitle = item.getName() != null ? item.getName().localized(mActivity) : "";
                String positive = mActivity.getString(R.string.delete);
                String negative = mActivity.getString(R.string.back);

                DialogConfirm.newInstance(title, subTitle, positive, negative, mActivity).show(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Mtd.dismissAlert();
                                // The position is read at confirmation, after any moves since
                                // binding, so the choice on screen is the one removed.
                                int pos = holder.getAbsoluteAdapterPosition();
                                mList.remove(pos);
                                notifyItemRemoved(pos);
                                // Nestings name a choice by its position, so one under the
                                // removed choice goes and one under a later choice moves up with
                                // it; so does a choice armed for nesting.
                                for (int i = 0; i < mList.size(); i++) {
                                    Map<String, String> nested = mList.get(i).getNested();
                                    if(nested != null && nested.size() > 0) {
                                        Map<String, String> map = new HashMap<>();
                                        for (Map.Entry<String, String> entry : nested.entrySet()) {
                                            // Keys are parsed as numbers because nesting stores
                                            // adapter positions as strings; for example, deleting
                                            // position 1 turns {"3":"0"} into {"2":"0"}, and a map
                                            // holding only {"1":"2"} becomes null.
                                            int key = Integer.parseInt(entry.getKey());
                                            if(key != pos) {
                                                map.put(String.valueOf(key > pos ? key - 1 : key), entry.getValue());
                                            }
                                        }
                                        mList.get(i).setNested(map.isEmpty() ? null : map);
                                        // Each choice whose map was rebuilt is rebound, so its
                                        // nest button updates if its last nesting was dropped.
                                        notifyItemChanged(i);
                                    }
                                }
                                // Armed position 4 with position 2 deleted becomes 3; an armed
                                // position equal to the deleted one is cleared, and one below it
                                // is left alone.
                                if(mNestingChoicePosition != null && mNestingChoicePosition >= pos) {
                                    mNestingChoicePosition = mNestingChoicePosition == pos ? null : mNestingChoicePosition - 1;
                                }
                            }
                        }
                );
            }
        });

        //================================== VISIBILITY ===============================
        if(!mList.get(holder.getAbsoluteAdapterPosition()).isHide()) {
            Mtd.adjustButtonView(
                    holder.mTxtVisibility,
                    R.drawable.square_border_pale_yellow,
                    R.color.offeratAccent,
                    mActivity.getString(R.string.close_1),
                    mActivity
            );
        } else {
            Mtd.adjustButtonView(
                    holder.mTxtVisibility,
                    R.drawable.square_violet,
                    R.color.white,
                    mActivity.getString(R.string.open),
                    mActivity
            );
        }
        holder.mTxtVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and the positive button are chosen from the hidden state at tap time,
                // not at bind time.
                int titleRes;
                if(!mList.get(holder.getAbsoluteAdapterPosition()).isHide()) {
                    titleRes = R.string.hide_choice;
                } else {
                    titleRes = R.string.show_choice;
                }
                String title = mActivity.getString(titleRes);

                    String subTitle = item.getName() != null ? item.getName().localized(mActivity) : "";

                int positiveRes;
                if(!mList.get(holder.getAbsoluteAdapterPosition()).isHide()) {
                    positiveRes = R.string.close_1;
                } else {
                    positiveRes = R.string.open;
                }
                String positive = mActivity.getString(positiveRes);

                String negative = mActivity.getString(R.string.back);

                DialogConfirm.newInstance(title, subTitle, positive, negative, mActivity).show(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Mtd.dismissAlert();
                                // The state is read again at confirmation, then flipped, and the
                                // button is restyled directly without rebinding the row.
                                if(!mList.get(holder.getAbsoluteAdapterPosition()).isHide()) {
                                    mList.get(holder.getAbsoluteAdapterPosition()).setHide(true);
                                    Mtd.adjustButtonView(
                                            holder.mTxtVisibility,
                                            R.drawable.square_violet,
                                            R.color.white,
                                            mActivity.getString(R.string.open),
                                            mActivity
                                    );
                                } else {
                                    mList.get(holder.getAbsoluteAdapterPosition()).setHide(false);
                                    Mtd.adjustButtonView(
                                            holder.mTxtVisibility,
                                            R.drawable.square_border_pale_yellow,
                                            R.color.offeratAccent,
                                            mActivity.getString(R.string.close_1),
                                            mActivity
                                    );
                                }
                            }
                        }
                );
            }
        });




    }

    @Override
    public int getItemCount() {
        // One row per choice in the model list.
        return mList.size();
    }

}
