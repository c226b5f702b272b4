/*
 * Step-through help screen that shows a series of guide images chosen by the pageName intent extra
 * and the current language. Setup finds the three buttons, then picks the image array and labels,
 * then shows the first image. The next and previous buttons move index i through the array and
 * switch the close button's label and color when the last image is reached or left. Closing
 * returns a result code tied to pageName and finishes.
 */
package com.calnotix.audiorecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class teachhelpActivity extends AppCompatActivity {

    /**
     * Image resources for the current guide; they are set only in inintUIBtntext, which therefore
     * must run before any image is shown.
     */
    private int[] drawablearr;
    /**
     * Index of the image on screen, kept between 0 and drawablearr.length - 1 by the button
     * handlers.
     */
    private int i = 0;
    private Button noButton;
    private Button nextButton;
    private Button preButton;
    private String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
    /**
     * recordStep gets a 7-image set and any other pageName gets the second family. Each family has
     * one set for lauguage ZH and one for any other value; in the second family these hold 9 and
     * 13 images. The button labels are the same in all four branches.
     */
    private void inintUIBtntext(){
        Intent intent = getIntent();
        errorlog.writelog("inintUIBtntext--"+intent.getStringExtra("pageName"));
        pageName = intent.getStringExtra("pageName");
        if(pageName.equals("recordStep")){
            if(StaticConfig.lauguage.equals("ZH")){
                drawablearr = new int[]{R.drawable.tiaoshuzhidao,R.drawable.shuomingzhidao,R.drawable.wenbenzhidao,
                        R.drawable.yinliangzhidao,R.drawable.luyinzhidao,R.drawable.qianyitiaozhidao,
                        R.drawable.houyitiaozhishi};
                noButton.setText(StaticConfig.langMap.get("a059"));
                nextButton.setText(StaticConfig.langMap.get("a061"));
                preButton.setText(StaticConfig.langMap.get("a060"));
            }else {
                drawablearr = new int[]{R.drawable.tiaoshuzhidaoen,R.drawable.shuomingzhidaoen,R.drawable.wenbenzhidaoen,
                        R.drawable.yinliangzhidaoen,R.drawable.luyinzhidaoen,R.drawable.qianyitiaozhidaoen,
                        R.drawable.houyitiaozhishien};
                noButton.setText(StaticConfig.langMap.get("a059"));
                nextButton.setText(StaticConfig.langMap.get("a061"));
                preButton.setText(StaticConfig.langMap.get("a060"));
            }
        }
        else{
            if(StaticConfig.lauguage.equals("ZH")){
                drawablearr = new int[]{R.drawable.baidu_01,R.drawable.baidu_02,R.drawable.baidu_03,
                        R.drawable.baidu_04,R.drawable.baidu_05,R.drawable.baidu_06,R.drawable.baidu_07,
                        R.drawable.baidu_08,R.drawable.baidu_09};
                noButton.setText(StaticConfig.langMap.get("a059"));
                nextButton.setText(StaticConfig.langMap.get("a061"));
                preButton.setText(StaticConfig.langMap.get("a060"));
            }else {
                drawablearr = new int[]{R.drawable.google_01,R.drawable.google_02,R.drawable.google_03,
                        R.drawable.google_04,R.drawable.google_05,R.drawable.google_06,R.drawable.google_07,
                        R.drawable.google_08,R.drawable.google_09,R.drawable.google_10,R.drawable.google_11,
                        R.drawable.google_12,R.drawable.google_13};
                noButton.setText(StaticConfig.langMap.get("a059"));
                nextButton.setText(StaticConfig.langMap.get("a061"));
                preButton.setText(StaticConfig.langMap.get("a060"));
            }
        }
    }

    private void setupView(){
        setContentView(R.layout.activity_teachhelp);
        errorlog.writelog("teachhelpActivity");
        final ImageView img =(ImageView) findViewById(R.id.helpimg);

        noButton = (Button)findViewById(R.id.endteachbtn);
        nextButton = (Button)findViewById(R.id.nextteachbtn);
        preButton = (Button)findViewById(R.id.preteachbtn);
        inintUIBtntext();

        // i starts at 0, so this shows the first image of the chosen set.
        img.setImageResource(drawablearr[i]);
        // Result codes are 22 for recordStep, 23 for compressError and 24 for shareAllFile; any
        // other page name finishes without setting a result, which leaves the platform default
        // RESULT_CANCELED.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pageName.equals("recordStep")){
                    setResult(22);
                }
                else if(pageName.equals("compressError")){
                    setResult(23);
                }
                else if(pageName.equals("shareAllFile")) {
                    setResult(24);
                }
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while not on the last image; on reaching it, the close button
                // switches to the a090 label and a green background. With 7 images that happens
                // when i becomes 6.
                if(i<(drawablearr.length-1)) {
                    i++;
                    if(i>=(drawablearr.length-1)) {
                        noButton.setText(StaticConfig.langMap.get("a090"));
                        noButton.setBackgroundColor(Color.rgb(110,131,92));
                    }
                    img.setImageResource(drawablearr[i]);
                }

            }
        });
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only from above 0; i is then below the last index, so the inner test
                // always holds and each backward step restores the a059 label and the red
                // background.
                if(i>0) {
                    i--;
                    if(i<drawablearr.length) {
                        noButton.setText(StaticConfig.langMap.get("a059"));
                        noButton.setBackgroundColor(Color.rgb(235,81,105));
                    }
                    img.setImageResource(drawablearr[i]);
                }

            }
        });
    }
}
