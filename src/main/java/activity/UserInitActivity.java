/*
 * Lets the user edit a profile: nickname and signature text, wheel dialogs for age, gender and
 * province/city, and avatar or background images. The image flow starts when the avatar or
 * background is tapped, which sets `type`. The image then comes from the camera or the album, goes
 * through ClipActivity, is uploaded to Qiniu with a server-issued token, and its URL is posted
 * back to the server. `type` is read at every later step and kept across activity recreation.
 * Network callbacks report back through MyHandler, which toasts errors or refreshes the image
 * views. Saving posts every profile field and, on success, stores the returned User and finishes
 * with the `login` result code.
 */
package activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.User;

import com.alibaba.fastjson.JSON;
import com.orange.garlalor.R;
import com.orange.garlalor.wheel.OnWheelScrollListener;
import com.orange.garlalor.wheel.WheelView;
import com.orange.garlalor.wheel.adapters.ArrayWheelAdapter;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import config.Config;

import db.UserDao;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import utils.ClickUtil;
import utils.DialogUtil;
import utils.FileUtil;
import utils.HTTPConfig;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.PlistUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.SimpleCircleCreateImageView;
import widget.SimpleImageViewCreate;

public class UserInitActivity extends BaseActivity{

    private SimpleCircleCreateImageView iconView;
    private EditText nameText,//用户昵称
            signView;//个性签名
    private WheelView ageWheelView,
                        provinceView,//省
                        cityView,//市
                        genderWheelView;
    private Dialog ageDialog,locationDialog,genderDialog,loadingDialog,imageSelectDialog;
    private TextView ageView,//年龄
                        locationView,//地区
                    genderView;//性别
    private ArrayWheelAdapter ageAdapter,provinceAdapter,cityAdapter,genderAdapter;
    private List<String> ageList;
    private List<List<String>> cities;
    private List<Map<String, List<String>>> listData;
    private View label,//背景模糊图层
                updateView,//保存修改
                left,
                cancelView,//取消选择相片
                cameraView,//拍照
                photoView,//相册
                ageSure,//年龄滚轮选择确定
                genderSure,//性别滚轮选择确定
                locationSure;//地区滚轮选择确定
    private SimpleImageViewCreate personBg;
    /**
     * ageInt holds the shown age (1 to 100). genderInt is 1 for male and 2 for female. provinceInt
     * and cityInt are wheel indices. All of them stay 0 until their dialog is confirmed. login is
     * the result code read from the "LOGIN" extra.
     */
    private int ageInt, cityInt,provinceInt,genderInt,login;
    /**
     * Maps each city name to its position in the flattened list of all cities. A city name that
     * appears twice keeps the last position written.
     */
    private Map<String, Integer> map;
    private MyHandler handler;
    private UploadManager uploadManager;
    /**
     * url is the public address of the last uploaded image. location is the province and city
     * joined, and stays null until the location dialog is confirmed.
     */
    private String url,location;
    /**
     * Says which picture the pick, clip and upload flow targets. It stays OTHER until the avatar
     * or background is tapped.
     */
    private ImageUtil.ImageType type;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so messages sent
     * from network callbacks are handled there.
     */
    public UserInitActivity() {
        handler = new MyHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.NormalTheme);
        setContentView(R.layout.activity_user_edit);
        // Views and dialog children must be looked up before setAction and init attach listeners
        // to them.
        findViews();
        setAction();
        init();
        setGenderList();
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left,this);
    }

    @Override
    public void findViews() {
        label = findViewById(R.id.iv_label);
        left = findViewById(R.id.iv_user_left);
        iconView = (SimpleCircleCreateImageView) findViewById(R.id.iv_user_icon);
        nameText = (EditText) findViewById(R.id.et_user_name);
        genderView = (TextView) findViewById(R.id.tv_user_gender);
        signView = (EditText) findViewById(R.id.et_user_sign);
        locationView = (TextView) findViewById(R.id.tv_user_location);
        ageView = (TextView) findViewById(R.id.tv_user_age);
        personBg = (SimpleImageViewCreate) findViewById(R.id.iv_user_bg);
        ageDialog = DialogUtil.createAgeDialog(this);
        ageWheelView = (WheelView) ageDialog.findViewById(R.id.wl_age);
        locationDialog = DialogUtil.createLocationDialog(this);
        provinceView = (WheelView) locationDialog.findViewById(R.id.wl_povince);
        cityView = (WheelView) locationDialog.findViewById(R.id.wl_city);
        // The gender picker reuses the age dialog layout, so its wheel and sure button are found
        // by the same ids as the age ones.
        genderDialog = DialogUtil.createAgeDialog(this);
        genderWheelView = (WheelView) genderDialog.findViewById(R.id.wl_age);
        imageSelectDialog = DialogUtil.showDialog(UserInitActivity.this);
        cancelView = imageSelectDialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = imageSelectDialog.findViewById(R.id.tv_dialog_camera);
        photoView = imageSelectDialog.findViewById(R.id.tv_dialog_photo);
        ageSure = ageDialog.findViewById(R.id.tv_user_dialog_sure);
        genderSure = genderDialog.findViewById(R.id.tv_user_dialog_sure);
        locationSure = locationDialog.findViewById(R.id.tv_user_dialog_sure);
        updateView = findViewById(R.id.tv_user_update);
    }

    @Override
    public void init() {
        // Defaults to 0 when the caller passes no "LOGIN" extra, and finish() returns this value
        // as the result code.
        login = getIntent().getIntExtra("LOGIN",0);
        uploadManager = new UploadManager();
        type = ImageUtil.ImageType.OTHER;
        map = new HashMap<>();
        loadingDialog = DialogUtil.createLoadingDialog(this);
        cities = new ArrayList<>();
        ageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageDialog.show();
            }
        });
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.show();
            }
        });
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.show();
            }
        });
        setAgeWheelView();
        setLocationView();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageSelectDialog.dismiss();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInitActivity.this,AlbumActivity.class);
                // The album result is matched in onActivityResult by result code 12, not by this
                // request code.
                startActivityForResult(intent,11);
                imageSelectDialog.dismiss();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes to a fixed file path, and the request-code-10 branch of
                // onActivityResult reads that same path back for clipping.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(FileUtil.getImgPath("icon"))));
                startActivityForResult(getImageByCamera, 10);
                imageSelectDialog.dismiss();
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ImageUtil.ImageType.AVATAR;
                imageSelectDialog.show();
            }
        });
        personBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ImageUtil.ImageType.BACKGROUND;
                imageSelectDialog.show();
            }
        });
        ageSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentItem is zero-based and setAgeWheelView puts age i+1 at index i, so
                // index 17 shows and stores 18.
                ageView.setText(ageWheelView.getCurrentItem() + 1
                        + getResources().getString(R.string.sui));
                // Stores the shown age, not the index: choosing 18 stores 18.
                ageInt = ageWheelView.getCurrentItem() + 1;
                ageDialog.dismiss();
            }
        });
        genderSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is male because setGenderList adds male first. Any other index is
                // female.
                if(genderWheelView.getCurrentItem() == 0){
                    genderInt = 1;
                    genderView.setText(getResources().getString(R.string.male));
                }else{
                    genderInt = 2;
                    genderView.setText(getResources().getString(R.string.female));
                }
                genderDialog.dismiss();
            }
        });
        provinceView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Swaps in the city list of the province that has just been scrolled to.
                int newValue = provinceView.getCurrentItem();
                cityAdapter = new ArrayWheelAdapter<>(UserInitActivity.this,
                        cities.get(newValue));
                cityView.setViewAdapter(cityAdapter);
                // Resets to the first city so that an index left over from a longer list cannot
                // point past the end of the new one.
                cityView.setCurrentItem(0);
            }
        });
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUser();
            }
        });
    }

    /**
     * Builds 100 labels from "1岁" to "100岁". The age sure button relies on index i holding age
     * i+1.
     */
    private void setAgeWheelView() {
        ageList = new ArrayList<>();
        for (int i = 1; i < 101; i++) {
            ageList.add(i + "岁");
        }
        ageAdapter = new ArrayWheelAdapter(UserInitActivity.this, ageList);
        ageWheelView.setViewAdapter(ageAdapter);
    }

    private void setLocationView() {
        // Each map contributes its keys as provinces and their values as city lists. Because both
        // are added together, cities.get(p) always belongs to province p.
        listData = PlistUtil.listData;
        List<String> province = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            Map<String, List<String>> map = listData.get(i);
            for (String key : map.keySet()) {
                province.add(key);
                cities.add(map.get(key));
            }
        }
        // Running index over every city in order. With provinces of 3 and 2 cities, the second
        // province's first city gets 3.
        int p = 0;
        for (int i = 0; i < cities.size(); i++) {
            for (int j = 0; j < cities.get(i).size(); j++) {
                this.map.put(cities.get(i).get(j), p);
                p++;
            }
        }
        provinceAdapter = new ArrayWheelAdapter(UserInitActivity.this, province);
        provinceView.setViewAdapter(provinceAdapter);
        // Shows the first province's cities before any scrolling. This assumes the plist data
        // holds at least one province, or get(0) throws.
        cityAdapter = new ArrayWheelAdapter(UserInitActivity.this,
                cities.get(0));
        cityView.setViewAdapter(cityAdapter);
        locationSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provinceInt = provinceView.getCurrentItem();
                cityInt = cityView.getCurrentItem();
                // The province and city names are joined with no separator. The same string is
                // kept in `location` for saving.
                locationView.setText(province.get(provinceInt) +
                        cities.get(provinceInt).get(cityInt));
                locationDialog.dismiss();
                location = province.get(provinceInt) +
                        cities.get(provinceInt).get(cityInt);
            }
        });
    }

    /**
     * Sends nothing unless the nickname is non-empty. Fields whose dialog was never confirmed are
     * sent as 0, and location is sent only once chosen. On code 0 the returned User is saved and
     * the screen closes. Otherwise the server message, or a connection error on any parse failure,
     * is toasted via the handler.
     */
    private void editUser(){
        String nickName = nameText.getText().toString();
        String sign = signView.getText().toString();
        HashMap<String,Object> map = new HashMap<>();
        map.put("token", UserDao.TOKEN);
        // toString never returns null, so only the empty check has any effect here.
        if(nickName != null && !nickName.equals("")) {
            map.put("nickname", nickName);
            map.put("signature", sign);
            map.put("gender", genderInt);
            map.put("province", provinceInt);
            map.put("city", cityInt);
            map.put("age", ageInt);
            if(location != null) {
                map.put("location", location);
            }
            loadingDialog.show();
            HTTPConfig.postAsync(Config.URL_MODIFY_INFO, map, new HTTPConfig.HttpResultListener() {
                @Override
                public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        // Dismissed before parsing so the spinner closes even when the response
                        // string cannot be parsed.
                        loadingDialog.dismiss();
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            User user = JSON.parseObject(resultJson.getString("data"), User.class);
                            UserDao.saveLoginUser(UserInitActivity.this, user);
                            setResult(login);
                            finish();
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        sendMessage(0, getResources().getString(R.string.connect_err));
                        e.printStackTrace();
                    }
                }
            });
        }else{
            Toast.makeText(this,"昵称不能为空",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatch is mainly by result code. 12 comes back from the album with a path under "Rp" and
     * is sent to ClipActivity, with ratio 0.53 only for the background. 14 comes back from
     * ClipActivity with the clipped path under "cl" and is uploaded. A successful camera request
     * (10) clips the camera file with ratio 1.0 for the avatar or 0.44 for the background. A null
     * data intent throws inside the try and is only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == 12) {
                String url = data.getStringExtra("Rp");
                Intent intent = new Intent(UserInitActivity.this, ClipActivity.class);
                if(type == ImageUtil.ImageType.BACKGROUND){
                    intent.putExtra("CPo", 0.53);
                }
                intent.putExtra("CP", url);
                // Request code 12 launches the clipper. Its answer arrives with result code 14,
                // which the second branch handles.
                startActivityForResult(intent, 12);
            } else if (resultCode == 14) {
                String url = data.getStringExtra("cl");
                editImage(url);
            } else if(requestCode == 10 && resultCode == Activity.RESULT_OK){
                Intent intent1 = new Intent(UserInitActivity.this,ClipActivity.class);
                intent1.putExtra("CP",FileUtil.getImgPath("icon"));
                if(type == ImageUtil.ImageType.AVATAR) {
                    intent1.putExtra("CPo", 1.0);
                }else if(type == ImageUtil.ImageType.BACKGROUND){
                    intent1.putExtra("CPo", 0.44);
                }
                startActivityForResult(intent1,12);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setGenderList(){
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.male));
        list.add(getResources().getString(R.string.female));
        genderAdapter = new ArrayWheelAdapter(UserInitActivity.this,list);
        genderWheelView.setViewAdapter(genderAdapter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Decodes the int written by onSaveInstanceState: 1 becomes AVATAR, 2 BACKGROUND, and
        // anything else OTHER.
        int value = savedInstanceState.getInt("type");
        if(value == 1){
            type = ImageUtil.ImageType.AVATAR;
        }else if(value == 2){
            type = ImageUtil.ImageType.BACKGROUND;
        }else {
            type = ImageUtil.ImageType.OTHER;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the image target when the activity is recreated while the camera or album is in
        // front.
        outState.putInt("type",type.getIntValue());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        // Every close, through the back control or after a successful save, reports `login` as the
        // result code.
        setResult(login);
        super.finish();
    }

    /**
     * Asks the server for an upload token and key, uploads the file to Qiniu, and then registers
     * the resulting URL through sendImage. A blank file name toasts a failure. A path whose file
     * does not exist does nothing at all.
     */
    private void editImage(String fileName){
        if(StringUtil.stringNotNullAndEmpty(fileName)) {
            final File file = new File(fileName);
            if (file.exists()) {
                // Prefixing the current time gives a different key each time the same path is
                // uploaded.
                final String key = StringUtil.getUploadKey(System.currentTimeMillis() + fileName);
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try{
                            JSONObject resultJson = new JSONObject(resultString);
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            String k = resultJson.getJSONObject("data").getString("key");
                            // Uploads under the server-returned key k, not the local one. The
                            // completion key is what builds the public URL.
                            uploadManager.put(file, k, token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // A null response body is treated as a failed upload.
                                    if (response != null) {
                                        url = "https://images.example/" + key;
                                        sendImage();
                                    } else {
                                        sendMessage(0, "上传图片失败");
                                    }
                                }
                            }, null);
                        }catch (Exception e){
                            sendMessage(0,"上传图片失败");
                        }
                    }
                });
            }
        }else{
            sendMessage(0,"上传图片失败");
        }
    }

    /**
     * Posts the uploaded URL with type "avatar", or "background" for any other type. On code 0 the
     * cached login user gets the new image and is saved, and message 1 or 2 refreshes the matching
     * view.
     */
    private void sendImage(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("token",UserDao.TOKEN);
        map.put("image",url);
        map.put("type",type == ImageUtil.ImageType.AVATAR ? "avatar" : "background");
        HTTPConfig.postAsync(Config.URL_ICON_EDIT, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                try {
                    // loadingDialog is dismissed here without having been shown in this flow. On a
                    // dialog that is not showing, dismiss has no effect.
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        if(type == ImageUtil.ImageType.AVATAR) {
                            UserDao.LOGIN_USER.setAvatar(url);
                            UserDao.saveLoginUser(UserInitActivity.this,UserDao.LOGIN_USER);
                            sendMessage(1, null);
                        }else{
                            UserDao.LOGIN_USER.setBgsrc(url);
                            UserDao.saveLoginUser(UserInitActivity.this,UserDao.LOGIN_USER);
                            sendMessage(2,null);
                        }
                    } else {
                        sendMessage(0, msg);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Message codes: 0 toasts the string in obj as an error, 1 reloads the avatar, and 2 reloads
     * the background. Message.obtain takes a message from the pool instead of allocating one.
     */
    private void sendMessage(int what,Object o){
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Holds the activity only weakly so that pending messages do not keep a closed screen in
     * memory. If the activity has been collected, `activity` is null and the resulting exception
     * is caught and printed.
     */
    private static class MyHandler extends Handler {
        WeakReference<UserInitActivity> reference;

        MyHandler(UserInitActivity activity) {
            reference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                UserInitActivity activity = reference.get();
                // obj is null for messages 1 and 2, and only message 0 reads it.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        ImageUtil.setImage(activity.iconView, UserDao.LOGIN_USER.getAvatar());
                        break;
                    case 2:
                        ImageUtil.setImage(activity.personBg, UserDao.LOGIN_USER.getBgsrc());
                        // Hides the blur overlay once a real background image is set.
                        activity.label.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
