// Stand-in for uCrop, used because uCrop is not served by any reachable registry.
// There is no crop screen: ImageCropperActivity centre-crops the image to the ratio and size and returns at once.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImageCropper {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT = "unnamed.crop.input";
    static final String EXTRA_OUTPUT = "unnamed.crop.output";
    static final String EXTRA_RATIO_X = "unnamed.crop.ratioX";
    static final String EXTRA_RATIO_Y = "unnamed.crop.ratioY";
    static final String EXTRA_MAX_W = "unnamed.crop.maxW";
    static final String EXTRA_MAX_H = "unnamed.crop.maxH";
    static final String EXTRA_ERROR = "unnamed.crop.error";

    private final Intent intent = new Intent();

    private ImageCropper(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x);
        intent.putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public ImageCropper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_W, width);
        intent.putExtra(EXTRA_MAX_H, height);
        return this;
    }

    public ImageCropper withOptions(Options options) {
        // uCrop copies the options into the crop intent; this stub drops them.
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, ImageCropperActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Throwable getError(Intent result) {
        return result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** Look and gesture settings of the crop screen; the stand-in has no screen, so they change nothing. */
    public static class Options {
        public void setAllowedGestures(int scale, int rotate, int all) {}
        public void setToolbarTitle(String title) {}
        public void setCropGridStrokeWidth(int width) {}
        public void setMaxScaleMultiplier(float multiplier) {}
        public void setShowCropGrid(boolean show) {}
        public void setCircleDimmedLayer(boolean circle) {}
        public void setShowCropFrame(boolean show) {}
        public void setToolbarWidgetColor(int color) {}
        public void setDimmedLayerColor(int color) {}
        public void setToolbarColor(int color) {}
        public void setStatusBarColor(int color) {}
        public void setCropGridColor(int color) {}
        public void setCropFrameColor(int color) {}
    }
}
