package kankan.wheel.widget;

/**
 * Small stand-in for the kankan wheel widget library (no registry serves it):
 * told each time a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
