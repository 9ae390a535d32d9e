/*
 * Runs the main screen of a Chinese–Korean translator. Holding one of two buttons records speech,
 * which is sent for recognition, translated online and added to a scrolling list of chat bubbles.
 * Spoken and typed input both end in OnLineTranslate.Translate, and results come back as messages
 * to the static mHandler. That handler adds or edits list entries, reads them aloud and uploads
 * each text pair through VoiceRegister, with the recorded audio when there is any. The list is the
 * static chatList, and IsItemHasChanged marks it dirty so onStop or the back-key exit writes it to
 * disk. At start a bound service is connected for those writes, and the installed version name is
 * compared with versions reported by the server.
 */
package com.quavetor.trans.main;

import QuickBar.ActionItem;
import QuickBar.QuickActionBar;

import Tookit.ApkInstaller;
import Tookit.CustomProgressDialog;
import Tookit.MyPlayer;
import Tookit.OnLineTranslate;
import Tookit.Tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.anjoyo.net.AsyncHttpClient;
import com.anjoyo.net.AsyncHttpResponseHandler;
import com.anjoyo.net.RequestParams;
import com.quavetor.trans.main.bean.Base64;
import com.quavetor.trans.main.bean.PreferenceUtils;
import com.quavetor.trans.main.common.AbstractHttpClient;
import com.quavetor.trans.main.common.AsyncHttpClient1;
import com.quavetor.trans.main.common.FileTools;
import com.quavetor.trans.main.common.LYUUID;
import com.quavetor.trans.main.common.Md5;
import com.quavetor.trans.main.common.SessionConfig;
import com.trans.asr.MyRecorder;
import com.trans.asr.StatusListener;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ting.sliding.SlideMenu;

@SuppressLint({"ShowToast"})
public class MainActivity extends BaseActivity {
    // Name of the private preferences file that holds the isPinyin flag and the ztsz font-size
    // choice read by the adapter and by mHandler.
    private static final String FILE_NAME = "saveUserNamePwd";
    // Message code handled by the local handler field to refresh the volume image.
    private static final int RECORD_CHANGE_IMG = 1002;
    // Request code passed to startActivityForResult and checked in onActivityResult for the speech
    // recognizer's reply.
    public static final int RESULT_SPEECH = 1234;
    public static final String XunFei_ApiId_old = "appid=";
    // Static, but assigned in Initialize from the package-named preferences file; the skin,
    // save-count, player and auto-play settings are read from it.
    public static SharedPreferences sharedPreferences;
    public static Context currentContext = null;
    // Shared conversation list backing ChatAdapter. Initialize reads its size, so it must be
    // non-null before onCreate runs; the edit, copy, share and delete actions index it with
    // currentPos.
    public static ArrayList<ChatEntity> chatList = null;
    private static final String TAG = ("MainActivity, PID=" + android.os.Process.myPid());
    public static Intent googleIntent = null;
    public static CustomProgressDialog progressDialog = null;
    public static MyPlayer player = null;
    // Main-thread handler created in Initialize. It receives what=1 (new translation), 2 (edited
    // translation), 3 (exit) and 4 (speech recognition text). Anything that posts to it before
    // Initialize runs meets a null.
    public static Handler mHandler = null;
    public static ChatAdapter chatAdapter = null;
    // The four actions below are shared, static objects. The InitializeXxxAction methods give them
    // titles, icons and listeners, and every QuickActionBar shown by the adapter reuses them.
    public static final ActionItem action_edit = new ActionItem();
    public static final ActionItem action_copy = new ActionItem();
    public static final ActionItem action_share = new ActionItem();
    public static final ActionItem action_del = new ActionItem();
    // Index of the last tapped row, set by ChatAdapter's listener; stays -1 until a row is tapped,
    // and all four quick actions read it.
    public static int currentPos = -1;
    public static int saveCount = -1;
    // Parsed from preferences in Initialize. The click listener calls GoogleRecognize only when it
    // is 1.
    public static int recognizeEngine = -1;
    public static int API_LEVEL = -1;
    public static String packageNameString = "";
    public static int skinType = -1;
    // Set to true elsewhere when the skin changes; onResume redraws the background and clears it.
    public static boolean IsSkinChanged = false;
    // Dirty flag for chatList. Set on every add, edit or delete, and cleared after the onStop
    // write; the back-key exit writes the log only while it is true.
    public static boolean IsItemHasChanged = false;
    // Whether mHandler reads a new or edited translation aloud; Initialize derives it from the
    // is_auto_play preference.
    public static boolean isPlay_auto = true;
    // Read by setAudioImage, which uses its absolute value as an image index.
    private static int voiceValue = 0;
    private ProgressBar mProgressBarAsrRecoging;
    public MyRecorder myRecorder;
    public MyRecorder.RecordConfig recordConfig;
    private TextView talk_tv;
    private Toast toast;
    private TextView tv_talk_dialog_info;
    private String upgradeurl;
    private String version;
    private Dialog voiceDialog;
    private ImageView voice_image;
    private ImageButton chinaButton = null;
    private ImageButton koreanButton = null;
    private ListView chatListView = null;
    private Button menuButton = null;
    private Button inputButton = null;
    private QuickActionBar quickActionBar = null;
    private SlideMenu slideMenu = null;
    private IMyService writeFileServer = null;
    private ServiceConnection serverConnection = null;
    public final String cloud_ApiId = "";
    public String recognizeContent = "";
    private final String voiceSearchName = "";
    public String playAutoText = "";
    // True from record() until the finger is lifted. The touch listeners use it to tell a press
    // that really started recording from a tap that ended before the 200 ms delay fired.
    private boolean asrRecording = false;
    // Which button began the current recording. onStopRecording uses it to pick the "zh" or "cw"
    // recognition runnable.
    private boolean isAsrLangCNBtn = true;
    // Eleven volume frames. onVoiceVolume picks only indices 0..8, while setAudioImage may reach
    // any index.
    private int[] volumeImage = new int[]{R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05, R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08, R.drawable.record_animate_09, R.drawable.record_animate_10, R.drawable.record_animate_11, R.drawable.record_animate_12, R.drawable.record_animate_13};
    private Typeface koreanTypeface = null;
    private Typeface pinyinTypeface = null;
    private PreferenceUtils pre = null;
    private File file = null;
    // Little-endian PCM collected from onRecordData during a recording. mHandler case 1 turns it
    // into a file when it is not empty, and VoiceRegister resets it after reading that file, so
    // each recording starts from an empty buffer.
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream(64000);
    private String path = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/ione.mp3");
    // Shown when AndPermission needs to explain the microphone and storage request. Resume
    // continues the request and cancel abandons it, which ends in perlistener.onFailed.
    private RationaleListener rationaleListener = new RationaleListener() {
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.newBuilder(MainActivity.this).setTitle("提醒").setMessage("需要录音和读取文件相关权限？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rationale.resume();
                }
            }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    rationale.cancel();
                }
            }).create().show();
        }
    };
    // Callbacks from MyRecorder. They capture the audio, animate the volume and start recognition
    // when recording stops.
    private StatusListener statusListener = new StatusListener() {
        public void onStartRecording() {
        }

        // Each 16-bit sample is split low byte first, then high byte, since
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits. For example, 0x1234 is
        // stored as 0x34 then 0x12.
        public void onRecordData(short[] baseData, int size) {
            for (int i = 0; i < size; i++) {
                MainActivity.this.bytes.write(baseData[i]);
                MainActivity.this.bytes.write(baseData[i] >> 8);
            }
        }

        // Posted to mHandler so the ImageView is touched only on the main thread.
        public void onVoiceVolume(final int assembleData) {
            MainActivity.mHandler.post(new Runnable() {
                public void run() {
                    // Maps the level in steps of 10 starting at 30, clamped to 0..8. For example,
                    // 75 gives (75-30)/10 = 4, so the fifth frame is shown; 20 gives -1, which is
                    // clamped to 0; 130 gives 10, which is clamped to 8.
                    int volume = (assembleData - 30) / 10;
                    if (volume > 8) {
                        volume = 8;
                    } else if (volume < 0) {
                        volume = 0;
                    }
                    MainActivity.this.voice_image.setImageResource(MainActivity.this.volumeImage[volume]);
                }
            });
        }

        public void onRecordError(int code, String errorMsg) {
        }

        public void onFileSaveFailed(String error) {
            Toast.makeText(MainActivity.this, "文件保存失败", Toast.LENGTH_SHORT).show();
        }

        public void onFileSaveSuccess(String fileUri) {
        }

        // The 200 ms delay comes before recognition starts; the flag set by the long-press
        // runnable picks the language variant.
        public void onStopRecording() {
            if (MainActivity.this.isAsrLangCNBtn) {
                MainActivity.mHandler.postDelayed(MainActivity.this.mASRRunnable0, 200);
            } else {
                MainActivity.mHandler.postDelayed(MainActivity.this.mASRRunnable1, 200);
            }
        }
    };
    // Handles the result of the permission request started in readyRecord. Recording starts only
    // when request code 100 is granted.
    private PermissionListener perlistener = new PermissionListener() {
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 100) {
                MainActivity.this.record();
            }
        }

        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 100) {
                Toast.makeText(MainActivity.this, "没有录音和文件读取权限，", Toast.LENGTH_SHORT).show();
            }
            // If the user chose never to be asked again, AndPermission's settings dialog (code
            // 300) is the only way left to grant the permissions.
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(MainActivity.this, 300).show();
            }
        }
    };
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MainActivity.RECORD_CHANGE_IMG:
                    MainActivity.this.setAudioImage();
                    return;
                default:
                    return;
            }
        }
    };
    // Recognizes the Chinese-button recording with language "zh". The network call runs on a new
    // thread, and the text comes back to mHandler as what=4 under the key "asr", where
    // BeginToTranslate handles it. The bundle is filled after setData, which still works because
    // the message holds a reference to the same Bundle.
    private Runnable mASRRunnable0 = new Runnable() {
        public void run() {
            new Thread() {
                public void run() {
                    super.run();
                    Message message = new Message();
                    message.what = 4;
                    Bundle bundle = new Bundle();
                    message.setData(bundle);
                    String asrResult = MainActivity.this.myRecorder.sendAsr(ConstantNet.SERVER + "/voice/api/asr", "YOUR_ASR_APP_KEY", "YOUR_ASR_APP_SECRET", "zh", MainActivity.this.myRecorder.getFileByte(MainActivity.this.myRecorder.getRecordFilePath()));
                    bundle.putString("asr", asrResult);
                    MainActivity.mHandler.sendMessage(message);
                }
            }.start();
        }
    };
    // Same as mASRRunnable0, but sends language "cw" for the Korean-button recording.
    private Runnable mASRRunnable1 = new Runnable() {
        public void run() {
            new Thread() {
                public void run() {
                    super.run();
                    Message message = new Message();
                    message.what = 4;
                    Bundle bundle = new Bundle();
                    message.setData(bundle);
                    String asrResult = MainActivity.this.myRecorder.sendAsr(ConstantNet.SERVER + "/voice/api/asr", "YOUR_ASR_APP_KEY", "YOUR_ASR_APP_SECRET", "cw", MainActivity.this.myRecorder.getFileByte(MainActivity.this.myRecorder.getRecordFilePath()));
                    bundle.putString("asr", asrResult);
                    MainActivity.mHandler.sendMessage(message);
                }
            }.start();
        }
    };
    // Posted 200 ms after ACTION_DOWN and removed on release. It only runs if the button is still
    // held, so a short tap never starts recording.
    private Runnable mLongPressRunnable0 = new Runnable() {
        public void run() {
            MainActivity.this.isAsrLangCNBtn = true;
            MainActivity.this.readyRecord();
        }
    };
    private Runnable mLongPressRunnable1 = new Runnable() {
        public void run() {
            MainActivity.this.isAsrLangCNBtn = false;
            MainActivity.this.readyRecord();
        }
    };
    // 30-second countdown shown in the voice dialog while a button is held. It matches
    // setMaxRecordTime(30000L) in onCreate.
    private CountDownTimer timer = new TimeCount(30000L, 1000);
    // Click listener for the input and menu buttons. The menu branch disables the input button
    // while the slide menu is open and enables it again when the menu closes.
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.btn_input) {
                MainActivity.this.ShowInputDialog(MainActivity.this.getString(R.string.prompt_write_input), "", MainActivity.this.getString(R.string.prompt_translate), true);
            } else if (view.getId() == R.id.btn_menu) {
                if (MainActivity.this.slideMenu.isMainScreenShowing()) {
                    MainActivity.this.slideMenu.openMenu();
                    MainActivity.this.inputButton.setEnabled(false);
                } else {
                    MainActivity.this.slideMenu.closeMenu();
                    MainActivity.this.inputButton.setEnabled(true);
                }
            } else {
                // btn_china reaches this branch only if the listener is attached to it; the branch
                // then depends on recognizeEngine being 1.
                switch (view.getId()) {
                    case R.id.btn_china:
                        switch (MainActivity.recognizeEngine) {
                            case 1:
                                MainActivity.this.GoogleRecognize(1);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            }
        }
    };
    // Sent with each upload in VoiceRegister. It is a field, so the "mac" entry is overwritten on
    // every call.
    private Map<String, String> map = new HashMap<>();

    // Adapter for the chat ListView. It uses two row layouts, one for incoming and one for
    // outgoing messages.
    class ChatAdapter extends BaseAdapter {
        private Context context = null;
        private List<ChatEntity> chatList = null;
        private LayoutInflater inflater = null;
        /**
         * View-type ids returned by getItemViewType. Together with getViewTypeCount() == 2, they
         * make ListView hand back a recycled convertView built from the matching layout.
         */
        private int COME_MSG = 0;
        private int TO_MSG = 1;
        /**
         * One listener shared by every row. The tapped view's tag holds the row position, set at
         * the end of getView.
         */
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                ChatEntity chatEntity = ChatAdapter.this.chatList.get(pos);
                switch (v.getId()) {
                    case R.id.ll_text:
                    case R.id.tv_source:
                    case R.id.tv_target:
                        MainActivity.currentPos = pos;
                        // The bar is anchored on the tapped view's parent, and isComeMsg selects
                        // which side it opens on. currentPos is set first because the actions read
                        // it later.
                        MainActivity.this.quickActionBar = new QuickActionBar((View) v.getParent(), chatEntity.isComeMsg());
                        MainActivity.this.quickActionBar.addActionItem(MainActivity.action_edit);
                        MainActivity.this.quickActionBar.addActionItem(MainActivity.action_copy);
                        MainActivity.this.quickActionBar.addActionItem(MainActivity.action_share);
                        MainActivity.this.quickActionBar.addActionItem(MainActivity.action_del);
                        MainActivity.this.quickActionBar.setAnimStyle(QuickActionBar.ANIM_GROW_FROM_LEFT);
                        MainActivity.this.quickActionBar.show();
                        return;
                    case R.id.iv_sound:
                        // The player's context is refreshed before each playback.
                        MainActivity.player.setContext(MainActivity.this);
                        MainActivity.player.playMyText(chatEntity.getTarget());
                        return;
                    default:
                        return;
                }
            }
        };

        private class ChatHolder {
            private LinearLayout layout;
            private ImageView soundImage;
            private TextView sourceText;
            private TextView targetText;
            private TextView timeText;

            private ChatHolder() {
            }
        }

        public ChatAdapter(Context context2, List<ChatEntity> chatList2) {
            this.context = context2;
            this.chatList = chatList2;
            this.inflater = LayoutInflater.from(this.context);
        }

        public int getCount() {
            return this.chatList.size();
        }

        public Object getItem(int position) {
            return this.chatList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public int getItemViewType(int position) {
            if (this.chatList.get(position).isComeMsg()) {
                return this.COME_MSG;
            }
            return this.TO_MSG;
        }

        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Standard holder pattern. Views and listeners are looked up and attached only when a row
         * is first inflated; later calls rebind text, fonts, sizes and position tags only.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHolder chatHolder;
            if (convertView == null) {
                chatHolder = new ChatHolder();
                if (this.chatList.get(position).isComeMsg()) {
                    convertView = this.inflater.inflate(R.layout.chat_from_item, null);
                } else {
                    convertView = this.inflater.inflate(R.layout.chat_to_item, null);
                }
                chatHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                chatHolder.sourceText = (TextView) convertView.findViewById(R.id.tv_source);
                chatHolder.targetText = (TextView) convertView.findViewById(R.id.tv_target);
                chatHolder.soundImage = (ImageView) convertView.findViewById(R.id.iv_sound);
                chatHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_text);
                chatHolder.layout.setOnClickListener(this.listener);
                chatHolder.targetText.setOnClickListener(this.listener);
                chatHolder.soundImage.setOnClickListener(this.listener);
                chatHolder.sourceText.setOnClickListener(this.listener);
                convertView.setTag(chatHolder);
            } else {
                chatHolder = (ChatHolder) convertView.getTag();
            }
            chatHolder.timeText.setText(this.chatList.get(position).getChatTime());
            chatHolder.sourceText.setText(this.chatList.get(position).getSource());
            chatHolder.targetText.setText(this.chatList.get(position).getTarget());
            // Preferences are read on every bind, so pinyin and font-size changes show up at the
            // next notifyDataSetChanged.
            SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
            boolean showPinyin = sharedPreferences.getBoolean("isPinyin", true);
            int zt = sharedPreferences.getInt("ztsz", 1);
            // Incoming rows draw the target in koreanTypeface and the source in the pinyin font.
            // Outgoing rows swap which text gets which font; the size mapping is the same for
            // both.
            if (this.chatList.get(position).isComeMsg()) {
                Tool.SetViewBackground(chatHolder.soundImage, "sound_left");
                chatHolder.targetText.setTypeface(MainActivity.this.koreanTypeface);
                if (showPinyin) {
                    chatHolder.sourceText.setTypeface(MainActivity.this.pinyinTypeface);
                } else {
                    chatHolder.sourceText.setTypeface(null);
                }
                // ztsz maps 0 to 14, 1 to 16 and 2 to 18; any other value gives 22. The default of
                // 1 means 16.
                if (zt == 0) {
                    chatHolder.sourceText.setTextSize(14.0f);
                    chatHolder.targetText.setTextSize(14.0f);
                } else if (zt == 1) {
                    chatHolder.sourceText.setTextSize(16.0f);
                    chatHolder.targetText.setTextSize(16.0f);
                } else if (zt == 2) {
                    chatHolder.sourceText.setTextSize(18.0f);
                    chatHolder.targetText.setTextSize(18.0f);
                } else {
                    chatHolder.sourceText.setTextSize(22.0f);
                    chatHolder.targetText.setTextSize(22.0f);
                }
            } else {
                Tool.SetViewBackground(chatHolder.soundImage, "sound_right");
                chatHolder.sourceText.setTypeface(MainActivity.this.koreanTypeface);
                if (showPinyin) {
                    chatHolder.targetText.setTypeface(MainActivity.this.pinyinTypeface);
                } else {
                    chatHolder.targetText.setTypeface(null);
                }
                if (zt == 0) {
                    chatHolder.sourceText.setTextSize(14.0f);
                    chatHolder.targetText.setTextSize(14.0f);
                } else if (zt == 1) {
                    chatHolder.sourceText.setTextSize(16.0f);
                    chatHolder.targetText.setTextSize(16.0f);
                } else if (zt == 2) {
                    chatHolder.sourceText.setTextSize(18.0f);
                    chatHolder.targetText.setTextSize(18.0f);
                } else {
                    chatHolder.sourceText.setTextSize(22.0f);
                    chatHolder.targetText.setTextSize(22.0f);
                }
            }
            // Tags are reset on every bind, because a recycled row now stands for a different
            // position.
            chatHolder.soundImage.setTag(position);
            chatHolder.sourceText.setTag(position);
            chatHolder.targetText.setTag(position);
            chatHolder.layout.setTag(position);
            return convertView;
        }
    }

    // Countdown shown in the voice dialog while a talk button is held.
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * setElevation exists from API level 21. The annotation only silences the lint check.
         */
        @SuppressLint({"NewApi"})
        public void onFinish() {
            Log.i("计时log", ">>>>>>>>>>>>>>>>>计时完毕<<<<<<<<<<<<<<<<");
            if (MainActivity.this.chinaButton.isClickable()) {
                MainActivity.this.chinaButton.setElevation(6.0f);
            }
            if (MainActivity.this.koreanButton.isClickable()) {
                MainActivity.this.koreanButton.setElevation(6.0f);
            }
        }

        public void onTick(long millisUntilFinished) {
            // The cast applies before the division, so 29500 ms becomes 29500 / 1000 = 29 and
            // shows "29 S".
            MainActivity.this.talk_tv.setText((int) millisUntilFinished / 1000 + " S");
            Log.i("计时log", ">>>>>>>>>>>>>>>>>" + millisUntilFinished + "<<<<<<<<<<<<<<<<");
        }
    }

    // Recording starts only through perlistener.onSucceed. Request code 100 ties this request to
    // that callback.
    private void readyRecord() {
        AndPermission.with(this).requestCode(100).permission(Permission.MICROPHONE, Permission.STORAGE).rationale(this.rationaleListener).callback(this.perlistener).start();
    }

    private void record() {
        // asrRecording is set after start() so the touch listener knows a stop is needed on
        // release.
        this.myRecorder.start();
        this.asrRecording = true;
    }

    private void stopRecord() {
        this.myRecorder.stop();
    }

    // Order matters here. The recorder and voice dialog are set up before Initialize, because
    // Initialize attaches touch listeners that use both. Initialize also creates mHandler, which
    // the recorder callbacks post to.
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        this.pre = new PreferenceUtils(this);
        this.myRecorder = MyRecorder.getInstance();
        this.myRecorder.setContect(this);
        // Record file and a 30 000 ms maximum, the same length as the countdown timer; volume is
        // reported every 200 ms.
        this.recordConfig = new MyRecorder.RecordConfig(1, 16000, 16, 2);
        this.myRecorder.setRecordFilePath(this.myRecorder.getTmpPath("chaohantrans"));
        this.myRecorder.setRecordConfig(this.recordConfig).setMaxRecordTime(30000L).setVolumeInterval(200);
        this.myRecorder.setStatusListener(this.statusListener);
        showVoiceDialog();
        currentContext = this;
        this.mProgressBarAsrRecoging = (ProgressBar) findViewById(R.id.progress_bar_asr_recoging);
        MyApplication.getInstance().addActivity(this);
        // The service binding connects asynchronously, so writeFileServer stays null until
        // onServiceConnected.
        BindServer();
        Initialize();
        this.koreanTypeface = Typeface.createFromAsset(getAssets(), "fonts/FZCW-MT.TTF");
        this.pinyinTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        updateurl();
    }

    // Built once and reused. Every press shows it and every release dismisses it, and the
    // voice_image and talk_tv fields read by the timer and callbacks come from it.
    protected void showVoiceDialog() {
        try {
            this.voiceDialog = new Dialog(this, R.style.AudioDialogStyle);
            this.voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.voiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.voiceDialog.setContentView(R.layout.layout_talk);
            this.voice_image = (ImageView) this.voiceDialog.findViewById(R.id.talk_log);
            this.tv_talk_dialog_info = (TextView) this.voiceDialog.findViewById(R.id.tv_talk_dialog_info);
            this.talk_tv = (TextView) this.voiceDialog.findViewById(R.id.talk_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Takes the absolute value and clamps it to the last frame; for example, -12 becomes 12 and is
    // clamped to index 10.
    protected void setAudioImage() {
        int pos = Math.abs(voiceValue);
        if (pos >= this.volumeImage.length) {
            pos = this.volumeImage.length - 1;
        }
        this.voice_image.setImageResource(this.volumeImage[pos]);
    }

    // Saves the list through the bound service only when it has changed. The flag is cleared after
    // the attempt.
    protected void onStop() {
        if (IsItemHasChanged) {
            try {
                if (this.writeFileServer != null) {
                    this.writeFileServer.WriteToFile(chatList, "/data/data/" + getPackageName() + "/files/ChatLog.dat");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            IsItemHasChanged = false;
        }
        super.onStop();
    }

    // Static hook so code without an instance can refresh the list; it needs chatAdapter to exist
    // already.
    public static void re() {
        chatAdapter.notifyDataSetChanged();
    }

    protected void onDestroy() {
        unbindService(this.serverConnection);
        Log.i(TAG, TAG + " onDestroy().");
        super.onDestroy();
    }

    // Redraws the background only when another screen has flagged a skin change.
    protected void onResume() {
        System.out.println("on resume");
        if (IsSkinChanged) {
            DrawablePage();
            IsSkinChanged = false;
        }
        super.onResume();
    }

    public void shuaxin() {
        chatAdapter.notifyDataSetChanged();
    }

    // startService keeps the service running on its own, and BIND_AUTO_CREATE connects to it.
    // setPackage makes the intent specific to this app, which bindService requires from Android
    // 5.0.
    private void BindServer() {
        this.serverConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName arg0) {
                MainActivity.this.writeFileServer = null;
                Log.i(MainActivity.TAG, MainActivity.TAG + " Service Disconnected.");
            }

            public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                MainActivity.this.writeFileServer = IMyService.Stub.asInterface(arg1);
                Log.i(MainActivity.TAG, MainActivity.TAG + " Service Connected.");
            }
        };
        Intent intent = new Intent();
        intent.setAction("com.quavetor.MyService");
        intent.setPackage(getPackageName());
        startService(intent);
        bindService(intent, this.serverConnection, BIND_AUTO_CREATE);
    }

    // Creates mHandler, loads settings, finds views, sets up the shared quick actions and attaches
    // the adapter to chatList.
    private void Initialize() {
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // Cleared on every message, whatever its code.
                MainActivity.this.recognizeContent = "";
                switch (msg.what) {
                    // New translation. The progress dialog is closed, the pair is added, and any
                    // captured audio is written to a file so it can go out with the upload. Then
                    // the list scrolls to the end and, if enabled, the target is read aloud.
                    case 1: {
                        boolean IsSuccess = data.getBoolean("IsSuccess");
                        if (MainActivity.progressDialog != null && MainActivity.progressDialog.isShowing()) {
                            MainActivity.progressDialog.dismiss();
                        }
                        if (IsSuccess) {
                            SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
                            boolean showPinyin = sharedPreferences.getBoolean("isPinyin", true);
                            Tool.AddChatEntity(data.getString("source"), data.getString("target"), data.getString("time"), data.getBoolean("IsChinese"), data.getBoolean("IsPinyin", showPinyin));
                            MainActivity.IsItemHasChanged = true;
                            boolean isFile;
                            // An empty buffer means the text was typed or the audio is already
                            // gone. For example, 2 seconds of audio builds up tens of thousands of
                            // bytes, is written through FileTools, and sets isFile to true.
                            if (MainActivity.this.bytes.size() == 0) {
                                isFile = false;
                            } else {
                                Log.i("Log", "调用一次");
                                byte[] byte1 = MainActivity.this.bytes.toByteArray();
                                FileTools.byte2File(byte1);
                                MainActivity.this.file = FileTools.getFile();
                                isFile = true;
                            }
                            if (data.getBoolean("IsChinese")) {
                                MainActivity.this.VoiceRegister("zh", data.getString("source"), "ko", data.getString("target"), isFile);
                            } else {
                                MainActivity.this.VoiceRegister("ko", data.getString("source"), "zh", data.getString("target"), isFile);
                            }
                            MainActivity.this.chatListView.setSelection(MainActivity.chatList.size());
                            if (MainActivity.player != null && MainActivity.isPlay_auto) {
                                // The playback language follows the target. A non-Chinese source
                                // has a Chinese target, read with "zh"; otherwise "cw" is used.
                                if (!data.getBoolean("IsChinese")) {
                                    MainActivity.player.playMyText(data.getString("target"), "zh");
                                } else {
                                    MainActivity.player.playMyText(data.getString("target"), "cw");
                                }
                            }
                        }
                        break;
                    }
                    // Edited translation. Row currentPos is overwritten in place, not appended.
                    // The pinyin default here is false, unlike case 1; audio is never attached.
                    case 2: {
                        boolean IsSuccess = data.getBoolean("IsSuccess");
                        if (MainActivity.progressDialog != null && MainActivity.progressDialog.isShowing()) {
                            MainActivity.progressDialog.dismiss();
                        }
                        if (IsSuccess) {
                            SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
                            boolean showPinyin = sharedPreferences.getBoolean("isPinyin", false);
                            MainActivity.chatList.get(MainActivity.currentPos).setSource(data.getString("source"));
                            MainActivity.chatList.get(MainActivity.currentPos).setTarget(data.getString("target"));
                            MainActivity.chatList.get(MainActivity.currentPos).setComeMsg(data.getBoolean("IsChinese"));
                            MainActivity.chatList.get(MainActivity.currentPos).setPinyin(showPinyin);
                            MainActivity.IsItemHasChanged = true;
                            MainActivity.this.chatListView.setSelection(MainActivity.currentPos);
                            if (MainActivity.isPlay_auto) {
                                if (!data.getBoolean("IsChinese")) {
                                    MainActivity.player.playMyText(data.getString("target"), "zh");
                                } else {
                                    MainActivity.player.playMyText(data.getString("target"), "cw");
                                }
                            }
                            if (data.getBoolean("IsChinese")) {
                                MainActivity.this.VoiceRegister("zh", data.getString("source"), "ko", data.getString("target"), false);
                            } else {
                                MainActivity.this.VoiceRegister("ko", data.getString("source"), "zh", data.getString("target"), false);
                            }
                        }
                        break;
                    }
                    // Sent by the back-key exit, after the log is written when it has changed.
                    case 3:
                        MyApplication.getInstance().exit();
                        break;
                    // Recognized speech from the ASR runnables.
                    case 4:
                        MainActivity.this.BeginToTranslate(data.getString("asr"));
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // mkdir creates only the last directory and does nothing if it already exists.
        File tpuDir = new File("/data/data/" + getPackageName() + "/databases");
        tpuDir.mkdir();
        API_LEVEL = Build.VERSION.SDK_INT;
        packageNameString = getApplication().getPackageName();
        this.sharedPreferences = getSharedPreferences(packageNameString + "_preferences", MODE_PRIVATE);
        // The default comes from a string resource, so the resource must hold an integer or
        // parseInt throws.
        skinType = this.sharedPreferences.getInt(getString(R.string.pref_skin_type), Integer.parseInt(getString(R.string.pref_skin_type_default)));
        System.out.println("skin main " + skinType);
        InitializePlayer();
        saveCount = Integer.parseInt(this.sharedPreferences.getString(getString(R.string.pref_save_key), getString(R.string.pref_save_default)));
        this.playAutoText = this.sharedPreferences.getString("is_auto_play", "");
        // Only the bulangdu resource string turns auto-play off; langdu, an empty value or
        // anything else keeps it on.
        if (this.playAutoText.equals(getString(R.string.langdu))) {
            isPlay_auto = true;
        } else if (this.playAutoText.equals(getString(R.string.bulangdu))) {
            isPlay_auto = false;
        } else {
            isPlay_auto = true;
        }
        recognizeEngine = Integer.parseInt(this.sharedPreferences.getString(getString(R.string.pref_chi_reg_key), getString(R.string.pref_chi_reg_default)));
        this.chinaButton = (ImageButton) findViewById(R.id.btn_china);
        this.koreanButton = (ImageButton) findViewById(R.id.btn_english);
        this.chatListView = (ListView) findViewById(R.id.listview);
        this.menuButton = (Button) findViewById(R.id.btn_menu);
        this.menuButton.setOnClickListener(this.listener);
        this.inputButton = (Button) findViewById(R.id.btn_input);
        this.inputButton.setOnClickListener(this.listener);
        // DrawablePage runs after chatListView is found, because it sets that view's background.
        DrawablePage();
        InitializeEditAction();
        InitializeCopyAction();
        InitializeShareAction();
        InitializeDelAction();
        InitializeFanyiju();
        // The adapter holds the same list object as the static field, so changes made through
        // chatList show up after notifyDataSetChanged.
        chatAdapter = new ChatAdapter(this, chatList);
        this.chatListView.setAdapter(chatAdapter);
        this.chatListView.setSelection(chatList.size());
        this.slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
    }

    // The skin background is applied only when the image manager exists and has loaded images;
    // otherwise the layout default stays.
    private void DrawablePage() {
        if (!(LoadingActivity.imageManager == null || LoadingActivity.imageManager.imageHash.isEmpty())) {
            Tool.SetViewBackground(this.chatListView, LoadingActivity.imageManager.GetDrawble("list_bg"));
        }
    }

    private void InitializePlayer() {
        // The player id is parsed from a string preference, so a non-numeric stored value would
        // throw here.
        player = new MyPlayer(this, Integer.parseInt(this.sharedPreferences.getString(getString(R.string.pref_player_key), getString(R.string.pref_player_default))));
        this.sharedPreferences.getString(getString(R.string.pref_chi_speaker_key), getString(R.string.pref_chi_speaker_default));
        this.sharedPreferences.getString(getString(R.string.pref_eng_speaker_key), getString(R.string.pref_eng_speaker_default));
        this.sharedPreferences.getInt(getString(R.string.pref_xunfei_volume_key), Integer.parseInt(getString(R.string.pref_xunfei_volume_default)));
        this.sharedPreferences.getInt(getString(R.string.pref_xunfei_speed_key), Integer.parseInt(getString(R.string.pref_xunfei_speed_default)));
        this.sharedPreferences.getBoolean(getString(R.string.pref_xunfei_auto_play_key), Boolean.parseBoolean(getString(R.string.pref_auto_play_default)));
    }

    // Uploads the translation record; with isFile the recorded audio is appended after a zero byte.
    private void VoiceRegister(String stype, String stxt, String dtype, String dtxt, boolean isFile) {
        // The per-user session preferences supply the access token and the Base64 AES IV used in
        // the MAC below.
        long userID = SessionConfig.getLastUserID(this);
        SharedPreferences session = getSharedPreferences("im.Account." + userID, MODE_PRIVATE);
        String aesiv = session.getString("aesIV", null);
        JSONObject obj = new JSONObject();
        obj.put("client_id", "YOUR_CLIENT_ID");
        obj.put("client_secret", "YOUR_CLIENT_SECRET");
        obj.put("atk", session.getString("accessToken", ""));
        obj.put("uuid", LYUUID.randomUUID());
        obj.put("stype", stype);
        obj.put("stxt", stxt);
        obj.put("dtype", dtype);
        obj.put("dtxt", dtxt);
        // ft=1 tells the server that audio bytes follow the JSON.
        if (isFile) {
            obj.put("ft", 1);
        }
        byte[] bytes1 = new byte[0];
        byte[] aes = null;
        try {
            aes = Base64.decodeFast(aesiv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bytes1 = obj.toJSONString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] bodyBytes;
        // Body layout: UTF-8 JSON, one zero byte, then the file. For example, 150 bytes of JSON
        // and a 32 000-byte file give a body of 150 + 1 + 32 000 = 32 151 bytes.
        if (isFile) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(64000);
            FileInputStream in = null;
            try {
                out.write(bytes1);
                out.write(0);
                in = new FileInputStream(this.file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, len);
                }
                in.close();
                bodyBytes = out.toByteArray();
                // The capture buffer is cleared once its file has been read, so the next recording
                // starts empty. On an IOException it is also cleared, and nothing is sent.
                this.bytes.reset();
            } catch (IOException e) {
                this.bytes.reset();
                return;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            bodyBytes = bytes1;
        }
        // The MAC input is the body, the decimal user id and the IV, in that order; Md5.toHex must
        // receive them in the same order the server uses.
        List<byte[]> list = new ArrayList<>(3);
        list.add(bodyBytes);
        list.add(String.valueOf(userID).getBytes());
        list.add(aes);
        String head = null;
        try {
            head = Md5.toHex(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.map.put("mac", head);
        if (isFile) {
            Log.i("翻译语音上传log", ConstantNet.VoiceRegister);
            AsyncHttpClient1 ahc = new AsyncHttpClient1();
            // The audio upload goes to VoiceRegister, the text-only upload to VoiceText; both post
            // the same octet-stream body format.
            ahc.postBinary(ConstantNet.VoiceRegister, this.map, bodyBytes, "application/octet-stream", new AbstractHttpClient.HttpResponseHandler() {
                public void onSuccess(JSONObject content) {
                    try {
                        // Size formatting is wrapped in a try so a failure there cannot stop the
                        // ack check or the file deletion below.
                        FileTools.FormentFileSize(FileTools.getFileSizes(MainActivity.this.file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The local audio file is deleted only on ack_code "0". After any failure it
                    // stays on disk.
                    if (content.getString("ack_code").equals("0")) {
                        Log.i("翻译语音上传log", "成功");
                        if (MainActivity.this.file.exists()) {
                            MainActivity.this.file.delete();
                        }
                    } else {
                        Log.i("翻译语音上传log", "失败");
                    }
                }

                public void onFailed(int statusCode, String reasonPhrase) {
                    Log.i("翻译语音上传log", "请求失败 onFailed + statusCode:" + statusCode + "reasonPhrase:" + reasonPhrase);
                }

                public void onConnectedTimeout() {
                    Log.i("翻译语音上传log", "服务器连接超时");
                }

                public void onRequestTimeout() {
                    Log.i("翻译语音上传log", "请求超时");
                }

                public void onThrowable(Throwable t) {
                    Log.i("翻译语音上传log", "请求失败 onThrowable");
                }
            });
        } else {
            Log.i("翻译文本上传log", ConstantNet.VoiceText);
            AsyncHttpClient1 ahc = new AsyncHttpClient1();
            ahc.postBinary(ConstantNet.VoiceText, this.map, bodyBytes, "application/octet-stream", new AbstractHttpClient.HttpResponseHandler() {
                public void onSuccess(JSONObject content) {
                    if (content.getString("ack_code").equals("0")) {
                        Log.i("翻译文本上传log", "成功");
                    } else {
                        Log.i("翻译文本上传log", "失败");
                    }
                }

                public void onFailed(int statusCode, String reasonPhrase) {
                    Log.i("翻译文本上传log", "请求失败 onFailed + statusCode:" + statusCode + "reasonPhrase:" + reasonPhrase);
                }

                public void onConnectedTimeout() {
                    Log.i("翻译文本上传log", "服务器连接超时");
                }

                public void onRequestTimeout() {
                    Log.i("翻译文本上传log", "请求超时");
                }

                public void onThrowable(Throwable t) {
                    Log.i("翻译文本上传log", "请求失败 onThrowable");
                }
            });
        }
    }

    // Press-and-hold handling for both talk buttons. Each press shows the dialog and starts the
    // timer at once, but recording begins only if the finger is still down 200 ms later.
    private void InitializeFanyiju() {
        this.chinaButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MainActivity.mHandler.postDelayed(MainActivity.this.mLongPressRunnable0, 200);
                        MainActivity.this.voiceDialog.show();
                        MainActivity.this.timer.start();
                        break;
                    // Up, cancel and outside all end the press. If recording never started (a tap
                    // shorter than 200 ms or permission still pending), a hint dialog is shown
                    // instead of stopping.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        MainActivity.this.timer.cancel();
                        MainActivity.this.voiceDialog.dismiss();
                        MainActivity.mHandler.removeCallbacks(MainActivity.this.mLongPressRunnable0);
                        if (!MainActivity.this.asrRecording) {
                            MainActivity.this.DialogShow("请按住说汉语");
                            break;
                        } else {
                            MainActivity.this.stopRecord();
                            MainActivity.this.asrRecording = false;
                            break;
                        }
                }
                // Returning false lets the button's own touch handling also run.
                return false;
            }
        });
        this.koreanButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MainActivity.mHandler.postDelayed(MainActivity.this.mLongPressRunnable1, 200);
                        MainActivity.this.voiceDialog.show();
                        MainActivity.this.timer.start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        MainActivity.this.timer.cancel();
                        MainActivity.mHandler.removeCallbacks(MainActivity.this.mLongPressRunnable1);
                        MainActivity.this.voiceDialog.dismiss();
                        if (!MainActivity.this.asrRecording) {
                            MainActivity.this.DialogShow("请按住说朝语");
                            break;
                        } else {
                            MainActivity.this.stopRecord();
                            MainActivity.this.asrRecording = false;
                            break;
                        }
                }
                return false;
            }
        });
    }

    // Not cancelable, so only the button closes it.
    public void DialogShow(String message) {
        new android.app.AlertDialog.Builder(this).setTitle("提醒").setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void InitializeEditAction() {
        action_edit.setTitle(getString(R.string.prompt_edit));
        action_edit.setIcon(getResources().getDrawable(R.drawable.action_edit));
        action_edit.setClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (MainActivity.this.quickActionBar != null) {
                    MainActivity.this.quickActionBar.MyDismiss();
                }
                // Opens the input dialog with the tapped row's source text and IsFirst false, so
                // the result is treated as an edit, not a new entry.
                MainActivity.this.ShowInputDialog(MainActivity.this.getString(R.string.prompt_edit), MainActivity.chatList.get(MainActivity.currentPos).getSource(), MainActivity.this.getString(R.string.prompt_translate_again), false);
            }
        });
    }

    // Shows the text-input dialog. IsFirst is passed on to OnLineTranslate to tell a new
    // translation from the edit of row currentPos.
    private void ShowInputDialog(String title, String msg, String buttonText, final boolean IsFirst) {
        View inputView = getLayoutInflater().inflate(R.layout.edit_input, null);
        final EditText editText = (EditText) inputView.findViewById(R.id.input);
        editText.setText(msg);
        new android.app.AlertDialog.Builder(this).setTitle(title).setView(inputView).setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only input shows a notice and sends nothing; the input
                // dialog itself still closes.
                if (editText.getText().toString().trim().length() == 0) {
                    new android.app.AlertDialog.Builder(MainActivity.this).setTitle(MainActivity.this.getString(R.string.prompt_info)).setMessage(MainActivity.this.getString(R.string.prompt_input_is_empty)).setPositiveButton(MainActivity.this.getString(R.string.prompt_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else if (Tool.Ischinese(editText.getText().toString())) {
                    OnLineTranslate.Translate(editText.getText().toString(), "zh", "ko", MainActivity.this, IsFirst);
                } else {
                    OnLineTranslate.Translate(editText.getText().toString(), "ko", "zh", MainActivity.this, IsFirst);
                }
            }
        }).setNegativeButton(getString(R.string.prompt_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void InitializeCopyAction() {
        action_copy.setTitle(getString(R.string.action_copy_label));
        action_copy.setIcon(getResources().getDrawable(R.drawable.action_collect));
        action_copy.setClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (MainActivity.this.quickActionBar != null) {
                    MainActivity.this.quickActionBar.MyDismiss();
                }
                // Copies the translated text, not the source.
                ClipboardManager clip = (ClipboardManager) MainActivity.this.getSystemService(CLIPBOARD_SERVICE);
                clip.setText(MainActivity.chatList.get(MainActivity.currentPos).getTarget());
            }
        });
    }

    private void InitializeShareAction() {
        action_share.setTitle(getString(R.string.action_share_label));
        action_share.setIcon(getResources().getDrawable(R.drawable.action_collect));
        action_share.setClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (MainActivity.this.quickActionBar != null) {
                    MainActivity.this.quickActionBar.MyDismiss();
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, MainActivity.chatList.get(MainActivity.currentPos).getTarget());
                sendIntent.setType("text/plain");
                MainActivity.this.startActivity(Intent.createChooser(sendIntent, MainActivity.this.getString(R.string.action_share_label)));
            }
        });
    }

    private void InitializeDelAction() {
        action_del.setTitle(getString(R.string.prompt_del));
        action_del.setIcon(getResources().getDrawable(R.drawable.action_collect));
        action_del.setClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (MainActivity.this.quickActionBar != null) {
                    MainActivity.this.quickActionBar.MyDismiss();
                }
                // Removes the row at currentPos and marks the list dirty so it is saved later.
                MainActivity.chatList.remove(MainActivity.currentPos);
                MainActivity.IsItemHasChanged = true;
                MainActivity.chatAdapter.notifyDataSetChanged();
            }
        });
    }

    private void InitializeCloudRecognize() {
    }

    // Starts the system speech recognizer. languageType 1 asks for zh-CN and 2 for en-US; any
    // other value adds no language extras.
    private void GoogleRecognize(int languageType) {
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // With no recognizer installed, the user is offered an install instead, and no recognition
        // starts.
        if (activities.size() == 0) {
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.prompt_install_voice_search));
            dialog.setNegativeButton(getString(R.string.prompt_cancel), null);
            dialog.setPositiveButton(getString(R.string.prompt_install), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                    ApkInstaller.installFromAssets(MainActivity.this, "");
                }
            });
            dialog.show();
            return;
        }
        switch (languageType) {
            case 1:
                googleIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
                googleIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "zh-CN");
                googleIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.prompt_begin_speech_recgonize));
                break;
            case 2:
                googleIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                googleIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
                googleIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "begin to recognize");
                break;
        }
        // An ActivityNotFoundException raised here is ignored, so nothing happens.
        try {
            startActivityForResult(googleIntent, RESULT_SPEECH);
        } catch (ActivityNotFoundException e) {
        }
    }

    // Back asks for confirmation and is consumed by returning true. Menu toggles the slide menu
    // and then falls through to super.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new android.app.AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.prompt_left_msg).setNegativeButton(getString(R.string.prompt_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton(getString(R.string.prompt_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (MainActivity.IsItemHasChanged) {
                        // The log is written off the main thread. The exit message is sent only
                        // after the write returns, so the app does not close mid-write.
                        new Thread(new Runnable() {
                            public void run() {
                                // Gives the worker thread its own Looper.
                                Looper.prepare();
                                Tool.WriteToFile(LoadingActivity.rootDirectionary + "ChatLog.dat");
                                Message message = new Message();
                                message.what = 3;
                                MainActivity.mHandler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        Message message = new Message();
                        message.what = 3;
                        MainActivity.mHandler.sendMessage(message);
                    }
                }
            }).show();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (this.slideMenu.isMainScreenShowing()) {
                this.slideMenu.openMenu();
            } else {
                this.slideMenu.closeMenu();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Speech results arrive here from mHandler case 4 or onActivityResult. Chinese text has
    // punctuation added before translating zh to ko; other text goes ko to zh as it is.
    private void BeginToTranslate(String result) {
        if (player.getPlayerId() == 1) {
            player.setContext(this);
        }
        if (Tool.Ischinese(result)) {
            OnLineTranslate.Translate(Tool.AddPunctual(result, true), "zh", "ko", this, true);
        } else {
            OnLineTranslate.Translate(result, "ko", "zh", this, true);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_SPEECH) {
            if (resultCode == RESULT_OK) {
                // The recognizer ranks results best first, so only the first one is translated.
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                System.out.println("result:" + results.get(0));
                BeginToTranslate(results.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Asks the server for the minimum and latest versions and compares them with the installed
    // version name.
    private void updateurl() {
        AsyncHttpClient ahc = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("grant_type", "version_query");
        params.put("clienttype", "2");
        Log.i("urls", "检查更新url=" + ConstantNet.UPDATECHECK);
        FileUtils.writeLog2File(new Exception("version_query"));
        ahc.post(ConstantNet.UPDATECHECK, params, new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
                JSONObject obj = JSONObject.parseObject(content);
                if ("0".equals(obj.getString("ack_code"))) {
                    String minver = obj.getString("minver");
                    MainActivity.this.upgradeurl = obj.getString("upgradeurl");
                    String lastver = obj.getString("lastver");
                    try {
                        MainActivity.this.version = MainActivity.this.getVersionName();
                        System.out.println("localVersion:" + MainActivity.this.version);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Runs only when the stored version differs from the installed one. The stored
                    // value is updated before either dialog appears, so both checks are skipped on
                    // later launches of the same version.
                    String ion = MainActivity.this.pre.getPrefString("version", "");
                    if (!ion.equals(MainActivity.this.version)) {
                        int result = MainActivity.compare(minver, MainActivity.this.version);
                        MainActivity.this.pre.setPrefString("version", MainActivity.this.version);
                        // The installed version is below minver, so the app finishes whichever
                        // button is pressed; confirming also opens the upgrade URL.
                        if (result == 1) {
                            new MessageDialog(MainActivity.this, R.style.dialog_base, "当前版本已过期，请下载最新版本，谢谢使用！", new MessageDialog.OnConfirmListener() {
                                public void onConfirm() {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.upgradeurl));
                                    MainActivity.this.startActivity(intent);
                                    MainActivity.this.finish();
                                }
                            }, new MessageDialog.OnCancelListener() {
                                public void onCancel() {
                                    MainActivity.this.finish();
                                }
                            }).show();
                            return;
                        }
                        // Optional update: confirming opens the URL and finishes the activity;
                        // cancelling keeps the app running.
                        int re = MainActivity.compare(lastver, MainActivity.this.version);
                        if (re == 1) {
                            MessageDialog.OnConfirmListener confirmListener = new MessageDialog.OnConfirmListener() {
                                public void onConfirm() {
                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.upgradeurl));
                                    MainActivity.this.startActivity(intent);
                                    MainActivity.this.finish();
                                }
                            };
                            MessageDialog.OnCancelListener cancelListener = new MessageDialog.OnCancelListener() {
                                public void onCancel() {
                                }
                            };
                            new MessageDialog(MainActivity.this, R.style.dialog_base, "发现新版本，是否要更新", confirmListener, cancelListener).show();
                        }
                    }
                }
            }

            public void onFailure(Throwable error, String content) {
            }
        });
    }

    // Reads the version of the package named here; it throws if no package by that name is
    // installed.
    private String getVersionName() throws Exception {
        return getPackageManager().getPackageInfo("com.quavetor.trans.main", 0).versionName;
    }

    // Returns 1 if version1 is newer, -1 if older, 0 if equal on the compared parts.
    public static int compare(String version1, String version2) {
        if (version1 == null || version1.length() == 0 || version2 == null || version2.length() == 0) {
            throw new IllegalArgumentException("Invalid parameter!");
        }
        int index1 = 0;
        int index2 = 0;
        // Compares dot-separated parts from the left until one string runs out. For example,
        // "1.2.10" against "1.2.9" gives 1 because 10 > 9, and "1.2" against "1.2.0" gives 0
        // because the extra part is never read.
        while (index1 < version1.length() && index2 < version2.length()) {
            int[] number1 = getValue(version1, index1);
            int[] number2 = getValue(version2, index2);
            if (number1[0] < number2[0]) {
                return -1;
            }
            if (number1[0] > number2[0]) {
                return 1;
            }
            // getValue returns the index of the dot or of the end, so adding 1 moves past the
            // separator.
            index1 = number1[1] + 1;
            index2 = number2[1] + 1;
        }
        return 0;
    }

    // Returns the number before the next dot and the index where it stopped. An empty or
    // non-numeric part, as in "1..2" or "1.a", makes parseInt throw NumberFormatException.
    public static int[] getValue(String version, int index) {
        int[] value_index = new int[2];
        StringBuilder sb = new StringBuilder();
        while (index < version.length() && version.charAt(index) != '.') {
            sb.append(version.charAt(index));
            index++;
        }
        value_index[0] = Integer.parseInt(sb.toString());
        value_index[1] = index;
        return value_index;
    }
}
