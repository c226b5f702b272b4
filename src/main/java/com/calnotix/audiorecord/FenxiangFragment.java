/*
 * Shows the project-sharing tab. onCreateView inflates the layout; once the activity exists, the
 * text view is looked up, made to follow links, and filled by language and area from StaticConfig.
 * In the store build the text comes from langMap instead, and a tap starts an app update.
 */
package com.calnotix.audiorecord;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotix.audiorecord.utils.ProjectTryUseUtil;

/**
 * 用户点击"项目分享"标签时展示的界面。
 */
public class FenxiangFragment extends BaseFragment {

    // 存储界面中提供的项目分享的地址的TextView对象。用于设置点击事件，使其可以跳转。
    private TextView fenxiangTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fenxiang, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorlog.writelog("onCreate--FenxiangFragment");
        // Looked up through the activity rather than the fragment's own view. This works because
        // onActivityCreated runs after onCreateView has inflated the layout.
        fenxiangTextView = getActivity().findViewById(R.id.fenxiantxt);
        // Makes links in the text tappable; without it they show but do nothing when touched.
        fenxiangTextView.setMovementMethod(LinkMovementMethod.getInstance());
        inintUIBtntext();
    }

    /**
     * 初始化“项目分享”标签下的界面样式
     */
    private void inintUIBtntext() {
        // 非商店版本展示项目分享的信息
        if(!StaticConfig.isStoreVersion) {
            // 根据语言版本（ZH/其他）和地域版本（cn/hk/fra/mum/mum2）的组合展示不同的分享内容
            if (StaticConfig.lauguage.equals("ZH")) {
                // An area value outside the five checked leaves the text the layout set.
                if (StaticConfig.areaVerson.equals("cn")) {
                    fenxiangTextView.setText(R.string.fenxiangCnString);
                } else if (StaticConfig.areaVerson.equals("hk")) {
                    fenxiangTextView.setText(R.string.fenxiangHkString);
                } else if (StaticConfig.areaVerson.equals("fra")) {
                    fenxiangTextView.setText(R.string.fenxiangFraString);
                } else if (StaticConfig.areaVerson.equals("mum")) {
                    // mum and mum2 show the same string, here and in the non-Chinese branch.
                    fenxiangTextView.setText(R.string.fenxiangMumString);
                } else if (StaticConfig.areaVerson.equals("mum2")) {
                    fenxiangTextView.setText(R.string.fenxiangMumString);
                }
            } else {
                if (StaticConfig.areaVerson.equals("cn")) {
                    fenxiangTextView.setText(R.string.fenxiangenCnString);
                } else if (StaticConfig.areaVerson.equals("hk")) {
                    fenxiangTextView.setText(R.string.fenxiangenHkString);
                } else if (StaticConfig.areaVerson.equals("fra")) {
                    fenxiangTextView.setText(R.string.fenxiangenFraString);
                } else if (StaticConfig.areaVerson.equals("mum")) {
                    fenxiangTextView.setText(R.string.fenxiangenMumString);
                } else if (StaticConfig.areaVerson.equals("mum2")) {
                    fenxiangTextView.setText(R.string.fenxiangenMumString);
                }
            }
        } else {
            // The text comes from the language map under key a063 rather than from string
            // resources.
            fenxiangTextView.setText(StaticConfig.langMap.get("a063"));
            // 商店版本点击该界面时调用应用更新
            fenxiangTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ProjectTryUseUtil.updateApp(getContext());
                }
            });
        }
    }
}
