package activity;

import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's WebView draws its page into a Picture (capturePicture); Robolectric's WebView has no
 * page and answers null. This one answers a picture of the size the WebView is given by its
 * parent (Robolectric's WebView measures itself 0 by 0), a page that fills the view.
 */
@Implements(WebView.class)
public class ShadowCapturingWebView extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    @Implementation
    protected Picture capturePicture() {
        Picture picture = new Picture();
        View parent = (View) realWebView.getParent();
        picture.beginRecording(Math.max(1, parent.getWidth()), Math.max(1, parent.getHeight()));
        picture.endRecording();
        return picture;
    }
}
