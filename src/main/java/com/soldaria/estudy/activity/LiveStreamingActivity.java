/*
 * Shows a live classroom session. It plays a video stream in an IjkVideoView, keeps a line-based
 * TCP session with the class server, and mirrors the teacher's courseware pages, annotations and
 * chat on screen. Worker threads connect to, read from and write to the socket, and each line read
 * is posted to viewHandler as message 6, so all parsing, drawing and view changes run on the main
 * thread through taskQueue and dealwithReceiverMsg. The session runs in this order: connect, send
 * login, get a type 0 reply, send the type 6 join message, then request courseware and the user
 * list, with a heartbeat every second. Courseware arrives as zip archives that are downloaded and
 * unpacked, and a page flip shows either an HTML deck in the WebView or per-page PNG images.
 * Annotation strokes are kept per page key in mMapSavePath so they can be redrawn after each page
 * change or canvas resize.
 */
package com.soldaria.estudy.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.bean.DaoManager;
import com.soldaria.estudy.bean.PathEntity;
import com.soldaria.estudy.bean.fileEntity;
import com.soldaria.estudy.bean.fileEntityDao;
import com.soldaria.estudy.chat.ChatAdapter;
import com.soldaria.estudy.chat.PersonChat;
import com.soldaria.estudy.file.DownLoaderTask;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.ijkplayer.widget.media.AndroidMediaController;
import com.soldaria.estudy.ijkplayer.widget.media.IjkVideoView;
import com.soldaria.estudy.util.Base64Util;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.TimeUtils;
import com.soldaria.estudy.util.ToastUtil;
import com.soldaria.estudy.util.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Activity that owns the whole session and is the click listener for the chat send, chat toggle,
 * video toggle and exit buttons; its socket, timers, drawing state and view references are plain
 * fields shared by the handler, worker threads and timer tasks.
 */
public class LiveStreamingActivity extends RootBaseActivity implements View.OnClickListener {
    public static final String TAG = LiveStreamingActivity.class.getSimpleName();
    /**
     * Server address and port copied from StringVlue when the class loads; connectSocket opens
     * each new connection with these values.
     */
    private static String IpAddress = StringVlue.IpAddress;
    private static int Port = StringVlue.Port;
    /**
     * Set to true once the user has chosen to leave (back, exit dialog or destroy); onStop reads
     * it to pick between background play and a full player release.
     */
    private boolean mBackPressed;
    private AndroidMediaController mMediaController;
    private IjkVideoView mVideoView;
    private WebView mWebView;
    private ImageView imageView;
    private ImageButton btnChat, btnVideo, btnExit;
    private LinearLayout layoutChat;
    private ListView lv_chat_dialog;
    private ScrollView scrollView;
    /**
     * Backing list for chatAdapter; entries are appended on the main thread and the adapter is
     * notified after each append.
     */
    private List<PersonChat> personChats = new ArrayList<PersonChat>();
    private ChatAdapter chatAdapter;
    private Button btn_chat_message_send;
    private EditText et_chat_message;
    /**
     * Track whether the chat panel and the video view are shown; each toggle button flips its flag
     * and the matching visibility together.
     */
    private Boolean chatSwitch = true;
    private Boolean videoSwitch = true;
    /**
     * Shared by the connect, receive, send and heartbeat threads; it stays null until the first
     * connection succeeds.
     */
    private Socket socket = null;
    private BufferedReader in = null;
    /**
     * Rebuilt on every send and heartbeat over the socket's output stream with GBK encoding.
     */
    private PrintWriter out = null;
    private String contentSend = "";
    private String contentReceiver = "";
    private ThreadSend threadSend;
    /**
     * Heartbeat timer; its task is scheduled only after a successful connect and login, and it is
     * cancelled on exit and in onDestroy.
     */
    private Timer timer;
    /**
     * Polling timer for courseware that is not yet on disk; it is replaced with a new Timer each
     * time polling starts, because a cancelled Timer cannot be scheduled again.
     */
    private Timer timer1;
    /**
     * True while no courseware poll is running; it stops dealwithReceiverMsg from starting a
     * second RemindTask while one is active.
     */
    private Boolean isTimerCancel;
    /**
     * Session values taken from the intent extras in onCreate; in the HTTP-first mode classCode is
     * filled in later from the stream URL response instead.
     */
    private String userId, loginSignId, directSeedingType, paramId, classCode, userCode, passWord;
    private SharedPrenfenceUtil sp;
    private OkhttpUtil okhttpUtil;
    private Map<String, String> mMap;
    private TextView tvNoStart;
    private String path = "";
    private URL mUrl;
    private TextView tvPride;
    private ImageView ivPride;
    private Animation animation;
    private String fileZipName = "";
    /**
     * Maps a courseware page id (file id plus "_1" or "_0") to the archive's base file name, so a
     * page-flip message can find its folder under StringVlue.sdurl.
     */
    private Map<String, String> mMapFileType = new HashMap<String, String>();
    /**
     * Maps userId to userName from the server's user list; chat and praise messages use it to show
     * sender names.
     */
    private Map<String, String> mMapSendName = new HashMap<String, String>();
    /**
     * Last end point of the pencil stroke in progress, in canvas pixels; the pair 0,0 means no
     * stroke is open, so the next pencil batch starts a new stroke.
     */
    private float startX = 0;
    private float startY = 0;
    /**
     * Scale in use for the current annotation, copied from scaleKJ for courseware pages or scaleWB
     * for the whiteboard in dealwithMark.
     */
    private float scale = 1;
    /**
     * Courseware scale, the scroll view width divided by the page image width, set by openPng and
     * openH5.
     */
    private float scaleKJ = 1;
    private float scaleWB = 1;
    /**
     * Vertical offset added to every annotation y, set from the image view's top in openPng.
     */
    private float distanceToTop = 0;
    /**
     * Canvas height in pixels for the courseware page and for the whiteboard; they start at 1
     * until a page or whiteboard sizes them.
     */
    private int canvasHeight = 1;
    private int canvasHeightWB = 1;
    /**
     * Alpha, red, green and blue of the annotation colour, unpacked from the pc: field of each
     * draw command and stored with every path segment.
     */
    private int intR, intG, intA, intB;
    private BigInteger pc, mod;
    private ImageView imageCanvas;
    private Canvas canvas;
    private Paint paint, paintText;
    private File mInput;
    private File mOutput;
    /**
     * Stroke groups for the page key being drawn; each inner list is one stroke made of PathEntity
     * segments.
     */
    private ArrayList<ArrayList<PathEntity>> savePath = new ArrayList<ArrayList<PathEntity>>();
    /**
     * Segments of the pencil stroke in progress; it is appended to savePath when the stroke ends.
     */
    private ArrayList<PathEntity> savePath1 = new ArrayList<PathEntity>();
    private Path onePath = new Path();
    private PathEntity pathEntity = new PathEntity();
    /**
     * FIFO of raw server lines waiting to be parsed; it is filled and drained only on the main
     * thread.
     */
    private Queue<String> taskQueue = new LinkedList<>();
    private String strFileName = "";
    private String arrayContent1[], arrayContent2[], arrayContent3[];
    private String roleType = "";
    private fileEntityDao dao;
    /**
     * False from the moment a courseware download starts until comeplete() is called; while false,
     * page flips defer to polling and annotations and chat from the teacher are ignored.
     */
    private Boolean complete = true;
    /**
     * Stroke groups per page key, such as the page id plus page number or whiteBroadKey; reDraw
     * repaints from this map after each canvas rebuild.
     */
    private Map<String, ArrayList> mMapSavePath = new HashMap<String, ArrayList>();
    /**
     * Fixed key under which whiteboard strokes are stored, separate from courseware page keys.
     */
    private String whiteBroadKey = "white_broad_key";
    private TimeCount timeCount;
    /**
     * Last courseware key seen in an annotation (one containing "_"); switching back from the
     * whiteboard redraws this key.
     */
    private String switchKey = "";
    /**
     * 0 while annotations target courseware and 1 while they target the whiteboard; dealwithMark
     * picks key, scale and height from it.
     */
    private int switchType = 0;
    private boolean islockScreen = false;
    private GestureDetector gestureDetector;
    /**
     * Raw screen position of the last touch event, used to move the video view by the delta of
     * each move event.
     */
    private int startx, starty;
    /**
     * True when the next double tap enlarges the video view, false when it shrinks it.
     */
    private boolean zoom = true;
    /**
     * "2" selects the mode that fetches the stream URL over HTTP before opening the socket; any
     * other value opens the socket at once and takes classCode from the intent.
     */
    private String stateType = "";

    /**
     * Sets up the window, views, player, drawing surfaces and receivers, then starts either the
     * HTTP stream-URL request or the socket connection, depending on stateType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_live_streaming);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置屏幕常亮
        //保持心跳定时器
        timer = new Timer(true);
        timer1 = new Timer(true);
        isTimerCancel = true;
        // initView must run before the player and canvas setup below, which use mVideoView and
        // imageCanvas.
        initView();
        initWebView();
        sp = new SharedPrenfenceUtil(this);
        roleType = sp.getStringValue("roleType", "");
        // DAO used to record each courseware file id and name before its download starts.
        dao = DaoManager.getInstance(this).getSession().getFileEntityDao();
        okhttpUtil = new OkhttpUtil(this);
        Bundle bundle = this.getIntent().getExtras();
        // The handler is created before any request or socket thread starts, because those threads
        // post their results to viewHandler.
        doHandler();
        directSeedingType = bundle.getString("directSeedingType");
        paramId = bundle.getString("paramId");
        userId = bundle.getString("userId");
        loginSignId = bundle.getString("loginSignId");
        userCode = bundle.getString("userCode");
        passWord = bundle.getString("passWord");
        stateType = bundle.getString("stateType");
        Log.d(TAG, "paramId:" + paramId);
        // In mode "2" the socket is opened only after the stream URL response arrives, because
        // that response supplies classCode, which the join message needs.
        if (stateType.equals("2")) {
            mMap = new HashMap<String, String>();
            mMap.put("userId", userId);
            mMap.put("loginSignId", loginSignId);
            mMap.put("directSeedingType", directSeedingType);
            mMap.put("paramId", paramId);
            //获取播放地址
            okhttpUtil.asynPost(StringVlue.getVideoStreamUrl, mMap, 1);
        } else {
            classCode = bundle.getString("classCode");
            // In this mode classCode comes from the intent, so the socket can connect right away;
            // video starts later when the server reports that class is in session.
            new Thread(new connectSocket()).start();//连接socket
        }
        // First annotation surface, sized to the full display; openPng, openH5 and reSetHeight
        // later replace canvas and the bitmap with page-sized ones.
        Bitmap bitmap = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);//抗锯齿
        paint.setStrokeWidth(5);//设置线条宽度
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        imageCanvas.setImageBitmap(bitmap);

        // Text paint is fully transparent: drawText leaves no visible pixels, and the visible text
        // comes from its outline path filled with paint in dealwithMark.
        paintText = new Paint();
        paintText.setColor(Color.parseColor("#00000000"));//设置为透明
        paintText.setTypeface(Typeface.DEFAULT_BOLD);//加粗
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(50);

        mMediaController = new AndroidMediaController(this, false);
        // The IJK native libraries are loaded before the video view is used; native_profileEnd in
        // onStop closes the profiling started here.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mVideoView.setMediaController(mMediaController);
        //注册屏幕锁屏广播
        registerReceiver(myReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // A screen-off receiver ends the activity, and a connectivity receiver only logs network
        // changes; both are unregistered in onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, mFilter);
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        tvPride = findViewById(R.id.tv_pride);
        ivPride = findViewById(R.id.iv_pride);
        tvNoStart = findViewById(R.id.tv_no_start);
        mVideoView = findViewById(R.id.video_view);
        btnExit = findViewById(R.id.btn_exit);
        imageCanvas = findViewById(R.id.image_canvas);
        scrollView = findViewById(R.id.scrollView);
        layoutChat = findViewById(R.id.layout1);
        btnChat = findViewById(R.id.btn_chat);
        btnVideo = findViewById(R.id.btn_video);
        imageView = findViewById(R.id.image);
        mWebView = findViewById(R.id.webview);
        btnChat.setOnClickListener(this);
        btnVideo.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        //绑定聊天
        lv_chat_dialog = (ListView) findViewById(R.id.lv_chat_dialog);
        btn_chat_message_send = (Button) findViewById(R.id.btn_chat_message_send);
        et_chat_message = (EditText) findViewById(R.id.et_chat_message);
        //添加自己进入课堂的消息
        PersonChat personChat = new PersonChat();
        // The first chat entry is a local notice only and is never sent to the server.
        personChat.setChatMessage("我进入了课堂!");
        personChat.setChatTime(TimeUtils.getCurrentHour());
        personChats.add(personChat);
        chatAdapter = new ChatAdapter(this, personChats);
        lv_chat_dialog.setAdapter(chatAdapter);
        btn_chat_message_send.setOnClickListener(this);
        //手势控制
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            //当一个确定的事件为单击时触发，如果返回true，表示该事件已经被该函数消费；如果返回false，表示没有完成整个事件，系
            // 统认为还可能会触发doubleTap事件。
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            //双击,系统会首先触发onDown->onSingleTapUp->onSingleTapConfirmed，
            // 当双击快速的时候，在action_down->action_up一段，会依次触发OnDoubleTap-> OnDoubleTapEvent-> onDown-> onSingleTapUp
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the size from the current measured size: the first double tap doubles
                // width and height (for example 640x360 to 1280x720), and the next one halves them
                // again.
                if (zoom) {
                    RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                    int height = mVideoView.getHeight() * 2;
                    int width = mVideoView.getWidth() * 2;
                    Params.height = height;
                    Params.width = width;
                    mVideoView.setLayoutParams(Params);
                    zoom = false;
                } else {
                    RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
                    int height = mVideoView.getHeight() / 2;
                    int width = mVideoView.getWidth() / 2;
                    Params.height = height;
                    Params.width = width;
                    mVideoView.setLayoutParams(Params);
                    zoom = true;
                }
                // Returns the parent result, so the tap is not reported as consumed by this
                // listener.
                return super.onDoubleTap(e);
            }

            //发生在double tap之间，包括down、move、up
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });
        // Drags the video view by moving its bounds with layout() on each move event; the offset
        // lives only in the current layout, so a later layout pass places the view by its
        // LayoutParams again.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The down event records the start point that the first move's delta is
                        // measured from.
                        startx = (int) event.getRawX();
                        starty = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //触摸点的获取
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        //偏移量的获取
                        int dx = x - startx;
                        // Example: a finger moving from raw 100,200 to 130,190 gives dx 30 and dy
                        // -10, so the view shifts right 30 px and up 10 px.
                        int dy = y - starty;
                        //视图当前的位置
                        int l = mVideoView.getLeft();
                        int r = mVideoView.getRight();
                        int t = mVideoView.getTop();
                        int b = mVideoView.getBottom();
                        //视图移动后的位置
                        l = l + dx;
                        t = t + dy;
                        r = r + dx;
                        b = b + dy;
                        //设置移动
                        mVideoView.layout(l, t, r, b);
                        //记录最后一次位置
                        startx = (int) event.getRawX();
                        // The reference point is reset after each move, so every move applies only
                        // its own increment.
                        starty = (int) event.getRawY();
                        break;
                }
                // Every event also goes to the gesture detector, so double taps are seen while
                // dragging works.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // An empty click listener makes the view clickable, so when the gesture detector declines
        // an event the view still consumes the down and keeps getting the move events the drag
        // needs.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Hides the "not started" label and plays the URL currently in path; it is called after the
     * HTTP response or the class-in-session message sets path.
     */
    void playfunction() {
        tvNoStart.setVisibility(View.GONE);
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    /**
     * Handles chat send, the chat and video visibility toggles, and exit with confirmation; each
     * outgoing socket message is written on a new thread through ThreadSend.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_chat_message_send://发送消息
                // Text that is empty before trimming is rejected; text of only spaces passes this
                // check and is trimmed before encoding.
                if (TextUtils.isEmpty(et_chat_message.getText().toString())) {
                    Toast.makeText(LiveStreamingActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    PersonChat personChat = new PersonChat();
                    //发送消息
                    threadSend = new ThreadSend();
                    // The chat text goes on the wire in Base64Util's URL-safe Base64 form.
                    String base64EncodeMsg = Base64Util.base64UrlEncode(et_chat_message.getText().toString().trim());
                    // Send time as whole seconds: the current time string is parsed to
                    // milliseconds and divided by 1000.
                    String strTime = String.valueOf(TimeUtils.getTimeStamp(TimeUtils.getCurrentHour(), "yyyy-MM-dd HH:mm:ss") / 1000);
                    StringBuilder sb = new StringBuilder();
                    // Chat frame: type 11, subtype 0, classCode, then a $-joined body
                    // 1$1$userId$seconds$classCode$text, then a trailing 1; receivers split the
                    // body on $ and decode field 5.
                    sb.append("11").append("\t").append("0").append("\t")
                            .append(classCode).append("\t")
                            .append("1").append("$")
                            .append("1").append("$")
                            .append(userId).append("$")
                            .append(strTime).append("$")
                            .append(classCode).append("$")
                            .append(base64EncodeMsg).append("\t")
                            .append("1").append("\n");
                    // This standard Base64 form is computed only for the log line below; the frame
                    // carries the URL-safe form.
                    String encodedString = Base64.encodeToString(et_chat_message.getText().toString().getBytes(), Base64.NO_WRAP);//设置不自动添加换行符
                    Log.d(TAG, "base64EncodeMsg:" + encodedString);
                    threadSend.setContent(String.valueOf(sb));
                    new Thread(threadSend).start();
                    //显示在聊天框内
                    personChat.setChatMessage("我" + " : " + et_chat_message.getText().toString());
                    // The local echo is added without waiting for the server, shown with "我" as
                    // the sender.
                    personChat.setChatTime(TimeUtils.getCurrentHour());
                    personChats.add(personChat);
                    et_chat_message.setText("");
                    chatAdapter.notifyDataSetChanged();
                    // Message 4 scrolls the chat list to its last row after the adapter refresh.
                    viewHandler.sendEmptyMessage(4);
                }
                break;
            case R.id.btn_chat:
                // Each toggle hides or shows its panel only; the socket and the player keep
                // running.
                if (chatSwitch) {//消失
                    chatSwitch = false;
                    layoutChat.setVisibility(View.GONE);
                } else {
                    chatSwitch = true;
                    layoutChat.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_video:
                if (videoSwitch) {//消失
                    videoSwitch = false;
                    mVideoView.setVisibility(View.GONE);
                } else {
                    videoSwitch = true;
                    mVideoView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_exit:
                // The exit dialog cannot be dismissed by touching outside it; only its confirm
                // button sends logout and finishes.
                new AlertDialog.Builder(this).setMessage("是否确定退出")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mBackPressed = true;
                                // The heartbeat stops first, so no heartbeat is written after the
                                // logout line.
                                timer.cancel();
                                StringBuilder sb = new StringBuilder();
                                // Logout frame: 0, userId, passWord, 1, 1; ThreadSend leaves
                                // frames starting with "0\t" out of the log.
                                sb.append("0").append("\t").append(userId).append("\t")
                                        .append(passWord).append("\t")
                                        .append(1).append("\t")
                                        .append(1).append("\n");
                                threadSend = new ThreadSend();
                                threadSend.setContent(String.valueOf(sb));
                                new Thread(threadSend).start();
                                // finish() leads to onDestroy, which sends the same logout frame
                                // again and then closes the socket.
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .setCancelable(false)
                        .show();
                break;
        }
    }

    /**
     * Creates viewHandler on the main thread; worker threads, timer tasks and the HTTP helper post
     * to it so their results are handled on that thread.
     */
    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Case 1 carries the stream URL response; cases 2 and 3 only show msg.obj as a
                    // toast and log it.
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealwithGetVideoStreamUrl(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showShortToast(LiveStreamingActivity.this, msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showShortToast(LiveStreamingActivity.this, msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 4:
                        // Selecting index size() scrolls to the end, since the last row has index
                        // size() - 1.
                        lv_chat_dialog.setSelection(personChats.size());//滚动到最下一行
                        break;
                    // Case 5 arrives after every connect attempt, both on success and one second
                    // after a failure, and decides whether to log in or try again.
                    case 5:
                        // Once destroyed, the heartbeat timer is cancelled, so a late result must
                        // not start a login or another connect.
                        if (isDestroyed()) {//界面已销毁,心跳定时器已取消,不再登录
                            break;
                        }
                        // A connected socket starts the reader and login; otherwise, unless the
                        // activity is finishing, a new connect thread starts, which gives a retry
                        // about every second.
                        if (socket != null && socket.isConnected()) {
                            Log.d(TAG, "socket连接成功");
                            //开启线程接收服务器返回信息
                            new Thread(new ThreadReceive()).start();
                            //连接成功，发送用户信息
                            String role = "";
                            // roleType from shared preferences maps to role 2 or 3; any other
                            // value sends an empty role field.
                            if (roleType.equals("21579")) {//教师端
                                role = "2";
                            } else if (roleType.equals("26946")) {//家长端
                                role = "3";
                            }
                            // Login frame: 0, userCode, passWord, role; the server answers with a
                            // type 0 line that dealwithReceiverMsg handles.
                            StringBuilder sb = new StringBuilder();
                            sb.append("0").append("\t")
                                    .append(userCode).append("\t")
                                    .append(passWord).append("\t")
                                    .append(role).append("\n");
                            Log.d(TAG, "login:" + userCode + "\t" + role);
                            threadSend = new ThreadSend();
                            threadSend.setContent(String.valueOf(sb));
                            // After the login thread starts, the heartbeat task is scheduled at 1
                            // s delay and 1 s period on the daemon timer.
                            new Thread(threadSend).start();
                            //心跳包
                            timer.schedule(task, 1000, 1000);
                        } else if (!isFinishing()) {
                            //失败后再次连接
                            new Thread(new connectSocket()).start();
                        }
                        break;
                    // New lines join the queue; draining starts only when this line made the queue
                    // size 1, because the drain runs synchronously on this thread and empties the
                    // queue before the next message is handled.
                    case 6://处理接收服务器返回信息
                        taskQueue.offer(msg.obj.toString()); //消息加入消息队列
                        if (taskQueue.size() == 1) {
                            dealwithReceiverMsg();
                        }
                        break;
                    // Posted by RemindTask once the pending deck's HTML exists: it loads the deck,
                    // and openH5 sizes it with an empty stroke key.
                    case 20://如果html存在
                        Log.d(TAG, "20" + strFileName);
                        // strFileName is the base name recorded when polling started, so the deck
                        // lives at sdurl/name/name.html.
                        openWeb("file://" + StringVlue.sdurl + strFileName + "/" + strFileName + ".html");
                        Log.d(TAG, animNum + "--" + pageNum);
                        openH5(strFileName, "");
                        break;
                    // Posted by RemindTask once the first PNG page exists; openPng shows the page
                    // held in pageNum.
                    case 21://如果png存在
                        openPng(strFileName, "");
                        break;
                }
            }
        };
    }

    /**
     * Heartbeat sent every second once scheduled: the line is 1 and userId, and the server answers
     * with a type 1 line that needs no handling.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                if (socket == null) {

                }
                // A new GBK writer wraps the socket's output stream; autoflush makes println send
                // at once.
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "gbk")), true);
                out.println("1" + "\t" + userId + "\n");
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Takes the oldest queued line, strips the $S$ and $E$ markers, splits it on tabs and
     * dispatches on field 0; each handled type ends by calling this method again, so the queue
     * drains in arrival order.
     */
    private void dealwithReceiverMsg() {
        if (!taskQueue.isEmpty()) {
            String s = taskQueue.poll();//从消息队列拿到第一个信息
            // The markers are removed anywhere in the line, not only at its ends, before the tab
            // split.
            String s1 = s.replace("$S$", "");
            String s2 = s1.replace("$E$", "");
            arrayContent1 = s2.split("\\t");
            switch (arrayContent1[0]) {
                // Login reply: field 3 equal to "0" means accepted, and the join frame 6, userId,
                // classCode, k12 follows; any other value shows a toast and closes the screen.
                case "0":
                    int lenth = arrayContent1.length;
                    // Replies with three fields or fewer are skipped without action, which avoids
                    // reading a missing field 3.
                    if (lenth > 3) {
                        if (arrayContent1[3].equals("0")) {//用户登录成功
                            StringBuilder sb = new StringBuilder();
                            sb.append("6").append("\t")
                                    .append(userId).append("\t")
                                    .append(classCode).append("\t")
                                    .append("k12").append("\n");
                            threadSend = new ThreadSend();
                            threadSend.setContent(String.valueOf(sb));
                            new Thread(threadSend).start();
                        } else {
                            ToastUtil.showShortToast(this, "用户PC端已经登录，不能重复登录");
                            finish();
                        }
                    }
                    dealwithReceiverMsg();
                    break;
                // Heartbeat reply; nothing is done with it.
                case "1":
                    if (arrayContent1[2].equals("1")) {
                    }
                    dealwithReceiverMsg();
                    break;
                // User list: the JSON array is in field 2 when field 1 is "0", and in field 1 when
                // field 1 is neither "0" nor "1"; "1" is ignored.
                case "3"://用户列表
                    if (arrayContent1[1].equals("0")) {
                        dealwithUserList(arrayContent1[2]);
                    } else if (arrayContent1[1].equals("1")) {//userlogin
                    } else {
                        dealwithUserList(arrayContent1[1]);
                    }
                    dealwithReceiverMsg();
                    break;
                // Courseware replies: subtype 3 asks again with the value from field 2; subtypes 1
                // and 0 carry a file id in field 3 and a zip URL in field 4.
                case "4"://获取云课件
                    if (arrayContent1[1].equals("3")) {//学生端获取云课件
                        //根据获取的班级code,获取云盘的bfbh和classCode
                        StringBuilder sb = new StringBuilder();
                        // Request frame: 4, userId, 1, the value from field 2, 1.
                        sb.append("4").append("\t").append(userId).append("\t")
                                .append("1").append("\t")
                                .append(arrayContent1[2]).append("\t")
                                .append("1").append("\n");
                        threadSend = new ThreadSend();
                        threadSend.setContent(String.valueOf(sb));
                        new Thread(threadSend).start();
                    } else if (arrayContent1[1].equals("1")) {//获取正在播放的云课件
                        Log.d(TAG, "网盘课件:" + s);
                        try {
                            // The URL supplies the archive name; a malformed URL is only printed,
                            // and the queue still drains through the call after this block.
                            mUrl = new URL(arrayContent1[4]); // 解析出下载文件的存放服务器路径
                            // 根据URL获取文件名
                            String fileName = new File(mUrl.getFile()).getName();
                            // Example: .../lesson.zip gives the base name lesson, stored under the
                            // key fileId plus "_1", such as 42_1.
                            String res = fileName.replace(".zip", "");// 去除后缀名
                            mMapFileType.put(arrayContent1[3] + "_1", res);
                            File file = new File(StringVlue.sdurl + fileName);
                            // A download starts only when the zip is not already in
                            // StringVlue.sdurl; an existing file leaves complete unchanged.
                            if (!file.exists()) {
                                fileEntity mFileEntity = new fileEntity();
                                mFileEntity.setFileId(Long.parseLong(arrayContent1[3]));
                                mFileEntity.setFileName(res);
                                dao.insertOrReplace(mFileEntity);
                                // Cleared before the download starts, so page flips wait for
                                // polling until comeplete() sets it again.
                                complete = false;
                                // The archive is fetched into StringVlue.sdurlParent by
                                // DownLoaderTask, which is given this activity.
                                DownLoaderTask task = new DownLoaderTask(arrayContent1[4], StringVlue.sdurlParent, this);
                                task.execute();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else if (arrayContent1[1].equals("0")) {//下载预加载课件
                        // Preload path, the same as subtype 1 except that the map key uses the
                        // "_0" suffix.
                        Log.d(TAG, "预加载课件:" + s);
                        try {
                            mUrl = new URL(arrayContent1[4]); // 解析出下载文件的存放服务器路径
                            // 根据URL获取文件名
                            String fileName = new File(mUrl.getFile()).getName();
                            String res = fileName.replace(".zip", "");// 去除后缀名
                            File file = new File(StringVlue.sdurl + fileName);
                            mMapFileType.put(arrayContent1[3] + "_0", res);
                            if (!file.exists()) {
                                fileEntity mFileEntity = new fileEntity();
                                mFileEntity.setFileId(Long.parseLong(arrayContent1[3]));
                                mFileEntity.setFileName(res);
                                dao.insertOrReplace(mFileEntity);
                                complete = false;
                                DownLoaderTask task = new DownLoaderTask(arrayContent1[4], StringVlue.sdurlParent, this);
                                task.execute();
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    dealwithReceiverMsg();
                    break;
                // Join acknowledged: the client asks for courseware (with paramId when
                // directSeedingType is "3", otherwise the user state form) and then for the user
                // list.
                case "6":
                    if (directSeedingType.equals("3")) {
                        //获取正在播放的云课件
                        StringBuilder sb = new StringBuilder();
                        // Request frame for directSeedingType 3: 4, userId, 0, 1, paramId.
                        sb.append("4").append("\t").append(userId).append("\t")
                                .append("0").append("\t")
                                .append("1").append("\t")
                                .append(paramId).append("\n");
                        threadSend = new ThreadSend();
                        threadSend.setContent(String.valueOf(sb));
                        new Thread(threadSend).start();
                    } else {
                        //获取用户状态
                        StringBuilder sb = new StringBuilder();
                        // Request frame otherwise: 4, userId, 0, 0.
                        sb.append("4").append("\t").append(userId).append("\t")
                                .append("0").append("\t")
                                .append("0").append("\n");
                        threadSend = new ThreadSend();
                        threadSend.setContent(String.valueOf(sb));
                        new Thread(threadSend).start();
                    }
                    //获取用户列表
                    contentSend = "3" + "\t" + userId + "\n";
                    // User list request: 3 and userId; the reply fills mMapSendName.
                    threadSend = new ThreadSend();
                    threadSend.setContent(contentSend);
                    new Thread(threadSend).start();
                    dealwithReceiverMsg();
                    break;
                // Interaction frames: field 1 picks teacher (0), classmate chat (1) or praise (4),
                // and field 2 holds a $-separated body.
                case "11"://互动
                    Log.d(TAG, s);
                    switch (arrayContent1[1]) {
                        case "0"://和老师相关互动
                            // For teacher frames the body's field 0 is the kind: 0 page and
                            // drawing, 1 chat, 2 late entry and mode switch, 3 class state.
                            arrayContent2 = arrayContent1[2].split("\\$");
                            switch (arrayContent2[0]) {
                                case "0"://ppt翻页信息
                                    // Field 2 of the body is pageId:pageIndex:anim, such as
                                    // 42_1:3:0; pageId is a key of mMapFileType.
                                    arrayContent3 = arrayContent2[2].split(":");//pageId:pageNum
                                    String filename = mMapFileType.get(arrayContent3[0]);
                                    // Body field 1 chooses H5 page sync (0), PPT sync (1),
                                    // annotation (2) or drawing board (6).
                                    if (arrayContent2[1].equals("0")) {//h5页面翻页同步
                                        // While a download is unpacking, the flip is deferred: the
                                        // page is recorded and RemindTask polls until files exist.
                                        if (complete) {
                                            if (new File(StringVlue.sdurl + filename + "/" + filename + ".html").exists()) {
                                                // The H5 deck counts pages from 1, so index 3
                                                // becomes page 4; the stroke key is pageId plus that
                                                // number, such as 42_14.
                                                String strPage = String.valueOf(Integer.parseInt(arrayContent3[1]) + 1);
                                                // The page loads asynchronously; pageNum and
                                                // animNum, set just after, are read later by
                                                // onPageFinished to jump to the right slide.
                                                openWeb("file://" + StringVlue.sdurl + filename + "/" + filename + ".html");
                                                pageNum = strPage;
                                                // The trim removes the newline that ThreadReceive
                                                // adds back to each line.
                                                animNum = String.valueOf(Integer.parseInt(arrayContent3[2].trim()));
                                                Log.d(TAG, animNum + "--" + pageNum);
                                                // Sizes the web view and canvas to the deck and
                                                // redraws strokes saved for this page key.
                                                openH5(filename, arrayContent3[0] + pageNum);
                                            } else if (new File(StringVlue.sdurl + filename + "/" + filename + "_0.png").exists()) {
                                                //如果有图片
                                                String strPage = String.valueOf(Integer.parseInt(arrayContent3[1]));
                                                // PNG pages keep the zero-based index in pageNum
                                                // because files are named name_0.png, name_1.png,
                                                // while the stroke key still uses index + 1.
                                                pageNum = strPage;
                                                int pageIndex = Integer.parseInt(arrayContent3[1]);
                                                int page = pageIndex + 1;
                                                openPng(filename, arrayContent3[0] + page);
                                            } else {
                                                // The queue is drained first, then the page is
                                                // recorded for the poll; a later flip overwrites
                                                // pageNum and strFileName before the poll fires.
                                                dealwithReceiverMsg();//继续消息处理
                                                pageNum = arrayContent3[1];//更新为上一个值
                                                strFileName = filename;
                                                try {
                                                    // Only one poll runs at a time; RemindTask sets
                                                    // isTimerCancel back to true when it finds the
                                                    // files.
                                                    if (isTimerCancel) {
                                                        isTimerCancel = false;
                                                        // A new Timer is needed because timer1 may have been
                                                        // cancelled, and a cancelled Timer rejects new
                                                        // tasks.
                                                        timer1 = new Timer();
                                                        timer1.schedule(new RemindTask(), 1000, 1000);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            dealwithReceiverMsg();//继续消息处理
                                            pageNum = arrayContent3[1];//更新为上一个值
                                            strFileName = filename;
                                            try {
                                                if (isTimerCancel) {
                                                    isTimerCancel = false;
                                                    timer1 = new Timer();
                                                    timer1.schedule(new RemindTask(), 1000, 1000);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (arrayContent2[1].equals("1")) {//ppt翻页同步
                                        Log.d(TAG, "filename:" + filename + "complete:" + complete);
                                        // PPT sync while unpacking is dropped, not deferred,
                                        // because this branch has no else.
                                        if (complete) {
                                            // With an HTML deck already loaded, the jump runs as
                                            // JavaScript without reloading the page.
                                            if (new File(StringVlue.sdurl + filename + "/" + filename + ".html").exists()) {
                                                String strPage = String.valueOf(Integer.parseInt(arrayContent3[1]) + 1);
                                                animNum = String.valueOf(Integer.parseInt(arrayContent3[2].trim()));
                                                pageNum = strPage;
                                                Log.d(TAG, animNum + "-" + pageNum);
                                                // JumpToAnim takes the animation step and the
                                                // one-based page.
                                                pptOperation(" Presentation.JumpToAnim(" + animNum + "," + strPage + ")");
                                                openH5(filename, arrayContent3[0] + pageNum);
                                            } else {
                                                //如果有图片
                                                String strPage = String.valueOf(Integer.parseInt(arrayContent3[1]));
                                                // Without HTML the PNG for the zero-based index is
                                                // shown; this branch does not check that the file
                                                // exists.
                                                animNum = String.valueOf(Integer.parseInt(arrayContent3[2].trim()));
                                                pageNum = strPage;
                                                int pageIndex = Integer.parseInt(arrayContent3[1]);
                                                int page = pageIndex + 1;
                                                openPng(filename, arrayContent3[0] + page);
                                            }
                                        }
                                    } else if (arrayContent2[1].equals("2")) {//业务信号实时传输,批注
                                        // Annotation and drawing-board commands use the same
                                        // parser; both are dropped while courseware is unpacking.
                                        Log.d(TAG, "批注信号:");
                                        if (complete) {
                                            dealwithMark(arrayContent2[2]);
                                        }
                                    } else if (arrayContent2[1].equals("6")) {//画板指令
                                        Log.d(TAG, "画板信息实时传输:");
                                        if (complete) {
                                            dealwithMark(arrayContent2[2]);
                                        }
                                    }
                                    break;
                                // Teacher chat is shown only after unpacking finishes; body field
                                // 1 is the kind: text, file, unmute or mute.
                                case "1"://聊天
                                    if (complete) {//解压成功再进行消息处理
                                        Log.d(TAG, "chatMsg:");
                                        switch (arrayContent2[1]) {
                                            case "0"://text
                                                try {
                                                    // The text is decoded twice, first by Base64Util's
                                                    // URL-safe decoder and then by Android Base64;
                                                    // decode failures are printed and the message is
                                                    // skipped.
                                                    String msg = Base64Util.base64UrlDecode(arrayContent2[5].replace("\n", "").trim());
                                                    String chatMsg0 = new String(Base64.decode(msg, Base64.DEFAULT));//Base64.DEFAULT 与encode(String str) 保持一致
                                                    if (!chatMsg0.equals("")) {
                                                        PersonChat personChat = new PersonChat();
                                                        // Body field 2 is the sender id looked up in
                                                        // mMapSendName, and field 3 is the send time in
                                                        // seconds.
                                                        personChat.setChatMessage(mMapSendName.get(arrayContent2[2]) + " : " + chatMsg0);
                                                        personChat.setChatTime(TimeUtils.getStrTime(arrayContent2[3]));
                                                        personChats.add(personChat);
                                                        chatAdapter.notifyDataSetChanged();
                                                        viewHandler.sendEmptyMessage(4);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case "1"://file
                                                try {
                                                    String msg = Base64Util.base64UrlDecode(arrayContent2[5].replace("\n", "").trim());
                                                    String chatMsg = new String(Base64.decode(msg, Base64.DEFAULT));//Base64.DEFAULT 与encode(String str) 保持一致
                                                    if (!chatMsg.equals("")) {
                                                        PersonChat personChat1 = new PersonChat();
                                                        personChat1.setChatMessage(mMapSendName.get(arrayContent2[2]) + " : " + chatMsg);
                                                        personChat1.setChatTime(TimeUtils.getStrTime(arrayContent2[3]));
                                                        personChats.add(personChat1);
                                                        chatAdapter.notifyDataSetChanged(); //通知数据集改变
                                                        viewHandler.sendEmptyMessage(4);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            case "2"://聊天解禁
                                                // Unmute re-enables input and clears the placeholder
                                                // text that mute put into the field.
                                                et_chat_message.setEnabled(true);
                                                et_chat_message.setText("");
                                                btn_chat_message_send.setClickable(true);
                                                break;
                                            case "3"://聊天禁言
                                                // Mute disables input and writes the notice into the
                                                // field itself, so unmute must clear it.
                                                et_chat_message.setEnabled(false);
                                                et_chat_message.setText("您已被禁言!");
                                                btn_chat_message_send.setClickable(false);
                                                break;
                                        }
                                    }
                                    break;
                                // Body field 1 is colon-separated: kinds 0 and 1 ask for a
                                // late-entry reply, and kind 2 switches between courseware,
                                // whiteboard and Q&A.
                                case "2":
                                    arrayContent3 = arrayContent2[1].split(":");
                                    Log.d(TAG, "迟到请求:" + s);
                                    if (arrayContent3[0].equals("0") || arrayContent3[0].equals("1")) {//0、1
                                        StringBuilder sb = new StringBuilder();
                                        // Reply frame: 11, 1, target from part 2, then 2$1: with
                                        // part 1, userId and part 3 (newline removed), then 0.
                                        sb.append("11").append("\t").append("1").append("\t").append(arrayContent3[2])
                                                .append("\t").append("2$1:").append(arrayContent3[1]).append(":").append(userId).append(":")
                                                .append(arrayContent3[3].replace("\n", "")).append("\t").append("0").append("\n");
                                        Log.d(TAG, String.valueOf(sb));
                                        threadSend = new ThreadSend();
                                        threadSend.setContent(String.valueOf(sb));
                                        new Thread(threadSend).start();
                                        Log.d(TAG, "迟到发送:" + sb);
                                    } else if (arrayContent3[0].equals("2")) {
                                        // Back to courseware: larger text, a transparent canvas,
                                        // and the canvas sized to the last courseware height, then
                                        // strokes for switchKey are redrawn.
                                        if (arrayContent3[1].equals("0")) {//文字
                                            paintText.setTextSize(50);
                                            switchType = 0;//不是白板
                                            imageCanvas.setBackgroundColor(Color.parseColor("#00000000"));
                                            int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
                                            // reSetHeight rebuilds the canvas empty, so reDraw
                                            // must follow it to restore the strokes.
                                            reSetHeight(screenWidth, canvasHeight);//获取KJ的高度
                                            reDraw(switchKey);
                                        } else if (arrayContent3[1].equals("1")) {//白板
                                            // Whiteboard mode: smaller text, a white background,
                                            // and its own scale and height.
                                            paintText.setTextSize(30);
                                            switchType = 1;//是白板
                                            imageCanvas.setBackgroundColor(Color.parseColor("#ffffff"));
                                            int screenWidthWB = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
                                            // Example: a 1874 px wide screen gives scaleWB 1874 /
                                            // 937 = 2.0 and a canvas height of 704 × 2.0 = 1408
                                            // px.
                                            scaleWB = (float) screenWidthWB / 937;
                                            canvasHeightWB = (int) (704 * scaleWB);
                                            Log.d(TAG, screenWidthWB + "-" + scaleWB);
                                            reSetHeight(screenWidthWB, canvasHeightWB);//白板的高度
                                            reDraw(whiteBroadKey);
                                        } else if (arrayContent3[1].equals("2")) {
                                            Log.d(TAG, "问答相关");
                                        }
                                    }
                                    break;
                                case "3":
                                    // Body field 1 "1" shows a class-over dialog whose button only
                                    // dismisses it; "0" starts the stream from StringVlue.playUrl
                                    // plus body field 4.
                                    if (arrayContent2[1].equals("1")) {
                                        Log.d(TAG, "下课提示");
                                        new AlertDialog.Builder(this).setMessage("当前已下课").setPositiveButton(R.string.VideoView_error_button,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                }).setCancelable(false).show();
                                    } else if (arrayContent2[1].equals("0")) {
                                        ToastUtil.showShortToast(this, "当前正在上课");
                                        path = StringVlue.playUrl + arrayContent2[4];
                                        playfunction();
                                    }
                                    break;
                                case "4":
                                    break;
                            }
                            break;
                        // Classmate chat is decoded like teacher text chat but shown whether or
                        // not courseware is unpacking.
                        case "1"://和同学相关互动
                            arrayContent2 = arrayContent1[2].split("\\$");
                            try {
                                String msg = Base64Util.base64UrlDecode(arrayContent2[5].replace("\n", "").trim());
                                String chatMsg0 = new String(Base64.decode(msg, Base64.DEFAULT));//Base64.DEFAULT 与encode(String str) 保持一致
                                if (!chatMsg0.equals("")) {
                                    PersonChat personChat = new PersonChat();
                                    personChat.setChatMessage(mMapSendName.get(arrayContent2[2]) + " : " + chatMsg0);
                                    personChat.setChatTime(TimeUtils.getStrTime(arrayContent2[3]));
                                    personChats.add(personChat);
                                    chatAdapter.notifyDataSetChanged();
                                    viewHandler.sendEmptyMessage(4);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "4"://点赞同学列表
                            // Praise body is userId@?@flag with the newline removed; only flag "1"
                            // shows the banner.
                            String[] pride = arrayContent1[2].replace("\n", "").split("@");
                            Log.d(TAG, "studentName:" + pride[2] + pride[2].length());
                            if (pride[2].equals("1")) {
                                String studentName = mMapSendName.get(pride[0]);
                                Log.d(TAG, "studentName:" + studentName);
                                tvPride.setVisibility(View.VISIBLE);
                                ivPride.setVisibility(View.VISIBLE);
                                tvPride.setText("老师点赞了" + studentName + "同学!");
                                // The banner fades from opaque to clear over 3 s, and TimeCount
                                // hides both views when that time ends.
                                timeCount = new TimeCount(3000, 1000);
                                animation = new AlphaAnimation(1f, 0f);
                                animation.setDuration(3000);
                                tvPride.setAnimation(animation);
                                ivPride.setAnimation(animation);
                                timeCount.start();
                            }
                            break;
                        case "2":
                            break;
                        case "3":
                            break;
                    }
                    // Shared drain call for all interaction subtypes, made after the nested
                    // switch.
                    dealwithReceiverMsg();
                    break;
            }
        }
    }

    //处理批注信号
    private void dealwithMark(String s) {
        // Parses one annotation command and either clears, undoes, erases or draws, recording each
        // drawn segment under the page key so reDraw can rebuild the canvas.
        List<Integer> pointList = new ArrayList<Integer>();
        // Parts are ;-separated: part 0 is pi:id, the fourth from last pc:colour, the second from
        // last the shape, and the last the command and pageId:pageIndex joined by @.
        String[] arrayMark1 = s.split(";");
        String[] arrayMark2 = arrayMark1[arrayMark1.length - 1].split("@");
        String[] arrayMark3 = arrayMark2[1].split(":");
        // Page key matches the one openH5 and openPng use: 42_1 with index 3 gives 42_14.
        String strKey = arrayMark3[0] + String.valueOf(Integer.valueOf(arrayMark3[1]) + 1);
        // Courseware scale and height by default; whiteboard mode below overrides key, scale and
        // height.
        scale = scaleKJ;
        int switchHeight = canvasHeight;
        // Only keys with "_" count as courseware keys, so switching back from the whiteboard
        // redraws the last of them.
        if (strKey.indexOf("_") >= 0) {
            switchKey = strKey;
        }
        if (switchType == 1) {
            strKey = whiteBroadKey;
            scale = scaleWB;
            switchHeight = canvasHeightWB;
        }
        // s:5 has no action.
        if (arrayMark2[0].equals("s:5")) {//抹除全部
        } else if (arrayMark2[0].equals("s:7")) {//撤销
            // Undo rebuilds the canvas empty, drops the last stroke group of the key (which
            // changes the map's list, since savePath is the same object), and repaints the rest.
            Bitmap bitmapCanvas = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), switchHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapCanvas);
            imageCanvas.setImageBitmap(bitmapCanvas);
            savePath = mMapSavePath.get(strKey);
            if (savePath != null && savePath.size() > 0) {
                savePath.remove(savePath.size() - 1);//移除最后一个划过的笔迹
            }
            reDraw(strKey);
            Log.d(TAG, "" + savePath.toString());
        } else if (arrayMark2[0].equals("s:8")) {//删除全部
            // Delete-all removes the key from the map and leaves an empty canvas.
            savePath = new ArrayList<>();
            Bitmap bitmapCanvas = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), switchHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapCanvas);
            imageCanvas.setImageBitmap(bitmapCanvas);
            mMapSavePath.remove(strKey);
        } else if (arrayMark2[0].equals("s:9")) {//擦除
            // Erase removes every stroke group that contains a segment with this id.
            int id = Integer.valueOf(arrayMark1[0].replace("pi:", ""));
            Bitmap bitmapCanvas = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), switchHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmapCanvas);
            imageCanvas.setImageBitmap(bitmapCanvas);
            savePath = mMapSavePath.get(strKey);
            for (int i = 0; savePath != null && i < savePath.size(); i++) {
                ArrayList<PathEntity> paths = savePath.get(i);
                if (paths.size() > 0) {
                    for (int j = 0; j < paths.size(); j++) {
                        if (paths.get(j).getId() == id) {
                            // Stepping i back after remove keeps the loop on the element that
                            // moved into this slot; the break leaves the inner loop because this
                            // group is gone.
                            savePath.remove(i--);
                            Log.d(TAG, "size:" + savePath.size());
                            break;
                        }
                    }
                } else {
                    // Empty groups are also removed while scanning.
                    savePath.remove(i--);
                }
            }
            reDraw(strKey);
        } else {
            // Any other command draws: id from part 0 and the packed colour from the
            // fourth-from-last part.
            int id = Integer.valueOf(arrayMark1[0].replace("pi:", ""));
            String strPC = arrayMark1[arrayMark1.length - 4].replace("pc:", "");
            // The colour is an unsigned 32-bit value unpacked byte by byte from low to high: blue,
            // green, red, alpha; 4294901760 gives A 255, R 255, G 0, B 0.
            pc = new BigInteger(strPC);
            mod = new BigInteger("256");
            intB = Integer.valueOf(pc.mod(mod).toString());
            pc = pc.divide(mod);
            intG = Integer.valueOf(pc.mod(mod).toString());
            pc = pc.divide(mod);
            intR = Integer.valueOf(pc.mod(mod).toString());
            pc = pc.divide(mod);
            intA = Integer.valueOf(pc.mod(mod).toString());
            paint.setColor(Color.argb(intA, intR, intG, intB));
            // The second-from-last part picks the tool: s:1 pencil, s:2 line, s:3 rectangle, s:4
            // ellipse, s:6 text.
            switch (arrayMark1[arrayMark1.length - 2]) {
                case "s:1"://铅笔--曲线
                    // it:1 carries pencil points; any other value ends the stroke and saves it.
                    if (arrayMark2[0].equals("it:1")) {
                        // Points are parts 1 through length-7; the last six parts carry the other
                        // fields.
                        for (int i = 1; i < arrayMark1.length - 6; i++) {//画曲线
                            //传送点信息
                            pointList.add(Integer.valueOf(arrayMark1[i].replace("px:", "")));
                        }
                        // With a stroke already open, each point is joined to the previous end, so
                        // batches link into one line.
                        if (startX != 0 && startY != 0) {
                            for (int i = 0; i < pointList.size(); i++) {//画曲线
                                // Each point packs x and y as x*10000+y with 5000 offsets;
                                // 50205100 gives x = 5020 - 5000 = 20 and y = 5100 - 5000 = 100
                                // before scale, and the division is integer division.
                                float x = (pointList.get(i) / 10000 - 5000) * scale;
                                float y = (pointList.get(i) % 10000 - 5000) * scale + distanceToTop;
                                Log.d(TAG, startX + "----" + startY);
                                onePath = new Path();
                                onePath.moveTo(startX, startY);
                                onePath.lineTo(x, y);
                                pathEntity = new PathEntity();
                                pathEntity.setId(id);
                                pathEntity.setPath(onePath);
                                pathEntity.setType("0");
                                pathEntity.setColorA(intA);
                                pathEntity.setColorR(intR);
                                pathEntity.setColorG(intG);
                                pathEntity.setColorB(intB);
                                savePath1.add(pathEntity);
                                canvas.drawPath(onePath, paint);
                                imageCanvas.invalidate();
                                startX = x;
                                startY = y;
                            }
                        } else {
                            // A new stroke joins consecutive points in the batch and keeps the
                            // last one as the open end.
                            for (int i = 0; i < pointList.size() - 1; i++) {//画曲线
                                float x = (pointList.get(i) / 10000 - 5000) * scale;
                                float y = (pointList.get(i) % 10000 - 5000) * scale + distanceToTop;
                                float x1 = (pointList.get(i + 1) / 10000 - 5000) * scale;
                                float y1 = (pointList.get(i + 1) % 10000 - 5000) * scale + distanceToTop;
                                onePath = new Path();
                                onePath.moveTo(x, y);
                                onePath.lineTo(x1, y1);
                                canvas.drawPath(onePath, paint);
                                pathEntity = new PathEntity();
                                pathEntity.setId(id);
                                pathEntity.setPath(onePath);
                                pathEntity.setType("1");
                                pathEntity.setColorA(intA);
                                pathEntity.setColorR(intR);
                                pathEntity.setColorG(intG);
                                pathEntity.setColorB(intB);
                                savePath1.add(pathEntity);
                                imageCanvas.invalidate();
                                // i equals size-2 on the final segment, whose end x1,y1 is the
                                // last point.
                                if (i == pointList.size() - 2) {
                                    startX = x1;
                                    startY = y1;
                                }
                                Log.d(TAG, startX + "--" + startY);
                            }
                        }
                    } else {
                        //保存信息当路径结束时
                        startX = 0;
                        // Resetting to 0,0 marks no open stroke, so the next pencil batch starts
                        // fresh.
                        startY = 0;
                        // The finished stroke is stored under the key, and a new list starts for
                        // the next stroke.
                        savePath.add(savePath1);
                        savePath1 = new ArrayList<PathEntity>();
                        mMapSavePath.put(strKey, savePath);
                        Log.d(TAG, "savePath:" + strKey);
                    }
                    break;
                case "s:2"://直线
                    saveAndDraw(id, strKey, "直线", arrayMark1, arrayMark2, pointList);
                    break;
                case "s:3"://矩形
                    saveAndDraw(id, strKey, "矩形", arrayMark1, arrayMark2, pointList);
                    break;
                case "s:4"://椭圆
                    saveAndDraw(id, strKey, "椭圆", arrayMark1, arrayMark2, pointList);
                    break;
                case "s:6"://文字
                    // Text: the position comes from sp:, and the Base64 text from the t: command,
                    // decoded twice like chat.
                    onePath = new Path();
                    savePath1 = new ArrayList<PathEntity>();
                    pointList.add(Integer.valueOf(arrayMark1[1].replace("sp:", "")));
                    String text = Base64Util.base64UrlDecode(arrayMark2[0].replace("t:", ""));
                    float x = (pointList.get(0) / 10000 - 5000) * scale;
                    // Text is placed 70 px lower than the position, so the baseline sits below the
                    // given point.
                    float y = (pointList.get(0) % 10000 - 5000) * scale + distanceToTop + 70;
                    String strText = new String(Base64.decode(text, Base64.DEFAULT));//Base64.DEFAULT 与encode(String str) 保持一致
                    // Drawn with the transparent text paint; the visible text is the filled
                    // outline path below.
                    drawText(strText, x, y, paintText);
                    // The outline of the string becomes a Path, so text is stored and redrawn like
                    // any stroke (type 4, filled).
                    paintText.getTextPath(strText, 0, strText.length(), x, y, onePath);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(50);
                    canvas.drawPath(onePath, paint);
                    pathEntity = new PathEntity();
                    pathEntity.setId(id);
                    pathEntity.setPath(onePath);
                    pathEntity.setType("4");
                    pathEntity.setColorA(intA);
                    pathEntity.setColorR(intR);
                    pathEntity.setColorG(intG);
                    pathEntity.setColorB(intB);
                    savePath1.add(pathEntity);
                    savePath.add(savePath1);
                    mMapSavePath.put(strKey, savePath);
                    imageCanvas.invalidate();
                    // paint is rebuilt as the default red stroke, so later strokes are not drawn
                    // filled.
                    paint = new Paint();
                    paint.setColor(Color.RED);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setStyle(Paint.Style.STROKE); // 设置空心
                    paint.setTextSize(50);
                    paint.setAntiAlias(true);//抗锯齿
                    paint.setStrokeWidth(5);//设置线条宽度
                    break;
            }
        }
    }

    /**
     * Draws one straight-line, rectangle or ellipse shape from sp: and ep: points when the command
     * is it:0, and stores it as a one-segment stroke; other commands only reset the segment list.
     */
    private void saveAndDraw(int id, String strKey, String graphic, String[] arrayMark1, String[] arrayMark2, List<Integer> pointList) {
        // Start and end points are parts 1 and 2 and are decoded like pencil points.
        pointList.add(Integer.valueOf(arrayMark1[1].replace("sp:", "")));
        pointList.add(Integer.valueOf(arrayMark1[2].replace("ep:", "")));
        if (arrayMark2[0].equals("it:0")) {
            savePath1 = new ArrayList<PathEntity>();
            onePath = new Path();
            float x = (pointList.get(0) / 10000 - 5000) * scale;
            float y = (pointList.get(0) % 10000 - 5000) * scale + distanceToTop;
            float x1 = (pointList.get(1) / 10000 - 5000) * scale;
            float y1 = (pointList.get(1) % 10000 - 5000) * scale + distanceToTop;
            pathEntity = new PathEntity();
            switch (graphic) {
                case "直线":
                    onePath.moveTo(x, y);
                    onePath.lineTo(x1, y1);
                    pathEntity.setType("1");
                    break;
                case "矩形":
                    // Rectangle and ellipse use the two points as opposite corners of their
                    // bounds.
                    onePath.addRect(x, y, x1, y1, Path.Direction.CW);
                    pathEntity.setType("2");
                    break;
                case "椭圆":
                    RectF rectF = new RectF(x, y, x1, y1);//确定圆大小
                    onePath.addOval(rectF, Path.Direction.CW);
                    pathEntity.setType("3");
                    break;
            }
            pathEntity.setId(id);
            pathEntity.setPath(onePath);
            pathEntity.setColorA(intA);
            pathEntity.setColorR(intR);
            pathEntity.setColorG(intG);
            pathEntity.setColorB(intB);
            savePath1.add(pathEntity);
            // The new stroke is appended to savePath and the list is stored under the key, which
            // registers a fresh list returned by reDraw for a new key.
            savePath.add(savePath1);
            mMapSavePath.put(strKey, savePath);
            canvas.drawPath(onePath, paint);
            imageCanvas.invalidate();
        }
        // Always cleared so a following pencil stroke starts with no stale segments.
        savePath1 = new ArrayList<PathEntity>();
    }

    /**
     * Fills mMapSendName from a JSON array of users; a repeated userId keeps the last name, and
     * malformed JSON leaves the map unchanged from that point on.
     */
    private void dealwithUserList(String s) {
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // optString gives an empty string for a missing field rather than throwing.
                mMapSendName.put(jsonObject.optString("userId"), jsonObject.optString("userName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream URL response: on success it takes playUrl and classCode from the first
     * requestBody item, starts playback and opens the socket; otherwise it shows a login hint or
     * the server's text.
     */
    private void dealwithGetVideoStreamUrl(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");//错误信息（默认空字符串）
            String loginStatu = json.optString("loginStatu");
            if (requestStatus.equals("success")) {//如果成功的话，把Json里面的数据取出来
                JSONArray jsonArray = json.getJSONArray("requestBody");
                JSONObject jsonBody = jsonArray.getJSONObject(0);
                path = jsonBody.getString("playUrl");
                classCode = jsonBody.getString("classCode");
                playfunction();
                // The socket is opened here only in mode "2"; the other mode opened it in
                // onCreate.
                if (stateType.equals("2")) {
                    new Thread(new connectSocket()).start();//连接socket
                }
            } else {
                // loginStatu "1" shows StringVlue.loginHint; otherwise requestBody carries the
                // error text.
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(this, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(this, json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化webView属性
     */
    private void initWebView() {
        // Configures the WebView to run courseware decks from local files with JavaScript on;
        // JsToJava is exposed to page scripts as androidShare.
        mWebView.setWebChromeClient(new WebChromeClient());// 添加WebChromeClient对象
        mWebView.setWebViewClient(new webViewClient());//网页跳转时仍在本页面打开
        mWebView.addJavascriptInterface(new JsToJava(), "androidShare");
        //WebView加载本地资源
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //排版适应屏幕(设置WebView布局算法)
        // openWeb clears the cache before each load, so this mode rarely finds cached pages.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);//可用JS(设置WebView是否支持与JavaScript交互,如果webview中运行js动画,则属性必须为true)
        mWebView.getSettings().setDomStorageEnabled(true);//js存储缓存
        mWebView.getSettings().setSupportMultipleWindows(true);//是否支持多窗口视图
        mWebView.getSettings().setAllowFileAccess(true);//启用或禁用在WebView中的文件访问数据。
        mWebView.getSettings().setLoadsImagesAutomatically(true);//设置网页上的图像是否显示。
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
    }

    /**
     * Loads a deck URL after clearing cache and history, then clears history again, so back
     * navigation inside the WebView finds no earlier deck.
     */
    private void openWeb(String url) {
        mWebView.clearCache(true);//  清除webview本地缓存
        mWebView.clearHistory();// 清除浏览历史
        mWebView.loadUrl(url);
        mWebView.clearHistory();
    }

    /**
     * Records the archive name and unpacks it on a worker thread.
     */
    public void showUnzipDialog(String strFileName) {
        fileZipName = strFileName;
        new Thread(new ThreadUnZip()).start();
    }

    /**
     * The only place that sets complete back to true, which lets deferred page flips, annotations
     * and teacher chat go ahead.
     */
    public void comeplete() {
        complete = true;
        Log.d(TAG, "文件解压完成了:" + complete);
    }

    /**
     * Unpacks StringVlue.sdurl + archive into a folder of the same base name, such as lesson.zip
     * into lesson, then posts message 7 with the base name; failures are only printed.
     */
    class ThreadUnZip implements Runnable {
        @Override
        public void run() {
            try {
                String archive = StringVlue.sdurl + fileZipName;
                String res = fileZipName.replace(".zip", "");// 去除后缀名
                String decompressDir = StringVlue.sdurl + res;
                mInput = new File(archive);
                mOutput = new File(decompressDir);
                ZipUtil.unzip(LiveStreamingActivity.this, mInput, mOutput);
                Log.d(TAG, archive);
                viewHandler.obtainMessage(7, res).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 方法功能描述：JS调用Java
     */

    private class JsToJava {
        /**
         * Called from page JavaScript as androidShare.jsMethod; it prints the argument.
         */
        @JavascriptInterface
        public void jsMethod(String paramFromJS) {
            System.out.println("js返回结果:" + paramFromJS);
        }
    }

    //  WebViewClient主要帮助WebView处理各种通知、请求事件
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads inside this WebView, and returning true stops the system from
            // handing the URL elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Waits 500 ms on the callback thread before jumping, then sends the same
                // JumpToAnim twice with the animNum and pageNum set by the page flip code.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "onPageFinished");
            pptOperation(" Presentation.JumpToAnim(" + animNum + "," + pageNum + ")");
            pptOperation(" Presentation.JumpToAnim(" + animNum + "," + pageNum + ")");
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Current deck animation step and page; page flips set them, and onPageFinished, openPng and
     * logging read them.
     */
    private String animNum, pageNum;

    @SuppressLint("SetJavaScriptEnabled")
    private void pptOperation(String operation) {
        // A javascript: URL runs the call in the page already loaded, without navigating.
        mWebView.loadUrl("javascript:" + operation);
    }

    /**
     * Measures a view with an unconstrained width spec from its width param and an exact height
     * when the height param is positive; otherwise the height is left unspecified.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Draws on whatever canvas is current, which is replaced each time a page or mode change
     * rebuilds the bitmap.
     */
    public void drawText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Shows the PNG for pageNum, scales it to the scroll view width, rebuilds the annotation
     * canvas to match, and redraws strokes for key.
     */
    public void openPng(String fileName, String key) {
        Log.d(TAG, StringVlue.sdurl + fileName + "/" + fileName + "_" + pageNum + ".png");
        // File name pattern name_<pageNum>.png; the PNG branches keep pageNum zero-based to match.
        Bitmap bitmap1 = BitmapFactory.decodeFile(StringVlue.sdurl + fileName + "/" + fileName + "_" + pageNum + ".png");
        imageView.setImageBitmap(bitmap1);
        mWebView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        //获取试题图片宽高比
        RelativeLayout.LayoutParams Params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        float height1 = bitmap1.getHeight();//图片原来的高
        float width1 = bitmap1.getWidth();//图片原来的宽
        float screenWidth1 = scrollView.getWidth();//屏幕宽
        // Example: a 1000x750 page in a 1080 px wide scroll view gives scaleKJ 1.08 and a height
        // of 810 px.
        scaleKJ = screenWidth1 / width1;//宽度缩放比例
        Log.d(TAG, "缩放比例:" + scale);
        Params1.height = (int) ((screenWidth1 / width1) * height1);
        canvasHeight = Params1.height;//记录高度
        imageView.setLayoutParams(Params1);
        // The canvas bitmap is display width by page height, so strokes line up with the scaled
        // image.
        Bitmap bitmapCanvas1 = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), canvasHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapCanvas1);
        imageCanvas.setImageBitmap(bitmapCanvas1);
        measureView(scrollView);
        // The image's top offset is added to every stroke y.
        distanceToTop = imageView.getTop();//距离顶部的像素
        // Strokes for the new page are repainted on the empty canvas.
        reDraw(key);//重绘
    }

    /**
     * Shows the web deck and sizes it, and the canvas, from the deck's data/pres/sb1.jpg aspect
     * ratio, then redraws strokes for key; distanceToTop is left unchanged.
     */
    public void openH5(String fileName, String key) {
        Bitmap bitmap = BitmapFactory.decodeFile(StringVlue.sdurl + fileName + "/data/pres/sb1.jpg");
        mWebView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        //获取试题图片宽高比
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        float height = bitmap.getHeight();//图片原来的高
        float width = bitmap.getWidth();//图片原来的宽
        float screenWidth = scrollView.getWidth();//屏幕宽
        // Same scaling as openPng, with the deck image in place of the page PNG.
        scaleKJ = screenWidth / width;//宽度缩放比例
        Log.d(TAG, "缩放比例:" + scale);
        Params.height = (int) ((screenWidth / width) * height);
        canvasHeight = Params.height;//记录高度
        mWebView.setLayoutParams(Params);
        Bitmap bitmapCanvas = Bitmap.createBitmap(getWindowManager().getDefaultDisplay().getWidth(), canvasHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapCanvas);
        imageCanvas.setImageBitmap(bitmapCanvas);
        measureView(scrollView);
        reDraw(key);//重绘
    }

    /**
     * Rebuilds the canvas at the given size and gives the web view and image view the same height;
     * the new canvas is empty until reDraw runs.
     */
    public void reSetHeight(int width, int height) {
        Bitmap bitmapCanvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmapCanvas);
        imageCanvas.setImageBitmap(bitmapCanvas);
        RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        RelativeLayout.LayoutParams Params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        Params.height = height;
        Params1.height = height;//记录高度
        mWebView.setLayoutParams(Params);
        imageView.setLayoutParams(Params1);
        measureView(scrollView);
    }

    /**
     * Loads the stroke list for key into savePath and paints every segment with its stored colour;
     * an unknown key leaves savePath as a new empty list that is not yet in the map.
     */
    public void reDraw(String key) {
        Log.d(TAG, "重绘key:" + key);
        savePath = mMapSavePath.get(key);
        if (savePath == null) {
            savePath = new ArrayList<>();
        } else {
            for (int i = 0; i < savePath.size(); i++) {
                ArrayList<PathEntity> paths = savePath.get(i);
                for (int j = 0; j < paths.size(); j++) {
                    pathEntity = paths.get(j);
                    Path path = pathEntity.getPath();
                    // Each segment carries its own colour, so strokes of different colours replay
                    // as first drawn.
                    paint.setColor(Color.argb(pathEntity.getColorA(), pathEntity.getColorR(), pathEntity.getColorG(), pathEntity.getColorB()));
                    // Type 4 is text outline, drawn filled; the other types are drawn as outlines.
                    if (pathEntity.getType().equals("4")) {
                        paint.setStyle(Paint.Style.FILL);
                    } else {
                        paint.setStyle(Paint.Style.STROKE); // 设置空心
                    }
                    canvas.drawPath(path, paint);
                    imageCanvas.invalidate();
                }
                imageCanvas.invalidate();
            }
        }
    }

    //定时检查课件文件是否就绪
    class RemindTask extends TimerTask {
        /**
         * Runs every second on timer1; once unpacking is done and the HTML or the first PNG of
         * strFileName exists, it stops polling and posts message 20 or 21.
         */
        @Override
        public void run() {
            Log.d(TAG, "task1task1task1task1task1task1");
            if (complete) {
                try {
                    // If both files exist, both messages are posted and both views are opened in
                    // turn.
                    if (new File(StringVlue.sdurl + strFileName + "/" + strFileName + ".html").exists()) {
                        timer1.cancel();//取消后必须再new
                        isTimerCancel = true;
                        viewHandler.obtainMessage(20, "").sendToTarget();
                    }
                    if (new File(StringVlue.sdurl + strFileName + "/" + strFileName + "_0.png").exists()) {
                        timer1.cancel();//取消后必须再new
                        isTimerCancel = true;
                        viewHandler.obtainMessage(21, "").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens one socket to IpAddress:Port and reports through message 5; on failure it posts an
     * empty message 5 one second later so the handler retries.
     */
    class connectSocket implements Runnable {
        @Override
        public void run() {
            try {
                socket = new Socket(IpAddress, Port);
                viewHandler.obtainMessage(5, "连接状态").sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                viewHandler.sendEmptyMessageDelayed(5, 1000);//连接失败,稍后再次连接
            }
        }
    }

    //接收消息
    class ThreadReceive implements Runnable {
        /**
         * Reads UTF-8 lines until the stream ends or the socket closes, and posts each one as
         * message 6.
         */
        @Override
        public void run() {
            try {
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                while ((contentReceiver = in.readLine()) != null) {
                    // readLine drops the line end, so it is added back; parsers strip "\n" from
                    // the last field.
                    contentReceiver = contentReceiver + "\n";
                    viewHandler.obtainMessage(6, contentReceiver).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //发送消息
    class ThreadSend implements Runnable {
        /**
         * The full frame to write, set before the thread starts.
         */
        private String content;

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Writes the frame once through a fresh GBK writer; when socket is null nothing is written
         * and no error is raised.
         */
        public void run() {
            try {
                if (socket != null) {
                    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "gbk")), true);
                    out.println(content);
                    //登录/退出消息含密码，不写入日志
                    if (content == null || !content.startsWith("0\t")) {
                        Log.d(TAG, "socket 发送的数据 :" + content);
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the praise banner when its 3 s countdown ends; ticks do nothing.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tvPride.setVisibility(View.GONE);
            ivPride.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        }
    }

    /**
     * 监听网络带宽变化
     */
    private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
        /**
         * Only logs bandwidth class changes; registered in onResume and removed in onPause.
         */
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            Log.e("onBandwidthStateChange", bandwidthState.toString());
        }
    }

    /**
     * Marks leaving so onStop releases the player.
     */
    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    /**
     * Back opens the same exit dialog as the exit button and returns true, so the default back
     * handling and onBackPressed do not run for that key; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backKeyPressed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            new AlertDialog.Builder(this).setMessage("是否确定退出")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mBackPressed = true;
                            timer.cancel();
                            StringBuilder sb = new StringBuilder();
                            sb.append("0").append("\t").append(userId).append("\t")
                                    .append(passWord).append("\t")
                                    .append(1).append("\t")
                                    .append(1).append("\n");
                            threadSend = new ThreadSend();
                            threadSend.setContent(String.valueOf(sb));
                            new Thread(threadSend).start();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
            Log.i(TAG, "onKeyDown");
        }
        return backKeyPressed || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "NEVideoPlayerActivity onPause");
        super.onPause();
        // Paired with the register call in onResume, so the listener is active only while the
        // screen is in the foreground.
        ConnectionClassManager.getInstance().remove(listener);
    }

    /**
     * Releases the WebView, receivers and timers, then sends logout and closes the socket on a
     * worker thread.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "NEVideoPlayerActivity onDestroy");
        if (mWebView != null) {
            mWebView.clearCache(true);//  清除webview本地缓存
            mWebView.clearHistory();//  清除浏览历史
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        unregisterReceiver(myReceiver);//注销广播
        unregisterReceiver(networkStateReceiver);
        mBackPressed = true;
        // Both timers are cancelled; timer1 refers to the latest Timer created by courseware
        // polling.
        timer.cancel();
        timer1.cancel();
        //安全退出
        StringBuilder sb = new StringBuilder();
        sb.append("0").append("\t").append(userId).append("\t")
                .append(passWord).append("\t")
                .append(1).append("\t")
                .append(1).append("\n");
        // Running logout.run() inside this thread, not as its own thread, makes the logout write
        // finish before the socket closes.
        final ThreadSend logout = new ThreadSend();
        logout.setContent(String.valueOf(sb));
        new Thread(new Runnable() {
            @Override
            public void run() {
                logout.run();
                try {
                    if (socket != null) {
                        socket.close();//退出消息发出后关闭连接,接收线程随之结束
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "NEVideoPlayerActivity onStart");
        super.onStart();
    }

    /**
     * Registers the bandwidth listener removed in onPause.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "NEVideoPlayerActivity onResume");
        super.onResume();
        ConnectionClassManager.getInstance().register(listener);
    }

    /**
     * Keeps playing in the background only when the user has not chosen to leave and background
     * play is on; otherwise the player is stopped and released.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.enterBackground();
        } else {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }

        // Closes the native profiling begun in onCreate.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Reopens the stream when a URL is known, then starts playback.
     */
    @Override
    protected void onRestart() {
        Log.i(TAG, " onRestart");
        if (!TextUtils.isEmpty(path)) {
            mVideoView.setVideoPath(path);//onStop中已释放播放器,重新打开流
        }
        mVideoView.start();
        super.onRestart();
    }

    /**
     * Closes the screen when the display turns off.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                islockScreen = true;
                Log.d(TAG, "islockScreen:" + islockScreen);
                finish();
            }
        }
    };
    /*****
     * 网络状态判断
     */
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    /**
     * Logs the active network type, or that none is available, on each connectivity change; it
     * takes no other action.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果相等的话就说明网络状态发生了变化
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "网络状态已经改变");

                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.d(TAG, "当前网络名称：" + name);
                } else {
                    Log.d(TAG, "没有可用网络");
                }
            }
        }
    };
    /**
     * Listener instance shared by onResume and onPause, so the same object is registered and
     * removed.
     */
    private ConnectionChangedListener listener = new ConnectionChangedListener();
}
