/*
 * Android input method that shows a switchable soft keyboard (letters, numbers, two symbol pages,
 * an emoji panel and a full-size scan surface) and types into the focused editor. Taps, hard keys
 * and the emoji panel all reach onKey, handleCharacter or handleComposingText, which either commit
 * text at once or build a composing string in mComposing that commitComposing later commits and
 * updateCandidates shows as a single candidate. A broadcast receiver types strings sent by another
 * component on one worker thread; it is registered in onCreate, dropped by closeInput and
 * switchInputMethod, and registered again in onStartInputView. Two polling tasks started in
 * onCreate watch flags set by touches on the scan surface and send start or stop broadcasts after
 * a hold delay; they share mScanCount under the service's monitor and run until onDestroy sets
 * mDead.
 */
package com.drametix.tagaccess.keyboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.res.ResourcesCompat;

import org.tinylog.Logger;

import rfid.reader.service.ThreadUtil;

import com.drametix.tagaccess.R;
import com.drametix.tagaccess.keyboard.emoji.EmojiCompatSetup;
import com.drametix.tagaccess.keyboard.emoji.EmojiKeyboard;
import com.drametix.tagaccess.keyboard.emoji.EmojiLists;
import com.drametix.tagaccess.keyboard.emoji.EmojiUtils;
import com.drametix.tagaccess.config2.OutputMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * TagAccess software keyboard input method.
 */
public class SoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener
{
    /**
     * Hard key code handled in onKeyDown; it is also dispatched through onKey, where it toggles
     * the input window instead of typing anything.
     */
    private static final int KEYCODE_SCAN = 294;
    /**
     * Negative codes come from the keyboard layouts and are intercepted in onKey before
     * handleCharacter; this one is consumed with no effect.
     */
    private static final int KEYCODE_NO_ACTION = -100;
    private static final int KEYCODE_LANGUAGE_SWITCH = -101;
    private static final int KEYCODE_CHANGE_EMOJI_KEYBOARD = -102;
    /**
     * Same value as Keyboard.KEYCODE_MODE_CHANGE; onKey uses it to flip between the qwerty layout
     * and the first symbol page.
     */
    private static final int KEYCODE_SYMBOL_MODE = -2;

    private ImeActionKeyboard mSymbolsKeyboard;
    private ImeActionKeyboard mSymbolsShiftKeyboard;
    private ImeActionKeyboard mQwertyKeyboard;
    private ImeActionKeyboard mNumberKeyboard;
    /**
     * Layout whose Enter label and shift icon are updated. onStartInput picks it from the editor's
     * input class and onFinishInput resets it to qwerty, separately from the layout the view
     * happens to show.
     */
    public ImeActionKeyboard mCurKeyboard;
    private InputMethodManager mInputMethodManager;
    /**
     * Completions supplied by the editor, stored only in fullscreen mode; pickCandidate indexes
     * into this array.
     */
    private CompletionInfo[] mCompletions = null;

    private RadioButton mQwertyMode;
    private RadioButton mNumberMode;
    private RadioButton mSymbolMode;

    /**
     * Scan surface shown in mode -3; its touch handler sets the flags that drive the two polling
     * tasks.
     */
    private ImageView mScanButton;

    private KeyboardView mInputView;
    private CandidateView mCandidateView;

    // Text currently being composed
    private final StringBuilder mComposing = new StringBuilder();
    /**
     * When true, letters and hard-key characters accumulate in mComposing instead of being
     * committed one by one; onStartInput resets it to false for every new editor.
     */
    private boolean mComposingEnabled;

    /**
     * Caps-lock latch toggled by a double tap of shift; while set, the qwerty view stays shifted.
     */
    private boolean mCapsLock;
    /**
     * Time in milliseconds of the last single shift tap, or 0 after a double tap or a caps-lock
     * release, so the next tap cannot pair with an older one.
     */
    private long mLastShiftTime;
    /**
     * Factor applied to key sizes and to the emoji panel size in landscape.
     */
    private final double mScale075 = 0.75;

    /**
     * Hard-keyboard meta state tracked through MetaKeyKeyListener across key down and key up
     * events.
     */
    private long mMetaState;

    /**
     * Separator characters loaded from resources in onCreate; isSeparator reads it, so onKey
     * relies on onCreate having run.
     */
    private String mWordSeparators;

    private EmojiKeyboard mEmojiKeyboard;
    /**
     * Indicator drawables passed to the emoji panel each time it is shown.
     */
    private List<Drawable> mEmojiTips;

    private boolean isBusy = false;

    /**
     * 0 qwerty,
     * -1 numbers
     * 1 symbols
     * 2 symbols-shift
     * -2 emoji-keyboard
     * -3 scan
     */
    private int mKeyboardMode = 0;

    /**
     * The real width of the android display
     */
    private int mLastMaxWidth;

    /**
     * whether shows fullscreen mode
     */
    private boolean mFullscreenMode;

    private Thread mStartThread = null;
    private Thread mStopThread = null;

    private ExecutorService mExecutor;
    private Future<?> mFutureStartDW = null;
    private Future<?> mFutureStopDW = null;
    /**
     * Set only in onDestroy; volatile so the polling loops on the pool threads see the change and
     * exit.
     */
    private volatile boolean mDead = false;
    /**
     * Keeps register and unregister paired; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Single thread, so strings from successive broadcasts are typed one after another and never
     * interleave.
     */
    private ExecutorService mInputExecutor;
    /**
     * Hold flags and tick counter shared by onScanTouch on the main thread and the two polling
     * tasks; every access is synchronized on this service.
     */
    private boolean mScanUpAction = false;
    private boolean mScanDownAction = false;
    private int mScanCount = 0;

    /**
     * Receives text to be typed into the current input field.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Intents without an action or without extras return at once, as does any action other
            // than keyboard input.
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            if (action == null)
            {
                return;
            }

            if (bundle == null)
            {
                return;
            }

            if (action.equals("drametix.service.keyboard.input"))
            {
                String string = bundle.getString("data");
                String setting = bundle.getString("outputMethod");

                // Output mode code 1 commits the whole string in one call; any other code types it
                // character by character.
                OutputMode mode = OutputMode.fromLabel(setting);
                int outputMode = mode.getCode();

                // Pause between typed characters in milliseconds; Bundle.getInt gives 0 when the
                // extra is absent, so the characters are then sent with no pause.
                int interval = bundle.getInt("number");

                Logger.debug(String.format(Locale.US, "TagAccess Keyboard Input: %s", string));

                // Typing runs on a worker thread so key-stroke intervals do not hold up the main thread
                mInputExecutor.execute(() ->
                {
                // result stays true when the data string is null, so a missing string is logged as
                // a success.
                boolean result = true;
                if (string != null)
                {
                    int count = string.length();
                    if (outputMode != 1)
                    {
                        // key stroke
                        for (int i = 0; i < count; i++)
                        {
                            // Each character is committed separately; the loop stops at the first
                            // failed commit instead of sleeping through the rest of the string.
                            result = getCurrentInputConnection().commitText(String.valueOf(string.charAt(i)), 1);
                            if (!result)
                            {
                                break;
                            }

                            try
                            {
                                Thread.sleep(interval);
                            } catch (InterruptedException e)
                            {
                                Logger.error(e.getMessage());
                            }
                        }
                    } else
                    {
                        // copy/paste
                        result = getCurrentInputConnection().commitText(string, count);
                    }
                }

                String formatString1 = "Send key event use commitText fail";
                String formatString2 = "Send key event use commitText success";
                Logger.debug(result ? formatString2 : formatString1);
                });
            }
        }
    };

    @Override
    public void onInitializeInterface()
    {
        // Builds the four layouts on the first call; on later calls, such as after a configuration
        // change, they are rebuilt only when getMaxWidth differs from the width recorded at the
        // previous rebuild. In landscape every layout is scaled by mScale075 right after it is
        // built.
        Logger.info("TagAccess keyboard onInitializeInterface");
        if (mQwertyKeyboard != null)
        {
            Logger.debug("mQwertyKeyboard is not null");
            // Configuration change can cause a re-layout of the keyboard
            // according to the current display and input context. We only
            // need to update the layout if the relevant characteristics of
            // the display have changed.
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastMaxWidth)
            {
                return;
            }
            mLastMaxWidth = displayWidth;
        }
        mQwertyKeyboard = new ImeActionKeyboard(this, R.xml.keyboard_qwerty);
        mSymbolsKeyboard = new ImeActionKeyboard(this, R.xml.keyboard_symbols);
        mSymbolsShiftKeyboard = new ImeActionKeyboard(this, R.xml.keyboard_symbols_shift);
        mNumberKeyboard = new ImeActionKeyboard(this, R.xml.keyboard_numbers);

        int orientation = this.getResources().getConfiguration().orientation;

        Logger.debug("orientation is " + orientation);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Logger.debug("keyboard height change to 0.75");
            mQwertyKeyboard.scaleKeys(mScale075);
            mSymbolsKeyboard.scaleKeys(mScale075);
            mSymbolsShiftKeyboard.scaleKeys(mScale075);
            mNumberKeyboard.scaleKeys(mScale075);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Announces the keyboard as active, registers the input receiver and starts both scan
        // polling loops. Each loop occupies one pool thread until mDead is set, so the pool needs
        // at least as many threads as loops for both to run.
        Logger.info("TagAccess keyboard onCreate");
        mWordSeparators = this.getResources().getString(R.string.word_separators);

        Intent intent = new Intent();
        intent.setAction("drametix.service.keyboard.status").putExtra("status", true);
        sendBroadcast(intent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("drametix.service.keyboard.input");
        try
        {
            // From targetSdk 34 a receiver of app broadcasts must say whether it is exported; the
            // text comes from this app's MainService.
            registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
            mReceiverRegistered = true;
        } catch (Exception e)
        {
            Logger.error(e.getMessage());
        }

        mExecutor = Executors.newFixedThreadPool(2);
        mInputExecutor = Executors.newSingleThreadExecutor();

        // Fresh state for this service instance before the loops start reading it.
        mFutureStartDW = null;
        mFutureStopDW = null;

        mDead = false;
        mScanUpAction = false;
        mScanDownAction = false;
        mScanCount = 0;

        // Both tasks run for the lifetime of the service; the futures are only kept.
        mFutureStartDW = mExecutor.submit(new StartDataWedgeTask());
        mFutureStopDW = mExecutor.submit(new StopDataWedgeTask());

    }

    @Override
    public View onCreateCandidatesView()
    {
        // Creates the candidate strip and hands it this service; setCandidates fills it later.
        Logger.info("TagAccess Keyboard onCreateCandidatesView");
        mCandidateView = new CandidateView(this);
        mCandidateView.setService(this);
        return mCandidateView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateInputView()
    {
        // Inflates the container, wires the mode radio group, the scan surface and the emoji
        // panel, and ends in qwerty mode.
        Logger.info("TagAccess keyboard onCreateInputView");

        View view = getLayoutInflater().inflate(R.layout.keyboard_main, null);
        RadioGroup toggleGroup = view.findViewById(R.id.radio_group);
        RadioButton mLanguageButton = view.findViewById(R.id.radio_language);
        mQwertyMode = view.findViewById(R.id.radio_qwerty);
        mNumberMode = view.findViewById(R.id.radio_numbers);
        mSymbolMode = view.findViewById(R.id.radio_symbols);
        mScanButton = view.findViewById(R.id.img_scan);
        // Every touch on the scan surface goes to onScanTouch, which only flips the hold flags.
        mScanButton.setOnTouchListener((v, event) -> onScanTouch(v, event));

        mEmojiKeyboard = view.findViewById(R.id.emojiKeyboard);

        mEmojiTips = new ArrayList<>();
        mEmojiTips.add(ResourcesCompat.getDrawable(getResources(), R.drawable.emoji_1, getTheme()));
        mEmojiTips.add(ResourcesCompat.getDrawable(getResources(), R.drawable.emoji_2, getTheme()));
        mEmojiTips.add(ResourcesCompat.getDrawable(getResources(), R.drawable.emoji_3, getTheme()));
        mEmojiTips.add(ResourcesCompat.getDrawable(getResources(), R.drawable.emoji_4, getTheme()));
        mEmojiTips.add(ResourcesCompat.getDrawable(getResources(), R.drawable.emoji_5, getTheme()));
        mEmojiTips.add(ResourcesCompat.getDrawable(getResources(), R.drawable.emoji_6, getTheme()));

        // Checked changes drive mode switches. The click listeners on qwerty and symbols cover
        // taps on a radio that is already checked, which fire no checked change; this happens
        // after the emoji panel, since mode -2 leaves the earlier radio checked.
        toggleGroup.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
        mQwertyMode.setOnClickListener(view1 -> onQwertyClicked(view1));
        mSymbolMode.setOnClickListener(view1 -> onSymbolsClicked(view1));

        // Init Support Emoji
        EmojiCompatSetup.init(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The language radio is shown only when the input method manager says switching to another
        // input method should be offered for this window's token.
        if (mInputMethodManager.shouldOfferSwitchingToNextInputMethod(getWindowToken()))
        {
            mLanguageButton.setVisibility(View.VISIBLE);
        } else
        {
            mLanguageButton.setVisibility(View.GONE);
        }

        mInputView = view.findViewById(R.id.ime_softkeyboard);

        mInputView.setOnKeyboardActionListener(this);

        // setKeyboardMode uses mInputView, the radios, mScanButton and mEmojiKeyboard, so all of
        // them must be assigned before this call.
        setKeyboardMode(0);

        mInputView.setPreviewEnabled(false);

        return view;
    }

    @Override
    public boolean onEvaluateInputViewShown()
    {
        return super.onEvaluateInputViewShown();
    }

    /**
     * Deliver the down event of a hard key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.debug("TagAccess keyboard onKeyDown keyCode: " + keyCode);
        // Returning true consumes the key; each case that breaks falls through to super.onKeyDown,
        // so the scan key still reaches the framework after it toggles the window.
        switch (keyCode)
        {
            case KEYCODE_SCAN:
                // The scan hard key acts only on one device model and only when the build's major
                // version is 3. Letters are stripped from Build.DISPLAY, the rest is split on '_'
                // or '.', and the second piece is the version: "AB_3.0.1" becomes "_3.0.1", then
                // "", "3", "0", "1", giving 3. Too few pieces or a non-numeric piece throws, and
                // the exception is only logged.
                if (Build.DEVICE.equals("HT730"))
                {
                    try
                    {
                        String sRegex = "[a-zA-Z]";
                        String version = Build.DISPLAY.replaceAll(sRegex, "");
                        Logger.debug("Build Number: " + version);

                        String[] list = version.split("[_]|[.]");
                        int mainVersion = Integer.parseInt(list[1]);
                        if (mainVersion == 3)
                        {
                            Logger.debug("TagAccess keyboard action with key code 294 on: HT730, OS V3");
                            onKey(KEYCODE_SCAN, null);
                        }
                    } catch (Exception e)
                    {
                        Logger.error(e.getMessage());
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // The InputMethodService already takes care of the back
                // key for us, to dismiss the input method if it is shown.
                // However, our keyboard could be showing a pop-up window
                // that back should dismiss, so we first allow it to do that.
                if (event.getRepeatCount() == 0 && mInputView != null)
                {
                    if (mInputView.handleBack())
                    {
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DEL:
                // Special handling of the delete key: if we currently are
                // composing text for the user, we want to modify that instead
                // of let the application to the delete itself.
                if (mComposing.length() > 0)
                {
                    // Routed through onKey so the composing buffer shrinks in handleDelete instead
                    // of the editor deleting text.
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                // Let the underlying text editor always handle these.
                return false;

            default:
                // Alt+Space types a fixed word as key events
                if (keyCode == KeyEvent.KEYCODE_SPACE && (event.getMetaState() & KeyEvent.META_ALT_ON) != 0)
                {
                    // Alt is cleared on the editor first so the letters that follow arrive without
                    // the modifier.
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null)
                    {
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        sendKeyEvents(KeyEvent.KEYCODE_A);
                        sendKeyEvents(KeyEvent.KEYCODE_N);
                        sendKeyEvents(KeyEvent.KEYCODE_D);
                        sendKeyEvents(KeyEvent.KEYCODE_R);
                        sendKeyEvents(KeyEvent.KEYCODE_O);
                        sendKeyEvents(KeyEvent.KEYCODE_I);
                        sendKeyEvents(KeyEvent.KEYCODE_D);
                        return true;
                    }
                }
                // Other keys become characters only while composing is enabled; otherwise the
                // framework handles them.
                if (mComposingEnabled)
                {
                    if (handleMetaKey(keyCode, event))
                    {
                        return true;
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deliver an up event of a hard key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Logger.debug("TagAccess keyboard onKeyUp keyCode: " + keyCode);
        // Meta state is advanced on key up only while composing is enabled, matching handleMetaKey
        // on key down.
        if (mComposingEnabled)
        {
            mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState, keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    private void sendKeyEvents(int keyCode)
    {
        // A full press, down then up, sent to the current connection; callers assume a connection
        // exists.
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private void commitKeyCode(int primaryCode)
    {
        // Newline and digits are sent as key events, so editors that react to keys such as Enter
        // see them; any other code is committed as text. Example: '7' is 55, minus '0' (48) gives
        // 7, plus KEYCODE_0 gives KEYCODE_7.
        int keyCode;

        if (primaryCode == '\n')
        {
            keyCode = KeyEvent.KEYCODE_ENTER;
        } else if (primaryCode >= '0' && primaryCode <= '9')
        {
            keyCode = primaryCode - '0' + KeyEvent.KEYCODE_0;
        } else
        {
            getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
            return;
        }

        sendKeyEvents(keyCode);
    }

    /**
     * Helper function to commit any text being composed in to the editor.
     */
    private void commitComposing(InputConnection ic)
    {
        // Empty composing text is left alone; otherwise the buffer is committed and cleared, and
        // the candidates are refreshed so the strip drops the committed word.
        if (mComposing.length() > 0)
        {
            ic.commitText(mComposing, mComposing.length());
            mComposing.setLength(0);
            updateCandidates();
        }
    }

    private boolean handleMetaKey(int keyCode, KeyEvent event)
    {
        // Applies the tracked meta state to get the character, then advances the state so one-shot
        // modifiers release after this press. Keys with no character, or no connection, return
        // false and are left to the framework.
        mMetaState = MetaKeyKeyListener.handleKeyDown(mMetaState, keyCode, event);
        int keyChar = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(mMetaState));
        mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);
        InputConnection ic = getCurrentInputConnection();
        if (keyChar == 0 || ic == null)
        {
            return false;
        }

        // Read in-progress unicode sequences
        if ((keyChar & KeyCharacterMap.COMBINING_ACCENT) != 0)
        {
            keyChar = keyChar & KeyCharacterMap.COMBINING_ACCENT_MASK;
        }

        // If the last composing character is an accent that combines with this key, it is replaced
        // by the combined character; for example a grave accent followed by 'e' gives 'è'.
        if (mComposing.length() > 0)
        {
            char accent = mComposing.charAt(mComposing.length() - 1);
            int composed = KeyEvent.getDeadChar(accent, keyChar);
            if (composed != 0)
            {
                keyChar = composed;
                mComposing.setLength(mComposing.length() - 1);
            }
        }
        onKey(keyChar, null);
        return true;
    }

    private void updateShiftState(final EditorInfo currentEditorInfo)
    {
        // Only the qwerty layout follows the editor's caps mode; on the symbol layouts shift
        // switches pages instead. Caps mode is read at the cursor unless the editor reports no
        // input type, and caps lock forces the shifted look.
        if (currentEditorInfo == null)
        {
            return;
        }
        if (mInputView != null && mQwertyKeyboard == mInputView.getKeyboard())
        {
            int shiftState = 0;
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            if (editorInfo != null && editorInfo.inputType != InputType.TYPE_NULL)
            {
                shiftState = getCurrentInputConnection().getCursorCapsMode(currentEditorInfo.inputType);
            }

            mInputView.setShifted(mCapsLock || shiftState != 0);
        }
    }

    /**
     * Update the list of available candidates from the current composing text.
     */
    private void updateCandidates()
    {
        // In fullscreen mode the strip shows the editor's completions from onDisplayCompletions,
        // so composing text must not replace them.
        if (!mFullscreenMode)
        {
            List<String> list = null;
            boolean recommend = false;
            // The only candidate offered is the composing text itself; with nothing composed, null
            // clears the strip.
            if (mComposing.length() > 0)
            {
                list = new ArrayList<String>();
                list.add(mComposing.toString());
                recommend = true;
            }
            setCandidates(list, recommend, recommend);
        }
    }

    public void setCandidates(List<String> candidates, boolean complete, boolean typedWordValid)
    {
        // Shows the candidate area when there is something to list or the extract view is visible;
        // this method never hides it, onFinishInput does.
        if (candidates != null && candidates.size() > 0 || isExtractViewShown())
        {
            setCandidatesViewShown(true);
        }
        if (mCandidateView != null)
        {
            mCandidateView.setCandidates(candidates, complete, typedWordValid);
        }
    }

    /**
     * Handle new editing session to restart the stuff.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting)
    {
        super.onStartInput(attribute, restarting);

        Logger.info("TagAccess Keyboard onStartInput");

        // Composing text from a previous editor must not carry into the new one.
        mComposing.setLength(0);
        updateCandidates();

        // On a restart within the same editor the meta state is kept.
        if (!restarting)
        {
            // Clear shift states.
            mMetaState = 0;
        }

        mComposingEnabled = false;
        mFullscreenMode = false;
        mCompletions = null;

        Logger.debug("onStartInput = " + (attribute.inputType & InputType.TYPE_MASK_CLASS));

        // Numeric-like classes get the number pad and mode -1; text gets qwerty and mode 0, and
        // fullscreen completions only for auto-complete fields; any other class gets qwerty but
        // keeps the current mKeyboardMode. The view itself switches later, in onStartInputView.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS)
        {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                Logger.info("EditorInfo Type number, datetime, phone");
                mCurKeyboard = mNumberKeyboard;
                mKeyboardMode = -1;
                break;

            case InputType.TYPE_CLASS_TEXT:
                Logger.info("EditorInfo Type text");
                mCurKeyboard = mQwertyKeyboard;
                mKeyboardMode = 0;
                mComposingEnabled = false;

                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0)
                {
                    mFullscreenMode = isFullscreenMode();
                }

                updateShiftState(attribute);
                break;

            default:
                Logger.info("EditorInfo Type text");
                mCurKeyboard = mQwertyKeyboard;
                updateShiftState(attribute);
                break;
        }

        Logger.info("Update ime option " + mCurKeyboard.toString());
        // The Enter key label follows the editor's IME action from imeOptions.
        mCurKeyboard.updateEnterLabel(getResources(), getApplication().getTheme(), attribute.imeOptions);
    }

    /**
     * Called when we are hiding the candidates UI with completions.
     * This will only occur when in fullscreen mode, since that is when
     * we are showing them, and only if the user has selected a candidate.
     */
    public void pickDefaultCandidate()
    {
        // Index 0 is the first completion, or the composing text outside fullscreen mode.
        pickCandidate(0);
    }

    /**
     * Called when the soft keyboard is clicked to pick the candidate index
     * position i.e. candidate view position.
     */
    public void pickCandidate(int index)
    {
        // A completion is committed only in fullscreen mode with an index in range; otherwise any
        // composing text is committed as typed. Example: with three completions, index 3 is out of
        // range and falls through to the composing branch.
        if (mFullscreenMode && mCompletions != null && index >= 0 && index < mCompletions.length)
        {
            CompletionInfo completionInfo = mCompletions[index];
            getCurrentInputConnection().commitCompletion(completionInfo);
            if (mCandidateView != null)
            {
                mCandidateView.resetCandidates();
            }
            updateShiftState(getCurrentInputEditorInfo());
        } else if (mComposing.length() > 0)
        {
            commitComposing(getCurrentInputConnection());
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart,
                                  int oldSelEnd,
                                  int newSelStart,
                                  int newSelEnd,
                                  int candidatesStart,
                                  int candidatesEnd)
    {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // The composing span ends at candidatesEnd; a cursor or selection anywhere else means it
        // was moved away, so the buffer is dropped and the editor's composing region is finished
        // as plain text. Example: composing ends at 5 and a tap puts the cursor at 2, so
        // mComposing is cleared.
        if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd))
        {
            mComposing.setLength(0);
            updateCandidates();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null)
            {
                ic.finishComposingText();
            }
        }
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions)
    {
        Logger.info("TagAccess Keyboard onDisplayCompletions");
        // Completions are stored only in fullscreen mode; null clears the strip and null entries
        // are skipped.
        if (mFullscreenMode)
        {
            mCompletions = completions;
            if (completions == null)
            {
                setCandidates(null, false, false);
                return;
            }

            List<String> stringList = new ArrayList<>();
            for (CompletionInfo ci : completions)
            {
                if (ci != null)
                {
                    stringList.add(ci.getText().toString());
                }
            }

            setCandidates(stringList, true, true);
        }
    }

    /**
     * This is the main point where we do our initialization of the input method
     * to begin operating on an application. At this point we have been bound to
     * the client, and are now receiving all of the detailed information about
     * the target of our edits.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting)
    {
        super.onStartInputView(attribute, restarting);

        Logger.info("TagAccess Keyboard onStartInputView");
        // closeInput and switchInputMethod unregister the receiver, so it is registered again here
        // and the active status is broadcast again.
        if (!mReceiverRegistered)
        {
            IntentFilter filter = new IntentFilter("drametix.service.keyboard.input");
            try
            {
                registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
                mReceiverRegistered = true;
                sendBroadcast(new Intent("drametix.service.keyboard.status").putExtra("status", true));
            } catch (Exception e)
            {
                Logger.error(e.getMessage());
            }
        }
        // Applies the mode chosen in onStartInput, or the one left from before; closing then
        // dismisses any popup left on the view.
        setKeyboardMode(mKeyboardMode);
        mInputView.closing();
    }

    @Override
    public void onFinishInput()
    {
        super.onFinishInput();

        Logger.info("TagAccess Keyboard onFinishInput");
        // Clear current composing text and candidates.
        mComposing.setLength(0);
        updateCandidates();

        // We only hide the candidates window when finishing input on
        // a particular editor, to avoid popping the underlying application
        // up and down if the user is entering text into the bottom of
        // its window.
        setCandidatesViewShown(false);
        // The next editor starts on qwerty unless onStartInput picks another layout.
        mCurKeyboard = mQwertyKeyboard;
        mKeyboardMode = 0;

        if (mInputView != null)
        {
            mInputView.closing();
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes)
    {
        Logger.debug(String.format(Locale.US, "TagAccess keyboard onKey primaryCode: %d , keyCodes: %s", primaryCode, Arrays.toString(keyCodes)));
        // Separators are checked first, so a separator code always flushes pending composing text
        // and goes out through commitKeyCode before any other branch sees it. Shift state is
        // recomputed afterwards because the separator may change the caps mode at the cursor.
        if (isSeparator(primaryCode))
        {
            if (mComposing.length() > 0)
            {
                commitComposing(getCurrentInputConnection());
            }
            commitKeyCode(primaryCode);
            updateShiftState(getCurrentInputEditorInfo());
        } else if (primaryCode == KEYCODE_SCAN)
        {
            // The scan key only shows or hides the input window.
            showWindow(!getWindow().isShowing());
        } else if (primaryCode == Keyboard.KEYCODE_DELETE)
        {
            handleDelete();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT)
        {
            toggleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL)
        {
            closeInput();
        } else if (primaryCode == KEYCODE_LANGUAGE_SWITCH)
        {
            switchInputMethod();
        } else
        {
            if (primaryCode == KEYCODE_CHANGE_EMOJI_KEYBOARD)
            {
                setKeyboardMode(-2);
            } else if (primaryCode == KEYCODE_NO_ACTION)
            {
                // Consumed without further handling
            } else if (primaryCode == KEYCODE_SYMBOL_MODE && mInputView != null)
            {
                Keyboard keyboard = mInputView.getKeyboard();
                if (keyboard == mSymbolsKeyboard || keyboard == mSymbolsShiftKeyboard)
                {
                    setKeyboardMode(0);
                } else
                {
                    setKeyboardMode(1);
                }
            } else
            {
                // Any code not matched above is treated as a character.
                handleCharacter(primaryCode);
            }
        }
    }

    @Override
    public void onText(CharSequence text)
    {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
        {
            return;
        }
        // The batch edit makes the composing commit and the new text reach the editor as one
        // change.
        ic.beginBatchEdit();
        if (mComposing.length() > 0)
        {
            commitComposing(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftState(getCurrentInputEditorInfo());
    }

    @Override
    public void onRelease(int primaryCode)
    {
    }

    // Implementation of KeyboardViewListener

    @Override
    public void onPress(int primaryCode)
    {
    }

    @Override
    public void swipeDown()
    {
        // Swiping down hides the keyboard the same way as the cancel key.
        closeInput();
    }

    @Override
    public void swipeLeft()
    {
        // Swiping left deletes like the delete key.
        handleDelete();
    }

    @Override
    public void swipeRight()
    {
        // Swiping right commits the first completion only in fullscreen mode.
        if (mFullscreenMode)
        {
            pickDefaultCandidate();
        }
    }

    @Override
    public void swipeUp()
    {
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.info("TagAccess Keyboard OnDestory");
        // The receiver is dropped before the loops stop, so no new typing job is queued during
        // teardown.
        if (mReceiverRegistered)
        {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        // Setting mDead ends both polling loops; shutdown lets the pool threads exit once the
        // loops and any queued typing finish.
        mDead = true;
        mExecutor.shutdown();
        mInputExecutor.shutdown();
    }

    private void setKeyboardMode(int mode)
    {
        // Records the mode and shows one of the scan surface, the emoji panel or the key view,
        // updating the radios. Cases -3, -1 and 0 break and reach the last line, which unchecks
        // the symbol radio; -2, 1, 2 and unknown modes return before it. Unknown values are still
        // stored in mKeyboardMode.
        Logger.debug("TagAccess keyboard ChangeKeyboard: " + mode);
        mKeyboardMode = mode;
        switch (mode)
        {
            case -3:
                // The scan surface takes the key view's current size, so it matches only once the
                // view has been laid out; before that both are 0.
                int width = mInputView.getWidth();
                int height = mInputView.getHeight();
                mScanButton.setMinimumWidth(width);
                mScanButton.setMinimumHeight(height);
                mScanButton.setVisibility(View.VISIBLE);
                mEmojiKeyboard.setVisibility(View.GONE);
                mInputView.setVisibility(View.GONE);
                mNumberMode.setChecked(false);
                mQwertyMode.setChecked(false);
                break;
            case -2:
                // The emoji panel is set up again on every show: 3 rows by 7 columns, all
                // categories, and a size tied to the key view's height, scaled by 0.75 in
                // landscape.
                mEmojiKeyboard.setSoftKeyboard(this);
                mEmojiKeyboard.setTips(mEmojiTips);
                mEmojiKeyboard.setMaxLines(3);
                mEmojiKeyboard.setMaxColumns(7);
                mEmojiKeyboard.setLists(EmojiLists.getAllCategories());
                mEmojiKeyboard.setIndicatorPadding(3);

                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    mEmojiKeyboard.setKeyboardSize(mScale075, mInputView.getHeight());
                } else
                {
                    mEmojiKeyboard.setKeyboardSize(1.0D, mInputView.getHeight());
                }

                mEmojiKeyboard.refresh();

                mScanButton.setVisibility(View.GONE);
                mEmojiKeyboard.setVisibility(View.VISIBLE);
                mInputView.setVisibility(View.GONE);
                return;

            case -1:
                mScanButton.setVisibility(View.GONE);
                mEmojiKeyboard.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);
                mInputView.setKeyboard(mNumberKeyboard);
                mNumberMode.setChecked(true);
                mQwertyMode.setChecked(false);
                break;

            case 0:
                mScanButton.setVisibility(View.GONE);
                mEmojiKeyboard.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);
                mInputView.setKeyboard(mQwertyKeyboard);
                mNumberMode.setChecked(false);
                mQwertyMode.setChecked(true);
                break;

            case 1:
                mScanButton.setVisibility(View.GONE);
                mEmojiKeyboard.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);
                mInputView.setKeyboard(mSymbolsKeyboard);
                mNumberMode.setChecked(false);
                mQwertyMode.setChecked(false);
                mSymbolMode.setChecked(true);
                mSymbolsShiftKeyboard.setShifted(false);
                mSymbolsKeyboard.setShifted(false);
                return;

            case 2:
                mScanButton.setVisibility(View.GONE);
                mEmojiKeyboard.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);
                mInputView.setKeyboard(mSymbolsShiftKeyboard);
                mNumberMode.setChecked(false);
                mQwertyMode.setChecked(false);
                mSymbolMode.setChecked(true);
                mSymbolsKeyboard.setShifted(true);
                mSymbolsShiftKeyboard.setShifted(true);
                return;

            default:
                return;
        }

        mSymbolMode.setChecked(false);
    }

    private void toggleShift()
    {
        // On qwerty a tap first updates the caps-lock latch, then the view: caps lock forces the
        // shifted look, otherwise shift flips. The icon shows the locked look only when the view
        // is shifted and caps lock is set. On the symbol layouts shift switches between the two
        // pages.
        if (mInputView == null)
        {
            return;
        }
        Keyboard currentKeyboard = mInputView.getKeyboard();

        if (mQwertyKeyboard == currentKeyboard)
        {
            // Alphabet keyboard
            handleShiftTap();
            mInputView.setShifted(mCapsLock || !mInputView.isShifted());
            boolean state = mInputView.isShifted();
            state = state && mCapsLock;
            mCurKeyboard.updateShiftIcon(getApplication().getResources(), getApplication().getTheme(), state);

        } else if (currentKeyboard == mSymbolsKeyboard)
        {
            setKeyboardMode(2);
        } else if (currentKeyboard == mSymbolsShiftKeyboard)
        {
            setKeyboardMode(1);
        }
    }

    private void handleShiftTap()
    {
        // Two taps less than 400 ms apart toggle caps lock, and a tap while locked releases it.
        // Example: a tap at 1000 ms records 1000; one at 1300 ms gives 300 < 400 and locks; a tap
        // at 5000 ms finds the lock set and clears it. The reset to 0 makes the next difference
        // large enough that it cannot pair.
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - mLastShiftTime;
        if (timeDiff < 400)
        {
            mCapsLock = !mCapsLock;
            mLastShiftTime = 0;
        } else if (mCapsLock)
        {
            mCapsLock = false;
            mLastShiftTime = 0;
        } else
        {
            mLastShiftTime = currentTime;
        }
    }

    private void closeInput()
    {
        // Pending composing text is committed before hiding. Dropping the receiver stops broadcast
        // typing while hidden, and the false status marks the keyboard inactive until
        // onStartInputView registers it again.
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        if (mReceiverRegistered)
        {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }

        Intent intent = new Intent();
        sendBroadcast(
                intent
                        .setAction("drametix.service.keyboard.status")
                        .putExtra("status", false));
        mInputView.closing();
    }

    private void switchInputMethod()
    {
        // Same teardown as closeInput without hiding, then hands over to the next input method
        // using this window's token.
        commitComposing(getCurrentInputConnection());
        if (mReceiverRegistered)
        {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }

        Intent intent = new Intent();
        sendBroadcast(intent.setAction("drametix.service.keyboard.status").putExtra("status", false));

        IBinder iBinder = getWindowToken();
        mInputMethodManager.switchToNextInputMethod(iBinder, false);
    }

    private String getWordSeparators()
    {
        return mWordSeparators;
    }

    public boolean isSeparator(int code)
    {
        // The code is cast to a char and looked up in the separator string; negative custom codes
        // become high char values.
        return getWordSeparators().contains(String.valueOf((char) code));
    }

    private IBinder getWindowToken()
    {
        // Returns null when the dialog or its window does not exist yet; otherwise the token comes
        // from the window's layout parameters.
        Dialog dialog = getWindow();
        if (dialog == null)
        {
            return null;
        }
        Window window = dialog.getWindow();
        if (window == null)
        {
            return null;
        }
        return window.getAttributes().token;
    }

    private void handleDelete()
    {
        // Deleting inside composing text edits the buffer; only with nothing composed does a real
        // DEL key event reach the editor. Example: "abc" becomes "ab" and is set again as
        // composing text; "a" is cleared, and committing empty text removes the composing region.
        final int length = mComposing.length();
        if (length > 1)
        {
            mComposing.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(mComposing, 1);
            updateCandidates();
        } else if (length > 0)
        {
            mComposing.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateCandidates();
        } else
        {
            sendKeyEvents(KeyEvent.KEYCODE_DEL);
        }
        updateShiftState(getCurrentInputEditorInfo());
    }

    private void handleCharacter(int primaryCode)
    {
        // Shift applies only while the key view is on screen.
        if (isInputViewShown() && mInputView.isShifted())
        {
            primaryCode = Character.toUpperCase(primaryCode);
        }
        // A space ends the current word, which is committed before the space itself is handled
        // below.
        if (primaryCode == ' ')
        {
            commitComposing(getCurrentInputConnection());
        }
        // With composing enabled a letter extends the buffer; digits, punctuation, and letters
        // while composing is off flush any buffer and are committed at once.
        if (isLetterCode(primaryCode) && mComposingEnabled)
        {
            // Append the letter to the composing text and offer it as a candidate.
            mComposing.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(mComposing, 1);
            updateShiftState(getCurrentInputEditorInfo());
            updateCandidates();
        } else
        {
            commitComposing(getCurrentInputConnection());
            getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
            updateShiftState(getCurrentInputEditorInfo());
        }
    }

    private boolean isLetterCode(int code)
    {
        return Character.isLetter(code);
    }

    private boolean onScanTouch(View view, MotionEvent event)
    {
        // Press and release only set flags; the polling tasks do the timing. Both edges reset the
        // shared counter under the lock the tasks hold, so each press or release restarts its
        // delay from zero. Returns true so the surface consumes every event.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Logger.debug("TagAccess keyboard: scan action down");
            mScanButton.setBackgroundResource(R.color.keyboard_press_background);

            synchronized (this)
            {
                mScanCount = 0;
                mScanDownAction = true;
                mScanUpAction = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            Logger.debug("TagAccess keyboard: scan action up");
            mScanButton.setBackgroundResource(R.color.keyboard_press_inside_background);

            synchronized (this)
            {
                mScanCount = 0;
                mScanDownAction = false;
                mScanUpAction = true;
            }
        }
        return true;
    }

    class StartDataWedgeTask implements Runnable
    {

        @Override
        public void run()
        {
            // While a press is active, each pass bumps the counter; past 200 it sends the start
            // broadcast with this package's name and clears the flag, so it fires once per press.
            // Because of the post-increment this happens on the 202nd pass after ACTION_DOWN, and
            // a release before then clears the flag so no start is sent.
            while (!mDead)
            {
                synchronized (SoftKeyboard.this)
                {
                if (mScanDownAction)
                {
                    if (mScanCount++ > 200)
                    {
                        sendBroadcast(new Intent("drametix.service.start_data_wedge").putExtra("packageName", getPackageName()));
                        mScanCount = 0;
                        mScanDownAction = false;
                    }
                }
                }
                // Pausing outside the lock lets onScanTouch take it between passes.
                ThreadUtil.pause(1);
            }
        }
    }

    class StopDataWedgeTask implements Runnable
    {

        @Override
        public void run()
        {
            // Mirrors the start task for releases, with a threshold of 300 that fires on the 302nd
            // pass. A new press before then cancels the stop broadcast. onScanTouch sets only one
            // flag at a time, so the two tasks never advance the shared mScanCount together.
            while (!mDead)
            {
                synchronized (SoftKeyboard.this)
                {
                if (mScanUpAction)
                {
                    if (mScanCount++ > 300)
                    {
                        sendBroadcast(new Intent("drametix.service.stop_data_wedge").putExtra("packageName", getPackageName()));
                        mScanCount = 0;
                        mScanUpAction = false;
                    }
                }
                }
                ThreadUtil.pause(1);
            }
        }
    }

    private void onModeChanged(RadioGroup group, int checkId)
    {
        // Language and hide go through onKey so they share its teardown; the other radios select
        // modes directly.
        if (checkId == R.id.radio_language)
        {
            onKey(KEYCODE_LANGUAGE_SWITCH, null);
        } else if (checkId == R.id.radio_qwerty)
        {
            setKeyboardMode(0);
        } else if (checkId == R.id.radio_numbers)
        {
            setKeyboardMode(-1);
        } else if (checkId == R.id.radio_symbols)
        {
            setKeyboardMode(1);
        } else if (checkId == R.id.radio_hide_keyboard)
        {
            onKey(Keyboard.KEYCODE_CANCEL, null);
        } else if (checkId == R.id.radio_emoji_keyboard)
        {
            setKeyboardMode(-2);
        } else
        {
            if (checkId == R.id.radio_scan)
            {
                setKeyboardMode(-3);
            }
        }
    }

    private void onQwertyClicked(View view)
    {
        // Acts only when leaving the emoji panel; in other modes the checked-change listener
        // already did the switch.
        if (mKeyboardMode == -2)
        {
            setKeyboardMode(0);
        }
    }

    private void onSymbolsClicked(View view)
    {
        if (mKeyboardMode == -2)
        {
            setKeyboardMode(1);
        }
    }

    private void handleComposingText(String text)
    {
        // The string "-1" is a delete request; any other text is appended to the composing buffer.
        // On delete, the last two chars go at once when EmojiUtils.isEmoji accepts them, so an
        // emoji stored as two chars goes in one step: "a" plus such an emoji has length 3 and
        // becomes "a". With one char left the composing region is cleared, and with none a DEL key
        // event goes to the editor.
        if (text.equals("-1"))
        {
            final int length = mComposing.length();

            if (length > 1)
            {
                if (EmojiUtils.isEmoji(mComposing.substring(length - 2, length)))
                {
                    mComposing.delete(length - 2, length);
                } else
                {
                    mComposing.delete(length - 1, length);
                }

                getCurrentInputConnection().setComposingText(mComposing, 1);

            } else if (length > 0)
            {
                mComposing.setLength(0);
                getCurrentInputConnection().commitText("", 0);
            } else
            {
                sendKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        } else
        {
            mComposing.append(text);
            getCurrentInputConnection().setComposingText(mComposing, 1);
        }

        updateShiftState(getCurrentInputEditorInfo());
    }

    public void onTextInput(String text)
    {
        // Public entry point that passes text to handleComposingText, where "-1" requests a
        // delete.
        handleComposingText(text);
    }
}
