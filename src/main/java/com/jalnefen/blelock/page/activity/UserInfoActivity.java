/*
 * Shows the signed-in user's nickname, phone and avatar, and lets the user change the avatar or
 * nickname, reset the password, open the privacy policy page or log out. Changing the avatar is a
 * chain of steps: a tap, a permission request, an action sheet choosing camera or album, the
 * system crop screen, then an upload. Each screen that returns lands in onActivityResult, which
 * starts the next step by request code, while takePhotoPath and imagePath carry file locations
 * between steps. Avatar and nickname edits both copy the cached UserData, change one field and go
 * through saveUserData, which on success stores the result, refreshes the views and posts a change
 * event.
 */
package com.jalnefen.blelock.page.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.jalnefen.base_util.utils.CameraAlbumsUtil;
import com.jalnefen.base_util.utils.Constants;
import com.jalnefen.base_util.utils.DensityUtil;
import com.jalnefen.base_util.utils.DeviceTools;
import com.jalnefen.base_util.utils.DialogUtil;
import com.jalnefen.base_util.utils.ToastUtil;
import com.jalnefen.base_util.utils.net.retrofit.RetrofitClient;
import com.jalnefen.base_util.utils.net.retrofit.SimpleSubscriber;
import com.jalnefen.base_util.utils.permissions.PermissionHelper;
import com.jalnefen.base_util.widget.view.MultiFunctionEditText;
import com.jalnefen.blelock.R;
import com.jalnefen.blelock.bean.UserData;
import com.jalnefen.blelock.util.GlideUtil;
import com.jalnefen.blelock.util.UserController;
import com.jalnefen.blelock.util.net.retrofit.RetrofitFactory;

import java.io.File;

import org.simple.eventbus.EventBus;

public class UserInfoActivity extends BaseSMCActivity {

    @BindView(R.id.iv_avatar)
    protected ImageView avatarIv;
    @BindView(R.id.tv_account)
    protected TextView phoneTv;
    @BindView(R.id.tv_nickname)
    protected TextView nickNameTv;

    /**
     * Cached profile read from UserController. When it is null the views stay unfilled and the
     * avatar, nickname and password actions return at once. It is replaced after each successful
     * save.
     */
    private UserData userData;
    /**
     * File the camera is told to write its full-size photo to. Set when camera is chosen, read
     * when the camera returns, and deleted after the crop result.
     */
    private String takePhotoPath = "";
    /**
     * Target file for the cropped image. For an album pick it is set at selection time; for a
     * camera capture it is set only after the photo comes back.
     */
    private String imagePath = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initData() {
        super.initData();
        // permissionInterface is already assigned by its field initializer at this point.
        // onRequestPermissionsResult relies on the helper being non-null once the screen is set
        // up.
        permissionHelper = new PermissionHelper(permissionInterface);
        userData = UserController.getUserData();
        putUserInfo();
    }

    private void putUserInfo() {
        if (userData != null) {
            nickNameTv.setText(userData.getNickName());
            phoneTv.setText(userData.getPhone());
            // The avatar is kept in the profile as a Base64 string, so it is decoded to a Bitmap
            // before GlideUtil draws it as a circle. The default icon resource is passed alongside
            // it.
            GlideUtil.loadCircleBitmap(getActivityForNotNull(), avatarIv, Constants.base64ToBitmap(userData.getHeadBasesf()), R.mipmap.icon_avatar_default);
        }
    }

    private void showCameraAlbumsDialog() {
        String[] arr = {getString(R.string.camera), getString(R.string.album)};
        DialogUtil.showActionSheetDialog(getActivityForNotNull(), getString(R.string.please_select), arr, new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of arr: 0 is camera and 1 is album. Any other
                // position is ignored.
                if (position == 0) {
                    // The name is "avatar " plus the current time in milliseconds plus ".jpg", so
                    // each capture gets a distinct file in the avatar photo directory.
                    takePhotoPath = DeviceTools.getPhotoDirectory(getActivityForNotNull(), "avatar") + File.separator + "avatar " + System.currentTimeMillis() + ".jpg";
                    CameraAlbumsUtil.openSysCamera(getActivityForNotNull(), takePhotoPath);
                } else if (position == 1) {
                    // The crop target is chosen here because the ALBUM_RESULT_CODE branch uses
                    // imagePath exactly as it is left.
                    imagePath = DeviceTools.getPhotoDirectory(getActivityForNotNull(), "avatar") + File.separator + "avatar " + System.currentTimeMillis() + ".jpg";
                    CameraAlbumsUtil.openSysAlbum(getActivityForNotNull());
                }
            }
        });
    }

    /* *********************************************权限、系统相冊/相机************************************************************ */

    private PermissionHelper permissionHelper;
    /**
     * Marks the avatar permission request. getPermissionsRequestCode and the success callback both
     * compare against it.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 1000;
    /**
     * Set just before permissions are requested and handed to the helper through
     * getPermissionsRequestCode. It is also passed along when the user is sent to the settings
     * page.
     */
    private int requestCode;
    private PermissionHelper.PermissionInterface permissionInterface = new PermissionHelper.PermissionInterface() {
        @Override
        public int getPermissionsRequestCode() {
            return requestCode;
        }

        @Override
        public void requestPermissionsSuccess() {
            // Only the avatar request opens the camera/album sheet; success for any other code
            // does nothing.
            if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
                showCameraAlbumsDialog();
            }
        }

        @Override
        public void requestPermissionsFail() {
            // When permission is refused, the confirm button opens this app's system settings page
            // so the permissions can be granted by hand. Cancel only closes the dialog.
            DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(), getString(R.string.hint), getString(R.string.camera_file_permission_request_fail), getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(getActivityForNotNull());
                        }
                    }, getString(R.string.sure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(getActivityForNotNull());
                            DeviceTools.goToAppDetailSetting(getActivityForNotNull(), requestCode);
                        }
                    });
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's grant results to the helper, which reports back through
        // permissionInterface.
        permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on requestCode alone; each of the three codes is one stage of the avatar
        // flow.
        switch (requestCode) {
            case Constants.CAMERA_RESULT_CODE:
                //拍照返回后进入截图
                File file = new File(takePhotoPath);
                // Cropping is skipped when no photo file was written or the file is empty.
                if (file.exists() && file.length() > 0) {
                    Uri contentUri = CameraAlbumsUtil.getImageContentUri(getActivityForNotNull(), file, false);
                    // The crop needs a content URI; without one the flow stops here.
                    if (contentUri == null) {
                        return;
                    }
                    // A fresh crop target is chosen so the crop output is a separate file from the
                    // camera photo it reads.
                    imagePath = DeviceTools.getPhotoDirectory(getActivityForNotNull(), "avatar") + File.separator + "avatar " + System.currentTimeMillis() + ".jpg";
                    // The crop is asked for 600 by 600, plus two 75dp sizes converted to this
                    // device's pixels.
                    CameraAlbumsUtil.cropPic(getActivityForNotNull(), contentUri, 600, 600, DensityUtil.dip2px(getActivityForNotNull(), 75), DensityUtil.dip2px(getActivityForNotNull(), 75), false, imagePath);
                }
                break;

            case Constants.ALBUM_RESULT_CODE:
                // A null Intent means nothing was picked, so no crop is started.
                if (data == null) {
                    return;
                }
                // The picked image's URI is cropped into the imagePath chosen when album was
                // selected.
                CameraAlbumsUtil.cropPic(getActivityForNotNull(), data.getData(), 600, 600, DensityUtil.dip2px(getActivityForNotNull(), 75), DensityUtil.dip2px(getActivityForNotNull(), 75), false, imagePath);
                break;

            case Constants.CROP_RESULT_CODE:
                //截图返回后上传头像，并删除临时文件
                Bitmap bitmap = CameraAlbumsUtil.parseCropData(data, false, getActivityForNotNull(), imagePath);
                File cropFile = new File(imagePath);
                // Uploads only when a Bitmap was produced and the crop file exists and is
                // non-empty; otherwise the incomplete crop file is removed.
                if (bitmap != null && cropFile.exists() && cropFile.length() > 0) {
                    uploadImg(bitmap);
                } else {
                    cropFile.delete();
                }
                // The camera photo is removed whether or not the upload starts. After an album
                // pick this path may be empty, and an empty path names no existing file, so the
                // exists check keeps the delete from running.
                File photoFile = new File(takePhotoPath);
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                break;
        }
    }

    private void uploadImg(Bitmap bitmap) {
        // The loading dialog is closed by either of saveUserData's callbacks.
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        String base64 = Constants.bitmapToBase64(bitmap);
        // Edits a copy so the cached profile keeps its old avatar until the server accepts the
        // change.
        UserData userData = new UserData(this.userData);
        userData.setHeadBasesf(base64);
        saveUserData(userData);
    }

    private void saveUserData(final UserData userData) {
        // Sends the edited profile to the user API's save call on the schedulers transformer.
        // onSuccess ignores the returned data and stores the object that was sent.
        RetrofitFactory.getUserApi(getActivityForNotNull()).saveUserData(userData).compose(RetrofitClient.<UserData>schedulersTransformer()).subscribe(new SimpleSubscriber<UserData>() {
            @Override
            public void onSuccess(UserData data) {
                DialogUtil.dismissLoadingDialog();
                // Phone and token are taken from the cached profile, not from the server response.
                userData.setPhone(UserInfoActivity.this.userData.getPhone());
                userData.setCorelinkToken(UserInfoActivity.this.userData.getCorelinkToken());
                UserController.save(userData); //需将phone及corelinkToken一并保存
                // Reloads from UserController so the screen shows exactly what was stored.
                UserInfoActivity.this.userData = UserController.getUserData();
                putUserInfo();
                // Notifies EventBus subscribers registered for this tag; the payload is an empty
                // string.
                EventBus.getDefault().post("", "ON_USER_DATA_CHANGE");
            }

            @Override
            public void onFail(int code, String msg) {
                DialogUtil.dismissLoadingDialog();
                // On failure the cached profile and the views are left as they were.
                ToastUtil.show(getActivityForNotNull(), getString(R.string.request_fail));
            }
        });
    }

    @OnClick({R.id.ll_avatar, R.id.btn_logout, R.id.ll_nickname, R.id.ll_bind_phone, R.id.ll_password, R.id.ll_privacy_policy})
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_avatar:
                if (userData == null) {
                    return;
                }
                // Set before the request so the helper and its callbacks can tell which request
                // this is.
                requestCode = REQUEST_CAMERA_PERMISSIONS;
                // Camera for the capture, and storage write for the photo and crop files.
                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                permissionHelper.requestPermissions(this, permissions);
                break;

            case R.id.ll_nickname:
                if (userData == null) {
                    return;
                }
                DialogUtil.showWeuiEditTextDialog(getActivityForNotNull(), getString(R.string.please_input_nickname), userData.getNickName(), getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(getActivityForNotNull());
                            }
                        }, getString(R.string.sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm listener receives the dialog's edit field as its
                                // view, so the cast reads the entered text.
                                String nickName = ((MultiFunctionEditText) v).getText();
                                // An empty or unchanged name keeps the dialog open with a toast.
                                // Only a new name closes it and starts the save.
                                if (TextUtils.isEmpty(nickName)) {
                                    ToastUtil.show(getActivityForNotNull(), getString(R.string.nickname_empty));
                                } else if (nickName.equals(userData.getNickName())) {
                                    ToastUtil.show(getActivityForNotNull(), getString(R.string.nickname_not_change));
                                } else {
                                    DialogUtil.dismissDialog(getActivityForNotNull());
                                    DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
                                    UserData userData = new UserData(UserInfoActivity.this.userData);
                                    userData.setNickName(nickName);
                                    saveUserData(userData);
                                }
                            }
                        });
                break;

            case R.id.ll_password:
                if (userData == null) {
                    return;
                }
                // The reset screen is given the phone number from the cached profile.
                startActivity(ResetPasswordActivity.initIntent(getActivityForNotNull(), userData.getPhone()));
                break;

            case R.id.btn_logout:
                // Logout does not need cached user data, unlike the other actions.
                DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(), getString(R.string.please_check), getString(R.string.sure_to_logout), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(getActivityForNotNull());
                    }
                }, getString(R.string.sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(getActivityForNotNull());
                                // Clears the stored user and posts ON_LOGOUT, then opens login and
                                // finishes this screen so Back does not return to it.
                                UserController.logout();
                                EventBus.getDefault().post("", "ON_LOGOUT");
                                startActivity(LoginActivity.class);
                                finish();
                            }
                        });
                break;

            case R.id.ll_privacy_policy:
                // Opens the policy page in the web view screen, with a localized title.
                startActivity(BaseWebViewActivity.initIntent(getActivityForNotNull(), "https://cloud.example/files/privacy_policy.html", getString(R.string.privacy_policy_user_agreement)));

        }
    }
}
