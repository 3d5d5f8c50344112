/*
 * Generic list adapter that holds a List<T> and an optional layout id. getView only inflates that
 * layout (or returns the recycled view) and binds nothing, so subclasses or callers fill in each
 * row. A layout id of -1 means no layout. The one-argument constructor leaves both the layout id
 * and mInflater unset, so getView then returns convertView as given, possibly null.
 */
package com.ellelia.elena.anisearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public class KidsTimeBaseAdapter<T> extends BaseAdapter {

    public Context baseContext;
    public LayoutInflater mInflater;

    public List<T> baseAdapterVO;
    public int mLayoutId = -1;

    public KidsTimeBaseAdapter(Context baseContext) {
        this.baseContext = baseContext;
    }

    public KidsTimeBaseAdapter(Context baseContext, int resId) {
        this.baseContext = baseContext;
        mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = resId;
    }

    public KidsTimeBaseAdapter(Context baseContext, List<T> baseAdapterVO, int resId) {
        this.baseContext = baseContext;
        this.baseAdapterVO = baseAdapterVO;
        mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = resId;
    }

    public void setData(List<T> data) {
        this.baseAdapterVO = data;
        Collections.synchronizedList(this.baseAdapterVO);
    }

    /**
     * Appends to the existing list, or adopts the given list when none is set, and then notifies
     * the view; setData does not notify.
     */
    public void addData(List<T> data) {
        if(baseAdapterVO != null)
            baseAdapterVO.addAll(data);
        else
            this.baseAdapterVO = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return baseAdapterVO.size();
    }

    @Override
    public Object getItem(int position) {
        return baseAdapterVO.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the list.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(mLayoutId != -1 && convertView == null)
            view = mInflater.inflate(mLayoutId, parent, false);

        return view;
    }
}
