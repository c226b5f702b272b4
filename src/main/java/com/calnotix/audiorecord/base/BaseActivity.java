package com.calnotix.audiorecord.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.audiorecord.BaseFragment;
import com.calnotix.audiorecord.MainActivity;
import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.view.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base for the app's activities: onCreate runs the hooks in turn (variables, content view, views,
 * data, requests), hosts the tab fragments, keeps one loading dialog and the Rx subscriptions.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog dialog;
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run in this order. The content view must be set in onInitView before initView
        // looks up views.
        onInitVariable();
        onInitView(savedInstanceState);
        initView();
        initData();
        onRequestData();
    }

    protected abstract void onInitVariable();

    protected abstract void onInitView(Bundle savedInstanceState);

    protected abstract void onRequestData();

    protected abstract void initView();

    protected abstract void initData();

    protected void addFregment(int containerId, BaseFragment fragment) {
        // commit() runs the transaction later, not at once.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    protected void replaceFregment(int containerId, BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    protected void showLoadingDialog(Context context) {
        // One dialog is reused, bound to the first context it was given.
        if (dialog == null) {
            dialog = new LoadingDialog(context);
        }
        dialog.show();
    }

    protected void closeLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void addDispose(Disposable dispose) {
        disposables.add(dispose);
    }

    /**
     * 网络请求失败
     */
    protected void netWorkFail(Throwable throwable) {
        // The loading dialog is closed first so it does not stay over the error toast.
        closeLoadingDialog();
        throwable.printStackTrace();
        ToastUtils.showToast(this, StaticConfig.langMap.get("a341"));
    }

    /**
     * 网络错误：重试或返回
     */
    protected void showNetWorkErrorDialog(DialogInterface.OnClickListener retry, DialogInterface.OnClickListener back) {
        // The dialog can't be cancelled; the user must choose retry or back.
        new AlertDialog.Builder(this)
                .setMessage(StaticConfig.langMap.get("a084"))
                .setCancelable(false)
                .setPositiveButton(StaticConfig.langMap.get("a074"), retry)
                .setNegativeButton(StaticConfig.langMap.get("a161"), back)
                .show();
    }

    /**
     * 回到主界面
     */
    protected void toMainSurface() {
        Intent intent = new Intent(this, MainActivity.class);
        // An existing MainActivity is reused, and the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed and subscriptions are disposed so no callback runs after destroy.
        // The composite stays usable.
        closeLoadingDialog();
        disposables.clear();
    }
}
