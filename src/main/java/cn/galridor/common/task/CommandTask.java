/*
 * Maps SequenceTask's three timed steps onto send, query and result callbacks. It forwards onFirst
 * to onSend, onSecond to onQuery and onFinish to onResult.
 */
package cn.galridor.common.task;

import android.content.Context;

import cn.galridor.common.util.SequenceTask;

/** SequenceTask under the names the warming screens use: send, query, check the result. */
public class CommandTask {
	private final SequenceTask task;

	public interface Callback {
		void onSend();

		void onQuery();

		void onResult();
	}

	public CommandTask(Context context) {
		task = new SequenceTask(context);
	}

	/**
	 * showWaiting passes through to SequenceTask, which keeps a waiting dialog up until just
	 * before onResult.
	 */
	public void start(final Callback callback, boolean showWaiting) {
		task.start(new SequenceTask.Callback() {
			@Override
			public void onFirst() {
				callback.onSend();
			}

			@Override
			public void onSecond() {
				callback.onQuery();
			}

			@Override
			public void onFinish() {
				callback.onResult();
			}
		}, showWaiting);
	}
}
