/*
 * Robolectric tests of the Weibo share page, opened as the share helper opens it. The long image
 * comes from the static ArticleLongShareActivity.shareBitmap, and the words come from the helper's
 * call. Sending without a stored Weibo account posts nothing and gives no toast. With a token
 * saved through BindDao the post is attempted, fails with a toast, and the page stays open. The
 * post fails the same way once the image is removed. A null image makes the page refuse to post
 * until the image is loaded.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.orange.garlalor.R;
import com.orange.maichong.Harness;
import com.orange.maichong.pages.articlelongsharepage.ArticleLongShareActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import db.BindDao;
import utils.ShareUtil;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareActivityTest {

    /** The Weibo page as the share helper opens it, with the long image the share page made. */
    private static WeiboShareActivity open(Bitmap image) {
        // The page reads the image from this static field, so it must be set before the share
        // starts; open(null) leaves it null.
        ArticleLongShareActivity.shareBitmap = image;
        // A plain Activity starts the share, so the intent it records can be read back from its
        // shadow.
        Activity share = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtil.shareWeibo(share, null, "我在读 雨夜");
        // Harness.open checks that the intent the helper started reaches WeiboShareActivity
        // through the manifest.
        return Harness.open(shadowOf(share).getNextStartedActivity(), WeiboShareActivity.class);
    }

    @Test
    public void theWordsAndImageArePostedOnlyWithAWeiboAccountAndWeiboCannotBeReached() {
        // Any non-null bitmap serves as a loaded image; here it is 20 by 40.
        WeiboShareActivity page = open(Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888));
        assertEquals("我在读 雨夜", ((EditText) page.findViewById(R.id.et_weibo_share)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_weibo_share).getVisibility());

        // no Weibo account: nothing is posted
        page.findViewById(R.id.tv_right).performClick();
        Harness.await(() -> true);
        // Without an account the send shows no toast and leaves the page open.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(page.isFinishing());

        // a Weibo account kept from binding: the post goes to Weibo, which the stand-in cannot reach
        BindDao.saveSina(page, new Oauth2AccessToken());
        page.findViewById(R.id.tv_right).performClick();
        // With the saved token the post is attempted and fails, which the page reports with this
        // toast while staying open.
        Harness.await(() -> "微博分享失败".equals(Harness.toast()));
        assertFalse(page.isFinishing());

        // without the image only the words go
        page.findViewById(R.id.iv_image_delete).performClick();
        // Deleting the image hides the preview, so the next post carries only the words.
        assertEquals(View.GONE, page.findViewById(R.id.iv_weibo_share).getVisibility());
        // Without the reset, the await below would be satisfied at once by the earlier failure
        // toast.
        ShadowToast.reset();
        page.findViewById(R.id.tv_right).performClick();
        Harness.await(() -> "微博分享失败".equals(Harness.toast()));
    }

    @Test
    public void anImageNotLoadedYetHoldsThePost() {
        WeiboShareActivity page = open(null);
        page.findViewById(R.id.tv_right).performClick();
        // This refusal is checked without waiting, so the toast is shown within the click itself.
        assertEquals("图片没有加载完成，请稍后", ShadowToast.getTextOfLatestToast());
    }
}
