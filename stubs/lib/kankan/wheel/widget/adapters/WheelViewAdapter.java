/*
 * Stand-in for the kankan "android-wheel" widget library, which no registry serves: what a
 * WheelView shows, one view per item index.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** The view for the item at index, reusing convertView when it can; null if out of range. */
	View getItem(int index, View convertView, ViewGroup parent);
}
