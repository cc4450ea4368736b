/*
 * Lets the logged-in user edit nickname, signature, gender, birthday, location and avatar, then
 * passes the changes to an EditUserPresenter. onCreate runs initView, initData, initListener and
 * fillUserInfo in that order: initView takes the wheels and buttons out of three dialogs,
 * initListener builds the year, month, province and city adapters, and fillUserInfo then positions
 * those wheels from UserSession.LOGIN_USER, so it needs the adapters already set. Dialog buttons
 * write the chosen values into the bound text views and into fields such as provinceIndex,
 * cityIndex and location, which submitInfo reads when building the update map. Avatar picks come
 * back through onActivityResult and go to the presenter for upload.
 */
package com.orange.maichong.pages.edituserpage;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.EditUserBinding;
import com.orange.maichong.settings.UserSession;
import utils.PlistUtil;
import com.orange.maichong.util.DialogUtils;
import utils.FileUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ToolbarUtils;
import com.orange.garlalor.wheel.OnWheelScrollListener;
import com.orange.garlalor.wheel.WheelView;
import com.orange.garlalor.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改个人信息
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener,
        EditUserContract.View {
    private EditUserBinding binding;
    /**
     * Built by FileUtil.getImgPath("icon"), handed to IntentUtils.openCamera, and uploaded when a
     * result with request code 10 and RESULT_OK arrives.
     */
    private String iconPath;  //头像的本地储存路径
    private Dialog locationDialog;    //地点弹框
    private Dialog birthdayDialog;    //生日弹框
    private Dialog avatarDialog;      //头像弹框
    private View cancelView;          //头像弹框取消按钮
    private View cameraView;          //头像弹框拍照按钮
    private View photoView;           //头像弹框照片按钮
    private View birthdaySureView;    //时间弹框确定按钮
    private View locationSureView;    //地点弹框确定按钮
    private WheelView yearWheel;      //出生年份
    private List<String> yearList;
    private WheelView monthWheel;     //出生月份
    private List<String> monthList;
    private EditUserContract.Presenter presenter;
    /**
     * Taken from PlistUtil.listData; in each map the keys are province names and each value is
     * that province's city list.
     */
    private List<Map<String, List<String>>> provinceData; //存放省市的集合
    /**
     * Kept parallel to provinceList in initListener: entry i holds the cities of province i.
     */
    private List<List<String>> cityList;
    private Map<String, Integer> cityIndexMap;    //市:索引的map
    /**
     * Position in yearList set by setBirthday; 0 means the current year.
     */
    private int yearIndex;            //出生年份索引
    /**
     * Position in monthList set by setBirthday; 0 means month "1".
     */
    private int monthIndex;           //出生月份索引
    private Calendar calendar;
    private WheelView provinceWheel;      //省
    private WheelView cityWheel;          //市
    private ArrayWheelAdapter yearAdapter;       //出生年份适配器
    private ArrayWheelAdapter monthAdapter;       //出生月份适配器
    private ArrayWheelAdapter provinceAdapter;    //省适配器
    private ArrayWheelAdapter cityAdapter;        //市适配器
    /**
     * Gender code where 1 selects male and 2 female; stays 0 until a gender is read or tapped, and
     * submitInfo sends it as is.
     */
    private int genderValue;
    /**
     * Position in provinceList, read from the user's province tag or the location dialog, and
     * submitted as "province".
     */
    private int provinceIndex;
    /**
     * Position inside the chosen province's city list, read from the user's city tag or the
     * location dialog, and submitted as "city".
     */
    private int cityIndex;
    /**
     * Either the stored user location or the province name followed directly by the city name;
     * submitInfo sends it only when non-null.
     */
    private String location;   //省+市

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding's click handler is this activity, so layout clicks arrive in onClick.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_edit);
        binding.setClick(this);
        // initListener and fillUserInfo use the wheels and buttons found here, so initView must
        // run before them.
        initView();
        initData();
        initListener();
        fillUserInfo();
    }

    @Override
    public void setPresenter(EditUserContract.Presenter presenter) {

    }

    @Override
    public void initView() {
        // Wheels and buttons are looked up in each dialog's own view, not in the activity layout,
        // so each dialog is created before its findViewById calls.
        birthdayDialog = DialogUtils.createBirthdayDialog(this);
        yearWheel = (WheelView) birthdayDialog.findViewById(R.id.wl_year);
        monthWheel = (WheelView) birthdayDialog.findViewById(R.id.wl_month);
        locationDialog = DialogUtils.createLocationDialog(this);
        provinceWheel = (WheelView) locationDialog.findViewById(R.id.wl_povince);
        cityWheel = (WheelView) locationDialog.findViewById(R.id.wl_city);
        avatarDialog = DialogUtils.createPhotoDialog(this);
        cancelView = avatarDialog.findViewById(R.id.tv_dialog_cancel);
        cameraView = avatarDialog.findViewById(R.id.tv_dialog_camera);
        photoView = avatarDialog.findViewById(R.id.tv_dialog_photo);
        // Both confirm buttons use the id tv_user_dialog_sure; they are told apart only by the
        // dialog they are looked up in.
        birthdaySureView = birthdayDialog.findViewById(R.id.tv_user_dialog_sure);
        locationSureView = locationDialog.findViewById(R.id.tv_user_dialog_sure);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        // The presenter is created here with this view; setPresenter plays no part.
        presenter = new EditUserPresenter(this);
        calendar = Calendar.getInstance();
        iconPath = FileUtil.getImgPath("icon");
        cityIndexMap = new HashMap<>();
        yearList = new ArrayList<>();
        cityList = new ArrayList<>();
        //出生年份适配器
        for (int i = 0; i < calendar.get(Calendar.YEAR) - 1899; i++) {
            String year = calendar.get(Calendar.YEAR) - i + "";
            yearList.add(year);
        }
        yearAdapter = new ArrayWheelAdapter(this, yearList);
        yearWheel.setViewAdapter(yearAdapter);
        //出生月份适配器
        monthList = new ArrayList();
        // Months "1" to "12", so wheel index i means month i + 1.
        for (int i = 1; i < 13; i++) {
            monthList.add(i + "");
        }
        monthAdapter = new ArrayWheelAdapter(this, monthList);
        monthWheel.setViewAdapter(monthAdapter);
        //省适配器
        provinceData = PlistUtil.listData;
        List<String> provinceList = new ArrayList<>();
        // Each map key adds one province and its cities at the same position in both lists, so
        // provinceList and cityList stay aligned even when one map holds several keys.
        for (int i = 0; i < provinceData.size(); i++) {
            Map<String, List<String>> item = provinceData.get(i);
            for (String key : item.keySet()) {
                provinceList.add(key);
                cityList.add(item.get(key));
            }
        }
        //保存市的索引
        int cityIndex = 0;
        // Numbers every city across all provinces in order: if the first province has 3 cities,
        // the second province's first city gets 3. A city name seen twice keeps the later number.
        for (int i = 0; i < cityList.size(); i++) {
            for (int j = 0; j < cityList.get(i).size(); j++) {
                cityIndexMap.put(cityList.get(i).get(j), cityIndex);
                cityIndex++;
            }
        }
        provinceAdapter = new ArrayWheelAdapter(this, provinceList);
        provinceWheel.setViewAdapter(provinceAdapter);
        // Needs at least one province; an empty PlistUtil.listData makes get(0) throw.
        cityAdapter = new ArrayWheelAdapter(this, cityList.get(0));
        cityWheel.setViewAdapter(cityAdapter);

        //弹框按钮监听
        cancelView.setOnClickListener(this::onAvatarCancel);
        photoView.setOnClickListener(this::onPhotoClick);
        cameraView.setOnClickListener(this::onCameraClick);
        birthdaySureView.setOnClickListener(this::onBirthdaySure);
        // The lambda captures the local provinceList, which is kept in no field, and passes it to
        // onLocationSure.
        locationSureView.setOnClickListener(view -> onLocationSure(provinceList, view));

        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When the province wheel stops, the city wheel gets a new adapter for that
                // province and jumps to its first city, so a city position from the previous
                // province is not carried over.
                int index = provinceWheel.getCurrentItem();
                cityAdapter = new ArrayWheelAdapter(EditUserActivity.this, cityList.get(index));
                cityWheel.setViewAdapter(cityAdapter);
                cityWheel.setCurrentItem(0);
            }
        });
    }

    /**
     * 选择头像取消事件
     */
    private void onAvatarCancel(View view) {
        avatarDialog.dismiss();
    }

    /**
     * Camera点击事件
     */
    private void onCameraClick(View view) {
        // The camera is pointed at iconPath; the upload follows in onActivityResult.
        avatarDialog.dismiss();
        IntentUtils.openCamera(this, iconPath);
    }

    /**
     * Photo点击事件
     */
    private void onPhotoClick(View view) {
        IntentUtils.openAlbum(this);
        avatarDialog.dismiss();
    }

    /**
     * 时间选择完成
     */
    private void onBirthdaySure(View view) {
        // Year is the current year minus the wheel index and month is the index plus one: year
        // index 30 and month index 4 give "(Y-30)-5", with no zero padding.
        binding.textTime.setText(calendar.get(Calendar.YEAR) - yearWheel.getCurrentItem() + "-" + (monthWheel.getCurrentItem() + 1));
        birthdayDialog.dismiss();
    }

    /**
     * 地点选择完成
     */
    private void onLocationSure(List<String> provinceList, View view) {
        // Saved in fields so submitInfo can send them as "province" and "city".
        provinceIndex = provinceWheel.getCurrentItem();
        cityIndex = cityWheel.getCurrentItem();
        // Province and city names are joined with no separator; the same string is kept in
        // location below.
        binding.textLocation.setText(provinceList.get(provinceIndex) + cityList.get(provinceIndex).get(cityIndex));
        locationDialog.dismiss();
        location = provinceList.get(provinceIndex) + cityList.get(provinceIndex).get(cityIndex);
    }

    /**
     * 初始化填入用户信息
     */
    private void fillUserInfo() {
        // Every value is read from UserSession.LOGIN_USER at each call.
        binding.setUser(UserSession.LOGIN_USER);
        binding.editNickname.setText(UserSession.LOGIN_USER.getNickname());
        // The cursor moves to the end of the nickname only when it is non-null and shorter than 18
        // characters.
        if (UserSession.LOGIN_USER.getNickname() != null && UserSession.LOGIN_USER.getNickname().length() < 18) {
            binding.editNickname.setSelection(UserSession.LOGIN_USER.getNickname().length());
        }
        binding.editSignature.setText(UserSession.LOGIN_USER.getSignature());
        //性别 1是男性，2是女性
        if (UserSession.LOGIN_USER.getGender() != null) {
            genderValue = Integer.parseInt(UserSession.LOGIN_USER.getGender());
        }

        // Any value other than 1 or 2 leaves both images as the layout set them.
        if (genderValue == 1) {
            binding.imageMale.setImageResource(R.mipmap.male_selected);
            binding.imageFemale.setImageResource(R.mipmap.male_normal);
        } else if (genderValue == 2) {
            binding.imageFemale.setImageResource(R.mipmap.male_selected);
            binding.imageMale.setImageResource(R.mipmap.male_normal);
        }
        //地点
        if (UserSession.LOGIN_USER.getProvinceTag() != null) {
            provinceIndex = Integer.parseInt(UserSession.LOGIN_USER.getProvinceTag());
        }

        if (UserSession.LOGIN_USER.getCityTag() != null) {
            cityIndex = Integer.parseInt(UserSession.LOGIN_USER.getCityTag());
        }
        location = UserSession.LOGIN_USER.getLocation();
        binding.textLocation.setText(UserSession.LOGIN_USER.getLocation());
        // The wheel is moved before the range check, so the check guards only the cityList lookup
        // below: a province index past the list falls back to the first province's cities.
        provinceWheel.setCurrentItem(provinceIndex);
        if (provinceIndex >= cityList.size()) {
            provinceIndex = 0;
        }
        cityAdapter = new ArrayWheelAdapter(this, cityList.get(provinceIndex));
        cityWheel.setViewAdapter(cityAdapter);
        // cityIndex is applied to the city list of provinceIndex as adjusted above.
        cityWheel.setCurrentItem(cityIndex);

        //年龄
        if (!TextUtils.isEmpty(UserSession.LOGIN_USER.getBirthday())) {
            setBirthday(UserSession.LOGIN_USER.getBirthday().substring(0, 4), UserSession.LOGIN_USER.getBirthday().substring(5));
        }
        // With no birthday both indexes keep their values, initially 0, so the wheels show the
        // current year and month "1".
        yearWheel.setCurrentItem(yearIndex);
        monthWheel.setCurrentItem(monthIndex);
        // Built from the lists, so the text shows the clamped indexes rather than the raw birthday
        // string.
        binding.textTime.setText(yearList.get(yearIndex) + "-" + monthList.get(monthIndex));
    }

    /**
     * 设置yearWheel和monthWheel的index
     */
    private void setBirthday(String year, String month) {
        int yearInt = Integer.parseInt(year);
        int monthInt = Integer.parseInt(month);
        // Counts back from the current year to match yearList's order; a future year is raised to
        // index 0, and the month index is kept within 0..11, so month 13 becomes 11.
        yearIndex = calendar.get(Calendar.YEAR) - yearInt;
        monthIndex = monthInt - 1;
        if (yearIndex < 0) yearIndex = 0;
        if (monthIndex < 0) monthIndex = 0;
        if (monthIndex > 11) monthIndex = 11;
    }

    /**
     * 提交用户信息
     */
    private void submitInfo() {
        String name = binding.editNickname.getText().toString();
        String signature = binding.editSignature.getText().toString();
        // The token goes in first, but the map is only sent when the nickname is non-empty.
        Map<String, String> map = new HashMap<>();
        map.put("token", UserSession.TOKEN);
        if (name != null && !name.equals("")) {
            map.put("nickname", name);
            map.put("signature", signature);
            map.put("gender", genderValue + "");
            map.put("province", provinceIndex + "");
            map.put("city", cityIndex + "");
            // Taken from the wheels' current positions with the same formula as onBirthdaySure,
            // even if the birthday dialog was never confirmed.
            map.put("birthday", calendar.get(Calendar.YEAR) - yearWheel.getCurrentItem() + "-" + (monthWheel.getCurrentItem() + 1));
            if (location != null) {
                map.put("location", location);
            }
            presenter.updateUserInfo(map);
        } else {
            Toast.makeText(this, R.string.name_not_empty, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any failure, such as a null data Intent, is printed and reported to the user.
        try {
            String path;
            // Branches are checked in order: request code 43 with RESULT_OK turns the returned Uri
            // into a file path for upload, and an empty path stops with a toast.
            if (resultCode == RESULT_OK && requestCode == 43) {
                path = ImageUtil.getPath(this, data.getData());
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(this, "头像获取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                presenter.uploadIcon(path);
            } else if (resultCode == 14) {
                String content = data.getStringExtra("cl");
                presenter.handleIconResult(content);
            } else if (requestCode == 10 && resultCode == RESULT_OK) {
                presenter.uploadIcon(iconPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "头像获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.tv_time://选择出生日期
                birthdayDialog.show();
                break;
            case R.id.tv_sure://提交信息
                submitInfo();
                break;
            case R.id.fl_icon:
                avatarDialog.show();
                break;
            case R.id.tv_location:
                locationDialog.show();
                break;
            case R.id.fl_male:
                // Sets the gender code and swaps the two images to match the display fillUserInfo
                // produces for the same value.
                genderValue = 1;
                binding.imageMale.setImageResource(R.mipmap.male_selected);
                binding.imageFemale.setImageResource(R.mipmap.male_normal);
                break;
            case R.id.fl_feMale:
                genderValue = 2;
                binding.imageFemale.setImageResource(R.mipmap.male_selected);
                binding.imageMale.setImageResource(R.mipmap.male_normal);
                break;
        }
    }

    @Override
    public void reloadUserInfo() {
        // Reads UserSession.LOGIN_USER again; fields that the user now lacks keep their current values.
        fillUserInfo();
    }
}
