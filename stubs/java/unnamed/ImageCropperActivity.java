// Part of the uCrop stand-in (see ImageCropper): crops in onCreate, sets the result and closes.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class ImageCropperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        try {
            crop(in.<Uri>getParcelableExtra(ImageCropper.EXTRA_INPUT), output,
                    in.getFloatExtra(ImageCropper.EXTRA_RATIO_X, 0), in.getFloatExtra(ImageCropper.EXTRA_RATIO_Y, 0),
                    in.getIntExtra(ImageCropper.EXTRA_MAX_W, 0), in.getIntExtra(ImageCropper.EXTRA_MAX_H, 0));
            // uCrop's result also carries the crop's aspect ratio, size and offsets; this stub's
            // result holds only the output Uri.
            setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(ImageCropper.RESULT_ERROR, new Intent().putExtra(ImageCropper.EXTRA_ERROR, e));
        }
        finish();
    }

    private void crop(Uri input, Uri output, float ratioX, float ratioY, int maxW, int maxH) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(input, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IllegalArgumentException("Cannot read image " + input);
        }
        // Decode at a reduced size while the image stays at least twice the wanted size.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (maxW > 0 && maxH > 0 && opts.outWidth / (opts.inSampleSize * 2) >= maxW * 2
                && opts.outHeight / (opts.inSampleSize * 2) >= maxH * 2) {
            opts.inSampleSize *= 2;
        }
        // uCrop turns the image by its EXIF orientation, but this stub uses the pixels as stored.
        Bitmap src = decode(input, opts);
        if (src == null) {
            throw new IllegalArgumentException("Cannot decode image " + input);
        }
        int w = src.getWidth(), h = src.getHeight();
        int cw = w, ch = h;
        if (ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) {
                cw = Math.max(1, Math.round(h * ratioX / ratioY));
            } else {
                ch = Math.max(1, Math.round(w * ratioY / ratioX));
            }
        }
        Bitmap out = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        float scale = 1f;
        if (maxW > 0 && maxH > 0) {
            scale = Math.min(1f, Math.min(maxW / (float) cw, maxH / (float) ch));
        }
        if (scale < 1f) {
            out = Bitmap.createScaledBitmap(out, Math.max(1, Math.round(cw * scale)), Math.max(1, Math.round(ch * scale)), true);
        }
        OutputStream os = getContentResolver().openOutputStream(output);
        try {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            os.close();
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws Exception {
        InputStream is = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            is.close();
        }
    }
}
