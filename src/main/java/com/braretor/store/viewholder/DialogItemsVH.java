/*
 * Binds the views of a dialog layout that is not itself a RecyclerView row: title, select-all and
 * done texts, a search field, an input field with its layout and floating button, and a list. The
 * constructor also sets the search field's input type and gives the list a vertical linear layout,
 * so the caller only has to attach an adapter.
 */
package com.braretor.store.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.braretor.store.R;

public class DialogItemsVH
{
    public View mItemView;

    public TextView mTxtTitle;
    public TextView mTxtSelectAll;
    public TextView mTxtDone;

    public EditText mEdtSearch;
    public EditText mEdtInput;
    public LinearLayout mLinInput;
    public FloatingActionButton mBtnInput;

    public RecyclerView mRecycler;

    public DialogItemsVH(View view, int inputType)
    {
        mItemView = view;

        mTxtTitle = mItemView.findViewById(R.id.dialogItems_txt_title);
        mTxtSelectAll = mItemView.findViewById(R.id.dialogItems_txt_selectAll);
        mTxtDone = mItemView.findViewById(R.id.dialogItems_txt_done);
        mEdtSearch = mItemView.findViewById(R.id.dialogItems_edt_search);
        // inputType takes android.text.InputType flags and changes only the search field, not
        // mEdtInput.
        mEdtSearch.setInputType(inputType);
        mEdtInput = mItemView.findViewById(R.id.dialogItems_edt_input);
        mLinInput = mItemView.findViewById(R.id.dialogItems_lin_input);
        mBtnInput = mItemView.findViewById(R.id.dialogItems_fab_input);
        mRecycler = mItemView.findViewById(R.id.dialogItems_recycler_items);

        LinearLayoutManager manager = new LinearLayoutManager(mItemView.getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(manager);
        // Fixed size lets the list skip re-measuring itself when adapter contents change, which is
        // only correct while the list's own size does not depend on its items.
        mRecycler.setHasFixedSize(true);
    }
}
