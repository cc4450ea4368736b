/*
 * Lets the user pick rejection reasons and submit them. Tapping a reason row toggles it in the
 * reason list and updates its check icon and colour. Tapping the ll_reject row clears every picked
 * reason, disables the text box and highlights only itself. On tv_sure the picked reasons, plus
 * the typed text when ll_reject is not active, are joined with " ; " and passed to the object
 * built in initListener from the int "url" extra. onCreate must bind the layout before initData
 * and initListener, because both read from binding.
 */
package com.orange.maichong.pages.rejectpage;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.R;
import com.orange.maichong.base.BaseActivity;
import com.orange.maichong.databinding.ActivityRejectBinding;
import com.orange.maichong.util.StringUtils;
import com.orange.maichong.util.ToolbarUtils;

import java.util.ArrayList;
import java.util.List;

public class RejectActivity extends BaseActivity implements View.OnClickListener {
    private ActivityRejectBinding binding;
    private RejectContract.RejectContractView pre;
    /**
     * Texts of the reason rows that are currently checked, in tap order; it is cleared whenever
     * ll_reject is chosen.
     */
    private List<String> reason;
    private int url;
    /**
     * True while the ll_reject row is the active choice; a tap on any other row sets it back to
     * false.
     */
    private boolean isOther = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_reject);
        binding.setClick(this);
        initData();
        initListener();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        ToolbarUtils.setup(binding.toolbar, this);
    }

    @Override
    public void initListener() {
        reason = new ArrayList<>();
        // Defaults to 0 when the intent carries no "url" extra.
        url = getIntent().getIntExtra("url", 0);
        pre = new RejectPresenterImpl(this, url);

    }


    /**
     * Visual state for the ll_reject choice: checks its icon and colours its text, and unchecks
     * all five fixed reason rows so the screen matches the cleared reason list.
     */
    private void classNormalOther() {
        binding.ivReject.setImageResource(R.mipmap.select_checked);
        binding.ivReason1.setImageResource(R.mipmap.select_normal);
        binding.ivReason2.setImageResource(R.mipmap.select_normal);
        binding.ivReason3.setImageResource(R.mipmap.select_normal);
        binding.ivReason4.setImageResource(R.mipmap.select_normal);
        binding.ivReason5.setImageResource(R.mipmap.select_normal);
        binding.tvReject.setTextColor(getResources().getColor(R.color.color_column));
        binding.tvReason1.setTextColor(getResources().getColor(R.color.select_gray));
        binding.tvReason2.setTextColor(getResources().getColor(R.color.select_gray));
        binding.tvReason3.setTextColor(getResources().getColor(R.color.select_gray));
        binding.tvReason4.setTextColor(getResources().getColor(R.color.select_gray));
        binding.tvReason5.setTextColor(getResources().getColor(R.color.select_gray));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sure:
                // A copy, so the typed text is never stored in reason, and a second tap on tv_sure
                // starts again from the checked rows only. Example: checking rows "A" then "B" and
                // typing "C" gives picks A, B, C in that order.
                List<String> picks = new ArrayList<>(reason);
                if (!TextUtils.isEmpty(binding.etReason.getText().toString()) && !isOther) {
                    picks.add(binding.etReason.getText().toString());
                }
                pre.isDissure(StringUtils.join(picks, " ; "));
                break;
            case R.id.ll_reject:
                isOther = true;
                reason.clear();
                binding.etReason.setEnabled(false);
                classNormalOther();
                break;
            default:
                isOther = false;
                binding.etReason.setEnabled(true);
                binding.ivReject.setImageResource(R.mipmap.select_normal);
                binding.tvReject.setTextColor(getResources().getColor(R.color.select_gray));
                // Any other clicked view is treated as a reason row: a ViewGroup whose first child
                // is the check icon and whose second child is the label; any other shape makes
                // these casts throw ClassCastException.
                ImageView img = (ImageView) ((ViewGroup) view).getChildAt(0);
                TextView mag = (TextView) ((ViewGroup) view).getChildAt(1);
                String strin = mag.getText().toString();
                // The label text doubles as the key. A tap on a checked row removes it, a tap on
                // an unchecked row appends it, and rows with an empty label are ignored.
                if (!TextUtils.isEmpty(strin) && reason.contains(strin)) {
                    img.setImageResource(R.mipmap.select_normal);
                    mag.setTextColor(getResources().getColor(R.color.select_gray));
                    reason.remove(strin);
                } else {
                    if (!TextUtils.isEmpty(strin)) {
                        img.setImageResource(R.mipmap.select_checked);
                        mag.setTextColor(getResources().getColor(R.color.color_column));
                        reason.add(strin);
                    }
                }
                break;
        }
    }
}
