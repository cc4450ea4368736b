/*
 * Frame that wraps one inflated share-card layout and fills it with an article. setupView must run
 * first: it binds the given view as either the type-1 or the type-2 layout binding and gives that
 * layout's mark text a watermark bitmap, so one of the two binding fields becomes non-null.
 * bindArticle, setDefaultImage and setTextWhite then branch on whichever binding exists, and
 * before setupView they do nothing.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.databinding.ItemMarkShareType1Binding;
import com.orange.maichong.databinding.ItemMarkShareType2Binding;
import com.orange.maichong.util.BitmapSaveUtils;
import com.orange.maichong.util.DensityUtil;
import com.orange.maichong.util.StringUtils;

public class MarkShareItem extends FrameLayout {
    private ItemMarkShareType1Binding type1Binding;
    private ItemMarkShareType2Binding type2Binding;

    public MarkShareItem(Context context) {
        super(context);
    }

    public void setupView(View view, int typeId) {
        // Decoded once per setupView call, scaled to 11 by 11 as converted by DensityUtil.toPixel
        // for this context, and handed to whichever binding is chosen below.
        Bitmap waterMarkBitmap = BitmapSaveUtils.decodeScaledBitmap(getContext(), R.mipmap.share_hy, DensityUtil.toPixel(getContext(), 11), DensityUtil.toPixel(getContext(), 11));
        // Any typeId other than 1 is treated as the second layout.
        if (typeId == 1) {
            type1Binding = DataBindingUtil.bind(view);
            type1Binding.tvMark.setBitmap(waterMarkBitmap);
        } else {
            type2Binding = DataBindingUtil.bind(view);
            type2Binding.tvMark.setBitmap(waterMarkBitmap);
        }
        addView(view);
    }

    public void bindArticle(ArticleApi articleApi, String authorName) {
        if (type1Binding != null) {
            type1Binding.setArticle(articleApi);
            setTruncatedText(authorName, type1Binding.tvMark);
        } else if (type2Binding != null) {
            type2Binding.setArticle(articleApi);
            setTruncatedText(authorName, type2Binding.tvMark);
        }
    }

    /**
     * Shortens the formatted author text to fit the bound layout. Type 1 keeps up to 55 characters
     * and cuts longer text to 52 plus "...", so a 60-character name becomes 55 characters. Type 2
     * keeps up to 101 and cuts longer text to 101 plus "...", so a 120-character name becomes 104.
     * A null result from formatText skips both length checks.
     */
    private void setTruncatedText(String authorName, TextView textView) {
        String str = StringUtils.formatText(authorName);

        if (type1Binding != null) {
            if (str != null && str.length() > 55) {
                str = str.substring(0, 52) + "...";
            }
        } else if (type2Binding != null) {
            if (str != null && str.length() > 101) {
                str = str.substring(0, 101) + "...";
            }
        }

        textView.setText(str + "a");
    }

    /**
     * Sets the title, subtitle, author and source text to the share title color; MarkShareView
     * calls this when it shows a default background with the mask hidden.
     */
    public void setDefaultImage(int imageId) {
        if (type1Binding != null) {
            type1Binding.tvTitle.setTextColor(getResources().getColor(R.color.font_share_title));
            type1Binding.tvSubtitle.setTextColor(getResources().getColor(R.color.font_share_title));
            type1Binding.tvAuthor.setTextColor(getResources().getColor(R.color.font_share_title));
            type1Binding.tvSource.setTextColor(getResources().getColor(R.color.font_share_title));
        } else if (type2Binding != null) {
            type2Binding.tvTitle.setTextColor(getResources().getColor(R.color.font_share_title));
            type2Binding.tvSubtitle.setTextColor(getResources().getColor(R.color.font_share_title));
            type2Binding.tvAuthor.setTextColor(getResources().getColor(R.color.font_share_title));
            type2Binding.tvSource.setTextColor(getResources().getColor(R.color.font_share_title));
        }
    }

    /**
     * Turns the same four text views white; MarkShareView calls this when a custom background is
     * shown under the mask.
     */
    public void setTextWhite() {
        if (type1Binding != null) {
            type1Binding.tvTitle.setTextColor(getResources().getColor(R.color.white));
            type1Binding.tvSubtitle.setTextColor(getResources().getColor(R.color.white));
            type1Binding.tvAuthor.setTextColor(getResources().getColor(R.color.white));
            type1Binding.tvSource.setTextColor(getResources().getColor(R.color.white));
        } else if (type2Binding != null) {
            type2Binding.tvTitle.setTextColor(getResources().getColor(R.color.white));
            type2Binding.tvSubtitle.setTextColor(getResources().getColor(R.color.white));
            type2Binding.tvAuthor.setTextColor(getResources().getColor(R.color.white));
            type2Binding.tvSource.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
