/*
 * Presents the app's settings and keeps each row in step with AppPrefs. Rows cover push, Wi-Fi
 * autoplay and list-mode toggles, Wi-Fi and G definition pickers, cache size and clearing, the
 * version with an update check, and links to account, agreement, privacy and about pages.
 * initViews looks up views and draws their initial state, bindListeners wires the remaining rows,
 * and onStart refreshes the cache, version and definition labels each time the screen becomes
 * visible. Each click passes through ClickThrottle, and all but the back click also send an
 * EventTracker click event. Cache sizing and clearing run in AsyncTasks that report back to the
 * cache label, whose text clearCache also reads to decide whether there is anything to clear.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.player.Defination;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.CacheManager;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.statistic.StatisticReporter;
import com.km.video.service.UpdateChecker;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommTitle;
import com.km.video.widget.QualityDialog;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

    /**
     * Shows the cache size, a progress text or "0.0M"; clearCache reads it back, so "0.0M" doubles
     * as the known-empty marker.
     */
    private TextView cacheSizeText;
    private TextView versionText;
    private TextView wifiDefinitionText;
    private TextView gDefinitionText;

    private RelativeLayout accountManageLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout versionLayout;
    private RelativeLayout agreementLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout wifiDefinitionLayout;
    private RelativeLayout gDefinitionLayout;
    private RelativeLayout privacyLayout;

    /**
     * Same object as this, kept from onCreate and used in onClick for navigation and string
     * lookups.
     */
    private Context context;
    private Button notificationSwitch;
    private Button wifiAutoSwitch;
    private Button listModeSwitch;

    private CommTitle titleBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_user_setting);

        context = this;
        initViews();
        bindListeners();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    private void initViews() {

        accountManageLayout = (RelativeLayout) findViewById(R.id.setting_account_manage_rl);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.setting_clear_cache_rl);
        versionLayout = (RelativeLayout) findViewById(R.id.setting_version_rl);
        agreementLayout = (RelativeLayout) findViewById(R.id.setting_agreement_rl);
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_rl);
        wifiDefinitionLayout = (RelativeLayout) findViewById(R.id.setting_wifi_definition_rl);
        gDefinitionLayout = (RelativeLayout) findViewById(R.id.setting_g_definition_rl);
        privacyLayout = (RelativeLayout) findViewById(R.id.setting_privacy_rl);

        cacheSizeText = (TextView) findViewById(R.id.setting_clear_cache_tv);
        versionText = (TextView) findViewById(R.id.setting_version_tv);
        wifiDefinitionText = (TextView) findViewById(R.id.setting_wifi_defination_tv);
        gDefinitionText = (TextView) findViewById(R.id.setting_g_defination_tv);

        notificationSwitch = (Button) findViewById(R.id.setting_notification_switch_btn);
        wifiAutoSwitch = (Button) findViewById(R.id.setting_wifi_auto_switch_btn);
        listModeSwitch = (Button) findViewById(R.id.setting_list_mode_switch_btn);

        // The image is the inverse of isKmPush: true draws the off image. The click handler keeps
        // the same pairing when it flips the flag.
        if (AppPrefs.isKmPush()) {
            notificationSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_off);
        } else {
            notificationSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_on);
        }
        if (AppPrefs.isWifiAutoPlay(KmApplicationLike.mContext)) {
            wifiAutoSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_on);
        } else {
            wifiAutoSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_off);
        }

        View dotView = findViewById(R.id.setting_version_dot_view);
        if (AppPrefs.isMyVersionUpdateRed(KmApplicationLike.mContext)){
            dotView.setVisibility(View.VISIBLE);
        }else {
            dotView.setVisibility(View.GONE);
        }

        // The list-mode switch shows on for small-picture mode, as decided by isSmallPicMode.
        if (isSmallPicMode()) {
            listModeSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_on);
        } else {
            listModeSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_off);
        }

        // These two switches are wired here and the rest in bindListeners; all of them land in
        // onClick.
        notificationSwitch.setOnClickListener(this);
        wifiAutoSwitch.setOnClickListener(this);

        titleBar = (CommTitle) findViewById(R.id.setting_title);
        titleBar.setTitle(getString(R.string.set));
        titleBar.getBackBtn().setOnClickListener(this);
    }

    private void bindListeners() {
        accountManageLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        agreementLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        wifiDefinitionLayout.setOnClickListener(this);
        gDefinitionLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        listModeSwitch.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Refreshing here rather than in onCreate also updates the labels when the user returns
        // from another screen.
        super.onStart();
        refreshCacheSize();
        refreshVersionText();
        refreshDefinitionTexts();
    }

    /**
     * Reads both stored levels fresh, so choices made in the dialog, or anywhere else, show on
     * return.
     */
    private void refreshDefinitionTexts() {
        int level = AppPrefs.getPlayWifiDefinition(this);
        // Defination.getDefination turns the stored level into the label text.
        wifiDefinitionText.setText(Defination.getDefination(level));
        level = AppPrefs.getPlayGDefinition(this);
        gDefinitionText.setText(Defination.getDefination(level));
    }

    private void refreshVersionText() {
        // Stays empty if the package lookup fails, so the label then reads just "V".
        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText("V" + version);
    }

    private void refreshCacheSize() {
        // getCacheSize runs off the UI thread, while onPreExecute and onPostExecute run on it and
        // may touch the label.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                cacheSizeText.setText(R.string.get_cache_size);
            }

            @Override
            protected String doInBackground(Void... params) {
                CacheManager cm = new CacheManager();
                return cm.getCacheSize();
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    // An empty cache reported as "0.00B", and a null result, are both shown as
                    // "0.0M", the exact text clearCache tests for.
                    if ("0.00B".equals(result)) {
                        cacheSizeText.setText("0.0M");
                    } else {
                        cacheSizeText.setText(result);
                    }
                } else {
                    cacheSizeText.setText("0.0M");
                }
            }
        };
        asyncTask.execute();
    }

    private void clearCache() {
        // Compares the label rather than a fresh size, and only "0.0M" skips clearing; while the
        // size is still loading the label holds the progress text, so clearing proceeds.
        if ("0.0M".equals(cacheSizeText.getText().toString())) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.have_no_cache));
        } else {
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    cacheSizeText.setText(R.string.clear_cache);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    CacheManager cm = new CacheManager();
                    // A false result puts the failure text in the label instead of a size.
                    return cm.clearCache();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Glide's in-memory cache is trimmed whatever the clearing result.
                    GlideLoader.trimMemoryCache(getApplicationContext());
                    if (!result) {
                        cacheSizeText.setText(R.string.clear_cache_fail);
                    } else {
                        // Writing "0.0M" means an immediate second tap gets the no-cache toast
                        // instead of clearing again.
                        cacheSizeText.setText("0.0M");
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.clear_cache_success));
                    }
                }
            };
            asyncTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickThrottle refuses, the click is ignored entirely, back included.
        if (ClickThrottle.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.comm_title_back:
                    finish();
                    break;
                case R.id.setting_account_manage_rl:
                    // Logged-in users go to their profile and a statistic is recorded; others are
                    // sent to login. The click event is sent either way.
                    if (UserSessionHelper.isLoggedIn(this)){
                        Navigator.openUserInfo(context);
                        StatisticReporter.recordTotal(this,getString(R.string.personal_info));
                    }else {
                        Navigator.openLogin(this);
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.account_manage)))
                            .send();
                    break;
                case R.id.setting_clear_cache_rl:
                    clearCache();
                    StatisticReporter.recordSetting(this, getString(R.string.clear_cache_file));
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.clear_cache_file)))
                            .send();
                    break;
                case R.id.setting_notification_switch_btn:
                    // Flips the stored push flag and redraws the image with the same inverse
                    // pairing used in initViews.
                    if (AppPrefs.isKmPush()) {
                        notificationSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_on);
                        AppPrefs.setKmPush(false);
                    } else {
                        notificationSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_off);
                        AppPrefs.setKmPush(true);
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(this.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.notification)))
                            .send();
                    break;
                case R.id.setting_wifi_definition_rl:
                    // true selects the Wi-Fi preference and label in the dialog and in
                    // applyDefinition; false selects the G ones.
                    showDefinitionDialog(true);
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.wifi_definition)))
                            .send();
                    break;
                case R.id.setting_g_definition_rl:
                    showDefinitionDialog(false);
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.g_definition)))
                            .send();
                    break;
                case R.id.setting_list_mode_switch_btn:
                    // Toggling stores a manual choice: "1" when leaving small-picture mode for
                    // big, "2" when entering small-picture mode. From then on isSmallPicMode
                    // follows the stored choice and ignores EventTracker.userMode.
                    if (isSmallPicMode()) {
                        listModeSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_off);
                        AppPrefs.setSelectManuallyMode("1");
                        EventTracker.clickEvent()
                                .setEvent(String.format(this.getString(R.string.km_statisc_select_list_mode_click),
                                        this.getString(R.string.big_pic_mode)))
                                .send();
                        StatisticReporter.recordSelectListMode(this, getString(R.string.big_pic_mode));
                    } else {
                        listModeSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_on);
                        AppPrefs.setSelectManuallyMode("2");
                        EventTracker.clickEvent()
                                .setEvent(String.format(this.getString(R.string.km_statisc_select_list_mode_click),
                                        this.getString(R.string.small_pic_mode)))
                                .send();
                        StatisticReporter.recordSelectListMode(this, getString(R.string.small_pic_mode));

                    }
                    // The same toast follows either direction; nothing here reapplies the list
                    // layout to screens already showing.
                    ToastUtils.showToast(this, getString(R.string.please_reset));
                    break;
                case R.id.setting_wifi_auto_switch_btn:
                    if (AppPrefs.isWifiAutoPlay(KmApplicationLike.mContext)) {
                        wifiAutoSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_off);
                        AppPrefs.setWifiAutoPlay(false);
                    } else {
                        wifiAutoSwitch.setBackgroundResource(R.mipmap.ys_notification_switch_on);
                        AppPrefs.setWifiAutoPlay(true);
                    }
                    EventTracker.clickEvent()
                            .setEvent(String.format(this.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.wifi_auto_play)))
                            .send();
                    break;
                case R.id.setting_version_rl:
					// Called before checkUpdate so the manual mark is already set when that check
					// runs.
					UpdateChecker.getInstance().markManualCheck();
                    UpdateChecker.getInstance().checkUpdate(this);
                    StatisticReporter.recordData(this, getString(R.string.examine_update));
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.examine_update)))
                            .send();
                    break;
                case R.id.setting_agreement_rl:
                    // Opens the fixed agreement address through Navigator; the privacy row below
                    // does the same with its own address.
                    Navigator.openWebPage(this, "http://app.example/html/protocol.html");
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.agreement)))
                            .send();
                    break;
                case R.id.setting_privacy_rl:
                    Navigator.openWebPage(this, "http://app.example/html/private.html");
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.privacy)))
                            .send();
                    break;
                case R.id.setting_about_rl:
                    Navigator.openAboutUs(context);
                    EventTracker.clickEvent()
                            .setEvent(String.format(context.getString(R.string.km_statisc_own_setting_click),
                                    this.getString(R.string.about_us)))
                            .send();
                    break;
            }
        }
    }

    private void showDefinitionDialog(final boolean flag) {
        // A new dialog is built on each call, anchored at the bottom at full width, with the decor
        // padding removed so it spans edge to edge.
        final QualityDialog dialog = new QualityDialog(this, R.style.dialog);
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

        // The initial 1 is always overwritten: flag picks the Wi-Fi level when true and the G
        // level when false.
        int level = 1;
        if (flag) {
            level = AppPrefs.getPlayWifiDefinition(this);
        } else {
            level = AppPrefs.getPlayGDefinition(this);
        }
        // Marks the current level's icon. A stored level that matches none of the three leaves the
        // icons as the dialog set them.
        if (level == Defination.NORMAL) {
            dialog.standardIcon.setVisibility(View.VISIBLE);
        } else if (level == Defination.HEIGH) {
            dialog.highIcon.setVisibility(View.VISIBLE);
        } else if (level == Defination.HD) {
            dialog.superIcon.setVisibility(View.VISIBLE);
        }

        dialog.standardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice dismisses the dialog first, then persists the level and relabels
                // through applyDefinition with the same flag.
                dialog.dismiss();
                applyDefinition(flag, Defination.NORMAL, getString(R.string.standard_definition));
            }
        });

        dialog.highLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyDefinition(flag, Defination.HEIGH, getString(R.string.high_definition));
            }
        });

        dialog.superLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                applyDefinition(flag, Defination.HD, getString(R.string.super_definition));
            }
        });
        // Cancel only dismisses; the stored level and labels stay as they were.
        dialog.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * isWifi selects which preference and label change; str is written as given, so callers pass
     * the display text matching level.
     */
    public void applyDefinition(boolean isWifi, int level, String str) {
        if (isWifi) {
            AppPrefs.setPlayWifiDefinition(this, level);
            wifiDefinitionText.setText(str);
        } else {
            AppPrefs.setPlayGDefinition(this, level);
            gDefinitionText.setText(str);
        }
    }

    /**
     * A manual "1" gives false and "2" gives true. With no manual choice, an EventTracker.userMode
     * of "1" gives false and anything else true; e.g. a null mode with userMode "2" returns true.
     */
    public boolean isSmallPicMode() {
        String mode = AppPrefs.getSelectManuallyMode();
        boolean ret = true;

        if ("1".equals(mode)) {
            ret = false;
        } else if (!"2".equals(mode)) {
            if ("1".equals(EventTracker.userMode)) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared UpdateChecker, which checkUpdate was handed this activity for.
        UpdateChecker.getInstance().release();
    }
}
