/*
 * Supplies rows for an AdapterView, each showing a country flag drawable next to its dialling
 * prefix. listCountriesKeys builds the flag and prefix pairs once, in the constructor, and
 * getCount and getView then only read them.
 */
package com.braretor.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretor.store.R;

import java.util.ArrayList;
import java.util.List;

public class CountryKeyAP extends BaseAdapter {

    private List<CountryKey> mList;
    private Context mContext;

    /**
     * Pairs a flag's drawable resource id with the prefix text shown beside it.
     */
    private class CountryKey {

        int flag;
        String key;

        public CountryKey(int flag, String key) {
            this.flag = flag;
            this.key = key;
        }
    }

    public CountryKeyAP(Context context) {
        mContext = context;
        mList = listCountriesKeys();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself instead of the CountryKey, so callers identify the chosen
        // entry by its index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v;
        // A new row is inflated on every call; the view argument passed in is not used.
        v = LayoutInflater.from(mContext).inflate(R.layout.item_country_key, parent, false);
        ImageView img = v.findViewById(R.id.itemCountryKey_img_flag);
        TextView txt = v.findViewById(R.id.itemCountryKey_txt_key);
        img.setImageResource(mList.get(position).flag);
        txt.setText(mList.get(position).key);
        return v;
    }

    private List<CountryKey> listCountriesKeys() {
        List<CountryKey> list = new ArrayList<>();
        // The list holds a single entry, so getCount returns 1.
        list.add(new CountryKey(R.drawable.jordan_flag_color_48px, "+962"));
        return list;
    }


}
