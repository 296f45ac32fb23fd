/*
 * Provides the on-screen controls laid over a video player: a top bar with titles and buttons,
 * centre play/previous/next buttons, and a bottom bar with seek bar, times and definition label,
 * plus a thin progress bar shown while the rest is hidden. It never plays video itself. It reads
 * position and duration from a PlayerControl and forwards taps to an ActionListener, and both must
 * be set after construction. A Handler drives a one-second progress poll and a six-second
 * auto-hide, and a ContentObserver on system settings keeps the mute button in step with the
 * volume. isSmallMode and style together decide which parts are visible, and release() must be
 * called to unregister the observer and drop queued messages.
 */
package com.km.video.player;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.player.Defination;
import com.km.video.helper.TimeFormatter;
import com.km.video.statistic.StatisticReporter;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.player.helper.AudioHelper;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;

import java.lang.ref.WeakReference;

public class KmPlayerController extends FrameLayout implements View.OnClickListener {

    /**
     * Style values passed to setStyle. STYLE_LIST hides back, favourite, previous and next and
     * keeps the top bar. Any other value shows the back button. STYLE_FULL also changes how
     * switchToSmall and switchToFull lay out the play button and chrome.
     */
    public static final int STYLE_LIST = 1;
    public static final int STYLE_TOP = 2;
    public static final int STYLE_FULL = 3;

    /**
     * Message codes for ControllerHandler: the progress message re-sends itself, while the hide
     * message fires once after hideDelay.
     */
    private static final int MSG_UPDATE_PROGRESS = 0x01;
    private static final int MSG_HIDE_CONTROLLER = 0x02;
    private final String tag = "KmPlayerView";

    private int style = STYLE_LIST;
    private ControllerHandler handler;
    /**
     * Auto-hide delay in milliseconds, used by scheduleHide and resumeProgressUpdate.
     */
    private final int hideDelay = 6000;
    private PlayerControl playerControl;
    private ActionListener actionListener;
    private int smallMargin = 0;
    private int bigMargin = 0;
    /**
     * Only stored and returned by this class; callers use it to remember a pause that came from
     * the user.
     */
    private boolean userPaused = false;
    /**
     * Starts true, so the first hideControls in setupViews takes the small-mode branch and only
     * hides the chrome rather than the whole view.
     */
    private boolean isSmallMode = true;
    /**
     * Guards onSeekStart so the listener hears one start per drag; it is cleared when the drag
     * ends.
     */
    private boolean isSeeking = false;
    /**
     * Left padding applied by switchToFull, taken from ScreenUtils.getNotchHeight in setupViews.
     */
    private int fullPadding;

    private VolumeObserver volumeObserver;

    private ImageView backButton;

    private TextView smallTitle;
    private TextView fullTitle;
    private ImageView topRightButton;
    private ImageView favButton;

    private RelativeLayout topLayout;

    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private ProgressBar bottomSeekBar;
    private TextView definitionText;
    private RelativeLayout bottomLayout;

    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;

    private ImageView fullButton;
    private ImageView soundButton;
    private RelativeLayout centerLayout;

    /**
     * Every constructor runs setupViews, which inflates the layout and registers the volume
     * observer, so each instance needs a matching release().
     */
    public KmPlayerController(@NonNull Context context) {
        super(context);
        setupViews(context);
    }

    public KmPlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public KmPlayerController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KmPlayerController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context);
    }

    /**
     * Order matters: the views must be looked up before listeners are attached, and the closing
     * hideControls, updateStyle and refreshVolume calls read those views, so they come last.
     */
    public void setupViews(Context context) {
        // The no-argument Handler binds to the looper of the constructing thread and holds this
        // view only through a weak reference.
        handler = new ControllerHandler(this);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ys_player_controller_view, this);

        backButton = findViewById(R.id.controller_back);
        smallTitle = findViewById(R.id.controller_small_title);
        smallTitle.getPaint().setFakeBoldText(true);
        fullTitle = findViewById(R.id.controller_full_title);

        topRightButton = findViewById(R.id.controller_top_right_btn);
        favButton = findViewById(R.id.controller_fav_btn);
        topLayout = findViewById(R.id.controller_top);

        currentTimeText = findViewById(R.id.controller_curposition);
        durationText = findViewById(R.id.controller_duration);
        seekBar = findViewById(R.id.controller_seekbar);
        bottomSeekBar = findViewById(R.id.controller_seekbar_bottom);
        definitionText = findViewById(R.id.controller_defination);
        bottomLayout = findViewById(R.id.controller_bottom);

        previousButton = findViewById(R.id.controller_play_previous);
        playButton = findViewById(R.id.controller_play);
        nextButton = findViewById(R.id.controller_play_next);

        fullButton = findViewById(R.id.controller_full_btn);
        centerLayout = findViewById(R.id.controller_center_layout);

        soundButton = findViewById(R.id.controller_sound_btn);

        smallMargin = ScreenUtils.dpToPx(getContext(), 50);
        // The play button's side margins in each mode; for example, 50 dp at density 2 gives
        // smallMargin 100 px and bigMargin 150 px.
        bigMargin = (int) (smallMargin * 1.5);

        topRightButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        fullButton.setOnClickListener(this);
        definitionText.setOnClickListener(this);
        backButton.setOnClickListener(this);

        soundButton.setOnClickListener(this);

        fullPadding = ScreenUtils.getNotchHeight(getContext());

        // Asks the parent not to intercept the gesture while playing, so an enclosing scrolling
        // container does not take over touches meant for the controls.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Does nothing until playerControl is set. Returning false still lets the event
                // reach the children.
                if (playerControl != null && playerControl.isPlaying()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // The seek bar always blocks parent interception, playing or not, so a horizontal drag is
        // not turned into a scroll of an enclosing view.
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override

            public boolean onTouch(View view, MotionEvent motionEvent) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the labels here. updateProgress itself calls setProgress,
                // which comes back with fromUser false. force=true is passed on to
                // onProgressUpdate.
                if (fromUser) {
                    updateProgress(progress, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops during a drag so the one-second update does not jump the thumb
                // back to the playing position.
                stopProgressUpdate();
                if (!isSeeking) {
                    isSeeking = true;
                    if (actionListener != null) {
                        actionListener.onSeekStart();
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                if (playerControl != null) {
                    // In full mode this hides the whole controller and calls
                    // PlayerControl.onReleased; in small mode it collapses to the thin bar.
                    hideControls();
                    int progress = seekBar.getProgress();
                    // A drag to the very end is pulled back 5000 units so the seek lands before
                    // the end; for example, duration 120000 gives target 115000. The target is in
                    // the same units as getDuration.
                    if (progress == playerControl.getDuration()) {
                        progress -= 5000;
                    }
                    playerControl.seekTo(progress);
                }
            }
        });

        // isSmallMode is still true here, so this leaves only the thin bottom bar showing.
        hideControls();
        updateStyle();
        refreshVolume();
        registerVolumeObserver();
    }

    /**
     * Pads only the left edge of the back button and bottom bar. switchToFull passes the notch
     * height and switchToSmall passes 0.
     */
    public void setHorizontalPadding(int padding) {
        backButton.setPadding(padding, 0, 0, 0);
        bottomLayout.setPadding(padding, 0, 0, 0);
    }

    public void setFavourite(boolean selected) {
        favButton.setSelected(selected);
    }

    /**
     * Reads the volume once so the mute button starts in the right state before the observer
     * reports any change.
     */
    private void refreshVolume() {
        AudioHelper audioHelper = AudioHelper.getInstance(getContext());
        final int currVolume = audioHelper.getCurrentVolume();
        setVolumeState(currVolume);
    }

    /**
     * A selected sound button means muted: volume 0 selects it and any other volume clears it.
     * onClick reads this state to choose between mute and restore.
     */
    public void setVolumeState(int volume) {
        if (volume == 0) {
            soundButton.setSelected(true);
        } else {
            soundButton.setSelected(false);
        }
    }

    /**
     * While this is null, progress updates, seek commits and the play and definition buttons do
     * nothing. release() clears it again.
     */
    public void setPlayerControl(PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public boolean isSmallMode() {
        return isSmallMode;
    }

    /**
     * Sets both titles but hides them. They reappear through updateTitle when showControls or
     * switchToFull runs, or directly in switchToSmall and resetLayout.
     */
    public void setTitle(String title) {
        smallTitle.setText(title);
        fullTitle.setText(title);
        hideTitles();
    }

    /**
     * In small mode the view stays visible with the thin bar, so showing is judged by the bottom
     * bar. In full mode hideControls hides the whole view, so its own visibility decides.
     */
    public boolean isControllerShowing() {
        if (isSmallMode) {
            return bottomLayout.getVisibility() == View.VISIBLE;
        } else {
            return getVisibility() == View.VISIBLE;
        }
    }

    public void hideControls() {
        LogUtils.debug(tag, "control hideLeftOut: " + isSmallMode);
        if (isSmallMode) {
            hideChrome();
            bottomSeekBar.setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            if (playerControl != null) {
                playerControl.onReleased();
            }
        }
    }

    /**
     * Builds the state used by showControls. The centre buttons show only for short episodes. The
     * list style always shows the top bar without the top-right button, and other styles show the
     * top bar only outside small mode. The thin bar is hidden because the full bottom bar replaces
     * it.
     */
    private void updateLayout(boolean shortEpisode) {
        centerLayout.setVisibility(shortEpisode ? View.VISIBLE : View.GONE);
        if (style == STYLE_LIST) {
            topRightButton.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topRightButton.setVisibility(shortEpisode ? View.VISIBLE : View.GONE);
            topLayout.setVisibility(isSmallMode ? View.GONE : View.VISIBLE);
        }

        updateTitle(isSmallMode);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomSeekBar.setVisibility(View.GONE);
    }

    public void hideCenterLayout() {
        centerLayout.setVisibility(View.GONE);
        topRightButton.setVisibility(View.GONE);
    }

    /**
     * Collapses to the thin progress bar. The background colour is picked from the current
     * visibility: the translate colour while visible, the other colour otherwise.
     */
    private void hideChrome() {
        topLayout.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        topRightButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomSeekBar.setVisibility(View.VISIBLE);

        if (getVisibility() == View.VISIBLE) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.translate));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_30000000));
        }
    }

    /**
     * Refreshes the style-dependent buttons, then makes the controller visible whatever hide state
     * it was in.
     */
    public void setStyle(int style) {
        this.style = style;
        Log.e(tag, "setStyle: " + isControllerShowing());
        updateStyle();
        setVisibility(View.VISIBLE);
    }

    public int getStyle() {
        return this.style;
    }

    /**
     * List style hides back, favourite, previous and next. Other styles show back, and show the
     * top bar and favourite only outside small mode. Titles are hidden either way until the next
     * layout update.
     */
    private void updateStyle() {
        if (style == STYLE_LIST) {
            Log.e(tag, "ShowListStyle");
            backButton.setVisibility(View.GONE);
            favButton.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);

            setNextEnabled(false);
            setPreviousEnabled(false);

        } else {
            Log.e(tag, "ShowTopStyle");
            backButton.setVisibility(View.VISIBLE);
            topLayout.setVisibility(isSmallMode ? View.GONE : View.VISIBLE);
            if (isSmallMode) {
                favButton.setVisibility(View.GONE);
            } else {
                favButton.setVisibility(View.VISIBLE);
            }
        }
        hideTitles();
    }

    private void hideTitles() {
        fullTitle.setVisibility(View.GONE);
        smallTitle.setVisibility(View.GONE);
    }

    private void updateTitle(boolean isSmall) {
        if (isSmall) {
            smallTitle.setVisibility(View.VISIBLE);
            fullTitle.setVisibility(View.GONE);
        } else {
            fullTitle.setVisibility(View.VISIBLE);
            smallTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any pending hide first so the six-second timer restarts from now. scheduleHide
     * re-arms it only when the play button shows the playing state.
     */
    public void showControls(boolean isCurrentShortVideo) {
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        updateLayout(isCurrentShortVideo);
        setVisibility(View.VISIBLE);
        scheduleHide();
    }

    /**
     * Puts the controller into a paused-looking state: play button unselected, pending hide
     * cancelled, bottom bar and centre hidden, and full title and top-right button shown.
     */
    public void resetLayout() {
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        playButton.setSelected(false);
        setVisibility(View.VISIBLE);
        topLayout.setVisibility(isSmallMode ? View.GONE : View.VISIBLE);
        fullTitle.setVisibility(View.VISIBLE);
        smallTitle.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        topRightButton.setVisibility(View.VISIBLE);
    }

    public void setPreviousEnabled(boolean enable) {
        LogUtils.debug(tag, "controller enablePrivious: " + enable);
        previousButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setNextEnabled(boolean enable) {
        LogUtils.debug(tag, "controller enableNext: " + enable);
        nextButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Removing first keeps a single update message pending before the immediate one is sent.
     */
    public void startProgressUpdate() {
        LogUtils.debug(tag, "controller startUpdate()");
        stopProgressUpdate();
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * A negative position means the current one is read from PlayerControl, and positions above
     * the duration are clamped to it. Both bars take the duration as their max. The labels and
     * onProgressUpdate get values divided by 1000; for example, position 65400 of 180000 gives 65
     * and 180.
     */
    public void updateProgress(int position, boolean force) {
        if (playerControl != null) {
            if (position < 0) {
                position = playerControl.getCurrentPosition();
            }
            int duration = playerControl.getDuration();
            if (position > duration) {
                position = duration;
            }
            seekBar.setMax(duration);
            bottomSeekBar.setMax(duration);
            durationText.setText(TimeFormatter.formatSeconds(duration / 1000));
            seekBar.setProgress(position);
            bottomSeekBar.setProgress(position);
            currentTimeText.setText(TimeFormatter.formatSeconds(position / 1000));
            playerControl.onProgressUpdate(position / 1000, duration / 1000, force);
        }
    }

    public void setBufferProgress(int percent) {
        //update progress
        int progress = seekBar.getMax() / 100 * percent;
        seekBar.setSecondaryProgress(progress);
        bottomSeekBar.setSecondaryProgress(progress);
    }

    public void stopProgressUpdate() {
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    /**
     * Same as startProgressUpdate, but it also queues the auto-hide after hideDelay whether or not
     * the play button shows playing.
     */
    public void resumeProgressUpdate() {
        LogUtils.debug(tag, "controller resumeUpdate()");
        stopProgressUpdate();
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, hideDelay);
    }

    /**
     * Unregisters the volume observer and drops every queued message, so neither polling nor
     * auto-hide fires afterwards. Nulling both references turns later taps into no-ops wherever
     * they are null-checked.
     */
    public void release() {
        unregisterVolumeObserver();
        handler.removeCallbacksAndMessages(null);
        actionListener = null;
        playerControl = null;
    }

    /**
     * Zeroes both bars including buffer progress and shows the label mapped to Defination.NORMAL.
     * It clears every queued message, which stops polling until startProgressUpdate or
     * resumeProgressUpdate runs again.
     */
    public void reset() {
        seekBar.setMax(0);
        bottomSeekBar.setMax(0);
        seekBar.setProgress(0);
        bottomSeekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        bottomSeekBar.setSecondaryProgress(0);
        definitionText.setText(Defination.definations.get(Integer.valueOf(Defination.NORMAL)));
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.controller_back:
                if (actionListener != null) {
                    actionListener.onBack();
                }
                break;
            case R.id.controller_fav_btn:
                // The listener receives the state before the toggle, so a tap that marks a
                // favourite passes false.
                boolean currentFav = view.isSelected();
                view.setSelected(!currentFav);
                if (actionListener != null) {
                    actionListener.onFavouriteChanged(currentFav);
                }
                break;
            case R.id.controller_top_right_btn:
                if (actionListener != null) {
                    // The top-right button is selected by switchToFull, where it toggles
                    // favourite. Otherwise (unselected, as switchToSmall leaves it) it triggers
                    // sharing.
                    if (topRightButton.isSelected()) {
                        playerControl.toggleFavourite();
                        StatisticReporter.recordDetailTopShareClick(getContext());
                    } else {
                        actionListener.onShare();
                    }
                }
                break;
            case R.id.controller_play_previous:
                if (actionListener != null) {
                    actionListener.onPrevious();
                }
                break;
            case R.id.controller_play:
                if (playerControl != null) {
                    playerControl.togglePlay();
                    scheduleHide();
                }
                break;
            case R.id.controller_play_next:
                if (actionListener != null) {
                    actionListener.onNext();
                }
                break;
            case R.id.controller_sound_btn:
                StatisticReporter.recordPlayerSoundClick(getContext(), VideoPlayerHelper.getDetailPageSuffix(style));
                // onMuteChanged gets the state before the toggle: true means the button showed
                // muted and the volume is about to be restored.
                if (null != actionListener) {
                    actionListener.onMuteChanged(soundButton.isSelected());
                }
                LogUtils.info("xxxxx", "volume = " + soundButton.isSelected());

                // Toggles mute through AudioHelper and flips the button to match.
                if (!soundButton.isSelected()) {
                    AudioHelper.getInstance(getContext().getApplicationContext()).mute();
                    soundButton.setSelected(true);
                } else {
                    AudioHelper.getInstance(getContext().getApplicationContext()).restoreVolume();
                    soundButton.setSelected(false);
                }
                break;
            case R.id.controller_defination:
                if (playerControl != null) {
                    playerControl.showDefinitions();
                }
                break;
            case R.id.controller_full_btn:
                if (actionListener != null) {
                    // The mode decides the direction. Small mode asks to enter full screen and
                    // records a click statistic, and full mode asks to exit. Both pass
                    // PlayerControl.isFullScreen().
                    if (isSmallMode) {
                        actionListener.onEnterFullScreen(playerControl.isFullScreen());
                        StatisticReporter.recordPlayerFullClick(getContext(), VideoPlayerHelper.getDetailPageSuffix(style));
                    } else {
                        actionListener.onExitFullScreen(playerControl.isFullScreen());
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Re-arms the auto-hide only while the play button is selected, so paused controls stay on
     * screen until hidden some other way.
     */
    private void scheduleHide() {
        handler.removeMessages(MSG_HIDE_CONTROLLER);
        if (playButton.isSelected()) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, hideDelay);
        }
    }


    public void startPlayback() {
        // The selected play button is the playing state that scheduleHide checks.
        playButton.setSelected(true);
        startProgressUpdate();
    }


    public void pausePlayback() {
        playButton.setSelected(false);
        stopProgressUpdate();
    }

    /**
     * The small margins and collapsed chrome are applied only when the player reports full screen
     * or the style is not STYLE_FULL. Titles, button states, visibility and padding are reset in
     * every case, with the small title hidden for STYLE_FULL.
     */
    public void switchToSmall() {
        isSmallMode = true;
        if (playerControl.isFullScreen() || style != STYLE_FULL) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            layoutParams.leftMargin = smallMargin;
            layoutParams.rightMargin = smallMargin;
            playButton.setLayoutParams(layoutParams);
            hideChrome();
        }
        smallTitle.setVisibility(style != STYLE_FULL ? VISIBLE : GONE);
        fullTitle.setVisibility(GONE);
        playButton.setImageResource(R.drawable.ys_player_play_selector);
        topRightButton.setSelected(false);
        nextButton.setSelected(false);
        previousButton.setSelected(false);
        setVisibility(View.VISIBLE);
        fullButton.setSelected(false);

        definitionText.setVisibility(View.GONE);
        favButton.setVisibility(GONE);
        setHorizontalPadding(0);
    }

    /**
     * Mirrors switchToSmall. Under the same condition (with a null check on playerControl) it
     * selects the top-right, next and previous buttons, widens the play button to bigMargin and
     * shows the full chrome. Otherwise it only hides the definition label. The notch padding is
     * applied in every case.
     */
    public void switchToFull() {
        isSmallMode = false;
        if (playerControl != null && (playerControl.isFullScreen() || style != STYLE_FULL)) {
            topRightButton.setSelected(true);
            nextButton.setSelected(true);
            previousButton.setSelected(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            layoutParams.leftMargin = bigMargin;
            layoutParams.rightMargin = bigMargin;
            playButton.setLayoutParams(layoutParams);
            playButton.setImageResource(R.drawable.ys_player_play_big_selector);
            definitionText.setVisibility(View.VISIBLE);
            smallTitle.setVisibility(GONE);
            fullTitle.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            favButton.setVisibility(VISIBLE);
            topRightButton.setVisibility(View.VISIBLE);
        } else {
            definitionText.setVisibility(GONE);
        }
        updateTitle(isSmallMode);
        fullButton.setSelected(true);
        setHorizontalPadding(fullPadding);
    }

    public int getSeekBarProgress() {
        return seekBar.getProgress();
    }

    public boolean isUserPaused() {
        return userPaused;
    }

    public void setUserPause(boolean userPaused) {
        this.userPaused = userPaused;
    }

    public TextView getDefinitionView() {
        return definitionText;
    }

    public void setDefinitionEnabled(boolean enable) {
        definitionText.setEnabled(enable);
        // Selected is set to the inverse of enabled, so a disabled label takes on its selected
        // appearance.
        definitionText.setSelected(!enable);
    }


    public void setDefinition(String definition) {
        definitionText.setText(definition);
    }

    /**
     * Holding the controller through a weak reference lets it be collected while messages are
     * still queued. A message that arrives after that is dropped.
     */
    private static class ControllerHandler extends Handler {
        private final int updateInterval = 1000;
        private WeakReference<KmPlayerController> controllerRef;

        public ControllerHandler(KmPlayerController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KmPlayerController controller = controllerRef.get();
            if (controller != null) {
                switch (msg.what) {
                    case MSG_UPDATE_PROGRESS:
                        // Passing -1 makes updateProgress read the live position. Removing before
                        // re-sending keeps only one pending update, repeated every 1000 ms.
                        controller.updateProgress(-1, false);
                        removeMessages(MSG_UPDATE_PROGRESS);
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, updateInterval);
                        break;
                    case MSG_HIDE_CONTROLLER:
                        controller.hideControls();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Callback base with empty defaults; only onShareClicked, onEnterFullScreen and
     * onExitFullScreen must be implemented. This class calls onBack, onFavouriteChanged, onShare,
     * onPrevious, onNext, onMuteChanged, onSeekStart and the two full-screen methods.
     */
    public abstract static class ActionListener {
        public void onShare() {

        }

        public void onNext() {

        }

        public void onPrevious() {

        }

        public void onPlay() {

        }

        public void onFavouriteChanged(boolean isFavourite) {

        }


        public void onBack() {

        }

        public void onLockChanged(boolean isLock) {

        }

        public void onMuteChanged(boolean isMute) {

        }

        public void onSeekStart() {

        }

        public abstract void onShareClicked(ShareContent shareContent);

        public abstract void onEnterFullScreen(boolean isFullScreen);

        public abstract void onExitFullScreen(boolean isFullScreen);

        public void onProgressChanged(int currentTime, int totalTime, boolean isFullScreen) {
        }

        /**
         * 视频准备好后告知视频宽高及是否旋转
         */
        public void onProgressChanged2(int videoWidth, int videoHeight, boolean rotated) {
        }
    }

    /**
     * Player hooks this controller reads and drives. It uses isPlaying, getCurrentPosition,
     * getDuration, seekTo, togglePlay, toggleFavourite, showDefinitions, isFullScreen, onReleased
     * and onProgressUpdate.
     */
    public interface PlayerControl {

        boolean isFullScreen();

        void onReleased();

        int getCurrentPosition();

        void showDefinitions();

        void onHidden();

        void pause3();

        int getDuration();

        int getBufferPercentage();

        void setVolume(int volume);

        void playPrevious();

        boolean isPrepared2();

        boolean isPlaying();

        void onProgressUpdate(int currentSecond, int totalSecond, boolean forceUpdate);

        void start();

        void stop();

        void toggleFavourite();

        void setBuffer(int percent);

        void togglePlay();

        void seekTo(int seconds);

    }

    public class VolumeObserver extends ContentObserver {
        Context context;

        public VolumeObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        /**
         * Any change under system settings, not only volume, triggers a refresh of the mute button
         * from AudioHelper.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshVolume();
            System.out.println("currVolume:");
        }
    }

    /**
     * Registered on Settings.System.CONTENT_URI with descendants included. A failure is printed
     * and leaves the mute button without live updates.
     */
    private void registerVolumeObserver() {
        try {
            volumeObserver = new VolumeObserver(getContext(), new Handler());
            getContext().getContentResolver()
                    .registerContentObserver(
                            Settings.System.CONTENT_URI,
                            true,
                            volumeObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from release(); any exception is printed and ignored.
     */
    private void unregisterVolumeObserver() {

        try {
            getContext().getContentResolver()
                    .unregisterContentObserver(volumeObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
