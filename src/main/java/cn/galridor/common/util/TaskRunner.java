package cn.galridor.common.util;

/** Only the callback of the library's background runner is used here. */
public class TaskRunner {

	/** onBefore and onAfter on the main thread, onRun in the background. */
	public interface Callback {
		void onBefore();

		void onRun();

		void onAfter();
	}
}
