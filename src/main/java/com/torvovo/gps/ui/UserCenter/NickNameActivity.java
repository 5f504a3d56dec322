/*
 * Lets the user edit a nickname and, on their own profile, pick a new avatar from the gallery or
 * camera, crop it square and preview it rounded before submitting. The avatar flow is a chain of
 * activity results. The picker dialog starts the gallery (request 1), or the camera (request 2)
 * once permissions are granted (request 100). The camera writes to a fixed temp file. Either
 * result goes to startCrop, and the crop result is decoded into the avatar button, which sets
 * avatarChanged. On submit, the button's drawable is turned back into PNG bytes, so the shown
 * preview is what gets uploaded. Both network paths close the loading dialog. On success they post
 * "eb_load_user_info" on EventBus and finish; on failure they toast the error and stay open.
 */
package com.torvovo.gps.ui.UserCenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.torvovo.gps.R;
import com.torvovo.gps.base.BaseActivity;
import com.torvovo.gps.model.MessageEvent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsUtil;
import unnamed.BitmapUtils;
import unnamed.DialogUtil;
import org.greenrobot.eventbus.EventBus;
import unnamed.HttpClient;
import unnamed.HttpUtils;
import unnamed.ImageCropper;
import com.bumptech.glide.Glide;
import androidx.core.app.ActivityCompat;
import unnamed.PermissionHelper;
import unnamed.ResponseCallback;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Screen for setting the nickname and, for one's own profile only, the avatar. That is when the
 * "cid" extra is "-1"; that user submits a multipart form, and everyone else posts only the
 * nickname.
 */
public class NickNameActivity extends BaseActivity {

    /**
     * Doubles as the avatar preview: the submit handler converts its current drawable to PNG
     * bytes, so what is shown is what is uploaded.
     */
    private ImageButton avatarButton;
    private EditText nickNameEdit;
    /**
     * Set by takePhoto or rebuilt in onCreate on recreation; the camera result branch crops from
     * this URI rather than from the returned intent, because the camera was told to write to
     * EXTRA_OUTPUT.
     */
    private Uri takePhotoUri;
    private File takePhotoFile;

    /**
     * Crop output location, assigned to the same path under the app's external pictures /temp/
     * directory in both places it is set, which is what lets onCreate rebuild it after recreation.
     */
    private File cropFile;
    private Uri cropUri;

    private final static String takePhotoFileName = "photo_temp.jpg";
    private final static String cropFileName = "photo_temp_crop.jpg";
    private Button submitButton;
    /**
     * Requested as a group before the camera starts, but onRequestPermissionsResult only inspects
     * the first grant result, so CAMERA being first in this array matters.
     */
    private static final String[] requiredPermissions =
            new String[]{
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.ACCESS_WIFI_STATE,
                    android.Manifest.permission.INTERNET,
            };
    /**
     * Becomes true only after a crop has been decoded and shown; the submit handler attaches the
     * icon part only while it is true.
     */
    private boolean avatarChanged = false;
    private boolean isSelf = false;

    /**
     * Only logs when the temp files exist; nothing is deleted here. The crop result (69) and crop
     * error (96) paths call this, so cropFile must have been set by startCrop, or by onCreate on
     * recreation, or the first check throws.
     */
    private void deleteTempPhotos() {
        if (cropFile.exists()) {
            Log.e("NickNameActivity","删除截图");
        }

        if (takePhotoFile != null && takePhotoFile.exists()) {
            Log.e("NickNameActivity","删除相机拍照照片");
        }
    }

    /**
     * Returns null when the stream cannot be opened or read, since the IOException is caught and
     * printed, and also when BitmapFactory cannot decode the data; callers have to cope with null.
     */
    private Bitmap loadBitmapFromUri(Uri uri) {
        try (InputStream in = this.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null throwable falls back to the generic unknown-error string with a short toast; a real
     * error shows its own message for longer.
     */
    private void showCropError(Throwable throwable) {
        if (throwable != null) {
            Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.crop_error_unknow), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the only place nickNameEdit is looked up, so it must run before the submit button
     * can be used. An empty nickname leaves whatever text the layout defines in the field.
     */
    private void bindUserInfo(String avatarUrl, String nickName){
        if(TextUtils.isEmpty(avatarUrl)){
            avatarButton.setImageResource(R.drawable.icon_default_user_nor_new);
        }else{
            Glide.with(this).load(avatarUrl).into(avatarButton);
        }
        nickNameEdit = findViewById(R.id.et_nickname);
        if(!TextUtils.isEmpty(nickName)){
            nickNameEdit.setText(nickName);
        }
    }

    /**
     * The headers map stays empty and goes with the parts to HttpClient.uploadAvatar;
     * progressDialog is replaced by a fresh loading dialog on each call.
     */
    private void postAvatarFormData(Context context, String nickName, List<HttpUtils.FormPart> parts) throws UnsupportedEncodingException {
        Map<String, String> headers = new HashMap<>();
        progressDialog = DialogUtil.showLoading(this, getString(R.string.request_alert));
        HttpClient.uploadAvatar(context, headers, parts, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int responseCode, String responseMessage) {
                DialogUtil.dismiss(progressDialog);
                Log.e("postFormDataAvatar:", responseMessage);
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                finish();
            }

            @Override
            public void handleResponseFail(int responseCode, String errorMsg, String errorResponse) {
                DialogUtil.dismiss(progressDialog);
                Log.e("postFormDataAvatar:",errorResponse);
                // On failure the screen stays open with the edited values, so the user can submit
                // again.
                Toast.makeText(NickNameActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Other users only change the name. frid is the "cid" extra passed in by the caller.
     */
    private void postNickname(String frid, String nickName) {
        progressDialog = DialogUtil.showLoading(this, getString(R.string.request_alert));
        final String url = "https://service.example/api/v1/center/nickname";
        Map<String, String> params = new HashMap<>();
        params.put("frid", frid);
        params.put("name", nickName);
        HttpClient.postForm(this, url, params, new ResponseCallback() {
            @Override
            public void handleResponseSuccess(int responseCode, String responseMessage) {
                DialogUtil.dismiss(progressDialog);
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                finish();
            }

            @Override
            public void handleResponseFail(int responseCode, String errorMsg, String errorResponse) {
                DialogUtil.dismiss(progressDialog);
                Toast.makeText(NickNameActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Item 0 opens the gallery under request code 1. Item 1 asks for all requiredPermissions with
     * request code 100 when lacksPermissions reports true; otherwise it calls takePhoto directly.
     * After the request, onRequestPermissionsResult resumes with takePhoto.
     */
    private void showAvatarPickerDialog() {//头像修改弹窗
        AlertDialog.Builder builer = new AlertDialog.Builder(this);

        builer.setIcon(R.mipmap.banner);
        builer.setTitle(R.string.alert_select_avatar_methon);
        final String[] items = {
                getString(R.string.alert_photo_album),
                getString(R.string.alert_camera)
        };
        builer.setCancelable(true);
        builer.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // ACTION_PICK over external images; the chosen image's URI comes back in
                    // data.getData() under request code 1.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                } else if (which == 1) {
                    PermissionHelper permissionHelper = new PermissionHelper(NickNameActivity.this);
                    if (permissionHelper.lacksPermissions(requiredPermissions)) {
                        ActivityCompat.requestPermissions(NickNameActivity.this, requiredPermissions, 100);
                    } else {
                        takePhoto();
                    }
                    dialog.dismiss();
                }
            }
        });
        builer.create().show();
    }

    /**
     * Saves nothing beyond the default state, so the file and URI fields are lost on recreation
     * and onCreate rebuilds them from the fixed paths.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the image at data to the cropper with a square aspect ratio and writes the result to
     * cropFile; the result returns under ImageCropper.REQUEST_CROP. Both callers pass 200 for
     * width and height, which go to withMaxResultSize.
     */
    private void startCrop(Uri data, int width, int height) {
        ImageCropper.Options options = new ImageCropper.Options();

        // Assigns cropFile inside the condition and creates its parent temp directory when it does
        // not exist yet.
        if(!(cropFile=new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/temp/"+cropFileName)).getParentFile().exists()){
            cropFile.getParentFile().mkdirs();
        }

        // Kept in a field because the crop result branch reads the image back from this URI.
        cropUri = Uri.fromFile(cropFile);
        ImageCropper uCrop = ImageCropper.of(data,cropUri);
        // A 1:1 ratio keeps the crop square, so the rounding in onActivityResult yields a circle
        // rather than an oval.
        uCrop.withAspectRatio(1.0f, 1.0f);
        uCrop.withMaxResultSize(width,height);

        //设置裁剪图片可操作的手势
        options.setAllowedGestures(3,0,3);
        //设置标题
        options.setToolbarTitle(getString(R.string.crop_image));
        options.setCropGridStrokeWidth(2);

        options.setMaxScaleMultiplier(10.0f);
        options.setShowCropGrid(false);
        options.setCircleDimmedLayer(true);
        options.setShowCropFrame(false);
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCropGridColor(Color.parseColor("#ffffff"));
        options.setCropFrameColor(Color.parseColor("#ffffff"));
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Points the camera at a fixed temp file so the photo lands there. The result arrives under
     * request code 2 and is cropped from takePhotoUri.
     */
    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/temp/"+takePhotoFileName);
        if(!takePhotoFile.getParentFile().exists()){
            takePhotoFile.getParentFile().mkdirs();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePhotoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".fileprovider", takePhotoFile);
        }else{
            takePhotoUri = Uri.fromFile(takePhotoFile);
        }
        Log.e("NickNameActivity", "takePhoto3: "+takePhotoUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);

        // The grant flags let the camera app write to the content URI it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 2);
    }

    /**
     * Dispatches on request code. Codes 1 and 2 feed startCrop, REQUEST_CROP decodes the crop into
     * the preview, and 96 reports a crop error. Non-OK results do nothing except in the camera
     * branch, which toasts, and in the 96 branch, which still calls deleteTempPhotos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finish only schedules closing, so the switch below still runs for this result.
        if (100 == requestCode && 1 == resultCode) {
            finish();
        }
        switch (requestCode) {
            case ImageCropper.REQUEST_CROP:
                // 裁剪完成
                if (resultCode == RESULT_OK) {
                    try {
                        if (cropUri != null) {
                            // Cleared first, so a failed decode leaves no stale avatar marked for
                            // upload; a null bitmap makes getWidth throw into the catch below.
                            avatarChanged = false;
                            Bitmap bitmap = loadBitmapFromUri(cropUri);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            roundedDrawable.getPaint().setAntiAlias(true);
                            // A radius of max(width, height) is larger than half of either side,
                            // so the corners meet and the square crop is drawn as a circle; for a
                            // 200x200 crop the radius is 200 against a half-side of 100.
                            roundedDrawable.setCornerRadius(Math.max(width,height));
                            Bitmap bitmapRounded = BitmapUtils.drawableToBitmap(roundedDrawable);
                            Bitmap bitmapRoundedCorner = BitmapUtils.roundCorners(bitmapRounded, 45);
                            avatarButton.setImageBitmap(bitmapRoundedCorner);
                            avatarChanged = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sits after the catch, so it runs whether decoding succeeded or not.
                    deleteTempPhotos();
                }
                break;
            case 96:
                // 裁剪出错
                if(resultCode == RESULT_OK ){
                    showCropError(ImageCropper.getError(data));
                }
                deleteTempPhotos();
                break;
            case 1:
                // 相册
                if (resultCode == RESULT_OK) {
                    // The picked image's content URI goes straight to the cropper with a 200 by
                    // 200 size limit.
                    startCrop(data.getData(), 200, 200);
                }
                break;
            case 2:
                // 相机
                if (resultCode == RESULT_OK) {
                    // takePhotoUri is null only if takePhoto never ran in this instance and the
                    // photo file did not exist when onCreate restored state.
                    if (takePhotoUri != null) {
                        Log.e("NickNameActivity", "onActivityResult: " + takePhotoUri.toString());
                        startCrop(takePhotoUri, 200,200);
                    } else {
                        Log.e("NickNameActivity", "onActivityResult: imageUri_take为null");
                        Toast.makeText(getBaseContext(), getString(R.string.crop_error_no_image), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Log.e("NickNameActivity", "onActivityResult:resultCode不是ok=" + resultCode);
                    Toast.makeText(getBaseContext(), getString(R.string.crop_error_no_image)+"err", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Requires the launching intent to carry extras with a "cid" string, because bundle.getString
     * and cid.equals below run without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        // On recreation the field values are gone. The camera photo path is fixed, so its URI is
        // rebuilt whenever the file already exists. The crop path is fixed too, so a crop that
        // finishes after recreation is still read.
        if (savedInstanceState != null) {
            cropFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/temp/"+cropFileName);
            cropUri = Uri.fromFile(cropFile);
            if(!(takePhotoFile=new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/temp/"+takePhotoFileName)).getParentFile().exists()){
                takePhotoFile.getParentFile().mkdirs();
            }
            if(takePhotoFile.exists()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePhotoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".fileprovider", takePhotoFile);
                }else{
                    takePhotoUri = Uri.fromFile(takePhotoFile);
                }
                Log.e("imageUri_take: ","恢复imageUri_take");
            }else{
                Log.e("imageUri_take: ","file_take不存在");
            }
        }
        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatarButton = findViewById(R.id.btn_avatar);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String cid = bundle.getString("cid");
        // Only the exact string "-1" counts as self; any other cid is sent as frid to
        // postNickname.
        isSelf = cid.equals("-1") ? true : false;
        String iconUrl = bundle.getString("iconUrl");
        String nickName = bundle.getString("nickName");
        // Only self can change the avatar; for everyone else the avatar button has no click
        // handler.
        if(isSelf){
            avatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAvatarPickerDialog();
                }
            });
        }
        final Context appContext = getApplicationContext();
        bindUserInfo(iconUrl, nickName);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventObject(NickNameActivity.this, "ad_nick_name", AnalyticsUtil.getEventParams("ad_nick_name"));
                // The text is sent exactly as typed; an empty nickname is not rejected here.
                String nickName = nickNameEdit.getText().toString();
                try {
                    if(isSelf){
                        List<HttpUtils.FormPart> parts = new ArrayList<>();
                        // Without a new avatar the form holds only the nickname part.
                        if(avatarChanged){
                            // The rounded preview drawable is converted back to a bitmap and
                            // PNG-encoded; PNG, unlike JPEG, can keep transparency outside the
                            // rounded shape.
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(avatarButton.getDrawable());
                            byte[] bytes = new BitmapUtils().toBytes(bitmap, Bitmap.CompressFormat.PNG);
                            parts.add(new HttpUtils.FormPart("image/png", "icon", "icon.png", bytes));
                        }
                        // The nickname part is the UTF-8 bytes with an empty filename;
                        // getBytes("utf-8") declares UnsupportedEncodingException, which the catch
                        // below handles.
                        parts.add(new HttpUtils.FormPart("text/plain", "nickname", "", nickName.getBytes("utf-8")));
                        postAvatarFormData(appContext, nickName, parts);
                    }else{
                        postNickname(cid, nickName);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only request 100 with the first result granted starts the camera; the other requested
     * permissions may still have been denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (100 == requestCode && grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
