/*
 * Loads images into views through Fresco for SimpleDraweeView and through Universal Image Loader
 * for plain ImageView; init configures Universal Image Loader once for the app. It also maps
 * article category tags and recording amplitudes to mipmap icons. It resolves album picks to file
 * paths, copying the image into FileUtil's image folder when needed. It holds the shared images
 * list that JsReceiver fills from page callbacks. init must run before setImageM, and
 * FileUtil.init before getPath falls back to copying.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.maichong.bean.Theme;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.orange.garlalor.R;

import db.ThemeDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUtil {
    /**
     * Each constant carries a fixed int code, which getIntValue returns.
     */
    public enum ImageType {
        OTHER(0),
        AVATAR(1),
        BACKGROUND(2);

        int type;

        ImageType(int type) {
            this.type = type;
        }

        public int getIntValue() {
            return type;
        }
    }

    private static DisplayImageOptions options;

    public static DisplayImageOptions getOption() {
        // A new options object is built and stored on every call. Images are cached in memory and
        // on disk, scaled to the exact view size and decoded as RGB_565 (two bytes per pixel, no
        // alpha). default_image is shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(
                        R.mipmap.default_image)
                .showImageForEmptyUri(R.mipmap.default_image)
                .showImageOnFail(R.mipmap.default_image)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
        return options;
    }

    public static void init(Application mcApplaction) {
        // The disk cache is limited to 100 files and 50 MB and uses MD5 file names. LIFO
        // processing loads the most recently requested image first, and
        // denyCacheImageMultipleSizesInMemory keeps one decoded size per URI in memory. Loader
        // threads run one step below normal priority.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                mcApplaction)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileCount(100).diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }


    public static void setImage(SimpleDraweeView draweeView, String url) {
        if (url == null) {
            url = "";
        }

        // Appends the view's current size as imageView2 query parameters: url x with a 200 by 100
        // view becomes x?imageView2/1/w/200/h/100. Before layout, getWidth and getHeight are 0,
        // giving /w/0/h/0, and a null url becomes an empty base.
        Uri uri = Uri.parse(url + "?imageView2/1/w/" + draweeView.getWidth()
                +"/h/"+
                draweeView.getHeight());
        draweeView.setImageURI(uri);
    }
    /**
     * Like setImage, but the URL is passed through without size parameters.
     */
    public static void setImageDefault(SimpleDraweeView draweeView, String url) {
        if (url == null) {
            url = "";
        }

        Uri uri = Uri.parse(url);
        draweeView.setImageURI(uri);
    }
    /*
    *显示大图的图片
    * */
    public static void setImageM(ImageView draweeView, String u) {
        String url = u;
        if (u == null) {
            url = "";
        }

        ImageLoader.getInstance().displayImage(url,draweeView,getOption());
    }

    public static void setImageById(SimpleDraweeView draweeView, int id) {

        int resId = id;
        Uri uri = Uri.parse("drawable://" + resId);
        draweeView.setImageURI(uri);
    }
    public static void setImage3(SimpleDraweeView draweeView, String url) {
        // Only URLs ending in "gif" get a controller with autoplay, so the animation starts once
        // it loads. Every other URL, including null, goes to setImage.
        if (url!=null&&url.endsWith("gif")){
            Uri uri = Uri.parse(url + "?imageView2/1/w/" + draweeView.getWidth()
                    +"/h/"+
                    draweeView.getHeight());
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build();
            draweeView.setController(draweeController);
        }else {
            setImage(draweeView,url);
        }
    }

    /**
     * A shared mutable list that JsReceiver clears and refills when the page reports all its
     * images. Readers see whatever the last callback left.
     */
    public static List<String> images = new ArrayList<String>();

    public static void setMainArticleLabel(int tag,ImageView image,TextView textView,Activity context){
        // Both theme branches map each tag to the same icon and label, in CATEGORY_ICONS' order
        // for tags 0 to 8. Any other tag gets the qing icon with tag 4's label "人情冷暖".
        if (ThemeDao.getTheme(context).equals(Theme.DARK)){
            switch (tag) {
                case 0:
                    image.setImageResource(R.mipmap.qing);
                    textView.setText("男女内参");
                    break;
                case 1:
                    image.setImageResource(R.mipmap.xia);
                    textView.setText("笑书神侠");
                    break;
                case 2:
                    image.setImageResource(R.mipmap.huan);
                    textView.setText("幻想空间");
                    break;
                case 3:
                    image.setImageResource(R.mipmap.jing);
                    textView.setText("惊声尖叫");
                    break;
                case 4:
                    image.setImageResource(R.mipmap.nuan);
                    textView.setText("人情冷暖");
                    break;
                case 5:
                    image.setImageResource(R.mipmap.qingchun);
                    textView.setText("初恋未满");
                    break;
                case 6:
                    image.setImageResource(R.mipmap.qingxiaoshuo);
                    textView.setText("轻小说");
                    break;
                case 7:
                    image.setImageResource(R.mipmap.wan);
                    textView.setText("Go轻松");
                    break;
                case 8:
                    image.setImageResource(R.mipmap.zhenshi);
                    textView.setText("真实故事");
                    break;
                default:
                    image.setImageResource(R.mipmap.qing);
                    textView.setText("人情冷暖");
                    break;
            }
        }else {
            switch (tag) {
                case 0:
                    image.setImageResource(R.mipmap.qing);
                    textView.setText("男女内参");
                    break;
                case 1:
                    image.setImageResource(R.mipmap.xia);
                    textView.setText("笑书神侠");
                    break;
                case 2:
                    image.setImageResource(R.mipmap.huan);
                    textView.setText("幻想空间");
                    break;
                case 3:
                    image.setImageResource(R.mipmap.jing);
                    textView.setText("惊声尖叫");
                    break;
                case 4:
                    image.setImageResource(R.mipmap.nuan);
                    textView.setText("人情冷暖");
                    break;
                case 5:
                    image.setImageResource(R.mipmap.qingchun);
                    textView.setText("初恋未满");
                    break;
                case 6:
                    image.setImageResource(R.mipmap.qingxiaoshuo);
                    textView.setText("轻小说");
                    break;
                case 7:
                    image.setImageResource(R.mipmap.wan);
                    textView.setText("Go轻松");
                    break;
                case 8:
                    image.setImageResource(R.mipmap.zhenshi);
                    textView.setText("真实故事");
                    break;
                default:
                    image.setImageResource(R.mipmap.qing);
                    textView.setText("人情冷暖");
                    break;
            }
        }

    }

    /**
     * The file path of an image picked from the album. A file uri gives its path; a content uri
     * gives the media store's file when it names one, else its bytes are copied to the image
     * folder and that copy's path is returned. null when the image cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Asks the media store for the DATA column. The path is used only if it is non-null and
        // the file exists, and a failing query falls through to the copy below instead of
        // returning.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The copy is named by the uri string's hashCode through getImgPath, which also creates
        // the folder and an empty file. Picking the same uri again therefore overwrites the same
        // copy.
        String copy = FileUtil.getImgPath(uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plays an animated image held in res/raw, looping as the image says.
     */
    public static void playRawAnimation(SimpleDraweeView draweeView, int rawId) {
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("res:///" + rawId))
                .setAutoPlayAnimations(true)
                .build());
    }

    private static final int[] AMPLITUDE_ICONS = {R.mipmap.record_sound1, R.mipmap.record_sound2,
            R.mipmap.record_sound3, R.mipmap.record_sound4, R.mipmap.record_sound5};

    /**
     * The recording level icon for MediaRecorder's max amplitude (0 to 32767), in five steps.
     */
    public static int amplitudeIcon(int amplitude) {
        // Integer division maps 0..32767 to 0..4. For example, 20000 * 5 / 32768 = 3 gives
        // record_sound4, and 32767 gives 4, which is record_sound5. The clamp keeps negative or
        // larger values on the first or last icon.
        int level = amplitude * AMPLITUDE_ICONS.length / 32768;
        return AMPLITUDE_ICONS[Math.max(0, Math.min(level, AMPLITUDE_ICONS.length - 1))];
    }

    private static final int[] CATEGORY_ICONS = {R.mipmap.qing, R.mipmap.xia, R.mipmap.huan,
            R.mipmap.jing, R.mipmap.nuan, R.mipmap.qingchun, R.mipmap.qingxiaoshuo, R.mipmap.wan,
            R.mipmap.zhenshi};

    /**
     * The icon of an article category tag "0" to "8", in setMainArticleLabel's order. Any other
     * tag gets the qing icon, as there.
     */
    public static int getCategoryImage(String category) {
        try {
            // A non-number or null throws NumberFormatException, and an index past 8 throws
            // ArrayIndexOutOfBoundsException; both are caught. So "3" gives jing, while "9" or "x"
            // gives qing.
            return CATEGORY_ICONS[Integer.parseInt(category)];
        } catch (Exception e) {
            return R.mipmap.qing;
        }
    }
}
