/*
 * Turns a decoded tag into output text. It first replaces the GTIN, serial and EPC tokens, whose
 * text comes from the activity's string resources, and then replaces the terminator tokens with
 * control characters.
 */
package com.drametix.tagaccess.bluetooth;

import app.rfid.EpcTag;
import com.drametix.tagaccess.MainActivity;
import com.drametix.tagaccess.R;

public class TagTemplate {

    private MainActivity activity;
    private String template;
    private String[] terminators = {"<CR>", "<LF>", "<CRLF>", "<TAB>"};

    public TagTemplate(MainActivity activity, String template) {
        this.activity = activity;
        this.template = template;
    }

    public String[] getTerminators() {
        return terminators;
    }

    public String applyTemplate(EpcTag tag) {
        // String.replace is literal, and "<CR>" cannot match inside "<CRLF>", so a template ending
        // in "<CRLF>" gets "\r\n" rather than "\r" followed by "LF>".
        return template.replace(activity.getString(R.string.text_gtin_tag), tag.getLookupKey())
                .replace(activity.getString(R.string.text_serial_tag), tag.getSerial())
                .replace(activity.getString(R.string.text_epc_tag), tag.getEpc())
                .replace("<CR>", String.valueOf('\r'))
                .replace("<LF>", String.valueOf('\n'))
                .replace("<CRLF>", String.valueOf('\r') + String.valueOf('\n'))
                .replace("<TAB>", String.valueOf('\t'));
    }

    public void setTemplate(String template) {
        this.template = template;
    }

}
