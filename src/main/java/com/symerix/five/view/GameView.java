/*
 * Runs a board game in which two colors take turns placing stones on grid crossings, played either
 * against the FiveSearch engine or against a remote player through WebProc messages. The position
 * is kept in myQizi, mirrored into the engine with 1-based coordinates, and in m_lstPre as the
 * order of moves; onDraw paints from these. Taps and BtnClick move a cursor (nGcol, nGrow) and
 * commit a stone through DownQi and DownQiOK. Two Handler timers drive everything else: myTimer
 * calls UpData every 500 ms for the cursor flash and the turn countdowns, and onTimer calls
 * UpData2 to poll the server according to the state in nOnTimerFlag. Offline, the engine's reply
 * is computed on a background thread in run(). Sizes and bitmaps are set up only on the first
 * onSizeChanged, so myAct must be assigned before the view is first laid out.
 */
package com.symerix.five.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.symerix.five.GameActivity;
import com.symerix.five.GameMsg;
import com.symerix.five.R;
import com.symerix.five.engine.FiveSearch;
import com.symerix.five.net.WebProc;
import com.symerix.five.player.GoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so the engine search in run() can execute on a new Thread while the UI
 * thread keeps handling timers and drawing. DownQiOK starts it for an engine reply and HelpMove
 * starts it for a hint.
 */
public class GameView extends View implements Runnable {
    /**
     * Owning activity, through which the views, handlers, player records and IDs are reached. It
     * is null after construction and must be set before onSizeChanged first runs, because that
     * path calls into it.
     */
    public GameActivity myAct;

    /**
     * MAXROW and MAXCOL bound the IsGameOver scan and the board string sent to the server. Online
     * traffic therefore always carries 15 by 15 cells, which is 225 digits.
     */
    private static final int MAXROW = 15;

    private static final int MAXCOL = 15;

    /**
     * Full width of the opponent's countdown bar, and the value nYourShenSec is reset to.
     */
    private static final int MAXSEC = 50;

    /**
     * Value put in arg1 of the messages that run() sends to the activity handler after a
     * background move. arg2 carries 2 while the game goes on and 4 once it has ended.
     */
    public static final int SHOWBAR = 10001;

    private AlertDialog ExitDlg;

    private FiveSearch mySearch;

    private MediaPlayer myPlayer;

    private SoundPool mySound;

    private int sndPress;

    private int sndClick;

    private int sndStart;

    private int sndVi;

    private int sndDe;

    private Bitmap bitMain;

    private Bitmap bitBoard;

    private Bitmap bitBlack;

    private Bitmap bitWhite;

    private Bitmap bitBiao;

    /**
     * Two overlay frames drawn over the cursor stone. nSpakFlag selects one, and UpData flips it
     * each tick so the cursor flashes.
     */
    private Bitmap[] bitSpak = new Bitmap[2];

    /**
     * Switches for sound effects and looping music. LoadMusic reads them once to decide what to
     * create.
     */
    public boolean bVol;

    public boolean bMusic;

    /**
     * When set, onDraw writes each stone's move number on top of it. The settings dialog toggles
     * it.
     */
    public boolean bLzsteps;

    public boolean bGamePause;

    public boolean bExitShow;

    /**
     * Effect and music volumes in percent. LoadMusic divides by 100, so 80 becomes a gain of 0.8.
     */
    public int nVol;

    public int nMusic;

    /**
     * Number of lines per side. Offline it comes from the settings dialog as spinner position plus
     * 6. Online, NewGame forces 15.
     */
    public int nBoardSize;

    public int nHandcap;

    /**
     * Value passed to mySearch.GetBestMove. The settings dialog maps spinner position p to p + 2.
     */
    public int nSkill;

    /**
     * Offline color of the local player, 1 or 2. When it is 1, NewGame has the engine open with a
     * color-2 stone at the center.
     */
    public int nMyColor;

    /**
     * Color to move next, 1 or 2. NewGame resets it to 2, and every completed move toggles it.
     */
    private int nCurColor;

    private int nSpakFlag;

    private int nScreenW;

    private int nScreenH;

    private int nBoardy;

    private int nBoardH;

    /**
     * Grid geometry computed in NewGame: the spacing between lines and the pixel positions of the
     * outer lines.
     */
    private int nKWidth;

    private int nKBottom;

    private int nKTop;

    private int nKRight;

    private int nKLeft;

    /**
     * Side length of a stone bitmap, and the offset that centers a stone on a crossing (half the
     * side, minus one).
     */
    private int nQiWidth;

    private int nQiWidth2;

    /**
     * Number of marker dots (0, 4, 5 or 9) and their distance in cells from the edge. NewGame
     * chooses both from the board size.
     */
    private int nKcnt;

    private int nKdis;

    /**
     * Cursor cell as a 0-based row and column. It is the cell DownQi fills when the place button
     * is pressed.
     */
    private int nGrow;

    private int nGcol;

    /**
     * Enables board taps. It is cleared while the engine or the remote player is to move and set
     * again once their move has been applied.
     */
    private boolean bClick;

    /**
     * True while a cursor stone is shown. UpData flips the flash frame only while this is set.
     */
    private boolean bMove;

    private boolean bMsg;

    /**
     * Current tip, which ShowTip turns into text. Values above 10 make the next tap dismiss the
     * tip instead of selecting a cell. 701 and 702 encode a rematch request as 700 plus a color.
     */
    private int nMsgID;

    /**
     * Local countdown, counted in 500 ms UpData ticks, so 40 ticks are about 20 s. In online state
     * 50, reaching zero passes the turn.
     */
    private int nMyShenSec = 40;

    /**
     * Opponent countdown in the same 500 ms ticks. MAXSEC gives about 25 s before the REZI reports
     * start.
     */
    private int nYourShenSec = MAXSEC;

    private boolean bMenu;

    private boolean bGameOver;

    /**
     * True until the first onSizeChanged has built the bitmaps and geometry. onDraw draws nothing
     * while it is set.
     */
    private boolean bLoad;

    private int g_nTempRow;

    private int g_nTempCol;

    private int g_nCpuStatus;

    /**
     * Selects the work run() does: 1 plays the engine's move, and 2 only moves the cursor to the
     * engine's suggestion.
     */
    private int g_nThreadID;

    /**
     * Set while the background search runs. onTouchEvent ignores every tap until run() clears it.
     */
    private boolean g_bThreadRun;

    private float fVol;

    private float fVol2;

    private RefreshHandler myTimer = new RefreshHandler();

    private RefreshHandler2 onTimer = new RefreshHandler2();

    /**
     * Online state read by UpData2 and the network handlers: 0 is idle or offline, 10 waits for a
     * match, 20 fetches opponent info, 30 starts the game, 40 waits for the opponent's move, 50 is
     * the local turn, and 70 and 80 follow the end of a game while RENEW is polled. Tests for a
     * value greater than 10 mean an online game.
     */
    private int nOnTimerFlag = 0;

    private Dialog myNewSetDlg;

    private Dialog dlgScore;

    private Dialog menudlg;

    private int nReCnt;

    /**
     * Rematch value sent with each RENEW poll. It is 0 after NewGame and becomes the local color
     * once the player asks for a rematch in BtnClick.
     */
    private int nReFlag;

    /**
     * Board cell as a 0-based row and column, the form stored in m_lstPre.
     */
    class Coor {
        int nRow;

        int nCol;
    };

    /**
     * Board cells indexed [row][col]: 0 is empty, and 1 or 2 is a stone. The array is 19 by 19,
     * but only the top-left nBoardSize square is in play.
     */
    private int[][] myQizi = new int[19][19];

    /**
     * Copy of myQizi taken by backQizi after each local move. UpQi2 compares an incoming board
     * against it to find the opponent's new stone.
     */
    private int[][] myBack = new int[19][19];

    private Paint myPaint = new Paint();

    private Paint idPaint = new Paint();

    private boolean bEnShowID = false;

    private Rect rstTemp = new Rect();

    /**
     * Panel rectangles given in a 480 by 800 design space, which LoadPic scales once to the real
     * screen. On 720 by 1280, for example, rstOth becomes (24, 161, 72, 212).
     */
    private Rect rstOth = new Rect(16, 101, 48, 133);

    private Rect rstPme = new Rect(16, 665, 48, 697);

    private Rect progOth = new Rect(240, 125, 480, 130);

    private Rect progPme = new Rect(240, 670, 480, 675);

    /**
     * Makes sure the network-error or opponent-left dialog appears only once. NewGame clears it.
     */
    private boolean bShowExitDlg = false;

    private String strMsg = "";

    /**
     * Moves in play order, used to mark the last stone, number the moves and undo. The engine
     * thread adds its move while onDraw walks the list, so each walk reads a snapshot.
     */
    private CopyOnWriteArrayList<Coor> m_lstPre = new CopyOnWriteArrayList<Coor>();

    /**
     * Sets offline defaults and builds the exit dialog ahead of time. Screen sizes are not known
     * yet, so bitmaps wait for onSizeChanged. The final myTimer.sleep starts the 500 ms UpData
     * loop, which keeps running until myDes removes its messages.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mySearch = new FiveSearch();

        myAct = null;
        bLoad = true;

        nBoardSize = 9;
        nHandcap = 0;
        nSkill = 8;
        nCurColor = 2;

        bGamePause = false;
        bExitShow = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dlgexit).setCancelable(false).setPositiveButton(
                R.string.btnexit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        myExit();
                    }
                }).setNegativeButton(R.string.btncancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        bExitShow = false;
                        // Music resumes here only if the activity is not paused. This pairs with
                        // GameResume, which skips the restart while bExitShow is still set.
                        if (!bGamePause) {
                            if (myPlayer != null)
                                myPlayer.start();
                        }
                    }
                });
        ExitDlg = builder.create();

        myTimer.sleep(500, 0);
    }

    /**
     * Releases the media players and drops all pending messages from both timers. Passing null to
     * removeCallbacksAndMessages removes every message, which ends both self-rescheduling loops.
     */
    public void myDes() {
        if (myPlayer != null) {
            if (myPlayer.isPlaying())
                myPlayer.stop();
            myPlayer.release();
            myPlayer = null;
        }
        if (mySound != null)
            mySound.release();
        myTimer.removeCallbacksAndMessages(null);
        onTimer.removeCallbacksAndMessages(null);
    }

    /**
     * Runs once, from the first onSizeChanged. Text sizes scale with screen height, the four panel
     * rectangles are scaled in place from design units, and bitMain holds the background drawable
     * at screen size. Because the scaling is done in place, a second call would scale the
     * rectangles again.
     */
    private void LoadPic() {
        Resources res = getContext().getResources();

        myPaint.setTextSize(16 * nScreenH / 480);

        idPaint.setTextSize(16 * nScreenH / 800);
        idPaint.setAntiAlias(true);
        idPaint.setARGB(255, 255, 255, 255);

        rstOth.left = rstOth.left * nScreenW / 480;
        rstOth.top = rstOth.top * nScreenH / 800;
        rstOth.right = rstOth.right * nScreenW / 480;
        rstOth.bottom = rstOth.bottom * nScreenH / 800;

        rstPme.left = rstPme.left * nScreenW / 480;
        rstPme.top = rstPme.top * nScreenH / 800;
        rstPme.right = rstPme.right * nScreenW / 480;
        rstPme.bottom = rstPme.bottom * nScreenH / 800;

        progOth.left = progOth.left * nScreenW / 480;
        progOth.top = progOth.top * nScreenH / 800;
        progOth.right = progOth.right * nScreenW / 480;
        progOth.bottom = progOth.bottom * nScreenH / 800;

        progPme.left = progPme.left * nScreenW / 480;
        progPme.top = progPme.top * nScreenH / 800;
        progPme.right = progPme.right * nScreenW / 480;
        progPme.bottom = progPme.bottom * nScreenH / 800;

        bitMain = Bitmap.createBitmap(nScreenW, nScreenH, Config.RGB_565);
        Canvas canvas = new Canvas(bitMain);
        Drawable dbj = res.getDrawable(R.drawable.m2);
        dbj.setBounds(0, 0, nScreenW, nScreenH);
        dbj.draw(canvas);

        // The board band starts one sixth of the way down the screen and is two thirds of its
        // height. On an 800 px screen, nBoardy is 133 and nBoardH is 533.
        nBoardy = nScreenH * 80 / 480;
        nBoardH = nScreenH * 320 / 480;
    }

    /**
     * Creates the music player and the SoundPool only when their switches are on. PlaySnd depends
     * on bVol not changing afterwards, since mySound stays null if bVol was false here.
     */
    private void LoadMusic() {
        Context context = getContext();

        fVol = nVol / 100.0f;
        fVol2 = nMusic / 100.0f;

        myPlayer = null;
        if (bMusic) {
            myPlayer = MediaPlayer.create(context, R.raw.c9);
            if (myPlayer != null) {
                myPlayer.setLooping(true);
                myPlayer.setVolume(fVol2, fVol2);
                myPlayer.start();
            }
        }

        if (bVol) {
            // A SoundPool allowing up to 6 streams at once. Each load returns the sound ID that
            // PlaySnd later passes to play.
            mySound = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
            if (mySound != null) {
                sndPress = mySound.load(context, R.raw.menu,
                        AudioManager.STREAM_MUSIC);
                sndClick = mySound.load(context, R.raw.click,
                        AudioManager.STREAM_MUSIC);
                sndStart = mySound.load(context, R.raw.s,
                        AudioManager.STREAM_MUSIC);
                sndVi = mySound.load(context, R.raw.vi,
                        AudioManager.STREAM_MUSIC);
                sndDe = mySound
                        .load(context, R.raw.de, AudioManager.STREAM_MUSIC);
            }
        }
    }

    /**
     * The leave message (EXIT) is sent only while an online loop is active. The activity is
     * finished in every case.
     */
    private void myExit() {
        if (nOnTimerFlag > 0) {
            GameMsg aMsg = new GameMsg();
            aMsg.hl = myAct.myHandler;
            aMsg.str1 = String.valueOf(myAct.nHID);
            aMsg.str2 = String.valueOf(myAct.nUID);
            Message myMsg = Message.obtain();
            myMsg.arg1 = WebProc.EXIT;
            myMsg.obj = aMsg;
            WebProc.SendMsg(myMsg, false);
        }

        // With the state at 0, the next UpData2 tick returns without rescheduling, which stops the
        // online poll.
        nOnTimerFlag = 0;
        myAct.finish();
    }

    /**
     * Draws a stone bitmap with its top-left corner at the crossing minus nQiWidth2, which centers
     * it on the crossing. The column argument comes before the row.
     */
    private void myDrawQi(int nCol, int nRow, boolean bWhite, Canvas canvas) {
        int nTemp1 = nKLeft + nKWidth * nCol - nQiWidth2;
        int nTemp2 = nKTop + nKWidth * nRow - nQiWidth2;

        if (bWhite)
            canvas.drawBitmap(bitWhite, nTemp1, nTemp2, null);
        else
            canvas.drawBitmap(bitBlack, nTemp1, nTemp2, null);
    }

    /**
     * Fills a 9 by 9 pixel square centered on the crossing (4 pixels left and above, 5 right and
     * below), using myPaint's current color.
     */
    private void myDrawDot(int nCol, int nRow, Canvas canvas) {
        int nTemp1 = nKLeft + nKWidth * nCol;
        int nTemp2 = nKTop + nKWidth * nRow;

        rstTemp.left = nTemp1 - 4;
        rstTemp.right = nTemp1 + 5;
        rstTemp.top = nTemp2 - 4;
        rstTemp.bottom = nTemp2 + 5;

        canvas.drawRect(rstTemp, myPaint);
    }

    /**
     * Clears the board, engine and move list, recomputes the grid geometry, and rebuilds every
     * stone and board bitmap for nBoardSize. It then sets up the opening turn. nFlag above 10
     * means an online game: the size is forced to 15 and the turn follows pme.nColor. Otherwise
     * nMyColor decides whether the engine opens at the center.
     */
    private void NewGame(int nFlag) {
        int i, cx, cy, cnt;

        nReFlag = 0;
        bShowExitDlg = false;

        if (nFlag > 10)
            nBoardSize = 15;
        // All 19 by 19 cells are cleared, not just the active square, so stones left over from a
        // larger earlier board cannot reappear.
        for (cy = 0; cy < 19; cy++) {
            for (cx = 0; cx < 19; cx++) {
                myQizi[cy][cx] = 0;
            }
        }
        backQizi(nBoardSize);

        bGameOver = false;
        mySearch.Init(nBoardSize);
        m_lstPre.clear();

        // Spacing is the smaller of band height and screen width, divided by the size, and the
        // grid is then centered. At 480 by 800 with size 15: nKWidth is 480/15 = 32, nKLeft is
        // (480 - 448)/2 - 1 = 15, and nKTop is (533 - 448)/2 - 1 + 133 = 174.
        nKWidth = (nBoardH > nScreenW ? nScreenW : nBoardH) / nBoardSize;
        nKLeft = (nScreenW - nKWidth * (nBoardSize - 1)) / 2 - 1;
        nKRight = nKLeft + nKWidth * (nBoardSize - 1);
        nKTop = (nBoardH - nKWidth * (nBoardSize - 1)) / 2 - 1 + nBoardy;
        nKBottom = nKTop + nKWidth * (nBoardSize - 1);

        // Dot count by board size, for example 9 for size 15 and 4 for size 9. The dot drawing
        // later in this method uses it.
        if (nBoardSize < 7)
            nKcnt = 0;
        else if (nBoardSize < 13)
            nKcnt = 4;
        else if (nBoardSize < 14)
            nKcnt = 5;
        else if (nBoardSize < 15)
            nKcnt = 4;
        else if (nBoardSize < 16)
            nKcnt = 9;
        else if (nBoardSize < 17)
            nKcnt = 4;
        else if (nBoardSize < 18)
            nKcnt = 9;
        else if (nBoardSize < 19)
            nKcnt = 4;
        else
            nKcnt = 9;

        nKdis = 0;
        if (nBoardSize < 7)
            nKdis = 0;
        else if (nBoardSize < 10)
            nKdis = 2;
        else
            nKdis = 3;

        bMove = false;
        bMenu = true;

        // Old stone bitmaps are recycled before being rebuilt, because each NewGame can change the
        // spacing and so the stone size.
        if (bitBlack != null)
            bitBlack.recycle();
        Resources res = getContext().getResources();
        // Stones are slightly smaller than the spacing. With nKWidth 32, cnt is 32*5/48 = 3, so
        // nQiWidth is 29 and nQiWidth2 is 13. The minimum of 1 keeps a gap between stones on tiny
        // grids.
        cnt = nKWidth * 5 / 48;
        if (cnt < 1)
            cnt = 1;
        nQiWidth = nKWidth - cnt;
        nQiWidth2 = nQiWidth >> 1;
        nQiWidth2--;
        bitBlack = Bitmap
                .createBitmap(nQiWidth, nQiWidth, Config.ARGB_8888);
        Canvas ncanvas = new Canvas(bitBlack);
        Drawable dbj2 = res.getDrawable(R.drawable.black);
        dbj2.setBounds(0, 0, nQiWidth, nQiWidth);
        dbj2.draw(ncanvas);

        if (bitWhite != null)
            bitWhite.recycle();
        bitWhite = Bitmap.createBitmap(nQiWidth, nQiWidth,
                Config.ARGB_8888);
        Canvas ncanvas2 = new Canvas(bitWhite);
        Drawable dbj3 = res.getDrawable(R.drawable.white);
        dbj3.setBounds(0, 0, nQiWidth, nQiWidth);
        dbj3.draw(ncanvas2);

        if (bitSpak[0] != null)
            bitSpak[0].recycle();
        bitSpak[0] = Bitmap.createBitmap(nQiWidth, nQiWidth,
                Config.ARGB_8888);
        Canvas ncanvas3 = new Canvas(bitSpak[0]);
        Drawable dbjt = res.getDrawable(R.drawable.spak0);
        dbjt.setBounds(0, 0, nQiWidth, nQiWidth);
        dbjt.draw(ncanvas3);

        if (bitSpak[1] != null)
            bitSpak[1].recycle();
        bitSpak[1] = Bitmap.createBitmap(nQiWidth, nQiWidth,
                Config.ARGB_8888);
        Canvas ncanvas3z = new Canvas(bitSpak[1]);
        dbjt = res.getDrawable(R.drawable.spak1);
        dbjt.setBounds(0, 0, nQiWidth, nQiWidth);
        dbjt.draw(ncanvas3z);

        if (bitBiao != null)
            bitBiao.recycle();
        bitBiao = Bitmap.createBitmap(nQiWidth, nQiWidth, Config.ARGB_8888);
        Canvas ncanvas3t = new Canvas(bitBiao);
        dbjt = res.getDrawable(R.drawable.biao);
        dbjt.setBounds(0, 0, nQiWidth, nQiWidth);
        dbjt.draw(ncanvas3t);

        // bitBoard is a copy of the background with the grid lines drawn in, so onDraw blits one
        // bitmap instead of redrawing the lines every frame.
        bitBoard = Bitmap.createBitmap(bitMain);
        Canvas tcanvas = new Canvas(bitBoard);
        myPaint.setARGB(255, 0, 0, 0);
        myPaint.setAntiAlias(false);
        myPaint.setStrokeWidth(2.0f);
        cx = nKLeft;
        for (i = 0; i < nBoardSize; i++) {
            tcanvas.drawLine(cx, nKTop, cx, nKBottom, myPaint);
            cx += nKWidth;
        }
        cy = nKTop;
        for (i = 0; i < nBoardSize; i++) {
            tcanvas.drawLine(nKLeft, cy, nKRight, cy, myPaint);
            cy += nKWidth;
        }
        // Extra lines one pixel inside each border make the outer frame thicker.
        tcanvas.drawLine(nKLeft, nKTop + 1, nKRight, nKTop + 1, myPaint);
        tcanvas.drawLine(nKLeft, nKBottom - 1, nKRight, nKBottom - 1, myPaint);
        tcanvas.drawLine(nKLeft + 1, nKTop, nKLeft + 1, nKBottom, myPaint);
        tcanvas.drawLine(nKRight - 1, nKTop, nKRight - 1, nKBottom, myPaint);
        if (nKcnt > 3) {
            myDrawDot(nKdis, nKdis, tcanvas);
            myDrawDot(nBoardSize - nKdis - 1, nKdis, tcanvas);
            myDrawDot(nKdis, nBoardSize - nKdis - 1, tcanvas);
            myDrawDot(nBoardSize - nKdis - 1, nBoardSize - nKdis - 1, tcanvas);
        }
        if (nKcnt > 4) {
            cnt = (nBoardSize - 1 - nKdis - nKdis) / 2 + nKdis;
            myDrawDot(cnt, cnt, tcanvas);
        }
        if (nKcnt > 8) {
            cnt = (nBoardSize - 1 - nKdis - nKdis) / 2 + nKdis;
            myDrawDot(nKdis, cnt, tcanvas);
            myDrawDot(nBoardSize - 1 - nKdis, cnt, tcanvas);
            myDrawDot(cnt, nKdis, tcanvas);
            myDrawDot(cnt, nBoardSize - 1 - nKdis, tcanvas);
        }
        // Sets the paint back to anti-aliased white for text once the grid has been drawn.
        myPaint.setARGB(255, 255, 255, 255);
        myPaint.setAntiAlias(true);

        g_nCpuStatus = 1;
        g_nThreadID = 1;
        g_bThreadRun = false;
        nCurColor = 2;
        bMsg = false;
        // Online start. If the local color is 1, the opponent moves first: the thinking tip is
        // shown and state 40 polls every second with a fresh opponent clock. Otherwise state 50
        // gives the local player 40 ticks.
        if (nFlag > 10) {
            if (myAct.pme.nColor == 1) {
                bClick = false;
                nMsgID = 2;
                bMsg = true;
                ShowTip();
                nYourShenSec = MAXSEC;
                nReCnt = 0;
                nOnTimerFlag = 40;
                onTimer.sleep(1000, 0);
            } else {
                myAct.myRL04.setVisibility(View.INVISIBLE);
                myAct.myRL02.setVisibility(View.VISIBLE);
                bClick = true;
                nMsgID = -1;
                nOnTimerFlag = 50;
                nMyShenSec = 40;
                onTimer.sleep(1000, 0);
            }
        } else {
            // Offline with nMyColor 1, the engine's first stone goes straight to the center
            // without a search. It uses color 2, since nCurColor was just reset, and the turn then
            // passes to color 1. On size 9 this is cell (4, 4).
            if (nMyColor == 1) {
                g_nTempCol = (nBoardSize - 1) / 2;
                g_nTempRow = g_nTempCol;
                Coor newCoor = new Coor();
                newCoor.nCol = g_nTempCol;
                newCoor.nRow = g_nTempRow;
                m_lstPre.add(newCoor);
                if (nCurColor == 2)
                    mySearch.SetBoard(g_nTempRow + 1, g_nTempCol + 1, 0);
                else if (nCurColor == 1)
                    mySearch.SetBoard(g_nTempRow + 1, g_nTempCol + 1, 1);
                myQizi[g_nTempRow][g_nTempCol] = nCurColor;
                backQizi(nBoardSize);
                nCurColor = 1;
            }

            if (!bGameOver) {
                myAct.myRL04.setVisibility(View.INVISIBLE);
                myAct.myRL02.setVisibility(View.VISIBLE);
            } else
                ShowTip();

            bClick = true;
            nMsgID = -1;
        }

        myAct.btnFusai.setVisibility(View.INVISIBLE);
        myAct.btnLose.setVisibility(View.VISIBLE);

        postInvalidate();
    }

    /**
     * Shows the text for nMsgID in the tip bar and swaps layout myRL02 for myRL04. Before the game
     * ends it acts only when bMsg is set. After the end, 701 or 702 choose the rematch text by
     * whether the color in the ID is the local one. Otherwise mySearch.FWinner chooses the result
     * text: 0, 1, or any other value for the nowin string.
     */
    public void ShowTip() {
        if (!bGameOver) {
            if (bMsg) {
                if (nMsgID == 1)
                    strMsg = getResources().getString(R.string.nuozi);
                else if (nMsgID == 2)
                    strMsg = getResources().getString(R.string.sikao);
                else if (nMsgID == 3)
                    strMsg = "请稍候,正在为你思考..";
                else if (nMsgID == 13)
                    strMsg = getResources().getString(R.string.qiquan);
                else if (nMsgID == 20)
                    strMsg = getResources().getString(R.string.bunuozi);
                else if (nMsgID == 22)
                    strMsg = getResources().getString(R.string.jiqnyi);
                else if (nMsgID == 30)
                    strMsg = getResources().getString(R.string.suzi);

                // An ID with no case here leaves strMsg holding the last text that was shown.
                myAct.myTxtTip.setText(strMsg);
                myAct.myRL02.setVisibility(View.INVISIBLE);
                myAct.myRL04.setVisibility(View.VISIBLE);
            }
        } else {
            if ((nMsgID == 701) || (nMsgID == 702)) {
                if (myAct.pme.nColor == (nMsgID - 700))
                    strMsg = getResources().getString(R.string.chongsai);
                else
                    strMsg = getResources().getString(R.string.duifanchongsai);
            } else if (mySearch.FWinner == 0)
                strMsg = getResources().getString(R.string.blackwin);
            else if (mySearch.FWinner == 1)
                strMsg = getResources().getString(R.string.whitewin);
            else
                strMsg = getResources().getString(R.string.nowin);

            myAct.myTxtTip.setText(strMsg);
            myAct.myRL02.setVisibility(View.INVISIBLE);
            myAct.myRL04.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies only the active nSize square of myQizi into myBack.
     */
    private void backQizi(int nSize) {
        int x, y;

        for (y = 0; y < nSize; y++)
            for (x = 0; x < nSize; x++)
                myBack[y][x] = myQizi[y][x];
    }

    /**
     * Puts nCurColor at (x, y) in both myQizi and the engine. The engine takes a 1-based row then
     * column and encodes color 2 as 0 and color 1 as 1. Returns false and changes nothing if the
     * cell is taken. Callers add the move to m_lstPre themselves.
     */
    private boolean DownQi(int x, int y) {
        if (myQizi[y][x] == 0) {
            myQizi[y][x] = nCurColor;
            if (nCurColor == 2)
                mySearch.SetBoard(y + 1, x + 1, 0);
            else if (nCurColor == 1)
                mySearch.SetBoard(y + 1, x + 1, 1);
            return true;
        }

        return false;
    }

    /**
     * Asks the engine for a move at strength nSkill and splits the returned linear index into row
     * and column. On size 9, index 40 gives row 4, column 4. The result goes into g_nTempRow and
     * g_nTempCol for run() to use.
     */
    private void GenMove() {
        int nMove;

        nMove = mySearch.GetBestMove(nSkill);
        g_nTempRow = nMove / nBoardSize;
        g_nTempCol = nMove % nBoardSize;
    }

    /**
     * An empty board never counts as over, and the engine is not asked in that case. As soon as
     * any stone is found, the engine decides. The scan always covers the 15 by 15 corner, whatever
     * nBoardSize is.
     */
    private boolean IsGameOver() {
        int cx, cy;

        for (cy = 0; cy < MAXROW; cy++)
            for (cx = 0; cx < MAXCOL; cx++)
                if (myQizi[cy][cx] > 0)
                    return mySearch.IsGameOver();

        return false;
    }

    /**
     * Plays one of the loaded effects by index 0 to 4 (press, click, start, sndVi, sndDe). Nothing
     * plays while sound is off, the game is paused, or the exit dialog is up.
     */
    private void PlaySnd(int nFlag) {
        if (bVol && !bGamePause && !bExitShow) {
            if (nFlag == 0)
                mySound.play(sndPress, fVol, fVol, AudioManager.STREAM_MUSIC,
                        0, 1);
            else if (nFlag == 1)
                mySound.play(sndClick, fVol, fVol, AudioManager.STREAM_MUSIC,
                        0, 1);
            else if (nFlag == 2)
                mySound.play(sndStart, fVol, fVol, AudioManager.STREAM_MUSIC,
                        0, 1);
            else if (nFlag == 3)
                mySound.play(sndVi, fVol, fVol, AudioManager.STREAM_MUSIC, 0, 1);
            else if (nFlag == 4)
                mySound.play(sndDe, fVol, fVol, AudioManager.STREAM_MUSIC, 0, 1);
        }
    }

    /**
     * Puts the cursor on (x, y) if that cell is empty. Otherwise it searches square rings of
     * growing radius around it, out to the largest distance to any edge. Each ring checks the top
     * row, then the bottom row, then the left and right columns without their corners, and the
     * first empty cell on the board wins. It returns false, leaving the cursor where it was, only
     * when the board has no empty cell at all.
     */
    private boolean FindSpace(int x, int y) {
        boolean bFlag = true;
        int i, j, temp, m, n;

        if (myQizi[y][x] != 0) {
            temp = x;
            m = nBoardSize - x - 1;
            if (temp < m)
                temp = m;
            if (temp < y)
                temp = y;
            m = nBoardSize - y - 1;
            if (temp < m)
                temp = m;

            // Example: tapping an occupied (7, 7) while (6, 6) is empty finds (6, 6) at i = 1 on
            // the very first check, the top-left corner of the ring.
            for (i = 1; i < temp + 1; i++) {
                m = y - i;
                for (j = x - i; j < x + i + 1; j++) {
                    if (checkxy(j, m) == 1) {
                        nGcol = j;
                        nGrow = m;
                        return bFlag;
                    }
                }
                m = y + i;
                for (j = x - i; j < x + i + 1; j++) {
                    if (checkxy(j, m) == 1) {
                        nGcol = j;
                        nGrow = m;
                        return bFlag;
                    }
                }
                n = x - i;
                for (j = y - i + 1; j < y + i; j++) {
                    if (checkxy(n, j) == 1) {
                        nGcol = n;
                        nGrow = j;
                        return bFlag;
                    }
                }
                n = x + i;
                for (j = y - i + 1; j < y + i; j++) {
                    if (checkxy(n, j) == 1) {
                        nGcol = n;
                        nGrow = j;
                        return bFlag;
                    }
                }
            }

            bFlag = false;
        } else {
            nGcol = x;
            nGrow = y;
        }

        return bFlag;
    }

    /**
     * Returns -1 off the board, 0 for a stone and 1 for an empty cell. Callers only test for 1, so
     * off-board and occupied cells are both skipped.
     */
    private int checkxy(int xx, int yy) {
        int nFlag;

        nFlag = -1;
        if ((xx >= 0) && (xx <= nBoardSize - 1) && (yy >= 0)
                && (yy <= nBoardSize - 1))
            if (myQizi[yy][xx] == 0)
                nFlag = 1;
            else
                nFlag = 0;
        return nFlag;
    }

    /**
     * Marks the exit dialog as up, which also silences PlaySnd and freezes UpData. It then pauses
     * the music and shows the dialog built in the constructor.
     */
    public void ExitShow() {
        bExitShow = true;

        if (myPlayer != null)
            if (myPlayer.isPlaying())
                myPlayer.pause();
        ExitDlg.show();
    }

    /**
     * While bGamePause is set, UpData stops ticking, taps are ignored, effects are muted and
     * onDraw dims the board.
     */
    public void GamePause() {
        bGamePause = true;

        if (myPlayer != null)
            if (myPlayer.isPlaying())
                myPlayer.pause();
    }

    /**
     * Music restarts here only when the exit dialog is not showing. If it is showing, its cancel
     * button restarts the music instead.
     */
    public void GameResume() {
        bGamePause = false;

        if (myPlayer != null && !bExitShow)
            myPlayer.start();
    }

    /**
     * Body of the 500 ms myTimer loop, which always reschedules itself. While paused or while the
     * exit dialog is up it only retries after 250 ms, so the countdowns and cursor flash stand
     * still. Otherwise it flips the flash frame, runs both countdowns while the game is live,
     * redraws, and waits 500 ms.
     */
    private void UpData(int nFlag) {
        if (bGamePause || bExitShow) {
            myTimer.sleep(250, 0);
            return;
        } else if (bMove) {
            // nSpakFlag alternates between 0 and 1 on each tick, so each frame shows for 500 ms.
            nSpakFlag++;
            nSpakFlag = nSpakFlag % 2;
        }

        if (!bGameOver) {
            if (nYourShenSec > 0)
                nYourShenSec--;
            // Once the opponent's clock hits zero, nReCnt counts the extra ticks. After more than
            // 3, a report (REZI) carrying the count is sent every tick.
            if (nOnTimerFlag == 40) {
                if (nYourShenSec < 1) {
                    if (nReCnt > 3) {
                        GameMsg aMsg = new GameMsg();
                        aMsg.hl = myAct.myHandler;
                        aMsg.str1 = String.valueOf(myAct.nHID);
                        aMsg.str2 = String.valueOf(myAct.nUID);
                        aMsg.str3 = String.valueOf(nReCnt);
                        Message myMsg = Message.obtain();
                        myMsg.arg1 = WebProc.REZI;
                        myMsg.obj = aMsg;
                        WebProc.SendMsg(myMsg, true);
                    }
                    nReCnt++;
                }
            }

            // In state 50, when the local clock reaches zero, DownQiOK runs without placing a
            // stone. The current board is sent and the turn passes on. The state then leaves 50,
            // so this fires only once.
            if (nMyShenSec > 0)
                nMyShenSec--;
            if (nOnTimerFlag == 50) {
                if (nMyShenSec < 1)
                    DownQiOK();
            }
        }

        postInvalidate();
        myTimer.sleep(500, 0);
    }

    /**
     * Takes the opponent's ID as whichever of nBID and nWID is not the local nUID and requests its
     * USERINFO. It then enters state 20, whose poll waits for both player records before starting
     * the game.
     */
    public void GetOthUserInfo() {
        if (myAct.nUID == myAct.nBID)
            myAct.nOID = myAct.nWID;
        else
            myAct.nOID = myAct.nBID;

        GameMsg aMsg = new GameMsg();
        aMsg.hl = myAct.myHandler;
        aMsg.str1 = String.valueOf(myAct.nOID);
        Message myMsg = Message.obtain();
        myMsg.arg1 = WebProc.USERINFO;
        myMsg.obj = aMsg;
        WebProc.SendMsg(myMsg, false);

        myAct.nMode = 20;
        nOnTimerFlag = 20;
        onTimer.sleep(500, 0);
    }

    /**
     * Requests USERINFO for the opponent and then for the local player, so both records refresh
     * after a game.
     */
    private void Get2UserInfo() {
        GameMsg aMsg = new GameMsg();
        aMsg.hl = myAct.myHandler;
        aMsg.str1 = String.valueOf(myAct.nOID);
        Message myMsg = Message.obtain();
        myMsg.arg1 = WebProc.USERINFO;
        myMsg.obj = aMsg;
        WebProc.SendMsg(myMsg, false);

        aMsg = new GameMsg();
        aMsg.hl = myAct.myHandler;
        aMsg.str1 = String.valueOf(myAct.nUID);
        myMsg = Message.obtain();
        myMsg.arg1 = WebProc.USERINFO;
        myMsg.obj = aMsg;
        WebProc.SendMsg(myMsg, false);
    }

    /**
     * The player whose ID matches nBID, read from the reply's black field, gets color 2 and the
     * other gets 1. State 30 is passed into NewGame, which forces size 15 and moves straight on to
     * state 40 or 50 depending on color.
     */
    private void OnlineGameStart() {
        if (myAct.nBID == myAct.nUID) {
            myAct.pme.nColor = 2;
            myAct.pot.nColor = 1;
        } else {
            myAct.pme.nColor = 1;
            myAct.pot.nColor = 2;
        }

        PlaySnd(2);
        nOnTimerFlag = 30;
        // Turns on the player panels and countdown bars drawn in onDraw.
        bEnShowID = true;
        myAct.myRL01.setVisibility(View.INVISIBLE);
        myAct.myRL03.setVisibility(View.VISIBLE);
        NewGame(nOnTimerFlag);

        postInvalidate();
    }

    /**
     * Sends the local move as the whole 15 by 15 board string from UpQi. str2 carries a code: 33
     * once the game is over, otherwise 4 for color 2 and 6 for color 1.
     */
    private void LuoZiMsg() {
        GameMsg aMsg = new GameMsg();
        aMsg.hl = myAct.myHandler;
        aMsg.str1 = String.valueOf(myAct.nHID);
        if (bGameOver)
            aMsg.str2 = String.valueOf(33);
        else {
            if (myAct.pme.nColor == 2)
                aMsg.str2 = String.valueOf(4);
            else
                aMsg.str2 = String.valueOf(6);
        }
        aMsg.str3 = UpQi(MAXCOL, MAXROW);

        Message myMsg = Message.obtain();
        myMsg.arg1 = WebProc.LUOZI;
        myMsg.obj = aMsg;
        WebProc.SendMsg(myMsg, false);
    }

    /**
     * Finishes a local move that is already in myQizi. It saves myBack, checks for the end of the
     * game and plays its sound, sends the board when online, toggles nCurColor and locks taps. If
     * the game continues, it hands the turn over: to polling in state 40 online, or to a
     * background engine search offline.
     */
    private void DownQiOK() {
        backQizi(nBoardSize);
        bGameOver = IsGameOver();
        GameOverSnd();
        if (nOnTimerFlag > 10)
            LuoZiMsg();

        if (nCurColor == 1)
            nCurColor = 2;
        else
            nCurColor = 1;
        bMove = false;
        myAct.myRL02.setVisibility(View.INVISIBLE);
        bClick = false;

        if (!bGameOver) {
            nMsgID = 2;
            bMsg = true;
            ShowTip();
            if (nOnTimerFlag > 10) {
                nYourShenSec = MAXSEC;
                nReCnt = 0;
                nOnTimerFlag = 40;
                onTimer.sleep(1000, 0);
            } else {
                // g_bThreadRun is set before the thread starts, so taps are blocked from the first
                // moment. run() clears it when it finishes.
                g_bThreadRun = true;
                postInvalidate();
                g_nThreadID = 1;
                (new Thread(this)).start();
            }
        } else {
            // Online game end: the state moves to 80, a game-end notice (YINQI) is sent and both
            // players' info is refreshed.
            if (nOnTimerFlag > 10) {
                nOnTimerFlag = 80;
                myAct.btnFusai.setVisibility(View.VISIBLE);
                myAct.btnLose.setVisibility(View.INVISIBLE);
                GameMsg aMsg = new GameMsg();
                aMsg.hl = myAct.myHandler;
                aMsg.str1 = String.valueOf(myAct.nHID);
                aMsg.str2 = String.valueOf(myAct.nUID);
                Message myMsg = Message.obtain();
                myMsg.arg1 = WebProc.YINQI;
                myMsg.obj = aMsg;
                WebProc.SendMsg(myMsg, false);
                onTimer.sleep(1000, 0);

                Get2UserInfo();
            }
            ShowTip();
        }
    }

    /**
     * Handles the server's answer to a RENEW poll, and only in states 70 and 80. A value of 1 or 2
     * shows the rematch tip for that color. Any other value with a non-null JSON reply is treated
     * as a new pairing and restarts setup through OnlineOK. The parameter hides the field nReFlag,
     * so the field is not touched here.
     */
    public void myOthReNew(int nReFlag, JSONObject jsonRet) {
        if ((nOnTimerFlag == 70) || (nOnTimerFlag == 80)) {
            if ((nReFlag == 1) || (nReFlag == 2)) {
                nMsgID = 700 + nReFlag;
                ShowTip();
            } else if (jsonRet != null)
                OnlineOK(jsonRet);
        }
    }

    /**
     * Shows the network error dialog only once and sets state 0. The next UpData2 tick then
     * returns without rescheduling, which ends the poll. Because the state is already 0, the
     * myExit run by the OK button sends no EXIT message.
     */
    public void myOthNetErr() {
        if (!bShowExitDlg) {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.duifangnet).setTitle(R.string.app_name)
                    .setCancelable(false).setPositiveButton(R.string.btnok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    myExit();
                                    dialog.cancel();
                                }
                            });
            alertDialog = builder.create();
            alertDialog.show();
            bShowExitDlg = true;
            nOnTimerFlag = 0;
        }
    }

    /**
     * If the game was still live, the local player is made the winner: FWinner is set to the
     * engine side of the local color, 0 for color 2 and 1 for color 1. The dialog block then sets
     * state 0, so the 1 s tick queued for state 80 finds the loop stopped.
     */
    public void myOthExit() {
        if (!bGameOver) {
            if (myAct.pme.nColor == 2)
                mySearch.FWinner = 0;
            else
                mySearch.FWinner = 1;
            bGameOver = true;
            nOnTimerFlag = 80;
            onTimer.sleep(1000, 0);
            GameOverSnd();
            if (nCurColor == 1)
                nCurColor = 2;
            else
                nCurColor = 1;
            ShowTip();
            bClick = true;
            postInvalidate();
        }

        if (!bShowExitDlg) {
            AlertDialog alertDialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.duifangexit).setTitle(
                    R.string.app_name).setCancelable(false).setPositiveButton(
                    R.string.btnok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            myExit();
                            dialog.cancel();
                        }
                    });
            alertDialog = builder.create();
            alertDialog.show();
            bShowExitDlg = true;
            nOnTimerFlag = 0;
        }
    }

    /**
     * Handles a win the same way as myOthExit but stays in state 80, polling for a rematch. Its
     * notice dialog is shown on every call, with no once-only guard.
     */
    public void myOthRenshu() {
        if (!bGameOver) {
            if (myAct.pme.nColor == 2)
                mySearch.FWinner = 0;
            else
                mySearch.FWinner = 1;
            bGameOver = true;
            nOnTimerFlag = 80;
            onTimer.sleep(1000, 0);
            GameOverSnd();
            if (nCurColor == 1)
                nCurColor = 2;
            else
                nCurColor = 1;
            ShowTip();
            bClick = true;
            postInvalidate();
        }

        myAct.btnFusai.setVisibility(View.VISIBLE);
        myAct.btnLose.setVisibility(View.INVISIBLE);

        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.duifangrenshu).setTitle(R.string.app_name)
                .setCancelable(false).setPositiveButton(R.string.btnok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes out the top-left cx by cy cells row by row, one digit per cell, with both sizes
     * capped at 19. For 15 by 15 the result has 225 characters. Every cell value must be a single
     * digit for UpQi2 to read it back.
     */
    private String UpQi(int cx, int cy) {
        String strTemp = "";
        int x, y;

        if (cx > 19)
            cx = 19;
        if (cy > 19)
            cy = 19;
        for (y = 0; y < cy; y++)
            for (x = 0; x < cx; x++)
                strTemp = strTemp + String.valueOf(myQizi[y][x]);

        return strTemp;
    }

    /**
     * Reads one character per cell into myQizi, in the same row-major order UpQi writes. strQi
     * must be non-empty and all digits, because substring and Integer.valueOf throw otherwise.
     * Once only one character is left, it is reused for all remaining cells.
     */
    private void UpQi2(int cx, int cy, String strQi) {
        int x, y;

        if (cx > 19)
            cx = 19;
        if (cy > 19)
            cy = 19;
        for (y = 0; y < cy; y++) {
            for (x = 0; x < cx; x++) {
                myQizi[y][x] = Integer.valueOf(strQi.substring(0, 1));
                if (strQi.length() > 1)
                    strQi = strQi.substring(1);
            }
        }

        // record the cell that changed against the saved board as the new move
        for (y = 0; y < cy; y++) {
            for (x = 0; x < cx; x++) {
                if (myQizi[y][x] == myBack[y][x])
                    continue;
                Coor newCoor = new Coor();
                newCoor.nCol = x;
                newCoor.nRow = y;
                m_lstPre.add(newCoor);
                if (myQizi[y][x] == 2)
                    mySearch.SetBoard(y + 1, x + 1, 0);
                else if (myQizi[y][x] == 1)
                    mySearch.SetBoard(y + 1, x + 1, 1);
                // break leaves only the inner loop, so at most one changed cell per row is
                // recorded and passed to the engine.
                break;
            }
        }
    }

    /**
     * Handles the reply to a QUZI poll. When ret.status is 3 and the local color is 2, or 5 and
     * the local color is 1, LuoZiMsg sends the current board again. These are the same numbers the
     * poll sends as str3 for each color. A non-numeric status throws NumberFormatException, which
     * this catch does not handle.
     */
    public void myReLuoZi(JSONObject jsonRet) {
        try {
            JSONObject jsonObj = jsonRet.getJSONObject("ret");
            int nMod = Integer.valueOf(jsonObj.getString("status"));
            if ((nMod == 3) && (myAct.pme.nColor == 2))
                LuoZiMsg();
            if ((nMod == 5) && (myAct.pme.nColor == 1))
                LuoZiMsg();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the black and white player IDs from the reply's ret object as decimal strings and
     * continues match setup in GetOthUserInfo. On a JSON error the state stays as it was.
     */
    public void OnlineOK(JSONObject jsonRet) {
        try {
            JSONObject jsonObj = jsonRet.getJSONObject("ret");
            myAct.nBID = Integer.valueOf(jsonObj.getString("black"));
            myAct.nWID = Integer.valueOf(jsonObj.getString("white"));

            GetOthUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One tick of the online poll driven by onTimer. It acts on nOnTimerFlag and reschedules only
     * in the states it handles. States 0, 30 and 50 do nothing, so the loop idles until some call
     * sets a new state and calls onTimer.sleep again. State 20 checks twice a second until both
     * player records exist, then starts the game.
     */
    private void UpData2(int nFlag) {
        GameMsg aMsg;
        Message myMsg;

        // State 10: ask for a match (WAITFOR) every 2 s.
        if (nOnTimerFlag == 0)
            return;
        else if (nOnTimerFlag == 10) {
            aMsg = new GameMsg();
            aMsg.hl = myAct.myHandler;
            aMsg.str1 = String.valueOf(myAct.nHID);
            aMsg.str2 = String.valueOf(myAct.nUID);
            myMsg = Message.obtain();
            myMsg.arg1 = WebProc.WAITFOR;
            myMsg.obj = aMsg;
            WebProc.SendMsg(myMsg, true);
            onTimer.sleep(2000, 0);
        } else if (nOnTimerFlag == 20) {
            if ((myAct.pme == null) || (myAct.pot == null)) {
                onTimer.sleep(500, 0);
                return;
            }

            OnlineGameStart();
        } else if (nOnTimerFlag == 40) {
            // State 40 sends QUZI every second while the opponent is to move. The codes in str2
            // and str3 depend on the local color.
            aMsg = new GameMsg();
            aMsg.hl = myAct.myHandler;
            aMsg.str1 = String.valueOf(myAct.nHID);
            if (myAct.pme.nColor == 2) {
                aMsg.str2 = String.valueOf(6);
                aMsg.str3 = String.valueOf(3);
            } else {
                aMsg.str2 = String.valueOf(4);
                aMsg.str3 = String.valueOf(5);
            }
            myMsg = Message.obtain();
            myMsg.arg1 = WebProc.QUZI;
            myMsg.obj = aMsg;
            WebProc.SendMsg(myMsg, true);
            onTimer.sleep(1000, 0);
        } else if ((nOnTimerFlag == 70) || (nOnTimerFlag == 80)) {
            // States 70 and 80 send RENEW every second with nReFlag, which stays 0 until the local
            // player asks for a rematch.
            aMsg = new GameMsg();
            aMsg.hl = myAct.myHandler;
            aMsg.str1 = String.valueOf(myAct.nHID);
            aMsg.str2 = String.valueOf(nReFlag);
            myMsg = Message.obtain();
            myMsg.arg1 = WebProc.RENEW;
            myMsg.obj = aMsg;
            WebProc.SendMsg(myMsg, true);
            onTimer.sleep(1000, 0);
        }
    }

    /**
     * Applies the opponent's move. nCmd 13 is treated as the opponent resigning and goes through
     * myOthRenshu. Any other value loads the board string, records the new stone and checks for
     * the end. If the game goes on, the turn passes to the local player in state 50 with a fresh
     * 40-tick clock and taps enabled. Once the game is over, calls are ignored.
     */
    public void myQuZi(int nCmd, String strQi) {
        if (!bGameOver) {
            if (nCmd != 13) {
                UpQi2(MAXCOL, MAXROW, strQi);
                PlaySnd(1);
                bMsg = false;
                nMsgID = 0;
                bGameOver = IsGameOver();
                if (bGameOver) {
                    // A game ended by the opponent's move enters state 70 and starts polling for a
                    // rematch.
                    nOnTimerFlag = 70;
                    myAct.btnFusai.setVisibility(View.VISIBLE);
                    myAct.btnLose.setVisibility(View.INVISIBLE);
                    onTimer.sleep(1000, 0);
                }
            } else
                myOthRenshu();

            GameOverSnd();
            if (nCurColor == 1)
                nCurColor = 2;
            else
                nCurColor = 1;
            if (!bGameOver) {
                myAct.myRL04.setVisibility(View.INVISIBLE);
                myAct.myRL02.setVisibility(View.VISIBLE);
                nOnTimerFlag = 50;
                nMyShenSec = 40;
                onTimer.sleep(1000, 0);
            } else
                ShowTip();

            bClick = true;
            postInvalidate();
        }
    }

    /**
     * Resignation. Online, it tells the server (RENSHU) and moves to state 70 to poll for a
     * rematch. The winner becomes the other color.
     */
    private void RenShu() {
        GameMsg aMsg;
        Message myMsg;

        if (nOnTimerFlag > 10) {
            aMsg = new GameMsg();
            aMsg.hl = myAct.myHandler;
            aMsg.str1 = String.valueOf(myAct.nHID);
            aMsg.str2 = String.valueOf(myAct.nUID);
            myMsg = Message.obtain();
            myMsg.arg1 = WebProc.RENSHU;
            myMsg.obj = aMsg;
            WebProc.SendMsg(myMsg, false);
            myAct.btnFusai.setVisibility(View.VISIBLE);
            myAct.btnLose.setVisibility(View.INVISIBLE);
            nOnTimerFlag = 70;
            onTimer.sleep(1000, 0);
        }

        if (!bGameOver) {
            bGameOver = true;
            // The winner is the engine side of the other color. For example, a local color of 2
            // gives FWinner 1.
            if (nOnTimerFlag > 10) {
                if (myAct.pme.nColor == 2)
                    mySearch.FWinner = 1;
                else
                    mySearch.FWinner = 0;
            } else {
                if (nMyColor == 2)
                    mySearch.FWinner = 1;
                else
                    mySearch.FWinner = 0;
            }

            GameOverSnd();
            ShowTip();
        }

        // Both player records are requested after every resignation, including offline games.
        Get2UserInfo();
    }

    /**
     * Hint. On an empty engine board the cursor simply goes to the center, (n + 1)/2 - 1, which is
     * 7 on size 15. Otherwise the engine searches on a background thread with g_nThreadID 2, which
     * moves the cursor but places no stone.
     */
    private void HelpMove() {
        if (mySearch.FCurMove == 0) {
            nGcol = (nBoardSize + 1) / 2 - 1;
            nGrow = nGcol;
            nSpakFlag = 1;

            bMove = true;
            bMsg = false;
            nMsgID = 0;
        } else {
            nMsgID = 3;
            bMsg = true;
            ShowTip();
            g_bThreadRun = true;
            postInvalidate();
            g_nThreadID = 2;
            (new Thread(this)).start();
        }
    }

    /**
     * Takes back the last two moves, the engine's reply and the player's own. Each cell is cleared
     * in myQizi and in the engine, using value 2. nCurColor does not change, because removing two
     * moves keeps the turn with the same player. With fewer than two recorded moves nothing
     * happens; with three moves, one remains.
     */
    private void UndoQi() {
        if (!bGameOver) {
            Coor newCoor;
            int nSize = m_lstPre.size();
            if (nSize < 2)
                return;
            newCoor = m_lstPre.get(nSize - 1);
            myQizi[newCoor.nRow][newCoor.nCol] = 0;
            mySearch.SetBoard(newCoor.nRow + 1, newCoor.nCol + 1, 2);
            m_lstPre.remove(nSize - 1);

            nSize = m_lstPre.size();
            if (nSize == 0)
                postInvalidate();
            else {
                newCoor = m_lstPre.get(nSize - 1);
                myQizi[newCoor.nRow][newCoor.nCol] = 0;
                mySearch.SetBoard(newCoor.nRow + 1, newCoor.nCol + 1, 2);
                m_lstPre.remove(nSize - 1);
            }
        }
    }

    /**
     * Once the game is over, plays effect 3 if the winner's engine side matches the local color
     * (color 2 with FWinner 0, color 1 with FWinner 1) and effect 4 otherwise. Online it compares
     * pme.nColor; offline it compares nMyColor.
     */
    private void GameOverSnd() {
        if (bGameOver) {
            if (nOnTimerFlag > 10) {
                if (((myAct.pme.nColor == 2) && (mySearch.FWinner == 0))
                        || ((myAct.pme.nColor == 1) && (mySearch.FWinner == 1)))
                    PlaySnd(3);
                else
                    PlaySnd(4);
            } else {
                if (((nMyColor == 2) && (mySearch.FWinner == 0))
                        || ((nMyColor == 1) && (mySearch.FWinner == 1)))
                    PlaySnd(3);
                else
                    PlaySnd(4);
            }
        }
    }

    /**
     * Dispatches button presses from the activity. nCmd 1 is the menu (new game, resign, hint,
     * undo, exit), nCmd 2 moves the cursor or places the stone, and nCmd 3 covers online actions
     * (rematch, resign, exit, player info). Nothing happens unless a cursor is shown or bMenu is
     * set, and the return value is always true.
     */
    public boolean BtnClick(int nCmd, int cmd2) {
        boolean bFlag = true;

        if (!bMove && !bMenu)
            return bFlag;

        if (nCmd == 3) {
            if (cmd2 == 1) {
                // A rematch request stores the local color in nReFlag, which the RENEW poll in
                // states 70 and 80 then sends. It also shows tip 700 plus that color.
                nReFlag = myAct.pme.nColor;
                nMsgID = 700 + nReFlag;
                ShowTip();
            } else if (cmd2 == 2) {
                if (!bGameOver) {
                    AlertDialog alertDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.dlgrensh).setTitle(
                            R.string.app_name).setCancelable(true)
                            .setPositiveButton(R.string.btnrensh,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            RenShu();
                                        }
                                    }).setNegativeButton(R.string.btncancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            } else if (cmd2 == 3)
                ExitShow();
            else if (cmd2 == 4) {
                // The info menu dialog is built on first use and kept for later. Its two buttons
                // open the records of pot (1) and pme (2).
                if (menudlg == null) {
                    menudlg = new Dialog(getContext(), R.style.dialog);
                    menudlg.setContentView(R.layout.dlgmenu);
                    ((Button) menudlg.findViewById(R.id.btnmenu1))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    menudlg.dismiss();
                                    ShowDetail(1);
                                }
                            });
                    ((Button) menudlg.findViewById(R.id.btnmenu2))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    menudlg.dismiss();
                                    ShowDetail(2);
                                }
                            });
                }
                menudlg.show();
            }
        } else if (nCmd == 2) {
            // Cursor moves skip occupied cells and stop on the next empty one in that direction,
            // or stay put if there is none. cmd2 1 and 2 change the row; 4 and 5 change the
            // column.
            if (cmd2 == 1) {
                for (int i = nGrow - 1; i > -1; i--) {
                    if (checkxy(nGcol, i) == 1) {
                        nGrow = i;
                        postInvalidate();
                        break;
                    }
                }
            } else if (cmd2 == 2) {
                for (int i = nGrow + 1; i < nBoardSize; i++) {
                    if (checkxy(nGcol, i) == 1) {
                        nGrow = i;
                        postInvalidate();
                        break;
                    }
                }
            } else if (cmd2 == 3) {
                // Place. A free cell is added to m_lstPre and finished by DownQiOK. A taken cell
                // shows tip 20, which the next tap dismisses.
                if (DownQi(nGcol, nGrow)) {
                    Coor newCoor = new Coor();
                    newCoor.nCol = nGcol;
                    newCoor.nRow = nGrow;
                    m_lstPre.add(newCoor);
                    DownQiOK();
                } else {
                    nMsgID = 20;
                    myAct.myRL02.setVisibility(View.INVISIBLE);
                    bMsg = true;
                    ShowTip();
                    postInvalidate();
                }
            }

            if (cmd2 == 4) {
                for (int i = nGcol - 1; i > -1; i--) {
                    if (checkxy(i, nGrow) == 1) {
                        nGcol = i;
                        postInvalidate();
                        break;
                    }
                }
            } else if (cmd2 == 5) {
                for (int i = nGcol + 1; i < nBoardSize; i++) {
                    if (checkxy(i, nGrow) == 1) {
                        nGcol = i;
                        postInvalidate();
                        break;
                    }
                }
            }
        } else if (nCmd == 1) {
            // Menu actions also work after the game has ended. Online, new game shows a notice
            // while the game is live and does nothing afterwards, while hint and undo always show
            // a notice.
            if (bMenu || bGameOver) {
                if (cmd2 == 1) {
                    if (nOnTimerFlag > 10) {
                        if (!bGameOver) {
                            AlertDialog alertDialog;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.dlgnew).setTitle(
                                    R.string.app_name).setCancelable(false)
                                    .setPositiveButton(R.string.btnok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            alertDialog = builder.create();
                            alertDialog.show();
                        }
                    } else
                        ShowNewSet();
                } else if (cmd2 == 2) {
                    if (!bGameOver) {
                        AlertDialog alertDialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.dlgrensh).setTitle(
                                R.string.app_name).setCancelable(true)
                                .setPositiveButton(R.string.btnrensh,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                RenShu();
                                            }
                                        }).setNegativeButton(R.string.btncancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else if (cmd2 == 3) {
                    if (nOnTimerFlag > 10) {
                        AlertDialog alertDialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.dlghelp).setTitle(
                                R.string.app_name).setCancelable(false)
                                .setPositiveButton(R.string.btnok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        alertDialog = builder.create();
                        alertDialog.show();
                    } else if (!bGameOver)
                        HelpMove();
                } else if (cmd2 == 4) {
                    if (nOnTimerFlag > 10) {
                        AlertDialog alertDialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.dlgundo).setTitle(
                                R.string.app_name).setCancelable(false)
                                .setPositiveButton(R.string.btnok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // The press sound plays even after the game has ended, when UndoQi itself
                        // is skipped.
                        PlaySnd(0);
                        if (!bGameOver)
                            UndoQi();
                    }
                } else if (cmd2 == 5)
                    ExitShow();
            }
        }

        return bFlag;
    }

    /**
     * Builds a new score dialog for pot (menu 1) or pme (any other value). Win ratios are whole
     * percentages, shown as 0% when no games were played. For example, 7 wins out of 9 games shows
     * 700/9 = 77%.
     */
    private void ShowDetail(int nMenuID) {
        int nTemp, nTemp2;
        GoPlayer aplayer;

        dlgScore = new Dialog(getContext());
        dlgScore.setContentView(R.layout.dlgscore);
        if (nMenuID == 1) {
            dlgScore.setTitle(R.string.dlgmenu1);
            aplayer = myAct.pot;
        } else {
            dlgScore.setTitle(R.string.dlgmenu2);
            aplayer = myAct.pme;
        }

        ((TextView) dlgScore.findViewById(R.id.sctxtDevice))
                .setText(aplayer.strDevice);
        ((TextView) dlgScore.findViewById(R.id.sctxtRank)).setText(String
                .valueOf(aplayer.nPaiMin));
        ((TextView) dlgScore.findViewById(R.id.sctxtDenji))
                .setText(aplayer.strlevel);
        ((TextView) dlgScore.findViewById(R.id.sctxtScore)).setText(String
                .valueOf(aplayer.nScore));
        nTemp = aplayer.nBlack + aplayer.nWhite;
        nTemp2 = aplayer.nBlackWin + aplayer.nWhiteWin;
        int nRatio = 0;
        if (nTemp > 0)
            nRatio = nTemp2 * 100 / nTemp;
        ((TextView) dlgScore.findViewById(R.id.sctxtTotal)).setText(String
                .valueOf(nTemp) + "  ");
        ((TextView) dlgScore.findViewById(R.id.sctxtWin)).setText(String
                .valueOf(nTemp2) + "  ");
        ((TextView) dlgScore.findViewById(R.id.sctxtRatio)).setText(String
                .valueOf(nRatio) + "%");

        ((TextView) dlgScore.findViewById(R.id.sctxtTotalW)).setText(String
                .valueOf(aplayer.nWhite) + "  ");
        ((TextView) dlgScore.findViewById(R.id.sctxtWinW)).setText(String
                .valueOf(aplayer.nWhiteWin) + "  ");
        TextView docTemp = (TextView) dlgScore.findViewById(R.id.sctxtRatioW);
        if (aplayer.nWhite > 0) docTemp.setText(String.valueOf(aplayer.nWhiteWin * 100 / aplayer.nWhite) + "%");
        else
            docTemp.setText("0%");

        ((TextView) dlgScore.findViewById(R.id.sctxtTotalB)).setText(String
                .valueOf(aplayer.nBlack) + "  ");
        ((TextView) dlgScore.findViewById(R.id.sctxtWinB)).setText(String
                .valueOf(aplayer.nBlackWin) + "  ");
        docTemp = (TextView) dlgScore.findViewById(R.id.sctxtRatioB);
        if (aplayer.nBlack > 0) docTemp.setText(String.valueOf(aplayer.nBlackWin * 100 / aplayer.nBlack) + "%");
        else
            docTemp.setText("0%");

        ((Button) dlgScore.findViewById(R.id.btnscok))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dlgScore.dismiss();
                    }
                });
        dlgScore.show();
    }

    /**
     * Settings dialog for an offline game. Spinner positions are board size minus 6 and skill
     * minus 2, so size 9 selects position 3. OK reads the positions back the same way, saves
     * through myAct.SavePara and starts NewGame(0).
     */
    private void ShowNewSet() {
        if (myNewSetDlg != null)
            myNewSetDlg = null;
        myNewSetDlg = new Dialog(getContext());
        myNewSetDlg.setContentView(R.layout.dlg);
        myNewSetDlg.setTitle(getResources().getString(R.string.app_name));

        RadioButton bdj0 = (RadioButton) myNewSetDlg.findViewById(R.id.dj0);
        RadioButton bdj1 = (RadioButton) myNewSetDlg.findViewById(R.id.dj1);
        if (nMyColor == 1)
            bdj0.setChecked(true);
        else
            bdj1.setChecked(true);

        Spinner spinner2 = (Spinner) myNewSetDlg.findViewById(R.id.spinner2);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                getContext(), R.array.grd, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);
        spinner2.setSelection(nBoardSize - 6);

        Spinner spinner3 = (Spinner) myNewSetDlg.findViewById(R.id.spinner3);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
                getContext(), R.array.zipic, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter3);
        spinner3.setSelection(nSkill - 2);

        CheckBox cbox2 = (CheckBox) myNewSetDlg.findViewById(R.id.chkLzsteps);
        cbox2.setChecked(bLzsteps);

        ((Button) myNewSetDlg.findViewById(R.id.btnok))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (((RadioButton) myNewSetDlg.findViewById(R.id.dj0)).isChecked())
                            nMyColor = 1;
                        else
                            nMyColor = 2;

                        Spinner spinner2 = (Spinner) myNewSetDlg.findViewById(R.id.spinner2);
                        nBoardSize = spinner2.getSelectedItemPosition() + 6;
                        Spinner spinner3 = (Spinner) myNewSetDlg.findViewById(R.id.spinner3);
                        nSkill = spinner3.getSelectedItemPosition() + 2;

                        CheckBox cbox2 = (CheckBox) myNewSetDlg.findViewById(R.id.chkLzsteps);
                        bLzsteps = cbox2.isChecked();

                        myAct.SavePara();

                        myNewSetDlg.cancel();

                        NewGame(0);

                        postInvalidate();
                    }
                });
        ((Button) myNewSetDlg.findViewById(R.id.btncancel))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myNewSetDlg.cancel();
                    }
                });

        myNewSetDlg.show();
    }

    /**
     * Draws in layers: the cached board, the stones, the last-move marker, optional move numbers,
     * the flashing cursor stone, the online player panels with the active countdown bar, and a
     * dark overlay while paused.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int nTemp, nTemp2;
        String strTemp;
        Rect rst;
        int cnt;

        if (bLoad)
            return;

        canvas.drawBitmap(bitBoard, 0, 0, null);

        for (cnt = 0; cnt < nBoardSize; cnt++)
            for (nTemp2 = 0; nTemp2 < nBoardSize; nTemp2++)
                if (myQizi[cnt][nTemp2] == 1)
                    myDrawQi(nTemp2, cnt, true, canvas);
                else if (myQizi[cnt][nTemp2] == 2)
                    myDrawQi(nTemp2, cnt, false, canvas);

        // The marker sits on the last entry of m_lstPre, so after UndoQi it moves back to
        // whichever move is now last.
        if (!m_lstPre.isEmpty()) {
            Coor newCoor = m_lstPre.get(m_lstPre.size() - 1);
            nTemp = nKLeft + nKWidth * newCoor.nCol - nQiWidth2;
            nTemp2 = nKTop + nKWidth * newCoor.nRow - nQiWidth2;
            canvas.drawBitmap(bitBiao, nTemp, nTemp2, null);
        }

        // Move numbers are white for odd counts and black for even ones. Because nCurColor starts
        // at 2, odd moves are color-2 stones drawn with bitBlack, so the number contrasts with its
        // stone.
        if (bLzsteps) {
            cnt = 0;
            for (Coor newCoor : m_lstPre) {
                cnt = cnt + 1;
                Paint tpaint = new Paint();
                FontMetrics fm = tpaint.getFontMetrics();
                strTemp = String.valueOf(cnt);
                float fontHeight = fm.bottom - fm.top;
                tpaint.setTextAlign(Paint.Align.CENTER);
                tpaint.setTextSize(16 * nScreenH / 800);
                tpaint.setAntiAlias(true);
                tpaint.setARGB(255, 255, 255, 255);
                if (cnt % 2 == 1)
                    tpaint.setColor(Color.WHITE);
                else
                    tpaint.setColor(Color.BLACK);
                tpaint.setFakeBoldText(true); // true为粗体，false为非粗体
                nTemp2 = nKLeft + nKWidth * newCoor.nCol;
                canvas.drawText(strTemp, nTemp2, nKTop + nKWidth * newCoor.nRow
                        + fontHeight / 2.0f, tpaint);
            }
        }

        // The cursor stone is drawn in the color to move, with one bitSpak frame over it.
        if (bMove) {
            if (nCurColor == 1) {
                myDrawQi(nGcol, nGrow, true, canvas);
            } else {
                myDrawQi(nGcol, nGrow, false, canvas);
            }
            nTemp = nKLeft + nKWidth * nGcol - nQiWidth2;
            nTemp2 = nKTop + nKWidth * nGrow - nQiWidth2;
            canvas.drawBitmap(bitSpak[nSpakFlag], nTemp, nTemp2, null);
        }

        // The panel stone icons are scaled from the stone bitmaps into the panel rectangles. The
        // opponent's color is read from pot.nColor.
        if (bEnShowID) {
            rst = new Rect(0, 0, bitBlack.getWidth(), bitBlack.getHeight());
            if (myAct.pot.nColor == 1) {
                canvas.drawBitmap(bitWhite, rst, rstOth, null);
                canvas.drawBitmap(bitBlack, rst, rstPme, null);
            } else {
                canvas.drawBitmap(bitBlack, rst, rstOth, null);
                canvas.drawBitmap(bitWhite, rst, rstPme, null);
            }
            canvas.drawText(myAct.pot.strDevice + " : " + myAct.pot.strlevel,
                    rstOth.right, rstOth.bottom, idPaint);
            canvas
                    .drawText(myAct.pme.strDevice + " : " + myAct.pme.strlevel,
                            rstPme.right, rstPme.top + idPaint.getTextSize(),
                            idPaint);

            // Only the active side's bar is drawn, and it shrinks toward its right end. With
            // progOth 240 px wide and nYourShenSec at 25 of 50, the left edge is 480 - 240*25/50 =
            // 360. The local bar uses 40 as its full value, matching nMyShenSec.
            if ((nOnTimerFlag == 40) && (nYourShenSec > 0)) {
                rstTemp.top = progOth.top;
                rstTemp.bottom = progOth.bottom;
                rstTemp.right = progOth.right;
                rstTemp.left = progOth.right - (progOth.width() * nYourShenSec)
                        / MAXSEC;
                canvas.drawRect(rstTemp, idPaint);
            } else if ((nOnTimerFlag == 50) && (nMyShenSec > 0)) {
                rstTemp.top = progPme.top;
                rstTemp.bottom = progPme.bottom;
                rstTemp.right = progPme.right;
                rstTemp.left = progPme.right - (progPme.width() * nMyShenSec)
                        / 40;
                canvas.drawRect(rstTemp, idPaint);
            }
        }

        if (bGamePause)
            canvas.drawARGB(192, 0, 0, 0);
    }

    /**
     * Does all size-dependent setup exactly once, guarded by bLoad. Later size changes are
     * ignored, so the geometry keeps the first size. If the activity is in mode 10, it starts the
     * online poll in state 10 after 500 ms, before the first NewGame.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (bLoad) {
            nScreenW = w;
            nScreenH = h;
            LoadPic();
            LoadMusic();
            if (myAct.nMode == 10) {
                nOnTimerFlag = 10;
                onTimer.sleep(500, nOnTimerFlag);
            }
            NewGame(0);
            bLoad = false;
        }
    }

    /**
     * Acts only on ACTION_UP, and not while paused or while the engine thread runs; every event is
     * consumed. When no tip above 10 is showing, a tap selects a cell; otherwise it dismisses the
     * tip.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() != MotionEvent.ACTION_UP) || bGamePause
                || g_bThreadRun)
            return true;

        int nX = (int) event.getX();
        int nY = (int) event.getY();
        boolean bFlag = false;

        if (nMsgID <= 10) {
            if ((bMove || bMenu) && !bGameOver && bClick) {
                // Each crossing owns an nKWidth square centered on it. At 480 by 800 on size 15,
                // rows start at 174 - 16 = 158, so y = 200 falls in row 1, which spans 190 to 222.
                rstTemp.top = nKTop - nKWidth / 2;
                for (int r = 0; r < nBoardSize; r++) {
                    rstTemp.bottom = rstTemp.top + nKWidth;
                    rstTemp.left = nKLeft - nKWidth / 2;
                    for (int c = 0; c < nBoardSize; c++) {
                        rstTemp.right = rstTemp.left + nKWidth;

                        if (rstTemp.contains(nX, nY)) {
                            PlaySnd(1);
                            // Tapping an occupied cell moves the cursor to the nearest empty one.
                            // The stone itself is placed later, by the place button.
                            if (FindSpace(c, r)) {
                                bMsg = false;
                                nMsgID = 0;
                                nSpakFlag = 1;
                                bMove = true;
                                myAct.myRL02.setVisibility(View.VISIBLE);
                                myAct.myRL04.setVisibility(View.INVISIBLE);
                                postInvalidate();
                            }
                            bFlag = true;
                            break;
                        }
                        rstTemp.left += nKWidth;
                    }
                    if (bFlag)
                        break;
                    rstTemp.top += nKWidth;
                }
            }
        } else {
            PlaySnd(0);
            bMsg = false;
            nMsgID = 0;
            postInvalidate();
        }

        return true;
    }

    /**
     * Runs on a background thread. ID 1 places the engine's move for nCurColor, records it, checks
     * for the end and toggles the turn. ID 2 only moves the cursor to the suggested cell. Both
     * then notify the activity with a SHOWBAR message and enable taps again.
     */
    public void run() {
        if (g_nThreadID == 1) {
            GenMove();

            g_nCpuStatus = 1;
            if (g_nCpuStatus == 1) {
                Coor newCoor = new Coor();
                newCoor.nCol = g_nTempCol;
                newCoor.nRow = g_nTempRow;
                m_lstPre.add(newCoor);
                if (nCurColor == 2)
                    mySearch.SetBoard(g_nTempRow + 1, g_nTempCol + 1, 0);
                else if (nCurColor == 1)
                    mySearch.SetBoard(g_nTempRow + 1, g_nTempCol + 1, 1);
                myQizi[g_nTempRow][g_nTempCol] = nCurColor;
                PlaySnd(1);
            }
            if (g_nCpuStatus == 0) {
                nMsgID = 13;
                bMsg = true;
                ShowTip();
            } else {
                bMsg = false;
                nMsgID = 0;
            }
            bGameOver = IsGameOver();
            GameOverSnd();
            if (nCurColor == 1)
                nCurColor = 2;
            else
                nCurColor = 1;
            // arg2 is 2 while the game continues and 4 once it is over.
            if (!bGameOver) {
                Message pMsg = Message.obtain();
                pMsg.arg1 = SHOWBAR;
                pMsg.arg2 = 2;
                myAct.myHandler.sendMessage(pMsg);
            } else {
                Message pMsg = Message.obtain();
                pMsg.arg1 = SHOWBAR;
                pMsg.arg2 = 4;
                myAct.myHandler.sendMessage(pMsg);
            }

            bClick = true;
        } else if (g_nThreadID == 2) {
            GenMove();
            nGcol = g_nTempCol;
            nGrow = g_nTempRow;
            nSpakFlag = 1;

            bMove = true;
            bMsg = false;
            nMsgID = 0;
            if (!bGameOver) {
                Message pMsg = Message.obtain();
                pMsg.arg1 = SHOWBAR;
                pMsg.arg2 = 2;
                myAct.myHandler.sendMessage(pMsg);
            } else {
                Message pMsg = Message.obtain();
                pMsg.arg1 = SHOWBAR;
                pMsg.arg2 = 4;
                myAct.myHandler.sendMessage(pMsg);
            }

            bClick = true;
        }

        // Cleared last so taps stay blocked until the move is fully applied. postInvalidate,
        // unlike invalidate, may be called from a thread other than the UI thread.
        g_bThreadRun = false;
        postInvalidate();
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates it,
     * so UpData runs on that thread.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            UpData(msg.what);
        }

        /**
         * Removes any pending what-0 message before queuing the next one, so repeated calls
         * restart the delay instead of stacking ticks. m_nFlag becomes the message's what value,
         * which is handed to the handler method.
         */
        public void sleep(int delayMillis, int m_nFlag) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(m_nFlag), delayMillis);
        }
    };

    /**
     * Uses the same scheme as RefreshHandler for the online poll, delivering each tick to UpData2.
     */
    class RefreshHandler2 extends Handler {
        @Override
        public void handleMessage(Message msg) {
            UpData2(msg.what);
        }

        public void sleep(int delayMillis, int m_nFlag) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(m_nFlag), delayMillis);
        }
    };

}
