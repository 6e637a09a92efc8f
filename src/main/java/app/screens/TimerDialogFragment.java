/*
 * Shows a non-cancelable dialog whose image and voice clip share one randomly chosen name, and
 * keeps the close button hidden while that clip plays. onCreate picks clipName from asset folder
 * listings, and onViewCreated loads the matching image and, on first creation, runs a zoom-in
 * animation with a bell sound. When the animation ends, playClip(false) loads the clip, plays it
 * through the activity and starts a countdown capped at ten seconds, after which close reappears.
 * The ok button replays the clip without a countdown. Between onStart and onStop the fragment also
 * mirrors the activity's timer progress in a bar.
 */
package app.screens;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.belvilio.kai.R;
import com.belvilio.kai.game.GameAssetManager;
import app.ui2.BaseActivity;
import com.belvilio.kai.ui.activites.MainActivity;
import com.belvilio.kai.ui.utils.UiHelper;
import com.belvilio.kai.ui.views.CircularProgressCounter;
import com.belvilio.kai.ui.views.MyCircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.image.DismissListener;

import uk.co.senab.photoview.PhotoView;

import app.ui2.TimerBaseActivity;

/**
 * Dialog that shows a randomly picked interruption image and voice clip,
 * with a countdown before the close button appears.
 */
public class TimerDialogFragment extends NoNavigationFragment implements TimerBaseActivity.ProgressListener {
  private DismissListener dismissListener;
  private String clipName;
  private AppCompatButton okButton;
  private ImageView closeButton;
  private ProgressBar timeProgress;
  private MyCircularProgressBar counterBar;
  /**
   * Read from the "extra.idle.interruption" argument; when true, a physical-movement clip also
   * becomes a candidate in pickRandomClips.
   */
  private boolean idleInterruption = false;
  private Random rng = new Random();
  /**
   * Key returned by loadAudioAsync, passed to cancelLoad in onDestroy; it stays null if playClip
   * never ran.
   */
  private String soundKey;

  public static TimerDialogFragment newInstance(Bundle args) {
    TimerDialogFragment fragment = new TimerDialogFragment();
    fragment.setArguments(args);
    return fragment;

  }

  /**
   * Opens images/<imageKey>.jpg from the APK assets and returns null on IOException, so the image
   * view is left without a drawable.
   */
  private Drawable loadImage(String imageKey) {
    try {
      return Drawable.createFromStream(getActivity().getAssets().open("images/" + imageKey + ".jpg"),
          null);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A replay from the ok button hides only the ok button, while the automatic first play also
   * hides close and starts the countdown that brings it back.
   */
  private void playClip(boolean fromOkButton) {
    soundKey = diManager.getAssetLoader().loadAudioAsync(clipName, "hope", new GameAssetManager.LoadCallback() {
      @Override
      public void onAssetMissing(String spriteName, String pathName) {

      }

      @Override
      public void onAssetReady(String unload) {
          MainActivity activity = getDashboardActivity();
        // The load finishes asynchronously, so the fragment may already be detached; without an
        // activity the result is dropped and nothing is played.
        if (activity != null) {
          okButton.setVisibility(View.INVISIBLE);
          if (!fromOkButton) {
            closeButton.setVisibility(View.INVISIBLE);
            startCountdown();
          }

          activity.playAsset(unload);
        }
      }
    });

  }

  /**
   * Builds at most two candidates: one random movement clip if idleInterruption is set, and one
   * random interruption clip. The final pick is among those, so with 3 movement files and 5
   * interruption files each folder wins half the time. Names come from file names with the .mp3
   * pattern removed, and the same name is then used for the image and audio keys.
   */
  private void pickRandomClips() {

    AssetManager am = getContext().getAssets();
    try {
      List<String> available = new ArrayList<>();
      List<String> interruptions = new ArrayList<>();
      List<String> movements = new ArrayList<>();
      if (idleInterruption) {
        String[] fileNames = am.list("physicalMovement/voice");
        if (fileNames != null) {
          for (String fileName : fileNames) {
            String name = fileName.replaceAll(".mp3", "");
            movements.add(name);
          }
        }
        if (movements.size() > 0) {
          String interrupt = movements.get(rng.nextInt(movements.size()));
          available.add(interrupt);
        }
      }
      {
        // add interruption
        String[] fileNames = am.list("interrupt/voice");
        if (fileNames != null) {
          for (String fileName : fileNames) {
            String name = fileName.replaceAll(".mp3", "");
            interruptions.add(name);
          }
        }
        if (interruptions.size() > 0) {
          String interrupt = interruptions.get(rng.nextInt(interruptions.size()));
          available.add(interrupt);
        }

      }
      // If neither folder yields a name, nextInt(0) throws IllegalArgumentException, which the
      // IOException catch does not handle.
      clipName = available.get(rng.nextInt(available.size()));

    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * The countdown length comes from the clip's real duration, read from the copy under the app's
   * files directory and capped at 10000 ms. For example, a 14000 ms clip gives 10000 and a 6500 ms
   * clip gives 6500. The player is released at once because it is only used for measuring.
   */
  private void startCountdown() {
    // get the media duration
    String rawRes = getContext().getFilesDir().getAbsolutePath() + "/assets/lipsync/voice/" + clipName + ".mp3";
    MediaPlayer mp = MediaPlayer.create(getContext(), Uri.parse(rawRes));
    int duration = Math.min(10000, mp.getDuration());
    mp.release();
    new StringBuilder().append("media duration: ").append(duration);

    counterBar.updateCounter(duration, null, new CircularProgressCounter.OnFinishListener() {
      @Override
      public void onFinish() {
        closeButton.setVisibility(View.VISIBLE);
        counterBar.setVisibility(View.INVISIBLE);

      }
    });

    counterBar.setVisibility(View.VISIBLE);


  }

  /**
   * Restores the idle state, with both buttons shown and the counter hidden.
   */
  @Override
  public void onBecameVisible() {
    super.onBecameVisible();
    okButton.setVisibility(View.VISIBLE);
    closeButton.setVisibility(View.VISIBLE);
    counterBar.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onProgressUpdate(int progress) {
    if (timeProgress != null) {
      timeProgress.setProgress(progress);
      if (timeProgress.getVisibility() != View.VISIBLE) {
        timeProgress.setVisibility(View.VISIBLE);
      }

    }

  }

  @Override
  public void onHidden() {
    if (timeProgress != null) {
      timeProgress.setVisibility(View.GONE);
    }
  }

  public void setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  @Override
  protected String getScreenTag() {
    return null;
  }

  @Override
  protected void hideProgress() {

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The clip is picked before the view exists, so onViewCreated can load the image by name. On
    // recreation it is replaced by the saved value in onViewCreated.
    if (getArguments() != null) {
      idleInterruption = getArguments().getBoolean("extra.idle.interruption");
    }
    pickRandomClips();


    // Both calls run only on first creation, not when the fragment is rebuilt from saved state.
    if (savedInstanceState == null) {
      disableSecurity();
    }
    if (savedInstanceState == null) {
      markActive();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Window focus changes are forwarded to the activity so it reacts as if its own window gained
    // or lost focus.
    Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog) {
      @Override
      public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BaseActivity baseActivity = getDashboardActivity();
        if (baseActivity != null) {
          baseActivity.onWindowFocusChanged(hasFocus);
        }
      }

      @Override
      public void show() {
        super.show();
        // The window is created non-focusable and only made focusable after super.show(). The
        // activity's system UI flags are copied onto the dialog, so the dialog opens under the
        // same immersive settings.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      }
    };

    setCancelable(false);

    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
    final View decorView = dialog.getWindow().getDecorView();
    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override
      public void onSystemUiVisibilityChange(int visibility) {

        // Whenever the system bars reappear, immersive mode is entered again on the dialog's decor
        // view.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
          // The system bars are visible again; hide them.
          UiHelper.enterImmersiveMode(decorView);
        }
      }
    });

    dialog.getWindow().setBackgroundDrawable(
        new ColorDrawable(Color.TRANSPARENT));
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.custom_alert_timer_dialog, container, false);


    return view;
  }

  @Override
  public void onDestroy() {
    // The listener is told before the pending audio load is cancelled.
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
    diManager.getAssetLoader().cancelLoad(soundKey);
    super.onDestroy();

  }

  @Override
  public void onPause() {
    // Leaving the screen resets the UI to its idle state: both buttons visible and the counter
    // stopped and hidden. This relies on onViewCreated having set the views and on an activity
    // being attached.
    markInactive();
    super.onPause();
    okButton.setVisibility(View.VISIBLE);
    closeButton.setVisibility(View.VISIBLE);
    counterBar.resetCounter();
    counterBar.setVisibility(View.INVISIBLE);
    getDashboardActivity().stopFrogTalking();

  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Read back in onViewCreated so a rebuilt dialog shows the same image.
    outState.putString("random", clipName);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration is paired with removal in onStop, so progress updates arrive only while the
    // fragment is started.
    getDashboardActivity().addListener((TimerBaseActivity.ProgressListener) this);
  }

  @Override
  public void onStop() {
    super.onStop();
    getDashboardActivity().removeListener((TimerBaseActivity.ProgressListener) this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    PhotoView spriteImage = view.findViewById(R.id.img);
    if (savedInstanceState != null) {
      // This must come before loadImage, otherwise the name freshly picked in onCreate would be
      // shown instead.
      clipName = savedInstanceState.getString("random");
    }
    spriteImage.setImageDrawable(loadImage(clipName));
    counterBar = view.findViewById(R.id.progressCounter);
    okButton = view.findViewById(R.id.okBtn);
    closeButton = view.findViewById(R.id.close);

    timeProgress = view.findViewById(R.id.time_progress);
    timeProgress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          TimerBaseActivity dashboardActivity = getDashboardActivity();
        if (dashboardActivity != null) {
          dashboardActivity.updateRemainingText();
        }
      }
    });
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playClip(true);
      }
    });
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    // The entrance sequence (bell sound, zoom, then the clip and countdown) runs only on first
    // creation. A rebuilt dialog shows both buttons at once and does not replay the clip.
    if (savedInstanceState == null) {
      Animation zoomIn = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_image);
      zoomIn.setAnimationListener(new Animation.AnimationListener() {
        // Created when the listener is built, started when the animation starts, and stopped and
        // released when it ends.
        MediaPlayer mediaPlayer =
            MediaPlayer.create(getContext(), Uri.parse(getContext().getFilesDir().getAbsolutePath() + "/assets/tunes/bell.mp3"));

        @Override
        public void onAnimationStart(Animation animation) {
          try {
            mediaPlayer.start();
          } catch (
              Exception e) {
            e.printStackTrace();
          }

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          try {
            mediaPlayer.stop();
            mediaPlayer.release();
          } catch (Exception e) {
            e.printStackTrace();
          }

          // After the clip starts loading, the idle timer is reset and the fragment is marked
          // inactive.
          playClip(false);

          diManager.getIdleTimer().reset();
          markInactive();


        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });

      spriteImage.startAnimation(zoomIn);

    } else {
      closeButton.setVisibility(View.VISIBLE);
      okButton.setVisibility(View.VISIBLE);
      counterBar.setVisibility(View.INVISIBLE);


    }
    // The bar is shown only if the activity already has progress; otherwise the first
    // onProgressUpdate reveals it.
    if (getDashboardActivity().getProgress() > 0) {
      timeProgress.setVisibility(View.VISIBLE);
    }


  }
}
