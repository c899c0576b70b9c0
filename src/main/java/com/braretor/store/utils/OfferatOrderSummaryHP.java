/*
 * Fills an order summary screen in the activity from amounts given as strings: order sum,
 * delivery, tax, subtotal, the payment split and the Offerat commission. The constructor stores
 * the values. initUI then looks up the views and gives both recyclers vertical layout managers,
 * and showDetails writes the texts and visibilities. Within showDetails the commission step runs
 * last, because when the commission has been taken it overwrites the restaurant payment line with
 * the order sum minus the commission.
 */
package com.braretor.store.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.adapter.AppliedOffersAP;
import com.braretor.store.fbmodel.AppliedOffer;
import com.braretor.store.fbmodel.CartItem;

import java.util.List;

public class OfferatOrderSummaryHP {

    private Activity mActivity;
    private final List<CartItem> mItems;
    /**
     * offeratCommission is the commission amount as a string; it is shown only when
     * offeratHasTakenCommission is non-null.
     */
    private String mOrderSum, offeratCommission;
    private String mDeliveryFees;
    private String mSubTotal;
    private String mTotalWithDiscount;
    private String mRestaurantPayment;
    private String mDriverPayment;
    private String sumBeforeDiscount;
    private String taxAmount, taxPercentage;
    /**
     * Three states: null hides the commission block, true shows it as taken and lowers the
     * restaurant payment, and false shows it as not taken.
     */
    private Boolean offeratHasTakenCommission;
    private AppliedOffersAP mAdapterAppliedOffers;
    private TextView mTxtPriceOrder, mTxtPriceDelivery,
            mTxtSubTotal, mTxtPriceBeforeDiscount, mTxtTotalWithDiscount,
            txtTaxAmountTitle, txtTaxAmount, txtTaxPercentage, txtTaxPercentageTitle,
            txtCommissionValue, txtCommissionDescription ;
    private RecyclerView mRecycler, mRecyclerOffers;
    private LinearLayout mLinPayments, mLinDiscount  ,
            lnOrderPriceBeforeDiscount,
            linCommission  ;
    private List<AppliedOffer> mAppliedOffers;
    private TextView mTxtRestaurantPayment, mTxtDriverPayment, mTxtCustomerPayment ;

    /**
     * The amounts arrive as strings. A null sum before discount hides its row, and a null or
     * unparsable tax percentage hides the tax rows.
     */
    public OfferatOrderSummaryHP(String orderSum, String deliveryFees,
                                 String subTotal, List<AppliedOffer> appliedOffers, String totalWithDiscount,
                                 List<CartItem> items, String restaurantPayment, String driverPayment,
                                 String sumBeforeDiscount,
                                 String taxPercentage,
                                 String taxAmount,
                                 Boolean offeratHasTakenCommission,
                                 String offeratCommission,
                                 Activity activity) {

        // Every argument is stored as given; amounts are parsed only while the views are filled.
        this.mActivity = activity;
        this.mRestaurantPayment = restaurantPayment;
        this.mDriverPayment = driverPayment;
        this.mOrderSum = orderSum;
        this.mDeliveryFees = deliveryFees;
        this.mSubTotal = subTotal;
        this.mAppliedOffers = appliedOffers;
        this.mTotalWithDiscount = totalWithDiscount;
        this.sumBeforeDiscount = sumBeforeDiscount;
        this.mItems = items;
        this.taxPercentage = taxPercentage ;
        this.taxAmount = taxAmount ;
        this.offeratHasTakenCommission = offeratHasTakenCommission ;
        this.offeratCommission = offeratCommission ;
        // initUI must run first, since showDetails writes to the views it looks up.
        initUI();
        showDetails();
    }

    private void initUI() {

        mLinPayments = mActivity.findViewById(R.id.avTrackOrder_lin_payments);
        mTxtRestaurantPayment = mActivity.findViewById(R.id.avTrackOrder_txt_restaurantPayment);
        mTxtCustomerPayment = mActivity.findViewById(R.id.avTrackOrder_txt_customerPayment);
        mTxtDriverPayment = mActivity.findViewById(R.id.avTrackOrder_txt_driverPayment);

        mTxtPriceOrder = mActivity.findViewById(R.id.ltOfferatOrderSummary_txt_priceOrder);
        mTxtPriceDelivery = mActivity.findViewById(R.id.ltOfferatOrderSummary_txt_priceDelivery);
        mTxtSubTotal = mActivity.findViewById(R.id.ltOfferatOrderSummary_txt_subTotal);


        mRecycler = mActivity.findViewById(R.id.ltOfferatOrderSummary_recycler_items);
        mRecycler.setHasFixedSize(true);
        LinearLayoutManager recyclerLM = new LinearLayoutManager(mActivity);
        recyclerLM.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(recyclerLM);

        mLinDiscount = mActivity.findViewById(R.id.ltOfferatOrderSummary_lin_discount);
        // The discount block starts hidden, and nothing in this class makes it visible again.
        mLinDiscount.setVisibility(View.GONE);

        mRecyclerOffers = mActivity.findViewById(R.id.ltOfferatOrderSummary_recycler_offers);
        mRecyclerOffers.setHasFixedSize(true);
        LinearLayoutManager offersLM = new LinearLayoutManager(mActivity);
        offersLM.setOrientation(RecyclerView.VERTICAL);
        mRecyclerOffers.setLayoutManager(offersLM);

        mTxtTotalWithDiscount = mActivity.findViewById(R.id.ltOfferatOrderSummary_txt_totalWithDiscount);
        mTxtPriceBeforeDiscount = mActivity.findViewById(R.id.txt_price_before_discount);


        lnOrderPriceBeforeDiscount = mActivity.findViewById(R.id.ln_order_price_before_discount);

        txtTaxPercentageTitle = mActivity.findViewById(R.id.txtTaxPercentageTitle) ;
        txtTaxPercentage = mActivity.findViewById(R.id.txtTaxPercentage) ;
        txtTaxAmountTitle = mActivity.findViewById(R.id.txtTaxAmountTitle) ;
        txtTaxAmount = mActivity.findViewById(R.id.txtTaxAmount) ;

        linCommission = mActivity.findViewById(R.id.lin_commission) ;

        txtCommissionValue = mActivity.findViewById(R.id.txt_commission_value) ;
        txtCommissionDescription = mActivity.findViewById(R.id.txt_commission_description) ;
    }

    private void showDetails() {

        // Any exception skips everything after it without any message.
        try{

            // Hidden for a null or blank value or exactly "0". A value like "0.0" still shows the
            // row.
            if(sumBeforeDiscount != null && !sumBeforeDiscount.isBlank() && !sumBeforeDiscount.equals("0"))
                lnOrderPriceBeforeDiscount.setVisibility(View.VISIBLE);
            else lnOrderPriceBeforeDiscount.setVisibility(View.GONE);

            // The old price is set even when its row is hidden, and it is drawn struck through.
            mTxtPriceBeforeDiscount.setText(sumBeforeDiscount);
            mTxtPriceBeforeDiscount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            mTxtPriceOrder.setText(mOrderSum);
            mTxtPriceDelivery.setText(mDeliveryFees);

            // Tax rows appear only for a rate above zero, so "0", negative and unparsable rates
            // hide all four tax views.
            if(Utils.stringToDouble(taxPercentage) > 0) {
                // The percentage text is the raw string with " % " in front, so "16" becomes " %
                // 16"; the tax amount is shown as given.
                txtTaxPercentage.setText(" % " + taxPercentage);
                txtTaxAmount.setText(taxAmount);
                handelTaxViewVisibility(View.VISIBLE);

            }else{
                handelTaxViewVisibility(View.GONE);
            }

            // The subtotal is formatted by MoneyHP.strToStr and followed by the currency string,
            // with no visibility check.
            mTxtSubTotal.setText("" + MoneyHP.strToStr(mSubTotal) + " " + mActivity.getString(R.string.jod));

            // TextUtils.isEmpty treats both null and "" as empty, so all three payment values must
            // be present for the block to show. mRestaurantPayment only controls whether the block
            // appears; the restaurant line itself shows the order sum.
            if(!TextUtils.isEmpty(mRestaurantPayment)
                    && !TextUtils.isEmpty(mDriverPayment)
                    && !TextUtils.isEmpty(mTotalWithDiscount)){
                mLinPayments.setVisibility(View.VISIBLE);
                mTxtRestaurantPayment.setText(mOrderSum + " " + mActivity.getString(R.string.jod));
                mTxtDriverPayment.setText(mDriverPayment +" "+ mActivity.getString(R.string.jod));
                mTxtCustomerPayment.setText(mTotalWithDiscount + " " + mActivity.getString(R.string.jod));
            }else{
                mLinPayments.setVisibility(View.GONE);
            }


            // Runs after the payments block so that its restaurant payment text replaces the one
            // set above.
            handelCommissionUI() ;
        }catch (Exception e){
        }

    }

    /**
     * Titles and values change together, so a tax label never shows without its value.
     */
    private void handelTaxViewVisibility(int visibility) {

        txtTaxAmount.setVisibility(visibility);
        txtTaxPercentage.setVisibility(visibility);
        txtTaxPercentageTitle.setVisibility(visibility);
        txtTaxAmountTitle.setVisibility(visibility);

    }

    private void handelCommissionUI() {

        // null means there is no commission information, so the block is hidden and its texts are
        // cleared.
        if( offeratHasTakenCommission == null ) {

            linCommission.setVisibility(View.GONE);
            txtCommissionDescription.setText("");
            txtCommissionValue.setText("");

        } else {

            linCommission.setVisibility(View.VISIBLE);

            // A null commission leaves the value text as it was, but the description below is
            // still set.
            if(offeratCommission != null)
                txtCommissionValue.setText(MoneyHP.strToStr(offeratCommission) + " " + mActivity.getString(R.string.jod));

            if(offeratHasTakenCommission)
                txtCommissionDescription.setText(R.string.commission_has_taken);
            else txtCommissionDescription.setText(R.string.commission_not_taken);

            handelTotalPriceAfterCommission() ;

        }

    }

    private void handelTotalPriceAfterCommission() {

        // Called only from the non-null branch of handelCommissionUI, so unboxing the flag here
        // cannot meet null.
        if(offeratHasTakenCommission) {

            double commission = Utils.stringToDouble(offeratCommission) ;
            double orderSum = Utils.stringToDouble(mOrderSum) ;
            // Example: order sum "10" and commission "1.5" give 8.5, which becomes "8.5" before
            // MoneyHP.strToStr formats it. The line is written even when the payments block is
            // hidden.
            double priceAfterCommission = orderSum - commission ;

            mTxtRestaurantPayment.setText(MoneyHP.strToStr(priceAfterCommission + "") + " " + mActivity.getString(R.string.jod));

        }

    }

}
