/*
 * Keeps its own list, which starts empty, grows through addItem and is emptied by clearList. Both
 * of these redraw every card through notifyDataSetChanged. Each bind writes the code and the
 * price, and writes the zone names as a dashed list with one zone per line.
 */
package com.braretor.store.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.R;
import com.braretor.store.fbmodel.ZonePrice;
import com.braretor.store.viewholder.ZonePriceViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one card per ZonePrice with its code, price and zone names; items are appended one by one
 * through addItem.
 */
@SuppressWarnings("unused")
public class ZonePriceAdapter extends RecyclerView.Adapter<ZonePriceViewHolder> {

    private List<ZonePrice> mList = new ArrayList<>();
    private Activity mActivity;

    public ZonePriceAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public ZonePriceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ZonePriceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zone_price, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ZonePriceViewHolder holder, int i) {
        final ZonePrice zonePrice = mList.get(i);
        // A null item added through addItem is skipped, so its card keeps the text from its
        // layout.
        if (zonePrice == null || holder == null) {
            return;
        }

        // The holder is kept out of recycling, so a field left unset below (empty code, price or
        // zones) cannot show text from another item.
        holder.setIsRecyclable(false);

        if (!TextUtils.isEmpty(zonePrice.getCode())) {
            holder.mTxtCode.setText(zonePrice.getCode());
        }

        if (!TextUtils.isEmpty(zonePrice.getPrice())) {
            holder.mTxtPrice.setText(zonePrice.getPrice());
        }

        final List<String> zoneList = zonePrice.getZoneList();

        if (zoneList != null && zoneList.size() > 0) {
            // Each zone adds "\n- name", and trim removes the leading newline, so ["North",
            // "East"] becomes "- North\n- East".
            String res = "";
            for (int j = 0; j < zoneList.size(); j++) {
                res += "\n" + "- " + zoneList.get(j);
            }

            holder.mTxtZone.setText(res.trim());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    // region // Utils methods

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Null is accepted here and skipped at bind time.
     */
    public void addItem(ZonePrice zonePrice) {
        mList.add(zonePrice);
        notifyDataSetChanged();
    }

    public int listSize() {
        return mList.size();
    }

    // endregion // Utils methods
}
