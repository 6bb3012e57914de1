/*
 * Stand-in for the kankan "android-wheel" widget library, which no registry serves: told of every
 * change of a WheelView's current item.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	/** The current item of wheel moved from index oldValue to index newValue. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
