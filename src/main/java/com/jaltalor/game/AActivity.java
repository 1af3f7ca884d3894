/*
 * Hosts a Unity player and overlays an inflated layout on it, driving a splash image, a close
 * button, a music icon, two FloatingX floating panels, background music and several dialogs.
 * App.PACK_TYPE chooses the path: type 2 builds panel layers and ends the splash after
 * splashDelay, type 1 hides the splash after splashDelay plus 2000 ms, and any other type ends it
 * at once and installs no floating panels. Timed steps run on one main-looper DelayedTaskHandler,
 * which onDestroy clears. Lifecycle callbacks stop and restart music through musicPlaying and
 * musicPosition, and re-add the overlay view after a stop.
 */
package com.jaltalor.game;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.StringDecoder;
import com.petterp.floatingx.FloatingX;
import com.petterp.floatingx.assist.helper.FxAppHelper;
import com.jaltalor.R;
import com.jaltalor.ad.FloatPanelController;
import com.jaltalor.ad.PanelTags;
import com.jaltalor.util.AdReport;
import com.jaltalor.util.DelayedTaskHandler;

import java.io.IOException;

public class AActivity extends UActivity {

    /**
     * Runs this class's delayed steps on the main thread; onDestroy removes all of its pending
     * callbacks.
     */
    protected DelayedTaskHandler handler;
    /**
     * Milliseconds the close button stays up before showMusicIcon swaps it for the music button.
     */
    protected long popupHideDelay = 10000;
    /**
     * Milliseconds before the splash ends; finishSplash sets it to 0, which onResume reads as the
     * splash being over.
     */
    protected long splashDelay = 3000;

    /**
     * False after onResume and true after onPause.
     */
    protected boolean paused = false;

    protected MediaPlayer bgmPlayer;
    /**
     * When true, onResume restarts music from musicPosition and onPause stops it and saves the
     * position.
     */
    protected boolean musicPlaying = false;

    private Dialog countdownDialog;
    private Dialog privacyDialog;
    private Dialog splashDialog;
    private Dialog hintDialog;
    protected RelativeLayout popupLayout;
    protected View rootView;
    protected View splashView;
    protected ImageView closeButton;
    protected ImageView splashImage;
    protected ImageView musicButton;
    protected ImageView settingsButton;

    /**
     * Set by onStop so the next onResume removes and re-adds rootView to the Unity player.
     */
    private boolean unityNeedsReattach = false;

    /**
     * Lets scheduleReturnCheck run at most once even if finishSplash is called again.
     */
    private boolean splashFinished = false;
    private boolean ready = false;
    /**
     * Playback position in ms, saved by stopMusic and sought to once the player is prepared.
     */
    private int musicPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setupSplash, which schedules the splash steps on it.
        handler = new DelayedTaskHandler(Looper.getMainLooper());
        // Registers this activity with the shared panel controller before the layout and panels
        // are built.
        FloatPanelController.getInstance().setActivity(this);
        setupSplash();
    }

    private void setupSplash() {
        // Inflated with no parent; it appears only once it is added to the Unity player below.
        rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_main, null);

        // Type 2 hands the controller the root view to build its layers; other types only bind the
        // activity.
        if (App.PACK_TYPE == 2) {
            FloatPanelController.getInstance().initLayers(this, rootView);
        } else {
            FloatPanelController.getInstance().bindActivity(this);
        }

        splashView = rootView.findViewById(R.id.splash_view);
        splashImage = rootView.findViewById(R.id.splash_image);
        closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setImageResource(R.drawable.ic_close);
        splashImage.setImageResource(R.drawable.splash_bg);
        settingsButton = rootView.findViewById(R.id.settings_button);

        popupLayout = rootView.findViewById(R.id.popup_layout);
        closeButton.setOnClickListener(this::onCloseClicked);

        // Overlays the layout on the Unity view; onResume re-adds it after a stop.
        mUnityPlayer.addViewToPlayer(rootView, false);

        // 根据打包类型决定启动图的显示时长
        if (App.PACK_TYPE == 2) {
            splashImage.setVisibility(View.VISIBLE);
            handler.runDelayed(this::finishSplash, splashDelay);
        } else if (App.PACK_TYPE == 1) {
            splashImage.setVisibility(View.VISIBLE);
            // Type 1 hides the splash 2000 ms later than type 2 (5000 ms with the default 3000)
            // and does not call finishSplash, so splashDelay stays nonzero and scheduleReturnCheck
            // is not run.
            handler.runDelayed(() -> hideSplashAndShowPopup(), splashDelay + 2000);
        } else {
            finishSplash();
            hideMusicIcon();
        }

        // Both panel configs are built for every type, but the panels are installed only for types
        // 1 and 2.
        setupFloatingWindow();
        setupMusicFloating();
    }


    private void onCloseClicked(View v) {
        showCountdownDialog();
    }

    /**
     * Used by type 1 in place of finishSplash, so it neither zeroes splashDelay nor triggers the
     * return check.
     */
    private void hideSplashAndShowPopup() {
        splashImage.setVisibility(View.GONE);
        showCloseButton();
    }

    private void setupFloatingWindow() {
        FloatPanelController ctrl = FloatPanelController.getInstance();
        // Menu panel with touch disabled, placed by the controller's right gravity and its four
        // right margins, indexed 0 to 3.
        FxAppHelper config = FxAppHelper.builder()
                .setContext(getApplicationContext())
                .setTag(PanelTags.MENU_PANEL)
                .setEnableTouch(false)
                .setGravity(ctrl.getRightGravity())
                .setMargins(ctrl.getRightMarginDp(0), ctrl.getRightMarginDp(1), ctrl.getRightMarginDp(2), ctrl.getRightMarginDp(3))
                .setLayout(R.layout.layout_popup_menu)
                .enableFx()
                .setEdgeOffsets(30f, 0f, 30f, 0f)
                .build();

        // Both branches install the same config; other types skip installing, and the isInstalled
        // check in onResume then finds no panel.
        if (App.PACK_TYPE == 2) {
            FloatingX.install(config);
        } else if (App.PACK_TYPE == 1) {
            FloatingX.install(config);
        }
    }

    private void setupMusicFloating() {
        FloatPanelController ctrl = FloatPanelController.getInstance();
        FxAppHelper config = FxAppHelper.builder()
                .setContext(getApplicationContext())
                .setTag(PanelTags.MUSIC_PANEL)
                .setEnableTouch(false)
                .setGravity(ctrl.getLeftGravity())
                .setMargins(ctrl.getLeftMarginDp(0), ctrl.getLeftMarginDp(1), ctrl.getLeftMarginDp(2), ctrl.getLeftMarginDp(3))
                .setLayout(R.layout.music_number)
                .enableFx()
                .setEdgeOffsets(0f, 0f, 0f, 0f)
                .build();

        if (App.PACK_TYPE == 2) {
            FloatingX.install(config);
        } else if (App.PACK_TYPE == 1) {
            FloatingX.install(config);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The music button lives in the menu panel's layout, so its reference and listener are
        // fetched again from the panel view on each resume.
        if (App.PACK_TYPE == 1 || App.PACK_TYPE == 2) {
            if (FloatingX.isInstalled(PanelTags.MENU_PANEL)) {
                View floatView = FloatingX.control(PanelTags.MENU_PANEL).getView();
                if (floatView != null) {
                    floatView.setVisibility(View.VISIBLE);
                    musicButton = floatView.findViewById(R.id.music_button);
                    musicButton.setOnClickListener(this::onMusicButtonClicked);
                }
            }
        }
        // After onStop, the overlay is taken off and put back on the Unity player.
        if (unityNeedsReattach) {
            mUnityPlayer.removeViewFromPlayer(rootView);
            mUnityPlayer.addViewToPlayer(rootView, false);
            unityNeedsReattach = false;
        }
        // splashDelay is 0 only after finishSplash, so a splash still showing by then is hidden
        // here.
        if (splashImage != null && splashDelay == 0 && splashImage.getVisibility() == View.VISIBLE) {
            splashImage.setVisibility(View.GONE);
        }
        if (musicPlaying) {
            startMusic();
        }
        paused = false;
    }

    private void onMusicButtonClicked(View v) {
        showPrivacyDialog();
    }

    @Override
    protected void onPause() {
        AdReport.report(StringDecoder.decode(new byte[]{}, ""));
        super.onPause();
        // Stopping saves the position in musicPosition, so the next onResume continues from there.
        if (musicPlaying) {
            stopMusic();
        }
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdReport.report(StringDecoder.decode(new byte[]{}, ""));
        // Makes the next onResume re-attach rootView to the Unity player.
        unityNeedsReattach = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending splash, icon, popup and Unity-resume tasks so none run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (countdownDialog != null && countdownDialog.isShowing()) {
            countdownDialog.dismiss();
        }
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only the back key's down event is consumed; its up event and all other keys go to the
        // superclass.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            AdReport.report(StringDecoder.decode(new byte[]{}, ""));
            if (App.PACK_TYPE == 2) {
                FloatPanelController.getInstance().handleBackKey();
            } else if (App.PACK_TYPE == 1) {
                App.getInstance().handleBackPressed(this);
            } else {
                // For other pack types, back ends the whole process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    private void showPrivacyDialog() {
        // Repeated taps while the dialog shows do not stack a second one.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        privacyDialog = new Dialog(this, R.style.CustomDialogStyle);
        privacyDialog.setCancelable(false);
        privacyDialog.setContentView(R.layout.hint_box);
        TextView hintText = privacyDialog.findViewById(R.id.hint_text);
        Button okButton = privacyDialog.findViewById(R.id.ok_button);
        String hint = getResources().getString(R.string.str_service_term);
        String privacy = getResources().getString(R.string.str_privacy_policy);
        // Both link phrases are found with indexOf inside the full terms string; each range gets a
        // white color span and a LinkSpan with its own URL.
        int startPrivacy = hint.indexOf(privacy);
        String terms = getResources().getString(R.string.str_service_term_arg);
        int startTerms = hint.indexOf(terms);
        SpannableString spanText = new SpannableString(getResources().getString(R.string.str_service_term));
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), startPrivacy, startPrivacy + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new LinkSpan(getResources().getString(R.string.str_privacy_url)), startPrivacy, startPrivacy + privacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), startTerms, startTerms + terms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new LinkSpan(getResources().getString(R.string.str_service_url)), startTerms, startTerms + terms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        hintText.setText(spanText);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        hintText.setMovementMethod(LinkMovementMethod.getInstance());
        okButton.setOnClickListener(this::onPrivacyOkClicked);
        privacyDialog.show();
        okButton.requestFocus();
    }

    private void onPrivacyOkClicked(View v) {
        privacyDialog.dismiss();
    }

    private void showCountdownDialog() {
        if (countdownDialog != null && countdownDialog.isShowing()) {
            return;
        }
        countdownDialog = new Dialog(this, R.style.CustomDialogStyle);
        countdownDialog.setCancelable(false);
        countdownDialog.setContentView(R.layout.game_started);
        ((TextView) countdownDialog.findViewById(R.id.countdown_text)).setText(String.format(getResources().getString(R.string.str_return_game), 8));
        Button okButton = countdownDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this::onCountdownOkClicked);
        countdownDialog.show();
        okButton.requestFocus();
        // Unity is resumed 1000 ms after the dialog opens, whether or not OK has been pressed.
        handler.runDelayed(() -> resumeUnity(), 1000);
    }

    private void onCountdownOkClicked(View v) {
        countdownDialog.dismiss();
    }

    private void resumeUnity() {
        mUnityPlayer.resume();
    }

    protected void finishSplash() {
        // Zeroing splashDelay marks the splash as done for the check in onResume.
        splashDelay = 0;
        splashImage.setVisibility(View.GONE);
        showCloseButton();
        if (!splashFinished) {
            splashFinished = true;
            FloatPanelController.getInstance().scheduleReturnCheck();
        }
    }

    private void showCloseButton() {
        // The close button shows for popupHideDelay (10000 ms by default); then showMusicIcon
        // hides it and shows the music button.
        closeButton.setVisibility(View.VISIBLE);
        handler.runDelayed(this::showMusicIcon, popupHideDelay);
    }

    protected void hideMusicIcon() {
        // musicButton is assigned only in onResume, so it may still be null here.
        if (musicButton != null) {
            musicButton.setVisibility(View.GONE);
        }
    }

    protected void showMusicIcon() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        if (musicButton != null) {
            musicButton.setVisibility(View.VISIBLE);
        }
    }

    protected void startMusic() {
        // Any earlier player is stopped and released first, so only one plays at a time.
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
        bgmPlayer = new MediaPlayer();
        AssetManager am = getAssets();
        try {
            // On IOException the error is only printed, and the player is still set up and
            // prepared below.
            AssetFileDescriptor afd = am.openFd(StringDecoder.decode(new byte[]{}, ""));
            bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Playback starts once async preparation finishes; a saved position at or past the
        // duration, such as 60000 in a 60000 ms track, wraps to 0.
        bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // bgmPlayer may be null by then if stopMusic ran before preparation finished.
                if (bgmPlayer != null) {
                    if (musicPosition >= bgmPlayer.getDuration()) {
                        musicPosition = 0;
                    }
                    bgmPlayer.seekTo(musicPosition);
                    bgmPlayer.start();
                }
            }
        });
        bgmPlayer.setLooping(true);
        bgmPlayer.prepareAsync();
    }

    protected void stopMusic() {
        if (bgmPlayer != null) {
            // The position is read before release, since a released player can no longer be
            // queried.
            musicPosition = bgmPlayer.getCurrentPosition();
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    protected void showPopupLayout() {
        if (popupLayout != null) {
            // A popup that is already visible returns early, so the delayed start and listeners
            // are set once per showing.
            if (popupLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            popupLayout.setVisibility(View.VISIBLE);
            // One second after showing, startGameAfterSplash acts on the controller.
            handler.runDelayed(() -> startGameAfterSplash(), 1000);
            View restartBtn = popupLayout.findViewById(R.id.restart_button);
            restartBtn.setOnClickListener(this::onRestartClicked);
            View exitBtn = popupLayout.findViewById(R.id.exit_button);
            exitBtn.setOnClickListener(this::onExitClicked);
        }
    }

    /**
     * Static, so it acts only through the controller: runs handleCode05Alt and records POPUP_TASK
     * as the pending key.
     */
    private static void startGameAfterSplash() {
        FloatPanelController.getInstance().handleCode05Alt();
        FloatPanelController.getInstance().setPendingKey(PanelTags.POPUP_TASK);
    }

    private void onRestartClicked(View v) {
        // Restart sends event 101; exit sends 100.
        App.getInstance().sendEvent(101);
        hidePopupLayout();
        FloatPanelController.getInstance().stopTasksByTag(PanelTags.POPUP_TASK);
        FloatPanelController.getInstance().resetPopupState();
        // Cycling pause and resume on the Unity player comes after the popup tasks are stopped and
        // the popup state is reset.
        mUnityPlayer.pause();
        mUnityPlayer.resume();
    }

    private void onExitClicked(View v) {
        App.getInstance().sendEvent(100);
        // Unlike restart, popup tasks are stopped before the layout is hidden, and the controller
        // handles the exit instead of the Unity player being cycled.
        FloatPanelController.getInstance().stopTasksByTag(PanelTags.POPUP_TASK);
        FloatPanelController.getInstance().resetPopupState();
        hidePopupLayout();
        FloatPanelController.getInstance().handleExit();
    }

    protected void hidePopupLayout() {
        if (popupLayout != null) {
            popupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clickable span that opens WActivity, passing its URL as an intent extra, rather than a
     * browser.
     */
    class LinkSpan extends ClickableSpan {
        String linkUrl;

        public LinkSpan(String url) {
            linkUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(AActivity.this, WActivity.class);
            intent.putExtra(StringDecoder.decode(new byte[]{}, ""), linkUrl);
            startActivity(intent);
        }

        /**
         * Left empty so the linked text keeps the white color span and gets no default link color
         * or underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }

}
