/*
 * Builds a SwipeHandle whose swipe toggles the ringer mode, and keeps its drawables and labels in
 * line with the current theme, the left or right side preference and the device ringer mode.
 * Construction runs setupSlider, which selects drawables through refresh before the handle exists,
 * creates it, reads the ringer mode and attaches the side, statistics listeners, ringer toggle and
 * popup. Two drawable schemes exist: when the light theme has no left unlocker background a full
 * per-mode drawable set is used as the background, otherwise a theme background carries a separate
 * per-mode level icon, and a null currentIcon marks the first scheme.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.LockscreenApp;
import com.evririo.lockscreen.lib.R;
import com.evririo.lockscreen.statistics.AnalyticsTracker;
import com.evririo.lockscreen.theme.Theme;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.widget.BaseWidget.SelectionListener;
import com.f.a.b;

public class VolumeSliderController 
{
    private Context mContext;

    private SwipeHandle slider;

    private Drawable currentIcon;
    private b normalLevel;
    private b muteLevel;
    private b vibrateLevel;
    private Drawable defaultIcon;
    private Drawable muteIcon;
    private Drawable vibrateIcon;
    private int ringerMode;
    private SharedPreferences mPreferences;

    UnlockOverlay host;
	
	public VolumeSliderController(UnlockOverlay host, Context context)
	{
		mContext = context;
        this.host = host;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        setupSlider(mContext, host.getPopupView());
	}

	private void applyIconSet(boolean isRight) {
        // The right-side set is used when right is preferred or the light theme lacks left
        // drawables; each side falls back to the dark theme when the light theme lacks the
        // drawables for that side.
        if (isRight || !LockscreenApp.getLightTheme().hasRequiredDrawables(false)) {
            if (LockscreenApp.getLightTheme().hasRequiredDrawables(true)) {
                defaultIcon = LockscreenApp.getLightTheme().getRightMute();
                muteIcon = LockscreenApp.getLightTheme().getRightUnmute();
                vibrateIcon = LockscreenApp.getLightTheme().getRightVibrate();
            } else {
                defaultIcon = LockscreenApp.getDarkTheme().getRightMute();
                muteIcon = LockscreenApp.getDarkTheme().getRightUnmute();
                vibrateIcon = LockscreenApp.getDarkTheme().getRightVibrate();
            }
        } else {
            if (LockscreenApp.getLightTheme().hasRequiredDrawables(false)) {
                defaultIcon = LockscreenApp.getLightTheme().getLeftMute();
                muteIcon = LockscreenApp.getLightTheme().getLeftUnmute();
                vibrateIcon = LockscreenApp.getLightTheme().getLeftVibrate();
            } else {
                defaultIcon = LockscreenApp.getDarkTheme().getLeftMute();
                muteIcon = LockscreenApp.getDarkTheme().getLeftUnmute();
                vibrateIcon = LockscreenApp.getDarkTheme().getLeftVibrate();
            }
        }
        if (slider != null) {
            slider.setVisible(true);
            // Clearing currentIcon tells updateSliderLabels to swap backgrounds rather than level
            // icons.
            currentIcon = null;
            slider.setIcon((b)null);
            // Uses the same mode-to-drawable pairing as updateSliderLabels: vibrate shows
            // defaultIcon, normal shows vibrateIcon, and silent or any other mode shows muteIcon.
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    slider.setBackground(defaultIcon);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    slider.setBackground(vibrateIcon);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                default:
                    slider.setBackground(muteIcon);
                    break;
            }
        }
    }

    private void applyThemeSet(boolean isRight) {
        Theme theme = LockscreenApp.getLightTheme();

        if (isRight) {
            currentIcon = theme.getRightUnlockerBackground();
        } else {
            currentIcon = theme.getLeftUnlockerBackground();
        }

		muteLevel = theme.getIconMuteSvg();
		normalLevel = theme.getIconUnmuteSvg();
		vibrateLevel = theme.getIconVibrateSvg();
		
        if (slider != null) {
            slider.setVisible(true);
            slider.setBackground(currentIcon);
            // Pairs modes with level icons as updateSliderLabels does: vibrate gets muteLevel,
            // normal gets vibrateLevel, and silent and others get normalLevel.
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    slider.setIcon(muteLevel);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    slider.setIcon(vibrateLevel);
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                default:
                    slider.setIcon(normalLevel);
                    break;
            }
        }
    }

    private SelectionListener createVolumeListener(AudioManager audioManager) {
        return new RingerModeToggle(this, audioManager);
    }

    private void setupSlider(Context context, HintPopup popup)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isRight = preferences.getBoolean(mContext.getString(R.string.setting_direction_key), false);

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Runs while slider is still null, so it only chooses drawables; the mode-specific ones
        // are applied by updateRingerMode below when the handle is visible.
        refresh(context);

        // defaultIcon is set only by the icon-set scheme, so a null here means the theme
        // background is used.
        if (defaultIcon != null) {
            slider = new SwipeHandle(context, defaultIcon, R.id.unlock_item_right);
        } else {
            slider = new SwipeHandle(context, currentIcon, R.id.unlock_item_right);
        }

        updateRingerMode();
        // The handle goes on the left only when left is preferred and the light theme has the left
        // drawables, matching the choice made in applyIconSet.
        if(!isRight && LockscreenApp.getLightTheme().hasRequiredDrawables(false)) {
            slider.setSide(SwipeHandle.Side.Left);
        } else {
            slider.setSide(SwipeHandle.Side.Right);
        }
        // Each statistics slot gets its own listener instance.
        slider.setStatistics(createStatisticsCallback(), createStatisticsCallback());
        slider.setListener(createVolumeListener(audioManager));
        slider.setPopup(popup);
	}

    private AnalyticsTracker.Listener createStatisticsCallback()
    {
        return new StatisticsSessionListener(this);
    }

	public void refresh(Context context)
	{
        // With the show-slider preference off (it defaults to on) an existing handle is hidden and
        // no drawables change; otherwise the side preference is read again, so a change takes
        // effect on the next refresh.
        if (slider != null && !mPreferences.getBoolean(context.getString(R.string.show_mute_slider_key), true)) {
            slider.setVisible(false);
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            boolean isRight = preferences.getBoolean(mContext.getString(R.string.setting_direction_key), false);

            if(LockscreenApp.getLightTheme().getLeftUnlockerBackground() == null){
                applyIconSet(isRight);
            } else {
                applyThemeSet(isRight);
            }
        }

	}

	public SwipeHandle getSlider()
	{
		return slider;
	}

	public void updateRingerMode() {
        // Requires the slider to exist; a hidden slider keeps its last ringer mode and labels.
        if (slider.isVisible()) {
            AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            ringerMode = audioManager.getRingerMode();

            updateSliderLabels();
        }
    }

    public void updateSliderLabels() {
        String topLabel;
        String bottomLabel;
        Drawable svg = null;

        b levelIcon = null;

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                topLabel = mContext.getString(R.string.sound_level_thumb_up_mute);
                bottomLabel = mContext.getString(R.string.sound_level_drag_to_mute);
                svg = defaultIcon;

                levelIcon = muteLevel;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                topLabel = mContext.getString(R.string.sound_level_thum_up_vibrate);
                bottomLabel = mContext.getString(R.string.sound_level_drag_to_vibrate);
                svg = vibrateIcon;

                levelIcon = vibrateLevel;
                break;
            case AudioManager.RINGER_MODE_SILENT:
            default:
                topLabel = mContext.getString(R.string.sound_level_thum_up_umute);
                bottomLabel = mContext.getString(R.string.sound_level_drag_to_umute);
                svg = muteIcon;

                levelIcon = normalLevel;
                break;
        }

        // In the icon-set scheme the mode's full drawable replaces the background and the level
        // icon is cleared; in the theme scheme only the level icon changes.
        if (currentIcon == null) {
            slider.setBackground(svg);
            slider.setIcon((b)null);
        } else {
            slider.setIcon(levelIcon);
        }

        // The top label goes into the popup content and the bottom label becomes the hint text.
        slider.setPopupContent(null, topLabel);
        slider.setHintText(bottomLabel);

    }
}
