/*
 * Shows the signed-in user's branches and lets each row be starred, edited or deleted in the
 * Firebase Realtime Database under Branch/<uid>/<branchId>. Two lists are kept: mMainList holds
 * every branch given to setMainList, and mList holds the rows on screen; filter copies a
 * name-matching subset of the first into the second. A row tap goes to the BranchesDialogListener,
 * and the edit icon opens a dialog that loads work areas for reassignment and can open a delete
 * confirmation. The star flips before its write completes; a rename, area change or removal
 * reaches the model and lists only after its write succeeds.
 */
package com.braretor.store.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.BranchesDialogListener;
import com.braretor.store.iface.WorkAreaEditListener;
import com.braretor.store.utils.Auth;
import com.braretor.store.viewholder.BranchItemViewHolder;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class BranchesAdapter extends RecyclerView.Adapter<BranchItemViewHolder> {

    /**
     * Root reference used for the favourite writes; the edit and delete writes go through Mtd.db()
     * instead.
     */
    private DatabaseReference mDbRef;
    /**
     * Rows on screen; binding and getItemCount read only this list.
     */
    private List<Branch> mList = new ArrayList<>();
    /**
     * Unfiltered source that filter reads from; it changes only through setMainList or a
     * successful delete.
     */
    private List<Branch> mMainList = new ArrayList<>();
    /**
     * Used for strings, toasts, dialogs and connectivity checks; click handlers return early when
     * it is null.
     */
    private Context mActivity;
    private BranchesDialogListener mListener;
    /**
     * Maps an area id to the text shown in a row's area field.
     */
    private Map<String , String> mMapArea;

    public BranchesAdapter(Map<String, String> mapArea,Context activity, BranchesDialogListener listener) {
        mActivity = activity;
        mDbRef = FirebaseDatabase.getInstance().getReference();
        mListener = listener;
        mMapArea = mapArea;
    }

    @NonNull
    @Override
    public BranchItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            return new BranchItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_branch, parent, false));
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BranchItemViewHolder holder, int position) {

        // Uses the holder's absolute adapter position rather than the position argument. The
        // branch captured here is the object every listener below reads and changes.
        Branch branch = mList.get(holder.getAbsoluteAdapterPosition());

        // The star is set on every bind, filled when fav and outlined otherwise, so a recycled
        // holder never keeps another branch's state.
        if (branch.isFav())
            holder.mImgFav.setImageResource(R.drawable.ic_star_grey_800_18dp);
        else
            holder.mImgFav.setImageResource(R.drawable.ic_star_outline_grey_800_18dp);

        // An empty name is replaced by a generic label only on screen; the model keeps its empty
        // name.
        if (!TextUtils.isEmpty(branch.getName()))
            holder.mTxtName.setText(branch.getName());
        else
            holder.mTxtName.setText(mActivity.getString(R.string.a_branch));

        if (!TextUtils.isEmpty(branch.getAddress()))
            holder.mTxtAddress.setText(branch.getAddress());
        else
            holder.mTxtAddress.setText("");

        // The area is shown only when its id is in mMapArea. For example, area "a1" with a map
        // holding a1 → "North" shows North, while an unknown or empty id blanks the field.
        if (!TextUtils.isEmpty(branch.getArea()) &&
                mMapArea.containsKey(branch.getArea()))
            holder.mTxtArea.setText(mMapArea.get(branch.getArea()));
        else
            holder.mTxtArea.setText("");

        // Favourite toggle: the icon flips at once, only the fav child of Branch/<uid>/<id> is
        // written, and the model's flag changes only when the write succeeds. On failure the icon
        // is put back and a toast shows.
        holder.mImgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These early returns come before any icon change or write, so a tap while offline
                // or on a branch without an id leaves the star as it was.
                if (mActivity == null)
                    return;

                if (!Mtd.isConnected(mActivity)) {
                    Mtd.toast(R.string.check_your_internet_connection, mActivity);
                    return;
                }

                if (TextUtils.isEmpty(branch.getId())) {
                    Mtd.toast(R.string.missid_info, mActivity);
                    return;
                }

                if (branch.isFav()) {

                    holder.mImgFav.setImageResource(R.drawable.ic_star_outline_grey_800_18dp);

                    mDbRef.child("Branch")
                            .child(Auth.uID())
                            .child(branch.getId())
                            .child("fav")
                            .setValue(false)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    // Until this runs, the model still holds the old flag, which
                                    // the next bind uses to draw the star.
                                    branch.setFav(false);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // The write did not take, so the filled star is restored to
                                    // match the model.
                                    holder.mImgFav.setImageResource(R.drawable.ic_star_grey_800_18dp);
                                    Mtd.toast(R.string.failed_delete_branch_from_favs, mActivity);
                                }
                            });

                } else {

                    // Adding to favourites mirrors the removal path above, with the icons and the
                    // written value swapped.
                    holder.mImgFav.setImageResource(R.drawable.ic_star_grey_800_18dp);

                    mDbRef.child("Branch")
                            .child(Auth.uID())
                            .child(branch.getId())
                            .child("fav")
                            .setValue(true)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {

                                    branch.setFav(true);

                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {

                                    // Restores the outline star, since the model still says not
                                    // fav.
                                    holder.mImgFav.setImageResource(R.drawable.ic_star_outline_grey_800_18dp);
                                    Mtd.toast(R.string.failed_add_branch_to_favs, mActivity);

                                }
                            });

                }

            }
        });

        holder.mImgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mActivity == null)
                    return;

                // A pending search can still change mList while the dialog is open, so the dialogs
                // find the branch in mList by itself.
                showEditBranchDialog(branch);

            }
        });

        // A row tap hands the branch to the listener. An unnamed branch is first given a default
        // name on the model itself. Both lists hold this same object, so that name stays in both
        // from then on.
        holder.mLinRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TextUtils.isEmpty(branch.getName()))
                    branch.setName(mActivity.getString(R.string.yala));

                mListener.onBranchItemClickListener(branch);

            }
        });

    }

    /**
     * Builds a non-cancelable dialog to rename the branch and optionally move it to another work
     * area. Work areas are read once from Firebase.work_area_REF into a WorkAreaEditAdapter. That
     * adapter reports the chosen id into newWorkAreaId. Update checks the trimmed name, writes the
     * name and any chosen area in one updateChildren call, then changes the model and redraws.
     * Delete opens the confirmation and passes this dialog along so it can be closed after a
     * successful delete.
     */
    private void showEditBranchDialog(Branch branch) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Not cancelable, so the dialog closes only through Cancel, a successful update or a
        // successful delete.
        builder.setCancelable(false);
        // Inflated with a null root because the AlertDialog supplies the parent.
        View dView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_branch, null);

        ProgressRelativeLayout pRelative = dView.findViewById(R.id.dialogEditBranch_pRelative_workAreas);
        RecyclerView recycler = dView.findViewById(R.id.dialogEditBranch_recycler_workAreas);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.setHasFixedSize(true);

        TextView mTxtUpdate = dView.findViewById(R.id.dialogEditBranch_txt_update);
        TextView mTxtDelete = dView.findViewById(R.id.dialogEditBranch_txt_delete);
        TextView mTxtCancel = dView.findViewById(R.id.dialogEditBranch_txt_cancel);
        EditText mEdtName = dView.findViewById(R.id.dialogEditBranch_edt_name);

        mEdtName.setText(branch.getName());

        // One-element array so the anonymous listener below can reassign the chosen id. The area
        // is written only if this is non-empty when Update is pressed.
        final String[] newWorkAreaId = {Mtd.initString()};

        builder.setView(dView);
        final AlertDialog dialog = builder.create();

        // A single read, not a live listener, so work areas added while the dialog is open do not
        // appear.
        Firebase.work_area_REF
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (Mtd.isThisDsOk(snapshot)) {

                            List<WorkArea> list = new ArrayList<>();

                            for (DataSnapshot ds: snapshot.getChildren())
                            {
                                // A child is kept only if it passes Mtd.isThisDsOk and
                                // Mtd.isThisWorkAreaOk and has a non-empty key; that key becomes
                                // the work area's id.
                                if (Mtd.isThisDsOk(ds))
                                {
                                    WorkArea workArea = ds.getValue(WorkArea.class);

                                    String key = ds.getKey();

                                    if (Mtd.isThisWorkAreaOk(workArea) && !TextUtils.isEmpty(key))
                                    {
                                        workArea.setId(key);
                                        list.add(workArea);
                                    }
                                }
                            }

                            // With no usable areas a toast shows and the recycler stays empty, but
                            // renaming and deleting still work.
                            if (list.size() <= 0)
                            {
                                Mtd.toast(R.string.no_work_areas_yet, mActivity);
                                return;
                            }

                            // Reverses the order in which the snapshot's children arrived, so the
                            // last child is listed first.
                            Collections.reverse(list);

                            WorkAreaEditAdapter adapter = new WorkAreaEditAdapter(list,
                                    recycler, pRelative, mActivity, new WorkAreaEditListener() {
                                @Override
                                public void onChangedListener(String id) {

                                    // An empty id from the work area adapter clears the choice, so
                                    // Update then leaves the branch's area as it is.
                                    if (TextUtils.isEmpty(id))
                                        newWorkAreaId[0] = Mtd.initString();
                                    else
                                        newWorkAreaId[0] = id;

                                }
                            });

                            recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } else {
                            Mtd.toast(R.string.no_work_areas_yet, mActivity);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // On a cancelled read only a toast shows; the dialog stays open for
                        // renaming.
                        Mtd.toast(R.string.error_while_handling_data, mActivity);
                    }
                });

        mTxtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mActivity == null)
                    return;

                if (!Mtd.isConnected(mActivity)) {
                    Mtd.toast(R.string.check_your_internet_connection, mActivity);
                    return;
                }

                if (TextUtils.isEmpty(branch.getId())) {
                    Mtd.toast(R.string.missid_info, mActivity);
                    return;
                }

                String sName = "";

                // The name is trimmed, so input of only spaces counts as not entered. The trimmed
                // length must then lie within Cst.STORE_NAME_MIN_LENGTH and
                // Cst.STORE_NAME_MAX_LENGTH, both bounds included.
                if (mEdtName.getText() != null &&
                        !TextUtils.isEmpty(mEdtName.getText().toString()) && !TextUtils.isEmpty(mEdtName.getText().toString().trim()))
                    sName = mEdtName.getText().toString().trim();

                if (TextUtils.isEmpty(sName))
                {
                    Mtd.toast(R.string.branch_name_not_entered, mActivity);
                    return;
                }

                if (sName.length() < Cst.STORE_NAME_MIN_LENGTH)
                {
                    Mtd.toast(R.string.store_name_must_not_be_less_than_2_chars, mActivity);
                    return;
                }

                if (sName.length() > Cst.STORE_NAME_MAX_LENGTH)
                {
                    Mtd.toast(R.string.store_name_must_not_be_more_than_30_chars, mActivity);
                    return;
                }

                // Loading shows before the write and is dismissed in both callbacks.
                Mtd.showLoading(mActivity);

                // Paths are relative to the database root. updateChildren writes them together, so
                // the name and area both change or neither does.
                Map<String, Object> map = new HashMap<>();
                map.put("Branch/" + Auth.uID() + "/" + branch.getId() + "/name", sName);
                if (!TextUtils.isEmpty(newWorkAreaId[0]))
                    map.put("Branch/" + Auth.uID() + "/" + branch.getId() + "/area", newWorkAreaId[0]);

                // Effectively final copy of the name, needed to use it in the success callback.
                String finalSName = sName;
                Mtd.db()
                        .updateChildren(map)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {

                                Mtd.dismissLoading();

                                Mtd.toast(R.string.branch_updated_successfully, mActivity);

                                // The model changes only after the write succeeds. A failure
                                // leaves the model as it was and the dialog open for another try.
                                branch.setName(finalSName);
                                if (!TextUtils.isEmpty(newWorkAreaId[0]))
                                    branch.setArea(newWorkAreaId[0]);

                                // The full list holds this same branch object, so it shows the
                                // edit too; the shown list may have been filtered again meanwhile.
                                int shown = mList.indexOf(branch);
                                if (shown >= 0)
                                    mList.set(shown, branch);

                                notifyDataSetChanged();

                                // Closed only on success; on failure the entered text stays in the
                                // dialog.
                                dialog.dismiss();

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                Mtd.dismissLoading();
                                Mtd.toast(R.string.failed_update, mActivity);

                            }
                        });

            }
        });

        mTxtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        // Delete opens a second dialog over this one; the edit dialog is closed only if the delete
        // succeeds.
        mTxtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDeleteBranchDialog(branch, dialog);

            }
        });

        dialog.show();

    }

    /**
     * Asks for confirmation, then removes the whole Branch/<uid>/<id> node. On success the branch
     * leaves both lists and the parent edit dialog closes too.
     */
    private void showDeleteBranchDialog(Branch branch, AlertDialog dialogEdit) {

        String sName = Mtd.initString();

        // The confirmation message falls back to a no-name label when the branch has no name.
        if (TextUtils.isEmpty(branch.getName()))
            sName = mActivity.getString(R.string.no_name);
        else
            sName = branch.getName();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.delete_branch);
        builder.setMessage(mActivity.getString(R.string.delete_branch_message) + " ( " + sName + " ) ?");
        builder.setIcon(R.drawable.remove_location_color_512px);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (mActivity == null)
                    return;

                if (!Mtd.isConnected(mActivity)) {
                    Mtd.toast(R.string.check_your_internet_connection, mActivity);
                    return;
                }

                if (TextUtils.isEmpty(branch.getId())) {
                    Mtd.toast(R.string.missid_info, mActivity);
                    return;
                }

                Mtd.showLoading(mActivity);

                Map<String, Object> map = new HashMap<>();
                // A null value in updateChildren deletes the node at that path, along with all of
                // the branch's children.
                map.put("Branch/" + Auth.uID() + "/" + branch.getId(), null);

                Mtd.db()
                        .updateChildren(map)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {

                                Mtd.dismissLoading();
                                Mtd.toast(R.string.branch_deleted_successfully, mActivity);

                                // The branch is removed by itself, as the shown list may have
                                // been filtered again since the click.
                                mList.remove(branch);
                                try {
                                    mMainList.remove(branch);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                notifyDataSetChanged();

                                // Closes the edit dialog; the confirmation dialog itself is
                                // dismissed by its own button press.
                                dialogEdit.dismiss();

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                                Mtd.dismissLoading();
                                Mtd.toast(R.string.failed_delete_branch, mActivity);

                            }
                        });

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling only dismisses the loading indicator; the edit dialog stays open.
                Mtd.dismissLoading();
            }
        });

        builder.show();

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Copies the contents of list into mList, so the argument can be mMainList itself without
     * later changes to one affecting the other.
     */
    public void setList(List<Branch> list) {

        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();

    }

    /**
     * Stores a copy for filtering but neither changes the rows on screen nor notifies; call
     * setList or filter afterwards to show it.
     */
    public void setMainList(List<Branch> list) {
        mMainList.clear();
        mMainList.addAll(list);
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip any notify call.
     */
    public List<Branch> getListMain() {
        return mMainList;
    }

    public List<Branch> getList() {
        return mList;
    }

    /**
     * Needs API 24 for streams, and text must be non-null. Empty text shows every branch;
     * otherwise the match is a case-sensitive substring of the name. For example, "Ma" keeps "Main
     * St" but not "main" or an unnamed branch.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void filter(String text) {
        if (text.isEmpty()) {
            setList(getListMain());
        } else {
            setList(getListMain().stream()
                    .filter(i -> i.getName() != null && i.getName().contains(text))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Clears the rows without notifying, so the caller must notify the adapter afterwards.
     */
    public void clearListShow() {
        mList.clear();
    }
}
