/*
 * Non-cancelable dialog that offers an app update, downloads the APK through DGApkManager, shows
 * its progress in a RoundProgressBar, and then installs it. downLoadType is a small state machine
 * behind the single control button. UPDATE and RETRY start a download, and INSTALL launches the
 * installer. The download listener callbacks are posted to a main-looper Handler, where they move
 * that state and swap the button and the progress bar. A finished download's path and version are
 * saved in shared preferences so needDownLoad can later tell whether a fresh download is needed.
 * Callers must set the coin, URL, name, version and force flag before show(), because onCreate
 * reads them.
 */
package com.melteno.update;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melteno.support.DGApkManager;
import com.melteno.support.DGDownloadInfo;
import com.melteno.support.DGDownloadManagerEx;

import java.io.File;

public class UpDateDialog extends Dialog {

    private Context context;
    private String updateUrl;
    private String appName;
    private String coin;
    public View mDialogView;
    private TextView tvCoin;
    private TextView tvControl;
    private RoundProgressBar roundProcess;
    private TextView tvCoinContent;
    private DGApkManager apkManager;
    private TextView tvTitle;
    private String updateVersion;
    private boolean forceUpdate;
    private ImageView ivClose;
    private boolean isDownLoadSuccess;
    private int downLoadId = 0;
    private String fileName;
    private String mApkPath;
    private boolean isNeedDownLoad = true;
    private DownLoadType downLoadType = DownLoadType.UPDATE;
    /**
     * One dialog is shared per context; getInstance replaces it when the context differs, and
     * onDetachedFromWindow clears it.
     */
    private static UpDateDialog mInstance;

    private Handler mHandler;
    /**
     * The same preferences file name that UpdateManager uses, so both read and write the same
     * store.
     */
    private static final  String PREFS_NAME = "com.melteno.support.UserPrefs";

    public Handler getHandler() {
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static synchronized UpDateDialog getInstance(Context context) {
        // Contexts are compared by reference, so a different Activity always gets a fresh dialog.
        if(mInstance == null || mInstance.context != context) {
            mInstance = new UpDateDialog(context);
        }
        return mInstance;
    }

    public UpDateDialog(Context context) {
        this(context, 0);
        // The context is assigned only after the delegated constructor returns.
        this.context = context;
    }

    public UpDateDialog(Context context, int themeResId) {
        // The update_dialog style is always used, whatever themeResId is passed.
        super(context, R.style.update_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Back presses and outside touches cannot close the dialog, so the close icon is the only
        // way out, and it is hidden when the update is forced.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().setDimAmount(0f);
        //设置对话框的WIDTH HEIGHT
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;     // dialog_view:match_parent
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;    // dialog_view:wrap_content
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        // The views must be bound here before the click listeners are attached and before the
        // download listener touches them.
        initView();
        setOnclickListener();
        upDateApk();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The identity check keeps a newer dialog, created for another context, from being cleared
        // by an older one that detaches later.
        if (mInstance == this) mInstance = null;
    }

    private void upDateApk() {

        DGDownloadManagerEx.setSmallIcon(R.mipmap.app_icon);
        apkManager = DGApkManager.getInstance(context);
        apkManager.setListener(new DGApkManager.Listener() {
            /* Status Listener */
            @Override
            public void onDownloadCompleted(final int id, final DGDownloadInfo downloadInfo) {
                try {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isNeedDownLoad = true;
                            apkManager.getDownloader().removeHandler();
                            String downloadPath = apkManager.getDownloadPath(fileName);
                            if (downloadPath == null) {
                                isDownLoadSuccess = false;
                                if (tvControl != null){
                                    tvControl.setText(R.string.retry);
                                    downLoadType = DownLoadType.RETRY;
                                }
                            } else {
                                if (tvControl != null && roundProcess != null){
                                    isDownLoadSuccess = true;
                                    roundProcess.setProgress(100);
                                    tvControl.setText(R.string.install);
                                    downLoadType = DownLoadType.INSTALL;
                                }
                                // The path is stored with updateVersion so needDownLoad can later
                                // match the file to the version being offered.
                                saveDownLoadPath(context, downloadPath, updateVersion);
                            }

                            if (tvControl != null && roundProcess != null){
                                tvControl.setVisibility(View.VISIBLE);
                                roundProcess.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void onDownloadFailed(int id, DGDownloadInfo downloadInfo) {
                try {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isNeedDownLoad = true;
                            isDownLoadSuccess = false;
                            apkManager.getDownloader().removeHandler();
                            if (tvControl != null && roundProcess != null){
                                tvControl.setText(R.string.retry);
                                downLoadType = DownLoadType.RETRY;
                                tvControl.setVisibility(View.VISIBLE);
                                roundProcess.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void onDownloadProgress(final int id, final DGDownloadInfo info, final int bytesWritten, final int totalSize) {
                try {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // fileName and downLoadId are kept for the close button's
                            // cancelDownload, for getDownloadPath on completion, and for
                            // installApk by id.
                            if (info != null) fileName = info.getFileName();
                            downLoadId = id;
                            // A non-positive total would divide by zero, so the update is skipped.
                            if (totalSize <= 0 || roundProcess == null)
                                return;
                            // Float math avoids int overflow of bytesWritten*100 on large files,
                            // e.g. 512000 of 2048000 bytes gives 25.
                            roundProcess.setProgress((int) (bytesWritten * 100f / totalSize));
                        }
                    });
                } catch (Exception e) {

                }

            }
        });

    }

    private void setOnclickListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A download that has already completed is left in place; otherwise the one named
                // by the last progress callback is cancelled.
                if (!isDownLoadSuccess) {
                    apkManager.cancelDownload(fileName);
                }
                dismiss();
            }
        });

        tvControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (downLoadType) {
                    case UPDATE:
                    // Both states hide the button, reset the bar to 0 and queue a new download of
                    // updateUrl under appName.
                    case RETRY: {
                        if (tvControl != null && roundProcess != null){
                            tvControl.setVisibility(View.GONE);
                            roundProcess.setVisibility(View.VISIBLE);
                            roundProcess.setProgress(0);
                        }
                        apkManager.getDownloader().removeHandle();
                        isNeedDownLoad = true;
                        apkManager.addDownload(new DGDownloadInfo(updateUrl, appName), false);
                        break;
                    }
                    case INSTALL: {
                        apkManager.getDownloader().removeHandle();
                        // When the dialog opened with a matching saved file, that stored path is
                        // installed; otherwise the download just finished is installed by its id.
                        if (!isNeedDownLoad) {
                            String downloadPath = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .getString("downloadPath", "");
                            apkManager.installApk(apkManager.getUriForFile(downloadPath));
                        } else {
                            apkManager.installApk(downLoadId);
                        }
                        break;
                    }
                }
            }
        });

    }

    private void initView() {
        roundProcess = findViewById(R.id.round_process);
        tvCoinContent = findViewById(R.id.tv_coin_content);
        tvCoin = findViewById(R.id.tv_coin);
        tvTitle = findViewById(R.id.tv_title);
        ivClose = findViewById(R.id.iv_close);
        tvControl = findViewById(R.id.tv_control);

        ivClose.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "vistaBold.ttf");
        tvTitle.setTypeface(typeface);

        // The first nine characters and the tail get one colour, and the coin.length() characters
        // starting at index 9 get another. The formatted string must therefore be at least
        // coin.length() + 9 long, and coin must be non-null.
        String coinContent = String.format(context.getResources().getString(R.string.coin_content), coin);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(coinContent);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#aa6834")), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3d7b2b")), 9, coin.length() + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#aa6834")), coin.length() + 9,  coinContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCoinContent.setText(spannableStringBuilder);
        tvCoinContent.setTypeface(typeface);

        tvControl.setTypeface(typeface);

        tvCoin.setText(" +" + coin);
        tvCoin.setTypeface(typeface);

        isNeedDownLoad = needDownLoad();

        isNeedDownLoad = true;

        // A state that needs no download starts directly in INSTALL with the install label, so one
        // click installs.
        if(!isNeedDownLoad) {
            isDownLoadSuccess = true;
            downLoadType = DownLoadType.INSTALL;
            tvControl.setText(R.string.install);
        }
    }

    /**
     * Returns true when nothing was saved, when no updateVersion is set, when the saved file is
     * gone, or when the saved version differs. For example, a saved "1.2" against an offered "1.3"
     * gives true.
     */
    public boolean needDownLoad() {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String downloadPath = settings.getString("downloadPath", "");
        String lastUpdateVersion = settings.getString("updateVersion", "");
        Log.e("UpDateDialog","needDownLoad" + downloadPath);
        Log.e("UpDateDialog","lastUpdateVersion" + lastUpdateVersion);
        if(TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(updateVersion)) {
            return true;
        }
        File file = new  File(downloadPath);
        Log.e("UpDateDialog","file.exists()----" + file.exists());
        if(!file.exists()) return true;
        return !lastUpdateVersion.equals(updateVersion);
    }

    public void saveDownLoadPath(Context context, String downloadPath, String version) {
        boolean enableDownloader = DGApkManager.getInstance(context).getEnableDownloader();
        if (context == null) return;
        if (enableDownloader) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mApkPath = downloadPath;
            } else {
                mApkPath=Uri.parse(downloadPath).getPath();
            }
        } else {
            mApkPath = downloadPath;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("downloadPath", mApkPath);
        editor.putString("updateVersion", version);
        editor.apply();
    }

    /**
     * Selects what a click on tvControl does: start a download, retry one, or install.
     */
    public enum DownLoadType {
        UPDATE, INSTALL, RETRY
    }

    /**
     * Read by initView in onCreate, so this must be called before show().
     */
    public void setCoin(String coin) {
        this.coin = coin;
    }
    public void setUpdateUrl(String updateUrl){
        this.updateUrl = updateUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

}
