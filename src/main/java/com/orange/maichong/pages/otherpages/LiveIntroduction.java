/*
 * Introduction screen for one live session: it shows title, hosts, status and time, lets the user
 * share it, lets the user enter it once started, and lets admins stop it. The Live comes from the
 * "live" intent extra. When that extra is absent, loadLive fetches the Live by the id parsed from
 * the intent's data string, and onLiveLoaded stores it. Both paths end in refreshUi, which fills
 * the binding and decides whether the stop button shows. Both network calls request and parse on
 * the IO scheduler, then handle the code/msg/data JSON on the main thread.
 */
package com.orange.maichong.pages.otherpages;

import android.app.Dialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Live;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.LiveIntroductionBinding;
import com.orange.maichong.settings.UserSession;
import utils.OauthUtil;
import com.orange.maichong.util.ApiClient;
import utils.TimeUtil;
import com.orange.maichong.util.DialogUtils;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ResponseParser;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;
import com.orange.maichong.widget.ClickSpan;
import com.orange.maichong.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveIntroduction extends BaseActivity {
    private LiveIntroductionBinding binding;
    private Live live;
    private Dialog menuDialog;
    private ShareDialog shareDialog;
    private View cancelView;
    private View sureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding= DataBindingUtil.setContentView(this, R.layout.activity_live_introduction);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        menuDialog= DialogUtils.createStopLiveDialog(this);
        cancelView=menuDialog.findViewById(R.id.tv_cancel);
        sureView=menuDialog.findViewById(R.id.tv_sure);
        shareDialog=new ShareDialog(this);
        shareDialog.findViewById(R.id.fl_share_db).setVisibility(View.INVISIBLE);
        shareDialog.findViewById(R.id.v_deliver).setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
        // Tapping enter does nothing while live is still null, so a tap during loading is ignored.
        binding.enterButton.setOnClickListener(view -> openLiveLink(view));
    }

    final void openLiveLink(View view) {
        // a live that has not started yet cannot be entered
        if (live != null && live.getStatus() != 0) {
            Intent intent =new Intent();
            Uri uri =Uri.parse(live.getLink());
            // The link goes to whatever activity handles ACTION_VIEW for that URI, with the Live
            // attached as an extra, and this screen then closes.
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("live",live);
            intent.setData(uri);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void initListener() {
        live = (Live) getIntent().getSerializableExtra("live");
        if (live != null) {
            refreshUi();
        } else {
            // Reached when the screen is opened from a link rather than with an extra; SchemeUtil
            // extracts the id from the data URI string.
            loadLive(SchemeUtil.getId(getIntent().getDataString()));
        }
        binding.shareButton.setOnClickListener(view -> share(view));
    }

    private void share(View view) {
        if (live != null) {

            // Nicknames come from joinNicknames, so each carries a trailing space; with hosts Ann
            // and Bo the guest part reads "Ann Bo " before the date text.
            String text = "#有读作家直播#本期嘉宾" + joinNicknames(live.getMajor())
                    + "将于" + TimeUtil.getTime(live.getTime(), "M月d日 HH:mm")
                    + "和大家分享：「" + live.getTitle() + "」。"
                    + "参与链接：" + live.getShareLink();

            String content = "嘉宾:" + joinNicknames(live.getMajor()) + "\n时间:" + TimeUtil.getTime(live.getTime(), "yyyy.MM.dd HH:mm");

            String imageUrl = "https://cdn.example/liveIcon.png";
            // Arguments are the info page link, the share title, the two-line guest/time content,
            // the icon URL, the long share text and the description.
            shareDialog.setShareContent(live.getInfoLink(), "有读直播:" + live.getTitle()
                    , content, imageUrl, text, live.getDesc());
            shareDialog.show();
        }
    }

    private void loadLive(String id) {
        // The parse in mapLiveResponse runs on the IO thread because observeOn comes after
        // flatMap; only the three callbacks run on the main thread.
        ApiClient.service.getLive(id, 0, UserSession.TOKEN)
                .subscribeOn(Schedulers.io())
                .flatMap(responseJson -> mapLiveResponse(responseJson))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseJson -> onLoadSuccess(responseJson), e -> onLoadError(e), () -> onLoadNoop());
    }
    private static Observable<JSONObject> mapLiveResponse(ResponseBody responseJson) {
        return Observable
                .just(ResponseParser.parse(responseJson));
    }

    private void onLoadSuccess(JSONObject responseJson) {
        onLiveLoaded(responseJson);
    }

    private void onLoadError(Throwable e) {
        ToastUtil.showError(this);
    }

    static void onLoadNoop() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the shared OAuth/share API so its flow can finish; any
        // exception it throws is dropped here and does not propagate.
        try {
            OauthUtil.shareAPI
                    .onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignore) {
        }
    }

    private void onLiveLoaded(JSONObject responseJson) {
        // Only code 0 counts as success, and data is then parsed into the Live; otherwise the
        // server's msg is shown.
        int code =  responseJson.getInteger("code");
        String msg =  responseJson.getString("msg");
        if (code ==  0) {
            live = JSON.parseObject( responseJson.getString("data"), Live.class);
            refreshUi();
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    private void refreshUi() {
        binding.setLive(live);
        if (live != null && live.getMajor() != null) {
            binding.setMajors(joinNicknames(live.getMajor()));
        }
        if (live != null && live.getStatus() == 1) {
            binding.statusText.setText("状态:直播中");
        } else if (live != null && live.getStatus() == 0) {
            binding.statusText.setText("状态:未开始");
        } else if (live != null && live.getStatus() == 2) {
            binding.statusText.setText("状态:已结束");
        }
        // Hosts appear twice: as plain joined nicknames through setMajors and as tappable links in
        // hostsText.
        showHosts(live.getMajor(), binding.hostsText);
        binding.setTime(TimeUtil.formatTime(live.getTime()));

        // The stop button is hidden on every refresh and shown only by the admin check below, so a
        // refresh cannot leave it visible for a non-admin.
        binding.stopButton.setVisibility(View.GONE);
        binding.stopButton.setOnClickListener(view -> showMenu(view));
        cancelView.setOnClickListener(view -> hideMenu(view));
        sureView.setOnClickListener(view -> onStopConfirm(view));
        // only admins of this live may stop it
        if (live!=null&&live.getAdmin()!=null){
            for (User user:live.getAdmin()){
                if (user!=null&&user.getId().equals(UserSession.LOGIN_USER.getId())){
                    binding.stopButton.setVisibility(View.VISIBLE);
                    return;
                }
            }

        }

    }

    private void showMenu(View view) {
        menuDialog.show();
    }

    private void hideMenu(View view) {
        menuDialog.dismiss();
    }

    private void onStopConfirm(View view) {
        stopLive();
        menuDialog.dismiss();
    }

    /**
     * Span that runs the ClickSpan behaviour, then opens the link given at construction through
     * IntentUtils.openLink.
     */
    private class LinkSpan extends ClickSpan{
        private String link;

        public LinkSpan(String link){
            this.link = link;
        }

        @Override
        public void onClick(View widget) {
            super.onClick(widget);
            IntentUtils.openLink(LiveIntroduction.this, link);
        }
    }

    /**
     * Builds the prefix followed by each nickname and a space, then lays one LinkSpan over each
     * nickname. Starting at the prefix length 3, each span covers one nickname, and the offset
     * then skips that nickname plus its space: for Ann and Bo the spans cover 3 to 6 and 7 to 9.
     * With no hosts the string stays empty and the text view is left unchanged.
     */
    private void showHosts(List<User> majors, TextView textView){
        String hosts = "";
        List<User> users = new ArrayList<>();
        if (majors != null){
            for (User u: majors){
                hosts = hosts + u.getNickname() + " ";
                users.add(u);
            }
        }
        if (!TextUtils.isEmpty(hosts)) {
            SpannableString spannableString = new SpannableString("主播：" + hosts);
            int start = "主播：".length();
            for (int i = 0; i < users.size(); i++){
                spannableString.setSpan(new LinkSpan(users.get(i).getLink()), start, start + users.get(i).getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = start + users.get(i).getNickname().length() + 1;
            }
            textView.setText(spannableString);
            // LinkMovementMethod routes taps on the text to the spans; without it the links do not
            // respond.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void stopLive() {
        if (live != null) {
            // The numeric id is turned into a string for the request; the result goes through the
            // same parse-on-IO, handle-on-main chain as loadLive.
            ApiClient.service.stopLive(live.getId() + "", UserSession.TOKEN)
                    .subscribeOn(Schedulers.io())
                    .flatMap(responseJson -> mapStopResponse(responseJson))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseJson -> onStopResponse(responseJson), e -> onStopError(e), () -> onStopNoop());
        }
    }

    private static Observable<JSONObject> mapStopResponse(ResponseBody responseJson) {
        return Observable
                .just(ResponseParser.parse(responseJson));
    }

    private void onStopResponse( JSONObject responseJson) {
        handleStopResult(responseJson);
    }

    private void onStopError( Throwable e) {
        ToastUtil.showError(this);
    }

    static void onStopNoop() {
    }

    private void handleStopResult( JSONObject responseJson) {
        int code =  responseJson.getInteger("code");
        String msg =  responseJson.getString("msg");
        if (code == 0) {
            ToastUtil.getToastSuccess("停止成功", this);
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    /**
     * Each nickname is followed by a space, so the result keeps a trailing space; a null list
     * gives an empty string.
     */
    private String joinNicknames(List<User> hosts) {
        String majors = "";
        if (hosts != null) {
            for (int i = 0; i < hosts.size(); i++) {
                majors += hosts.get(i).getNickname() + " ";
            }
        }
        return majors;
    }
}
