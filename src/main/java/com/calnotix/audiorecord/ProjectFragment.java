/*
 * Shows the project screen: six ProjectItemFragment pages, one per project status constant, in a
 * ViewPager2 with tabs, plus an add button that opens AddProjectDialog. Confirming the dialog
 * sends bindProject with the entered project number and referrer plus the stored user id and
 * token, and posts EventBusAddProjectBean when the server reports success. The injected
 * netWorkModle is set in onCreate, before any confirm click can reach it. The root view is built
 * once and reused across view re-creations until onDestroy clears it.
 */
package com.calnotix.audiorecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calnotix.audiorecord.adapter.ProjectAdapter;
import com.calnotix.audiorecord.bean.EventBusBean.EventBusAddProjectBean;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.fragment.ProjectItemFragment;
import com.calnotix.audiorecord.interfacepackage.DialogClickListener;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.view.AddProjectDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class ProjectFragment extends BaseFragment implements View.OnClickListener, DialogClickListener {

    private ViewPager2 vpContent;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private ProjectAdapter adapter;
    private ImageView tvAdd;
    private View rootView;
    private AddProjectDialog dialog;
    @Inject
    NetWorkModle netWorkModle;

    /**
     * Pages are created once per fragment instance, in the order that the projectItemString titles
     * must follow.
     */
    public ProjectFragment() {
        fragmentList.add(new ProjectItemFragment(Constants.TOBEAUTHORIZED));
        fragmentList.add(new ProjectItemFragment(Constants.AUTHORIZED));
        fragmentList.add(new ProjectItemFragment(Constants.REGECT));
        fragmentList.add(new ProjectItemFragment(Constants.VOIDED));
        fragmentList.add(new ProjectItemFragment(Constants.AUTHORIZATIONFREE));
        fragmentList.add(new ProjectItemFragment(Constants.PROJECTVOIDED));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before onCreateView, so netWorkModle is ready by the time the add
        // dialog can be confirmed.
        ComponentManager.getAppComponent(getActivity()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and pager are kept after the first inflate. On later calls the view is first
        // detached from its old parent, since a view can have only one parent, and the same
        // adapter is set again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_project, container, false);
            vpContent = rootView.findViewById(R.id.vp_content);
            tabLayout = rootView.findViewById(R.id.tab_layout);
            tvAdd = rootView.findViewById(R.id.tv_add);
            tvAdd.setOnClickListener(this);
            // With saving off, the pager keeps no saved state of its own, and up to two pages on
            // each side of the current one stay created.
            vpContent.setSaveEnabled(false);
            vpContent.setOffscreenPageLimit(2);
            setTabView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            vpContent.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter and dropping rootView makes the next onCreateView inflate a fresh
        // view.
        vpContent.setAdapter(null);
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorlog.writelog("onCreate--" + "FenxiangFragment");
    }

    private void setTabView() {
        // Tab text is taken from this array by position, so it needs at least six entries; a
        // shorter array throws when a later tab is configured.
        String[] stringArray = getResources().getStringArray(R.array.projectItemString);
        adapter = new ProjectAdapter(this, fragmentList);
        vpContent.setAdapter(adapter);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, vpContent, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(stringArray[position]);
            }
        });
        // attach ties tab selection to page swipes and builds the tabs from the adapter set above.
        tabLayoutMediator.attach();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add) {
            dialog = new AddProjectDialog(getActivity());
            dialog.setOnDialogClickListener(this);
            dialog.show();
        }
    }

    @Override
    public void onConfirmClick(View view) {
        // The dialog is dismissed first, but its fields are still read for the request.
        dialog.dismiss();
        netWorkModle.bindProject(dialog.getProjectNum(), PreferencesUtil.getUserId(getActivity()),
                        dialog.getReferrer(), PreferencesUtil.getToken(getActivity()))
                .subscribe(new Consumer<ResponseBean>() {
                    @Override
                    public void accept(ResponseBean responseBean) throws Exception {
                        // Only NETWORK_SUCCESS posts the event. Any other code shows the server
                        // message, and a thrown error goes to netWorkFail.
                        if (responseBean.getCode() == Constants.NETWORK_SUCCESS) {
                            EventBusAddProjectBean addProjectBean = new EventBusAddProjectBean();
                            EventBus.getDefault().post(addProjectBean);
                        } else {
                            ToastUtils.showToast(getActivity(), responseBean.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        netWorkFail(throwable);
                    }
                });
    }

    @Override
    public void onCanCleClick(View view) {
        dialog.dismiss();
    }
}
