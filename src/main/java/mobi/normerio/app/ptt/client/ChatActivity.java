/*
 * Shows one chat conversation and sends text, recorded voice, and images or videos picked from the
 * gallery or taken with the camera. Each onResume binds the chat-list manager's current chat to a
 * list adapter, or restores the last chat from preferences. Sending media takes several steps: a
 * picker dialog starts another activity, onActivityResult stores the returned Uri in static
 * fields, then onResume resolves file and thumbnail paths and shows a confirm dialog. That
 * dialog's Send button stores the message and uploads it on a new thread. Static fields expose
 * whether an instance is in the foreground, which one, and a pending scroll position.
 */
package mobi.normerio.app.ptt.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import app.analytics.EventTracker;
import codec.NumberCodec;
import mobi.normerio.app.ptt.widget.TiklChatWidgetProvider;
import mobi.normerio.lib.audio.NotificationSounds;
import mobi.normerio.lib.im.AutoPlayQueue;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.im.ChatMessageAdapter;
import mobi.normerio.lib.im.ChatMessageHolder;
import mobi.normerio.lib.im.MediaFiles;
import mobi.normerio.lib.im.MediaUploadTask;
import mobi.normerio.lib.im.VoiceRecordController;
import mobi.normerio.lib.net.ServerDiscovery;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.ui.BitmapLoader;
import mobi.normerio.lib.ui.PreImeEditText;

public class ChatActivity extends ListActivity implements View.OnClickListener,
		View.OnKeyListener, PreImeEditText.BackButtonListener {

	public static String TAG = "ChatActivity";

	/**
	 * Position of the message whose download dialog is shown, or -1; onCreateDialog rebuilds
	 * DIALOG_RECV from it, so it is also saved in the instance state bundle.
	 */
	public static int downloadIndex = -1;

	/**
	 * Options menu item ids; they only need to be distinct from each other.
	 */
	private static final int MENU_CHATLIST = 1;
	private static final int MENU_HELP = 2;
	private static final int MENU_DELETE = 3;
	private static final int MENU_CREATE_SHORTCUT = 6;
	private static final int MENU_SETTINGS = 8;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult;
	 * REQUEST_CODE_TO_PROCESS keeps the last successful one so sendSelectedUri can choose how to
	 * turn the Uri into a file path.
	 */
	private static final int REQUEST_CODE_IMAGE = 79;
	private static final int REQUEST_CODE_VIDEO = 80;
	private static final int REQUEST_CODE_IMAGE_CAPTURED = 82;
	private static final int REQUEST_VIDEO_CAPTURED = 83;
	private static int REQUEST_CODE_TO_PROCESS = 0;
	/**
	 * Preference key for the camera output path, so the path outlives this instance if the
	 * activity is recreated while the camera runs.
	 */
	private static final String CAMERA_FILE_NAME = "camerafilename";

	private static final String SHOWING_EDIT_TEXT = "ShowingEditText";
	private static final String CHAT_TEXT = "ChatText";
	private static final String FILE_PATH = "FilePath";
	private static final String THUMB_PATH = "ThumbPath";
	private static final String DWNLD_INDEX = "DWNLD_INDEX";

	/**
	 * Preference key for the encoded participants of the last opened chat, read by loadLastChat
	 * when no chat is current.
	 */
	private static final String LAST_CHAT_NUMBER = "lastchatnumber";

	/**
	 * Limit in KB: displaySendAlert compares size / 1024 against it, and handleCamSend passes 5000
	 * * 1000 = 5,000,000 as the video size limit.
	 */
	private static final int MAX_FILE_SIZE_ALLOWED = 5000;

	/**
	 * Ids for showDialog; onCreateDialog maps them to the send and download confirmation dialogs.
	 */
	private static final int DIALOG_SEND = 0;
	private static final int DIALOG_RECV = 1;

	private LinearLayout tabButtonBar;
	private LinearLayout txtMsgView;
	private LinearLayout recMsgView;

	private Button chatTabTextButton;
	private Button chatTabRecButton;
	private Button chatTabAlbumButton;
	private Button chatTabCamButton;

	private Button chatSendButton;
	private PreImeEditText chatMessageToSend;

	private TextView emptyTextView;
	/**
	 * True while the text input panel is open; it is saved across recreation and reapplied in
	 * onResume.
	 */
	private boolean showingEditText = false;

	/**
	 * Volatile statics so other threads see the latest values; foreground is cleared in onPause,
	 * while fgChatActivity keeps pointing at the last resumed instance.
	 */
	private static volatile boolean foreground = false;
	private static volatile ChatActivity fgChatActivity;

	private ChatMessageAdapter tableAdapter;
	/**
	 * Base name from the chat's getFlashStorageFileName; new camera file paths and thumbnail paths
	 * are built from it.
	 */
	public String myChatThreadFlashFileName;
	private TiklChat myChat;

	private VoiceRecordController voiceRecorder;
	/**
	 * Localized text stored as the message body of every media message this screen sends.
	 */
	private String textForLegacyClients;

	/**
	 * Media type for the pending pick: 20 for images, 30 for videos, set in onActivityResult and
	 * passed on to sendImageMsg.
	 */
	private static int processUriSendMediaType;

	/**
	 * Paths resolved by sendSelectedUri and read when DIALOG_SEND is built; they are saved in the
	 * bundle so a recreated dialog can be rebuilt.
	 */
	private String filePath;
	private String thumbPath;
	/**
	 * Uri returned by a picker or the camera, waiting for onResume to process it; it is reset to
	 * null once handled or cancelled.
	 */
	private static Uri processUriSend = null;
	/**
	 * First visible list position recorded by markScrollPosition, applied once by the next
	 * onResume and then reset to -1.
	 */
	public static int lastViewIndex = -1;

	/**
	 * Counts onResume calls for the life of the process, since it is static; it decides when the
	 * one-time tips appear.
	 */
	private static int fgCount = 0;

	/**
	 * Only builds views and wires listeners; the chat is bound later, in onResume through
	 * initChatActivity, so myChat is still null here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The service is initialized with the application context before being started.
		TiklService.init(getApplicationContext());
		this.startService(new Intent(this, TiklService.class));

		setContentView(R.layout.chat);

		tableAdapter = new ChatMessageAdapter(this);

		tabButtonBar = (LinearLayout) findViewById(R.id.tabButtonBar);
		txtMsgView = (LinearLayout) findViewById(R.id.txtmsgview);
		recMsgView = (LinearLayout) findViewById(R.id.recmsgview);

		chatTabTextButton = (Button) findViewById(R.id.btnText);
		chatTabTextButton.setOnClickListener(this);

		chatTabRecButton = (Button) findViewById(R.id.btnVoice);
		chatTabRecButton.setOnClickListener(this);

		chatTabAlbumButton = (Button) findViewById(R.id.btnAlbums);
		chatTabAlbumButton.setOnClickListener(this);

		chatTabCamButton = (Button) findViewById(R.id.btnCam);
		chatTabCamButton.setOnClickListener(this);

		chatSendButton = (Button) findViewById(R.id.tiklchatmessagesend);
		chatSendButton.setOnClickListener(this);

		chatMessageToSend = (PreImeEditText) findViewById(R.id.tiklchatedit);
		chatMessageToSend.setBackButtonListener(this);

		// The recorder controller gets direct references to its views and to this activity;
		// record, stop, play and send all share its click and touch listeners, and the send
		// control starts disabled.
		voiceRecorder = new VoiceRecordController();
		voiceRecorder.recordIcon = (ImageView) findViewById(R.id.btnRec);
		ImageView stopButton = (ImageView) findViewById(R.id.btnStop);
		voiceRecorder.playIcon = (ImageView) findViewById(R.id.btnPlay);
		voiceRecorder.sendButton = (ImageView) findViewById(R.id.btnSend);
		voiceRecorder.progressBar = (ProgressBar) findViewById(R.id.progreso);
		voiceRecorder.timeLabel = (TextView) findViewById(R.id.reclength);
		voiceRecorder.iconOn = getResources().getDrawable(R.drawable.im_rec_on);
		voiceRecorder.iconOff = getResources().getDrawable(R.drawable.im_rec_off);
		voiceRecorder.activity = this;
		voiceRecorder.recordIcon.setOnClickListener(voiceRecorder.clickListener);
		voiceRecorder.recordIcon.setOnTouchListener(voiceRecorder.touchListener);
		stopButton.setOnClickListener(voiceRecorder.clickListener);
		stopButton.setOnTouchListener(voiceRecorder.touchListener);
		voiceRecorder.sendButton.setOnClickListener(voiceRecorder.clickListener);
		voiceRecorder.sendButton.setOnTouchListener(voiceRecorder.touchListener);
		voiceRecorder.setSendEnabled(false);
		voiceRecorder.playIcon.setOnClickListener(voiceRecorder.clickListener);
		voiceRecorder.playIcon.setOnTouchListener(voiceRecorder.touchListener);

		// Empties the shared auto-play queue so no queued playback from an earlier screen
		// continues.
		AutoPlayQueue.INSTANCE.clear();

		textForLegacyClients = getString(R.string.multimedia_chat_not_delivered);

	}

	/**
	 * Keeps the panel state, unsent text, pending media paths and download index so dialogs and
	 * input survive recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SHOWING_EDIT_TEXT, showingEditText);
		outState.putString(CHAT_TEXT, chatMessageToSend.getText().toString());
		outState.putString(FILE_PATH, filePath);
		outState.putString(THUMB_PATH, thumbPath);
		outState.putInt(DWNLD_INDEX, downloadIndex);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onStart and before onResume, so the restored showingEditText is applied by
	 * onResume.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		showingEditText = savedInstanceState.getBoolean(SHOWING_EDIT_TEXT);
		chatMessageToSend.setText(savedInstanceState.getString(CHAT_TEXT));
		filePath = savedInstanceState.getString(FILE_PATH);
		thumbPath = savedInstanceState.getString(THUMB_PATH);
		downloadIndex = savedInstanceState.getInt(DWNLD_INDEX);
	}

	/**
	 * Leaving the foreground stops queued auto-play, cancels any recording in progress and saves
	 * the chat.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		foreground = false;
		AutoPlayQueue.INSTANCE.clear();

		voiceRecorder.cancelRecording(this);

		if (myChat != null) {
			myChat.saveChat();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.activityStarted();
	}

	/**
	 * Detaches the chat's GUI table only if the chat still points at this activity, so a newer
	 * instance that has already attached is left alone.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EventTracker.activityStopped();
		if ((myChat != null) && myChat.myActivity == this) {
			myChat.setGuiTable(null, null);
		}
	}

	/**
	 * Resolves which chat to show: the manager's current chat, else the one restored by
	 * loadLastChat, else the chat list opens and this activity finishes. A current chat with an
	 * invalid number relaunches the main activity instead.
	 */
	private void initChatActivity() {
		myChat = ChatListManager.INSTANCE.currentChat;
		if (myChat == null) {
			if (!loadLastChat()) {
				ChatListManager.openChatListActivity(this);
				finish();
				return;
			}
			myChat = ChatListManager.INSTANCE.currentChat;
		} else if (!GlobalizedNumber.isValid(myChat.myChatNumber())) {
			MainActivity.relaunch();
			finish();
			return;
		}
		// The chat is loaded and attached to this adapter and activity before renderAll is asked
		// to draw it.
		myChat.loadChat();
		myChat.setGuiTable(tableAdapter, this);

		tableAdapter.chat = myChat;
		setListAdapter(tableAdapter);

		myChat.renderAll();
		renderTitle();

		myChatThreadFlashFileName = myChat.getFlashStorageFileName();
		setEmptyView();
		sendRefresherAcks();
		AutoPlayQueue.INSTANCE.clear();
		// Stored so that a later start with no current chat reopens this conversation.
		persistLastChatNumbers(myChat.getParticpants());
	}

	/**
	 * With 0 or 1 participants the title is "TiKL", the chat string, " -  " and the display names;
	 * with 3 participants it becomes "TiKL - " followed by in_group_chat formatted with 3.
	 */
	private void renderTitle() {
		int size = myChat.getParticpantCount();

		String title = size <= 1 ? "TiKL " + getString(R.string.chat) + " -  "
				+ myChat.getParticpantsForDisplay() : "TiKL - "
				+ String.format(getString(R.string.in_group_chat), size);

		setTitle(title);
	}

	/**
	 * Builds the HTML hint shown while the list is empty, with the participants in bold. Any
	 * failure is swallowed so the key listener below is still attached.
	 */
	private void setEmptyView() {
		try {
			chatMessageToSend.setImeOptions(EditorInfo.IME_ACTION_SEND);
			getListView().setTextFilterEnabled(false);
			emptyTextView = (TextView) findViewById(R.id.emptytiklchat);
			emptyTextView
					.setText(Html.fromHtml(getString(R.string.empty_chat_0)
							+ "<br><br><b>" + myChat.getParticpantsForDisplay()
							+ "</b><br><br>" + getString(R.string.empty_chat_1)
							+ "<br><br>" + getString(R.string.empty_chat_2)
							+ " " + getString(R.string.empty_chat_3)
							+ "<br><br>" + getString(R.string.empty_chat_4)
							+ " " + getString(R.string.empty_chat_5)));
			getListView().setEmptyView(emptyTextView);
		} catch (Exception e) {
			// failures while configuring the view are ignored
		}
		chatMessageToSend.setOnKeyListener(this);
	}

	private void sendRefresherAcks() {
		myChat.sendRefresherAcks();

	}

	/**
	 * The order matters: input flags first, then chat binding, then the pending scroll, media and
	 * panel state, which depend on the bound chat.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.activityResumed();
		configureTextInputType();
		initChatActivity();
		// The index is reset before use so the scroll is applied only once; myChat is checked
		// because initChatActivity can finish without binding a chat.
		if (lastViewIndex != -1) {
			int indexToScroll = lastViewIndex;
			lastViewIndex = -1;
			if (myChat != null) {
				myChat.scrollToPosition(indexToScroll);
			}
		}
		// onActivityResult runs before onResume, so a Uri stored there is handled here once the
		// chat, and with it the thumbnail base name, is available.
		if (processUriSend != null) {
			sendSelectedUri();
		}
		if (showingEditText) {
			showEditText();
		}
		foreground = true;
		fgChatActivity = this;
		ServerDiscovery.resetBackoff();
		processSendIntent();

		// Example: on the 3rd, 4th or 5th resume the widget tip shows if its preference is set;
		// from the 6th on the settings tip may show instead. Each preference is cleared after
		// showing, so each tip appears at most once.
		fgCount++;
		if (fgCount >= 3 && fgCount < 6
				&& PrefsHelper.getBooleanPref(this, "showChatWidgetTip")) {
			showChatWidgetTip();
			PrefsHelper.clearBooleanPref(this, "showChatWidgetTip");
		} else if (fgCount >= 6
				&& PrefsHelper.getBooleanPref(this, "showChatSettingsTip")) {
			showSettingsTip();
			PrefsHelper.clearBooleanPref(this, "showChatSettingsTip");
		}
	}

	/**
	 * Builds the short-message text flags from preferences; with both defaults on, the result is
	 * class text, short-message variation, auto-correct and sentence capitalization.
	 */
	private void configureTextInputType() {
		int inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
		if (isWordPredictionEnabled()) {
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		} else {
			inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		if (isAutoCapSentenceEnabled()) {
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
		chatMessageToSend.setInputType(inputType);
	}

	/**
	 * Text shared into the app is parsed as HTML, placed in the field and sent at once; the static
	 * is then cleared so the next resume does not send it again.
	 */
	private void processSendIntent() {
		if (ChatListActivity.pendingShareText != null) {
			Spanned spanned = Html.fromHtml(ChatListActivity.pendingShareText);
			chatMessageToSend.setText(spanned);
			sendMsg();
			ChatListActivity.pendingShareText = null;
		}
	}

	/**
	 * Separate checks for each button; a view matches at most one of them.
	 */
	public void onClick(View view) {
		if (view == chatSendButton) {
			sendMsg();
		}
		if (view == chatTabTextButton) {
			showEditText();
		}
		if (view == chatTabAlbumButton) {
			handleAlbumSend();
		}
		if (view == chatTabCamButton) {
			handleCamSend();
		}
		// The voice button hides the tab bar, shows the recorder panel and starts recording at
		// once.
		if (view == chatTabRecButton) {
			tabButtonBar.setVisibility(View.GONE);
			recMsgView.setVisibility(View.VISIBLE);
			voiceRecorder.setControlsVisible(true);
			voiceRecorder.startRecording();
		}
	}

	private void showKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			// SHOW_FORCED keeps the keyboard up even though the focus change was made in code.
			mgr.showSoftInput(chatMessageToSend, InputMethodManager.SHOW_FORCED);
		}
	}

	private void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.hideSoftInputFromWindow(chatMessageToSend.getWindowToken(), 0);
		}
	}

	/**
	 * Sends the field's full text and then clears it; called from the send button, the Enter key
	 * and processSendIntent.
	 */
	public void sendMsg() {
		String msg = chatMessageToSend.getText().toString();
		myChat.sendTextMessage(msg);
		chatMessageToSend.setText("");
		EventTracker.messageSent();
	}

	/**
	 * Stores the voice message through persistAndGet, then uploads it on a new thread so the UI
	 * thread is not held. A mediaType of 10 is counted as a short voice send, and any other value
	 * as a long one.
	 */
	public void sendAudioMsg(int mediaType, String path, int recLength) {
		StoredChatMsg memChatMsg = myChat.persistAndGet(textForLegacyClients,
				mediaType, path, null, null, null, recLength);
		ChatMessageHolder msgHolder = new ChatMessageHolder(myChat, memChatMsg);
		Thread upldThread = new Thread(new MediaUploadTask(msgHolder));
		upldThread.start();
		if (isSoundsEnabled()) {
			NotificationSounds.getInstance().playSound(6);
		}
		if (mediaType == 10) {
			EventTracker.voiceSentShort();
		} else {
			EventTracker.voiceSentLong();
		}
	}

	/**
	 * Same flow as sendAudioMsg, with a thumbnail path. The send dialog calls it with
	 * processUriSendMediaType and a length of 0; type 20 is counted as a short image send and any
	 * other type as a long one.
	 */
	public void sendImageMsg(String imagePath, String thumbPath, int mediaType,
			int recLength) {
		StoredChatMsg memChatMsg = myChat.persistAndGet(textForLegacyClients,
				mediaType, imagePath, thumbPath, null, null, recLength);
		ChatMessageHolder msgHolder = new ChatMessageHolder(myChat, memChatMsg);
		Thread upldThread = new Thread(new MediaUploadTask(msgHolder));
		upldThread.start();
		if (isSoundsEnabled()) {
			NotificationSounds.getInstance().playSound(6);
		}
		if (mediaType == 20) {
			EventTracker.imageSentShort();
		} else {
			EventTracker.imageSentLong();
		}
	}

	/**
	 * Only the key-down of Enter sends; returning true consumes it so no newline reaches the
	 * field, and every other key returns false for default handling.
	 */
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				sendMsg();
				return true;
			}
		}
		return false;
	}

	public void showMessageStatus(int msgStatus) {
		// do nothinng for now
	}

	/**
	 * Called each time the menu opens; clearing first stops items from piling up on repeated
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(Menu.NONE, MENU_CHATLIST, Menu.NONE,
				R.string.chat_list).setIcon(
				android.R.drawable.ic_menu_recent_history);

		menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.help)
				.setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE,
				R.string.delete_this_chat).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE, MENU_CREATE_SHORTCUT, Menu.NONE,
				R.string.create_shortcut).setIcon(
				android.R.drawable.ic_menu_set_as);

		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE,
				R.string.settings).setIcon(
				android.R.drawable.ic_menu_preferences);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Unknown ids return false so the framework can handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case MENU_CHATLIST:
			ChatListManager.openChatListActivity(this);
			handled = true;
			break;
		case MENU_SETTINGS:
			MainActivity.openPrefs(this);
			handled = true;
			break;
		case MENU_CREATE_SHORTCUT:
			createShortcut();
			handled = true;
			break;
		case MENU_DELETE:
			handleDeleteThisChat();
			handled = true;
			break;
		case MENU_HELP:
			launchHelp();
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Deletes the chat's data, drops it from the manager, then relaunches the main activity, since
	 * this screen no longer has a chat.
	 */
	private void deleteThisChat() {
		myChat.delete();
		ChatListManager.INSTANCE.removeChat(myChat);
		MainActivity.relaunch();
		finish();
	}

	/**
	 * Deletion happens only on Yes; No has no listener and just closes the dialog.
	 */
	private void handleDeleteThisChat() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.please_confirm);
		ab.setIcon(android.R.drawable.ic_menu_delete);
		ab.setMessage(R.string.are_you_sure_to_delete_this_chat);
		ab.setNegativeButton(R.string.no, null);
		ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				deleteThisChat();
			}
		});
		ab.show();
	}

	private void showSettingsTip() {
		MainActivity.showTipDialog(this, R.string.hint, String.format(
				getString(R.string.chat_settings_tip),
				getString(R.string.sound_effect),
				getString(R.string.word_prediction),
				getString(R.string.font_size)), getString(R.string.ok));
	}

	private void showChatWidgetTip() {
		MainActivity.showTipDialog(this, R.string.hint,
				getString(R.string.chat_widget_tip) + " "
						+ getString(R.string.chat_widget_badge_tip),
				getString(R.string.ok));
	}

	/**
	 * Back while the tab bar is hidden, meaning the text or recorder panel is open, cancels
	 * recording and returns to the tab bar, consuming the key; otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && !tabButtonBar.isShown()) {
			voiceRecorder.cancelRecording(this);
			showMainViewOnly();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * Sets the flag first so a recreation in between still reopens the panel.
	 */
	private void showEditText() {
		showingEditText = true;
		tabButtonBar.setVisibility(View.GONE);
		txtMsgView.setVisibility(View.VISIBLE);
		chatMessageToSend.requestFocus();
		showKeyboard();
	}

	/**
	 * Resets every panel, the keyboard and the recorder controls to the plain tab bar state.
	 */
	private void showMainViewOnly() {
		showingEditText = false;
		hideKeyboard();
		txtMsgView.setVisibility(View.GONE);
		recMsgView.setVisibility(View.GONE);
		voiceRecorder.setControlsVisible(false);
		tabButtonBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by the edit field's back-button listener; closes the text panel along with the
	 * keyboard.
	 */
	public void onEditTextBackButtonUp() {
		showMainViewOnly();
	}

	/**
	 * Opens the help page with a VIEW intent in whichever app handles it.
	 */
	public void launchHelp() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://info.messenger.example/messagehelp"));
		startActivity(intent);
	}

	public static ChatActivity getFgChatActivity() {
		return fgChatActivity;
	}

	public static boolean isFg() {
		return foreground;
	}

	public static boolean recorderIsActive() {
		return VoiceRecordController.active;
	}

	/**
	 * The three preference readers default to true when the user never set the option.
	 */
	private boolean isSoundsEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"chatsounds", true);
	}

	private boolean isWordPredictionEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"chatWordPrediction", true);
	}

	private boolean isAutoCapSentenceEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"chatAutoCapSentence", true);
	}

	/**
	 * Asks the launcher, by broadcast, to install a home-screen shortcut that opens this chat. The
	 * confirmation tip is posted to the main looper 2000 ms later.
	 */
	private void createShortcut() {
		Intent launchIntent = TiklChatWidgetProvider.chatLaunchIntent(this,
				myChat.getParticpants());
		String title = myChat.getDestinationsForDisplay();
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.tikl_chat_notify_48x48);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);

		final String shortcutMessage = String.format(
				getString(R.string.shortcut_created), title);
		final ChatActivity activity = this;
		// delay showing of information
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.showTipDialog(activity, R.string.hint,
						shortcutMessage, getString(R.string.ok));
			}
		}, 2000L);
	}

	/**
	 * Photo: the path comes from createFilePath plus ".jpg" and is stored in preferences before
	 * the camera starts, because the result is read back from there. If no path can be made,
	 * nothing starts and the dialog stays open. Video gets no output path; its Uri comes back in
	 * the result intent, capped at 5,000,000 bytes and 180 seconds.
	 */
	public void handleCamSend() {

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.im_file_capture);
		dialog.setCancelable(true);
		ImageView takePhotoButton = (ImageView) dialog
				.findViewById(R.id.imageView1);
		takePhotoButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String fileName = MediaFiles
						.createFilePath(myChatThreadFlashFileName);
				if (fileName != null) {
					fileName = fileName + ".jpg";
				}
				if (fileName != null) {
					File cameraFile = new File(fileName);
					persistCameraFileName(fileName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(cameraFile));
					startActivityForResult(intent,
							REQUEST_CODE_IMAGE_CAPTURED);
					dialog.dismiss();
				}

			}
		});
		ImageView takeVideoButton = (ImageView) dialog
				.findViewById(R.id.imageView2);
		takeVideoButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra("android.intent.extra.videoQuality", 0);
				intent.putExtra("android.intent.extra.sizeLimit",
						MAX_FILE_SIZE_ALLOWED*1000);
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 180);
				startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Offers gallery image or video; the chosen item's Uri comes back through onActivityResult.
	 */
	public void handleAlbumSend() {

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.im_file_dialog);
		dialog.setCancelable(true);

		ImageView UploadImageButton = (ImageView) dialog
				.findViewById(R.id.imageView1);
		UploadImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_IMAGE);
				dialog.dismiss();
			}
		});
		ImageView UploadVideoButton = (ImageView) dialog
				.findViewById(R.id.imageView2);
		UploadVideoButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("video/*");
				startActivityForResult(intent, REQUEST_CODE_VIDEO);

				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * A result that is not OK returns early and leaves the pending Uri untouched. Otherwise the
	 * request code is recorded, and the media type is set: 20 for a captured or picked image, 30
	 * for either kind of video.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		REQUEST_CODE_TO_PROCESS = requestCode;
		switch (requestCode) {
		case REQUEST_CODE_IMAGE_CAPTURED: {
			processUriSendMediaType = 20;
			handleImageCaptureResult(intent);
			break;
		}
		case REQUEST_CODE_IMAGE: {
			processUriSendMediaType = 20;
			handleAlbumSendResult(intent);
			break;
		}
		case REQUEST_CODE_VIDEO: {
			processUriSendMediaType = 30;
			handleAlbumSendResult(intent);
			break;
		}
		case REQUEST_VIDEO_CAPTURED: {
			processUriSendMediaType = 30;
			handleAlbumSendResult(intent);
			break;
		}
		}

	}

	/**
	 * The intent is not read; the photo is located through the path stored before the camera
	 * started.
	 */
	private void handleImageCaptureResult(Intent intent) {
		Uri uri;
		String fileName = loadCameraFileName();
		if (fileName != null) {
			File cameraFile = new File(fileName);
			uri = Uri.fromFile(cameraFile);
			if (uri != null) {
				processUriSend = uri;
			}
		}
	}

	/**
	 * Only a non-null data Uri replaces the pending one.
	 */
	private void handleAlbumSendResult(Intent intent) {
		Uri uri;
		if (intent != null) {
			uri = intent.getData();
			if (uri != null) {
				processUriSend = uri;
			}

		}
	}

	/**
	 * A captured photo's path is taken straight from the file Uri, a captured video uses the
	 * legacy lookup, and gallery picks use the regular lookup. The send dialog opens only if a
	 * preview was written; failures are printed, and the pending Uri is cleared on every path.
	 */
	private void sendSelectedUri() {
		Uri uri = processUriSend;
		try {
			boolean canSend = false;
			if (REQUEST_CODE_TO_PROCESS == REQUEST_CODE_IMAGE_CAPTURED) {
				filePath = uri.getEncodedPath();
			} else if (REQUEST_CODE_TO_PROCESS == REQUEST_VIDEO_CAPTURED) {
				filePath = BitmapLoader.getFilePathFromUriLegacy(this, uri);
			} else {
				filePath = BitmapLoader.getFilePathFromUri(this, uri);
			}
			thumbPath = MediaFiles.getTmfPath(myChatThreadFlashFileName);
			if (processUriSendMediaType == 20) {
				canSend = BitmapLoader.saveImagePreview(filePath, thumbPath);
			} else if (processUriSendMediaType == 30) {
				canSend = BitmapLoader.saveVideoPreview(this, filePath, thumbPath);
			}

			if (canSend) {
				showDialog(DIALOG_SEND);
			} else {
				Toast.makeText(this, R.string.cannot_find_file,
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		processUriSend = null;
	}

	/**
	 * Stores the position before showDialog, since onCreateDialog reads it to build the dialog.
	 */
	public void showDownloadDialog(int position) {
		downloadIndex = position;
		showDialog(DIALOG_RECV);
	}

	/**
	 * showDialog calls this only the first time for each id, so the send and download buttons call
	 * removeDialog to force a rebuild with new fields next time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		case DIALOG_SEND:
			alertDialog = displaySendAlert(filePath, thumbPath);
			break;
		case DIALOG_RECV:
			alertDialog = displayDownloadAlert(downloadIndex);
			break;

		}
		return alertDialog;
	}

	/**
	 * The size label uses integer KB, for example 1,536,000 bytes / 1024 = 1500 KB. A type of 20
	 * is labelled as an image, anything else as a video, and a thumbnail that fails to decode just
	 * leaves the icon empty.
	 */
	private AlertDialog displayDownloadAlert(final int index) {
		long size = myChat.getMediaAttachmentSize(index);
		long sizeInKb = size / 1024;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.send_media_confirm,
				(ViewGroup) findViewById(R.id.layout_root));
		final TextView nameText = (TextView) view.findViewById(R.id.text);
		final int mediaType = myChat.getMediaType(index);
		String fileType = mediaType == 20 ? getString(R.string.image)
				: getString(R.string.video);
		nameText.setText(fileType + " " + getString(R.string.size) + " "
				+ sizeInKb + " KB");

		ImageView icon = (ImageView) view.findViewById(R.id.image);
		String thumbPath = myChat.getPreviewPath(index);
		if (thumbPath != null) {
			try {
				icon.setImageBitmap(BitmapLoader.decodeScaledBitmap(new File(thumbPath)));
			} catch (Exception e) {
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		AlertDialog alertDialog = builder.create();

		alertDialog.setTitle(getString(R.string.downloadmmtitle));
		alertDialog.setButton(getString(R.string.dismiss),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON1,
				getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeDialog(DIALOG_RECV);
						// When downloadFullMsg reports failure, a toast is shown on the chat's
						// activity.
						if (!myChat.downloadFullMsg(index)) {
							Toast.makeText(myChat.myActivity,
									getString(R.string.cannot_play_media),
									Toast.LENGTH_LONG).show();
						}

					}
				});

		alertDialog.setButton(DialogInterface.BUTTON2,
				getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeDialog(DIALOG_RECV);
					}
				});

		return alertDialog;

	}

	/**
	 * Example: a 6,000,000 byte file is 5859 KB, over the 5000 KB limit, so the label shows the
	 * limit and the Send button is never added. Send uses the paths captured as parameters, not
	 * the fields.
	 */
	private AlertDialog displaySendAlert(final String filePath,
			final String thumbPath) {
		final boolean[] isValidSize = { true };
		File sendFile = new File(filePath);
		long size = sendFile.length();
		String fileName = sendFile.getName();
		long sizeInKb = size / 1024;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.send_media_confirm,
				(ViewGroup) findViewById(R.id.layout_root));

		final TextView nameText = (TextView) view.findViewById(R.id.text);
		if (sizeInKb > MAX_FILE_SIZE_ALLOWED) {
			isValidSize[0] = false;
			nameText.setText(getString(R.string.maxallowedfilesize) + " ("
					+ sizeInKb + " KB)/" + MAX_FILE_SIZE_ALLOWED + " KB");
			EventTracker.fileTooLarge();
		} else {
			nameText.setText(fileName + " (" + sizeInKb + " KB)");
		}

		ImageView icon = (ImageView) view.findViewById(R.id.image);
		icon.setImageBitmap(BitmapLoader.decodeScaledBitmap(new File(thumbPath)));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		AlertDialog alertDialog = builder.create();

		alertDialog.setTitle(getString(R.string.uploadmmtitle));
		alertDialog.setButton(getString(R.string.dismiss),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeDialog(DIALOG_SEND);
					}
				});
		alertDialog.setCancelable(false);
		if (isValidSize[0] == true) {
			alertDialog.setButton(DialogInterface.BUTTON1,
					getString(R.string.send),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							removeDialog(DIALOG_SEND);
							sendImageMsg(filePath, thumbPath,
									processUriSendMediaType, 0);
							processUriSend = null;
						}
					});
		}
		alertDialog.setButton(DialogInterface.BUTTON2,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeDialog(DIALOG_SEND);
						processUriSend = null;
					}
				});

		return alertDialog;

	}

	/**
	 * commit writes synchronously, so the path is stored before the camera activity starts; errors
	 * are ignored.
	 */
	public void persistCameraFileName(String value) {
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(CAMERA_FILE_NAME, value);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when nothing was stored or the read fails.
	 */
	public String loadCameraFileName() {
		String value = null;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			value = prefs.getString(CAMERA_FILE_NAME, null);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * A null encoding stores nothing and keeps the previous value.
	 */
	public void persistLastChatNumbers(GlobalizedNumber[] participants) {

		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			String value = NumberCodec.encode(participants);
			if (value != null) {
				editor.putString(LAST_CHAT_NUMBER, value);
				editor.commit();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true once a stored value is decoded and selected; initChatActivity then reads the
	 * selection from currentChat. Any exception gives false.
	 */
	public boolean loadLastChat() {

		boolean ret = false;
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String value = prefs.getString(LAST_CHAT_NUMBER, null);
			if (value != null) {
				GlobalizedNumber[] parts = NumberCodec.decode(value);
				ChatListManager.INSTANCE.selectChat(parts);
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Records the first visible row of the current chat's list so the next onResume can scroll
	 * back to it.
	 */
	public static void markScrollPosition() {
		TiklChat chat = ChatListManager.INSTANCE.currentChat;
		if (chat != null && chat.myActivity != null) {
			ListView view = chat.myActivity.getListView();
			if (view != null) {
				lastViewIndex = view.getFirstVisiblePosition();
			}
		}
	}
}
