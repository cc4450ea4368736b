/*
 * Shows a full-screen dialog with a translucent themed background, a four-row list of writing
 * actions that slides up, and a cancel image that appears once the slide ends. init builds the
 * view tree in code and attaches an adapter whose rows come from four layouts. getHolder wires one
 * shared click listener onto each row and its buttons. That listener picks an activity to start
 * from the view id and the row tag, then dismisses the dialog. The context must be an Activity,
 * because the adapter casts it to inflate rows.
 */
package widget;

import activity.CreatePookActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.orange.maichong.bean.Theme;
import com.orange.maichong.pages.articlewritingpage.ArticleWritingActivity;
import com.orange.maichong.pages.createoreditmagazinepage.CreateOrEditMagazineActivity;
import com.orange.maichong.pages.draftpage.DraftActivity;

import com.orange.garlalor.R;

import db.ThemeDao;

import com.orange.maichong.scanner.CaptureActivity;

import utils.DeviceUtil;

/**
 * 我要写的弹出页
 */
public class WhiteDialog extends Dialog {

    private FrameLayout frameLayout;

    /**
     * Cancel image, kept hidden until the list animation ends.
     */
    private ImageView bottom;

    /**
     * Used for inflation and for starting activities; getView casts it to Activity.
     */
    private Context context;

    public WhiteDialog(Context context) {
        super(context, R.style.trans_dialog);
        this.context = context;
        init();
    }

    private void init() {

        frameLayout = new FrameLayout(context);
        ListView listView = new ListView(context);
        listView.setSelector(R.color.tm);
        bottom = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Sits 20dp above the bottom edge.
        layoutParams.setMargins(0, 0, 0, DeviceUtil.dp2px(context, 20));
        bottom.setLayoutParams(layoutParams);
        bottom.setImageResource(R.mipmap.white_dialog_cancel);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉阴影
        listView.setDividerHeight(0);//去掉分割线
        // adapter and clickListener are field initializers, which run before the constructor calls
        // init, so they are not null here.
        listView.setAdapter(adapter);//设置适配器

        setContentView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Each row starts five times its own height below its place and slides up to it.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,5.0f,
                Animation.RELATIVE_TO_SELF,0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(400);
        // A delay of 0.1 starts each row 10% of 400ms, or 40ms, after the one before it.
        LayoutAnimationController lac = new LayoutAnimationController(animation, 0.1f);
        lac.setInterpolator(new DecelerateInterpolator());
        listView.setLayoutAnimation(lac);
        View background = new View(context);
        // The background color follows the stored theme: dark for the DARK theme and white
        // otherwise.
        if(Theme.DARK.equals(ThemeDao.getTheme(context))){
            background.setBackgroundResource(R.color.dark);
        }else {
            background.setBackgroundResource(R.color.white);
        }

        background.setAlpha(0.95f);
        background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Children are drawn in the order added: background at the back, then the list, then the
        // cancel image on top.
        frameLayout.addView(background);
        frameLayout.addView(listView);
        frameLayout.addView(bottom);
        bottom.setVisibility(View.INVISIBLE);//隐藏
        //列表动画结束后显示取消按钮
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Cancel only closes the dialog.
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A fixed set of four rows with no backing data, so getItem and getItemId return placeholders.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Rows are inflated and wired only when no convertView is passed in.
            if (v == null) {
                switch (position) {
                    case 0:
                        v = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_main_write_item_top, parent, false);
                        break;
                    case 1:
                        v = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_main_write_item_scanner, parent, false);
                        break;
                    case 2:
                        v = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_main_write_item, parent, false);
                        break;
                    case 3:
                        v = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_main_write_item2, parent, false);
                        break;
                }
                getHolder(position, v);
            }
            return v;
        }
    };
    
    /**
     * 获取item点击控件
     * @param position
     * @param v
     */
    private void getHolder(int position, View v){
        // The row itself gets the listener too. Its id matches no case, so a tap outside the row's
        // buttons only dismisses.
        v.setOnClickListener(clickListener);//返回
        switch (position) {
            case 1://扫描
                View scanner = v.findViewById(R.id.iv_write_dialog_scanner);
                scanner.setOnClickListener(clickListener);
                break;
            case 2:
            case 3:
                View left = v.findViewById(R.id.ll_write_dialog_left);
                left.setOnClickListener(clickListener);
                // The tag separates row 2 from row 3, because both rows use the same button ids.
                left.setTag(position);
                View right = v.findViewById(R.id.ll_write_dialog_right);
                right.setOnClickListener(clickListener);
                right.setTag(position);
                break;
        }
    }

    //点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_write_dialog_left:
                    // Tag 2 opens drafts; tag 3 opens magazine creation.
                    if((Integer) v.getTag() == 2){
                        Intent drafts = new Intent(context, DraftActivity.class);
                        context.startActivity(drafts);
                    }else{
                        Intent createMagazine = new Intent(context, CreateOrEditMagazineActivity.class);
                        context.startActivity(createMagazine);
                    }

                    break;
                case R.id.ll_write_dialog_right:
                    // Tag 2 opens article writing; tag 3 opens book creation.
                    if((Integer) v.getTag() == 2){//练笔
                        Intent writing = new Intent(context, ArticleWritingActivity.class);
                        context.startActivity(writing);
                    }else{
                        Intent createBook = new Intent(context, CreatePookActivity.class);
                        context.startActivity(createBook);
                    }

                    break;
                case R.id.iv_write_dialog_scanner: //扫一扫
                    Intent scanner = new Intent(context, CaptureActivity.class);
                    context.startActivity(scanner);
                    break;
                default:
                    break;
            }
            // Runs after every click, so the dialog closes whether or not an activity was started.
            dismiss();
        }
    };
}
