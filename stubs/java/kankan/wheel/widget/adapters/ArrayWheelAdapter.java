package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small stand-in for the kankan wheel widget library (no registry serves it):
 * the items of a WheelView, shown as text of the given size (sp).
 */
public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	private int textSize = 18;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Text size in pixels. */
	public float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				context.getResources().getDisplayMetrics());
	}
}
