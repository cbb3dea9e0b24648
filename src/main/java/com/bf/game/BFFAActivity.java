/*
 * Hosts the game: on the first start it reads the screen width and locale, configures the shared
 * engine through GameUtil and GameCore, builds four scenes and switches to mode 1. A screen width
 * below 800 selects the small layout classes and the small design size throughout, and the current
 * mode is kept in a static state on LoadingCanvas or LargeMainGameScene to match. Each startMode
 * method marks the activity busy, sets that state, pauses the main scene and hands a task to a new
 * thread, which stops the loop, resets the scene for that state and restarts the loop. Lifecycle
 * callbacks pair audio and accelerometer setup with teardown, and onDestroy ends the process.
 */
package com.bf.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.allinone.bftool.GameUtil;
import com.allinone.bftool.image.BitmapLoader;
import com.allinone.bftool.input.InputManager;
import com.allinone.bftool.engine.GameCore;
import com.allinone.bftool.engine.SoundSystem;
import com.allinone.bftool.plugin.CanvasView;
import com.bf.ads.AdManager;
import com.bf.audio.MusicPlayer;
import com.bf.canvas.GameLogoCanvas;
import com.bf.canvas.GameMenuCanvas;
import com.bf.canvas.GameScreen;
import com.bf.canvas.LoadingCanvas;
import com.bf.data.ImageTable;
import com.bf.game2.GameBoardScreen;
import com.bf.game2.LargeMainGameScene;
import com.bf.game2.LargeMenuScene;

import java.util.Locale;

/**
 * Main Activity - handles user interaction.
 */
public class BFFAActivity extends Activity
{
    /**
     * Set in the constructor; MusicPlayer reads the screen width, the main scene and system
     * services through it.
     */
    public static BFFAActivity instance;
    
    public final String tag = "BFFAActivity";

    /** The width of this screen. */
    public int screenWidth;

    /** The language of the default locale. */
    public String language;

    /** The language code. 0=Chinese, 1=English, 2=Japanese. */
    public int languageCode;

    /** Whether a scene switch is in progress. */
    public boolean busy = false;

    /**
     * Built once in initScenes, with small or large classes chosen by screenWidth; the back key
     * handler and runCurrentScene call into these four scenes.
     */
    public GameScene mainGameScene;
    public GameScene menuScene;
    public GameScene gameMenuScene;
    public GameScene boardScene;

    public boolean isActive;

    /** Set to 2 by the back key; onPause then skips saving. */
    private int exitState;

    private SensorEventListener sensorListener = null;
    private SensorManager sensorManager = null;

    public BFFAActivity()
    {
        instance = this;
        GameUtil.log(tag, "构造函数");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Marked running before anything else; shutdown clears it before releasing resources.
        GameUtil.running = true;

        // Set fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Disable blanking.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // requestWindowFeature must come before content is set, and setContentView only happens
        // later, in setupGame called from onStart, so this order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The view is made here but attached only in setupGame.
        GameUtil.view = new CanvasView(this);
        GameUtil.view.setFocusable(true);
        GameUtil.view.setFocusableInTouchMode(true);
        
        // Create the accelerometer listener.
        if (sensorListener == null)
        {
            // Guarded so the listener is created only once per activity; onResume registers it and
            // onPause unregisters it.
            sensorListener = new AccelerometerListener(this);
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }

        GameUtil.log(tag, "创建");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // setupGame sets started, so reading the width and language and setting up the game happen
        // only on the first onStart of this activity; later starts only log.
        if (!started)
        {
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            
            language = Locale.getDefault().getLanguage();
            // Maps "zh" to 0, "ja" to 2, and every other language, "en" included, to 1; a French
            // locale ("fr") therefore gets 1.
            if (language.equals("zh"))
            {
                languageCode = 0;
            }
            else
                if (language.equals("en"))
                {
                    languageCode = 1;
                }
                else
                    if (language.equals("ja"))
                    {
                        languageCode = 2;
                    }
                    else
                    {
                        languageCode = 1;
                    }
            startGame();
        }
        GameUtil.log(tag, "开始");
    }

    private boolean started = false;

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The board scene saves on every pause except one caused by the back key, which sets
        // exitState to 2 first.
        if (boardScene != null)
        {
            if (exitState != 2)
            {
                boardScene.save();
            }
        }

        // MusicPlayer.release also stops playback, so after these calls the player is back in its
        // released state and onResume must load it again.
        MusicPlayer.instance.stopMusic();
        MusicPlayer.instance.stopSounds();

        MusicPlayer.instance.release();
        // Unregistered here to match the registration in onResume.
        sensorManager.unregisterListener(sensorListener);

        GameUtil.log(tag, "暂停");

        // Reset so that the next pause saves again unless another back press sets it to 2.
        exitState = 0;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registers the accelerometer listener at the normal rate on every resume.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // Audio loads and starts only once both ImageTable flags are set; a resume before that
        // leaves the game silent here.
        if (ImageTable.loaded && ImageTable.ready)
        {
            MusicPlayer.instance.loadResources();
            MusicPlayer.instance.playMusic();
        }

        GameUtil.log(tag, "继续");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GameUtil.log(tag, "停止");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // shutdown releases shared resources and then ends the whole process with System.exit.
        shutdown();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean dispatched = true;
        // Only the first down event of a back press is handled here, and that press always returns
        // true; repeats, key-ups and other keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            int state = 0;
            // State 1 finishes the activity. State 2 pauses the menu scene unless it is busy.
            // State 3 forwards the press to the board scene. Any other state consumes the key
            // and does nothing.
            if (screenWidth < 800)
            {
                state = LoadingCanvas.state;
            }
            else
            {
                state = LargeMainGameScene.state;
            }
            switch (state)
            {
                case 1:
                    // exitState 2 makes the onPause that finish triggers skip the board save.
                    exitState = 2;
                    finish();
                    break;
                case 2:
                    exitState = 2;
                    // A busy menu scene ignores the press, though exitState is still set to 2.
                    if (!gameMenuScene.isBusy())
                    {
                        gameMenuScene.setPaused(true);
                    }
                    break;
                case 3:
                    // The press is forwarded only while the count is 0, the score is -1 and the
                    // scene is not finished; the base GameScene returns -1 for the count, so a
                    // scene that does not override it never passes.
                    if(boardScene.getCount() == 0 && boardScene.getScore() == -1 && !boardScene.isFinished())
                    {
                        boardScene.onPress(0);
                        boardScene.setSelection(1);
                    }
                    break;
            }
        }
        else
        {
            dispatched = super.dispatchKeyEvent(event);
        }
        return dispatched;
    }

    /**
     * Starts the program.
     */
    private void startGame()
    {
        setupGame();
    }

    private void setupGame()
    {
        // Attaches the view made in onCreate; started is set right after, so onStart never repeats
        // this setup.
        setContentView(GameUtil.view);

        started = true;

        initConfig();

        SoundSystem.music.reset();
        SoundSystem.music.setVolume(30);

        initScenes();
        
        ImageTable.initialize();

        // Must follow initScenes, since pauseMainGame calls mainGameScene directly.
        startMode1();
    }

    private void initConfig()
    {
        // Initialize settings.
        GameUtil.setResources(getResources());
        GameCore.orientation = 1;
        // The design size follows the same 800 split as the scenes: a 480-wide screen gets 320x240
        // and an 800-wide screen gets 800x480. The offscreen buffer created at the end of this
        // method uses these sizes, so they must be set first.
        if (screenWidth < 800)
        {
            GameCore.designWidth = 320;
            GameCore.designHeight = 240;
        }
        else
        {
            GameCore.designWidth = 800;
            GameCore.designHeight = 480;
        }
        GameUtil.debug = false;

        // Initialize image buffer.
        BitmapLoader.pageSizes = ImageTable.pageSizes;

        // The switch below uses the constant 2, so the image drawer always loads with these 2
        // pages from ImageTable.imageFiles.
        int pages = 2;

        // Initialize image drawer.
        switch (2)
        {
            case 1:
            case 2:
                GameUtil.ImageDrawer.load(pages, ImageTable.imageFiles);
                break;
            default:

                break;
        }

        // Initialize loop.
        GameUtil.fps = 25;
        
        GameUtil.loop.speed = 1;
        
        GameUtil.loop.quality = 1;
        
        GameUtil.loop.threads = 2;

        // Initialize input.
        InputManager.touch.enabled = false;

        // Initialize sound system.
        GameUtil.soundEnabled = false;

        // Initialize wake status.
        GameUtil.keepAwake = true;

        // Initialize buffer.
        BitmapLoader.buffer = Bitmap.createBitmap(GameCore.designWidth, GameCore.designHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Initializes the scenes.
     */
    private void initScenes()
    {
        if (screenWidth < 800)
        {
            // Each scene is created only if it is still null, so a repeat call keeps the existing
            // scenes.
            if (mainGameScene == null)
            {
                mainGameScene = new LoadingCanvas();
            }
            if (menuScene == null)
            {
                menuScene = new GameLogoCanvas();
            }
            if (gameMenuScene == null)
            {
                gameMenuScene = new GameMenuCanvas();
            }
            if (boardScene == null)
            {
                boardScene = new GameScreen();
            }
        }
        else
        {
            if (mainGameScene == null)
            {
                mainGameScene = new LargeMainGameScene();
            }
            if (menuScene == null)
            {
                menuScene = new LargeMenuScene();
            }
            if (gameMenuScene == null)
            {
                gameMenuScene = new com.bf.game2.GameMenuCanvas();
            }
            if (boardScene == null)
            {
                boardScene = new GameBoardScreen();
            }
        }
    }

    /**
     * Each mode task calls runCurrentScene and then clears busy.
     */
    public Runnable mode1Task = new Mode1Task(this);
    public Runnable mode2Task = new Mode2Task(this);

    public void startMode1()
    {
        // busy stays true until the worker thread finishes runCurrentScene.
        busy = true;
        if (screenWidth < 800)
        {
            LoadingCanvas.state = 1;
        }
        else
        {
            LargeMainGameScene.state = 1;
        }

        pauseMainGame();
        // A new thread is started on every switch, and nothing here waits for it.
        new Thread(mode1Task).start();
    }

    public void refreshMenu()
    {
        menuScene.rebuild();
    }

    public void startMode2()
    {
        busy = true;

        // The old state is read before it is overwritten, so the main scene is hidden only when
        // leaving mode 3.
        int oldState = 0;
        if (screenWidth < 800)
        {
            oldState = LoadingCanvas.state;
        }
        else
        {
            oldState = LargeMainGameScene.state;
        }
        if (screenWidth < 800)
        {
            LoadingCanvas.state = 2;
        }
        else
        {
            LargeMainGameScene.state = 2;
        }
        if (oldState == 3)
        {
            mainGameScene.hide();
        }
        pauseMainGame();
        new Thread(mode2Task).start();
    }

    public void refreshShop()
    {
        gameMenuScene.rebuild();
    }

    public Runnable mode3Task = new Mode3Task(this);

    public void startMode3()
    {
        busy = true;
        if (screenWidth < 800)
        {
            LoadingCanvas.state = 3;
        }
        else
        {
            LargeMainGameScene.state = 3;
        }

        pauseMainGame();
        new Thread(mode3Task).start();
    }

    public void refreshOptions()
    {
        boardScene.rebuild();
    }

    public void pauseMainGame()
    {
        mainGameScene.onPause();
        mainGameScene.rebuild();
    }

    public Runnable releaseTask = new ReleaseTask(this);

    /**
     * Runs on the worker thread started by a startMode method.
     */
    final void runCurrentScene()
    {
        int state = 0;
        if (screenWidth < 800)
        {
            state = LoadingCanvas.state;
        }
        else
        {
            state = LargeMainGameScene.state;
        }
        // The shared loop is stopped while the scenes are shown and reset, and restarted at the
        // end.
        GameUtil.loop.stop();
        menuScene.show();
        gameMenuScene.show();
        boardScene.show();
        // Only the scene that matches the current state is reset; a state outside 1 to 3 resets
        // none.
        switch (state)
        {
            case 1:
                menuScene.reset();
                break;
            case 2:
                gameMenuScene.reset();
                break;
            case 3:
                boardScene.reset();
                break;
        }
        // Called directly rather than on a new thread, so the loop restarts on this worker thread
        // before the mode task clears busy.
        releaseTask.run();
    }

    public void openGameDetail()
    {
        AdManager.getInstance(this).showAd("gamedetail");
    }

    /**
     * Releases resources.
     */
    private void releaseResources()
    {
        // If onPause has already released the player, this call finds it released and does
        // nothing.
        MusicPlayer.instance.release();

        BitmapLoader.buffer = null;
        BitmapLoader.release();

        GameUtil.view.destroyDrawingCache();
        GameUtil.view = null;

        GameUtil.log(tag, "释放");
    }

    private void shutdown()
    {
        // running is cleared first, then resources are released, and System.exit(0) ends the
        // process, so nothing after it runs.
        GameUtil.running = false;
        releaseResources();
        System.exit(0);
    }
}
