/*
 * Reuses the login layout as a full-screen parallax gallery. It hides the shimmer, login item and
 * jump views, and shows a back control that closes the screen. Scrolling the fourth scroll view
 * drives the other three to scaled offsets, so the layers move at different speeds.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.orange.garlalor.R;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.orange.maichong.widget.TouchScrollView;

public class ViewPaperActivity extends BaseActivity {

    private TouchScrollView scrollView1,scrollView2,scrollView3,scrollView4;
    private ShimmerFrameLayout mShimmerViewContainer;
    private View loginItemView,jumpView,back;
    int[] a = new int[2];
    private ImageView vpBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen must be set on the window before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        findViews();
        setAction();
        init();
    }

    @Override
    public void findViews() {
        scrollView1 = (TouchScrollView) findViewById(R.id.sv_1);
        scrollView2 = (TouchScrollView) findViewById(R.id.sv_2);
        scrollView3 = (TouchScrollView) findViewById(R.id.sv_3);
        scrollView4 = (TouchScrollView) findViewById(R.id.sv_4);
        mShimmerViewContainer = (ShimmerFrameLayout)findViewById(R.id.shimmer_view_container);
        loginItemView = findViewById(R.id.item_login);
        jumpView = findViewById(R.id.iv_jump);
        vpBack = (ImageView) findViewById(R.id.vp_back);
        back = findViewById(R.id.back);
    }

    @Override
    public void setAction() {

    }

    @Override
    public void init() {
        // These parts of the shared login layout have no role on this screen.
        mShimmerViewContainer.setVisibility(View.GONE);
        loginItemView.setVisibility(View.GONE);
        vpBack.setImageResource(R.mipmap.fanhui);
        scrollView4.setListener(new TouchScrollView.ScrollListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                // Each layer scrolls a bit further than the one below it. At t = 100 the views sit
                // at 130, 120 and 110, which gives the parallax depth.
                scrollView1.scrollTo(0, (int) (t * 1.3));
                scrollView2.scrollTo(0, (int) (t * 1.2));
                scrollView3.scrollTo(0, (int) (t * 1.1));
            }
        });
        back.setVisibility(View.VISIBLE);
        jumpView.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
