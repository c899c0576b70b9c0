/*
 * Shows a full-screen, cancelable dialog that lists the current store's Offerat restaurants with
 * status open or busy, and a search box that filters them by name. The adapter keeps two lists:
 * mMainList holds every loaded restaurant and mShowList holds the ones on screen. The text watcher
 * rebuilds mShowList from mMainList, and the load callback fills both. The dialog is shown only
 * from the load callback, after the data or the empty message is in place.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.adapter.OfferatRestaurantsStatusAP;
import com.braretor.store.fbmodel.OfferatRestaurant;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class OfferatRestaurantsStatusHP {

    private Activity mActivity ;

    public OfferatRestaurantsStatusHP(Activity activity){
        this.mActivity = activity ;
    }

    /**
     * Each call builds a new dialog, adapter and watcher and starts a new load.
     */
    public void run(){

        // building dialog
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity, R.style.DialogFullScreen);
        mBuilder.setCancelable(true);
        // setup view
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.sheet_meals, null);
        // The sheet_meals layout is reused here; its title is replaced and its category text
        // hidden.
        mBuilder.setView(rootView);

        ProgressRelativeLayout root = rootView.findViewById(R.id.sheetMeals_pRelative_meal);
        TextView mTxtTitle = rootView.findViewById(R.id.sheetMeals_txt_title);
        TextView mTxtCategory = rootView.findViewById(R.id.sheetMeals_txt_category);
        TextView mTxtBack = rootView.findViewById(R.id.sheetMeals_txt_back);

        mTxtTitle.setText(R.string.open_close_your_restaurants_in_offerat);
        mTxtCategory.setVisibility(View.GONE);

        RecyclerView mRecycler = rootView.findViewById(R.id.sheetMeals_recycler_meals);
        mRecycler.setHasFixedSize(true);

        LinearLayoutManager mGLayoutmanager = new LinearLayoutManager(mActivity);
        mGLayoutmanager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(mGLayoutmanager);

        // create dialog
        AlertDialog mDialog = mBuilder.create();

        mTxtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // dialog display adapter
        OfferatRestaurantsStatusAP adapter = new OfferatRestaurantsStatusAP(mActivity);
        mRecycler.setAdapter(adapter);

        EditText mEditText = rootView.findViewById(R.id.sheetMeals_edt_search);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Input is trimmed and lower-cased, so " Gri " becomes "gri", which matches a
                // localized name such as "Green Grill" once that is lower-cased.
                String userInput = charSequence.toString().trim().toLowerCase() ;

                if (userInput.length() == 0 ){ // empty search...

                    // An empty search restores the full list, but only when mMainList has items;
                    // otherwise the shown list is left as it is.
                    if(adapter.mMainList != null && adapter.mMainList.size() > 0){
                        adapter.mShowList.clear();
                        adapter.mShowList.addAll( adapter.mMainList);
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    List<OfferatRestaurant> restaurantsShowList = new ArrayList<>() ;

                    for(int j = 0 ; j < adapter.mMainList.size() ; j++){

                        OfferatRestaurant fbOfferatRestaurant = adapter.mMainList.get(j) ;

                        // An item whose name lookup or localization throws is left out of the
                        // results, and the search continues.
                        try{

                            boolean isContain = fbOfferatRestaurant.getName()
                                    .localized(mActivity)
                                    .toLowerCase()
                                    .trim()
                                    .contains(userInput) ;

                            if(isContain){

                                restaurantsShowList.add(fbOfferatRestaurant) ;

                            }
                        }catch (Exception e){
                        }
                    }

                    // Results replace the shown list in place. Searching never changes mMainList,
                    // so clearing the search brings every restaurant back.
                    adapter.mShowList.clear();
                    adapter.mShowList.addAll(restaurantsShowList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // load the current store's open or busy restaurants
        OfferatRestaurant.Database.getOfferatRestaurantsFor(Auth.uID(), new OfferatRestaurant.Listener() {
            @Override
            public void onListener(List<OfferatRestaurant> list) {

                if(list.size() > 0){

                    List<OfferatRestaurant> newList = new ArrayList<>() ;

                    for(OfferatRestaurant offeratRestaurant : list){

                        // Any status other than "open" or "busy" is left out; if none match, the
                        // content view is still shown with an empty list.
                        final boolean foundMatched = offeratRestaurant.getStatus().equals("open") || offeratRestaurant.getStatus().equals("busy") ;

                        if(foundMatched) newList.add(offeratRestaurant) ;

                    }
                    adapter.mMainList.clear();
                    adapter.mMainList.addAll(newList);

                    adapter.mShowList.clear();
                    adapter.mShowList.addAll(adapter.mMainList);

                    adapter.notifyDataSetChanged();


                    root.showContent();

                }else{
                    // An empty load result shows the empty message instead of the list.
                    root.showEmpty(null, null , mActivity.getString(R.string.no_offerat_restaurants_for_you));
                }

                // Reached from both branches, so the dialog appears only after this callback runs.
                mDialog.show();
            }
        });


    }
}
