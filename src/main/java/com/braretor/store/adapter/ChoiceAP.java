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
 * Editable list of product choices; every edit in a row is written straight back into mList, which
 * is the data the caller reads.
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
        this.mActivity = activity;
    }



    //=============================================== OVERRIDE ========================================
    @NonNull
    @Override
    public ItemChoiceSupplyVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemChoiceSupplyVH(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_choice_supply, parent, false
        ));
    }

    @Override
    public void onBindViewHolder(final @NonNull ItemChoiceSupplyVH holder, int position) {
        // The adapter position is read again inside every listener, not the captured item, because
        // rows can shift after inserts and removals.
        final Choice item = mList.get(holder.getAbsoluteAdapterPosition());


        //========================= NAME =============================
        if(item.getName() != null) {
            holder.mTxtName.setText(
                    item.getName().localized(mActivity)
            );
        }

        //========================== MAX SELECT =====================
        String maxSelect = item.getMaxSelect();
        holder.mEdtMaxSelect.setVisibility(
                "multi".equals(item.getType()) ? View.VISIBLE : View.GONE
        );
        holder.mEdtMaxSelect.setText(
                TextUtils.isEmpty(maxSelect) ? "" : maxSelect
        );
        // A new watcher is added on every bind and none is removed, so a recycled EditText can end
        // up with several watchers writing to whichever position it holds now.
        holder.mEdtMaxSelect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value is kept as trimmed text; nothing checks that it is a number.
                mList.get(holder.getAbsoluteAdapterPosition())
                        .setMaxSelect(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //========================== TYPE ===========================
        if(!TextUtils.isEmpty(item.getType())) {
            if(item.getType().equals("single")) {
                holder.mRgType.check(R.id.itemChoiceSupply_radioButton_single);
            } else if(item.getType().equals("multi")) {
                holder.mRgType.check(R.id.itemChoiceSupply_radioButton_multi);
            }
        }

        //========================= ITEMS ============================
        final ChoiceItemAP itemsAP = new ChoiceItemAP(
                mActivity,
                new ChoiceItemAP.UpdateListener() {
                    // Writes edits of a sub-item back into this choice's item list at the same
                    // index, so the two lists have to stay the same length.
                    @Override
                    public void onListen(int position, ChoiceItem newData) {
                        mList.get(holder.getAbsoluteAdapterPosition())
                                .getItems().set(position, newData);
                    }
                },
                new ChoiceItemAP.NestListener() {
                    @Override
                    public void onListen(int intId) {
                        // Nesting needs an armed choice, a target in a different choice, and a
                        // target of type "single"; a target with no type is ignored without a
                        // message.
                        if(mNestingChoicePosition != null) {
                            if(mNestingChoicePosition != holder.getAbsoluteAdapterPosition()) {
                                if(item.getType() != null) {
                                    if(item.getType().equals("single")) {
                                        // The stored map has one entry, from the target choice's
                                        // adapter position to the item's intId, so it only remains
                                        // correct while choice order does not change.
                                        int key = holder.getAbsoluteAdapterPosition();
                                        Map<String, String> map = new HashMap<>();
                                        map.put(String.valueOf(key), String.valueOf(intId));
                                        // setNested replaces any earlier nesting on the armed
                                        // choice rather than adding to it.
                                        mList.get(mNestingChoicePosition).setNested(map);
                                        notifyItemChanged(mNestingChoicePosition);
                                        mNestingChoicePosition = null;
                                    } else {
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
        // The items list is copied into the sub-adapter, so the mirroring in the update listener
        // is what keeps the two in step.
        if(item.getItems() != null) {
            itemsAP.mList.addAll(item.getItems());
            itemsAP.notifyDataSetChanged();
        } else {
            // A choice with no items gets one blank item, added both to the view and to the model
            // so that indices match.
            itemsAP.mList.add(new ChoiceItem());
            itemsAP.notifyItemInserted(
                    itemsAP.mList.size() - 1
            );

            if(mList.get(holder.getAbsoluteAdapterPosition()).getItems() == null) {
                mList.get(holder.getAbsoluteAdapterPosition()).setItems(new ArrayList<>());
            }
            mList.get(holder.getAbsoluteAdapterPosition()).getItems().add(new ChoiceItem());
        }

        //=================================== ADD ITEM ======================================
        holder.mImgAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each added item goes into both lists so that index-based updates from
                // ChoiceItemAP still point at the right model entry.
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
        holder.mTxtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed name is copied into both slots of the Localizable.
                String name = s.toString().trim();
                mList.get(holder.getAbsoluteAdapterPosition())
                        .setName(new Localizable(name, name));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The type is changed only through the radio group; clearing the check leaves the old type
        // in place.
        holder.mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.itemChoiceSupply_radioButton_single) {
                    mList.get(holder.getAbsoluteAdapterPosition()).setType("single");
                } else if(checkedId == R.id.itemChoiceSupply_radioButton_multi) {
                    mList.get(holder.getAbsoluteAdapterPosition()).setType("multi");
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
                        // Arms nesting and marks the button red; the nest itself is completed when
                        // an item in another single choice is tapped.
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
        holder.mTxtNest.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press removes nesting; returning false lets normal click handling go
                // ahead as well.
                mList.get(holder.getAbsoluteAdapterPosition()).setNested(null);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
                return false;
            }
        });

        //===================================== DUPLICATE ======================================
        holder.mTxtDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm.newInstance(
                        mActivity.getString(R.string.duplicate_choice),
                        item.getName().localized(mActivity),
                        mActivity.getString(R.string.duplicate),
                        mActivity.getString(R.string.back),
                        mActivity
                ).show(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mtd.dismissAlert();
                        if(item != null && item.getName() != null
                                && item.getType() != null && item.getItems() != null) {
                            Choice choice = new Choice();
                            // The new id is the list size before the add, so for example with 3
                            // choices the copy gets id "3"; it can repeat an id if earlier choices
                            // were removed.
                            choice.setId(""+mList.size());
                            choice.setName(item.getName());
                            choice.setType(item.getType());
                            choice.setColor(item.getColor());
                            // Items and nesting are shared by reference, not copied, so editing
                            // one choice's items list can change its duplicate as well.
                            choice.setItems(item.getItems());
                            //=============== NESTING =====================
                            choice.setNested(item.getNested());

                            mList.add(choice);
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
                int txtTitle;
                txtTitle = R.string.delete_choice;
                String title = mActivity.getString(txtTitle);
                String subTitle = item.getName().localized(mActivity);
                String btn1 = mActivity.getString(R.string.delete);
                String btn2 = mActivity.getString(R.string.back);

                DialogConfirm.newInstance(title, subTitle, btn1, btn2, mActivity).show(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Mtd.dismissAlert();
                                // The position is read when the dialog is confirmed, not when the
                                // row was bound, so the right row is removed even after earlier
                                // rows were deleted.
                                int pos = holder.getAbsoluteAdapterPosition();
                                mList.remove(pos);
                                notifyItemRemoved(pos);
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
                int titleRes;
                if(!mList.get(holder.getAbsoluteAdapterPosition()).isHide()) {
                    titleRes = R.string.hide_choice;
                } else {
                    titleRes = R.string.show_choice;
                }
                String title = mActivity.getString(titleRes);

                    String subTitle = item.getName().localized(mActivity);

                int btn1Txt;
                if(!mList.get(holder.getAbsoluteAdapterPosition()).isHide()) {
                    btn1Txt = R.string.close_1;
                } else {
                    btn1Txt = R.string.open;
                }
                String btn1 = mActivity.getString(btn1Txt);

                String btn2 = mActivity.getString(R.string.back);

                DialogConfirm.newInstance(title, subTitle, btn1, btn2, mActivity).show(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Mtd.dismissAlert();
                                // The hidden state is checked again at confirm time and then
                                // flipped, so the button always matches the model.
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
        return mList.size();
    }

}
