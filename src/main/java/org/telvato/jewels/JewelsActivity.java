/*
 * Runs a full-screen portrait jewel-matching game and ties it to the Android lifecycle. onCreate
 * loads stored preferences, builds a JewelsGame sized to the display, reloads an autosave if one
 * exists and attaches the game with a new GameSession to the surface view. Touches go to the game
 * as pooled events, and the back and menu keys are mapped onto game and menu states. Each pause
 * saves preferences and, during play or game over, an autosave that the next onCreate reads and
 * each onResume deletes. An ad view, or a static banner when offline, is created, shown, hidden
 * and destroyed around the lifecycle, and static accessors let listener classes reach private
 * fields.
 */
package org.telvato.jewels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.telvato.jewels.rendering.JewelsSurfaceView;

import unnamed.AdListenerBase;
import unnamed.AdRequestBuilder;
import unnamed.AdSizes;
import unnamed.AppInitializer;
import unnamed.AbandonGameListener;
import unnamed.AdViewListener;
import unnamed.AutosaveTask;
import unnamed.BannerClickListener;
import unnamed.CongratsDismissListener;
import unnamed.CongratsOkListener;
import unnamed.ExitCancelListener;
import unnamed.ExitDismissListener;
import unnamed.ExitGameListener;
import unnamed.GameSession;
import unnamed.GameSettings;
import unnamed.HintTask;
import unnamed.JewelsGame;
import unnamed.LoadGameThread;
import unnamed.ModeChooserRunnable;
import unnamed.NameEntryListener;
import unnamed.NoticeOkListener;
import unnamed.OddhopPromoDismissListener;
import unnamed.OddhopPromoOkListener;
import unnamed.PooledTouchEvent;
import unnamed.ResetDismissListener;
import unnamed.ResetNormalListener;
import unnamed.ResetQuickListener;
import unnamed.ResetScoresClickListener;
import unnamed.ResetTimedListener;
import unnamed.SaveGameThread;
import unnamed.SettingsAcceptListener;
import unnamed.SettingsCancelListener;
import unnamed.SettingsDismissListener;
import unnamed.ShowRankingListener;
import unnamed.SoundManager;
import unnamed.TwitterPromptDismissListener;
import unnamed.TwitterPromptFollowListener;

public class JewelsActivity extends Activity {
   /**
    * Static, so it lasts while the process lives even if the activity is re-created; together with
    * the stored promo flag it stops showOddhopPromo from showing its dialog twice.
    */
   private static boolean promoShown;

   static final String HASH_KEY = "YOUR_SECRET_KEY";

   /**
    * The touch events that initEventPool makes ahead.
    */
   public static final int POOL_SIZE = 64;
   /**
    * The ids of the dialogs that onCreateDialog builds.
    */
   public static final int DIALOG_ENTER_NAME = 0;
   public static final int DIALOG_EXIT = 1;
   /**
    * Ids 2, 4 and 6 have no case in onCreateDialog, so the default branch returns null for them.
    */
   public static final int DIALOG_OTHER_2 = 2;
   public static final int DIALOG_SETTINGS = 3;
   public static final int DIALOG_OTHER_4 = 4;
   public static final int DIALOG_RESET_SCORES = 5;
   public static final int DIALOG_OTHER_6 = 6;
   public static final int DIALOG_CONGRATS = 7;

   private static final String TAG = "JewelsActivity";

   /**
    * The unit id given to the AdView that createAdView builds.
    */
   private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
   private static final String JEWELS2_MARKET_URL = "market://details?id=org.telvato.jewels2";
   private static final String ODDHOP_MARKET_URL = "market://details?id=org.telvato.oddhop";

   /**
    * Static, and replaced by a new GameSession on every onCreate before being handed to the
    * surface view with the game.
    */
   private static GameSession gameSession;
   /**
    * The request code of a score submission, checked in onActivityResult.
    */
   private static final int REQUEST_SUBMIT_SCORE = 1001;
   /**
    * Built lazily by createAdView and set back to null by destroyAdView on each stop and destroy,
    * so every use checks it for null first.
    */
   private AdView adView;
   /**
    * The argument that restoreAds and onResume pass to showAds; the constructor and createAdView
    * both set it false.
    */
   private boolean adAllowed;
   private boolean adBlocked;
   public final Runnable autosaveTask;
   /**
    * True from construction and after hideAdViews or destroyAdView; showAds clears it once it has
    * requested an ad or shown the banner.
    */
   private boolean adHidden;
   private ImageView bannerView;
   /**
    * While true, showAds does nothing; hideAdViews and destroyAdView clear it, and setAdPending
    * lets other classes set it.
    */
   private boolean adPending;
   /**
    * destroyAdView copies adPending here so that onResume can ask for ads once more after a stop.
    */
   private boolean adRestorePending;
   private final AdListenerBase adListener;
   private DisplayMetrics displayMetrics;
   /**
    * Free list of touch events; each event is built with a reference to this list.
    */
   private LinkedList<PooledTouchEvent> eventPool;
   /**
    * Built during construction, which Android does on the main thread, so posted work runs there.
    */
   public final Handler handler;
   public final Runnable hintTask;
   private JewelsGame game;
   /**
    * Loaded from "lastName", prefilled into the name dialog, and written back only when not null.
    */
   private String playerName;
   /**
    * When set, small-screen mode no longer forces sprite filtering off in onCreate.
    */
   private boolean filteringOverridden;
   /**
    * While true, onPause skips the autosave; onActivityResult clears it.
    */
   private boolean resultPending;
   private boolean unusedFlag;
   private int unusedCounter;
   private JewelsSurfaceView surfaceView;
   /**
    * Set by saveGame and loadGame just before their worker thread starts, and exposed through
    * getProgressDialog.
    */
   private ProgressDialog progressDialog;

   /**
    * The static accessors below let listener classes in another package read and change private
    * fields; each setter returns the value it stored.
    */
   public static String setPlayerName(final JewelsActivity jewelsActivity, final String playerName) {
      return jewelsActivity.playerName = playerName;
   }

   public static boolean isAdBlocked(final JewelsActivity jewelsActivity) {
      return jewelsActivity.adBlocked;
   }

   public static boolean setAdBlocked(final JewelsActivity jewelsActivity, final boolean adBlocked) {
      return jewelsActivity.adBlocked = adBlocked;
   }

   public static ProgressDialog getProgressDialog(final JewelsActivity jewelsActivity) {
      return jewelsActivity.progressDialog;
   }

   public static boolean setAdPending(final JewelsActivity jewelsActivity, final boolean adPending) {
      return jewelsActivity.adPending = adPending;
   }

   public static JewelsGame getGame(final JewelsActivity jewelsActivity) {
      return jewelsActivity.game;
   }

   /**
    * Lets outside callers run savePreferences, which is private.
    */
   public static void saveSettings(final JewelsActivity jewelsActivity) {
      jewelsActivity.savePreferences();
   }

   public static boolean isAdHidden(final JewelsActivity jewelsActivity) {
      return jewelsActivity.adHidden;
   }

   public static AdView getAdView(final JewelsActivity jewelsActivity) {
      return jewelsActivity.adView;
   }

   public static ImageView getBannerView(final JewelsActivity jewelsActivity) {
      return jewelsActivity.bannerView;
   }

   /**
    * Ads start hidden and not allowed before any view exists; the handler, the two Runnables and
    * the ad listener each keep this activity.
    */
   public JewelsActivity() {
      super();
      this.adHidden = true;
      this.adAllowed = false;
      this.resultPending = false;
      this.handler = new Handler();
      this.autosaveTask = new AutosaveTask(this);
      this.hintTask = new HintTask(this);
      this.adListener = new AdViewListener(this);
   }

   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Filled first so onTouchEvent always has a list to poll.
      this.initEventPool();
      // The version lookup only feeds the log, so any failure is ignored.
      try {
         final PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
         Log.i(TAG, "Jewels v" + pInfo.versionName);
      }
      catch (Exception ex) {}
      Log.i(TAG, "Phone Model: " + Build.MODEL);
      Log.i(TAG, "Android version: " + Build.VERSION.RELEASE);
      Log.i(TAG, "API Level: " + Build.VERSION.SDK_INT);
      // The window feature must be requested before setContentView, or Android throws.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Sensor portrait exists from API level 9; on older levels, or if the request throws, plain
      // portrait is used.
      try {
         if (Build.VERSION.SDK_INT >= 9) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
         }
         else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         }
      }
      catch (Exception e) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      // Makes the volume keys change the music stream while this activity is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      // Runs before the layout and the game are built, so the static sound, hint delay, filtering
      // and counter values are in place when JewelsGame is made and initialized; on a first run it
      // also shows the notice dialog.
      this.loadPreferences();
      this.setContentView(R.layout.main);
      this.surfaceView = (JewelsSurfaceView)this.findViewById(R.id.surfaceview);
      // The display size in pixels, later handed to the JewelsGame constructor.
      this.displayMetrics = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
      // Looks for the autosave by name in the private file list; a null list counts as no
      // autosave.
      final String[] files = this.fileList();
      boolean noAutosave = true;
      if (files != null) {
         for (final String file : files) {
            if (file.equals(JewelsGame.AUTOSAVE_FILE_NAME)) {
               noAutosave = false;
               break;
            }
         }
      }
      AppInitializer.initialize(this.getApplicationContext());
      // The banner is looked up only after setContentView; ads are requested at once only on a
      // start without an autosave.
      this.ensureBannerView();
      if (noAutosave) {
         this.showAds(false);
      }
      this.game = new JewelsGame(this.displayMetrics.widthPixels, this.displayMetrics.heightPixels);
      // Must come after loadPreferences, which sets filteringOverridden and spriteFiltering, and
      // after the JewelsGame constructor; it changes the filtering flag before init runs.
      if (JewelsGame.smallScreenMode && !this.filteringOverridden) {
         JewelsGame.spriteFiltering = false;
      }
      // init gets both the application context and this activity.
      this.game.init(this.getApplicationContext(), this);
      boolean loadedAutosave = false;
      // Opening the stream only tests that the autosave exists; loadGame reads it by name and the
      // stream is closed whatever happens. A missing file throws FileNotFoundException, an
      // IOException, which is ignored quietly; other failures are logged. In both cases
      // loadedAutosave stays false.
      try {
         final FileInputStream in = this.openFileInput(JewelsGame.AUTOSAVE_FILE_NAME);
         if (in != null) {
            try {
               this.game.loadGame(JewelsGame.AUTOSAVE_FILE_NAME, true);
            }
            finally {
               in.close();
            }
            loadedAutosave = true;
         }
      }
      catch (IOException ex2) {}
      catch (Exception e2) {
         Log.w(TAG, "Couldn't load the autosave, ignoring.. Error was: " + e2.toString());
         e2.printStackTrace();
      }
      gameSession = new GameSession();
      this.surfaceView.attach(this.game, gameSession);
      // The promo is tried first and the follow prompt only when showOddhopPromo returns false, so
      // at most one of the two dialogs appears per start.
      if (this.isNetworkAvailable()) {
         if (!this.showOddhopPromo()) {
            this.showTwitterPrompt();
         }
      }
      else {
         Log.i(TAG, "No network connection detected.");
      }
      // A freshly loaded game past the splash and title screen hides the ads that showAds(false)
      // may have requested above.
      if (loadedAutosave && this.game != null && this.game.gameState != JewelsGame.STATE_SPLASH && this.game.gameState != JewelsGame.STATE_TITLE) {
         this.dismissAds();
      }
      // removeDialog drops cached dialogs so the next showDialog builds them again through
      // onCreateDialog with the current game state. The congratulations dialog is not removed here.
      this.removeDialog(DIALOG_EXIT);
      this.removeDialog(DIALOG_ENTER_NAME);
      this.removeDialog(DIALOG_OTHER_2);
      this.removeDialog(DIALOG_RESET_SCORES);
      this.removeDialog(DIALOG_SETTINGS);
      this.removeDialog(DIALOG_OTHER_4);
   }

   public void onStart() {
      super.onStart();
   }

   /**
    * Shows the follow prompt once per install: the flag is committed right after show, before any
    * answer, so a kill before a button press does not bring it back.
    */
   private void showTwitterPrompt() {
      final SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
      if (!settings.getBoolean("twitterAsked", false)) {
         final AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setCancelable(false).setIcon(R.drawable.icon).setTitle(R.string.follow_twitter);
         builder.setMessage(R.string.follow_twitter_text);
         builder.setNegativeButton(R.string.oddhop_promo_dismiss, new TwitterPromptDismissListener(this));
         builder.setPositiveButton(R.string.follow_button, new TwitterPromptFollowListener(this));
         builder.show();
         settings.edit().putBoolean("twitterAsked", true).commit();
      }
   }

   /**
    * Preferences are saved whenever instance state is saved, besides each pause.
    */
   protected void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
      this.savePreferences();
   }

   protected void onRestoreInstanceState(final Bundle state) {
      super.onRestoreInstanceState(state);
   }

   /**
    * Reads the keys savePreferences writes, with first-run defaults: sound on, hint delay 10,
    * filtering on and every counter 0. Counter indexes 0 to 3 hold normal, timed, quick and inf
    * play counts.
    */
   private void loadPreferences() {
      final SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
      this.playerName = settings.getString("lastName", null);
      SoundManager.setEnabled(settings.getBoolean("soundsEnabled", true));
      GameSettings.hintDelay = settings.getInt("hintDelay", 10);
      JewelsGame.spriteFiltering = settings.getBoolean("spriteFiltering", true);
      JewelsGame.gameCounters[0] = settings.getInt("playtimesNormal", 0);
      JewelsGame.gameCounters[1] = settings.getInt("playtimesTimed", 0);
      JewelsGame.gameCounters[2] = settings.getInt("playtimesQuick", 0);
      JewelsGame.gameCounters[3] = settings.getInt("playtimesInf", 0);
      this.filteringOverridden = settings.getBoolean("fOverridden", false);
      JewelsGame.playedGamesCount = settings.getInt("playedGamesPC", 0);
      // The notice appears once; its flag is committed as soon as the dialog shows.
      if (!settings.getBoolean("noticeShown", false)) {
         final AlertDialog dialog = new AlertDialog.Builder(this).create();
         dialog.setCancelable(false);
         dialog.setTitle(R.string.notice_title);
         dialog.setMessage(this.getString(R.string.update_info));
         dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.ok), new NoticeOkListener(this));
         dialog.show();
         settings.edit().putBoolean("noticeShown", true).commit();
      }
   }

   /**
    * Mirrors loadPreferences key by key; commit writes synchronously, so the values are on disk
    * when this returns. A null name leaves the stored "lastName" as it was.
    */
   private void savePreferences() {
      final SharedPreferences.Editor settings = this.getPreferences(MODE_PRIVATE).edit();
      if (this.playerName != null) {
         settings.putString("lastName", this.playerName);
      }
      settings.putBoolean("soundsEnabled", SoundManager.isEnabled());
      settings.putInt("hintDelay", GameSettings.hintDelay);
      settings.putBoolean("spriteFiltering", JewelsGame.spriteFiltering);
      settings.putInt("playtimesNormal", JewelsGame.gameCounters[0]);
      settings.putInt("playtimesTimed", JewelsGame.gameCounters[1]);
      settings.putInt("playtimesQuick", JewelsGame.gameCounters[2]);
      settings.putInt("playtimesInf", JewelsGame.gameCounters[3]);
      // Always written as true, so from the first save onward loadPreferences sets
      // filteringOverridden and the stored spriteFiltering value is kept; only on a run without
      // saved preferences can small-screen mode force filtering off.
      settings.putBoolean("fOverridden", true);
      settings.putInt("playedGamesPC", JewelsGame.playedGamesCount);
      settings.commit();
   }

   /**
    * True when either the ad view or the static banner is visible.
    */
   public boolean isAdShowing() {
      return (this.adView != null && this.adView.getVisibility() == View.VISIBLE)
            || (this.bannerView != null && this.bannerView.getVisibility() == View.VISIBLE);
   }

   /**
    * hideAds and dismissAds both only call hideAdViews.
    */
   public void hideAds() {
      this.hideAdViews();
   }

   /**
    * Shows ads again with the current adAllowed value.
    */
   public void restoreAds() {
      this.showAds(this.adAllowed);
   }

   public void dismissAds() {
      this.hideAdViews();
   }

   /**
    * Returning false means no options menu is ever built.
    */
   public boolean onCreateOptionsMenu(final Menu menu) {
      // the menu key opens the in-game menu instead of an options menu
      if (this.game.gameState == JewelsGame.STATE_PLAYING) {
         this.game.setMenuState(JewelsGame.MENU_PAUSE);
      }
      return false;
   }

   public boolean onPrepareOptionsMenu(final Menu menu) {
      boolean result;
      // Returning false suppresses the options menu while play opens the in-game menu instead.
      if (this.game.gameState == JewelsGame.STATE_PLAYING) {
         this.game.setMenuState(JewelsGame.MENU_PAUSE);
         result = false;
      }
      else {
         result = super.onPrepareOptionsMenu(menu);
      }
      return result;
   }

   /**
    * Reports every item as handled.
    */
   public boolean onOptionsItemSelected(final MenuItem item) {
      return true;
   }

   /**
    * Shows an indeterminate progress dialog on the calling thread, then does the save on a
    * SaveGameThread.
    */
   public void saveGame() {
      this.progressDialog = ProgressDialog.show(this, "", "Saving the game...", true);
      new SaveGameThread(this).start();
   }

   /**
    * Prefers the legacy save file: if it exists that name is loaded, and only when it is missing,
    * or the path is null, is SAVE_FILE_NAME used.
    */
   public void loadGame() {
      String saveFileName = JewelsGame.LEGACY_SAVE_FILE_NAME;
      final File saveFile = this.getFileStreamPath(saveFileName);
      if (saveFile == null || !saveFile.exists()) {
         saveFileName = JewelsGame.SAVE_FILE_NAME;
      }
      this.progressDialog = ProgressDialog.show(this, "", "Loading the game...", true);
      new LoadGameThread(this, saveFileName).start();
   }

   /**
    * Preferences are saved before finish; onDestroy then sees isFinishing and ends the process.
    */
   public void exitGame() {
      this.savePreferences();
      this.finish();
   }

   /**
    * showDialog calls this once per id and caches the result until removeDialog drops it, so any
    * text based on game state, such as exit versus abandon or the score, reflects the state when
    * the dialog was first built.
    */
   protected Dialog onCreateDialog(final int id) {
      switch (id) {
         default: {
            return null;
         }
         case DIALOG_ENTER_NAME: {
            final LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.entername_dialog, (ViewGroup)this.findViewById(R.id.entername_root));
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.entername);
            // The message shows the score from the game's savedHighScore.
            builder.setMessage(this.getString(R.string.highscore, new Object[] { this.game.savedHighScore.score.getValue() }));
            builder.setIcon(R.drawable.icon);
            builder.setView(view);
            if (this.playerName != null) {
               ((EditText)view.findViewById(R.id.nameedit)).setText(this.playerName);
            }
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.done, new NameEntryListener(this, view));
            return builder.create();
         }
         // The title and the positive action depend on whether play is running when the dialog is
         // built: abandon the game or exit.
         case DIALOG_EXIT: {
            final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setCancelable(true);
            if (this.game.gameState == JewelsGame.STATE_PLAYING) {
               builder2.setTitle(R.string.abandon_game);
               builder2.setMessage(R.string.abandon_confirm);
               builder2.setPositiveButton(R.string.yes, new AbandonGameListener(this));
            }
            else {
               builder2.setTitle(R.string.exit_game);
               builder2.setMessage(R.string.exit_confirm);
               builder2.setPositiveButton(R.string.yes, new ExitGameListener(this));
            }
            builder2.setNegativeButton(R.string.no, new ExitCancelListener(this));
            builder2.setOnCancelListener(new ExitDismissListener(this));
            return builder2.create();
         }
         // The view is prefilled with the current hint delay, sound and filtering values; the
         // accept listener gets the view so it can read the edits back.
         case DIALOG_SETTINGS: {
            final LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.settings_dialog, (ViewGroup)this.findViewById(R.id.settings_root));
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.settings);
            builder.setView(view);
            ((EditText)view.findViewById(R.id.edit_hint_delay)).setText(Integer.toString(GameSettings.hintDelay));
            ((CheckBox)view.findViewById(R.id.checkbox_sounds)).setChecked(SoundManager.isEnabled());
            ((CheckBox)view.findViewById(R.id.checkbox_filtering)).setChecked(JewelsGame.spriteFiltering);
            ((Button)view.findViewById(R.id.ButtonResetScores)).setOnClickListener(new ResetScoresClickListener(this));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.accept, new SettingsAcceptListener(this, view));
            builder.setNegativeButton(R.string.cancel, new SettingsCancelListener(this));
            builder.setOnCancelListener(new SettingsDismissListener(this));
            return builder.create();
         }
         // Each of the three buttons resets one mode's scores: normal, timed or quick.
         case DIALOG_RESET_SCORES: {
            final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setCancelable(true);
            builder2.setTitle(R.string.reset_scores);
            builder2.setMessage(R.string.reset_scores_confirm);
            builder2.setPositiveButton(R.string.reset_normal, new ResetNormalListener(this));
            builder2.setNeutralButton(R.string.reset_timed, new ResetTimedListener(this));
            builder2.setNegativeButton(R.string.reset_quick, new ResetQuickListener(this));
            builder2.setOnCancelListener(new ResetDismissListener(this));
            return builder2.create();
         }
         // Shows the current score; setCancelable(false) means the back key cannot dismiss it.
         case DIALOG_CONGRATS: {
            final AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
            builder3.setTitle(R.string.congrats_title);
            builder3.setMessage(this.getString(R.string.congrats_text, new Object[] { this.game.getScore() }));
            builder3.setIcon(R.drawable.icon).setCancelable(false);
            builder3.setPositiveButton(R.string.show_ranking, new ShowRankingListener(this));
            builder3.setNegativeButton(R.string.ok, new CongratsOkListener(this));
            builder3.setOnCancelListener(new CongratsDismissListener(this));
            return builder3.create();
         }
      }
   }

   /**
    * Builds the three mode labels here and posts the chooser to the UI thread, so a caller on any
    * thread may use it; startModeIndex and listener are passed along.
    */
   public void showModeChooser(final int startModeIndex, final DialogInterface.OnClickListener listener) {
      final CharSequence[] items = { this.getString(R.string.mode_normal), this.getString(R.string.mode_timed), this.getString(R.string.mode_quick) };
      this.runOnUiThread(new ModeChooserRunnable(this, items, startModeIndex, listener));
   }

   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      this.resultPending = false;
      // Other results are ignored apart from clearing resultPending.
      if (requestCode == REQUEST_SUBMIT_SCORE && resultCode == RESULT_OK) {
         // With RESULT_OK the result intent is read without a null check, so the submitter must
         // return one.
         final boolean submitted = data.getBooleanExtra("submitted", false);
         if (submitted) {
            Log.i(TAG, "Score was submitted successfully.");
            // Redraws the high-score table for savedTier after a successful submission.
            this.game.drawHighScores(this.game.savedTier);
         }
         else {
            Log.i(TAG, "Score submission failed...");
            Toast.makeText(this, R.string.submit_failed, Toast.LENGTH_SHORT).show();
         }
      }
   }

   /**
    * Makes POOL_SIZE, that is 64, events ahead so touch handling need not allocate.
    */
   private void initEventPool() {
      this.eventPool = new LinkedList<PooledTouchEvent>();
      for (int l = 0; l < POOL_SIZE; ++l) {
         final PooledTouchEvent event = new PooledTouchEvent(this.eventPool);
         this.eventPool.add(event);
      }
   }

   /**
    * Takes an event from the pool, or makes a new one when all 64 are in use, fills it from the
    * MotionEvent, which Android may reuse after this callback, and queues it for the game.
    * Returning true consumes every touch.
    */
   @Override
   public boolean onTouchEvent(final MotionEvent event) {
      PooledTouchEvent e;
      if (!this.eventPool.isEmpty()) {
         e = this.eventPool.poll();
      }
      else {
         e = new PooledTouchEvent(this.eventPool);
      }
      e.set(event);
      this.game.queueTouch(e);
      // throttle the flood of touch events
      try {
         // 16 ms is about one frame at 60 frames per second, and the sleep runs on the UI thread
         // for each event.
         Thread.sleep(16L);
      }
      catch (InterruptedException ex) {}
      return true;
   }

   /**
    * Example: on the title screen with MENU_SCORES open, back returns to MENU_MAIN; while playing
    * and paused it only unpauses; while playing and not paused it opens the exit dialog as an
    * abandon prompt. Keys other than back go to the platform.
    */
   public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      boolean handled = true;
      switch (keyCode) {
         // Back key: the title screen and play, with no submenu or pause to close, get the exit
         // dialog; in any other state the key is consumed and nothing happens.
         case KeyEvent.KEYCODE_BACK: {
            if (this.game.gameState == JewelsGame.STATE_TITLE) {
               if (this.game.menuState == JewelsGame.MENU_MODES || this.game.menuState == JewelsGame.MENU_MORE || this.game.menuState == JewelsGame.MENU_SCORES) {
                  this.game.setMenuState(JewelsGame.MENU_MAIN);
                  break;
               }
               if (this.game.menuState == 3) {
                  this.game.setMenuState(JewelsGame.MENU_MAIN);
                  // On screens at most 480 pixels tall, ads are restored when leaving this menu.
                  if (JewelsGame.deviceHeight <= 480) {
                     this.restoreAds();
                     break;
                  }
                  break;
               }
            }
            else if (this.game.gameState == JewelsGame.STATE_PLAYING && this.game.paused) {
               this.game.paused = false;
               break;
            }
            // Also reached from the title screen when its menu is none of those handled above.
            if (this.game.gameState == JewelsGame.STATE_TITLE || this.game.gameState == JewelsGame.STATE_PLAYING) {
               this.showDialog(DIALOG_EXIT);
               break;
            }
            break;
         }
         default: {
            handled = super.onKeyDown(keyCode, event);
            break;
         }
      }
      return handled;
   }

   /**
    * The surface is paused first, and preferences are saved on every pause.
    */
   public void onPause() {
      super.onPause();
      this.surfaceView.pause();
      this.savePreferences();
      if (!this.resultPending && this.game != null) {
         // Only play and the game-over countdown are autosaved; preferences are saved on every
         // pause.
         if (this.game.gameState == JewelsGame.STATE_PLAYING || this.game.gameState == JewelsGame.STATE_GAME_OVER) {
            this.game.saveGame(JewelsGame.AUTOSAVE_FILE_NAME, true);
         }
      }
   }

   /**
    * Full screen is set again on each resume.
    */
   public void onResume() {
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // Ads are asked for again only when an ad was pending at the last destroyAdView.
      if (this.adRestorePending) {
         this.showAds(this.adAllowed);
         this.adRestorePending = false;
      }
      // The autosave read in onCreate, or written by the last onPause, is deleted on each resume,
      // so one exists only while the activity is paused and the next onCreate only finds one
      // written by the last pause.
      this.deleteFile(JewelsGame.AUTOSAVE_FILE_NAME);
      super.onResume();
      this.surfaceView.resume();
   }

   /**
    * The ad view is torn down on each stop; destroyAdView keeps adPending in adRestorePending for
    * onResume.
    */
   protected void onStop() {
      this.destroyAdView();
      super.onStop();
   }

   /**
    * Frees the ad view, the surface and the game; when finishing, System.exit ends the process, so
    * static fields such as promoShown and gameSession start over on the next launch.
    */
   protected void onDestroy() {
      this.destroyAdView();
      super.onDestroy();
      this.surfaceView.destroy();
      this.game.release();
      if (this.isFinishing()) {
         System.exit(0);
      }
   }

   public void onConfigurationChanged(final Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   public JewelsSurfaceView getSurfaceView() {
      return this.surfaceView;
   }

   /**
    * A null active network means offline; a SecurityException is treated as online, so ads are
    * still attempted.
    */
   public final boolean isNetworkAvailable() {
      try {
         final ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
         final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
         return activeNetworkInfo != null && activeNetworkInfo.isConnected();
      }
      catch (SecurityException e) {
         Log.e(TAG, "Cannot check the network state, permission problems:\n" + e);
         Log.i(TAG, "Assuming network is ON..");
         return true;
      }
   }

   /**
    * Builds the ad view at most once: a bottom-centred banner that cannot take focus, added to the
    * surface view's parent and left GONE when added.
    */
   private void createAdView(final boolean show) {
      if (this.adView == null) {
         this.adAllowed = false;
         this.adView = new AdView(this);
         this.adView.setAdSize(AdSizes.BANNER);
         this.adView.setAdUnitId(AD_UNIT_ID);
         final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
         this.adView.setAdListener(this.adListener);
         this.adView.setFocusable(false);
         this.adView.setFocusableInTouchMode(false);
         this.adView.setLayoutParams(layoutParams);
         ((ViewGroup)this.surfaceView.getParent()).addView(this.adView);
         this.adView.setVisibility(View.GONE);
      }
   }

   /**
    * Looks up the layout's banner only once, hides it and attaches its click listener.
    */
   private void ensureBannerView() {
      if (this.bannerView == null) {
         this.bannerView = (ImageView)this.findViewById(R.id.bannerview);
         this.bannerView.setVisibility(View.GONE);
         this.bannerView.setOnClickListener(new BannerClickListener(this));
      }
   }

   /**
    * Pauses and destroys the view, removes it from its parent and resets the ad flags, so the next
    * showAds builds a fresh view.
    */
   private void destroyAdView() {
      if (this.adView != null) {
         this.adRestorePending = this.adPending;
         this.adView.pause();
         this.adView.destroy();
         ((ViewGroup)this.surfaceView.getParent()).removeView(this.adView);
         this.adView = null;
         this.adPending = false;
         this.adHidden = true;
      }
   }

   /**
    * Skips a new request while one is loading, so repeated showAds calls do not stack requests.
    */
   private void requestAd() {
      if (this.adView != null && !this.adView.isLoading()) {
         final AdRequestBuilder adRequestBuilder = new AdRequestBuilder();
         this.adView.loadAd(adRequestBuilder.build());
      }
   }

   /**
    * Example: online, the ad view is built if absent and an ad requested; offline, the static
    * banner becomes visible and any ad view goes GONE. Either way adHidden becomes false; nothing
    * happens while adPending is true.
    */
   public void showAds(final boolean show) {
      if (!this.adPending) {
         this.ensureBannerView();
         if (this.isNetworkAvailable()) {
            this.createAdView(show);
            this.requestAd();
         }
         else {
            // offline: fall back to the static banner
            this.bannerView.setVisibility(View.VISIBLE);
            if (this.adView != null) {
               this.adView.setVisibility(View.GONE);
            }
         }
         this.adHidden = false;
      }
   }

   /**
    * Hides both views and pauses the ad view without destroying it, so showAds can reuse it.
    */
   public void hideAdViews() {
      this.adHidden = true;
      if (this.bannerView != null && this.bannerView.getVisibility() == View.VISIBLE) {
         this.bannerView.setVisibility(View.GONE);
      }
      if (this.adView != null) {
         this.adView.pause();
         if (this.adView.getVisibility() == View.VISIBLE) {
            this.adView.setVisibility(View.GONE);
         }
         this.adPending = false;
      }
   }

   /**
    * Returns true when the dialog was shown and also when building it threw, since shown is set
    * before the try; after a throw promoShown stays false, so a later call tries again. The
    * listeners get settings to store the promo flag.
    */
   public boolean showOddhopPromo() {
      final SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
      boolean shown = false;
      if (!promoShown && !settings.getBoolean("oddhop_promoed", false)) {
         shown = true;
         try {
            final LayoutInflater inflater = this.getLayoutInflater();
            final View layout = inflater.inflate(R.layout.oddhop_promo, (ViewGroup)this.getCurrentFocus());
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(layout).setCancelable(false);
            builder.setNegativeButton(R.string.oddhop_promo_dismiss, new OddhopPromoDismissListener(this, settings));
            builder.setPositiveButton(R.string.oddhop_promo_ok, new OddhopPromoOkListener(this, settings));
            builder.show();
         }
         catch (Exception ex) {
            return shown;
         }
         promoShown = true;
         shown = true;
      }
      return shown;
   }
}
