/*
 * Callback reporting which list position's view was clicked.
 */
package com.calnotix.audiorecord.interfacepackage;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
