/*
 * Holds a row's two text views so that recycled rows skip findViewById.
 */
package com.icbc.echannel.activity.main.adapter;

import android.widget.TextView;

final class IndexViewHolder {
    TextView contentView;
    TextView indexView;
}
