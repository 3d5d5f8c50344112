/*
 * Caches findViewById results for each row view in a SparseArray stored as that view's tag under
 * R.id.myviewholder, so repeated lookups of the same id skip the search of the view tree. The
 * caller picks the returned type through T, and a wrong type fails with a ClassCastException where
 * the result is assigned.
 */
package com.ellelia.elena.anisearch.util;

import android.util.SparseArray;
import android.view.View;

import com.ellelia.elena.anisearch.R;

public class KidsTimeViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.myviewholder);
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(R.id.myviewholder, viewHolder);
		}

		View childView = viewHolder.get(id);
		if (childView == null) {
			// A null result is stored too, but the null check treats it as missing, so the id is
			// searched again on the next call.
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}

		return (T) childView;
	}

}
