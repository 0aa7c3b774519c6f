/*
 * Base for a click-to-toggle player tied to one row of a chat's message list: a click calls
 * stopPlaying or startPlaying according to playing, which subclasses must keep current.
 * getItemView turns index into that row's on-screen view, and seekTo uses it to move the row's
 * media_load_progress bar.
 */
package mobi.normerio.lib.im;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;

public abstract class ChatMediaPlayer implements View.OnClickListener {

	public int index;
	protected String mediaPath;
	protected boolean playing = false;
	protected final TiklChat chat;

	public ChatMediaPlayer(int index_, TiklChat chat_) {
		index = index_;
		chat = chat_;
	}

	// Diagnostic messages are built but not logged.
	private static void debug(String message) {
	}

	abstract public void startPlaying();

	abstract public void stopPlaying();

	public final boolean isPlaying() {
		return playing;
	}

	@Override
	public void onClick(View v) {
		debug("Chat Audio Player View has been clicked at index..." + index);
		if (playing) {
			stopPlaying();
		} else {
			startPlaying();
		}
	}

	public final void setMediaPath(String path_) {
		mediaPath = path_;
	}

	/**
	 * A ListView holds children only for visible rows, so index is shifted by the first visible
	 * position: with rows 12 to 18 visible, index 14 gives child 2. Off-screen rows, a missing
	 * activity or list, and any exception give null.
	 */
	public final View getItemView() {
		View v = null;
		try {
			if (chat != null && chat.myActivity != null) {
				ListView list = chat.myActivity.getListView();
				if (list != null) {
					if (index >= list.getFirstVisiblePosition()
							&& index <= list.getLastVisiblePosition()) {
						v = list.getChildAt(index
								- list.getFirstVisiblePosition());
					}
				}
			}
		} catch (Exception e) {
		}
		return v;
	}

	public final void seekTo(final int progress) {
		View v = getItemView();
		// Nothing happens while the row is off screen.
		if (v != null) {
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.media_load_progress);
			progressBar.setProgress(progress);
		}
	}
}
