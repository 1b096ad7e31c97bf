/*
 * Row-click callback taking the clicked view, its position and row data, possibly null.
 */
package com.smart.woome.adapter;

import android.view.View;

public interface OnRecItemClickListener {
    void onItemClick(View view, int position, Object data);
}
