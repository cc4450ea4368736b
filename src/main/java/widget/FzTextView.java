package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import utils.FontUtil;

/**
 * TextView in the FangZheng face the app loads at start (FontUtil.fzFace); the default face
 * until it is loaded.
 */
public class FzTextView extends TextView {

    public FzTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (FontUtil.fzFace != null) {
            setTypeface(FontUtil.fzFace);
        }
    }
}
