/*
 * Activity that receives the WeChat SDK's result after a share. On creation and on each new intent
 * it passes the intent to the SDK, which calls onResp. onResp maps the error code to a toast
 * message, notifies the static callback on success, and closes the activity. The callback is a
 * static field shared by all instances, set through setOnShareResult before sharing.
 */
package com.example.unknowntext.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.unknowntext.R;
import com.example.unknowntext.util.ToastFactory;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** client 请求状态码 */
    public static final int RESULT_CODE = 0x1;

    private IWXAPI wxapi;

    public interface ShareResultCallBack {
        void onShareSucceed();
    }

    /**
     * Static, so it stays set across activity instances until replaced; null means no listener.
     */
    public static ShareResultCallBack callBack;

    public static void setOnShareResult(ShareResultCallBack callBack) {
        WXEntryActivity.callBack = callBack;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_from_wx);

        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then lets the wxapi created in
        // onCreate dispatch it.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        String result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                // Only a successful share reaches the callback, when one is set; cancel, denial
                // and other codes just show a toast.
                if (callBack != null)
                    callBack.onShareSucceed();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享被拒绝";
                break;
            default:
                result = "分享返回";
                break;
        }
        toast(result);
        // Closes after every response, whatever the code.
        finish();
    }

    public void toast(String msg) {
        ToastFactory.getToast(this, msg).show();
    }

}
