/*
 * Downloads the organization logo as PNG or JPEG, shows a blocking progress dialog while the
 * request runs, and hands the decoded image to recvDataListener inside a LogoResult. It does not
 * extend the shared base service, so it builds its own client, URL and dialog. recvDataListener
 * must be set through setOnRecvDataListener before asyncTask, since both reply paths call it.
 */
package com.brameza.ocsp.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.LogoResult;

public class AsyncLogoService {
    private static volatile AsyncLogoService uniqueInstance = null;
    private static final String TAG = "AsyncLogoService";
    /**
     * Kept on the singleton across calls; this class only ever sets org in it.
     */
    protected RequestParams params = new RequestParams();
    private Context context;
    Throwable t = null;
    /**
     * Static and shared: a second request replaces the reference, and either reply dismisses
     * whichever dialog it holds at that moment.
     */
    private static ProgressDialog dialog;
    /**
     * An empty code makes getFunctionUrl return baseUrl, so requests go to baseUrl plus url,
     * /LogoList.jsp.
     */
    protected String functionCode = "";
    protected String url = "/LogoList.jsp";
    private Drawable icon;
    // loopj holds the response handler only weakly until its reply is handled
    private BinaryHttpResponseHandler responseHandler;
    public OnRecvLogoListener recvDataListener;                 //异步接收数据，应用层定义的处理方法
    public OnRecvLogoListener recvFailueListener;                 //异步接收数据，应用层定义的处理方法

    private AsyncLogoService() {
    }

    public static AsyncLogoService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncLogoService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncLogoService();
                }
            }
        }
        return uniqueInstance;
    }

    public AuthenType getAuthenType() {
        return AuthenType.None;
    }

    public void asyncTask(Context _context, int width, int height) {

        params.put("org", AsyncOrgService.getInstance().getCurrentOrgCode());
        getData(_context);
    }

    /**
     * Returns only what setIcon stored; the download does not set it.
     */
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setOnRecvDataListener(OnRecvLogoListener listener) {
        recvDataListener = listener;
    }

    private String getAbsoluteUrl(String relativeUrl) {
        return AsyncFunctionService.getInstance().getFunctionUrl(functionCode) +
                ((relativeUrl == null) ? "" : relativeUrl);
    }

    private void getData(Context _context) {
        context = _context;
        // BinaryHttpResponseHandler treats a reply with any other content type as a failure.
        String[] allowedContentTypes = new String[]{"image/png", "image/jpeg"};
        final AsyncHttpClient client = new AsyncHttpClient();
        // A new client and dialog are made on every call; the cancel button captures this client.
        dialog = new ProgressDialog(context);
        dialog.setMessage("正在数据处理请等待......");
        dialog.setIndeterminate(true);
        // Back cannot close the dialog; only the button, which cancels every request this client
        // started for the context, or a reply dismisses it.
        dialog.setCancelable(false);
        dialog.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                client.cancelRequests(context, true);
            }
        });
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        client.post(context, getAbsoluteUrl(url), params, responseHandler = new BinaryHttpResponseHandler(allowedContentTypes) {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                try {
                    // Dismissal has its own try, so a failure there still lets the listener be
                    // told below.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AsyncLogoService.this.recvDataListener.onRecvFailue(error, content);
                Log.d(TAG, error.getMessage());
                syn_microlog4android.debug("AsyncLogoService:" + error.getMessage());
                // A dialog with the full request URL is shown after the listener has been told.
                SynComm.viewDialog(context, "网络异常，请检查网络," + "url=" + getAbsoluteUrl(url));
            }

            @Override
            public void onSuccess(byte[] data) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    LogoResult logoResult = new LogoResult();
                    // Code, description and version are fixed values here, not taken from the
                    // reply.
                    logoResult.RetCode = 0;
                    logoResult.Description = "manufacture";
                    logoResult.Version = "0.1";
                    if (data != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        BitmapDrawable bmpDrawable = new BitmapDrawable(OcspApplication.getInstance().getResources(), bmp);
                        logoResult.setObj(bmpDrawable);
                        AsyncLogoService.this.recvDataListener.onRecvSuccess(logoResult);
                    } else {
                        logoResult.RetCode = 1;
                        t = new Throwable("unknown");
                        AsyncLogoService.this.recvDataListener.onRecvFailue(t, t.getMessage());
                    }
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                        syn_microlog4android.debug("AsyncLogoService:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Callbacks for the logo reply; onRecvSuccess receives a LogoResult whose obj is a
     * BitmapDrawable.
     */
    public interface OnRecvLogoListener {
        public void onRecvSuccess(Object result);

        public void onRecvFailue(Throwable error, String content);
    }
}
