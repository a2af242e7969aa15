/*
 * Lets a signed-in user edit rejected content and submit it again. The launching intent supplies
 * the record's objectId, its list position and two texts, which fill an upper editor capped at 100
 * characters and a lower one capped at 80, each with a remaining-count label. Submitting needs a
 * current Bmob user and two non-empty texts. It then shows a progress bar, registers success and
 * error callbacks on the BmobPostUitl singleton and sends the request. On success it removes the
 * entry at position from App.checkedFailureData and closes the screen.
 */
package com.example.unknowntext.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.fragment.TabLoginFragmentActivity;
import com.example.unknowntext.util.ToastFactory;

/**
 * 被驳回的内容再次审核
 */
public class reupdateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mActionBarBack;
    private TextView mActionBarTitle;
    private ImageView mActionBarSubmit;
    private EditText mEditUp;
    private TextView mMaxTipUp;
    private TextView mMaxtipDown;
    private EditText mEditDown;
    /**
     * Both are read from the launching intent in setData. position defaults to 0 when the extra is
     * missing and is later used to index App.checkedFailureData.
     */
    private String  objectId;
    private int  position;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reupdate);
        mActionBarBack = (ImageView) findViewById(R.id.action_bar_back);
        mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        mActionBarSubmit = (ImageView) findViewById(R.id.action_bar_submit);

        mEditUp = (EditText) findViewById(R.id.sent_text_edit_up);
        mMaxTipUp = (TextView) findViewById(R.id.sent_text_max_up);

        mMaxtipDown = (TextView) findViewById(R.id.sent_text_max_down);
        mEditDown = (EditText) findViewById(R.id.sent_text_edit_down);

    }

    @Override
    protected void initListener() {
        mActionBarBack.setOnClickListener(this);
        mActionBarSubmit.setOnClickListener(this);
        mActionBarTitle.setText("重新审核");
        // Type 1 drives the upper editor and its label; any other type drives the lower ones.
        mEditUp.addTextChangedListener(new textWatcherListener(100,1));
        mEditDown.addTextChangedListener(new textWatcherListener(80,2));
        mEditUp.setFocusable(true);
        mEditUp.setFocusableInTouchMode(true);
        mEditUp.requestFocus();
        // Runs after the watchers are attached, so the setText calls in setData also update both
        // labels and trim loaded text longer than its limit.
        setData();
    }


    /**
     *  获得上个界面传过来的数据
     */

    public void setData(){
        objectId = getIntent().getStringExtra("objectId");
        position = getIntent().getIntExtra("position",0);
        String text =getIntent().getStringExtra("text");
         String textEnd = getIntent().getStringExtra("textEnd");
        mEditUp.setText(text);
        mEditDown.setText(textEnd);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_bar_back:
                finish();
                overridePendingTransition(R.anim.zoomout,0);
                break;
            case R.id.action_bar_submit:
                sentPost();
                break;
        }
    }

    private void sentPost() {
        if (BmobUser.getCurrentUser(this) == null) { //检验用户是否登录，若果没有则跳转登录界面
            ToastFactory.getToast(this,"提交失败,您还没有登录").show();
            startActivity(new Intent(this,TabLoginFragmentActivity.class));
        } else {
            String content = mEditUp.getText().toString();
            String contentEnd = mEditDown.getText().toString();
            // Both texts are required; if either is empty, only a toast is shown.
            if (!content.isEmpty() && !contentEnd.isEmpty()) {
                // The callbacks close this bar, even when onStop has dropped the shared reference.
                final CustomProgressBar progressBar = CustomProgressBar.getInstance(this);
                progressBar.showProgress("上传中...");
                // Registered on the singleton before the request below is sent. onError only
                // closes the bar and keeps the screen open for another try.
                BmobPostUitl.getInstance().setOnSentPostListener(new BmobPostUitl.requestBmobForSentPost() {
                    @Override
                    public void onSuccess() {
                        ToastFactory.getToast(reupdateActivity.this,"上传成功").show();
                        progressBar.onCancel();
                        // Removes the entry at the caller-supplied position before the screen
                        // closes.
                        App.checkedFailureData.remove(position);
                        finish();
                        overridePendingTransition(R.anim.zoomout,0);
                    }

                    @Override
                    public void onError() {
                        ToastFactory.getToast(reupdateActivity.this, getString(R.string.update_failure)).show();
                        progressBar.onCancel();
                    }
                });//设置上传服务器后的回调监听
                BmobPostUitl.getInstance().requestBmobForSentPost(this, true,objectId,content,contentEnd);
            }else {
                ToastFactory.getToast(this,"您还没有输入内容呢").show();
            }
        }
    }



    private class textWatcherListener implements TextWatcher {
        private int maxLength;
        private int type;

        private textWatcherListener(int maxLength,int type) {
            this.maxLength = maxLength;
            this.type=type;
        }

        /**
         * temp holds the latest text from onTextChanged, and editStart and editEnd hold the
         * editor's selection as read in afterTextChanged.
         */
        private CharSequence temp;
        private  int editStart;
        private  int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the edited text (setText in setData passes a new one); its length is compared
            // with maxLength after the edit.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 当前监听的输入框
            EditText edit = type == 1 ? mEditUp : mEditDown;
            editStart = edit.getSelectionStart();
            editEnd = edit.getSelectionEnd();

            // Example: with maxLength 100 and 37 characters, the label shows 63 remaining.
            if (temp.length()<=maxLength){
                if (type==1){
                    mMaxTipUp.setText("还能输入"+ (maxLength-temp.length())+"个字" );
                }else {
                    mMaxtipDown.setText("还能输入"+ (maxLength-temp.length())+"个字" );
                }

            }else {
                // Over the limit, this deletes from the character before the cursor through the
                // selection end. For example, typing an 81st character at the end of the lower
                // editor leaves the cursor at 81, so delete(80, 81) drops that character. setText
                // then runs this watcher again on the shorter text, which updates the label.
                s.delete(editStart - 1, editEnd);
                int tempSelection =editStart;
                edit.setText(s);
                edit.setSelection(tempSelection);
            }
        }
    }


    @Override
    public void onStop() {
        // Clears the static shared progress-bar reference every time the screen stops, even while
        // an upload is still pending.
        if (CustomProgressBar.mCustomProgressBar!=null){
            CustomProgressBar.mCustomProgressBar =null;
        }
        super.onStop();
    }
}
