/*
 * Shows the text of an asset file on a screen with a back control. onCreate binds the views, then
 * wires the back action, then fills the text, because the later steps use the bound views.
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

public class HideActivity extends StartActivity {

    private TextView textView;
    private View back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        back = findViewById(R.id.iv_back);
        textView = (TextView) findViewById(R.id.tv_agreement_content);
    }

    @Override
    public void setAction() {
        ClickUtil.finishActivity(back, this);
        // When MeizuUtil.hasSmartBar is set, the back view is made invisible but keeps its layout
        // space.
        if (MeizuUtil.hasSmartBar) {
            back.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
        // Reads the asset as UTF-8, one line at a time. readLine drops line endings, so a newline
        // is added after each line. Any failure is only printed, and the text view is left as it
        // was.
        try (InputStream is = getAssets().open("ProtectionPolicy.txt");
             InputStreamReader inputStreamReader = new InputStreamReader(is, "utf-8");
             BufferedReader reader = new BufferedReader(inputStreamReader)) {
            StringBuffer sb = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            textView.setText(sb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
