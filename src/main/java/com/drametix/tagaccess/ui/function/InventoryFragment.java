/*
 * Runs the RFID inventory screen: it starts and stops tag inventory on the connected reader, lists
 * each tag it reads and shows live read-rate statistics. Reader callbacks, two trigger-watcher
 * tasks, an action worker and a statistics worker run off the UI thread. They do not touch views
 * directly: they post numbered text, icon, enable, reset and dialog messages through TagUtils, and
 * onReaderCreate applies them to the views. The action button and the hardware trigger only set
 * flags; DoActionThread turns inventoryEnabled into start and stop calls on the reader. The tag
 * list and last-seen times are kept in the activity-scoped ScanState so they survive recreation of
 * the view.
 */
package com.drametix.tagaccess.ui.function;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.navigation.NavigationBarView;

import app.bluetooth.state.ConnectionState;
import app.reader.model2.TagReading;
import app.reader.base.AbstractReader;
import app.reader.types.KeyState;
import app.reader.types.KeyType;
import app.reader.setting.OnOff;
import app.reader.setting.ResultCode;
import app.reader.setting.TagOperation;
import app.reader.setting.Toggle;
import rfid.reader.service.ThreadUtil;
import app.bluetooth.support.NumericStrings;

import org.tinylog.Logger;

import com.drametix.lib.reader.params.DisplayTags;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;
import com.drametix.tagaccess.ScanState;
import com.drametix.tagaccess.service.MainService;
import com.drametix.tagaccess.adapter.TagListAdapter;
import com.drametix.tagaccess.binding.InventoryBinding;
import com.drametix.tagaccess.binding.TagActionBinding;
import com.drametix.tagaccess.bluetooth.OutputFormatter;
import com.drametix.tagaccess.bluetooth.TagRecord;
import com.drametix.tagaccess.config2.BundleEventType;
import com.drametix.tagaccess.config2.ReaderModel;
import com.drametix.tagaccess.config2.ScanMode;
import com.drametix.tagaccess.config2.SettingKey;
import com.drametix.tagaccess.device.ReaderManager;
import com.drametix.tagaccess.ui.setting.profile.ProfileAction;
import com.drametix.tagaccess.ui.setting.profile.ProfileType;
import com.drametix.tagaccess.util.BeepManager;
import com.drametix.tagaccess.util.DialogHelper;
import com.drametix.tagaccess.util.ProfileManager;
import com.drametix.tagaccess.util.ReaderProfile;
import com.drametix.tagaccess.util.ReaderActionFragment;
import com.drametix.tagaccess.util.SettingsDialogs;
import com.drametix.tagaccess.util.TagUtils;
import com.drametix.tagaccess.util.callback.StatusListener;
import com.drametix.tagaccess.util.callback.TextCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fields here are read and written from the UI thread, reader callbacks and executor tasks. Only
 * the adapter, the timestamps map and inventoryEnabled are guarded by locks; the other flags are
 * plain fields polled in loops.
 */
public class InventoryFragment extends ReaderActionFragment implements View.OnClickListener, View.OnLongClickListener, NavigationBarView.OnItemSelectedListener, TextCallback, StatusListener
{
	private MainActivity mainActivity;
	private SettingsDialogs settings;
	private BeepManager beeper;

	private InventoryBinding binding;
	/**
	 * Maps each EPC to the wall-clock millis of its latest reading. It is written together with
	 * the adapter under the adapter's lock, and it is handed to the formatter when saving.
	 */
	private ConcurrentHashMap<String, Long> tagTimestamps;

	private final int actionNone = 0;
	private final int actionStart = 1;
	private final int actionStartAlt = 1;
	private final int actionStop = 2;
	private final int actionPause = 3;

	/**
	 * Message ids for statistic text views, matching the branches in onReaderCreate's Text case;
	 * ids 1 (profile) and 2 (elapsed time) are passed as literals.
	 */
	private final int textMinRate = 4;
	private final int textMaxRate = 5;
	private final int textAvgRate = 6;
	private final int textTotal = 7;
	private final int textUnique = 8;
	/**
	 * Message id carried by reset messages; only a Reset message with this id clears the list in
	 * onReaderCreate.
	 */
	private final int actionReset = 9;

	/**
	 * Values carried in icon messages (id actionPause). Idle also sets stopped, which ends the
	 * watcher and worker loops; ready restarts the trigger watchers.
	 */
	private final int iconIdle = 0;
	private final int iconReady = 1;
	private final int iconBusy = 2;

	private boolean epcFilterEnabled;
	/**
	 * onCreateView replaces this default with the saved setting. A reading is dropped when its
	 * RSSI is at or below the threshold, e.g. -62 is dropped at -50 and -45 is kept.
	 */
	private float epcFilterThreshold = -50.0F;
	/**
	 * minRate starts at Double.MAX_VALUE so the first computed average always becomes the minimum.
	 */
	private double minRate, maxRate;
	/**
	 * Set by the Inventory6c success callback and read by the update thread; 0 means no run is
	 * timing yet, and updateRates does nothing then.
	 */
	private volatile long startTime;

	Future<?> doActionFuture;
	Future<?> updateFuture;
	ExecutorService updateExecutor;
	ExecutorService actionExecutor;
	/**
	 * Desired run state that DoActionThread acts on. It is only accessed under inventoryLock
	 * through setDoActionRunning and isInventoryEnabled.
	 */
	Boolean inventoryEnabled;
	private final Object inventoryLock = new Object();
	/**
	 * Checked by both trigger watchers, DoActionThread and UpdateReadInfoThread as their exit
	 * condition.
	 */
	boolean stopped;

	private ArrayList<String> tagList = new ArrayList<>();
	private TagListAdapter inventoryAdapter;

	private int pendingCount = 0;
	private int uniqueCount = 0;
	private int readCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = InventoryBinding.inflate(inflater, container, false);
		mainActivity = (MainActivity) requireActivity();
		settings = new SettingsDialogs(mainActivity);
		// Activity-scoped view model, so the tag records and last-seen times stored in it outlive
		// this fragment's view.
		controller = new ViewModelProvider(requireActivity()).get(ScanState.class);

		inventoryAdapter = new TagListAdapter(this);
		// Stable ids let the RecyclerView keep rows matched while readings update counts many
		// times a second.
		inventoryAdapter.setHasStableIds(true);
		binding.tagListView.setAdapter(inventoryAdapter);
		binding.tagListView.setLayoutManager(new LinearLayoutManager(getContext()));
		RecyclerView.ItemAnimator itemAnimator = binding.tagListView.getItemAnimator();
		Objects.requireNonNull(itemAnimator);
		((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		binding.tagListView.getItemAnimator().setChangeDuration(0L);

		// Restores tags kept from the previous view. The last-seen map is only taken from the
		// controller when tags were restored, otherwise a fresh empty map is used.
		inventoryAdapter.addTags(controller.getTagRecords());
		tagTimestamps = new ConcurrentHashMap<>();

		if (inventoryAdapter.getTags().size() > 0)
			tagTimestamps = controller.getLastSeen();

		beeper = BeepManager.getInstance();

		binding.inventoryAction.setOnClickListener(this);
		binding.txtInventoryProfile.setOnClickListener(this);
		binding.bottomNavInventory.setOnItemSelectedListener(this);

		updateProfileText();

		maxRate = 0;
		minRate = Double.MAX_VALUE;
		startTime = 0;

		epcFilterEnabled = settings.getBoolean(SettingKey.INVENTORY_EPC_FILTER);
		// Float.parseFloat throws NumberFormatException if the stored value is not a number, and
		// onCreateView does not catch it.
		epcFilterThreshold = Float.parseFloat(settings.getString(SettingKey.INVENTORY_EPC_FILTER_VARIABLE));

		// Executors are created only once per fragment instance. keyExecutor has two threads
		// because KeyDownWatcher and KeyUpWatcher each occupy one for as long as they loop.
		if (updateExecutor == null)
		{
			updateExecutor = Executors.newSingleThreadExecutor();
			actionExecutor = Executors.newSingleThreadExecutor();
			keyExecutor = Executors.newFixedThreadPool(2);
		}
		return binding.getRoot();
	}

	@Override
	public void onDestroy()
	{
		// shutdown lets running tasks finish. The loops end only when stopped is set or the reader
		// leaves its running state.
		actionExecutor.shutdown();
		updateExecutor.shutdown();
		keyExecutor.shutdown();

		beeper.resetPlaying();
		ReaderManager reader = MainService.reader;

		if (reader != null && reader.getReader() != null)
		{
			// Before leaving, display tags are switched on again, with key tone chosen by the
			// READ_ONCE setting; onResume turns key tone off while this screen is shown.
			Toggle keyTone = settings.getBoolean(SettingKey.READ_ONCE) ? Toggle.On : Toggle.Off;
			DisplayTags displayTags = new DisplayTags(keyTone, OnOff.On);

			MainService.reader.getReader().setDisplayTags(displayTags);
		}

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Each resume starts idle with the button disabled; the ready icon follows only after the
		// reader setup task reports success through onReaderResult.
		updateActionIcon(iconIdle);
		MainActivity.currentFragment = this;
		inventoryEnabled = false;
		stopped = false;
		// Clearing the futures lets setDoActionRunning, the Stop branch and the ready icon submit
		// fresh workers even if the old futures belong to a finished session.
		doActionFuture = updateFuture = null;

		TagUtils.sendExpandDeviceInfo(mainActivity, false);
		keyDownFuture = keyUpFuture = null;
		keyDownPending = keyUpPending = false;
		idleCounter = 0;

		ReaderManager reader = MainService.reader;

		if (reader != null)
		{
			// Queues actionRunnable for inventory mode; its outcome comes back through
			// onReaderResult.
			reader.scheduleRfidTask(actionRunnable, ScanMode.Inventory);

			if (MainService.reader.getReader() != null)
			{
				DisplayTags displayTags = new DisplayTags(Toggle.Off, OnOff.On);
				MainService.reader.getReader().setDisplayTags(displayTags);
			}
		}
	}

	/**
	 * Logged as the cancel outcome. For id 0 it restores the ready icon, provided the setup task
	 * has finished.
	 */
	@Override public void onStatusChanged(int id)
	{
		Logger.debug("Inventory cancel: " + id);

		if (id == 0 && isActionDone())
			updateActionIcon(iconReady);
	}

	@Override
	protected void stopReader()
	{
		ReaderManager reader = MainService.reader;

		// Only a reader that is configured and not already stopped is told to stop;
		// setDoActionRunning(false) makes DoActionThread issue the stop call.
		if (reader != null
			&& reader.getReader() != null
			&& MainService.reader.getReader().getState() != TagOperation.Stop
			&& MainService.reader.getReader().getConfig() != null)
		{
			setDoActionRunning(false);
			idleCounter = 0;
			triggerToggled = keyDownPending = keyUpPending = false;

			// Blocks the caller in 50 ms steps until the reader reports Stop, or gives up once it
			// is no longer connected.
			while (MainService.reader.getReader().getState() != TagOperation.Stop
				   && MainService.reader.getReader().getConnectionState() == ConnectionState.Connected)
				ThreadUtil.pause(50);
		}

		// Setting stopped ends the watcher loops, the update loop and the action loop at their
		// next check.
		stopped = true;

		if (updateFuture != null)
		{
			// Waits for the statistics loop to finish so it posts no more updates after the reader
			// is released.
			while (!(updateFuture.isDone()))
			{
				Logger.error("Waiting update read info thread terminate");
				ThreadUtil.pause(10);
			}
		}

		if (doActionFuture != null && !doActionFuture.isDone())
		{
			doActionFuture.cancel(true);
			Logger.error("Cancel DoAction thread terminate");
		}

		if (keyDownFuture != null && !keyDownFuture.isDone())
		{
			keyDownFuture.cancel(true);
			Logger.error("Cancel KeyDown thread terminate");
		}

		if (keyUpFuture != null && !keyUpFuture.isDone())
		{
			keyUpFuture.cancel(true);
			Logger.error("Cancel KeyUp thread terminate");
		}
	}

	/**
	 * Logged as the confirm outcome. Id 1 is the profile-failure dialog's id: it returns to idle
	 * and queues module setup again, but only once the previous setup has finished.
	 */
	@Override public void onError(int id)
	{
		Logger.debug("Inventory confirm: " + id);

		if (id == 1)
		{
			updateActionIcon(iconIdle);

			if (isActionDone())
			{
				ReaderManager reader = MainService.reader;

				if (reader != null)
					reader.scheduleRfidTask(actionRunnable, ScanMode.Inventory);
			}
		}
	}

	/**
	 * Id 0 is the profile choice dialog opened in showProfileDialog; text is the chosen profile
	 * name.
	 */
	@Override
	public void onText(int id, String text)
	{
		Logger.debug(String.format(Locale.US, "Inventory confirm: %d, %s", id, text));

		if (id == 0)
		{
			String displayText = text;

			// The two built-in profile names are shown in localized form, but the raw name is what
			// gets saved.
			if (text.equals(ProfileAction.defaultProfile))
				displayText = mainActivity.getString(R.string.profile_default);
			else if (text.equals(ProfileAction.defaultTagOperationProfile))
				displayText = mainActivity.getString(R.string.profile_default_tag_operation);

			setTextItem(1, displayText);

			// Each supported reader model keeps its own selected inventory profile; other models
			// share the generic key.
			ReaderModel model = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));

			switch (model)
			{
			case HT730:
				settings.saveString(SettingKey.INVENTORY_PROFILE_HT730, text);
				break;
			case RG760:
				settings.saveString(SettingKey.INVENTORY_PROFILE_RG760, text);
				break;
			case RG768:
				settings.saveString(SettingKey.INVENTORY_PROFILE_RG768, text);
				break;
			default:
				settings.saveString(SettingKey.INVENTORY_PROFILE, text);
				break;
			}

			updateActionIcon(iconIdle);

			// Queues setup so the reader is configured with the newly chosen profile.
			if (isActionDone())
			{
				ReaderManager reader = MainService.reader;

				if (reader != null)
					reader.scheduleRfidTask(actionRunnable, ScanMode.Inventory);
			}
		}
	}

	/**
	 * Success makes the button and profile selector usable. Failure posts dialog id 1, which
	 * onReaderCreate shows as a retry/cancel dialog that calls back onError or onStatusChanged.
	 */
	@Override
	protected void onReaderResult(boolean success)
	{
		if (success)
		{
			updateActionIcon(iconReady);
			updateProfileEnabled(true);
		}
		else
		{
			updateActionIcon(iconIdle);
			TagUtils.showDialog(ScanMode.Inventory, 1);
		}
	}

	@Override
	public void onReaderData(ResultCode resultCode, TagOperation tagOperation, String epc, String data, Object obj) { }

	/**
	 * Save writes every listed tag through OutputFormatter using the output and timestamp formats
	 * from settings; Clear resets the statistics and the list.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.tab_save:
				ConcurrentHashMap<String, TagRecord> tags = inventoryAdapter.getTags();
				OutputFormatter formatter = new OutputFormatter(settings.getString(SettingKey.OUTPUT_STRING),
																settings.getString(SettingKey.TIMESTAMP_INVENTORY));

				String saveData = formatter.formatAll(tags, tagTimestamps);

				// An empty formatted result means nothing is written and no file is created.
				if (saveData.equals(""))
					return false;

				Date c = Calendar.getInstance().getTime();
				// The file name is "TagAccess" followed by a 14-digit local timestamp and ".txt",
				// so saves made within the same second get the same name.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
				String fileName = df.format(c);

				// The content is handed over through the settings store under "saveData", so it
				// must be written before saveFile runs.
				settings.putString("saveData", saveData);
				TagUtils.saveFile(mainActivity, "TagAccess" + fileName + ".txt");
				break;
			case R.id.tab_clear:
				resetStatistics();
				break;
		}

		// Returning false means the bottom navigation never shows Save or Clear as a selected tab.
		return false;
	}

	/**
	 * The reader reports the start and the stop of an inventory here; the start sets the timer and
	 * locks the controls, and the stop unlocks them.
	 */
	@Override
	public void onReaderCommand(ResultCode resultCode, TagOperation tagOperation, Object params)
	{
		Logger.info("onReaderActionChanged: " + resultCode.toString() + ", " + tagOperation.toString());

		if (tagOperation == TagOperation.Inventory6c)
		{
			if (resultCode.equals(ResultCode.NoError))
			{
				// Starts the clock that updateRates measures from; resetStatistics set it to 0
				// just before startInventory.
				startTime = System.currentTimeMillis();
				updateActionIcon(iconBusy);
				updateProfileEnabled(false);
				mainActivity.runOnUiThread(() -> binding.bottomNavInventory.getMenu().setGroupEnabled(0, false));
			}
			else
			{
				String message;

				if (params != null)
				{
					MainActivity.showToast(params.toString(), Toast.LENGTH_LONG);
					message = "onReaderActionChanged Inventory6c error: Params-" + params.toString();
				}
				else
					message = "onReaderActionChanged Inventory6c error: ResultCode-" + resultCode.toString();

				Logger.error(message);
			}
		}
		else if (tagOperation == TagOperation.Stop)
		{
			// The count log reads the adapter under its lock, matching recordTag and updateRates.
			synchronized (inventoryAdapter)
			{
				String s = String.format(Locale.US, "Inventory get %d total tags, %d unique tags in %s",
										 inventoryAdapter.getTotalCount(), inventoryAdapter.getItemCount(), binding.actionTime.getText().toString());
				Logger.info(s);
			}

			updateActionIcon(iconReady);
			updateProfileEnabled(true);
			mainActivity.runOnUiThread(() -> {
				binding.bottomNavInventory.getMenu().setGroupEnabled(0, true);
				// After a stop the menu group is re-enabled except item 1, the same state the idle
				// and ready icons set.
				binding.bottomNavInventory.getMenu().getItem(1).setEnabled(false);
			});
		}
	}

	/**
	 * Handles hardware key changes: while a session is running the trigger directly starts on key
	 * down and stops on key up, and otherwise a trigger press queues module setup.
	 */
	@Override
	public void onReaderEvent(KeyType keyType, KeyState keyState, Object params)
	{
		Logger.info("onReaderKeyChanged: " + keyType + ", " + keyState);

		// Keys are ignored while setup is in progress or after the screen has been stopped.
		if (!isActionDone())
		{
			Logger.debug("Wait setup RFID module finished");
			return;
		}

		if (isStopped())
			return;

		if (isRunning())
		{
			Logger.debug("onReaderKeyChanged ready to do action: " + keyType.toString() + ", " + keyState.toString());

			if (keyType.equals(KeyType.Trigger))
			{
				setDoActionRunning(keyState.equals(KeyState.KeyDown));
			}
		}
		else if (keyType.equals(KeyType.Trigger) && keyState.equals(KeyState.KeyDown))
		{
			// The module is not set up yet, so a trigger press queues setup instead of starting
			// inventory.
			Logger.debug("RFID module does not ready for profile setting, going to setup!");

			ReaderManager reader = MainService.reader;

			if (reader != null)
				reader.scheduleRfidTask(actionRunnable, ScanMode.Inventory);
		}
	}

	/**
	 * Called for each tag reading, off the UI thread. Empty EPCs and readings under the RSSI
	 * filter are dropped; the rest are recorded on the UI thread and may beep.
	 */
	@Override
	public void onReaderValue(String epc, Object params)
	{
		if (NumericStrings.isNullOrEmpty(epc))
			return;

		// Without a TagReading the RSSI is 0, which passes any negative filter threshold.
		float rssi = params != null ? ((TagReading) params).getRssi() : 0;

		if (epcFilterEnabled)
		{
			if (rssi <= epcFilterThreshold)
				return;
		}

		// Recording happens on the UI thread because it changes the adapter backing the
		// RecyclerView.
		mainActivity.runOnUiThread(() -> recordTag(epc, rssi));

		if (settings.getBoolean(SettingKey.INVENTORY_BEEPER))
		{
			beeper.setEnabled(true);
			beeper.beep();
		}
	}

	/**
	 * A new connection queues setup and display-tag settings, as onResume does; a disconnect marks
	 * the reader not running and returns the controls to idle.
	 */
	@Override
	public void onReaderResponse(AbstractReader abstractReader, ConnectionState status, Object params)
	{
		Logger.info("onReaderStateChanged: " + status);

		switch (status)
		{
		case Connected:
			ReaderManager reader = MainService.reader;

			if (reader != null)
			{
				reader.scheduleRfidTask(actionRunnable, ScanMode.Inventory);

				if (MainService.reader.getReader() != null)
				{
					DisplayTags displayTags = new DisplayTags(Toggle.Off, OnOff.On);
					MainService.reader.getReader().setDisplayTags(displayTags);
				}
			}

			updateProfileText();
			break;
		case Disconnected:
			readerRunning = false;
			updateProfileText();
			updateActionIcon(iconIdle);
			updateProfileEnabled(true);
			break;
		}
	}

	/**
	 * Applies the numbered UI messages posted by setTextItem, updateActionIcon,
	 * updateProfileEnabled, resetReader and TagUtils.showDialog. The Bundle's "type" picks the
	 * kind of message and "id" picks its target.
	 */
	@Override
	public void onReaderCreate(Bundle data)
	{
		int id;

		switch (BundleEventType.fromValue(data.getInt("type")))
		{
		case Text:
			String s = data.getString("text");
			id = data.getInt("id");

			TextView view;

			// Ids with no matching view leave the switch without changing any text.
			if (id == 1)
				view = binding.txtInventoryProfile;
			else if (id == 2)
				view = binding.actionTime;
			else if (id == textMinRate)
				view = binding.minReadRate;
			else if (id == textMaxRate)
				view = binding.maxReadRate;
			else if (id == textAvgRate)
				view = binding.avgReadRate;
			else if (id == textUnique)
				view = binding.uniqueTags;
			else if (id == textTotal)
				view = binding.totalTags;
			else break;

			view.setText(s);
			break;
		case Icon:
			id = data.getInt("id");

			// Only icon messages with id actionPause are handled; "number" carries one of the icon
			// states.
			if (id == actionPause)
			{
				int iconId = data.getInt("number");

				if (iconId == iconIdle)
				{
					stopped = true;
					binding.inventoryAction.setEnabled(false);
					binding.layoutInventoryAction.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_gray));
					binding.inventoryAction.setImageResource(R.drawable.ic_play);
					binding.bottomNavInventory.getMenu().setGroupEnabled(0, true);
					binding.bottomNavInventory.getMenu().getItem(1).setEnabled(false);
					triggerToggled = keyDownPending = keyUpPending = false;
					idleCounter = 0;
				}
				else if (iconId == iconReady)
				{
					stopped = false;
					binding.inventoryAction.setEnabled(true);
					binding.layoutInventoryAction.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_green));
					binding.inventoryAction.setImageResource(R.drawable.ic_play);
					binding.bottomNavInventory.getMenu().setGroupEnabled(0, true);
					binding.bottomNavInventory.getMenu().getItem(1).setEnabled(false);
					triggerToggled = keyDownPending = keyUpPending = false;
					idleCounter = 0;

					// The watchers are started only when none is running, so repeated ready icons
					// do not stack extra loops on the two-thread key executor.
					if (keyDownFuture == null || keyDownFuture.isDone())
						keyDownFuture = keyExecutor.submit(new KeyDownWatcher());

					if (keyUpFuture == null || keyUpFuture.isDone())
						keyUpFuture = keyExecutor.submit(new KeyUpWatcher());
				}
				else if (iconId == iconBusy)
				{
					binding.inventoryAction.setEnabled(true);
					binding.layoutInventoryAction.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_btn_red));
					binding.inventoryAction.setImageResource(R.drawable.ic_stop);
				}
			}

			break;
		case Enable:
			boolean enable = data.getBoolean("enable");
			id = data.getInt("id");

			if (id == 1)
				binding.txtInventoryProfile.setEnabled(enable);
			break;
		case Reset:
			id = data.getInt("id");

			// Clearing the list and the timestamps under the adapter lock keeps them in step with
			// recordTag.
			if (id == actionReset)
			{
				synchronized (inventoryAdapter)
				{
					inventoryAdapter.clear();
					tagTimestamps.clear();
				}
			}
			break;
		case Dialog:
			id = data.getInt("id");

			// Retry and Cancel are routed back to this fragment with id 1.
			if (id == 1)
			{
				String title = mainActivity.getString(R.string.text_dlg_profile_fail);
				String message = mainActivity.getString(R.string.text_set_profile_fail) + binding.txtInventoryProfile.getText().toString();
				String retry = mainActivity.getString(R.string.dialog_retry);
				String cancel = mainActivity.getString(R.string.dialog_cancel);
				DialogHelper.showConfirmDialog(mainActivity, title, message, retry, cancel, 1, this);
			}
			break;
		}
	}

	/**
	 * Saves the current tags to the view model; timestamps are only saved when there are any, so
	 * an empty map never replaces stored ones.
	 */
	@Override
	protected void releaseReader()
	{
		controller.setTagRecords(inventoryAdapter.getTags());

		if (tagTimestamps.size() > 0)
			controller.setLastSeen(tagTimestamps);
	}

	/**
	 * Builds the inventory profile from settings and asks the reader to apply it; it reports false
	 * when no reader exists.
	 */
	@Override
	protected boolean tryStartAction()
	{
		ReaderProfile profile = TagUtils.getProfile(settings, ProfileType.Inventory);
		ReaderManager reader = MainService.reader;

		if (reader != null)
			return reader.setRfidModule(profile, true);

		return false;
	}

	/**
	 * The action button toggles triggerToggled and only marks a start or stop as pending; the
	 * watchers act on it after their delay.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.inventory_action:
		{
			ReaderManager reader = MainService.reader;

			if (reader != null && reader.getReader() != null && isRunning())
			{
				// This assignment inside the condition flips triggerToggled, and the branch then
				// tests the new value.
				if (triggerToggled = !triggerToggled)
					keyUpPending = false;
				else
					keyDownPending = false;

				// Exactly one request is pending after a press, and idleCounter restarts so the
				// delay counts from this press.
				keyDownPending = triggerToggled;
				keyUpPending = !triggerToggled;
				idleCounter = 0;
			}

			break;
		}
		case R.id.txt_inventory_profile:
			showProfileDialog();
			break;
		}
	}

	/**
	 * A long press on a tag row opens a dialog that leads to read/write, find, lock or kill for
	 * that tag's EPC.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		Logger.info("=====onLongClick=====");
		ReaderManager reader = MainService.reader;

		if (reader != null && reader.getReader() != null)
		{
			try
			{
				// The row view's tag must be a TagListAdapter.TagViewHolder; anything else throws,
				// is caught below and logged, and no dialog appears.
				String tagEPC = ((TagListAdapter.TagViewHolder) (v.getTag())).epc.getText().toString();

				View customLayout = mainActivity.getLayoutInflater().inflate(R.layout.dialog_tag_action, null);
				TagActionBinding binding = TagActionBinding.bind(customLayout);
				binding.actionTagEpc.setText(tagEPC);

				// The same Bundle with key "tagEpc" is passed to whichever destination the user
				// picks.
				Bundle data = new Bundle();
				data.putString("tagEpc", tagEPC);

				AlertDialog alertDialog = new AlertDialog.Builder(mainActivity)
					.setTitle(R.string.text_tag_action)
					.setView(customLayout)
					.show();

				binding.toTagReadWrite.setOnClickListener(view -> openReadWriteFragment(data, alertDialog, view));
				binding.toTagFind.setOnClickListener(view -> openTagFindFragment(data, alertDialog, view));
				binding.toTagLock.setOnClickListener(view -> openTagLockFragment(data, alertDialog, view));
				binding.toTagKill.setOnClickListener(view -> openTagKillFragment(data, alertDialog, view));
			}
			catch (Exception ex)
			{
				Logger.error(ex.getMessage());
			}
		}

		// Returning true consumes the long press even when no dialog was shown.
		return true;
	}

	/**
	 * Each of the four open methods navigates first and then dismisses the dialog; the clicked
	 * view is not used.
	 */
	private void openReadWriteFragment(Bundle data, AlertDialog alertDialog, View v)
	{
		mainActivity.navigateTo(R.id.tagReadWriteFragment, data);
		alertDialog.dismiss();
	}

	private void openTagFindFragment(Bundle data, AlertDialog alertDialog, View v)
	{
		mainActivity.navigateTo(R.id.tagFindFragment, data);
		alertDialog.dismiss();
	}

	private void openTagLockFragment(Bundle data, AlertDialog alertDialog, View v)
	{
		mainActivity.navigateTo(R.id.tagLockFragment, data);
		alertDialog.dismiss();
	}

	private void openTagKillFragment(Bundle data, AlertDialog alertDialog, View v)
	{
		mainActivity.navigateTo(R.id.tagKillFragment, data);
		alertDialog.dismiss();
	}

	/**
	 * The boxed field is null until onResume first sets it, and unboxing it then would throw.
	 */
	public boolean isInventoryEnabled()
	{
		synchronized (inventoryLock)
		{
			return inventoryEnabled;
		}
	}

	public boolean isStopped() { return stopped; }

	/**
	 * Adds one reading and refreshes the unique count (id 8, adapter item count) and the total
	 * count (id 7).
	 */
	private void recordTag(String epc, float rssi)
	{
		synchronized (inventoryAdapter)
		{
			inventoryAdapter.addReading(epc, rssi, 1);
			tagTimestamps.put(epc, System.currentTimeMillis());
		}

		setTextItem(8, String.valueOf(inventoryAdapter.getItemCount()));
		setTextItem(7, String.valueOf(inventoryAdapter.getTotalCount()));
	}

	/**
	 * Resets the list through a message rather than directly, so the clear happens in
	 * onReaderCreate under the adapter lock.
	 */
	private void resetStatistics()
	{
		resetReader();
		maxRate = 0;
		minRate = Double.MAX_VALUE;
		startTime = 0;

		setTextItem(4, "0.0");
		setTextItem(5, "0.0");
		setTextItem(6, "0.0");
		setTextItem(7, "0");
		setTextItem(8, "0");
		setTextItem(2, "0:00'0");
	}

	private void resetReader()
	{
		TagUtils.sendMessage(ScanMode.Inventory, actionReset, BundleEventType.Reset, null);
	}

	/**
	 * Shows the stored profile name for the current reader model; failures are only logged.
	 */
	private void updateProfileText()
	{
		try
		{
			ReaderModel model = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
			String profile = TagUtils.getProfileName(settings, model, ProfileType.Inventory);
			binding.txtInventoryProfile.setText(profile);
		}
		catch (Exception ex)
		{
			Logger.error(ex.getMessage());
		}
	}

	/**
	 * Loads the per-model profile list JSON, shows its names with the current profile preselected,
	 * and reports the choice to onText with id 0.
	 */
	private void showProfileDialog()
	{
		ReaderModel model = ReaderModel.fromLabel(settings.getString(SettingKey.MODULE));
		String currentProfile = TagUtils.getProfileName(settings, model, ProfileType.Inventory);

		try
		{
			String profiles;

			switch (model)
			{
			case HT730:
				profiles = settings.getString(SettingKey.PROFILE_LIST_HT730);
				break;
			case RG760:
				profiles = settings.getString(SettingKey.PROFILE_LIST_RG760);
				break;
			case RG768:
				profiles = settings.getString(SettingKey.PROFILE_LIST_RG768);
				break;
			default:
				profiles = settings.getString(SettingKey.PROFILE_LIST);
				break;
			}

			// The icon is set to idle before the dialog opens, so the button stays disabled until
			// the choice triggers setup again.
			String[] moduleProfileList = ProfileManager.fromJsonString(profiles).getProfileNames();

			updateActionIcon(iconIdle);
			DialogHelper.showChoiceDialog(mainActivity, mainActivity.getString(R.string.text_profile), moduleProfileList, currentProfile, 0, this);
		}
		catch (Exception ex)
		{
			Logger.error(ex.getMessage());
		}
	}

	/**
	 * Ids 1, 2 and 4 to 8 match the text targets in onReaderCreate.
	 */
	private void setTextItem(int id, String text)
	{
		TagUtils.sendText(ScanMode.Inventory, id, text);
	}

	private void updateActionIcon(int number)
	{
		Logger.debug("updateUIAction: " + number);
		TagUtils.sendMessage(ScanMode.Inventory, actionPause, BundleEventType.Icon, number);
	}

	private void updateProfileEnabled(boolean enable)
	{
		Logger.debug("updateUIProfile: " + enable);
		TagUtils.sendMessage(ScanMode.Inventory, 1, BundleEventType.Enable, enable);
	}

	/**
	 * Records the wanted state and makes sure a DoActionThread is running to carry it out; a
	 * running thread picks up the new value on its next 10 ms poll.
	 */
	private void setDoActionRunning(boolean running)
	{
		synchronized (inventoryLock)
		{
			inventoryEnabled = running;
		}

		if (doActionFuture == null || doActionFuture.isDone())
		{
			DoActionThread doAction = new DoActionThread(this);
			doActionFuture = actionExecutor.submit(doAction);
		}
	}

	/**
	 * Runs every 100 ms on the update thread: it computes the average read rate, tracks its
	 * maximum and minimum, and formats the elapsed time.
	 */
	@SuppressLint("DefaultLocale")
	private void updateRates()
	{
		if (startTime == 0)
			return;

		long duration = System.currentTimeMillis() - startTime;
		// Example: a duration of 75432 ms gives 75.432 s, 1 minute, 15 seconds and 4 tenths, shown
		// as "1:15'4".
		double elapsedSec = (double) duration / 1000;
		int milliseconds = (int) duration;
		int seconds = milliseconds / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		int millisec = milliseconds % 1000 / 100;

		int totalTags;

		synchronized (inventoryAdapter)
		{
			totalTags = inventoryAdapter.getTotalCount();
		}

		// With no reads yet, all five statistic fields, including the counts, show "0.0".
		if (totalTags == 0)
		{
			setTextItem(4, "0.0");
			setTextItem(5, "0.0");
			setTextItem(6, "0.0");
			setTextItem(7, "0.0");
			setTextItem(8, "0.0");
		}
		else
		{
			// Example: 1500 total reads over 75.432 s gives an average of about 19.886 reads per
			// second.
			double avg = totalTags / elapsedSec;
			setTextItem(6, String.format("%.3f", avg));

			if (avg > maxRate)
			{
				maxRate = avg;
				setTextItem(5, String.format("%.3f", avg));
			}

			// The average is at least 1 divided by the elapsed seconds here, so the zero case
			// leaves minRate unchanged.
			if (minRate > avg)
			{
				String text;

				if (avg == 0)
					text = "0.0";
				else
				{
					minRate = avg;
					text = String.format("%.3f", avg);
				}

				setTextItem(4, text);
			}
		}

		String text = String.format("%d:%02d'%d", minutes, seconds, millisec);
		setTextItem(2, text);
	}

	/**
	 * The single action worker polls inventoryEnabled every 10 ms and issues startInventory or
	 * stop to match it. It exits when the reader or its config is missing, after more than three
	 * consecutive failed commands, or once stopped is set.
	 */
	public class DoActionThread implements Runnable
	{
		InventoryFragment fragment;

		public DoActionThread(InventoryFragment f)
		{
			fragment = f;
		}

		@Override
		public void run()
		{
			ResultCode rc;
			int errorTimes = 0;

			while (true)
			{
				ThreadUtil.pause(10);
				boolean running = fragment.isInventoryEnabled();
				ReaderManager reader = MainService.reader;

				if (reader == null || reader.getReader() == null)
				{
					Logger.error("Reader is not ready");
					break;
				}
				else if (MainService.reader.getReader().getConfig() != null)
				{
					if (running)
					{
						// Starting is only attempted while the reader reports Stop, so a running
						// inventory is never restarted.
						if (MainService.reader.getReader().getState() == TagOperation.Stop)
						{
							// Each new run clears the previous list and counters and sets
							// startTime to 0 until the reader confirms the start.
							resetStatistics();
							rc = MainService.reader.getReader().getConfig().startInventory();
							Logger.debug("DoActionThread inventory: " + rc.toString());

							if (rc != ResultCode.NoError)
								errorTimes++;
							else
							{
								errorTimes = 0;

								// Only one statistics loop runs at a time; it ends by itself when
								// the reader leaves Inventory6c.
								if (updateFuture == null || updateFuture.isDone())
								{
									UpdateReadInfoThread updateInfo = new UpdateReadInfoThread(fragment);
									updateFuture = updateExecutor.submit(updateInfo);
								}
							}

							ThreadUtil.pause(100);
						}
					}
					else if (MainService.reader.getReader().getState() != TagOperation.Stop)
					{
						// Stop is sent only while the reader is not already stopped; the trigger
						// flags are cleared afterwards so a stale pending request cannot restart
						// it.
						rc = MainService.reader.getReader().getConfig().stop();
						Logger.debug("DoActionThread stop: " + rc.toString());

						beeper.resetPlaying();

						if (rc != ResultCode.NoError)
							errorTimes++;
						else
							errorTimes = 0;

						ThreadUtil.pause(100);
						triggerToggled = keyDownPending = keyUpPending = false;
						idleCounter = 0;
					}

					// Four failed start or stop commands in a row (errorTimes reaches 4)
					// disconnect the reader and end the worker.
					if (errorTimes > 3)
					{
						Logger.error("Reader abnormal, disconnect and try to reconnect...");
						MainActivity.showToast(mainActivity.getString(R.string.device_abnormal), Toast.LENGTH_LONG);
						MainService.reader.getReader().disconnect();
						break;
					}

					if (fragment.isStopped())
						break;
				}
				else
				{
					Logger.error("UHF is not ready");
					break;
				}
			}

			Logger.debug("DoActionThread finished");
		}
	}

	/**
	 * Refreshes the statistics every 100 ms while the reader stays in Inventory6c and the screen
	 * is not stopped; exceptions end the loop and are logged.
	 */
	public class UpdateReadInfoThread implements Runnable
	{
		InventoryFragment fragment;

		public UpdateReadInfoThread(InventoryFragment f)
		{
			fragment = f;
		}

		@Override
		public void run()
		{
			try
			{
				ReaderManager reader = MainService.reader;

				if (reader != null && reader.getReader() != null)
				{
					int duration = 0;

					while (MainService.reader.getReader().getState() == TagOperation.Inventory6c && !fragment.isStopped())
					{
						fragment.updateRates();

						ThreadUtil.pause(100);

						// duration counts loop iterations in 100 ms steps, not measured time, so
						// the counts are logged on the first pass and then every 50 passes.
						if (duration % 5000 == 0)
						{
							synchronized (inventoryAdapter)
							{
								Logger.debug(String.format(Locale.US, "Inventory %d sec, get %d total tags, %d unique tags",
													   duration / 1000, inventoryAdapter.getTotalCount(), inventoryAdapter.getItemCount()));
							}
						}

						duration += 100;
					}
				}
			}
			catch (Exception ex)
			{
				Logger.error(ex.getMessage());
			}
		}
	}

	/**
	 * Debounce counter shared by both watchers; only the watcher whose pending request matches
	 * triggerToggled increments it, so they do not count at the same time.
	 */
	private int idleCounter = 0;
	private boolean keyDownPending = false;
	private boolean keyUpPending = false;
	private Future<?> keyDownFuture = null;
	private Future<?> keyUpFuture = null;
	private Thread workerThread = null;
	private Thread keyThread = null;
	/**
	 * Current state of the action-button toggle: true asks for a run and false asks for a stop.
	 */
	private boolean triggerToggled = false;
	private ExecutorService keyExecutor;

	// Starts the inventory once a start request from the action button has been pending for a short while.
	class KeyDownWatcher implements Runnable {
		@Override
		public void run() {
			while (!isStopped()) {
				// The short-circuit only increments idleCounter while a start is pending, so the
				// start fires on the 202nd check after the press, at least about 200 ms with the 1
				// ms pauses.
				if (keyDownPending && triggerToggled && idleCounter++ > 200) {
					setDoActionRunning(true);
					idleCounter = 0;
					keyDownPending = false;
				}

				ThreadUtil.pause(1);
			}
		}
	}

	// Stops the inventory once a stop request from the action button has been pending for a short while.
	class KeyUpWatcher implements Runnable {
		@Override
		public void run() {
			while (!isStopped()) {
				// Same scheme as the start watcher, with a longer threshold: the stop fires on the
				// 302nd check, at least about 300 ms after the press.
				if (keyUpPending && !triggerToggled && idleCounter++ > 300) {
					setDoActionRunning(false);
					idleCounter = 0;
					keyUpPending = false;
				}

				ThreadUtil.pause(1);
			}
		}
	}
}
