/*
 * Lets the stored user edit their profile and avatar, then sends the changes to the server.
 * onCreate builds one labelled EditText row per profile field from the stored User, and keeps the
 * EditTexts in a list in the same order as the rows. Tapping the avatar offers the camera or the
 * gallery. Either result goes through a system crop step, and the cropped bitmap is kept in bm and
 * written to a private JPEG file. Save collects the fields into a new User and runs Loader, which
 * uploads the JPEG first when bm is set, then updates the profile and closes the screen on
 * success.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.User;
import com.nostra13.universalimageloader.AsyncImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UserEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * camera, gallery and crop results apart.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 0;
    private static final int SELECT_PHOTO_REQUEST_CODE = 1;
    private static final int CUT_PHOTO_REQUEST_CODE = 2;
    /**
     * Folder on external storage where the camera writes its full-size photo; it is created on
     * demand before capture.
     */
    private static final String TEMP_TAKE_PHOTO_FILE_PATH = Environment
                .getExternalStorageDirectory()+"/fanya/";
    /**
     * Name of the cropped avatar JPEG in the app's private files directory, written after cropping
     * and read back for upload.
     */
    private static final String TMP_FILE = "tmp.jpg";
    private LinearLayout userInfoLinearLayout;
    private AsyncImageView imageView;
    private TextView nameTextView;
    /**
     * Holds the value fields in the order loadSuccess adds them, so index 0 is school through
     * index 8 is description; onClick reads them by these indexes.
     */
    private List<EditText> editTextList = new ArrayList<EditText>();
    /**
     * Profile as last stored; save copies name, userid and imageurl from it because those have no
     * edit field.
     */
    private User localUser;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit_activity);
        findViewById(R.id.save).setOnClickListener(this);
        imageView = (AsyncImageView) findViewById(R.id.icon);
        imageView.setOnClickListener(this);
        nameTextView = (TextView) findViewById(R.id.title);
        userInfoLinearLayout=(LinearLayout) findViewById(R.id.user_info);
        loadSuccess();
    }

    private void loadSuccess() {
        // The lines that follow dereference this User, so a user must already be stored when the
        // screen opens.
        localUser  = MoocConfig.getUser(this);
        imageView.setImageUrl(localUser.imageurl);
        nameTextView.setText(localUser.name + "，" +localUser.title);
        // Rows and list are cleared together so a repeated call leaves no stale rows and keeps the
        // indexes that onClick relies on.
        userInfoLinearLayout.removeAllViews();
        editTextList.clear();
        // The leading spaces pad the two-character labels to line up with the four-character ones.
        userInfoLinearLayout.addView(getInfoView("        学校：", localUser.school));
        userInfoLinearLayout.addView(getInfoView("担任职务：", localUser.duty));
        userInfoLinearLayout.addView(getInfoView("        院系：", localUser.department));
        userInfoLinearLayout.addView(getInfoView("        微博：", localUser.weibo));
        userInfoLinearLayout.addView(getInfoView("个人网址：", localUser.website));
        userInfoLinearLayout.addView(getInfoView("        班级：", localUser.clazz));
        userInfoLinearLayout.addView(getInfoView("        学号：", localUser.studentID));
        userInfoLinearLayout.addView(getInfoView("荣誉奖励：", localUser.award));
        userInfoLinearLayout.addView(getInfoView("个人简介：", localUser.description));
    }
    
    /**
     * Inflates one label/value row, registers its EditText in editTextList and returns the row to
     * be added; the call order therefore fixes each field's index.
     */
    private View getInfoView(String key,String value) {
        View view=LayoutInflater.from(this).inflate(R.layout.user_edit_info, null);
        TextView keyTextView=(TextView) view.findViewById(R.id.user_key);
        keyTextView.setText(key);
        EditText valueTextView=(EditText) view.findViewById(R.id.user_value);
        valueTextView.setText(value);
        editTextList.add(valueTextView);
        return view;
    }
    
    @Override
    public void onClick(View v) {
        // A fresh User is built, so localUser is not changed here; values are trimmed, and an
        // emptied field is sent as an empty string.
        if(v.getId()==R.id.save){
            User user=new User();
            user.name=localUser.name;
            user.userid=localUser.userid;
            user.imageurl=localUser.imageurl;
            user.school=editTextList.get(0).getText().toString().trim();
            user.duty=editTextList.get(1).getText().toString().trim();
            user.department=editTextList.get(2).getText().toString().trim();
            user.weibo=editTextList.get(3).getText().toString().trim();
            user.website=editTextList.get(4).getText().toString().trim();
            user.clazz=editTextList.get(5).getText().toString().trim();
            user.studentID=editTextList.get(6).getText().toString().trim();
            user.award=editTextList.get(7).getText().toString().trim();
            user.description=editTextList.get(8).getText().toString().trim();
            // Does nothing while a previous save is still running.
            load(user);
        }else if (v.getId() == R.id.icon) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Item positions map to which: 0 camera, 1 gallery, 2 cancel, which matches neither
            // branch and only closes the dialog.
            builder.setItems(new String[] { "拍照", "从手机相册选择", "取消" }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
                        File myImageDir = new File(TEMP_TAKE_PHOTO_FILE_PATH);
                        if (!myImageDir.exists()) {
                            // If the folder cannot be created, capture is abandoned with a toast
                            // because the camera would have nowhere to write.
                            if (!myImageDir.mkdirs()) {
                                Toast.makeText(UserEditActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();
                                return;
                            }else {
                                LogUtils.d("Create the path:" + TEMP_TAKE_PHOTO_FILE_PATH);
                            }
                        }
                        File imagFile = new File(myImageDir, "temp.jpg");  
                        // Kept in a field because the camera delivers the photo through this file,
                        // not the result Intent; onActivityResult reads it back.
                        tmpuri = Uri.fromFile(imagFile);  
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
                        startActivityForResult(captureIntent, TAKE_PHOTO_REQUEST_CODE);  
                    }else if (which == 1) {
                        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        innerIntent.setType("image/*");
                        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
                        startActivityForResult(wrapperIntent, SELECT_PHOTO_REQUEST_CODE);
                    }
                }
            });
            builder.show();
        }
    }
    
    private Uri tmpuri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, leaving the current avatar and bm as they were.
        if (resultCode == RESULT_OK) { 
            if (requestCode == SELECT_PHOTO_REQUEST_CODE || requestCode == TAKE_PHOTO_REQUEST_CODE) {//选择照片/拍照
                Uri uri=null; 
                if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
                    uri = data.getData();  
                }else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {  
                    uri=tmpuri;
                }  
                // Both sources feed the same crop step: a 1:1 frame scaled to 132 by 132 pixels,
                // with return-data asking for the bitmap in the result extras under "data".
                if(uri!=null){
                    Intent intent = new Intent("com.android.camera.action.CROP");  
                    intent.setDataAndType(uri, "image/*");  
                    intent.putExtra("crop", "true");  
                    intent.putExtra("aspectX", 1);// 裁剪框比例  
                    intent.putExtra("aspectY", 1);  
                    intent.putExtra("outputX", 132);// 输出图片大小  
                    intent.putExtra("outputY", 132);  
                    intent.putExtra("return-data", true);  
                    startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);  
                } 
            }else if (requestCode == CUT_PHOTO_REQUEST_CODE) {//切图 
                if(data==null){
                    return;
                }
                bm = data.getParcelableExtra("data");  
                // Drops the remote URL before showing the cropped bitmap locally.
                imageView.setImageUrl(null);
                imageView.setImageBitmap(bm);
                try {
                    // Saves the crop at JPEG quality 75 to the file Loader uploads; a write
                    // failure is only logged, and bm stays set.
                    File f = getFileStreamPath(TMP_FILE);
                    OutputStream os = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.JPEG, 75, os);
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
     private Loader loader;

    /**
     * Starts a save only when no Loader exists or the current one is not running; onPostExecute
     * nulls the field, so the next save gets a new Loader.
     */
    private void load(User user){
        if (loader == null || !loader.isRunning()){
            if (loader == null)loader = new Loader();
            loader.execute(user);
        }
    }
    
    /**
     * Cropped avatar; non-null means a new photo is uploaded before the profile update.
     */
    private Bitmap bm;
  
    private ProgressDialog progressDialog;
    
    /**
     * Runs the save off the UI thread. The input is the edited User, and the result is whether the
     * server accepted it, or null when no attempt was made.
     */
    private class Loader extends AsyncLoader<User, Void, Boolean> {

        @Override
        protected Boolean doInBackground(User... params) {
            Boolean result;
            try {
                User user=params[0];
                // The avatar upload comes first so the returned URL goes into the same profile
                // update; an empty URL ends the save with false.
                if(bm!=null){
                    String urlString=Api.userUploadPhoto(getFileStreamPath(TMP_FILE));
                    if(TextUtils.isEmpty(urlString)){
                        return false;
                    }
                    user.imageurl=urlString;
                }
                result = Api.userUpdate(user);
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
                result = false;
            }
            return result;
        }

        @Override
        protected boolean onPreExecute() {
            boolean result = false;
            if (isFinishing()) {
                LogUtils.d("isFinishing()");
            } else if (isRunning()) {
                LogUtils.d("isRunning");
            } else if (!NetworkUtils.isNetworkAvailable(UserEditActivity.this)) {
                LogUtils.d("无网络");
                onPostExecute(null);
            } else {
                if (progressDialog == null) {
                    progressDialog=new ProgressDialog(UserEditActivity.this);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                progressDialog.show();
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loader = null;
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            // Null and false both count as failure; success closes the screen.
            if (result != null && result) {
                LogUtils.d("成功：");
                finish();
            } else {
                LogUtils.d("失败");
                if (isFinishing()) {
                    LogUtils.d("isFinishing()");
                } else {
                    // The message blames the data when the network is up and the connection when
                    // it is down.
                    Toast.makeText(UserEditActivity.this,
                            NetworkUtils.isNetworkAvailable(UserEditActivity.this) ? getString(R.string.error_data) : getString(R.string.error_network),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
