/*
 * Holds one reading layout profile in pixels, made of text sizes, line heights, spacings, paddings
 * and margins, plus three TextPaint objects built from them. getArticleReaderInfo picks one of
 * three private builders by FontSize. Each builder reads its set of dimension resources (plain,
 * _large or _small names), passes each value through DensityUtil.toPixel, stores it through the
 * setters, and only then builds the paints, because they read the stored sizes. The width and
 * height helpers subtract paddings from DensityUtil's static screen size to give the area that
 * text may occupy.
 */
package com.orange.maichong.bean;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;

import com.orange.maichong.R;
import com.orange.maichong.util.DensityUtil;

/**
 * 字体大小，行间距，段间距，设备尺寸设置等
 */

public class ArticleReaderInfo {
    private final static String XML_READER_INFO = "read_info";
    /**
     * Body text size in pixels, the base for pPaint.
     */
    private int fontSize;
    private int letterSize;
    /**
     * Filled by the builders, but getImgWidth does not return it.
     */
    private int imgWidth;
    private int imgHeight;
    /**
     * Left padding under its given spelling; it feeds getReadableWidth, getQuoteReadableWidth and
     * getMarginLeft.
     */
    private int paddinngLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int quoteMarginLeft;
    private int quoteSpacing;
    /**
     * Extra pixel space per character. On API 21 and above setTextPaint folds it into pPaint's
     * size; on older devices setTextPaint resets it to 0.
     */
    private int letterSpacing;
    private int sectionSpacing;
    private int lineHeight;
    /**
     * Pixel size for titlePaint, and the divisor when title letter spacing is turned into em
     * units.
     */
    private int titleSize;
    private int headerImageHeight;
    private int titleLineHeight;
    private int titleMarginTop;
    private int titleMarginBottom;
    private int nameLineHeight;
    private int timeLineHeight;
    private int quoteLineHeight;
    /**
     * Pixel size for bPaint, and the divisor for its em letter spacing; with float division a zero
     * value yields infinity rather than an exception.
     */
    private int quoteFontSize;
    private int descriptionHeight;
    private int hrHeight;

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Body text paint, built from fontSize and letterSpacing.
     */
    private TextPaint pPaint;
    /**
     * Built from the quote font size and quote spacing, not from the body size.
     */
    private TextPaint bPaint;
    private TextPaint titlePaint;

    /**
     * Takes the half of the spare screen width not used by the readable column. For a 1080 px
     * screen with 40 px left and 80 px right padding, the readable width is 960, so the result is
     * 60 even though the paddings differ. This method uses DensityUtil.getScreenWidth(context),
     * while getReadableWidth uses the static DensityUtil.screenWidth.
     */
    public int getMarginLeft(Context context) {
        return (DensityUtil.getScreenWidth(context) - getReadableWidth()) / 2;
    }

    /**
     * Changing a size after a builder has run does not rebuild the paints; they keep the values
     * read when the private paint methods ran.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLetterSize() {
        return letterSize;
    }

    public void setLetterSize(int letterSize) {
        this.letterSize = letterSize;
    }

    /**
     * Returns the readable column width; the stored imgWidth field is not read here.
     */
    public int getImgWidth() {
        return getReadableWidth();
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getPaddinngLeft() {
        return paddinngLeft;
    }

    public void setPaddinngLeft(int paddinngLeft) {
        this.paddinngLeft = paddinngLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public int getSectionSpacing() {
        return sectionSpacing;
    }

    public void setSectionSpacing(int sectionSpacing) {
        this.sectionSpacing = sectionSpacing;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getHeaderImageHeight() {
        return headerImageHeight;
    }

    public void setHeaderImageHeight(int headerImageHeight) {
        this.headerImageHeight = headerImageHeight;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleLineHeight() {
        return titleLineHeight;
    }

    public void setTitleLineHeight(int titleLineHeight) {
        this.titleLineHeight = titleLineHeight;
    }

    public int getTitleMarginTop() {
        return titleMarginTop;
    }

    public void setTitleMarginTop(int titleMarginTop) {
        this.titleMarginTop = titleMarginTop;
    }

    public int getTitleMarginBottom() {
        return titleMarginBottom;
    }

    public void setTitleMarginBottom(int titleMarginBottom) {
        this.titleMarginBottom = titleMarginBottom;
    }

    public int getNameLineHeight() {
        return nameLineHeight;
    }

    public void setNameLineHeight(int nameLineHeight) {
        this.nameLineHeight = nameLineHeight;
    }

    public int getTimeLineHeight() {
        return timeLineHeight;
    }

    public void setTimeLineHeight(int timeLineHeight) {
        this.timeLineHeight = timeLineHeight;
    }

    public int getQuoteLineHeight() {
        return quoteLineHeight;
    }

    public void setQuoteLineHeight(int quoteLineHeight) {
        this.quoteLineHeight = quoteLineHeight;
    }

    public int getQuoteFontSize() {
        return quoteFontSize;
    }

    public void setQuoteFontSize(int quoteFontSize) {
        this.quoteFontSize = quoteFontSize;
    }

    public int getQuoteMarginLeft() {
        return quoteMarginLeft;
    }

    public void setQuoteMarginLeft(int quoteMarginLeft) {
        this.quoteMarginLeft = quoteMarginLeft;
    }

    public int getQuoteSpacing() {
        return quoteSpacing;
    }

    public void setQuoteSpacing(int quoteSpacing) {
        this.quoteSpacing = quoteSpacing;
    }

    public int getDescriptionHeight() {
        return descriptionHeight;
    }

    public void setDescriptionHeight(int descriptionHeight) {
        this.descriptionHeight = descriptionHeight;
    }

    public int getHrHeight() {
        return hrHeight;
    }

    public void setHrHeight(int hrHeight) {
        this.hrHeight = hrHeight;
    }

    /**
     * Compares with ==, so LARGER and SMALL pick their builders and any other value, null
     * included, gets the default profile.
     */
    public static ArticleReaderInfo getArticleReaderInfo(Context context, FontSize fontSize) {
        ArticleReaderInfo articleReaderInfo;
        if (fontSize == FontSize.LARGER)
            articleReaderInfo = getLargeArticleReaderInfo(context);
        else if (fontSize == FontSize.SMALL)
            articleReaderInfo = getSmallArticleReaderInfo(context);
        else
            articleReaderInfo = getDefaultArticleReaderInfo(context);
        return articleReaderInfo;
    }

    /**
     * Static screen width minus both horizontal paddings: 1080 - 60 - 60 = 960.
     */
    public int getReadableWidth() {
        return DensityUtil.screenWidth - paddinngLeft - paddingRight;
    }

    /**
     * Same pattern on the vertical axis: 1920 - 100 - 80 = 1740.
     */
    public int getReadableHeight() {
        return DensityUtil.screenHeight - paddingTop - paddingBottom;
    }

    /**
     * Narrows the readable width further by the quote indent: with a readable width of 960 and a
     * 40 px indent, quotes get 920.
     */
    public int getQuoteReadableWidth() {
        return DensityUtil.screenWidth - paddinngLeft - paddingRight - quoteMarginLeft;
    }

    /**
     * Reads the resources with no suffix. The paints are built after every size is stored. Here
     * setTextPaint runs before setTitlePaint, so on pre-21 devices letterSpacing is already 0, but
     * setTitlePaint reads it only on API 21 and above, so the order of the paint calls does not
     * change the result.
     */
    private static ArticleReaderInfo getDefaultArticleReaderInfo(Context context) {
        ArticleReaderInfo articleReaderInfo = new ArticleReaderInfo();
        articleReaderInfo.setFontSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.fontSize)));
        articleReaderInfo.setImgHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.imgHeight)));
        articleReaderInfo.setImgWidth(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.imgWidth)));
        articleReaderInfo.setLetterSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.letterSize)));
        articleReaderInfo.setLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.lineHeight)));
        articleReaderInfo.setPaddingBottom(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingBottom)));
        articleReaderInfo.setPaddingRight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingRight)));
        articleReaderInfo.setPaddingTop(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingTop)));
        articleReaderInfo.setPaddinngLeft(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingLeft)));
        articleReaderInfo.setSectionSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.sectionSpacing)));
        articleReaderInfo.setLetterSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.letterSpacing)));
        articleReaderInfo.setTitleSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleSize)));
        articleReaderInfo.setTitleLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleLineHeight)));
        articleReaderInfo.setTitleMarginTop(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleMarginTop)));
        articleReaderInfo.setTitleMarginBottom(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleMarginBottom)));
        articleReaderInfo.setNameLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.nameHeight)));
        articleReaderInfo.setTimeLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.timeHeight)));
        articleReaderInfo.setHeaderImageHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.headerImageHeight)));
        articleReaderInfo.setQuoteFontSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteSize)));
        articleReaderInfo.setQuoteLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteLine)));
        articleReaderInfo.setQuoteSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteSpace)));
        articleReaderInfo.setQuoteMarginLeft(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteMarginLeft)));
        articleReaderInfo.setDescriptionHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.descriptionHeight)));
        articleReaderInfo.setHrHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.hrHeight)));
        // Must stay after the setters above, because each paint reads fontSize, titleSize,
        // quoteFontSize and the spacing fields.
        articleReaderInfo.setTextPaint();
        articleReaderInfo.setBTextPaint();
        articleReaderInfo.setTitlePaint();
        return articleReaderInfo;
    }

    /**
     * Aligns left and sets the title size. On API 21 and above, pixel letter spacing becomes em
     * units, for example 3 px at a 30 px title gives 0.1. The horizontal scale is then set so that
     * one sample CJK glyph, measured at the default scale of 1, is exactly titleSize wide: if it
     * measures 33 px at size 30, the scale is 30/33, about 0.909.
     */
    private void setTitlePaint() {
        titlePaint = new TextPaint();
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTextSize(this.getTitleSize());
        if (Build.VERSION.SDK_INT >= 21) {
            titlePaint.setLetterSpacing(this.letterSpacing * 1.0f / this.getTitleSize());
        }
        titlePaint.setTextScaleX(this.getTitleSize() * 1.0f / titlePaint.measureText("测", 0, 1));
    }

    /**
     * Same steps as the default builder, using the _large resources and building the title paint
     * first.
     */
    private static ArticleReaderInfo getLargeArticleReaderInfo(Context context) {
        ArticleReaderInfo articleReaderInfo = new ArticleReaderInfo();
        articleReaderInfo.setFontSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.fontSize_large)));
        articleReaderInfo.setImgHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.imgHeight_large)));
        articleReaderInfo.setImgWidth(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.imgWidth_large)));
        articleReaderInfo.setLetterSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.letterSize_large)));
        articleReaderInfo.setLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.lineHeight_large)));
        articleReaderInfo.setPaddingBottom(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingBottom_large)));
        articleReaderInfo.setPaddingRight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingRight_large)));
        articleReaderInfo.setPaddingTop(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingTop_large)));
        articleReaderInfo.setPaddinngLeft(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingLeft_large)));
        articleReaderInfo.setSectionSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.sectionSpacing_large)));
        articleReaderInfo.setLetterSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.letterSpacing_large)));
        articleReaderInfo.setTitleSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleSize_large)));
        articleReaderInfo.setTitleLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleLineHeight_large)));
        articleReaderInfo.setTitleMarginTop(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleMarginTop_large)));
        articleReaderInfo.setTitleMarginBottom(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleMarginBottom_large)));
        articleReaderInfo.setNameLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.nameHeight_large)));
        articleReaderInfo.setTimeLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.timeHeight_large)));
        articleReaderInfo.setHeaderImageHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.headerImageHeight_large)));
        articleReaderInfo.setQuoteFontSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteSize_large)));
        articleReaderInfo.setQuoteLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteLine_large)));
        articleReaderInfo.setQuoteSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteSpace_large)));
        articleReaderInfo.setQuoteMarginLeft(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteMarginLeft_large)));
        articleReaderInfo.setDescriptionHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.descriptionHeight_large)));
        articleReaderInfo.setHrHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.hrHeight_large)));
        articleReaderInfo.setTitlePaint();
        articleReaderInfo.setTextPaint();
        articleReaderInfo.setBTextPaint();
        return articleReaderInfo;
    }

    /**
     * Same steps as the default builder, using the _small resources and building the title paint
     * first.
     */
    private static ArticleReaderInfo getSmallArticleReaderInfo(Context context) {
        ArticleReaderInfo articleReaderInfo = new ArticleReaderInfo();
        articleReaderInfo.setFontSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.fontSize_small)));
        articleReaderInfo.setImgHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.imgHeight_small)));
        articleReaderInfo.setImgWidth(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.imgWidth_small)));
        articleReaderInfo.setLetterSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.letterSize_small)));
        articleReaderInfo.setLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.lineHeight_small)));
        articleReaderInfo.setPaddingBottom(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingBottom_small)));
        articleReaderInfo.setPaddingRight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingRight_small)));
        articleReaderInfo.setPaddingTop(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingTop_small)));
        articleReaderInfo.setPaddinngLeft(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.paddingLeft_small)));
        articleReaderInfo.setSectionSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.sectionSpacing_small)));
        articleReaderInfo.setLetterSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.letterSpacing_small)));
        articleReaderInfo.setTitleSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleSize_small)));
        articleReaderInfo.setTitleLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleLineHeight_small)));
        articleReaderInfo.setTitleMarginTop(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleMarginTop_small)));
        articleReaderInfo.setTitleMarginBottom(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.titleMarginBottom_small)));
        articleReaderInfo.setNameLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.nameHeight_small)));
        articleReaderInfo.setTimeLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.timeHeight_small)));
        articleReaderInfo.setHeaderImageHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.headerImageHeight_small)));
        articleReaderInfo.setQuoteFontSize(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteSize_small)));
        articleReaderInfo.setQuoteLineHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteLine_small)));
        articleReaderInfo.setQuoteSpacing(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteSpace_small)));
        articleReaderInfo.setQuoteMarginLeft(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.quoteMarginLeft_small)));
        articleReaderInfo.setDescriptionHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.descriptionHeight_small)));
        articleReaderInfo.setHrHeight(DensityUtil.toPixel(context, context.getResources().getDimension(R.dimen.hrHeight_small)));
        articleReaderInfo.setTitlePaint();
        articleReaderInfo.setTextPaint();
        articleReaderInfo.setBTextPaint();
        return articleReaderInfo;
    }

    /**
     * On API 21 and above, the text size is raised by the letter spacing and the sample glyph is
     * scaled back to that raised width, so each square glyph advances fontSize + letterSpacing
     * pixels. For example, 16 + 2 = 18; if the glyph measures 19.8 at size 18, the scale is about
     * 0.909. Older devices get a plain fontSize-wide glyph, and the stored letterSpacing is set to
     * 0, so later getLetterSpacing calls return 0 on those devices.
     */
    private void setTextPaint() {
        pPaint = new TextPaint();
        pPaint.setTextAlign(Paint.Align.LEFT);
        if (Build.VERSION.SDK_INT >= 21) {
            pPaint.setTextSize(this.getFontSize() + this.getLetterSpacing());
            pPaint.setTextScaleX((this.getFontSize() + this.getLetterSpacing()) * 1.0f / pPaint.measureText("测", 0, 1));
        } else {
            pPaint.setTextSize(this.getFontSize());
            pPaint.setTextScaleX(this.getFontSize() * 1.0f / pPaint.measureText("测", 0, 1));
            this.setLetterSpacing(0);
        }
    }

    /**
     * Uses the quote font size. On API 21 and above, quote spacing is applied natively in em
     * units, for example 2 px at 16 px gives 0.125; the glyph is then scaled to quoteFontSize
     * width. Older devices get no letter spacing, but, unlike setTextPaint, the quoteSpacing field
     * is left unchanged.
     */
    private void setBTextPaint() {
        bPaint = new TextPaint();
        bPaint.setTextAlign(Paint.Align.LEFT);
        if (Build.VERSION.SDK_INT >= 21) {
            bPaint.setTextSize(this.getQuoteFontSize());
            bPaint.setLetterSpacing(this.getQuoteSpacing() * 1.0f / this.getQuoteFontSize());
            bPaint.setTextScaleX(this.getQuoteFontSize() * 1.0f / bPaint.measureText("测", 0, 1));
        } else {
            bPaint.setTextSize(this.getQuoteFontSize());
            bPaint.setTextScaleX(this.getQuoteFontSize() * 1.0f / bPaint.measureText("测", 0, 1));
        }
    }

    public TextPaint getpPaint() {
        return pPaint;
    }

    public TextPaint getbPaint() {
        return bPaint;
    }

    public TextPaint getTitlePaint() {
        return titlePaint;
    }

    /**
     * Replaces the title paint as given; it is not rebuilt from titleSize or letterSpacing.
     */
    public void setTitlePaint(TextPaint titlePaint) {
        this.titlePaint = titlePaint;
    }
}
