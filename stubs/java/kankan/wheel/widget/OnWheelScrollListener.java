package kankan.wheel.widget;

/**
 * Small stand-in for the kankan wheel widget library (no registry serves it):
 * told when a touch drag on a WheelView starts and when it ends.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
