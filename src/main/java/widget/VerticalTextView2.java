/*
 * Draws a TextView's text as a vertical column, one character per line. Digits, ASCII letters and
 * the listed punctuation are drawn along a downward path, which turns them sideways, while all
 * other characters are drawn upright. onMeasure caches each character's bounds in text_bounds and
 * sets the width and height fields. onDraw reads that cache and those fields, so it depends on a
 * measure pass over the current text. The width is the widest character (its glyph height when
 * drawn sideways) plus horizontal padding, and the height is one line height per character plus
 * vertical padding.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerticalTextView2 extends TextView {

    private String content;

    /**
     * One Rect per character; index i matches character i of the text.
     */
    List<Rect> text_bounds = new ArrayList<Rect>();//用来存储文字信息的集合
    int width = 0;
    int height = 0;


    public VerticalTextView2(Context context) {
        super(context);
    }

    public VerticalTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(Build.VERSION.SDK_INT > 14 && Build.VERSION.SDK_INT<17)
        {
            this .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The fields are reset because onMeasure can run several times per layout.
        height = 0;
        width = 0;
        text_bounds.clear();
        content = getText().toString();
        for (int i = 0; i < content.length(); i++) {
            String c = getText().toString().substring(i, i + 1);
            Rect rect = new Rect();
            // Measures the single character with the current paint, so the text size must be set
            // before measuring.
            getPaint().getTextBounds(c, 0, 1, rect);
            text_bounds.add(rect);
            int w;
            // Sideways characters take up their glyph height across the view, so measureWidth2
            // uses the height instead of the width.
            if (isChinese(c)) {
                w = measureWidth(widthMeasureSpec,i);
            } else {
                w = measureWidth2(widthMeasureSpec,i);
            }
            // In EXACTLY mode every character returns the spec size, so the width is simply that
            // size.
            if (w > this.width) this.width = w;
        }
        // For example, 5 characters, line height 20 and padding 4 top and bottom give a height of
        // 108.
        this.height = getLineHeight()*(content.length())+getPaddingTop() + getPaddingBottom();
        //必须要调用
        setMeasuredDimension( this.width, this.height);
    }


    private int measureWidth(int measureSpec,int i) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result =   text_bounds.get(i).width() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (result);
    }

    /**
     * Same rules as measureWidth, but uses the glyph height because these characters are drawn
     * sideways.
     */
    private int measureWidth2(int measureSpec,int i) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result =   text_bounds.get(i).height() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (result);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Each glyph's y is centered on the full view height, so shifting up by (height -
        // lineHeight)/2 puts the first character inside the first line. Later characters step down
        // through the translate calls below.
        canvas.translate(0, -(height - getLineHeight()) / 2);

        this.getPaint().setColor(getCurrentTextColor());

        //画出文本
        int count = text_bounds.size();
        for (int i = 0; i < count; i++) {
            Path path = new Path();
            String c = getText().toString().substring(i, i + 1);

            int x0,x1,y0,y1;

            if (!isChinese(c)) {//字母和数字

                // The path runs downward along the glyph's width, which draws the character turned
                // sideways; x centers its height across the view.
                x0 = ((getWidth()-text_bounds.get(i).height())>>1);
                y0 = ((getHeight()-text_bounds.get(i).width())>>1);
                x1 = ((getWidth()-text_bounds.get(i).height())>>1);
                y1 = ((getHeight()+text_bounds.get(i).width())>>1);


               // Shifts left by a third of the spare width. Descender letters reduce the shift by
               // a quarter of the glyph height, and other shifts under 10px are dropped.
               int b = (this.width-text_bounds.get(i).height())/3 ;

                if (needMoveX(c)){
                    b = b - text_bounds.get(i).height()/4;
                }else if(b < 10){
                    b = 0;
                }


                path.moveTo(x0 - b,y0);
                path.lineTo(x1 - b,y1);
                canvas.drawTextOnPath(getText().toString().substring(i, i + 1), path, 0,0 , getPaint());
               // This works out to getTextSize, so sideways characters advance by the text size
               // rather than the full line height.
               canvas.translate(0, getLineHeight() - (getLineHeight()-getTextSize()));
            } else {   //中文
                       // A horizontal path at the vertical center, spanning the glyph width, draws
                       // the character upright.
                       x0 = ((getWidth()-text_bounds.get(i).width())>>1);
                       y0 = ((getHeight()+text_bounds.get(i).height())>>1);
                       x1 = ((getWidth()+text_bounds.get(i).width())>>1);
                       y1 = ((getHeight()+text_bounds.get(i).height())>>1);
                int b = (this.width-text_bounds.get(i).width())/3 ;


                path.moveTo(x0 - b,y0);
                path.lineTo(x1 - b,y1);
                canvas.drawTextOnPath(getText().toString().substring(i, i + 1), path, 0,0 , getPaint());
                canvas.translate(0, getLineHeight());
            }
        }

        canvas.restore();
    }
    
    
    

    /**判断是否是中文
     * @param str
     * @return true:中文  false:非中文
     */
    private boolean isChinese(String str) {
    	// Matches one character at a time: digits, ASCII letters, the listed brackets and
    	// punctuation, whitespace and the ellipsis count as non-Chinese. Everything else,
    	// including other symbols, returns true.
    	String regEx = "[0-9]||[a-zA-Z]||/||-||\\[||\\]||【||】||\\{||\\}||《||》||<||>||~||\\(||\\)||（||）||\\s||…";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat =pat.matcher(str);
		
		return !mat.matches();
	}
    
  /*************************************
   * 是否需要左移
   * 主要是这几个字：g q j p y f
   * */
  private boolean needMoveX(String c){
  	// True only for the single lowercase letters f, g, j, p, q and y.
  	String regEx = "f||g||j||p||q||y";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat =pat.matcher(c);
		
		return (mat.matches());
  }
}
