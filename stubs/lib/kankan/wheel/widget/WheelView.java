/*
 * Stand-in for the kankan "android-wheel" widget library, which no registry serves: a vertical
 * picker that shows its adapter's item views around the current item (the current one in the
 * middle, highlighted) and lets the user move the current item by dragging or tapping an item
 * above or below the middle. Every change of the current item is reported to the
 * OnWheelChangedListeners. It does not animate or wrap around.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	/** Items shown at once: the current one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;
	private static final int CURRENT_BACKGROUND = 0x3040A0FF;
	private static final int LINE_COLOR = 0xFF70A0D0;
	private static final float OTHER_ITEMS_ALPHA = 0.5f;

	private WheelViewAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint linePaint = new Paint();
	private final int touchSlop;
	private float downY;
	private float lastStepY;
	private boolean dragging;
	private int laidOutItemHeight;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics()));
		setWillNotDraw(false);
		setClickable(true);
	}

	/**
	 * Shows adapter's items. If the new adapter has fewer items than the current index allows, the
	 * current item moves to the last one (and the listeners are told).
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		int count = getItemsCount();
		int clamped = currentItem;
		if (count > 0 && clamped >= count) {
			clamped = count - 1;
		}
		if (clamped < 0) {
			clamped = 0;
		}
		if (clamped != currentItem) {
			moveTo(clamped);
		} else {
			rebuildItems();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes the item at index (clamped to the adapter's range) the current one. Without an adapter
	 * or items it does nothing. The stand-in never animates, whatever animated says.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		if (index != currentItem) {
			moveTo(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null && !changingListeners.contains(listener)) {
			changingListeners.add(listener);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void moveTo(int index) {
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/** Lays out the item views from current - 2 to current + 2; out-of-range slots stay blank. */
	private void rebuildItems() {
		removeAllViews();
		int count = getItemsCount();
		if (count == 0) {
			invalidate();
			return;
		}
		int half = VISIBLE_ITEMS / 2;
		for (int slot = -half; slot <= half; slot++) {
			int index = currentItem + slot;
			View view;
			boolean blank = index < 0 || index >= count;
			if (blank) {
				// a real item view, hidden, keeps every slot the same height
				view = adapter.getItem(0, null, this);
			} else {
				view = adapter.getItem(index, null, this);
			}
			if (view == null) {
				view = new View(getContext());
			}
			if (view.getParent() != null) {
				((android.view.ViewGroup) view.getParent()).removeView(view);
			}
			view.setVisibility(blank ? View.INVISIBLE : View.VISIBLE);
			view.setAlpha(slot == 0 ? 1f : OTHER_ITEMS_ALPHA);
			if (slot == 0) {
				view.setBackgroundColor(CURRENT_BACKGROUND);
			} else {
				view.setBackground(null);
			}
			view.setSelected(slot == 0);
			addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
		invalidate();
	}

	/** The view of the current item, or null when there is none. */
	public View getCurrentItemView() {
		int half = VISIBLE_ITEMS / 2;
		return getChildCount() > half ? getChildAt(half) : null;
	}

	/** Every item at its own height; without a set height the wheel is VISIBLE_ITEMS items tall. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
				LayoutParams.MATCH_PARENT);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		int itemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			width = Math.max(width, child.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/** The current item in the middle, the others above and below it; what does not fit is cut off. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View current = getCurrentItemView();
		if (current == null) {
			return;
		}
		laidOutItemHeight = current.getMeasuredHeight();
		int top = (b - t - current.getMeasuredHeight()) / 2;
		for (int i = indexOfChild(current) - 1; i >= 0; i--) {
			top -= getChildAt(i).getMeasuredHeight();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(getPaddingLeft(), top, r - l - getPaddingRight(), top + child.getMeasuredHeight());
			top += child.getMeasuredHeight();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View current = getCurrentItemView();
		if (current != null && current.getHeight() > 0) {
			canvas.drawLine(0, current.getTop(), getWidth(), current.getTop(), linePaint);
			canvas.drawLine(0, current.getBottom(), getWidth(), current.getBottom(), linePaint);
		}
	}

	/** As last laid out: the item views a drag makes are laid out only on the next frame. */
	private float itemHeight() {
		if (laidOutItemHeight > 0) {
			return laidOutItemHeight;
		}
		int height = getHeight() > 0 ? getHeight() : 1;
		return (float) height / VISIBLE_ITEMS;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// the wheel handles all touches itself; its item views are not interactive
		return isEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = y;
				lastStepY = y;
				dragging = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(y - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					float step = itemHeight();
					// dragging down brings the earlier items to the middle
					int steps = (int) ((y - lastStepY) / step);
					if (steps != 0) {
						lastStepY += steps * step;
						setCurrentItem(currentItem - steps);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					onTap(y);
				}
				endTouch();
				return true;
			case MotionEvent.ACTION_CANCEL:
				endTouch();
				return true;
			default:
				return true;
		}
	}

	/** A tap on an item above or below the middle makes it the current one. */
	private void onTap(float y) {
		View current = getCurrentItemView();
		if (current == null || current.getHeight() <= 0) {
			return;
		}
		float step = current.getHeight();
		int slots;
		if (y < current.getTop()) {
			slots = -(int) Math.ceil((current.getTop() - y) / step);
		} else if (y >= current.getBottom()) {
			slots = (int) Math.floor((y - current.getBottom()) / step) + 1;
		} else {
			slots = 0;
		}
		if (slots != 0) {
			setCurrentItem(currentItem + slots);
		}
		performClick();
	}

	private void endTouch() {
		dragging = false;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}
}
