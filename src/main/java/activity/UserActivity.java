/*
 * Lets the logged-in user edit profile text fields, pick gender, age and location from wheel
 * dialogs, and replace the avatar or background image. onCreate runs findViews, setAction, init,
 * setGenderList and setUser in that order. Views and dialogs are bound first, then listeners and
 * wheel adapters are built from PlistUtil.listData, and finally the stored user's values fill the
 * views and preselect the wheels. The picker dialogs write into genderInt, ageInt, provinceInt,
 * cityInt and location, which editUser posts. Image changes pass through onActivityResult, a clip
 * screen, editImage and sendImage, and every network callback reports back through sendMessage and
 * MyHandler.
 */
package activity;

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
import utils.MeizuUtil;
import utils.PlistUtil;
import utils.StringUtil;
import utils.ToastUtil;

import widget.SimpleCircleCreateImageView;
import widget.SimpleImageViewCreate;

/**
 * Profile edit screen whose picker fields hold the pending values until the update view is
 * clicked.
 */
public class UserActivity extends BaseActivity {
    private View left;
    private SimpleCircleCreateImageView iconView;
    private EditText nameText, signView;
    private TextView genderView, ageView, locationView;
    /**
     * Province-to-cities data read from PlistUtil.listData; each map may hold several province
     * keys.
     */
    private List<Map<String, List<String>>> listData;
    /**
     * City lists kept at the same index as the matching province name in init's local province
     * list, so one province index selects both.
     */
    private List<List<String>> cities;
    private Dialog ageDialog, locationDialog, dialog, genderDialog, loadingDialog;
    private View cancelView, cameraView, photoView, ageSure, genderSure, locationSure, updateView;
    private WheelView ageWheelView, provinceView, cityView, genderWheelView;
    private List<String> ageList;
    private UploadManager uploadManager;
    /**
     * type holds "avatar" or "backgroundImage" for the image currently being changed. url holds
     * the uploaded image address sent by sendImage.
     */
    private String pic, type, token, location, url;
    private SimpleImageViewCreate personBg;
    /**
     * ageInt is the age itself (1 to 100). genderInt is 1 for male, 2 for female and 0 when unset.
     * provinceInt and cityInt are wheel indices.
     */
    private int ageInt, cityInt, provinceInt, genderInt;
    private Map<String, Integer> map;
    private View label;
    private ArrayWheelAdapter cityAdapter, ageAdapter, provinceAdapter, genderAdapter;
    /**
     * Created with the activity, so its messages are handled on the thread that built the activity
     * and UI updates from network callbacks run there.
     */
    private MyHandler handler = new MyHandler(this);
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);
        findViews();
        setAction();
        init();
        setGenderList();
        setUser();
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
        // Gender reuses the age dialog layout, which is why the gender wheel and its sure button
        // are looked up by the age ids.
        ageDialog = DialogUtil.createAgeDialog(this);
        ageWheelView = (WheelView) ageDialog.findViewById(R.id.wl_age);
        locationDialog = DialogUtil.createLocationDialog(this);
        provinceView = (WheelView) locationDialog.findViewById(R.id.wl_povince);
        cityView = (WheelView) locationDialog.findViewById(R.id.wl_city);
        genderDialog = DialogUtil.createAgeDialog(this);
        genderWheelView = (WheelView) genderDialog.findViewById(R.id.wl_age);
        // Chooser dialog offering camera, album or cancel, shared by the avatar and background
        // clicks.
        dialog = DialogUtil.showDialog(this);
        cancelView = dialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = dialog.findViewById(R.id.tv_dialog_camera);
        photoView = dialog.findViewById(R.id.tv_dialog_photo);
        ageSure = ageDialog.findViewById(R.id.tv_user_dialog_sure);
        genderSure = genderDialog.findViewById(R.id.tv_user_dialog_sure);
        locationSure = locationDialog.findViewById(R.id.tv_user_dialog_sure);
        updateView = findViewById(R.id.tv_user_update);

    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(left, this);
        // When the flag is set, the back view is only made invisible; the finish action attached
        // above stays registered.
        if (MeizuUtil.hasSmartBar) {
            left.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.tv_title)).setText("编辑");
    }

    @Override
    public void init() {
        uploadManager = new UploadManager();
        // One fixed path serves as the camera output file and later as the input handed to the
        // clip screen.
        pic = FileUtil.getImgPath("icon");
        user = UserDao.getLoginUser(this);
        map = new HashMap<>();
        loadingDialog = DialogUtil.createLoadingDialog(this);
        cities = new ArrayList<>();
        ageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageDialog.show();
            }
        });
        token = UserDao.getToken(UserActivity.this);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.show();
            }
        });
        ageList = new ArrayList<>();
        // Entries run from 1 to 100, so wheel index i shows age i + 1. For example, index 24
        // displays 25.
        for (int i = 1; i < 101; i++) {
            ageList.add(i + getResources().getString(R.string.sui));
        }
        ageAdapter = new ArrayWheelAdapter<String>(this, ageList);
        ageWheelView.setViewAdapter(ageAdapter);
        listData = PlistUtil.listData;
        final List<String> province = new ArrayList<>();
        // Each key adds one province name and its city list at the same position, keeping province
        // and cities aligned even when one map holds several keys.
        for (int i = 0; i < listData.size(); i++) {
            Map<String, List<String>> map = listData.get(i);
            for (String key : map.keySet()) {
                province.add(key);
                cities.add(map.get(key));
            }
        }
        // city name -> running index over all cities
        int p = 0;
        for (int i = 0; i < cities.size(); i++) {
            for (int j = 0; j < cities.get(i).size(); j++) {
                // With two provinces of 3 and 2 cities, the five cities get indices 0 to 4. A city
                // name that appears twice keeps the later index, because put overwrites.
                this.map.put(cities.get(i).get(j), p);
                p++;
            }
        }
        provinceAdapter = new ArrayWheelAdapter<String>(this, province);
        provinceView.setViewAdapter(provinceAdapter);
        // Needs at least one province in listData, or get(0) throws. This list is replaced by
        // setUser for the saved province.
        cityAdapter = new ArrayWheelAdapter<String>(this, cities.get(0));
        cityView.setViewAdapter(cityAdapter);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, AlbumActivity.class);
                // Album uses request code 11. Its result is recognised in onActivityResult by
                // resultCode 12, not by this request code.
                startActivityForResult(intent, 11);
                dialog.dismiss();
            }
        });
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to pic instead of returning it in the result
                // intent.
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pic)));
                startActivityForResult(getImageByCamera, 10);
                dialog.dismiss();
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type must be set before the chooser opens, because onActivityResult and
                // sendImage read it after the picked image comes back.
                type = "avatar";
                dialog.show();
            }
        });
        personBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "backgroundImage";
                dialog.show();
            }
        });
        ageSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the zero-based wheel index back to the age. For example, item 29 shows
                // and stores 30.
                ageView.setText(ageWheelView.getCurrentItem() + 1 + getResources().getString(R.string.sui));
                ageInt = ageWheelView.getCurrentItem() + 1;
                ageDialog.dismiss();
            }
        });
        genderSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 is male and item 1 is female (see setGenderList). Adding 1 gives the 1/2
                // codes that setUser reads back.
                if (genderWheelView.getCurrentItem() == 0) {
                    genderView.setText(getResources().getString(R.string.male));
                } else {
                    genderView.setText(getResources().getString(R.string.female));
                }
                genderInt = genderWheelView.getCurrentItem() + 1;
                genderDialog.dismiss();
            }
        });
        locationSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provinceInt = provinceView.getCurrentItem();
                cityInt = cityView.getCurrentItem();
                // The displayed text and location are the province name followed by the city name,
                // looked up with the same two indices that are stored.
                locationView.setText((province.get(provinceInt) + cities.get(provinceInt).get(cityInt)));
                locationDialog.dismiss();
                location = (province.get(provinceInt)) + (cities.get(provinceInt).get(cityInt));
            }
        });
        provinceView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // After the province wheel settles, the city wheel gets that province's list and
                // is reset to its first city, so the city index always points into the current
                // list.
                int newValue = provinceView.getCurrentItem();
                cityAdapter = new ArrayWheelAdapter<>(UserActivity.this, cities.get(newValue));
                cityView.setViewAdapter(cityAdapter);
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
     * Runs last in onCreate, because it needs the user loaded in init and the wheel adapters
     * already set.
     */
    private void setUser() {
        nameText.setText(user.getNickname());
        if (user.getGender() != null) {
            genderInt = Integer.parseInt(user.getGender());
        }
        location = user.getLocation();
        if (user.getProvinceTag() != null) {
            provinceInt = Integer.parseInt(user.getProvinceTag());
        }
        if (user.getCityTag() != null) {
            cityInt = Integer.parseInt(user.getCityTag());
        }
        // The age tag is parsed only when present. Otherwise ageInt stays 0.
        if (StringUtil.stringNotNullAndEmpty(user.getAgeTag())) {
            ageInt = Integer.parseInt(user.getAgeTag());
        }
        // Gender code "1" shows male, "2" shows female, and anything else, including null, shows
        // the unknown hint.
        if ("1".equals(user.getGender())) {
            genderView.setText(getResources().getString(R.string.male));
        } else if ("2".equals(user.getGender())) {
            genderView.setText(getResources().getString(R.string.female));
        } else {
            genderView.setText(getResources().getString(R.string.hint_unknow));
        }
        signView.setText(user.getSignature());
        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.show();
            }
        });
        ageView.setText(user.getAgeTag() + getResources().getString(R.string.sui));
        locationView.setText(user.getLocation());
        if (user.getAvatar() != null && !user.getAvatar().equals("")) {
            ImageUtil.setImage(iconView, user.getAvatar());
        }
        if (user.getBgsrc() != null && !user.getBgsrc().equals("")) {
            ImageUtil.setImage(personBg, user.getBgsrc());
            label.setVisibility(View.GONE);
        }
        ageWheelView.setCurrentItem(ageInt - 1);
        // genderInt is 1-based, so genderInt 2 selects item 1. An unset value of 0 selects item 0.
        if (genderInt != 0) {
            genderWheelView.setCurrentItem(genderInt - 1);
        } else {
            genderWheelView.setCurrentItem(genderInt);
        }
        provinceView.setCurrentItem(provinceInt);
        // Clamps a saved province index that is outside the loaded data, so cities.get below stays
        // in range.
        if (provinceInt >= cities.size()) {
            provinceInt = 0;
        }
        // Rebuilds the city wheel for the saved province before selecting cityInt, since init left
        // it showing the first province's cities.
        cityAdapter = new ArrayWheelAdapter<>(UserActivity.this, cities.get(provinceInt));
        cityView.setViewAdapter(cityAdapter);
        cityView.setCurrentItem(cityInt);
    }

    /**
     * Reads the text fields on click and sends every profile field with the token. It posts
     * nothing when the nickname is empty.
     */
    private void editUser() {
        String nickName = nameText.getText().toString();
        String sign = signView.getText().toString();
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        // getText().toString() does not return null here, so only the empty check decides between
        // posting and the toast.
        if (nickName != null && !nickName.equals("")) {
            map.put("nickname", nickName);
            map.put("signature", sign);
            map.put("gender", genderInt);
            map.put("province", provinceInt);
            map.put("city", cityInt);
            map.put("age", ageInt);
            // location stays null when the stored user had none and no location was confirmed; the
            // key is then left out of the request.
            if (location != null) {
                map.put("location", location);
            }
            loadingDialog.show();
            HTTPConfig.postAsync(Config.URL_MODIFY_INFO, map, new HTTPConfig.HttpResultListener() {
                @Override
                public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                    try {
                        // Dismissed before parsing, so the loading dialog closes on success, on a
                        // server error code, and on a response that cannot be parsed.
                        loadingDialog.dismiss();
                        JSONObject resultJson = new JSONObject(resultString);
                        int code = resultJson.getInt("code");
                        String msg = resultJson.getString("msg");
                        if (code == 0) {
                            // The server's returned user replaces the local copy and is persisted,
                            // so other screens read the updated profile.
                            user = JSON.parseObject(resultJson.getString("data"), User.class);
                            UserDao.saveLoginUser(UserActivity.this, user);
                            // The success toast is queued before finish(); MyHandler still shows
                            // it while its weak reference to the activity is alive.
                            sendMessage(3, getResources().getString(R.string.edit_user_success));
                            finish();
                        } else {
                            sendMessage(0, msg);
                        }
                    } catch (Exception e) {
                        // A missing field, a non-JSON body or a null result string all end here
                        // with the generic connection error.
                        e.printStackTrace();
                        sendMessage(0, getResources().getString(R.string.connect_err));
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.name_not_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // type is restored because the activity can be recreated while the camera or album is in
        // front. Without it, the result handling below would not know which image is being
        // changed.
        type = savedInstanceState.getString("type");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches test resultCode first. Code 12 comes from the album and code 14 from the clip
        // screen, whatever request was used. Only the camera path checks requestCode 10 with
        // RESULT_OK (-1).
        try {
            if (resultCode == 12) {
                String url = data.getStringExtra("Rp");
                Intent intent = new Intent(UserActivity.this, ClipActivity.class);
                // For the album path, only the background passes "CPo" (0.53); the avatar sends
                // none. The camera path below always sets it.
                if (type.equals("backgroundImage")) {
                    intent.putExtra("CPo", 0.53);
                }
                intent.putExtra("CP", url);
                startActivityForResult(intent, 12);
            } else if (resultCode == 14) {
                String url = data.getStringExtra("cl");
                // The clip screen returns the cropped file path under "cl", which starts the
                // upload.
                editImage(url);
            } else if (requestCode == 10 && resultCode == -1) {
                Intent intent = new Intent(UserActivity.this, ClipActivity.class);
                intent.putExtra("CP", pic);
                // Camera path: the avatar passes "CPo" 1.0 and the background 0.44, with the fixed
                // pic file as "CP".
                if (type.equals("avatar")) {
                    intent.putExtra("CPo", 1.0);
                } else {
                    intent.putExtra("CPo", 0.44);
                }
                startActivityForResult(intent, 12);
            }
        } catch (Exception e) {
            // Any failure here, such as a null data intent, is printed and the result is dropped.
            e.printStackTrace();
        }
    }

    private void setGenderList() {
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.male));
        list.add(getResources().getString(R.string.female));
        genderAdapter = new ArrayWheelAdapter<String>(this, list);
        genderWheelView.setViewAdapter(genderAdapter);
    }

    /**
     * Upload runs in two steps: request a token and key from the server, then upload the file with
     * UploadManager. Only a non-null completion response leads to sendImage.
     */
    private void editImage(String fileName) {
        if (StringUtil.stringNotNullAndEmpty(fileName)) {
            final File file = new File(fileName);
            if (file.exists()) {
                // Prefixing the current time in milliseconds makes repeated uploads of the same
                // path produce different raw keys before getUploadKey transforms them.
                String k = System.currentTimeMillis() + fileName;
                final String key = StringUtil.getUploadKey(k);
                HttpUtil.sendImage(key, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            String token = resultJson.getJSONObject("data").getString("qiniuToken");
                            // The upload uses the key returned by the server, not the locally
                            // computed one, and the image URL is built from the key passed back to
                            // complete.
                            String k = resultJson.getJSONObject("data").getString("key");
                            uploadManager.put(file, k, token,
                                    new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject response) {
                                            // A null response from UploadManager is treated as a
                                            // failed upload. The URL is set only on success.
                                            if (response != null) {
                                                url = "https://images.example/" + key;
                                                sendImage();
                                            } else {
                                                sendMessage(0, "上传图片失败");
                                            }
                                        }
                                    }
                                    , null
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMessage(0, "上传图片失败");
                        }
                    }
                });
            }
        } else {
            // An empty or null path reports the upload failure text; an existing check on the file
            // happens only for non-empty paths.
            sendMessage(0, "上传图片失败");
        }
    }

    /**
     * Registers the uploaded URL on the server under the current type. On code 0 the matching user
     * field is updated and saved before the view refresh is queued.
     */
    private void sendImage() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("image", url);
        map.put("type", type);
        HTTPConfig.postAsync(Config.URL_ICON_EDIT, map, new HTTPConfig.HttpResultListener() {
            @Override
            public void onHttpResult(HTTPConfig.HttpResult result, String resultString) {
                try {
                    loadingDialog.dismiss();
                    JSONObject resultJson = new JSONObject(resultString);
                    int code = resultJson.getInt("code");
                    String msg = resultJson.getString("msg");
                    if (code == 0) {
                        // The comparison ignores case, and any type other than "avatar" is treated
                        // as the background image.
                        if (type.equalsIgnoreCase("avatar")) {
                            user.setAvatar(url);
                            UserDao.saveLoginUser(UserActivity.this, user);
                            sendMessage(1, null);
                        } else {
                            user.setBgsrc(url);
                            UserDao.saveLoginUser(UserActivity.this, user);
                            sendMessage(2, null);
                        }
                    } else {
                        sendMessage(0, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(0, getResources().getString(R.string.connect_err));
                }
            }
        });
    }

    /**
     * Message codes: 0 shows msg as an error toast, 1 reloads the avatar, 2 reloads the background
     * and hides the label, 3 shows a success toast. Codes 1 and 2 carry no text.
     */
    private void sendMessage(int what, Object o) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = o;
        handler.sendMessage(message);
    }

    /**
     * Static, with only a weak reference, so queued messages do not keep a finished activity in
     * memory.
     */
    private static class MyHandler extends Handler {
        WeakReference<UserActivity> reference;

        MyHandler(UserActivity activity) {
            reference = new WeakReference<UserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                UserActivity activity = reference.get();
                // Codes 1 and 2 send a null obj, which casts to a null String without error.
                String msgString = (String) msg.obj;
                switch (msg.what) {
                    case 0:
                        ToastUtil.getToastError(msgString, activity);
                        break;
                    case 1:
                        ImageUtil.setImage(activity.iconView, activity.user.getAvatar());
                        break;
                    case 2:
                        ImageUtil.setImage(activity.personBg, activity.user.getBgsrc());
                        activity.label.setVisibility(View.GONE);
                        break;
                    case 3:
                        ToastUtil.getToastSuccess(msgString, activity);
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
