/*
 * Shows an upload progress dialog that the user cannot cancel, with a title built from the file
 * name and a counter line that the caller refreshes through the two setters while files are sent.
 */
package com.calnotix.audiorecord.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calnotix.audiorecord.R;

public class ShortAudioUpLoadDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvTip;

    public ShortAudioUpLoadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_audio_upload);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvTip = findViewById(R.id.tv_tip);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

    }

    public void setTvTitle(String filename) {
        StringBuffer title = new StringBuffer();
        // The localized uploading text is appended straight after the file name, with no separator
        // added in between.
        title.append(filename).append(getContext().getString(R.string.uploading));
        tvTitle.setText(title.toString());
    }

    /**
     * For example, cur 3 and all 10 display as "3/10"; both numbers are shown exactly as given.
     */
    public void setTvContent(int cur,int all) {

        StringBuffer count = new StringBuffer();
        count.append(cur).append("/").append(all);
        tvContent.setText(count.toString());
    }
}
