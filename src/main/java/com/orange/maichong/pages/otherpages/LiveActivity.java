/*
 * Runs one live chat room. It loads the live session by the id in the intent data, joins its IM
 * conversation and pages in history 20 messages at a time. It shows the messages in a RecyclerView
 * with five row types, sends text and host voice recordings, and plays voice clips one after
 * another. The talks list is the single store behind the adapter. Row positions are kept as view
 * tags, so every change to the list must be followed by a matching notify call, and playingIndex
 * must be shifted when rows are inserted before it. A 10-second timer reloads the session info,
 * and a broadcast receiver appends incoming messages, kick notices and end-of-live notices.
 */
package com.orange.maichong.pages.otherpages;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.bean.Live;
import com.orange.maichong.bean.Talk;
import com.orange.maichong.bean.Theme;
import com.orange.maichong.bean.User;
import com.orange.maichong.databinding.ActivityLiveBinding;
import com.orange.maichong.databinding.ItemChatRejectBinding;
import com.orange.maichong.databinding.ItemLiveFromBinding;
import com.orange.maichong.databinding.ItemLiveFromVoiceBinding;
import com.orange.maichong.databinding.ItemLiveToBinding;
import com.orange.maichong.databinding.ItemLiveToVoiceBinding;
import com.orange.maichong.settings.ThemeUtils;
import com.orange.maichong.settings.UserSession;
import utils.OauthUtil;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.DialogUtils;
import utils.TimeUtil;
import utils.FileUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.util.StringUtils;
import utils.ToastUtil;
import com.orange.maichong.util.ToolbarUtils;
import utils.SchemeUtil;
import com.orange.maichong.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveActivity extends BaseActivity {

    /**
     * Set from the loaded Live each time handleLiveInfo succeeds. Being public and static, it can
     * be read without a reference to this activity, and onDestroy leaves it unchanged.
     */
    public static int currentLiveId;//当前直播的id
    /**
     * Oldest message first. History pages are inserted at index 0 and new or sent messages are
     * appended, so the newest row is always talks.size() - 1.
     */
    List<Talk> talks;
    Dialog recordDialog;
    TextView warnText;
    ImageView soundIcon;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis(). sendVoice receives recordEndTime -
     * recordStartTime as the clip length.
     */
    long recordStartTime;
    long recordEndTime;
    /**
     * Counts 100 ms timer ticks, not seconds: 10 ticks make one second, and the recording is cut
     * off at 600 ticks, which is 60 seconds.
     */
    int recordSeconds;
    MediaRecorder recorder;
    /**
     * The current millisecond timestamp, chosen in initRecorder. FileUtil.getVoicePath turns it
     * into the output file, and the same value is passed to sendVoice.
     */
    String recordFileName;
    private boolean keyboardVisible = false;
    private AVIMConversation conversation;
    private MessageReceiver2 messageReceiver;
    private boolean historyLoading = false;
    private boolean historyEnded = false;
    /**
     * Holds the Y of the previous move event, not of the first touch. The cancel and resume
     * thresholds in onRecordTouch are therefore measured between consecutive events.
     */
    private float touchStartY;
    private Dialog resendDialog;
    private View resendSure;
    private View resendCancel;
    private Dialog deleteDialog;
    private View deleteSure;
    private View deleteCancel;
    private TextView kickNameText;
    private ShareDialog shareDialog;
    private Timer recordTimer;
    private Timer refreshTimer;
    private View recorderLayout;
    private View recorderBack;
    /**
     * Ids of messages appended while the reader was scrolled away from the bottom. Ids are removed
     * as their rows are bound, and the unread banner shows the remaining count.
     */
    private List<String> newMessageIds;
    /**
     * Index into talks of the clip that is playing or downloading, or -1 when none is. Voice rows
     * compare it with their position to choose icons and animation.
     */
    private int playingIndex = -1;
    private MediaPlayer player;
    private Dialog loadingDialog;
    private Live live;
    private String liveUrl;
    /**
     * The row that was highlighted before the current one. It is refreshed so its playing
     * animation is cleared.
     */
    private int lastPlayingIndex;
    private ActivityLiveBinding binding;
    /**
     * Non-null only while a remote clip is downloading. A bound voice row whose URL equals this
     * value shows the loading animation instead of the sound animation.
     */
    private String playingUrl;
    private boolean recording = false;
    private boolean historyRefreshing = false;
    /**
     * One listener for every clickable view, dispatched by view id. Tags carry the target: an
     * Integer position for icons, send status, kick and resend, and the voice URL String for voice
     * bubbles. Clicks are ignored until live has been loaded.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (live == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.iv_voice://录音切换
                    // The icon always offers the other input mode: while the text field is shown
                    // it shows the voice icon, and while the record button is shown it shows the
                    // word icon. The keyboard is hidden when switching to recording.
                    if (binding.btnRecord.getVisibility() == View.VISIBLE) {
                        binding.btnRecord.setVisibility(View.GONE);
                        binding.etMessage.setVisibility(View.VISIBLE);
                        if (Theme.DARK.equals(ThemeUtils.getTheme(LiveActivity.this))) {
                            binding.ivVoice.setImageResource(R.mipmap.live_voice_dark);
                        } else {
                            binding.ivVoice.setImageResource(R.mipmap.live_voice);
                        }
                    } else {
                        binding.btnRecord.setVisibility(View.VISIBLE);
                        if (Theme.DARK.equals(ThemeUtils.getTheme(LiveActivity.this))) {
                            binding.ivVoice.setImageResource(R.mipmap.live_word_dark);
                        } else {
                            binding.ivVoice.setImageResource(R.mipmap.live_word);
                        }
                        binding.etMessage.setVisibility(View.INVISIBLE);
                        InputMethodManager imm = (InputMethodManager) binding.etMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(binding.etMessage.getWindowToken(), 0);
                    }
                    break;
                case R.id.tv_new_message://有新消息，跳转到第一条
                    // findFirstNewMessage also clears the unread list and hides the banner. With
                    // no unread ids it returns talks.size(), one past the last row.
                    int firstNewMessage = findFirstNewMessage();
                    binding.rvMessages.scrollToPosition(firstNewMessage);
                    break;
                case R.id.ll_title://说明
                    Intent introIntent = new Intent(LiveActivity.this, LiveIntroduction.class);
                    introIntent.putExtra("live", live);
                    startActivity(introIntent);
                    break;
                case R.id.iv_share://分享
                    // The share text joins every host nickname, formats the start time with the
                    // pattern "M月d日 HH:mm", and appends the title and the share link.
                    String sharePath = "#有读作家直播#本期嘉宾:" + joinNicknames(live.getMajor()) + "将于" + TimeUtil.getTime(live.getTime(), "M月d日 HH:mm") + "和大家分享："
                            + "「" + live.getTitle() + "」。"
                            + "参与链接：" + live.getShareLink();
                    String shareUrl = "https://static.example/liveIcon.png";
                    String shareContent = "来有读直播，听作家分享！" + joinNicknames(live.getMajor()) + " 正在直播，千万不要错过哦！";
                    String shareDesc = "直播ing:" + live.getTitle();
                    shareDialog.setShareContent(live.getShareLink(), shareDesc, shareContent, shareUrl, sharePath, live.getDesc());
                    shareDialog.show();
                    break;
                case R.id.si_icon://跳到用户页
                    // The position tag is written in onBindViewHolder. The author id comes from
                    // the "id" entry of the message's user map and is opened as a user page link.
                    int userIndex = (int) view.getTag();
                    String value = talks.get(userIndex).getUser().get("id").toString();
                    if (!TextUtils.isEmpty(value)) {
                        String url = "garlalor://user?id=" + value;
                        IntentUtils.openLink(LiveActivity.this, url);
                    }
                    break;
                case R.id.iv_send_status://消息发送错误点击重发
                    int index = (int) view.getTag();
                    // Only rows whose send status is 2 (failed) open the resend dialog. The
                    // position is copied to the dialog's confirm button so the tv_sure case knows
                    // which row to resend.
                    if (talks.get(index).getSendStatus() == 2) {
                        resendSure.setTag(index);
                        resendDialog.show();
                    }
                    break;
                case R.id.ll_text:
                    // The voice URL is looked up again instead of trusting a stored position.
                    // findVoicePosition returns the first row with that URL, or -1 when none
                    // matches.
                    String url = (String) view.getTag();
                    int position = findVoicePosition(url);

                    if (position < 0) {
                        break;
                    }

                    if (talks.get(position).getType() != 1) {
                        break;
                    }

                    // Tapping the clip that is playing stops it. Tapping any other clip stops the
                    // current one and starts a chain from that row through later voice rows.
                    // Tapping a clip whose download is still running (url equals playingUrl) does
                    // nothing.
                    if (player != null && player.isPlaying() && playingIndex == position) {
                        lastPlayingIndex = playingIndex;
                        playingIndex = -1;
                        if (lastPlayingIndex != -1) {
                            adapter.notifyItemChanged(lastPlayingIndex);
                        }
                        stopPlaying();
                    } else if (!url.equals(playingUrl)) {
                        lastPlayingIndex = playingIndex;
                        playingIndex = position;
                        if (lastPlayingIndex != -1) {
                            adapter.notifyItemChanged(lastPlayingIndex);
                        }
                        stopPlaying();
                        playFrom(position);
                    }
                    break;
                case R.id.tv_delete_cancel://要踢的人，取消
                    deleteDialog.dismiss();
                    break;
                case R.id.tv_delete_sure://要踢的人，确定
                    deleteDialog.dismiss();
                    // Position set as the tag in the long-click listener. The adapter is refreshed
                    // right away, before the kick request returns; the block list changes only
                    // when handleKickResult gets code 0.
                    int uIndex = (int) view.getTag();
                    loadUserAndBlock(uIndex);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.tv_cancel:
                    resendDialog.dismiss();
                    break;
                case R.id.tv_sure:
                    // Resending removes the failed row and sends a fresh copy, which is appended
                    // at the end with a new local id and timestamp.
                    final int resendIndex = (int) view.getTag();

                    if (talks.get(resendIndex).getType() == 0) {
                        //重发文字信息
                        final String resendText = talks.get(resendIndex).getValue();
                        resendDialog.dismiss();
                        talks.remove(resendIndex);
                        adapter.notifyItemRemoved(resendIndex);
                        // A text resend always uses type 0 and status 0, whatever the original row
                        // carried.
                        sendText(resendText, 0, 0);
                    } else {
                        //重发语音信息
                        final Talk voiceTalk = talks.get(resendIndex);
                        resendDialog.dismiss();
                        talks.remove(resendIndex);
                        adapter.notifyItemRemoved(resendIndex);
                        // The stored duration is whole seconds from integer division, so one
                        // second is added before converting back to milliseconds. For example, a
                        // 1.8 s clip is stored as 1, resent as 2000 ms, and stays above
                        // sendVoice's 1000 ms minimum.
                        sendVoice(voiceTalk.getVoiceUrl(), (voiceTalk.getVoiceDuration() + 1) * 1000);

                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only admins can open the kick dialog, and only for authors who are neither hosts nor admins.
     * Returning false leaves the long press unconsumed.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (isAdmin(UserSession.LOGIN_USER.getId())) {
                int position = (int) view.getTag();
                if (!isHost(talks.get(position).getUser().get("id")) && !isAdmin(talks.get(position).getUser().get("id"))) {
                    kickNameText.setText("ID:" + talks.get(position).getUser().get("nickname"));
                    deleteSure.setTag(position);
                    deleteDialog.show();
                }
            }
            return false;
        }
    };
    RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 2, and any value not listed, falls through to the plain "to" text row.
            if (viewType == 0) {
                View view = LayoutInflater.from(LiveActivity.this).inflate(R.layout.item_live_from, parent, false);
                holder = new FromTextHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(LiveActivity.this).inflate(R.layout.item_live_from_voice, parent, false);
                holder = new FromVoiceHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(LiveActivity.this).inflate(R.layout.item_live_to_voice, parent, false);
                holder = new ToVoiceHolder(view);
            } else if (viewType == 4) {
                View view = LayoutInflater.from(LiveActivity.this).inflate(R.layout.item_chat_reject, parent, false);
                holder = new RejectHolder(view);
            } else {
                View view = LayoutInflater.from(LiveActivity.this).inflate(R.layout.item_live_to, parent, false);
                holder = new ToTextHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding a row counts as reading it, so the unread banner counts down as new rows
            // scroll into view.
            removeNewMessage(talks.get(position).getId());

            if (holder instanceof ToTextHolder) {
                // A time header shows on the first row and wherever the gap to the previous row is
                // more than 5 whole minutes. Integer division makes 5 min 59 s (359000 ms) give 5,
                // so the header stays hidden; 6 minutes gives 6 and shows it. The times are
                // millisecond strings, parsed with Long.parseLong.
                if (position != 0) {
                    long thisTime = Long.parseLong(talks.get(position).getTime());
                    long pTime = Long.parseLong(talks.get(position - 1).getTime());
                    if ((thisTime - pTime) / 1000 / 60 > 5) {
                        ((ToTextHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                        ((ToTextHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((ToTextHolder) holder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((ToTextHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                    ((ToTextHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                }

                ((ToTextHolder) holder).binding.ivSendStatus.setVisibility(View.VISIBLE);
                // Send status 1 is sending and 2 is failed. Any other value means sent, and the
                // status icon is hidden.
                if (talks.get(position).getSendStatus() == 1) {
                    ((ToTextHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.sending_right);
                } else if (talks.get(position).getSendStatus() == 2) {
                    ((ToTextHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.send_err);
                } else {
                    ((ToTextHolder) holder).binding.ivSendStatus.setVisibility(View.GONE);
                }

                // Admin authors get an "管理员:" prefix and a theme-dependent highlight colour.
                // Everyone else gets the normal colour, which is set on every bind so a recycled
                // view loses any earlier highlight.
                if (isAdmin(talks.get(position).getUser().get("id"))) {
                    if (Theme.DARK.equals(ThemeUtils.getTheme(LiveActivity.this))) {
                        ((ToTextHolder) holder).binding.tvName.setTextColor(getResources().getColor(R.color.live_admin_dark));
                    } else {
                        ((ToTextHolder) holder).binding.tvName.setTextColor(getResources().getColor(R.color.live_admin));
                    }
                    ((ToTextHolder) holder).binding.tvName.setText("管理员:" + talks.get(position).getUser().get("nickname"));
                } else {
                    ((ToTextHolder) holder).binding.tvName.setTextColor(getResources().getColor(R.color.live_normal));
                    ((ToTextHolder) holder).binding.tvName.setText(talks.get(position).getUser().get("nickname"));
                }
                ((ToTextHolder) holder).binding.ivSendStatus.setTag(position);
                ((ToTextHolder) holder).binding.ivSendStatus.setOnClickListener(clickListener);
                ((ToTextHolder) holder).binding.setPosition(position);
                ((ToTextHolder) holder).binding.siIcon.setOnLongClickListener(itemLongClickListener);
                ((ToTextHolder) holder).binding.tvContent.setTag(position);
                ((ToTextHolder) holder).binding.siIcon.setTag(position);
                ((ToTextHolder) holder).binding.siIcon.setOnClickListener(clickListener);
                ((ToTextHolder) holder).binding.tvContent.setOnClickListener(clickListener);
                // Values that StringUtils.isHtml accepts are rendered as HTML with clickable
                // links. Anything else is shown as plain text.
                if (StringUtils.isHtml(talks.get(position).getValue())) {
                    ((ToTextHolder) holder).binding.tvContent.setText(Html.fromHtml(talks.get(position).getValue()));
                    ((ToTextHolder) holder).binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    ((ToTextHolder) holder).binding.tvContent.setText(talks.get(position).getValue());
                }
                ((ToTextHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                ((ToTextHolder) holder).binding.setAvatar(talks.get(position).getUser().get("avatar"));

            } else if (holder instanceof FromTextHolder) {
                // Host text rows follow the same time-header rule. The name is always prefixed
                // with "主播:" and is not checked against the admin list.
                if (position != 0) {
                    long thisTime = Long.parseLong(talks.get(position).getTime());
                    long pTime = Long.parseLong(talks.get(position - 1).getTime());
                    if ((thisTime - pTime) / 1000 / 60 > 5) {
                        ((FromTextHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                        ((FromTextHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((FromTextHolder) holder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((FromTextHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                    ((FromTextHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                }
                ((FromTextHolder) holder).binding.ivSendStatus.setTag(position); //status 2的时候点击
                ((FromTextHolder) holder).binding.ivSendStatus.setOnClickListener(clickListener);
                ((FromTextHolder) holder).binding.tvName.setText("主播:" + talks.get(position).getUser().get("nickname"));
                ((FromTextHolder) holder).binding.ivSendStatus.setVisibility(View.VISIBLE);
                if (talks.get(position).getSendStatus() == 1) {
                    ((FromTextHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.sending_left);
                } else if (talks.get(position).getSendStatus() == 2) {
                    ((FromTextHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.send_err);
                } else {
                    ((FromTextHolder) holder).binding.ivSendStatus.setVisibility(View.GONE);
                }
                ((FromTextHolder) holder).binding.setPosition(position);
                ((FromTextHolder) holder).binding.siIcon.setOnLongClickListener(itemLongClickListener);
                ((FromTextHolder) holder).binding.tvContent.setTag(position);
                ((FromTextHolder) holder).binding.tvContent.setOnClickListener(clickListener);
                ((FromTextHolder) holder).binding.siIcon.setTag(position);
                ((FromTextHolder) holder).binding.siIcon.setOnClickListener(clickListener);
                if (StringUtils.isHtml(talks.get(position).getValue())) {
                    ((FromTextHolder) holder).binding.tvContent.setText(Html.fromHtml(talks.get(position).getValue()));
                    ((FromTextHolder) holder).binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    ((FromTextHolder) holder).binding.tvContent.setText(talks.get(position).getValue());
                }
                ((FromTextHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                ((FromTextHolder) holder).binding.setAvatar(talks.get(position).getUser().get("avatar"));

            } else if (holder instanceof FromVoiceHolder) {
                if (position != 0) {
                    long thisTime = Long.parseLong(talks.get(position).getTime());
                    long pTime = Long.parseLong(talks.get(position - 1).getTime());
                    if ((thisTime - pTime) / 1000 / 60 > 5) {
                        ((FromVoiceHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                        ((FromVoiceHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((FromVoiceHolder) holder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((FromVoiceHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                    ((FromVoiceHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                }
                ((FromVoiceHolder) holder).binding.tvName.setText("主播:" + talks.get(position).getUser().get("nickname"));
                // Bubble width grows with clip length; see setVoiceWidth for the numbers.
                setVoiceWidth(talks.get(position).getVoiceDuration(), ((FromVoiceHolder) holder).binding.tvDuration);
                ((FromVoiceHolder) holder).binding.tvDuration.setGravity(Gravity.RIGHT);

                //发送状态
                ((FromVoiceHolder) holder).binding.ivSendStatus.setVisibility(View.VISIBLE);
                if (talks.get(position).getSendStatus() == 1) {
                    //发送中
                    ((FromVoiceHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.sending_left);
                } else if (talks.get(position).getSendStatus() == 2) {
                    //发送出错
                    ((FromVoiceHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.send_err);
                } else {
                    //成功
                    ((FromVoiceHolder) holder).binding.ivSendStatus.setVisibility(View.GONE);
                }

                //别人的语音在本地没有文件时显示提示
                if (UserSession.LOGIN_USER.getId().equals(talks.get(position).getUser().get("id"))) {
                    ((FromVoiceHolder) holder).binding.ivNotDownloaded.setVisibility(View.GONE);
                } else {
                    // A clip by another user is marked as not downloaded while no cached file
                    // exists at the path FileUtil.getVoicePath derives from its URL. The current
                    // user's own clips never show the marker.
                    if (isVoiceMissing(position)) {
                        ((FromVoiceHolder) holder).binding.ivNotDownloaded.setVisibility(View.VISIBLE);
                    } else {
                        ((FromVoiceHolder) holder).binding.ivNotDownloaded.setVisibility(View.GONE);
                    }
                }

                ((FromVoiceHolder) holder).binding.setPosition(position);
                ((FromVoiceHolder) holder).binding.siIcon.setOnLongClickListener(itemLongClickListener);
                ((FromVoiceHolder) holder).binding.llText.setTag(talks.get(position).getVoiceUrl());
                ((FromVoiceHolder) holder).binding.llText.setOnClickListener(clickListener);
                ((FromVoiceHolder) holder).binding.ivSendStatus.setTag(position);
                ((FromVoiceHolder) holder).binding.ivSendStatus.setOnClickListener(clickListener);

                ((FromVoiceHolder) holder).binding.tvDuration.setText(talks.get(position).getVoiceDuration() + "\'");
                ((FromVoiceHolder) holder).binding.siIcon.setTag(position);
                ((FromVoiceHolder) holder).binding.siIcon.setOnClickListener(clickListener);
                // For the row at playingIndex: if its URL equals playingUrl the clip is still
                // downloading, so the play icon and the loading animation show. Otherwise it is
                // playing, so the pause icon and the sound animation show. Every other row shows
                // the plain play icon with no animation.
                if (Theme.DARK.equals(ThemeUtils.getTheme(LiveActivity.this))) {
                    if (playingIndex == position) {
                        if (talks.get(position).getVoiceUrl().equals(playingUrl)) {
                            ((FromVoiceHolder) holder).binding.ivNotDownloaded.setVisibility(View.GONE);
                            ((FromVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play_dark);
                            ImageUtil.playRawAnimation(((FromVoiceHolder) holder).binding.ivAnim, R.raw.loading);
                        } else {
                            ((FromVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_pause_dark);
                            ImageUtil.playRawAnimation(((FromVoiceHolder) holder).binding.ivAnim, R.raw.sound);
                        }
                        ((FromVoiceHolder) holder).binding.ivAnim.setVisibility(View.VISIBLE);
                    } else {
                        ((FromVoiceHolder) holder).binding.ivAnim.setVisibility(View.GONE);
                        ((FromVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play_dark);
                    }
                } else {
                    if (playingIndex == position) {
                        ((FromVoiceHolder) holder).binding.ivAnim.setVisibility(View.VISIBLE);
                        if (talks.get(position).getVoiceUrl().equals(playingUrl)) {
                            ((FromVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play);
                            ((FromVoiceHolder) holder).binding.ivNotDownloaded.setVisibility(View.GONE);
                            ImageUtil.playRawAnimation(((FromVoiceHolder) holder).binding.ivAnim, R.raw.loading);
                        } else {
                            ((FromVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_pause);
                            ImageUtil.playRawAnimation(((FromVoiceHolder) holder).binding.ivAnim, R.raw.sound);
                        }
                    } else {
                        ((FromVoiceHolder) holder).binding.ivAnim.setVisibility(View.GONE);
                        ((FromVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play);
                    }
                }
                ((FromVoiceHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                ((FromVoiceHolder) holder).binding.setAvatar(talks.get(position).getUser().get("avatar"));
            } else if (holder instanceof ToVoiceHolder) {
                if (position != 0) {
                    //和上一条相差超过5分钟时显示时间
                    long thisTime = Long.parseLong(talks.get(position).getTime());
                    long pTime = Long.parseLong(talks.get(position - 1).getTime());
                    if ((thisTime - pTime) / 1000 / 60 > 5) {
                        ((ToVoiceHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                        ((ToVoiceHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((ToVoiceHolder) holder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((ToVoiceHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                    ((ToVoiceHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                }
                ((ToVoiceHolder) holder).binding.ivSendStatus.setVisibility(View.VISIBLE);
                if (talks.get(position).getSendStatus() == 1) {
                    ((ToVoiceHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.sending_right);
                } else if (talks.get(position).getSendStatus() == 2) {
                    ((ToVoiceHolder) holder).binding.ivSendStatus.setImageResource(R.mipmap.send_err);
                } else {
                    ((ToVoiceHolder) holder).binding.ivSendStatus.setVisibility(View.GONE);
                }
                // Same playing and downloading rules as host voice rows, using the right-side
                // icons and no not-downloaded marker.
                if (Theme.DARK.equals(ThemeUtils.getTheme(LiveActivity.this))) {
                    if (playingIndex == position) {
                        ((ToVoiceHolder) holder).binding.ivAnim.setVisibility(View.VISIBLE);
                        if (talks.get(position).getVoiceUrl().equals(playingUrl)) {
                            ((ToVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play_dark);
                            ImageUtil.playRawAnimation(((ToVoiceHolder) holder).binding.ivAnim, R.raw.loading);
                        } else {
                            ((ToVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_pause_dark);
                            ImageUtil.playRawAnimation(((ToVoiceHolder) holder).binding.ivAnim, R.raw.sound);
                        }
                    } else {
                        ((ToVoiceHolder) holder).binding.ivAnim.setVisibility(View.GONE);
                        ((ToVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play_dark);
                    }
                } else {
                    if (playingIndex == position) {
                        ((ToVoiceHolder) holder).binding.ivAnim.setVisibility(View.VISIBLE);
                        if (talks.get(position).getVoiceUrl().equals(playingUrl)) {
                            ((ToVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play);
                            ImageUtil.playRawAnimation(((ToVoiceHolder) holder).binding.ivAnim, R.raw.loading);
                        } else {
                            ((ToVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_pause);
                            ImageUtil.playRawAnimation(((ToVoiceHolder) holder).binding.ivAnim, R.raw.sound);
                        }
                    } else {
                        ((ToVoiceHolder) holder).binding.ivPlay.setImageResource(R.mipmap.live_voice_play);
                        ((ToVoiceHolder) holder).binding.ivAnim.setVisibility(View.GONE);
                    }
                }
                // Admin voice rows get the same prefix and colour rule as admin text rows.
                if (isAdmin(talks.get(position).getUser().get("id"))) {
                    ((ToVoiceHolder) holder).binding.tvName.setText("管理员:" + talks.get(position).getUser().get("nickname"));
                    if (Theme.DARK.equals(ThemeUtils.getTheme(LiveActivity.this))) {
                        ((ToVoiceHolder) holder).binding.tvName.setTextColor(getResources().getColor(R.color.live_admin_dark));
                    } else {
                        ((ToVoiceHolder) holder).binding.tvName.setTextColor(getResources().getColor(R.color.live_admin));
                    }
                } else {
                    ((ToVoiceHolder) holder).binding.tvName.setText(talks.get(position).getUser().get("nickname"));
                    ((ToVoiceHolder) holder).binding.tvName.setTextColor(getResources().getColor(R.color.live_normal));
                }
                ((ToVoiceHolder) holder).binding.setPosition(position);
                ((ToVoiceHolder) holder).binding.siIcon.setOnLongClickListener(itemLongClickListener);
                ((ToVoiceHolder) holder).binding.llText.setTag(talks.get(position).getVoiceUrl());
                ((ToVoiceHolder) holder).binding.llText.setOnClickListener(clickListener);
                ((ToVoiceHolder) holder).binding.siIcon.setTag(position);
                ((ToVoiceHolder) holder).binding.siIcon.setOnClickListener(clickListener);
                ((ToVoiceHolder) holder).binding.ivSendStatus.setTag(position);
                ((ToVoiceHolder) holder).binding.ivSendStatus.setOnClickListener(clickListener);
                ((ToVoiceHolder) holder).binding.tvDuration.setText(talks.get(position).getVoiceDuration() + "'");
                setVoiceWidth(talks.get(position).getVoiceDuration(), ((ToVoiceHolder) holder).binding.tvDuration);

                ((ToVoiceHolder) holder).binding.tvDuration.setGravity(Gravity.LEFT);
                ((ToVoiceHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                ((ToVoiceHolder) holder).binding.setAvatar(talks.get(position).getUser().get("avatar"));
            } else if (holder instanceof RejectHolder) {
                // Notice rows (talk type 3) show only the optional time header and their text,
                // with no author, status or click handling.
                if (position != 0) {
                    long thisTime = Long.parseLong(talks.get(position).getTime());
                    long pTime = Long.parseLong(talks.get(position - 1).getTime());
                    if ((thisTime - pTime) / 1000 / 60 > 5) {
                        ((RejectHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                        ((RejectHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                    } else {
                        ((RejectHolder) holder).binding.tvTime.setVisibility(View.GONE);
                    }
                } else {
                    ((RejectHolder) holder).binding.setTime(TimeUtil.formatTime(talks.get(position).getTime()));
                    ((RejectHolder) holder).binding.tvTime.setVisibility(View.VISIBLE);
                }
                ((RejectHolder) holder).binding.setContent(talks.get(position).getValue());
            }
        }

        //消息类型
        @Override
        public int getItemViewType(int position) {
            // Mapping: host text is 0, host voice is 1, other voice is 3, talk type 3 is 4, and
            // everything else, including other users' text, is 2. Before live loads, isHost is
            // false for everyone, so host rows render as other rows until the info arrives.
            if (talks.get(position).getType() == 0 && isHost(talks.get(position).getUser().get("id"))) {
                return 0;
            }
            if (talks.get(position).getType() == 1 && isHost(talks.get(position).getUser().get("id"))) {
                return 1;
            }
            if (talks.get(position).getType() == 1 && !isHost(talks.get(position).getUser().get("id"))) {
                return 3;
            }
            if (talks.get(position).getType() == 3) {
                return 4;
            }
            return 2;
        }

        @Override
        public int getItemCount() {
            return talks.size();
        }

        // Width in dp is 20 for clips under 11 s. Above that, each extra second adds 2.5 dp,
        // rounded down by integer maths: 11 s gives 20 + 5/2 = 22, 30 s gives 20 + 100/2 = 70, and
        // 60 s gives 145.
        private void setVoiceWidth(int voiceDuration, TextView tv_time) {
            if (tv_time != null) {
                if (voiceDuration < 11) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.toPixel(LiveActivity.this, 20), LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_time.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.toPixel(LiveActivity.this, 20 + (voiceDuration - 10) * 5 / 2), LinearLayout.LayoutParams.WRAP_CONTENT);
                    tv_time.setLayoutParams(params);
                }
            }
        }

        // True when no cached file exists at the path derived from this row's voice URL.
        private boolean isVoiceMissing(int position) {
            File file = new File(FileUtil.getVoicePath(talks.get(position).getVoiceUrl()));
            return !file.exists();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView creates the dialogs whose buttons initListener wires up,
        // talks and the adapter exist before the receiver can deliver messages, and initRecorder
        // sets recordFileName before the first recording.
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_live);
        binding.setClick(clickListener);
        initView();
        initData();
        initListener();
        registerMessageReceiver();
        initRecorder();
    }

    @Override
    public void initView() {
        //初始化录音对话框
        recordDialog = DialogUtils.createRecordDialog((this));
        warnText = (TextView) recordDialog.findViewById(R.id.tv_warn);
        soundIcon = (ImageView) recordDialog.findViewById(R.id.iv_voice_sound);
        recorderLayout = recordDialog.findViewById(R.id.rl_recoder);
        recorderBack = recordDialog.findViewById(R.id.rl_recoder_back);

        //初始化踢人对话框
        deleteDialog = DialogUtils.createKickDialog((this));
        deleteCancel = deleteDialog.findViewById(R.id.tv_delete_cancel);
        deleteSure = deleteDialog.findViewById(R.id.tv_delete_sure);
        kickNameText = (TextView) deleteDialog.findViewById(R.id.tv_kick_name);

        //初始化重发对话框
        resendDialog = DialogUtils.createResendDialog((this));
        resendCancel = resendDialog.findViewById(R.id.tv_cancel);
        resendSure = resendDialog.findViewById(R.id.tv_sure);
        resendSure.setOnClickListener(clickListener);
        resendCancel.setOnClickListener(clickListener);

        //初始化loading
        loadingDialog = DialogUtils.createLoadingDialog((this));
        // The loading dialog stays up until the info request finishes or fails, the conversation
        // join fails, or the first history query returns.
        loadingDialog.show();

        //分享
        shareDialog = new ShareDialog(this);
        shareDialog.findViewById(R.id.fl_share_db).setVisibility(View.INVISIBLE);
        shareDialog.findViewById(R.id.v_deliver).setVisibility(View.INVISIBLE);
        // The touch listener returns false, so touches on the end cover are not consumed by this
        // listener.
        binding.endCover.setOnTouchListener((view, event) -> false);
    }

    @Override
    public void initData() {
        // Only the toolbar is set up here. The list, state and first requests are created in
        // initListener.
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        newMessageIds = new ArrayList<>();
        talks = new ArrayList<>();
        // liveUrl is the id parsed from the intent's data string and is used for the info and kick
        // requests. The Live extra is null when the screen is opened from a link, and the
        // conversation is then joined only after the first info response.
        liveUrl = SchemeUtil.getId(getIntent().getDataString());
        live = (Live) getIntent().getSerializableExtra("live");

        binding.rvMessages.setLayoutManager(new LinearLayoutManager(this));
        binding.rvMessages.setAdapter(adapter);
        if (live == null) {
            loadLiveInfo(0);
        } else {
            conversation = UserSession.imClient.getConversation(live.getConvId());
            joinConversation();
            binding.setLive(live);
            loadLiveInfo(0);
        }
        binding.btnRecord.setOnTouchListener(this::onRecordTouch);
        recordTimer = new Timer();
        refreshTimer = new Timer();
        // Refreshes the info every 10 s after a 10 s delay, with refresh set to 1. The request
        // runs on the io scheduler and its result is delivered on the main thread, even though the
        // task runs on the Timer's thread.
        refreshTimer.schedule(createRefreshTask(), 10000, 10000);
        binding.rvMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The try block absorbs failed lookups, for example when no row is visible and
                // findLastVisibleItemPosition returns -1.
                try {
                    removeNewMessage(talks.get(((LinearLayoutManager) binding.rvMessages.getLayoutManager()).findLastVisibleItemPosition()).getId());
                } catch (Exception ignore) {
                }
                // Older history is requested only when the top row is visible, no request is in
                // flight, the start has not been reached and the list is not empty.
                if (!historyLoading && conversation != null && !historyRefreshing && !historyEnded && ((LinearLayoutManager) binding.rvMessages.getLayoutManager()).findFirstVisibleItemPosition() == 0
                        && talks != null && talks.size() > 0) {
                    loadHistory();
                }
            }
        });
        binding.rvMessages.setSizeChangeListener(this::scrollToBottomOnChange);
        binding.actionView.setOnClickListener(clickListener);
        deleteCancel.setOnClickListener(clickListener);
        deleteSure.setOnClickListener(clickListener);

        if (Theme.DARK.equals(ThemeUtils.getTheme(this))) {
            binding.ivVoice.setImageResource(R.mipmap.live_voice_dark);
        } else {
            binding.ivVoice.setImageResource(R.mipmap.live_voice);
        }

        // The listener sets keyboardVisible whenever it is called with bottom greater than top,
        // and then also scrolls to the newest row.
        binding.rvMessages.setSizeChangeListener(this::onLayoutChange);
        binding.rvMessages.setOnTouchListener(this::onTextTouch);
        binding.etMessage.setOnKeyListener(this::onSendKey);
        // Stopping on dismiss covers any path that closes the dialog. Callers that run
        // stopRecording before dismiss have already nulled recorder, so this does nothing for
        // them.
        recordDialog.setOnDismissListener(this::onRecordDismiss);
    }

    //录音按钮的监听
    final boolean onRecordTouch(View view, MotionEvent motionEvent) {
        if (live == null) {
            return true;
        } else {
            // Each refusal shows its toast only on ACTION_DOWN, so one gesture gives one toast
            // rather than one per move event, and returns true so the rest of the gesture is
            // consumed. Only status 1 gets past the two status checks.
            if (live.getStatus() == 0) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ToastUtil.getToastError("直播还没有开始", this);
                }
                return true;
            }

            if (live.getStatus() == 2) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ToastUtil.getToastError("直播已结束", this);
                }
                return true;
            }

            if (isBlocked(UserSession.LOGIN_USER.getId())) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ToastUtil.getToastError("您已经被管理员禁言", this);
                }
                return true;
            }

            if (!isHost(UserSession.LOGIN_USER.getId())) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ToastUtil.getToastError("只有主持人才能发送语音哟", this);
                }
                return true;
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A cancelled Timer cannot be scheduled again, so a new one is created for
                    // each recording. Playback stops before the microphone starts.
                    touchStartY = motionEvent.getY();
                    recordSeconds = 0;
                    recordTimer.cancel();
                    recordTimer = new Timer();
                    recordTimer.schedule(createRecordTimerTask(), 100, 100);
                    stopPlaying();
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing over the cancel layout discards the clip. Releasing over the
                    // recording layout sends it with its elapsed milliseconds. If the dialog has
                    // already closed, for example after the 60 s auto-send, nothing happens.
                    if (recordDialog.isShowing() && recorderBack.getVisibility() == View.VISIBLE) {
                        stopRecording();
                        recordDialog.dismiss();
                    } else if (recordDialog.isShowing() && recorderLayout.getVisibility() == View.VISIBLE) {
                        stopRecording();
                        recordDialog.dismiss();
                        sendVoice(recordFileName, recordEndTime - recordStartTime);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (recordDialog.isShowing()) {
                        // Moving above the button's top edge (y < 0) and more than 15 px up since
                        // the previous event shows the cancel layout. For example, moving from -5
                        // to -25 gives -20, which is below -15. Moving more than 10 px down
                        // restores the recording layout.
                        if (motionEvent.getY() < 0 && motionEvent.getY() - touchStartY < -15) {
                            recorderBack.setVisibility(View.VISIBLE);
                            recorderLayout.setVisibility(View.GONE);
                        } else if (motionEvent.getY() - touchStartY > 10) {
                            recorderBack.setVisibility(View.GONE);
                            recorderLayout.setVisibility(View.VISIBLE);
                        }
                        touchStartY = motionEvent.getY();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    final void scrollToBottomOnChange(int left, int top, int right, int bottom) {
        // Called from the list's size listener. It scrolls to the newest row only when bottom is
        // greater than top.
        if (bottom > top) {
            binding.rvMessages.scrollToPosition(talks.size() - 1);
        }
    }

    private void onLayoutChange(int left, int top, int right, int bottom) {
        if (bottom > top) {
            keyboardVisible = true;
            binding.rvMessages.scrollToPosition(talks.size() - 1);
        } else {
            keyboardVisible = false;
        }
    }

    //点击列表时收起键盘
    final boolean onTextTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the list handle the touch as usual after the keyboard is hidden.
        if (keyboardVisible) {
            InputMethodManager imm = (InputMethodManager) binding.etMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.etMessage.getWindowToken(), 0);
        }
        return false;
    }

    private boolean onSendKey(View view, int keyCode, KeyEvent event) {
        // Checks run in order: blocked user, not started, then ended. Admins may still send after
        // the live has ended. When live is null both status checks are skipped.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isBlocked(UserSession.LOGIN_USER.getId())) {
                ToastUtil.getToastError("您已经被管理员禁言", this);
                return true;
            }
            if (live != null && live.getStatus() == 0) {
                ToastUtil.getToastError("直播还没有开始", this);
                return true;
            }

            if (live != null && live.getStatus() == 2 && !isAdmin(UserSession.LOGIN_USER.getId())) {
                ToastUtil.getToastError("直播已结束", this);
                return true;
            }

            String value = binding.etMessage.getText().toString();
            if (value.equals("")) {
                Toast.makeText(LiveActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                sendText(value, 0, 0);
            }
            return true;
        }

        // Enter is consumed even on key-up, so the text field never receives a newline.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }

        return false;
    }

    //录音对话框关闭
    private void onRecordDismiss(DialogInterface dialogInterface) {
        if (recorder != null) {
            recorder.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Hands the result to the share SDK. Any exception from it is ignored.
            OauthUtil.shareAPI.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignore) {
        }
    }

    //是否被禁言
    private boolean isBlocked(String id) {
        // isBlocked, isAdmin and isHost each scan a list from live by user id. All three return
        // false while live or the list is null, so before info loads nobody counts as blocked,
        // admin or host.
        if (id == null || live == null || live.getBlock() == null) {
            return false;
        }
        for (User blocked : live.getBlock()) {
            if (blocked.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    //是不是管理员
    private boolean isAdmin(String id) {
        if (id == null || live == null || live.getAdmin() == null) {
            return false;
        }
        for (User admin : live.getAdmin()) {
            if (admin.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    //是不是主持人
    private boolean isHost(String id) {
        if (id == null || live == null || live.getMajor() == null) {
            return false;
        }
        for (User host : live.getMajor()) {
            if (host.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    //加载直播间信息
    private void loadLiveInfo(int refresh) {

        // refresh is 0 for the first load and 1 for the timer reloads. Parsing runs inside flatMap
        // before observeOn, so it happens on the io thread; onLiveResponse, onRequestError and
        // dismissLoading then run on the main thread.
        ApiClient.service.getLive(liveUrl, refresh, UserSession.TOKEN)
                .subscribeOn(Schedulers.io())
                .flatMap(LiveActivity::parseResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLiveResponse,
                    this::onRequestError,
                    this::dismissLoading);
    }

    private static Observable<JSONObject> parseResponse(ResponseBody response) {
        return Observable.just(ResponseParser.parse(response));
    }

    private void onLiveResponse(JSONObject json) {
        handleLiveInfo(json);
    }

    /**
     * Only the loading dialog is closed. A failed timer refresh shows nothing and keeps the last
     * loaded live.
     */
    private void onRequestError(Throwable e) {
        loadingDialog.dismiss();
    }

    final void dismissLoading() {
        loadingDialog.dismiss();
    }

    private void handleLiveInfo(JSONObject result) {
        // Code 0 means success, and msg is shown as an error toast otherwise.
        int code = result.getInteger("code");
        String msg = result.getString("msg");
        if (code == 0) {
            // When the screen came from a link, live is parsed once here only to get the
            // conversation id and join. It is then parsed again and replaced on every response,
            // which also drops any local additions such as a kick added to its block list.
            if (live == null) {
                live = JSON.parseObject(result.getString("data"), Live.class);
                conversation = UserSession.imClient.getConversation(live.getConvId());
                joinConversation();
            }
            live = JSON.parseObject(result.getString("data"), Live.class);
            currentLiveId = live.getId();
            binding.setLive(live);

            //直播状态
            if (live != null && live.getStatus() == 1) {
                binding.tvStatus.setText("直播中 " + live.getViews() + "人");
                binding.ivStatus.setImageResource(R.mipmap.live_waiting);
                binding.llInput.setVisibility(View.VISIBLE);
                binding.endCover.setVisibility(View.GONE);
            } else {
                binding.tvStatus.setText("已结束 " + live.getViews() + "人");
                binding.ivStatus.setImageResource(R.mipmap.live_one);
                if (!isAdmin(UserSession.LOGIN_USER.getId())) {
                    binding.llInput.setVisibility(View.GONE);
                    binding.btnRecord.setVisibility(View.GONE);
                    binding.endCover.setVisibility(View.VISIBLE);
                } else {
                    binding.llInput.setVisibility(View.VISIBLE);
                    binding.endCover.setVisibility(View.GONE);
                }
            }

            // Joins if no conversation exists yet. A conversation set by either earlier path skips
            // this, so the join is not repeated.
            if (conversation == null && live != null) {
                conversation = UserSession.imClient.getConversation(live.getConvId());
                joinConversation();
            }
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    private void handleKickResult(JSONObject result, User kickUser) {
        int code = result.getInteger("code");
        String msg = result.getString("msg");
        if (code == 0) {
            // Adds the kicked user to the local block list so isBlocked matches them until the
            // next refresh replaces live.
            live.getBlock().add(kickUser);
            ToastUtil.getToastSuccess("踢人成功", this);
        } else {
            ToastUtil.getToastError(msg, this);
        }
    }

    private TimerTask createRecordTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                recordSeconds++;
                runOnUiThread(() -> updateRecordProgress());
            }

            final void updateRecordProgress() {
                if (recorder != null) {
                    // After 500 ticks the remaining whole seconds are shown. For example, tick 501
                    // gives (600 - 501) / 10 = 9. The sound icon follows the recorder's peak
                    // amplitude since the last call.
                    if (recordSeconds > 500) {
                        warnText.setText("还剩" + (600 - recordSeconds) / 10 + "秒");
                    }
                    soundIcon.setImageResource(ImageUtil.amplitudeIcon(recorder.getMaxAmplitude()));
                }
                // At 600 ticks (60 s) the clip is closed and sent automatically. The later
                // ACTION_UP then finds the dialog closed and does nothing.
                if (recordSeconds == 600) {
                    recordDialog.dismiss();
                    stopRecording();
                    sendVoice(recordFileName, recordEndTime - recordStartTime);
                }
            }
        };
    }

    private TimerTask createRefreshTask() {
        return new TimerTask() {
            @Override
            public void run() {
                loadLiveInfo(1);
            }
        };
    }

    private void joinConversation() {
        // A successful join clears talks and loads the newest page. A failure closes the loading
        // dialog and leaves the list empty.
        conversation.join(new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    talks.clear();
                    loadHistory();
                } else {
                    loadingDialog.dismiss();
                    ToastUtil.getToastError("加入直播失败", LiveActivity.this);
                }
            }
        });
    }

    private void loadHistory() {
        historyLoading = true;

        // With an empty list the query uses an empty id and time 0, which fetches the newest page.
        // Otherwise it asks for messages before the oldest row.
        String beforeId = "";
        long beforeTime = 0;

        if (talks != null && talks.size() > 0) {
            beforeId = talks.get(0).getId();
            beforeTime = Long.parseLong(talks.get(0).getTime());
        }
        historyRefreshing = false;
        if (conversation != null) {
            conversation.queryMessages(beforeId,beforeTime, 20, new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> list, AVIMException e) {
                    loadingDialog.dismiss();
                    // On error or a null list, history is marked ended and historyLoading stays
                    // true, so scrolling stops requesting more.
                    if (e == null && list != null) {
                        historyLoading = false;
                        List<Talk> talks = toTalks(list);

                        // toTalks never returns null. A page shorter than 20 means the start of
                        // the conversation was reached.
                        if (talks == null || talks.size() < 20) {
                            historyEnded = true;
                        }

                        // Older pages are inserted one row at a time at index 0, walking the page
                        // backwards so its oldest message ends up first. playingIndex shifts by
                        // one per insert: a clip playing at 3 becomes 23 after 20 inserts.
                        if (LiveActivity.this.talks != null && LiveActivity.this.talks.size() != 0) {
                            for (int i = talks.size() - 1; talks != null && i >= 0; i--) {
                                LiveActivity.this.talks.add(0, talks.get(i));
                                adapter.notifyItemInserted(0);
                                if (playingIndex != -1) {
                                    playingIndex++;
                                }
                            }
                        } else {
                            // For the first page, the whole list is refreshed and scrolled to the
                            // newest row. The scroll happens only when the list holds exactly this
                            // page.
                            LiveActivity.this.talks.addAll(0, talks);
                            adapter.notifyDataSetChanged();

                            if (LiveActivity.this.talks != null && list != null && LiveActivity.this.talks.size() == list.size()) {
                                binding.rvMessages.scrollToPosition(LiveActivity.this.talks.size() - 1);
                            }
                        }
                    } else {
                        historyEnded = true;
                    }
                }

            });
        }
    }

    /**
     * Sends optimistically. The row is appended with send status 1 and a millisecond-based local
     * id. On success the id is replaced by the server message id, so containsTalk can drop the
     * same message when it comes back through the broadcast. type and status travel in the message
     * attrs, with user and status nested under "live_data".
     */
    public void sendText(String value, int type, int status) {

        if (conversation == null) {
            ToastUtil.getToastError("请重新进入直播室", this);
            return;
        }
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(LiveActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        final AVIMTextMessage message = new AVIMTextMessage();

        Map<String, Object> map = new HashMap<>();
        Map<String, String> userMap = new HashMap<>();
        userMap.put("id", UserSession.LOGIN_USER.getId());
        userMap.put("nickname", UserSession.LOGIN_USER.getNickname());
        userMap.put("avatar", UserSession.LOGIN_USER.getAvatar());
        final Talk talk = new Talk();
        talk.setConId(conversation.getConversationId());
        talk.setTime(System.currentTimeMillis() + "");
        talk.setType(type);
        talk.setId(System.currentTimeMillis() + "");
        talk.setUser(userMap);
        talk.setValue(value);
        talk.setStatus(status);
        Map<String, Object> conversation_data = new HashMap<>();
        conversation_data.put("user", userMap);
        conversation_data.put("status", status);
        map.put("live_data", conversation_data);
        map.put("type", type);
        message.setText(value);
        message.setAttrs(map);
        talk.setSendStatus(1);
        // The attribute is set on the local conversation object before every send.
        conversation.setAttribute("conversationType", "live");
        talks.add(talk);
        adapter.notifyItemInserted(talks.size() - 1);
        binding.etMessage.setText("");
        binding.rvMessages.scrollToPosition(talks.size() - 1);
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // The callback acts only while the row is still sending.
                if (talk.getSendStatus() == 1) {
                    if (e == null) {
                        talk.setSendStatus(0);
                        talk.setId(message.getMessageId());
                        notifyTalkChanged(talk);
                    } else {
                        // Failure is marked after 3 s. markSendFailed checks the status again, so
                        // a row that has since been resolved is left alone.
                        new Handler().postDelayed(() -> markSendFailed(talk, message), 3000);
                    }
                }
            }

            final void markSendFailed(Talk talk, AVIMTextMessage message) {
                if (talk.getSendStatus() == 1) {
                    talk.setSendStatus(2);
                    talk.setId(message.getMessageId());
                    notifyTalkChanged(talk);
                }
            }
        });
    }

    /**
     * duration is in milliseconds, and clips under 1000 ms are rejected. The stored voiceDuration
     * is whole seconds, for example 2500 ms gives 2. The row is appended after sendMessage is
     * called and keeps its local id on success. Any exception while building or sending shows a
     * failure toast, and no row is added.
     */
    private void sendVoice(String fileName, final long duration) {

        if (duration < 1000) {
            ToastUtil.getToastError("录音时间太短", this);
            return;
        }

        try {
            if (conversation != null) {
                // The upload name is "live" followed by the given file name, and the local file is
                // read from the path FileUtil.getVoicePath derives from that name.
                AVFile voiceFile = AVFile.withAbsoluteLocalPath("live" + fileName, FileUtil.getVoicePath(fileName));
                AVIMAudioMessage audioMessage = new AVIMAudioMessage(voiceFile);
                Map<String, Object> map = new HashMap<>();
                Map<String, String> userMap = new HashMap<>();
                userMap.put("id", UserSession.LOGIN_USER.getId());
                userMap.put("nickname", UserSession.LOGIN_USER.getNickname());
                userMap.put("avatar", UserSession.LOGIN_USER.getAvatar());
                final Talk talk = new Talk();
                talk.setConId(conversation.getConversationId());
                talk.setTime(System.currentTimeMillis() + "");
                talk.setType(1);
                talk.setId(System.currentTimeMillis() + "");
                talk.setUser(userMap);
                talk.setValue("这是音频消息");
                talk.setStatus(0);
                talk.setSendStatus(1);
                talk.setVoiceDuration(duration / 1000);
                talk.setVoiceUrl(FileUtil.getVoicePath(fileName));

                Map<String, Object> conversation_data = new HashMap<>();
                conversation_data.put("user", userMap);
                conversation_data.put("status", 0);
                map.put("live_data", conversation_data);
                map.put("type", 1);
                audioMessage.setText("这是音频消息");
                audioMessage.setAttrs(map);

                conversation.setAttribute("conversationType", "live");
                conversation.sendMessage(audioMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (talk.getSendStatus() == 1) {
                            if (e == null) {
                                talk.setSendStatus(0);
                                notifyTalkChanged(talk);
                            } else {
                                new Handler().postDelayed(() -> markSendFailed(talk), 3000);
                            }
                        }
                    }

                    final void markSendFailed(Talk talk) {
                        if (talk.getSendStatus() == 1) {
                            talk.setSendStatus(2);
                            notifyTalkChanged(talk);
                        }
                    }
                });

                talks.add(talk);
                adapter.notifyItemInserted(talks.size() - 1);
                binding.rvMessages.scrollToPosition(talks.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.getToastError("发送失败", this);
        }
    }

    /**
     * Converts IM messages with Talk.messageToTalk in list order. A null input gives an empty
     * list.
     */
    private List<Talk> toTalks(List<AVIMMessage> avimMessages) {
        List<Talk> result = new ArrayList<>();
        if (avimMessages != null) {
            for (AVIMMessage avimMessage : avimMessages) {
                Talk talk = Talk.messageToTalk(avimMessage);
                result.add(talk);
            }
        }

        return result;
    }

    /**
     * Returns the position of the oldest unread message. If that id is no longer in talks it
     * returns 0, and with no unread ids it returns talks.size(). In every case it clears the
     * unread list and hides the banner.
     */
    private int findFirstNewMessage() {
        int index = 0;
        if (newMessageIds != null && newMessageIds.size() > 0 && talks != null) {
            String id = newMessageIds.get(0);
            for (int i = 0; i < talks.size(); i++) {
                if (talks.get(i).getId().equals(id)) {
                    index = i;
                    break;
                }
            }
        } else {
            index = talks.size();
        }
        newMessageIds.clear();
        binding.tvNewMessage.setVisibility(View.GONE);
        return index;
    }

    /**
     * Linear search by exact URL. Returns -1 for an empty URL or no match.
     */
    private int findVoicePosition(String url) {

        if (!TextUtils.isEmpty(url) && talks != null) {
            for (int i = 0; i < talks.size(); i++) {
                if (url.equals(talks.get(i).getVoiceUrl())) {
                    return i;
                }
            }
        }
        return -1;
    }

    //录音开始
    private void startRecording() {
        // A new recorder is built for every recording, so each clip gets its own timestamped file.
        // recording becomes true only after start succeeds. If anything fails, the tick timer is
        // cancelled so the countdown stops.
        if (!recording) {
            try {
                initRecorder();
                recorder.prepare();
                recorderBack.setVisibility(View.GONE);
                recorderLayout.setVisibility(View.VISIBLE);
                recordDialog.show();
                recorder.start();
                recording = true;
                recordStartTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                recordTimer.cancel();
            }
        }
    }

    /**
     * Any previous recorder is released first. Output is an MPEG-4 container with AAC audio. The
     * permission toast is shown only to hosts, since nobody else can record.
     */
    private void initRecorder() {
        try {
            if (recorder != null) {
                recorder.release();
            }
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recordFileName = System.currentTimeMillis() + "";
            recorder.setOutputFile(FileUtil.getVoicePath(recordFileName));
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } catch (Exception e) {
            e.printStackTrace();
            if (live != null && isHost(UserSession.LOGIN_USER.getId())) {
                ToastUtil.getToastError("您的话筒权限未打开，请到手机设置处开启。", this);
            }
        }
    }

    private void playFrom(int index) {
        // Scans forward from index for the first voice row with a non-empty URL, so clips play one
        // after another. For example, after row 4 finishes, with row 5 text and row 6 voice, row 6
        // plays. If none is found, the player is released and the highlight cleared.
        for (int i = index; i < talks.size(); i++) {
            if (talks.get(i).getType() == 1) {
                if (!TextUtils.isEmpty(talks.get(i).getVoiceUrl())) {
                    playingIndex = i;
                    playVoice(talks.get(i).getVoiceUrl());
                    return;
                }
            }
        }

        if (player != null) {
            player.release();
            player = null;
            adapter.notifyItemChanged(playingIndex);
            playingIndex = -1;
        }

    }

    private void stopPlaying() {
        // Acts only while playing. A player that is prepared but not yet started is kept.
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    final void stopRecording() {
        // The end time is taken before anything that can throw, so sendVoice still gets a length.
        // Exceptions from stop, such as a recorder that never started, are ignored.
        recordEndTime = System.currentTimeMillis();
        try {
            recording = false;
            recordTimer.cancel();
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        } catch (Exception ignore) {
        }
    }

    private void playUrl(String url) {

        // A single MediaPlayer is reused and reset before each source. Playback starts in
        // onPlaybackPrepared. A failure clears the highlighted row and stops the player.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(this::onPlaybackComplete);
            player.setOnPreparedListener(this::onPlaybackPrepared);
        }

        try {
            player.reset();
            player.setDataSource(url);
            player.prepare();
        } catch (Exception e) {
            int pi = playingIndex;
            playingIndex = -1;
            adapter.notifyItemChanged(pi);
            stopPlaying();
            e.printStackTrace();
        }

    }

    /**
     * When a clip finishes, the chain continues with the next voice row after it.
     */
    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        player.stop();
        lastPlayingIndex = playingIndex;
        playFrom(playingIndex + 1);
    }

    /**
     * The previous row is refreshed first, then playback starts and the current row switches to
     * its playing icons.
     */
    private void onPlaybackPrepared(MediaPlayer mediaPlayer) {
        if (lastPlayingIndex != -1) {
            adapter.notifyItemChanged(lastPlayingIndex);
        }
        player.start();
        adapter.notifyItemChanged(playingIndex);
    }

    private void playVoice(final String voiceUrl) {

        // For URLs, the cached file at FileUtil.getVoicePath(voiceUrl) is played when present.
        // Otherwise the URL is split at its last slash into a directory and a file name, the row
        // is marked as downloading through playingUrl, and the body is saved to the cache path on
        // the io thread before playback. Anything else, such as the local path of the user's own
        // recording, is played directly.
        if (StringUtils.isUrl(voiceUrl)) {
            final String url = voiceUrl.substring(0, voiceUrl.lastIndexOf("/") + 1);

            final String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1);

            File voiceFile = new File(FileUtil.getVoicePath(voiceUrl));
            if (voiceFile.exists()) {
                playUrl(voiceFile.getAbsolutePath());
            } else {
                playingUrl = voiceUrl;
                adapter.notifyItemChanged(playingIndex);
                ApiClient.download(url)
                        .fileName(fileName)
                        .subscribeOn(Schedulers.io())
                        .doOnNext(response -> FileUtil.saveBody(response, FileUtil.getVoicePath(voiceUrl)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> onVoiceResponse(voiceUrl, response),
                            throwable -> onVoiceError(voiceUrl, throwable),
                            () -> clearPlayingUrl(voiceUrl));
            }
        } else {
            playUrl(voiceUrl);
        }

    }

    private void onVoiceResponse(String voiceUrl, ResponseBody response) {
        // If a clip is already playing and the row at playingIndex has this URL, nothing more is
        // done. Otherwise the loading mark is cleared and the cached file is played.
        if (player != null && player.isPlaying()) {
            if (voiceUrl.equals(talks.get(playingIndex).getVoiceUrl())) {
                return;
            }
        }

        if (voiceUrl.equals(playingUrl)) {
            playingUrl = null;
        }
        playUrl(FileUtil.getVoicePath(voiceUrl));
    }

    /**
     * Clears the loading mark for this URL and refreshes the highlighted row so its animation
     * updates.
     */
    private void onVoiceError(String voiceUrl, Throwable throwable) {
        if (voiceUrl.equals(playingUrl)) {
            playingUrl = null;
        }
        adapter.notifyItemChanged(playingIndex);
    }

    final void clearPlayingUrl(String voiceUrl) {
        if (voiceUrl.equals(playingUrl)) {
            playingUrl = null;
        }
    }

    private void notifyTalkChanged(Talk talk) {
        // Looks the row up by list equality rather than a stored position. A row that has since
        // been removed, for example by a resend, is skipped.
        int index = talks.indexOf(talk);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    private boolean containsTalk(Talk talk) {
        // Matches by id only, skipping rows with a null id. Sent messages take the server id on
        // success, so their echoes match here.
        for (int i = 0; talk != null && talks != null && i < talks.size(); i++) {
            if (talks.get(i).getId() != null && talks.get(i).getId().equals(talk.getId())) {
                return true;
            }
        }
        return false;
    }

    private void registerMessageReceiver() {
        messageReceiver = new MessageReceiver2();
        IntentFilter intentFilter = new IntentFilter();
        // "live" carries a Talk extra, "kick" carries a conversation id in the "url" extra, and
        // "stop_live" carries an int live id in the "url" extra.
        intentFilter.addAction("live");
        intentFilter.addAction("kick");
        intentFilter.addAction("stop_live");
        registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // The quit result is ignored. Both timers are cancelled so no refresh or tick runs after
        // destroy.
        if (conversation != null) {
            conversation.quit(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                }
            });
        }
        refreshTimer.cancel();
        recordTimer.cancel();
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        // stop throws if the recorder is not recording; the exception is caught and logged.
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    private void removeNewMessage(String id) {
        // An empty id only recomputes the banner. It hides when no unread ids remain and otherwise
        // shows the count.
        if (!TextUtils.isEmpty(id) && newMessageIds != null && newMessageIds.size() > 0) {
            newMessageIds.remove(id);
        }
        if (newMessageIds == null || newMessageIds.size() == 0) {
            binding.tvNewMessage.setVisibility(View.GONE);
        }
        if (newMessageIds != null && newMessageIds.size() > 0) {
            binding.tvNewMessage.setText(newMessageIds.size() + "条新消息");
            binding.tvNewMessage.setVisibility(View.VISIBLE);
        }
    }

    private void loadUserAndBlock(int index) {
        // Only the id is filled in on the User. That object is added to the block list if the kick
        // succeeds.
        final User kickUser = new User();
        kickUser.setId(talks.get(index).getUser().get("id"));
        ApiClient.service.kickUser(kickUser.getId(), liveUrl, UserSession.TOKEN)
                .subscribeOn(Schedulers.io())
                .flatMap(LiveActivity::parseResponseCopy)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onKickResponse(kickUser, result),
                    this::onHandleError,
                    () -> {
                    });
    }

    /**
     * Does the same as parseResponse: parses on the io thread and emits one JSONObject.
     */
    private static Observable<JSONObject> parseResponseCopy(ResponseBody response) {
        return Observable.just(ResponseParser.parse(response));
    }

    private void onKickResponse(User kickUser, JSONObject result) {
        handleKickResult(result, kickUser);
    }

    /**
     * Any network or parsing failure of the kick request shows a generic error toast.
     */
    private void onHandleError(Throwable e) {
        ToastUtil.showError(this);
    }

    private class FromTextHolder extends RecyclerView.ViewHolder {
        private ItemLiveFromBinding binding;

        public FromTextHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // The icon click is set once here. onBindViewHolder sets it again with the row
            // position as the tag.
            binding.siIcon.setOnClickListener(clickListener);
        }
    }

    private class FromVoiceHolder extends RecyclerView.ViewHolder {
        private ItemLiveFromVoiceBinding binding;

        public FromVoiceHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.siIcon.setOnClickListener(clickListener);
        }
    }

    private class ToTextHolder extends RecyclerView.ViewHolder {
        private ItemLiveToBinding binding;

        public ToTextHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.siIcon.setOnClickListener(clickListener);
        }
    }

    private class ToVoiceHolder extends RecyclerView.ViewHolder {
        private ItemLiveToVoiceBinding binding;

        public ToVoiceHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            binding.siIcon.setOnClickListener(clickListener);
        }
    }

    private class RejectHolder extends RecyclerView.ViewHolder {
        private ItemChatRejectBinding binding;

        public RejectHolder(View itemView) {
            super(itemView);
            // Notice rows bind no click listeners.
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private class MessageReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Messages for other conversations, and ones already in the list, are dropped. A new
            // message is appended and then either counted as unread or scrolled to.
            if (intent.getAction().equals("live")) {
                Talk talk = (Talk) intent.getSerializableExtra("live");
                if (conversation == null) {
                    return;
                }
                if (!talk.getConId().equals(conversation.getConversationId())) {
                    return;
                }
                if (talks != null) {
                    if (!containsTalk(talk)) {
                        talks.add(talk);
                        adapter.notifyItemInserted(talks.size() - 1);
                        // A message counts as unread when the list holds more than 5 rows past the
                        // last visible one. For example, 50 rows with row 40 visible gives 50 >
                        // 45, so the banner shows. Otherwise the list scrolls to the bottom and
                        // the unread ids are cleared.
                        if (binding.rvMessages.getLayoutManager().getItemCount() > ((LinearLayoutManager) binding.rvMessages.getLayoutManager()).findLastVisibleItemPosition() + 5) {
                            newMessageIds.add(talk.getId());
                            binding.tvNewMessage.setVisibility(View.VISIBLE);
                            binding.tvNewMessage.setText(newMessageIds.size() + "条新消息");
                        } else {
                            newMessageIds.clear();
                            binding.rvMessages.scrollToPosition(talks.size() - 1);
                            binding.tvNewMessage.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (intent.getAction().equals("kick")) {
                String convId = intent.getStringExtra("url");
                // Adds the current user to the block list when the conversation id matches.
                // isBlocked then refuses text and voice until a refresh replaces live.
                if (live != null && live.getConvId().equals(convId)) {
                    live.getBlock().add(UserSession.LOGIN_USER);
                    ToastUtil.getToastError("您已经被管理员禁言", LiveActivity.this);
                }
            } else if (intent.getAction().equals("stop_live")) {
                int liveId = intent.getIntExtra("url", 0);
                if (live != null && liveId == live.getId()) {
                    // The end notice is a local type 3 row with no id, rendered by RejectHolder.
                    // Non-admins lose the input bar and record button and see the end cover.
                    final Talk talk = new Talk();
                    talk.setSendStatus(1);
                    talk.setTime(System.currentTimeMillis() + "");
                    talk.setValue("直播已经结束了");
                    talk.setType(3);
                    talks.add(talk);
                    adapter.notifyItemInserted(talks.size() - 1);
                    InputMethodManager imm = (InputMethodManager) binding.etMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(binding.etMessage.getWindowToken(), 0);
                    if (!isAdmin(UserSession.LOGIN_USER.getId())) {
                        binding.llInput.setVisibility(View.GONE);
                        binding.btnRecord.setVisibility(View.GONE);
                        binding.endCover.setVisibility(View.VISIBLE);
                    }
                    // The same 5-row rule as new messages decides between the banner and scrolling
                    // to the notice.
                    if (binding.rvMessages.getLayoutManager().getItemCount() > ((LinearLayoutManager) binding.rvMessages.getLayoutManager()).findLastVisibleItemPosition() + 5) {
                        newMessageIds.clear();
                        newMessageIds.add(talk.getId());
                        binding.tvNewMessage.setVisibility(View.VISIBLE);
                    } else {
                        binding.rvMessages.scrollToPosition(talks.size() - 1);
                        binding.tvNewMessage.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private String joinNicknames(List<User> users) {
        // Each nickname is followed by a space, so a non-empty result ends with one. A null list
        // gives an empty string.
        String nicknames = "";
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                nicknames += users.get(i).getNickname() + " ";
            }
        }
        return nicknames;
    }
}
