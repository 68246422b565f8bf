/*
 * Builds a keyboard from an XML layout and, as keys are parsed, remembers its enter key (code 10,
 * the newline character) and its shift key so later calls can restyle them. Every key is created
 * as an OffsetHitKey. updateEnterLabel picks the enter key's text or icon from the editor's
 * action, updateShiftIcon swaps the shift icon, and scaleKeys stretches key heights and rows
 * vertically. getHeight then reports four times the current key height.
 */
package com.drametix.tagaccess.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.drametix.tagaccess.R;

import org.tinylog.Logger;

public class ImeActionKeyboard extends Keyboard {
    /**
     * These stay null when the layout has no matching key, and the update methods then do nothing.
     */
    private Key enterKey;
    private Key shiftKey;


    public ImeActionKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    /**
     * Rises and caps shift key.
     * @param res
     * @param theme
     * @param enableShiftKey
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    void updateShiftIcon(final Resources res, final Resources.Theme theme, final boolean enableShiftKey) {
        if (shiftKey== null)
            return;
        // Caps-lock icon when shift is enabled, up arrow otherwise.
        shiftKey.icon= res.getDrawable(enableShiftKey ? R.drawable.keyboard_capslock : R.drawable.keyboard_arrowup, theme);
    }


    /**
     * Zooms into the keyboard.
     * @param scale
     */
    public void scaleKeys(double scale){
        // Each key's height and y are multiplied and truncated, while x and width stay the same;
        // kh ends as the last key's new height and becomes the keyboard's key height. Example:
        // height 50 and y 100 at scale 1.5 become 75 and 150.
        int kh = 0;
        for(Key k : getKeys()){
            kh = k.height = (int) (k.height * scale);
            k.y = (int) (k.y * scale);
        }
        setKeyHeight(kh);
        getNearestKeys(0,0);

    }

    /**
     * Adds and swaps the labels to the enter key.
     * @param res
     * @param theme
     * @param imeOptions
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    void updateEnterLabel(final Resources res, final Resources.Theme theme, final int imeOptions){
        if (enterKey== null)
            return;

        // The mask keeps the action bits plus the no-enter-action flag, so a set flag matches no
        // case: IME_ACTION_SEARCH with that flag falls to default and shows the plain enter icon.
        switch (imeOptions& (EditorInfo.IME_MASK_ACTION| EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO :
                Logger.debug("EditorInfo.IME_ACTION_GO");
                enterKey.iconPreview= null;
                enterKey.icon= null;
                enterKey.label= res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT :
                Logger.debug("EditorInfo.IME_ACTION_GO");
                enterKey.iconPreview= null;
                enterKey.icon= null;
                enterKey.label= res.getText(R.string.label_next_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH :
                Logger.debug("EditorInfo.IME_ACTION_SEARCH");
                // Search swaps only the icon and label; iconPreview keeps its previous value,
                // unlike the text cases, which clear it.
                enterKey.icon= res.getDrawable(R.drawable.keyboard_search, theme);
                enterKey.label= null;
                break;
            case EditorInfo.IME_ACTION_SEND :
                Logger.debug("EditorInfo.IME_ACTION_SEND");
                enterKey.iconPreview= null;
                enterKey.icon= null;
                enterKey.label= res.getText(R.string.label_send_key);
                break;
            default :
                Logger.debug("EditorInfo default");
                enterKey.icon= res.getDrawable(R.drawable.keyboard_enter, theme);
                enterKey.label= null;
                break;
        }
    }

    //register of keys to generate enter and shift
    @Override
    protected Key createKeyFromXml(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
        Key key= new OffsetHitKey(res, parent, x, y, parser);
        switch (key.codes[0]) {
            case 10 : //enter key
                enterKey= key;
                break;
            case Keyboard.KEYCODE_SHIFT :
                shiftKey= key;
                break;
        }
        return key;
    }

    //reduce keyboard height
    @Override
    public int getHeight() {
        // Counts four times the key height, whatever rows or gaps the layout holds.
        return getKeyHeight()*4;
    }

    // Shifts the hit area of the cancel key down by 10 pixels
    static class OffsetHitKey extends Key {

        public OffsetHitKey(final Resources res, final Row parent, final int x, final int y, final XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        @Override
        public boolean isInside(final int x, final int y) {
            // Example: a touch at y 105 is tested as y 95, so the cancel key answers to touches 10
            // pixels lower; all other keys test y unchanged.
            return super.isInside(x, codes[0]== Keyboard.KEYCODE_CANCEL ? y- 10 : y);
        }

    }
}
