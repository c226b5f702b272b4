/*
 * Hosts a full-screen WebView that shows the login page and closes the activity once navigation
 * reaches a URL ending in "/h5/#/pages/test/test?appid=18". setupView builds the view in a fixed
 * order: it clears cookies, the WebView databases and the cache, applies the settings, attaches
 * the chrome client and the navigation client, then loads a URL built from StaticConfig values
 * plus a language suffix. When the page asks for a file upload, the callback is parked in
 * uploadMessage or uploadMessageAboveL and a dialog offers the camera or the gallery.
 * onActivityResult hands the resulting Uri to whichever callback is pending and clears it. The
 * loading dialog, the failure dialog and the connect timer are static state in ProjectTryUseUtil,
 * opened and closed across page events and onDestroy.
 */
package com.calnotix.audiorecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calnotix.audiorecord.common.fileDir;
import com.calnotix.audiorecord.utils.ProjectTryUseUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class login extends Activity {
    /**
     * Used after a successful login to delete fileDir.DIR + "Images", the folder where openCarcme
     * writes camera captures.
     */
    private DeleteFiles delE=new DeleteFiles();
    private WebView wv_produce;
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_CHOOSE = 2;
    /**
     * Pending callback from the legacy openFileChooser overloads. It is set when the page requests
     * a file and nulled once a value or a cancel has been delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser, with the same lifecycle as uploadMessage but taking
     * an array of Uris.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * FileProvider Uri of the file the camera is told to write. It is kept here because the camera
     * result is read from this field, not from the returned intent.
     */
    private Uri cameraUri;
    private String loadurlstr;
    /**
     * Set true by onReceivedError and reset at each page start and on login success.
     */
    private boolean isError=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void setupView(){
        // A loading dialog is created only if none exists. One second later, its message is
        // replaced with the langMap entry "a186".
        if (ProjectTryUseUtil.dialog==null){
            ProjectTryUseUtil.reloadDialog(this);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    ProjectTryUseUtil.dialogMessage.setText(StaticConfig.langMap.get("a186"));
                }
            }, 1000);
        }
        setContentView(R.layout.activity_login);
        errorlog.writelog("login load！");
        getActionBar().hide();
        wv_produce = (WebView) findViewById(R.id.wv_producelog);
        setWebViewSettings();
        initWebClient();
        setWebClient();
        loadurlstr = StaticConfig.loginpageurl;
        // An exact match on "ZH" selects "&lang=cn" and any other language selects "&lang=en".
        // Both branches append logintype and "&authorize=no" to the base login URL.
        if (StaticConfig.lauguage.equals("ZH")) {
            loadurlstr = StaticConfig.loginpageurl + StaticConfig.logintype+"&authorize=no"+"&lang=cn";
        } else {
            loadurlstr = StaticConfig.loginpageurl +StaticConfig.logintype+"&authorize=no"+"&lang=en";
        }
        wv_produce.loadUrl(loadurlstr);
    }

    private void setWebViewSettings() {
        // Wiping cookies, the webview databases and the cache before loading means the login page
        // starts without any earlier session.
        CookieSyncManager.createInstance(login.this);
        CookieManager.getInstance().removeAllCookie();

        CookieSyncManager.createInstance(login.this);
        CookieManager.getInstance().removeAllCookie();
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        wv_produce.clearCache(true);
        WebSettings webSettings = wv_produce.getSettings();
        // JavaScript and DOM storage are on for the web login page. File-scheme pages may not read
        // other files or cross origins.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
    }

    private void initWebClient() {

        // The three legacy overloads and onShowFileChooser all open the same picker dialog.
        // Returning true from onShowFileChooser tells the WebView that filePathCallback will be
        // answered later.
        wv_produce.setWebChromeClient(new WebChromeClient() {
            // Legacy file chooser callbacks
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }


            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
    }

    private void setWebClient() {
        wv_produce.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("xxxx", "shouldOverrideUrlLoading: "+url);
                errorlog.writelog("shouldOverrideUrlLoading: "+url);
                view.loadUrl(url);
                return true;
            }

            // Returns the title of the current history entry, or an empty string when there is
            // none. The result is only written to the logs.
            private String getWebTitle() {
                WebBackForwardList webBackForwardList = wv_produce.copyBackForwardList();
                WebHistoryItem currentItem = webBackForwardList.getCurrentItem();
                String title;
                if (currentItem != null) {
                    title = currentItem.getTitle();
                } else {
                    title = "";
                }
                return title;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load clears the error flag, dismisses any leftover failure dialog and
                // restarts the connect timer for this WebView.
                isError=false;
                if (ProjectTryUseUtil.loadfaildialog!=null && ProjectTryUseUtil.loadfaildialog.isShowing()){
                    ProjectTryUseUtil.loadfaildialog.dismiss();
                    ProjectTryUseUtil.loadfaildialog=null;
                }
                ProjectTryUseUtil.stopConnectTimer();
                ProjectTryUseUtil.startConnectTimer(view,login.this);
                super.onPageStarted(view, url, favicon);
                // If an earlier onPageFinished dismissed and nulled the loading dialog, it is
                // rebuilt. Otherwise its text changes to "a187" after one second.
                if (ProjectTryUseUtil.dialog ==null){
                    ProjectTryUseUtil.reloadDialog(login.this);
                }else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            ProjectTryUseUtil.dialogMessage.setText(StaticConfig.langMap.get("a187"));
                        }
                    }, 1000);
                }
                Log.d("xxxx", "onPageStarted: " + url);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any resource error, subresources included, marks isError. The loadfaildialog
                // null check keeps repeated errors from stacking failure dialogs, and the timer is
                // stopped first.
                super.onReceivedError(view, request, error);
                isError=true;
                Log.d("onReceivedError","onReceivedError");
                if (ProjectTryUseUtil.loadfaildialog==null){
                    ProjectTryUseUtil.stopConnectTimer();
                    login _this=login.this;
                    if(_this!=null) {
                        ProjectTryUseUtil.loadfailDialog(_this,view,"netWork");
                    }
                }

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d("onReceivedHttpError","onReceivedHttpError");
                // HTTP errors on images, scripts and other subresources are ignored. Only a
                // main-frame error shows the failure dialog.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (ProjectTryUseUtil.loadfaildialog==null){
                    ProjectTryUseUtil.stopConnectTimer();
                    login _this=login.this;
                    if(_this!=null) {
                        ProjectTryUseUtil.loadfailDialog(_this,view,"netWork");
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String webTitle = getWebTitle();
                // Any finished page stops the connect timer and closes the loading dialog, even if
                // login has not completed.
                ProjectTryUseUtil.stopConnectTimer();
                if (ProjectTryUseUtil.dialog != null && ProjectTryUseUtil.dialog.isShowing()) {
                    ProjectTryUseUtil.dialog.dismiss();
                    ProjectTryUseUtil.dialog = null;
                }
                Log.d("xxxx", "onPageFinished: " + url);
                Log.d("xxxx", "getWebTitle: " + webTitle);
                errorlog.writelog("onPageFinished: " + url);
                errorlog.writelog("getWebTitle: " + webTitle);
                // Login is complete once the test page has loaded
                String pattern = "^.*?/h5/#/pages/test/test\\?appid=18$";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(url);
                if (m.matches()){
                    // On success, the captured images are removed and the activity finishes,
                    // returning control to whatever started it.
                    delE.deleteDirectory(fileDir.DIR+"Images");
                    errorlog.writelog("login ok");
                    isError=false;
                    finish();
                }
            }
        });
    }


    /**
     * Every file request goes to the image picker, whatever accept type the page asked for.
     */
    private void openImageChooserActivity() {
        selectImage();
    }

    private void openCarcme() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is the current time in milliseconds plus ".jpg". Missing parent folders are
        // created, and an existing file with that name is deleted so the camera writes a fresh
        // one.
        String imagePath = fileDir.DIR + "Images/" + System.currentTimeMillis() + ".jpg";
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            imageFile.getParentFile().mkdirs();
        } else {
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
        // The authority must be the package name plus ".fileprovider" to match the provider
        // declared for this app. The Uri is saved for onActivityResult.
        cameraUri = FileProvider.getUriForFile(login.this, getPackageName() + ".fileprovider", imageFile);
        i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(i, REQUEST_CAMERA);
    }

    private void chosePicture() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, null), REQUEST_CHOOSE);
    }

    /**
     * Used only by the legacy callback path. It returns the Uri only when the path ends in .png,
     * .PNG, .jpg or .JPG; for example, ".jpeg" shows the format toast and yields null. A null
     * intent returns null with no toast.
     */
    private Uri afterChosePic(Intent data) {
        Uri result = null;
        if (data != null) {
            String sourcePath = data.getData().getPath();
            if (sourcePath != null) {
                if (sourcePath.endsWith(".png") || sourcePath.endsWith(".PNG") || sourcePath.endsWith(".jpg") || sourcePath.endsWith(".JPG")) {
                    result = data.getData();
                    return result;
                }
            }
            if (StaticConfig.lauguage.equals("ZH")) {
                Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "The uploaded image only supports PNG or JPG format", Toast.LENGTH_SHORT).show();
            }

        }
        return result;
    }


    private void selectImage() {
        String[] imageType;
        if (StaticConfig.lauguage.equals("ZH")) {
            imageType = new String[]{"拍照", "图库"};
        } else {
            imageType = new String[]{"Take Picture", "The Album"};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dismissing the dialog still answers any pending callback with null, so the page is not
        // left waiting.
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setItems(imageType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera and 1 is the gallery, matching the order of imageType.
                switch (which) {
                    case 0:
                        openCarcme();
                        break;
                    case 1:
                        chosePicture();
                        break;
                    default:
                        break;
                }
            }

        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The array callback is answered first. The legacy path continues only when uploadMessage
        // is set, and a non-OK result still delivers null and clears the callback.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        }
        if (uploadMessage == null) {
            return;
        }
        Uri result = null;
        // For the camera, the result is the saved cameraUri, because the output was directed to
        // that file.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            result = cameraUri;
            Log.e("onActivityResult: ", result.toString());
        }
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            result = afterChosePic(intent);
        }
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @SuppressWarnings("null")
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // results stays null when the user cancels or the gallery returns no data string. That
        // null is passed to the page.
        Uri[] results = null;
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            results = new Uri[]{cameraUri};
        }
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Clearing the callback after delivery stops later results from reaching a callback that
        // has already been answered.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        // The timer and dialog are static, so they are stopped and dismissed here to keep them
        // from outliving this activity.
        ProjectTryUseUtil.stopConnectTimer();
        if (ProjectTryUseUtil.dialog != null && ProjectTryUseUtil.dialog.isShowing()) {
            ProjectTryUseUtil.dialog.dismiss();
            ProjectTryUseUtil.dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Cancel handler used by selectImage. It clears both callback kinds, whichever is pending.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }

        }
    }
}
