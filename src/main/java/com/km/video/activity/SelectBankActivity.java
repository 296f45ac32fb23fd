/*
 * Loads the bank list from the server into a scrolling list and returns the bank the user taps to
 * the calling activity. loadBanks checks connectivity and then fetches the list. Its callback
 * either fills BankAdapter or switches CommErrorView to a no-network, no-content or load-failed
 * state, but only while the adapter is still empty, so a list already on screen stays visible
 * after a later failure. BankAdapter reports a tap through onSelect, which sets the result and
 * finishes. The error view's retry calls onRetry, which shows the loading view and runs loadBanks
 * again.
 */
package com.km.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.km.video.R;
import com.km.video.adapter.BankAdapter;
import com.km.video.entity.wallet.BankEntity;
import com.km.video.api.ApiRequests;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.XListView;

import java.util.List;

import okhttp3.Call;

public class SelectBankActivity extends BaseActivity implements BankAdapter.BankSelectListener, CommErrorView.OnRetryListener {
    private CommTitle titleView;    // 标题栏
    private XListView listView;     // 列表
    private CommLoading loadingView; // loading
    private CommErrorView errorView; // 错误提示
    private BankAdapter adapter;    // 列表适配器

    /**
     * onSelect is the only place in this class that sets a result, and it uses
     * RESULT_BANK_SELECTED together with the EXTRA_BANK_NAME extra.
     */
    public static final int RESULT_NONE = 1;
    public static final int RESULT_BANK_SELECTED = 2;
    public static final String EXTRA_BANK_NAME = "bank_name";

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_select_bank);
        initViews();
        loadBanks();
    }

    private void initViews() {
        titleView = (CommTitle) findViewById(R.id.select_bank_title);
        titleView.setTitle(getString(R.string.select_bank));
        titleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadingView = (CommLoading) findViewById(R.id.select_bank_commloading);
        errorView = (CommErrorView) findViewById(R.id.select_bank_commerror);
        errorView.setOnRetryListener(this);
        listView = (XListView) findViewById(R.id.select_bank_listview);
        // The whole list comes from a single fetchBankList call, so pull-to-refresh, load-more and
        // the footer are switched off; reloading goes through onRetry instead.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setFooterShow(false);
        // The activity implements BankAdapter.BankSelectListener, so passing it here routes taps
        // on a bank to onSelect.
        adapter = new BankAdapter(this, this);
        listView.setAdapter(adapter);
    }

    /**
     * Hides the loading view on its exit paths but never shows it; onRetry shows it before calling
     * here. The no-network branch tests emptiness through getItems(), treating a null item list as
     * empty.
     */
    private void loadBanks() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            errorView.hide();
            ApiRequests.fetchBankList(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int errorNo, Object o) {
                    BankEntity data = (BankEntity) o;
                    // Example: a successful response whose info.list has three banks refreshes the
                    // adapter and scrolls to the first row. An empty or null list instead toasts
                    // no_data and, if nothing is shown yet, shows the no-content state.
                    if (data != null && data.isSuccess()) {
                        BankEntity.InfoEntity infoEntity = data.info;
                        if (infoEntity != null) {
                            List banks = infoEntity.list;
                            if (banks != null && banks.size() > 0) {
                                if (adapter != null) {
                                    adapter.refreshItems(banks);
                                    listView.setSelection(0);
                                }
                            } else {
                                ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
                                if (adapter.isEmpty()) {
                                    errorView.showState(CommErrorView.STATE_NO_CONTENT);
                                }
                            }
                        } else {
                            if (adapter.isEmpty()) {
                                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                            } else {
                                ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
                            }
                        }
                        loadingView.hide();
                    } else {
                        // A failed response shows its notice as a toast and, on an empty list, the
                        // load-failed state; when notice is null the callback only hides the
                        // loading view.
                        if (data != null) {
                            if (data.notice != null) {
                                ToastUtils.showToast(KmApplicationLike.mContext, data.notice);
                                if (adapter.isEmpty()) {
                                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                                }
                            }
                        }
                    }
                    loadingView.hide();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Request errors always toast get_fail; the load-failed state replaces the
                    // list only while the list is still empty.
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                    if (adapter.isEmpty()) {
                        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                    }
                    loadingView.hide();
                }
            });
        } else {
            ToastUtils.showNoNetworkToast(this);
            loadingView.hide();
            if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                errorView.showState(CommErrorView.STATE_NO_NETWORK);
            }
        }
    }

    /**
     * Returns the tapped bank's name to the caller in EXTRA_BANK_NAME and closes the screen.
     */
    @Override
    public void onSelect(String bankName) {
        Intent intent=new Intent();
        intent.putExtra(EXTRA_BANK_NAME, bankName);
        setResult(RESULT_BANK_SELECTED, intent);
        finish();
    }

    @Override
    public void onRetry() {
        loadingView.show();
        loadBanks();
    }
}
