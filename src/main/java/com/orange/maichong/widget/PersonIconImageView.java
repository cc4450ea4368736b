/*
 * Avatar view made of a circular image, loaded through ImageUtil, and a small bottom-right badge
 * for official or authenticated users. The children are attached later, in a posted refreshViews
 * call. A user set before then is stored and applied once the children exist, and setImageUrl just
 * forwards to setUser.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orange.maichong.R;
import com.orange.maichong.bean.User;
import utils.ImageUtil;

public class PersonIconImageView extends FrameLayout {
    private SimpleDraweeView draweeView;
    private ImageView imageView;
    private User user;
    private int iconWidth;
    private int iconHeight;

    public PersonIconImageView(Context context) {
        this(context, null);
    }

    public PersonIconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Size comes only from the height: width is height plus a quarter, so 40px tall gives 50px
     * wide, whatever width was offered. Children are measured with the height spec in both
     * directions. Child views are built on the first measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        iconHeight = MeasureSpec.getSize(heightMeasureSpec);
        iconWidth = iconHeight + iconHeight / 4;

        setMeasuredDimension(iconWidth, iconHeight);
        measureChildren(heightMeasureSpec, heightMeasureSpec);

        if (draweeView == null) {
            createChildViews();
        }
    }

    /**
     * The placeholder and the failure image are both the default circle image, cropped to fill.
     * The real avatar fades in over 300 ms.
     */
    private void createChildViews() {
        draweeView = new SimpleDraweeView(getContext());
        draweeView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        RoundingParams roundingParams = RoundingParams.asCircle();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getContext().getResources())
                .setFadeDuration(300)
                .setRoundingParams(roundingParams)
                .setPlaceholderImage(getContext().getResources().getDrawable(R.mipmap.default_image_circle), ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(getContext().getResources().getDrawable(R.mipmap.default_image_circle), ScalingUtils.ScaleType.CENTER_CROP);

        draweeView.setHierarchy(builder.build());

        imageView = new ImageView(getContext());
        // The badge is a square half the icon height, taken from the first measure only. A
        // 40-pixel-high icon gets a 20 by 20 badge, and later size changes do not resize it.
        LayoutParams layoutParams = new LayoutParams(iconHeight / 2, iconHeight / 2);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        imageView.setLayoutParams(layoutParams);

        // Attaching the children is posted rather than done inside onMeasure, so the view
        // hierarchy changes after the current measure pass.
        post(this::refreshViews);
    }

    final void refreshViews() {
        // The child-count check stops a second call from adding the same views twice.
        if (getChildCount() == 0) {
            addView(draweeView);
            addView(imageView);
        }
        // Applies any user that was set before the children existed.
        setUser(user);
    }

    public SimpleDraweeView getDraweeView() {
        return draweeView;
    }

    public void setUser(User user) {
        this.user = user;

        // With no user, the previous avatar stays in place; only the badge is hidden below.
        if (user != null && draweeView != null) {
            ImageUtil.setImage(draweeView, user.getAvatar());
        }

        // Official is checked before authenticated. Any other type, or a null user, hides the
        // badge once the badge view exists.
        if (user != null && imageView != null && user.getType() == User.UserType.OFFICIAL.getType()) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(R.drawable.official);
        } else if (user != null && imageView != null && user.getType() == User.UserType.AUTHENTICATION.getType()) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(R.drawable.authentication);
        } else if (imageView != null) {
            imageView.setVisibility(GONE);
        }


    }

    public void setImageUrl(User user) {
        setUser(user);
    }
}
