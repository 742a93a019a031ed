/*
 * Fills grid cells for the one-card menu, each showing the image resource and subtitle stored in a
 * OneCard entry. createViewHolder finds the image and text views once per inflated cell.
 * bindViewData casts the holder back to OneCardViewHolder, so both methods must keep building and
 * expecting the same holder type.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.OneCard;

import java.util.ArrayList;

public class OneCardGvAdapter extends NovaBaseAdapter {

    private ArrayList<OneCard> mArrayList;
    private AbsListView.LayoutParams mLayoutParams;
    private int mItemHeight;

    public OneCardGvAdapter(Context context, ArrayList<?> datalist) {
        super(context, datalist);
        // Keeps the same list reference that was passed to the base adapter, and bindViewData
        // reads it by position.
        mArrayList = (ArrayList<OneCard>) datalist;

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_onecard_gv_item;
    }

    @Override
    protected BaseViewHolder createViewHolder(View convertView, int position) {

        OneCardViewHolder holder = new OneCardViewHolder();
        holder.img = (ImageView) convertView.findViewById(R.id.onecard_gv_item_img);
        holder.tv = (TextView) convertView.findViewById(R.id.onecard_gv_item_tv);

        return holder;
    }

    @Override
    protected void bindViewData(int position, View convertView, ViewGroup parent, BaseViewHolder viewHolder) {

        OneCardViewHolder holder = (OneCardViewHolder) viewHolder;
        OneCard oneCard = mArrayList.get(position);
        // The value from getImgId goes straight to setImageResource, so it must be a valid
        // drawable resource id.
        holder.img.setImageResource(oneCard.getImgId());
        holder.tv.setText(oneCard.getSubTitel());
    }

    class OneCardViewHolder extends BaseViewHolder {
        ImageView img;
        TextView tv;
    }

}
