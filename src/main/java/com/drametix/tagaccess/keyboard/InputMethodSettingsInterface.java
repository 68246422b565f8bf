package com.drametix.tagaccess.keyboard;

import android.graphics.drawable.Drawable;

/**
 * Setters for the subtype list and the input method category header. Each comes in a resource id
 * form and a direct value form, and an int argument always picks the id form, so text held as a
 * number must become a CharSequence first.
 */
public interface InputMethodSettingsInterface {
    /**
     * Sets the title that is displayed in the list of subtypes (if the current input method has
     * multiple subtypes).
     *
     * @param titleId Resource id of the title.
     */
    void setSubtypeEnablerTitle(int titleId);

    /**
     * Sets the title that is displayed in the list of subtypes (if the current input method has
     * multiple subtypes).
     *
     * @param title The title to display.
     */
    void setSubtypeEnablerTitle(CharSequence title);

    /**
     * Sets the icon that is displayed in the list of subtypes (if the current input method has
     * multiple subtypes).
     *
     * @param iconId Resource id of the icon.
     */
    void setSubtypeEnablerIcon(int iconId);

    /**
     * Sets the icon that is displayed in the list of subtypes (if the current input method has
     * multiple subtypes).
     *
     * @param icon The icon to display.
     */
    void setSubtypeEnablerIcon(Drawable icon);

    /**
     * Sets the title that is displayed as the header of the input method category in the list of
     * input methods.
     *
     * @param titleId Resource id of the title.
     */
    void setInputMethodSettingsCategoryTitle(int titleId);

    /**
     * Sets the title that is displayed as the header of the input method category in the list of
     * input methods.
     *
     * @param title The title to display.
     */
    void setInputMethodSettingsCategoryTitle(CharSequence title);
}
