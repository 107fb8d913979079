/*
 * Runs the screen shown after a device code is scanned. It picks a device picture from the type
 * code and runs a one-second countdown on the main-thread handler. On a worker thread it asks the
 * server about both the scanned verification code and the smart-link code. Server replies are
 * brought back to the UI thread: OK shortens the countdown, WAIT or a failed request schedules
 * another poll, and BINDED opens the owner dialog. When the countdown ends, the screen posts an
 * EventBus event and finishes. On the nextech channel it first needs a server OK, and without one
 * it shows check_tv instead.
 */
package com.solrinor.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solrinor.BaseApplication;
import com.solrinor.activity.R;
import com.solrinor.activity.bind.ReadyCameraActivity;
import com.solrinor.activity.bind.TipActivity;
import com.solrinor.base.BaseActivity;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.constants.HttpConstants;
import com.solrinor.constants.SpConstants;
import com.solrinor.lib.base.BaseAppManager;
import com.solrinor.lib.eventbus.EventCenter;
import com.solrinor.log.Log;
import com.solrinor.net.ServiceApI;
import com.solrinor.net.okhttp.response.RequestListener;
import com.solrinor.utils.ConfigInfo;
import com.solrinor.utils.SpUtil;
import com.solrinor.widgets.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 通过摄像头条码添加的设备添加成功
 */

public class BindSucceedActivity extends BaseActivity {
    /**
     * Used both as the request label passed to doPostRequest and as the log tag.
     */
    private final String TAG = BindSucceedActivity.class.getSimpleName();
    @BindView(R.id.countdownTxt)
    TextView countDownTxt;
    @BindView(R.id.deviceImg)
    ImageView deviceImg;
    @BindView(R.id.deviceImg2)
    ImageView deviceImg2;

    @BindView(R.id.check_tv)
    TextView check_tv;

    MediaPlayer mediaPlayer;

    private String type = "";//设备码
    private String uid;
    private String provingNumber;//验证码
    private String timeZoneId;//设备时区
    private String nickName;//设备昵称
    private String smartCode;//智能设备的添加码

    /**
     * Seconds left on the countdown. The tick shows the value and then decrements it, so a value
     * of n gives n+1 displays and the finish step on the tick after. For example, 10 shows 10 down
     * to 0 and finishes about 11 s after start. It is set to 120 for nextech, 2 for
     * solrinor_Network, 5 after a server OK and 0 in onDestroy.
     */
    private int count = 10;
    /**
     * Set only by a server OK. When the countdown ends on the nextech channel, it decides between
     * finishing and showing check_tv.
     */
    private boolean isBindOK = false;
    @Override
    protected void getBundleExtras(Bundle extras) {
        type = extras.getString("type");
        uid=extras.getString("uid");
        provingNumber=extras.getString("provingNumber");
        timeZoneId=extras.getString("timeZoneId");
        // The nickname is not read from the extras, so every bind request sends the default camera
        // name resource.
        nickName=getString(R.string.camere_default_name);
        smartCode = extras.getString("smartCode");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bind_succeed;
    }

    /**
     * Builds a random string of the given length. Each position is a coin flip between a lowercase
     * letter (97 is 'a', so 97 plus 0..25 gives a..z) and a digit 0-9; length 4 might give "k3b7".
     * A length of 0 or less returns "".
     */
    private String getCharAndNumr(int length)
    {
        String val = "";
        Random random = new Random();
        for(int i = 0; i < length; i++)
        {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if( "char".equalsIgnoreCase(charOrNum) )
            {
                val += (char) (97 + random.nextInt(26));
            }
            else if( "num".equalsIgnoreCase(charOrNum) )
            {
                val += String.valueOf(random.nextInt(10));
            }
        }
        return val;
    }

    @Override
    protected void initViewsAndEvents() {
        // The nextech channel waits up to 120 s for a real bind, titles the page as connecting and
        // allows going back. Other channels announce success straight away and hide the back
        // button.
        if("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)){
            count = 120;
            setTitleString(R.string.connecting);
            imgbtnBack.setVisibility(View.VISIBLE);
            deviceImg2.setVisibility(View.VISIBLE);
        }else{
            setTitleString(R.string.bind_device_succeed);
            imgbtnBack.setVisibility(View.GONE);
        }

        // When the info name is "solrinor_Network" the countdown is cut to 2, which is three ticks,
        // so the page moves on after about 3 seconds.
        if(ConfigInfo.getInfoName(mContext).equals("solrinor_Network")){
            count = 2;
        }

        // The first match wins in this order, so a type containing both "i1" and "q1" shows the i1
        // picture. j1 and j2 reuse the q1 and q2 pictures, and a type with none of these codes
        // gets the generic camera.
        if (type.contains("i1")) {
            deviceImg.setImageResource(R.mipmap.c_i1_on);
        } else if (type.contains("i2")) {
            deviceImg.setImageResource(R.mipmap.c_i2_on);
        } else if (type.contains("q1")) {
            deviceImg.setImageResource(R.mipmap.c_q1_on);
        } else if (type.contains("q2")) {
            deviceImg.setImageResource(R.mipmap.c_q2_on);
        } else if (type.contains("j1")) {
            deviceImg.setImageResource(R.mipmap.c_q1_on);
        } else if (type.contains("j2")) {
            deviceImg.setImageResource(R.mipmap.c_q2_on);
        }else if (type.contains("z1")) {
            deviceImg.setImageResource(R.mipmap.c_z1_off);
        } else if (type.contains("g1")){
            deviceImg.setImageResource(R.mipmap.g_g1);
        }
        else if (type.contains("y1")){
            deviceImg.setImageResource(R.mipmap.c_y1_off);
        }
        else if (type.contains("y2")){
            deviceImg.setImageResource(R.mipmap.c_y2);
        }
        else if (type.contains("y4")){
            deviceImg.setImageResource(R.mipmap.c_y4);
        } else if (type.contains("c1")){
            deviceImg.setImageResource(R.mipmap.c_c1);
        } else {
            deviceImg.setImageResource(R.mipmap.c_camera);
        }
        // This runs after the chain, so any type starting with g shows the gateway icon even if a
        // code above matched. The nextech check below then overrides both.
        if(type.startsWith("g")){
            deviceImg.setImageResource(R.mipmap.icon_gateway);//网关
        }

        if("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)){
            deviceImg.setImageResource(R.mipmap.c_aibien);
        }

            if("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(mContext).load(R.mipmap.loading_set5).apply(options).into(deviceImg2);
            }
        // A delay of 0 starts the countdown at once; each tick then reposts itself one second
        // later.
        handler.sendEmptyMessageDelayed(20, 0);

        // Opens TipActivity with request code 0 and type 1; its result is handled in
        // onActivityResult.
        check_tv.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            readyGoForResult(TipActivity.class, 0, bundle);
        });
        // The dialog is built in advance, so a BINDED reply from either poll only has to show it.
        initBindedDialog();
        // Both checks start one after the other on a fresh worker thread. Their replies return to
        // the UI thread through runOnUiThread and the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkBind();
                smartLinkBindStatus();
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK closes this screen. Result code 2 restarts the scan flow at
        // ReadyCameraActivity with type 1 and closes this screen. Any other result leaves the page
        // open.
        if (resultCode == RESULT_OK) {
            finish();
        } else if (resultCode == 2) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            readyGo(ReadyCameraActivity.class, bundle);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending re-polls and the countdown tick so they do not fire after the activity is
        // gone.
        handler.removeMessages(R.id.BIND_WAIT);
        handler.removeMessages(R.id.BINDSMARTLINK_WAIT);
        count = 0;
        handler.removeMessages(20);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void hasEventComming(EventCenter eventCenter) {

    }

    @Override
    protected boolean needsBindEventBus() {
        return true;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. All delays here are in milliseconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.BIND_OK: {
                    // Flags that a device was added, then closes the page 100 ms later through
                    // checkNat_finish.
                    ConfigInfo.isAddDevice = true;

                    handler.sendEmptyMessageDelayed(R.id.checkNat_finish, 100);
                    break;
                }

                case 20:
                    // With count 2: the ticks show 2, 1 and 0, and the fourth tick finds -1 and
                    // takes the else branch. No further tick is posted after that.
                    if (count >= 0) {
                        countDownTxt.setText(getString(
                                R.string.bind_device_count_down, count-- + ""));
                        handler.sendEmptyMessageDelayed(20, 1000);
                    } else {
                        if ("nextech".equals(ConfigInfo.CHANNEL_AIBIEN) || "nextech".equals(ConfigInfo.CHANNEL_CHEKOH)) {
                            // Without a server OK, the user is offered check_tv; the countdown is
                            // not restarted unless a later OK arrives.
                            if(isBindOK){
                                handler.sendEmptyMessage(R.id.BIND_OK);
                            }else{
                                check_tv.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // Outside nextech, the page moves on when the countdown ends, whether
                            // or not the server confirmed the bind.
                            handler.sendEmptyMessage(R.id.BIND_OK);
                        }
                    }
                    break;

                case R.id.BIND_BINDED:
                    // device be binded
                    showBindedDialog();
                    break;
                // Re-polls on a new thread, as the first check does, instead of on the handler's
                // thread.
                case R.id.BIND_WAIT:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkBind();
                        }
                    }).start();
                    break;

                case R.id.BINDSMARTLINK_WAIT:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            smartLinkBindStatus();
                        }
                    }).start();
                    break;
                case R.id.checkNat_finish: {
                    // Posts EventCenter code 1 on the default EventBus, then closes this screen.
                    EventBus.getDefault().post(new EventCenter<Integer>(1));
                    finish();
                    break;
                }
                // BIND_REPEAT, BIND_OUTMAX and BIND_FAIL are sent by the polls but have no case,
                // so they end here with no action. No re-poll is scheduled for them either.
                default:
                    break;
            }
        }
    };

    private CustomDialog bindedDialog;
    private TextView tip_tv;
    private Button ok_btn;
    /**
     * Owner value filled in from a BINDED reply and inserted into the dialog text.
     */
    private String initUser = "";
    private void initBindedDialog() {
        // The dialog cannot be cancelled with back or an outside tap. It sits at the bottom at
        // full width and slides in with up_down_animation.
        bindedDialog = new CustomDialog(mContext, R.style.MyDialog,
                R.layout.dialog_binded_layout);
        bindedDialog.setCancelable(false);
        Window window = bindedDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.up_down_animation);
        initBindedDialogView(window);
    }

    private void initBindedDialogView(Window window) {
        tip_tv = window.findViewById(R.id.dialog_title_tv);
        ok_btn = window.findViewById(R.id.ok_btn);

        ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bindedDialog.dismiss();
                // Confirming the owner dialog calls the app manager's exit instead of returning to
                // this screen.
                BaseAppManager.getInstance().exit();
            }
        });
    }

    private void showBindedDialog() {
        // The guards stop a second show and stop a show on a finishing activity. Any exception
        // from show is printed, not thrown.
        if (bindedDialog != null && !bindedDialog.isShowing() && !BindSucceedActivity.this.isFinishing()) {
            try {
                bindedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tip_tv != null) {
            // The text is set even when the dialog was not shown, so it carries the latest
            // initUser.
            tip_tv.setText(getString(R.string.bind_binded_camera, initUser));
        }
    }

    /**
     * Sends the bind check for the scanned code. The reply's info decides the next step: OK
     * confirms, WAIT or a failed request re-polls after 3 s, and BINDED shows the owner dialog.
     */
    private void checkBind() {
        String token = BaseApplication.getInstance().getToken();
        String mac = BaseApplication.getInstance().getMac();
        // The key fields mod and exp come from shared preferences and are sent along with the
        // verification code.
        String expLocalPub = SpUtil.getShareData(SpConstants.expLocalPub);
        String modLocalPub = SpUtil.getShareData("modLocalPub");

        Map<String, String> paras = new HashMap<String, String>();
        paras.put("uid", uid);
        paras.put("mac", mac);
        paras.put("code", provingNumber + "");
        paras.put("name", nickName);
        paras.put("zone", timeZoneId);
        paras.put("mod", modLocalPub);
        paras.put("exp", expLocalPub);
        paras.put("token", token);
        // Builds whose info name is solrinor_Network add a test flag to the request.
        if(ConfigInfo.getInfoName(mContext).equals("solrinor_Network")){
            paras.put("test", "android");
        }
        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paras,
                HttpConstants.Paths.checkBindQr, new RequestListener() {
                    @Override
                    public void requestSuccess(String label, final String result, final String info,
                                               Object object) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // info is trimmed and compared case-insensitively, so "ok " counts
                                // as OK.
                                if (info.trim().equalsIgnoreCase("OK")) {
                                    // Restarts the countdown from 5, replacing the running tick.
                                    // isBindOK lets the nextech branch finish instead of showing
                                    // check_tv.
                                    count = 5;
                                    isBindOK = true;
                                    handler.removeMessages(20);
                                    handler.sendEmptyMessageDelayed(20, 1000);
                                } else if (info.trim().equalsIgnoreCase("WAIT")) {
                                    handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
                                } else if (info.trim().equalsIgnoreCase("BINDED")) {
                                    // Parses the full body to read the owner from info.initUser
                                    // before showing the dialog.
                                    SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
                                    initUser = solrinorJsonBean.getInfo().getInitUser();
                                    handler.sendEmptyMessage(R.id.BIND_BINDED);
                                    Log.i(TAG, "管理者手机号码" + solrinorJsonBean.getInfo().getInitUser());
                                } else if (info.equalsIgnoreCase("REPEAT")) {
                                    handler.sendEmptyMessage(R.id.BIND_REPEAT);
                                } else if (info.equalsIgnoreCase("OUTMAX")) {
                                    handler.sendEmptyMessage(R.id.BIND_OUTMAX);
                                } else {
                                    handler.sendEmptyMessage(R.id.BIND_FAIL);
                                }
                            }
                        });
                    }

                    @Override
                    public void requestFail(String label, String errorCode, int type, String errorDesc) {
                        // Any failure, whatever its code, retries after 3 s, so polling goes on
                        // for as long as requests keep failing.
                        handler.sendEmptyMessageDelayed(R.id.BIND_WAIT, 3000);
                    }
                });
    }

    /**
     * Same flow as checkBind, but for the smart-link add code, with no key fields and a 3.5 s
     * re-poll on WAIT or a failed request.
     */
    private void smartLinkBindStatus() {
        String token = BaseApplication.getInstance().getToken();
        String mac = BaseApplication.getInstance().getMac();

        // The parameters are the same as in checkBind, except that code is the smart-link code and
        // mod and exp are left out.
        Map<String, String> paras = new HashMap<>();
        paras.put("uid", uid);
        paras.put("mac", mac);
        paras.put("code", smartCode + "");
        paras.put("name", nickName);
        paras.put("zone", timeZoneId);
        paras.put("token", token);
        if (ConfigInfo.getInfoName(mContext).equals("solrinor_Network")) {
            paras.put("test", "android");
        }

        ServiceApI.getInstance().doPostRequest((Activity) mContext, TAG, paras, HttpConstants.Paths.checkBindSmartLink, new
                RequestListener() {
                    @Override
                    public void requestSuccess(String label, final String result, final String info, Object object) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (info.trim().equalsIgnoreCase("OK")) {
                                    // Same effect as an OK in checkBind: the countdown restarts
                                    // from 5, replacing the running tick.
                                    isBindOK = true;
                                    count = 5;
                                    handler.removeMessages(20);
                                    handler.sendEmptyMessageDelayed(20, 1000);
                                } else if (info.trim().equalsIgnoreCase("WAIT")) {
                                    handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3500);
                                } else if (info.trim().equalsIgnoreCase("BINDED")) {
                                    SolrinorJsonBean solrinorJsonBean = JSON.parseObject(result, SolrinorJsonBean.class);
                                    initUser = solrinorJsonBean.getInfo().getInitUser();
                                    handler.sendEmptyMessage(R.id.BIND_BINDED);
                                    Log.i(TAG, "管理者手机号码" + solrinorJsonBean.getInfo().getInitUser());
                                } else if (info.trim().equalsIgnoreCase("REPEAT")) {
                                    handler.sendEmptyMessage(R.id.BIND_REPEAT);
                                } else if (info.trim().equalsIgnoreCase("OUTMAX")) {
                                    handler.sendEmptyMessage(R.id.BIND_OUTMAX);
                                } else {
                                    handler.sendEmptyMessage(R.id.BIND_FAIL);
                                }
                            }
                        });
                    }

                    @Override
                    public void requestFail(String label, String errorCode, int type, String errorDesc) {
                        // Any failure re-polls the smart-link status after 3.5 s.
                        handler.sendEmptyMessageDelayed(R.id.BINDSMARTLINK_WAIT, 3500);
                    }
                });
    }
}
