/*
 * Shows a QR code holding the Wi-Fi name, password and a random pairing number for a camera to
 * scan, while a smart-link sender broadcasts the same network, and polls the server until the
 * device reports itself bound. One main-thread Handler drives everything: delayed messages play
 * the tip sound, start the sender, run a two-minute countdown and start two separate poll loops,
 * one keyed on the QR pairing number and one on the smart-link code. Each poll runs its request on
 * a new thread and reschedules itself on WAIT or on failure; OK, REPEAT and BINDED end that loop
 * by opening the success screen or the already-bound dialog. On the nextech channel those outcomes
 * are ignored and the user confirms with a checkbox and button instead.
 */
package com.solrinor.activity.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.WriterException;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.camera.BindDeviceNewActivity;
import com.solrinor.activity.camera.BindSucceedActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.smartLink.MySmartLinkUDPSend;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;
import com.solrinor.utils.TLog;
import com.solrinor.utils.ViewDataUtils;
import com.solrinor.widgets.CustomDialog;
import com.solrinor.zxing.encoding.EncodingHandler;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

//输入完成后显示二维码界面
public class QrBindActivity extends BaseActivity {
    /**
     * Used as the log tag and as the request tag passed to both poll requests.
     */
    private String TAG = QrBindActivity.class.getSimpleName();

    private Context mContext;
    //wifi名称
    private String netName = "";
    //wifi密码
    private String netPassWord = "";
    //二维码配对验证码
    private int provingNumber = getRandom(0, 32767);

    private String nickName;//设备名称
    private String timeZoneId;//设备时区信息
    private String timeZone;
    private String smartCode;
    //倒计时 时间
    private int timeout = 120;
    private String type;
    private CustomDialog bindedDialog;//设备已被绑定时弹出提示
    private String initUser = "";
    private String uid;
    private MediaPlayer tipPlayer;
    private View goToSmart_ll;//跳转智能配对

    private MySmartLinkUDPSend mySmartLink;
    private TextView tip_tv;
    private Button ok_btn;
    private ImageView qr_img;
    ImageView qr_tip_img;
    TextView tip1_tv;
    TextView tip2_tv;
    CheckBox tip_cb;
    Button next_btn;
    TextView check_tv;


    /**
     * Reads the network details typed on the previous screen and generates the smart-link code;
     * initViewsAndEvents and the handler rely on mContext being set here first.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        uid = BaseApplication.getInstance().getUserId_2();
        //上个界面输入的信息
        netName = extras.getString("name");//wifi账号
        netPassWord = extras.getString("pass");//wifi密码
        type = extras.getString("type");//摄像头类型
        timeZone = extras.getString("timeZone");
        // timeZone and timeZoneId both come from the same "timeZone" extra; timeZoneId is the one
        // the bind requests send as "zone".
        timeZoneId = extras.getString("timeZone");
        //设备默认名称
        nickName = getString(R.string.camere_default_name);
        mContext = this;
        //设备联网用的6位字符串
        smartCode = getCharAndNumr(6);
    }

    /**
     * For the pairing number (0, 32767): nextInt gives 0..32766, the modulo by 32768 leaves it
     * unchanged and adding 0 keeps it, so the result is 0..32766.
     */
    private int getRandom(int min, int max) {
        Random random = new SecureRandom();
        return random.nextInt(max) % (max - min + 1) + min;
    }

    @Override
    protected void initViewsAndEvents() {
        // On nextech the page loads an extra scan illustration through Glide, caching only the
        // decoded resource on disk, and the title has no step prefix.
        if ("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(mContext).load(R.mipmap.scan_set5).apply(requestOptions).into(qr_tip_img);
            setTitleString(getString(R.string.terminal_add_qr));
        } else {
            //标题，左边为步骤标示，右边为标题描述
            setTitleString(getString(R.string.setp_2) + " " + getString(R.string.terminal_add_qr));
        }
        // Message 9 plays the spoken QR tip half a second after setup, if
        // ConfigInfo.isPlayTipVoice is on.
        handler.sendEmptyMessageDelayed(9, 500);
        qr_img = findViewById(R.id.qr_img);
        //两分钟未绑定时显示，点击跳转到「智能配对」界面
        goToSmart_ll = findViewById(R.id.goToSmart_ll);
        // Forwards the same type, time zone, name and password to the smart-link screen and
        // finishes this one, whose onDestroy then stops its timers and sender.
        goToSmart_ll.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(mContext, BindDeviceNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("timeZone", timeZone);
            bundle.putString("name", netName);
            bundle.putString("pass", netPassWord);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        });

        // The payload uses keys p (password), s (network name) and c (pairing number as a string);
        // JSONObject below rebuilds it with quotes and backslashes escaped, so this concatenated
        // form is kept only if that throws.
        String qrText = "{\"p\":\"" + netPassWord + "\",\"s\":\"" + netName + "\",\"c\":\"" + provingNumber + "\"}";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", netPassWord);
            jsonObject.put("s", netName);
            jsonObject.put("c", provingNumber + "");
            qrText = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bitmap qrCode = null;
        try {
            // The QR side is 260 dp converted to pixels, e.g. 780 px at density 3.0; if encoding
            // throws, qrCode stays null and the image view is left empty.
            qrCode = EncodingHandler.createQRCode(qrText, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260.0f, getResources().getDisplayMetrics()));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        qr_img.setImageBitmap(qrCode);
        // Starts the QR poll loop one second later; see checkBind.
        handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 1000);
        // Built now so tip_tv exists before any BINDED reply reaches showBindedDialog.
        initBindedDialog();
        if ("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) | "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
            // On nextech the BIND_OK, BIND_REPEAT and BINDED cases do nothing, so the success
            // screen is reached through next_btn instead.
            tip1_tv.setText(getString(R.string.scan_qr));
            tip2_tv.setText(getString(R.string.distance_qr));
            check_tv.setOnClickListener(view -> {
                readyGo(TipActivity.class);
            });
            tip_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // next_btn's clickable style follows the checkbox state.
                    if (isChecked) {
                        ViewDataUtils.setButtonClickableStyle(mContext, next_btn, true);
                    } else {
                        ViewDataUtils.setButtonClickableStyle(mContext, next_btn, false);
                    }
                }
            });
            // Hands the pairing number, smart-link code, name and zone to BindSucceedActivity and
            // saves the Wi-Fi name and password before calling BaseAppManager's exit, so the next
            // screen is started first.
            next_btn.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putString("type", "q2");
                bundle.putString("uid", uid);
                bundle.putString("provingNumber", provingNumber + "");
                bundle.putString("nickName", nickName);
                bundle.putString("timeZoneId", timeZoneId);
                bundle.putString("smartCode", smartCode);
                readyGo(BindSucceedActivity.class, bundle);
                SpUtil.putShareData("wifiName", netName);
                SpUtil.putShareData("wifiPass", netPassWord);
                BaseAppManager.getInstance().exit();
            });
        } else {
            tip1_tv.setVisibility(View.GONE);
            check_tv.setVisibility(View.GONE);
            tip_cb.setVisibility(View.GONE);
            next_btn.setVisibility(View.GONE);
            // Message 10 is the countdown that reveals goToSmart_ll; it only runs on channels
            // other than nextech.
            handler.sendEmptyMessageDelayed(10, 1000);
        }
        initSmartBind();
    }

    /**
     * Both messages are queued five seconds out, so the sender starts and its status poll begins
     * at about the same time; the sender is built before message 5 can fire.
     */
    private void initSmartBind() {
        handler.sendEmptyMessageDelayed(5, 5000);
        mySmartLink = new MySmartLinkUDPSend(getUserinfo());
        //进入检测绑定状态循环
        handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 5000);
    }


    /***
     * 轮询智能连接服务器检测设备是否联网成功
     */
    private void smartLinkBindStatus() {
        // Same shape as checkBind but keyed on smartCode, the code the smart-link sender carries,
        // instead of the QR pairing number, and without mod and exp; it runs on a thread started
        // by the BINDSMARTLINK_WAIT case.
        String token = BaseApplication.getInstance().getToken();
        String mac = BaseApplication.getInstance().getMac();
        Map<String, String> entity = new HashMap<>();
        entity.put("uid", uid);
        entity.put("mac", mac);
        entity.put("code", smartCode + "");
        entity.put("name", nickName);
        entity.put("zone", timeZoneId);
        entity.put("token", token);
        // The "test" flag is added only for the solrinor_Network info name.
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
            entity.put("test", "android");
        }
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, entity, HttpConstants.Paths.checkBindSmartLink, new RequestListener() {
            @Override
            public void requestSuccess(String key, String json, String code, Object data) {
                // Only WAIT, and requestFail, schedule another poll. Every other code ends this
                // loop. BIND_OUTMAX and BIND_FAIL have no handler case.
                if (code.trim().equalsIgnoreCase("OK")) {
                    handler.sendEmptyMessage(R.id.BIND_OK);
                } else if (code.trim().equalsIgnoreCase("WAIT")) {
                    //等待设备绑定
                    handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3000);
                } else if (code.trim().equalsIgnoreCase("BINDED")) {
                    //设备已经被绑定
                    SolrinorJsonBean solrinorJsonBean = JSON.parseObject(json, SolrinorJsonBean.class);
                    // initUser keeps the owning user's number, which showBindedDialog puts into
                    // the dialog text.
                    initUser = solrinorJsonBean.getInfo().getInitUser();
                    handler.sendEmptyMessage(R.id.BIND_BINDED);
                    Log.i(TAG, "管理者手机号码" + solrinorJsonBean.getInfo().getInitUser());
                } else if (code.trim().equalsIgnoreCase("REPEAT")) {
                    //重复被绑
                    handler.sendEmptyMessage(R.id.BIND_REPEAT);
                } else if (code.trim().equalsIgnoreCase("OUTMAX")) {
                    //设备数量已满
                    handler.sendEmptyMessage(R.id.BIND_OUTMAX);
                } else {
                    //绑定失败
                    handler.sendEmptyMessage(R.id.BIND_FAIL);
                }
            }

            @Override
            public void requestFail(String key, String url, int code, String msg) {
                // Network failures retry every 3 s, just like WAIT, with no retry limit.
                handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3000);
            }
        });
    }

    //自定义串
    private String getUserinfo() {
        char b = 1;
        String first = netName + b + netPassWord + b + smartCode + 1;

        TLog.i("声波信息—>" + netName);

        return first;
    }

    // 随机生成指定长度的字符串，其中有字母和数字
    public static String getCharAndNumr(int length) {
        // Each position independently becomes a lowercase letter (97 is 'a', plus 0..25) or a
        // digit with equal odds; e.g. length 6 can give "k3p0xz", and a length of 0 or less
        // returns an empty string.
        String val = "";
        Random random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            // 输出字母还是数字
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            // 字符串
            if ("char".equalsIgnoreCase(charOrNum)) {
                // 输出小写字母
                val += (char) (97 + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

    /**
     * Created on the main thread when the activity is constructed, so every case runs there; the
     * poll cases move their network call to a new thread, and the request callbacks post their
     * results back here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    //开始智能配网
                    if (mySmartLink != null) {
                        mySmartLink.startSmartLink();
                    }
                    break;
                case 9:
                    if (ConfigInfo.isPlayTipVoice) {
                        tipPlayer = MediaPlayer.create(mContext, R.raw.qr_bind_tip);
                        tipPlayer.start(); // no need to call prepare();
                    }
                    break;
                case 10:
                    // timeout starts at 120 and drops by one per second, so goToSmart_ll appears
                    // after about two minutes and no further message 10 is queued.
                    if (timeout > 0) {
                        timeout--;
                        handler.sendEmptyMessageDelayed(10, 1000);
                    } else {
                        goToSmart_ll.setVisibility(View.VISIBLE);
                    }
                    break;
                // Each poll gets its own short-lived thread, and each reply schedules at most one
                // follow-up, so a loop never has more than one pending message.
                case R.id.BIND_WAIT:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkBind();
                        }
                    }).start();
                    break;
                case R.id.BIND_OK:
                case R.id.BIND_REPEAT:
                    // Skipped on nextech; otherwise opens the success screen with type "q2" for a
                    // result, saves the Wi-Fi name and password, then exits. OK and REPEAT are
                    // treated alike.
                    if (!"nextech".equals(ConfigInfo.CHANNEL_AIBIEN) && !"nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
                        Intent intent = new Intent();
                        intent.putExtra("type", "q2");
                        intent.setClass(mContext, BindSucceedActivity.class);
                        readyGoForResult(BindSucceedActivity.class, 0, intent.getExtras());
                        SpUtil.putShareData("wifiName", netName);
                        SpUtil.putShareData("wifiPass", netPassWord);
                        BaseAppManager.getInstance().exit();
                    }

                    break;
                case R.id.BIND_BINDED:
                    // On nextech a BINDED reply ends that poll loop with no dialog.
                    if (!"nextech".equals(ConfigInfo.CHANNEL_AIBIEN) && !"nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
                        //摄像头已被绑定
                        showBindedDialog();
                    }
                    break;
                case R.id.BINDSMARTLINK_WAIT:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            smartLinkBindStatus();
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Polls checkBindQr with the QR pairing number as code plus the stored mod and exp values; it
     * runs on a thread from the BIND_WAIT case and queues BIND_WAIT again after 3 s on WAIT or on
     * failure.
     */
    private void checkBind() {
        String token = BaseApplication.getInstance().getToken();
        String mac = BaseApplication.getInstance().getMac();
        String exp = SpUtil.getShareData(SpConstants.expLocalPub);
        String mod = SpUtil.getShareData("modLocalPub");

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("mac", mac);
        map.put("code", provingNumber + "");
        map.put("name", nickName);
        map.put("zone", timeZoneId);
        map.put("mod", mod);
        map.put("exp", exp);
        map.put("token", token);
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
            map.put("test", "android");
        }
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, map, HttpConstants.Paths.checkBindQr, new RequestListener() {
            @Override
            public void requestSuccess(String key, String json, String code, Object data) {
                // Only the first three codes are trimmed before comparing, so REPEAT and OUTMAX
                // match only without surrounding spaces; anything else becomes BIND_FAIL.
                if (code.trim().equalsIgnoreCase("OK")) {
                    //绑定成功
                    handler.sendEmptyMessage(R.id.BIND_OK);
                } else if (code.trim().equalsIgnoreCase("WAIT")) {
                    //等待设备绑定
                    handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
                } else if (code.trim().equalsIgnoreCase("BINDED")) {
                    //设备已经被绑定
                    SolrinorJsonBean solrinorJsonBean = JSON.parseObject(json, SolrinorJsonBean.class);
                    initUser = solrinorJsonBean.getInfo().getInitUser();
                    handler.sendEmptyMessage(R.id.BIND_BINDED);
                    Log.i(TAG, "管理者手机号码" + solrinorJsonBean.getInfo().getInitUser());
                } else if (code.equalsIgnoreCase("REPEAT")) {
                    //重复被绑
                    handler.sendEmptyMessage(R.id.BIND_REPEAT);
                } else if (code.equalsIgnoreCase("OUTMAX")) {
                    //设备数量已满
                    handler.sendEmptyMessage(R.id.BIND_OUTMAX);
                } else {
                    //绑定失败
                    handler.sendEmptyMessage(R.id.BIND_FAIL);
                }
            }

            @Override
            public void requestFail(String key, String url, int code, String msg) {
                handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
            }
        });
    }

    private void initBindedDialog() {
        // Built once per activity and reused for every BINDED reply: not cancelable, pinned to the
        // bottom at full width with wrap-content height and the up_down_animation window
        // animation.
        bindedDialog = new CustomDialog(mContext, R.style.MyDialog,
                R.layout.dialog_binded_layout);
        bindedDialog.setCancelable(false);
        Window window = bindedDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);// 底部对齐
        //设置dialog宽度，高度自适应
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.up_down_animation);
        initBindedDialogView(window);
    }

    private void initBindedDialogView(Window window) {
        tip_tv = window.findViewById(R.id.dialog_title_tv);

        ok_btn = window.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and exits through BaseAppManager; because cancel is
                // disabled, this button is the dialog's only way out.
                bindedDialog.dismiss();
                BaseAppManager.getInstance().exit();
            }
        });
    }

    private void showBindedDialog() {
        // Skips showing when the dialog is already up or the activity is finishing, since a late
        // poll reply can arrive after finish; the text is still refreshed so a repeat BINDED
        // updates the user shown.
        if (bindedDialog != null && !bindedDialog.isShowing() && !isFinishing()) {
            try {
                bindedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tip_tv != null) {
            tip_tv.setText(getString(R.string.bind_binded_camera, initUser));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped only while playing but released whenever it was created, so a
        // finished clip's resources are freed as well.
        if (tipPlayer != null && tipPlayer.isPlaying()) {
            tipPlayer.stop();
        }
        if (tipPlayer != null) {
            tipPlayer.release();
        }
        // Stops the countdown, the tip sound, the smart link's start and both poll loops from
        // scheduling again after destroy.
        handler.removeMessages(5);
        handler.removeMessages(9);
        handler.removeMessages(10);
        handler.removeMessages(R.id.BIND_WAIT);
        handler.removeMessages(R.id.BINDSMARTLINK_WAIT);
        stopSmartLink();
    }

    /**
     * Does nothing if the sender was never created.
     */
    private void stopSmartLink() {
        if (mySmartLink != null) {
            mySmartLink.stopSmartLink();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_qr_bind;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

}
