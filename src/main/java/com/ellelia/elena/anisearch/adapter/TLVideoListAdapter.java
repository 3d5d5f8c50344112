/*
 * Supplies timeline video rows by building or reusing a CompTLVodView for each position and
 * filling it from the base adapter's item list.
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ellelia.elena.anisearch.view.CompTLVodView;

public class TLVideoListAdapter<T> extends KidsTimeBaseAdapter<T> {

    public TLVideoListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);

        CompTLVodView view = null;

        // A recycled row is cast to CompTLVodView without a check, so it must be one; when there
        // is none, a new view is built from baseContext.
        if (convertView == null) {
            view = new CompTLVodView(baseContext);
        } else {
            view = (CompTLVodView) convertView;
        }
        view.setData(baseAdapterVO.get(position));

        convertView = view.initLayoutHolder(convertView);

        return convertView;
    }
}
