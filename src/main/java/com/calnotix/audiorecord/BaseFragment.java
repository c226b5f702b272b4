/*
 * Base fragment that calls the init then setTitle hooks once its activity is created, keeps one
 * lazily created loading dialog for show and close calls, and gathers Rx subscriptions in a shared
 * container that is cleared on destroy. Network failures close that dialog, print the stack trace
 * and show a toast whose text is looked up in StaticConfig.langMap.
 */
package com.calnotix.audiorecord;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calnotix.audiorecord.StaticConfig;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.view.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseFragment extends Fragment {
    private LoadingDialog dialog;
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init always runs before setTitle; both are empty hooks here.
        init();
        setTitle();
    }

    public void hideSystemKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    protected void init() {

    }

    protected void setTitle() {

    }

    protected void showLoadingDialog() {
        showLoadingDialog(getActivity());
    }

    protected void showLoadingDialog(Context context) {
        // The dialog is built once with the first context passed, and later calls reuse it even if
        // a different context is given.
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

    protected boolean isDesPosed() {
        // True whenever no subscriptions are held, including after the clear done in onDestroy.
        return disposables.size() == 0;
    }

    protected void releaseDisposeAndViewModel() {
        // clear disposes every held subscription but leaves the container usable, so later
        // addDispose calls still register.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseDisposeAndViewModel();
    }

    /**
     * 网络请求失败
     */
    protected void netWorkFail(Throwable throwable) {
        closeLoadingDialog();
        throwable.printStackTrace();
        ToastUtils.showToast(getActivity(), StaticConfig.langMap.get("a341"));
    }
}
