/*
 * Shows the signed-in user's coin balance in a text switcher and opens the withdrawal, detail and
 * coin-help pages. The balance shown first comes from the cached session user when the switcher's
 * factory builds its views. Each onResume asks the server for the current amount; if it differs
 * from the cached value, the switcher shows the new amount and the cached user is saved to the
 * local database. With no session user, the factory shows a login toast and finishes the screen.
 */
package com.km.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.km.video.R;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.entity.wallet.WalletEntity;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;

import okhttp3.Call;

/**
 * @des 我的钱包
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private CommTitle titleBar;
    private TextSwitcher coinSwitcher;
    private TextView detailText, getMoneyText;
    /**
     * Latest balance string from the server, written in the network callback and read later by the
     * delayed runnable.
     */
    private String coin;
    /**
     * Loaded inside the switcher factory, so it is set while setFactory runs; loadCoin's runnable
     * skips the update while it is null.
     */
    private UserInfoEntity userInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_wallet);

        initViews();
        bindListeners();

        StatisticReporter.recordWalletVisit(this);
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.wallet_title);
        titleBar.setTitle(getString(R.string.my_wallet));
        titleBar.setFinishTxt(getString(R.string.how_get_coin));

        coinSwitcher = (TextSwitcher) findViewById(R.id.wallet_coin_ts);
        detailText = (TextView) findViewById(R.id.wallet_detail_tv);
        getMoneyText = (TextView) findViewById(R.id.wallet_get_money_tv);

        // 为TextSwitcher设置工厂，由它负责创建需要显示的组件
        coinSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView view = new TextView(WalletActivity.this);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);
                view.setTextColor(getResources().getColor(R.color.color_222222));
                view.setGravity(Gravity.CENTER);

                // Each child starts with the cached balance, or "0" when it is empty; if no user
                // is signed in, the screen finishes, but a view is still returned as the factory
                // contract requires.
                userInfo = UserSessionHelper.getUserInfo(WalletActivity.this);
                if(userInfo != null){
                    String kds_coin = userInfo.kds_coin;
                    view.setText(StringUtils.isEmptySequence(kds_coin) ? "0" : kds_coin);
                } else {
                    // The toast goes through the application context held in
                    // KmApplicationLike.mContext rather than this finishing activity.
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.login_hint));
                    finish();
                }

                return view;
            }
        });
    }

    private void bindListeners() {
        titleBar.getBackBtn().setOnClickListener(this);
        titleBar.getmFinish().setOnClickListener(this);
        detailText.setOnClickListener(this);
        getMoneyText.setOnClickListener(this);
    }

    private void loadCoin() {
        // Without a network nothing is requested: the cached balance stays on screen and no error
        // is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ApiRequests.fetchWalletInfo(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object data) {
                    WalletEntity walletEntity = (WalletEntity) data;

                    // Failure responses show the server notice as a toast when one is present; a
                    // success with null info or a null coin changes nothing.
                    if (walletEntity != null && walletEntity.isSuccess()) {
                        WalletEntity.InfoEntity info = walletEntity.info;
                        if (info != null) {
                            coin = info.kdsCoin;
                            if (coin != null) {
                                // The switcher update is posted to the main looper with a 300 ms
                                // delay, so the view is touched on the UI thread whatever thread
                                // the callback ran on.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a changed value is applied: the cached balance must
                                        // be empty or differ from the trimmed server value. For
                                        // example, cached "10" and server " 12 " set the switcher
                                        // to " 12 " and cache "12".
                                        if (userInfo != null
                                                && (StringUtils.isEmptySequence(userInfo.kds_coin)
                                                || !userInfo.kds_coin.equals(coin.trim()))) {
                                            coinSwitcher.setText(coin);
                                            userInfo.kds_coin = coin.trim();

                                            // 更新本地购币
                                            UserInfoDao.getInstance(WalletActivity.this)
                                                    .saveUserInfo(userInfo);
                                        }
                                    }
                                },300);
                            }
                        }
                    } else {
                        if (walletEntity != null && walletEntity.notice != null) {
                            ToastUtils.showToast(KmApplicationLike.mContext, walletEntity.notice);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception exception) {
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.get_fail));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back:
                finish();
                break;
            case R.id.wallet_get_money_tv:
                //提现按钮
                StatisticReporter.recordWalletWithdrawClick(this);
                Navigator.openWithdrawCash(this);
                break;
            case R.id.wallet_detail_tv:
                //明细按钮
                StatisticReporter.recordWalletDetailClick(this);
                Navigator.openMoneyDetail(this);
                break;
            case R.id.comm_title_finish:
                //如何获取购币
                Navigator.openWebPage(this, "http://wallet.example/html/coin.html");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the balance after the user returns from the
        // withdrawal or detail screens.
        loadCoin();
    }

}
