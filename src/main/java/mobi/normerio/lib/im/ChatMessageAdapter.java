/*
 * Array adapter that draws each chat row from a TiklChat. The base adapter inflates chatrow and
 * puts the item's text into tiklchatmessage; getView then overwrites it with the chat's HTML for
 * the same position and sets text size, the status button, alignment and the media views. The item
 * values only fix the row count, so chat must be set before the list draws. Rows are recycled, so
 * each bind resets every view it may have changed for an earlier message.
 */
package mobi.normerio.lib.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.ui.BitmapLoader;

public final class  ChatMessageAdapter extends ArrayAdapter<Object> {
	/**
	 * Set by the owning screen; getView uses it without a null check.
	 */
	public TiklChat chat;
	/**
	 * One LayoutParams object per side, changed on each bind and handed to every row on that side,
	 * so all rows share the same instances.
	 */
	LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	/**
	 * A negative value means not yet measured. The size is taken once, in pixels, from the first
	 * row's text view before any scaling, so a recycled view that was already scaled is never
	 * scaled again from its scaled size.
	 */
	private float baseTextSize = -100.0f;
	final int maxMediaWidth;

	public ChatMessageAdapter(Context context) {
		super(context, R.layout.chatrow, R.id.tiklchatmessage);
		// 90 dp in pixels for this screen: at density 2.0 this is 180.
		maxMediaWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				90,context.getResources().getDisplayMetrics());
	}

	// Diagnostic messages are built but not logged.
	private static void debug(String message) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Final copy of position for the listeners created below.
		final int i = position;
		View v = super.getView(position, convertView, parent);

		final ImageView mediaSdError = (ImageView) v.findViewById(R.id.media_sd_error);

		final CharSequence str = chat.getMessageHtml(i);
		TextView msgtext = (TextView) v.findViewById(R.id.tiklchatmessage);
		if (baseTextSize < 0) {
			baseTextSize = msgtext.getTextSize();
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(TiklService.appContext);
		// Read on every bind, so a setting change shows on the next redraw. "small" gives 0.8 and
		// "large" 1.25, while "medium" or any other value keeps 1; a 30 px base at "large" becomes
		// 37.5 px.
		String fontSize = prefs.getString("fontSize", "medium");
		float factor = 1;
		if (fontSize.equals("small")) {
			factor = 0.8f;
		} else if (fontSize.equals("large")) {
			factor = 1.25f;
		}
		msgtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * factor);
		msgtext.setText(str);

		final Context context = getContext();

		final ImageButton statusButton = (ImageButton) v.findViewById(R.id.msgstatusbutton);

		// Clicking the button lists the message's status lines in a dialog; choosing a line or
		// dismiss does nothing, and help opens a web page.
		if (chat.showStatus(i)) {
			statusButton.setImageResource(chat.getStatusIcon(i));
			statusButton.setVisibility(View.VISIBLE);
			View.OnClickListener showStatusListener = new View.OnClickListener() {
				public void onClick(View v) {
					debug("Button Clicked at Index " + i);
					String[] stat = chat.getStatusForDisplay(i);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("Message Status");
					builder.setItems(stat, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.setPositiveButton(R.string.dismiss,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					builder.setNegativeButton(R.string.help,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent myIntent = new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://help.example/messagehelp"));
									context.startActivity(myIntent);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			};
			statusButton.setOnClickListener(showStatusListener);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the row.
			statusButton.setVisibility(View.INVISIBLE);
		}

		String path = chat.getMediaPath(i);
		int mediaType = chat.getMediaType(i);
		String previewPath = chat.getPreviewPath(i);
		boolean downloading = chat.isDownloadingPreviewOrVoice(i);
		int duration = chat.getMediaLen(i);
		final boolean fromMe = chat.isFromMe(i);

		final ProgressBar downloadingMedia = (ProgressBar) v.findViewById(R.id.gotnew_media_progress);
		final FrameLayout mediaview = (FrameLayout) v.findViewById(R.id.mainmediaview);

		// Own messages sit on the right with a 20 px right margin, others on the left with a 20 px
		// left margin.
		if (fromMe) {
			rightLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			rightLayoutParams.rightMargin = 20;
			downloadingMedia.setLayoutParams(rightLayoutParams);
			mediaview.setLayoutParams(rightLayoutParams);
		} else {
			leftLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			leftLayoutParams.leftMargin = 20;
			downloadingMedia.setLayoutParams(leftLayoutParams);
			mediaview.setLayoutParams(leftLayoutParams);
		}
		// All three start hidden because a recycled row may still show them for another message.
		downloadingMedia.setVisibility(View.GONE);
		mediaview.setVisibility(View.GONE);
		mediaSdError.setVisibility(View.GONE);

		// While a preview or voice download runs, only the spinner shows and the media views stay
		// hidden.
		if (downloading) {
			downloadingMedia.setVisibility(View.VISIBLE);
		} else {
			// Unsupported types leave the media area hidden.
			if (TiklChat.isSupportedRichMediaType(mediaType)) {
				if ((path != null || previewPath != null)) {
					mediaview.setVisibility(View.VISIBLE);
					// audio message types
					if (mediaType == 10
							|| mediaType == 11) {
						final ImageView mediaButton = (ImageView) v.findViewById(R.id.sentmediaicon);
						final TextView playCounter = (TextView) v.findViewById(R.id.playcounter);
						final TextView newMediaMsg = (TextView) v.findViewById(R.id.newmediamsg);
						final ProgressBar loadProgress = (ProgressBar) v.findViewById(R.id.media_load_progress);
						final ImageView downloadBadge = (ImageView) v.findViewById(R.id.downloadbadge);
						downloadBadge.setVisibility(View.GONE);
						mediaview.setBackgroundColor(0);

						// The player comes from the chat for this message; duration, click
						// listener and path are set on each bind because the row view may have
						// belonged to another message.
						final ChatAudioPlayer audioPlayer = chat.getVoicePlayer(i);

						playCounter.setVisibility(View.VISIBLE);
						audioPlayer.durationSeconds = duration;
						String counter = VoiceRecordController
								.formatTime(audioPlayer.durationSeconds);
						playCounter.setText(counter);

						mediaButton.setOnClickListener(audioPlayer);
						audioPlayer.setMediaPath(path);
						// Every bind of an audio row hands its player to AutoPlayQueue.
						AutoPlayQueue.INSTANCE.requestPlay(audioPlayer);
						// The icon follows the player's state at bind time.
						if (audioPlayer.isPlaying()) {
							mediaButton.setImageResource(R.drawable.im_playing_audio);
						} else {
							mediaButton.setImageResource(R.drawable.im_audio);
						}
						if (!chat.msgUnread(i)) {
							newMediaMsg.setVisibility(View.GONE);
						} else {
							newMediaMsg.setVisibility(View.VISIBLE);
						}
						if (chat.isDownloadingFullMsg(i)) {
							loadProgress.setVisibility(View.VISIBLE);
						} else {
							loadProgress.setVisibility(View.GONE);
						}

					// media types shown with a preview image
					} else if (mediaType == 20
							|| mediaType == 30) {

						final ImageView mediaButton = (ImageView) v.findViewById(R.id.sentmediaicon);
						final TextView playCounter = (TextView) v.findViewById(R.id.playcounter);
						final TextView newMediaMsg = (TextView) v.findViewById(R.id.newmediamsg);
						final ProgressBar loadProgress = (ProgressBar) v.findViewById(R.id.media_load_progress);
						final ProgressBar uploadProgress = (ProgressBar) v.findViewById(R.id.previewupload_progress);
						final FrameLayout mediaframe = (FrameLayout) v.findViewById(R.id.mainmediaview);
						mediaframe.setBackgroundResource(R.drawable.previewbackground);
						final ImageView downloadBadge = (ImageView) v.findViewById(R.id.downloadbadge);
						final ChatMediaOpener mediaPlayer = chat.getImagePlayer(i);
						mediaPlayer.playSeconds = duration;
						String counter = VoiceRecordController.formatTime(mediaPlayer.playSeconds);
						playCounter.setText(counter);
						playCounter.setVisibility(View.GONE);
						mediaButton.setOnClickListener(mediaPlayer);
						mediaPlayer.setMediaPath(path);
						mediaPlayer.mediaType = mediaType;
						
						// Looks the preview up in the bitmap cache by path, decodes the file on a
						// miss and puts the result back; a null decode, like a missing preview
						// path, shows the placeholder.
						try {
							if (previewPath == null) {
								mediaPlayer.showPlaceholder(mediaButton);
							} else {
								Bitmap bitmap = ChatMediaOpener.bitmapCache.get(previewPath);
								if (bitmap == null) {
									bitmap = BitmapLoader.decodeScaledBitmap(new File(previewPath));
								}
								if (bitmap != null) {
									ChatMediaOpener.bitmapCache.put(previewPath, bitmap);
									mediaButton.setImageBitmap(bitmap);
								} else {
									mediaPlayer.showPlaceholder(mediaButton);
								}
							}
						} catch (Exception e) {
							debug("Exception while setting bitmap " + e);
							e.printStackTrace();
						}

						// With no full file yet a download badge shows; with one, type 20 shows no
						// badge and type 30 shows a play badge.
						if (mediaPlayer.mediaPath == null) {
							downloadBadge.setVisibility(View.VISIBLE);
							downloadBadge.setImageResource(R.drawable.download);
						} else {
							if (mediaType == 20) {
								downloadBadge.setVisibility(View.GONE);
							} else {
								downloadBadge.setImageResource(R.drawable.playbutton32);
								downloadBadge.setVisibility(View.VISIBLE);
							}
						}
						newMediaMsg.setVisibility(View.GONE);
						// This check comes after the badge is set, so an active full download
						// always hides the badge and shows progress instead.
						if (chat.isDownloadingFullMsg(i)) {
							loadProgress.setVisibility(View.VISIBLE);
							downloadBadge.setVisibility(View.GONE);
						} else {
							loadProgress.setVisibility(View.GONE);
						}
						if (chat.isUploadingPreview(i)) {
							uploadProgress.setVisibility(View.VISIBLE);
						} else {
							uploadProgress.setVisibility(View.GONE);
						}

					}
				} else {
					// Reached when the type is supported but neither the full file nor a preview
					// path exists; tapping the error icon shows a toast.
					mediaSdError.setOnClickListener(cannotPlayListener);
					mediaSdError.setVisibility(View.VISIBLE);
				}
			}
		}

		return v;
	}
	
	/**
	 * One listener shared by all rows; the toast appears at the top centre.
	 */
	View.OnClickListener cannotPlayListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast toast = Toast
					.makeText(v.getContext(),
							R.string.cannot_play_media,
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			
		}
	};
}
