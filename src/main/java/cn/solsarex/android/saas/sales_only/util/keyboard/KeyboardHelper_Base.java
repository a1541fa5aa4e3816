/*
 * Drives an in-app numeric keypad view for one EditText at a time, in place of the system input
 * method. The constructor loads the key layout and, when voice prompts are enabled, preloads one
 * sound per digit, point, add and subtract key. attachTo picks the target field, suppresses the
 * system keyboard for it and shows the keypad. The shared action listener then edits that field's
 * text for character keys and forwards the done, next, add, subtract and multiply keys to the
 * registered OnClickListener. setXml only replaces the layout object, so it takes effect at the
 * next showSoftKeyboard or showEmptyKeyboard call.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.util.ArrayMap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

public class KeyboardHelper_Base {

    /**
     * Key codes matched against primaryCode in onKey. Negative values are control keys, and 46 to
     * 57 are the character codes of '.' and '0' to '9', so the default branch can append (char)
     * primaryCode directly.
     */
    public static final int KEYCODE_DELETE = -5;
    public static final int KEYCODE_NEXT = -7;
    public static final int KEYCODE_DONE = -4;
    public static final int KEYCODE_ADD = -8;
    public static final int KEYCODE_SUB = -9;
    public static final int KEYCODE_MUL = -10;
    public static final int KEYCODE_POINT = 46;
    public static final int KEYCODE_ZERO = 48;
    public static final int KEYCODE_ONE = 49;
    public static final int KEYCODE_TWO = 50;
    public static final int KEYCODE_THREE = 51;
    public static final int KEYCODE_FOUR = 52;
    public static final int KEYCODE_FIVE = 53;
    public static final int KEYCODE_SIX = 54;
    public static final int KEYCODE_SEVEN = 55;
    public static final int KEYCODE_EIGHT = 56;
    public static final int KEYCODE_NINE = 57;

    private KeyBoardView_Base mKeyboardView;
    private Keyboard mKeyboard;
    private Context mContext;
    private EditText mEditText;
    /**
     * When true, the next character key replaces the whole field text instead of appending. onKey
     * clears it after one use, so only the first key after attaching overwrites.
     */
    private Boolean is_reset_text = false;
    public void setIs_reset_text(Boolean is_reset_text) {
        this.is_reset_text = is_reset_text;
    }
    private SoundPool soundPool;
    /**
     * Maps key codes to SoundPool sample ids. Both this and soundPool stay null unless voice
     * prompts were on when the helper was built.
     */
    private ArrayMap<Integer, Integer> soundPoolMap;

    public KeyboardHelper_Base(Context context, KeyBoardView_Base view) {
        mContext = context;
        mKeyboard = new android.inputmethodservice.Keyboard(mContext, R.xml.keyboardnumber);
        if(SalesSettingsUtils.Companion.isVoicePrompt()){
            soundPoolMap = new ArrayMap<>();
            // At most 4 prompts can sound at once on the music stream, so quick key presses can
            // overlap.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap.put(KEYCODE_ADD, soundPool.load(mContext, R.raw.number_add, 2));
            soundPoolMap.put(KEYCODE_SUB, soundPool.load(mContext, R.raw.number_mimus, 2));
            soundPoolMap.put(KEYCODE_POINT, soundPool.load(mContext, R.raw.number_point, 2));
            soundPoolMap.put(KEYCODE_ZERO, soundPool.load(mContext, R.raw.number_zero, 2));
            soundPoolMap.put(KEYCODE_ONE, soundPool.load(mContext, R.raw.number_one, 2));
            soundPoolMap.put(KEYCODE_TWO, soundPool.load(mContext, R.raw.number_two, 2));
            soundPoolMap.put(KEYCODE_THREE, soundPool.load(mContext, R.raw.number_three, 2));
            soundPoolMap.put(KEYCODE_FOUR, soundPool.load(mContext, R.raw.number_four, 2));
            soundPoolMap.put(KEYCODE_FIVE, soundPool.load(mContext, R.raw.number_five, 2));
            soundPoolMap.put(KEYCODE_SIX, soundPool.load(mContext, R.raw.number_six, 2));
            soundPoolMap.put(KEYCODE_SEVEN, soundPool.load(mContext, R.raw.number_seven, 2));
            soundPoolMap.put(KEYCODE_EIGHT, soundPool.load(mContext, R.raw.number_eight, 2));
            soundPoolMap.put(KEYCODE_NINE, soundPool.load(mContext, R.raw.number_nine, 2));
        }
        mKeyboardView = view;
    }

    public void setXml(int id) {
        mKeyboard = new android.inputmethodservice.Keyboard(mContext, id);
    }

    /**
     * Returns the attached field's tag as text, or an empty string before any field is attached,
     * so callers can tell which field the keypad is editing.
     */
    public String getTag() {
        if (mEditText != null) {
            return mEditText.getTag().toString();
        }
        return "";
    }

    /**
     * Uses a caller-chosen overwrite mode; false makes typed digits append to the existing text.
     * The cursor is moved to the end because onKey always edits at the end of the text.
     */
    public void attachTo(EditText editText, Boolean is_replace_text) {
        this.is_reset_text = is_replace_text;
        mEditText = editText;
        mEditText.setSelection(mEditText.getText().length());
        hideSystemSofeKeyboard(mContext.getApplicationContext(), mEditText);
        showSoftKeyboard();

    }

    /**
     * Same as the two-argument form with overwrite mode on, so the first digit typed replaces
     * whatever the field held.
     */
    public void attachTo(EditText editText) {
        is_reset_text = true;
        mEditText = editText;
        mEditText.setSelection(mEditText.getText().length());
        hideSystemSofeKeyboard(mContext.getApplicationContext(), mEditText);
        showSoftKeyboard();

    }

    /**
     * Installs the current layout and the shared listener, turns key previews off and makes the
     * view visible. It can run with no field attached, in which case the listener ignores every
     * key.
     */
    public void showSoftKeyboard() {
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    /**
     * Shows the same layout and listener, but with the view disabled.
     */
    public void showEmptyKeyboard() {
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setEnabled(false);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    /**
     * One listener shared by both show methods. It reads mEditText at event time, so reattaching
     * to another field needs no new listener.
     */
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        /**
         * 按下时触发
         */
        @Override
        public void onPress(int primaryCode) {
            if (mEditText == null) {
                return;
            }

            vibrate();
        }

        /**
         * 接收键盘最终行为的地方
         */
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (mEditText == null)
                return;

            Editable editable = mEditText.getText();
            // start is the text length, not the cursor position, so deletions and insertions
            // always happen at the end. Example: with "12.5", delete removes range 3..4, leaving
            // "12.".
            int start = mEditText.length();
            switch (primaryCode) {
                case KEYCODE_DELETE:
                    if (editable != null && editable.length() > 0 && start > 0) {
                        editable.delete(start - 1, start);
                    }
                    break;
                case KEYCODE_DONE:
                    // Debounced through ClickUtils, keyed on the done code, so a quick double tap
                    // does not finish twice.
                    if(!ClickUtils.isFastDoubleClick(KEYCODE_DONE)) {
                        if (onClickListener != null) onClickListener.onFinish();
                    }
                    break;
                case KEYCODE_NEXT:
                    if (onClickListener != null) onClickListener.onNext();
                    break;
                // Arithmetic keys never edit the text. They only notify the listener, and they
                // play a prompt only when a listener is set.
                case KEYCODE_SUB:
                    if (onClickListener != null) {
                        onClickListener.onSub();
                        if(SalesSettingsUtils.Companion.isVoicePrompt()){
                            play(KEYCODE_SUB);
                        }
                    }
                    break;
                case KEYCODE_ADD:
                    if (onClickListener != null) {
                        onClickListener.onAdd();
                        if(SalesSettingsUtils.Companion.isVoicePrompt()){
                            play(KEYCODE_ADD);
                        }
                    }
                    break;
                case KEYCODE_MUL:
                    if (onClickListener != null) {
                        onClickListener.onMul();
                        if(SalesSettingsUtils.Companion.isVoicePrompt()){
                            play(KEYCODE_MUL);
                        }
                    }
                    break;
                default:
                    // Example: the field shows "30" just after attachTo(editText). Pressing 5
                    // clears it to "5" and turns overwrite off, so pressing 0 next gives "50".
                    if (is_reset_text) {
                        editable.clear();
                        editable.append(Character.toString((char) primaryCode));
                        is_reset_text = false;
                    } else {
                        editable.insert(start, Character.toString((char) primaryCode));
                    }
                    if(SalesSettingsUtils.Companion.isVoicePrompt()){
                        play(primaryCode);
                    }
            }
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void onRelease(int primaryCode) {
        }
    };

    /**
     * 振动
     */
    protected void vibrate() {
        // Gives a 15 ms buzz on each key press while a field is attached. It is skipped when the
        // device returns no vibrator service.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(15);
        }
    }

    /**
     * Plays the preloaded sample for keyCode once at normal rate, scaled by the music stream's
     * current volume over its maximum. For example, 6 of 15 gives 0.4 on both channels. Any
     * failure is only logged.
     */
    private void play(int keyCode){
        try {
            AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                float streamVolumeCurrent = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volume = streamVolumeCurrent / streamVolumeMax;
                soundPool.play(soundPoolMap.get(keyCode), volume, volume, 1, 0, 1.0F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the system input method from opening for editText while keeping the field focusable.
     * On API 11 and up, setShowSoftInputOnFocus(false) is called through reflection, with any
     * failure only logged. Older versions fall back to TYPE_NULL input. Either way, any input
     * method already shown for the field's window is then hidden.
     */
    public static void hideSystemSofeKeyboard(Context context, EditText editText) {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Class<EditText> cls = (Class<EditText>) EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    //只是隐藏，不是不显示
    public static void hideSoftKeyboard(Activity activity) {
        // Hides the input method for whichever view has focus and does nothing when no view is
        // focused. HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Receives the control keys from onKey. While it is null, those keys do nothing and no
     * arithmetic prompt plays.
     */
    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * One callback per control key that onKey forwards.
     */
    public interface OnClickListener extends Serializable{

        void onFinish();

        void onNext();

        void onSub();

        void onAdd();

        void onMul();
    }

    /**
     * Callback set covering only done, next and subtract.
     */
    public interface OnClickListener_Any_Int extends Serializable {

        void onFinish();

        void onNext();

        void onSub();
    }

    /**
     * Callback set covering done, next, add and multiply.
     */
    public interface OnClickMoreTareListener extends Serializable {

        void onFinish();

        void onNext();

        void onAdd();

        void onMul();
    }

    public KeyBoardView_Base getKeyboardView() {
        return mKeyboardView;
    }
}
