/*
 * Shows a list of strings in a RecyclerView, each row inflated from item_hot with the string set
 * as its text and also handed to Glide as the image to load into the row's image view. Row clicks
 * go to the listener set through setOnRecItemClickListener, if one is set, along with the row
 * view, its adapter position and the string at that position.
 */
package com.smart.woome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.woome.R;

import java.util.ArrayList;

public class NewAdapter extends RecyclerView.Adapter<NewAdapter.ViewHolder> {
    private Activity mActivity;
    private OnRecItemClickListener onRecItemClickListener = null;
    private ArrayList<String> datas;

    public NewAdapter(Activity context, ArrayList<String> datas) {
        this.mActivity = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnRecItemClickListener(OnRecItemClickListener mOnRecItemClickListener) {
        this.onRecItemClickListener = mOnRecItemClickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The same string is both the label and the Glide load source, so each entry has to be
        // something Glide can load, such as a URL or a path.
        final String item = datas.get(position);

        holder.tv_signature.setText(item);
        Glide.with(mActivity).load(item).into(holder.iv_image);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mActivity, R.layout.item_hot, null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_signature;
        ImageView iv_image;

        public ViewHolder(View view) {
            super(view);

            tv_signature = (TextView) view.findViewById(R.id.tv_signature);
            iv_image = view.findViewById(R.id.iv_image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecItemClickListener != null) {
                        // The position is read when the click happens, not when the row was bound,
                        // so the string matches the row's current place in the list.
                        onRecItemClickListener.onItemClick(v, getAdapterPosition(), datas.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
