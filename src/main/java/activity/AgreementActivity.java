/*
 * Shows a user agreement read from the asset file UseAgreement.txt in a TextView, with a back
 * control that closes the screen. onCreate runs findViews, setAction and init in that order,
 * because the later steps use the views found first. init reads the asset as UTF-8, line by line,
 * and sets the whole text at once.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.garlalor.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import utils.ClickUtil;
import utils.MeizuUtil;

/**
 * 用户协议.
 */
public class AgreementActivity extends StartActivity {

    /**
     * The back.
     */
    private View back;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        findViews();
        setAction();
        init();
    }

    /* (non-Javadoc)
     * @see activity.BaseActivity#findViews()
     */
    @Override
    public void findViews() {
        back = findViewById(R.id.iv_back);
        textView = (TextView) findViewById(R.id.tv_agreement_content);
    }

    /* (non-Javadoc)
     * @see activity.BaseActivity#setAction()
     */
    @Override
    public void setAction() {
        ClickUtil.finishActivity(back, this);
        if (MeizuUtil.hasSmartBar) {
            back.setVisibility(View.INVISIBLE);
        }

    }

    /* (non-Javadoc)
     * @see activity.BaseActivity#init()
     */
    @Override
    public void init() {
        // The stream is declared outside the try block so that the finally block can close it even
        // when reading fails.
        InputStream is = null;
        try {
            is = getAssets().open("UseAgreement.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(is, "utf-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuffer sb = new StringBuffer("");
            String line;
            // readLine drops line endings and a "\n" is appended after each line, so "a\r\nb"
            // becomes "a\nb\n" with a trailing newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            textView.setText(sb);
        } catch (Exception e ) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
