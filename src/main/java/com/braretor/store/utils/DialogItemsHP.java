/*
 * Shows a pick list of ItemModel entries in a dialog, with search filtering, optional
 * multi-select, optional select-all and an optional free-text input row, and reports the result
 * through Listener. run() builds a fresh dialog on each call: it inflates the given layout, wraps
 * it in DialogItemsVH, wires an ItemsAdapter and all click and text listeners, then passes the
 * builder to Mtd.showAlert. A single pick, the Done button and the input button all close the
 * dialog through Mtd.dismissAlert before calling the listener. Choices always arrive as lists of
 * item ids.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.braretor.store.R;
import com.braretor.store.adapter.ItemsAdapter;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.IFaceString;
import com.braretor.store.localmodel.ItemModel;
import com.braretor.store.viewholder.DialogItemsVH;

import java.util.ArrayList;
import java.util.List;

public class DialogItemsHP {

    private List<ItemModel> mListItems;
    private List<String> mListSelected;
    private DialogItemsVH mHolder;
    private int mLayout;
    private int mKeyboardType;
    private String mTitle;
    private String mNewDriverId;
    private Activity mActivity;
    private Listener mListener;
    private View mView;
    private boolean mIsMulti;
    private boolean mIsSearchable;
    private boolean mIsAll;
    private boolean mIsInput;

    /**
     * onSelected receives item ids, as a one-element list for a single pick. onInput receives text
     * from the input row that is already trimmed and never empty.
     */
    public interface Listener {
        void onSelected(List<String> list);

        void onInput(String text);
    }

    public DialogItemsHP(List<ItemModel> listItems, String title, Activity activity, boolean isMulti,
                         boolean isAll, boolean isSearchable, List<String> listSelected,
                         int keyboardType, int layout, boolean isInput, Listener listener) {
        mActivity = activity;
        mListItems = listItems;
        mTitle = title;
        mListener = listener;
        mIsMulti = isMulti;
        mIsSearchable = isSearchable;
        mIsAll = isAll;
        mListSelected = listSelected;
        mKeyboardType = keyboardType;
        mLayout = layout;
        mIsInput = isInput;
    }

    public void run() {
        mView = LayoutInflater.from(mActivity).inflate(mLayout, null);
        mHolder = new DialogItemsVH(mView, mKeyboardType);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(true);
        builder.setView(mView);

        mHolder.mEdtSearch.setVisibility(mIsSearchable ? View.VISIBLE : View.GONE);

        if (mIsInput) {
            mHolder.mLinInput.setVisibility(View.VISIBLE);

            mHolder.mBtnInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Text is trimmed first, so whitespace-only input such as "  " becomes "" and
                    // is ignored, which leaves the dialog open.
                    String txt = mHolder.mEdtInput.getText().toString().trim();
                    if (TextUtils.isEmpty(txt)) {
                        return;
                    }
                    Mtd.dismissAlert();
                    mListener.onInput(txt);
                }
            });
        }

        if (!TextUtils.isEmpty(mTitle)) {
            mHolder.mTxtTitle.setText(mTitle);
            mHolder.mTxtTitle.setVisibility(View.VISIBLE);
        } else {
            mHolder.mTxtTitle.setVisibility(View.GONE);
        }

        // The adapter gets mIsMulti and mListSelected, which may be null. Each id passed to
        // onAction is wrapped in a one-element list, so a single pick reports through the same
        // onSelected call that multi-select uses.
        ItemsAdapter adapter = new ItemsAdapter(mListItems, mActivity, mIsMulti, mListSelected, new IFaceString() {
            @Override
            public void onAction(String id) {
                List<String> list = new ArrayList<>();
                list.add(id);

                Mtd.dismissAlert();
                mListener.onSelected(list);
            }

            @Override
            public void onError() {
            }
        });
        mHolder.mRecycler.setAdapter(adapter);

        if (mIsAll) {
            if (Auth.uID().equals("HkwPcz1xiwapVIpbaR04UZeIDtP2") ||
                    Auth.uID().equals("tiQG1f1MoSabz44m9SZvifIqiUy1")) {
                // Select-all is only offered to these two accounts.

                mHolder.mTxtSelectAll.setVisibility(View.VISIBLE);
                mHolder.mTxtSelectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> list = new ArrayList<>();
                        // Ids come from getMainList(), which the search below never replaces, so
                        // select-all covers every item even while a query is narrowing the
                        // display.
                        for (ItemModel m : adapter.getMainList()) {
                            list.add(m.getId());
                        }
                        mListener.onSelected(list);
                    }
                });
            }
        } else {
            // When mIsAll is true but the account does not match, nothing here changes the
            // select-all view, so it keeps its layout default.
            mHolder.mTxtSelectAll.setVisibility(View.GONE);
        }

        mHolder.mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Filtering always starts from getMainList(), the full source list, while setList
                // changes only what is displayed. This lets a shorter query widen the results
                // again.
                List<ItemModel> mainList = adapter.getMainList();
                if (s.length() == 0) { // search is empty
                    // Clearing the text restores the full list. If mainList is null or empty,
                    // nothing is reset.
                    if (mainList != null && mainList.size() > 0) {
                        adapter.setList(mainList);
                        adapter.notifyDataSetChanged();
                    }
                } else { // search is not empty
                    // Matching is a case-insensitive substring test; for example, the query "pi"
                    // matches the title "Pizza". A query made only of spaces trims to empty and
                    // returns, which leaves the previous results on screen.
                    String query = s.toString().trim().toLowerCase();
                    if (TextUtils.isEmpty(query)) {
                        return;
                    }
                    // search for anything that matches the string in the list
                    List<ItemModel> searchList = new ArrayList<>();
                    for (int index = 0; index < mainList.size(); index++) {
                        ItemModel model = mainList.get(index);
                        // An item whose title lookup throws is logged and skipped, so it does not
                        // abort the filter for the other items.
                        try {
                            if (model.getTitle().toLowerCase().trim().contains(query)) {
                                searchList.add(model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.setList(searchList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        if (mIsMulti) {
            mHolder.mTxtDone.setVisibility(View.VISIBLE);
            mHolder.mTxtDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the selection is checked, so an empty selection
                    // shows its toast after the dialog is already gone. Otherwise the adapter's
                    // multi-selection list is passed on unchanged.
                    Mtd.dismissAlert();
                    if (adapter.getListMulti() != null && adapter.getListMulti().size() > 0) {
                        mListener.onSelected(adapter.getListMulti());
                    } else {
                        Mtd.toast(R.string.you_did_not_select_any_items, mActivity);
                    }
                }
            });
        } else {
            mHolder.mTxtDone.setVisibility(View.GONE);
        }
        Mtd.showAlert(builder);
    }
}
