/*
 * Shows one paged list of projects for a given status, fetched with NetWorkModle.projectList using
 * the stored user id and token. The first inflation, a swipe-down through onRefresh, and an
 * EventBus new-project event (only for the TOBEAUTHORIZED status) all reload page 1, and the
 * adapter's onUpLoad asks for the next page. Clicking a row's signature button opens the
 * signature-details screen. Clicking the row itself opens the authorization book, which is cached
 * as HTML under the app's external files directory: a cached file is shown directly, and otherwise
 * the book is downloaded, written to that path, then shown.
 */
package com.calnotix.audiorecord.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calnotix.audiorecord.BaseFragment;
import com.calnotix.audiorecord.LogUtils;
import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.activity.AuthBookActivity;
import com.calnotix.audiorecord.activity.SignatureDetailedActivity;
import com.calnotix.audiorecord.adapter.ProjectItemAdapter;
import com.calnotix.audiorecord.bean.AuthBookBean;
import com.calnotix.audiorecord.bean.EventBusBean.EventBusAddProjectBean;
import com.calnotix.audiorecord.bean.ProjectListBean;
import com.calnotix.audiorecord.bean.ResponseBean;
import com.calnotix.audiorecord.bean.ResponseListBean;
import com.calnotix.audiorecord.component.ComponentManager;
import com.calnotix.audiorecord.interfacepackage.OnItemClickListener;
import com.calnotix.audiorecord.interfacepackage.RefreshListener;
import com.calnotix.audiorecord.network.NetWorkModle;
import com.calnotix.audiorecord.utils.Constants;
import com.calnotix.audiorecord.utils.PreferencesUtil;
import com.calnotix.audiorecord.utils.ToastUtils;
import com.calnotix.audiorecord.view.DividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectItemFragment extends BaseFragment implements OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshListener {

    /**
     * Set by the component during the first onCreateView, before any request is made.
     */
    @Inject
    NetWorkModle netWorkModle;

    private RecyclerView rvContent;
    private View rootView;
    private SwipeRefreshLayout swRefresh;
    private ProjectItemAdapter adapter;
    /**
     * Backing store for the rows; the adapter replaces or appends to it through updateList.
     */
    private ArrayList<ProjectListBean> list = new ArrayList<>();
    /**
     * The last page whose reply was accepted; the next-page request always asks for page + 1.
     */
    private int page = 1;
    /**
     * The list filter sent with every request and handed to the adapter; it also decides whether
     * addProject reloads.
     */
    private int status;

    /**
     * The system uses the no-argument constructor when it recreates the fragment; status is then
     * read back from the arguments in onCreateView.
     */
    public ProjectItemFragment() {
    }

    public ProjectItemFragment(int status) {
        this.status = status;
        // Kept in the arguments too, so a fragment that the system recreates keeps its status.
        Bundle args = new Bundle();
        args.putInt("status", status);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation. Injection and adapter setup run only
        // on the first inflation; EventBus registration follows the view, as onDestroyView ends it.
        if (null == rootView) {
            // The arguments must hold "status", as the one-argument constructor stores it; the
            // value read here overwrites the field.
            status = getArguments().getInt("status");
            // Must come before the first request, because onRefresh below and onActivityCreated
            // both call netWorkModle.
            ComponentManager.getAppComponent(getActivity()).inject(this);
            EventBus.getDefault().register(this);
            rootView = inflater.inflate(R.layout.fragment_project_item, container, false);
            rvContent = rootView.findViewById(R.id.rv_content);
            swRefresh = rootView.findViewById(R.id.sw_refresh);
            rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ProjectItemAdapter(getActivity(), list, status);
            rvContent.setAdapter(adapter);
            adapter.setOnRefreshListener(this);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity());
            dividerItemDecoration.setPadding(5);
            rvContent.addItemDecoration(dividerItemDecoration);
            onRefresh();
        } else {
            // The cached view may still be attached to its previous container; detaching it lets
            // the new container add it without an already-has-a-parent error.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the cached view along with the fragment; until then every onCreateView returns
        // the same view and adapter state.
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // swRefresh exists here because onCreateView has already run. The spinner is turned on by
        // hand because this load was not started by a pull.
        swRefresh.setOnRefreshListener(this);
        swRefresh.setRefreshing(true);
        page = 1;
        projectList(PreferencesUtil.getUserId(getActivity()), status, page, true);
    }

    //projectList分页接口
    private void projectList(String user_id, int status, int page, boolean isRefresh) {
        addDispose(netWorkModle.projectList(user_id, status, page, PreferencesUtil.getToken(getActivity()))
                .subscribe(new Consumer<ResponseBean<ResponseListBean<ProjectListBean>>>() {
                    @Override
                    public void accept(ResponseBean<ResponseListBean<ProjectListBean>> responseBean) throws Exception {
                        // Every reply stops the spinner first. A non-success code only shows the
                        // server message and leaves both list and page unchanged.
                        swRefresh.setRefreshing(false);
                        if (responseBean.getCode() == Constants.NETWORK_SUCCESS) {
                            // isRefresh=true replaces the list contents, and false appends them.
                            // The adapter is built on the same list object that onItemClick
                            // indexes into. page names the last page shown; a page asked for
                            // twice while the footer rebinds is appended once.
                            if (isRefresh || page == ProjectItemFragment.this.page + 1) {
                                adapter.updateList(responseBean.getData().getList(), isRefresh);
                                ProjectItemFragment.this.page = page;
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), responseBean.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error goes to netWorkFail and the spinner stops; list and
                        // page stay as they were.
                        LogUtils.e("onRefresh", "fail");
                        netWorkFail(throwable);
                        swRefresh.setRefreshing(false);
                    }
                }));
    }

    @Override
    public void onUpLoad() {
        // The page number goes up only when the next page arrives, so a failed load asks for the
        // same page again.
        projectList(PreferencesUtil.getUserId(getActivity()), status, page + 1, false);
    }

    @Override
    public void onItemClick(View v, int position) {
        switch (v.getId()) {
            case R.id.btn_signature:
                //跳转签名详情
                Intent intent = new Intent();
                intent.setClass(getActivity(), SignatureDetailedActivity.class);
                intent.putExtra("projectNum",list.get(position).getProject_no());
                intent.putExtra("projectPlatNo",list.get(position).getPlat_no());
                intent.putExtra("pid",list.get(position).getProject_id());
                startActivity(intent);
                break;
            case R.id.ll_container:
                ProjectListBean bean = list.get(position);
                // The local cache path is <external
                // files>/TTAIREC/userconfig/<project_no>_authBook.html. The same path is rebuilt
                // in authBook and must stay identical in both places.
                String fileName = getActivity()
                        .getExternalFilesDir("TTAIREC").toString() +
                        File.separator + "userconfig"+ File.separator +bean.getProject_no()+"_authBook.html";
                File file = new File(fileName);
                // A file that was written once is reused on every later click, with no request
                // made.
                if (file.exists()){
                    //有文件
                    toSeeAuthBook(file,bean.getSign_img());
                }else {
                    //没有文件
                    authBook(bean);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens AuthBookActivity in FILE mode, passing the file's absolute path as "url" along with
     * the row's signature image URL.
     */
    private void toSeeAuthBook(File file,String signUrl) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AuthBookActivity.class);
        intent.putExtra("type",AuthBookActivity.FILE);
        intent.putExtra("url",file.getAbsolutePath());
        intent.putExtra("signUrl",signUrl);
        getActivity().startActivity(intent);
    }

    private void authBook(final ProjectListBean bean) {
        // The loading dialog is shown before the request; the success handler closes it whatever
        // code comes back.
        showLoadingDialog(rootView.getContext());
        addDispose(netWorkModle.authBook(bean.getProject_id(), PreferencesUtil.getUserId(getActivity()),PreferencesUtil.getToken(getActivity()))
                .subscribe(new Consumer<ResponseBean<AuthBookBean>>() {
                    @Override
                    public void accept(ResponseBean<AuthBookBean> responseBean) throws Exception {
                        closeLoadingDialog();
                        // With a non-success code, no file is written and nothing opens, so the
                        // next click tries the download again.
                        if (responseBean.getCode() == Constants.NETWORK_SUCCESS) {
                            String fileName = getActivity()
                                    .getExternalFilesDir("TTAIREC").toString() +
                                    File.separator + "userconfig"+ File.separator +bean.getProject_no()+"_authBook.html";
                            // FileWriter replaces any earlier file and writes with the platform
                            // default charset; the userconfig directory must already exist for the
                            // path to open.
                            FileWriter writer = new FileWriter(fileName);
                            writer.write(responseBean.getData().getContent());
                            writer.flush();
                            writer.close();
                            File file = new File(fileName);
                            toSeeAuthBook(file,bean.getSign_img());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        netWorkFail(throwable);
                    }
                }));
    }

    @Override
    public void onRefresh() {
        LogUtils.e("onRefresh", "onRefresh");
        // Resets to page 1 before the request, so a following onUpLoad asks for page 2 even before
        // this reply arrives.
        page = 1;
        projectList(PreferencesUtil.getUserId(getActivity()), status, page, true);
    }

    //新增项目,增加最近列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addProject(EventBusAddProjectBean eventBusAddProjectBean) {
        // Only the TOBEAUTHORIZED list reloads on a new-project event; for other statuses the
        // event is ignored. ThreadMode.MAIN delivers the event on the main thread, where views can
        // be touched.
        if (status == Constants.TOBEAUTHORIZED) {
            page = 1;
            projectList(PreferencesUtil.getUserId(getActivity()), status, page, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This unregisters every time the view is destroyed; onCreateView registers again.
        EventBus.getDefault().unregister(this);
    }

}
