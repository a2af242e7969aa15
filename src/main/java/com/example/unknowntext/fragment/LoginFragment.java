/*
 * Drives the login screen: it enables the login button from the input lengths, checks the typed ID
 * and password, and then signs in through the BmobUtil singleton. An ID that StringUtil accepts as
 * an email goes through three chained requests: the user exists, the email is verified, then
 * login. Each request is answered by a listener registered on BmobUtil just before it is sent. Any
 * other ID goes straight to login. A shared CustomProgressBar is shown once the checks pass and is
 * dismissed by the callback that ends the attempt, and on resume a current user also found in the
 * local database has its saved username and password filled in.
 */
package com.example.unknowntext.fragment;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.BaseFragment;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.CustomSelectorDialog;
import com.example.unknowntext.custom.widget.EditTextWithDelete;
import com.example.unknowntext.custom.widget.PagerSlidingTabStrip;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

/**
 * 登录fragment
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Tapping this layout does not open a new screen; it switches the tab strip to page index 1.
     */
    private LinearLayout mRegister;
    private EditText mIdEdit, mPswEdit;
    private Button mLoginEnter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView(View view) {
        mRegister = (LinearLayout) view.findViewById(R.id.register);
        mIdEdit = (EditTextWithDelete) view.findViewById(R.id.login_user_id);
        mPswEdit = (EditTextWithDelete) view.findViewById(R.id.login_user_psw);
        mLoginEnter = (Button) view.findViewById(R.id.login_enter);
    }

    @Override
    protected void initListener() {
        mLoginEnter.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        // Each field gets its own watcher instance, but both watchers read the password field, so
        // an edit to either field can re-evaluate the button.
        mIdEdit.addTextChangedListener(new TextWatchLisnter());
        mPswEdit.addTextChangedListener(new TextWatchLisnter());
        // Runs after the watchers are attached, so the button starts disabled when both fields are
        // empty; text put in later with setText, as onResume does, passes through the watchers.
        setData();
    }

    // 如果用户名和密码均为空,设置登录按钮不可点击
    private void setData(){
        if (mIdEdit.getText().toString().trim().isEmpty()
                && mPswEdit.getText().toString().trim().isEmpty()){
            mLoginEnter.setEnabled(false);
        }
    }

    /**
     * Checks run in this order: network, empty ID, empty password, then password characters. The
     * first failure shows a toast and returns before the progress bar is shown, so these exits
     * need no dismissal.
     */
    public void login() {
        if (!NetUtils.isConnected(getActivity())){
            ToastFactory.getToast(getActivity(), getString(R.string.connetion_failure)).show();
            return;
        }

        // Both values are trimmed, so a password typed with leading or trailing spaces is sent
        // without them.
        final String id = mIdEdit.getText().toString().trim();
        final String psw = mPswEdit.getText().toString().trim();

        if (id.isEmpty()){
            ToastFactory.getToast(getActivity(), "用户名不能为空").show();
            return;
        }

        if (psw.isEmpty()){
            ToastFactory.getToast(getActivity(), "密码不能为空").show();
            return;
        }

        if (!StringUtil.isPassWord(psw)){
            ToastFactory.getToast(getActivity(), "密码不能含有特殊符号").show();
            return;
        }

        // Every path after this point that ends the attempt calls onCancel, unless the screen was
        // left and the bar went with it. Any new exit path must dismiss the progress bar too.
        CustomProgressBar.getInstance(getActivity()).showProgress("登录中...");

        // 如果是邮箱登录,则先查询该邮箱是否存在,然后检测其是否已经通过邮箱验证
        if (StringUtil.isEmail(id)){
            // The listener is set before requestBmobForIsExistUser below is sent, so the reply
            // reaches this callback.
            BmobUtil.getInstance().setOnIsExistUserListener(new BmobUtil.requestBmobForIsExistUser() {
                @Override
                public void isExistUser(boolean isExistUser) {
                    if (getActivity() == null) return; // the screen was left while the request ran
                    if (!isExistUser){
                        ToastFactory.getToast(getActivity(), "该账号尚未注册").show();
                        CustomProgressBar.getInstance(getActivity()).onCancel();
                    } else {
                        // 请求检测邮箱是否通过邮箱验证
                        BmobUtil.getInstance().setOnIsVerifyEmailListener(new BmobUtil.requestBmobForIsVerifyEmail() {
                            @Override
                            public void onSuccess() {
                                if (getActivity() == null) return;
                                // loginCallBack must register the login listener before the login
                                // request on the next line is sent; the progress bar stays up
                                // until that listener dismisses it. Email IDs use the same login
                                // request as phone numbers.
                                loginCallBack();
                                // 请求邮箱登录
                                BmobUtil.getInstance().requestBomobForLoginWithPhone(getActivity(), id, psw);
                            }

                            /*
                             * 邮箱未通过验证,弹出是否重新发送邮箱验证;
                             * 点击确认则重新发送邮件
                             * 点击取消,则不做相应操作
                             * */
                            @Override
                            public void onFailure() {
                                if (getActivity() == null) return;
                                CustomProgressBar.getInstance(getActivity()).onCancel();
                                ToastFactory.getToast(getActivity(), "登录失败,您的邮箱未验证,请前往验证").show();
                                // The click handler is set on CustomSelectorDialog before
                                // showDialog, so it is in place when the dialog appears.
                                CustomSelectorDialog.setOnClickListener(new CustomSelectorDialog.onClick() {
                                    @Override
                                    public void onOkClick(DialogInterface dialog) {
                                        // The sent-email listener is registered before the resend
                                        // request, and its two callbacks are empty, so nothing
                                        // further happens on either outcome.
                                        verifyEmailCallBack();
                                        BmobUtil.getInstance().requestBmobForSentVerifyEmail(getActivity(), id);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancelClick(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                                CustomSelectorDialog.showDialog(getActivity(), "有没收到邮件?\n是否重新发送邮件验证?");
                            }
                        });
                        BmobUtil.getInstance().requestBmobForIsVerifyEmail(getActivity(), id);
                    }
                }
            });
            BmobUtil.getInstance().requestBmobForIsExistUser(getActivity(), id);
        } else { // 手机号登录,直接请求登录
            // A non-email ID is logged in directly, with the login listener set first.
            loginCallBack();
            BmobUtil.getInstance().requestBomobForLoginWithPhone(getActivity(), id, psw);
        }
    }

    // 请求发送验证邮件的回调
    public void verifyEmailCallBack(){
        BmobUtil.getInstance().setOnSentVerifyEmailListener(new BmobUtil.requestBmobForSentVerifyEmail() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    // 请求登录的回调
    public void loginCallBack(){
        // Either result ends the attempt. Success dismisses the bar, shows a toast and finishes
        // the hosting activity. Failure dismisses the bar, shows a toast and clears only the
        // password, so the typed ID stays.
        BmobUtil.getInstance().setOnLoginListener(new BmobUtil.requestBmobForLoginCallBack() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) return; // the screen was left while the request ran
                CustomProgressBar.getInstance(getActivity()).onCancel();
                ToastFactory.getToast(getActivity(), "登录成功").show();
                getActivity().finish();
            }

            @Override
            public void onFailure() {
                if (getActivity() == null) return;
                CustomProgressBar.getInstance(getActivity()).onCancel();
                ToastFactory.getToast(getActivity(), "登录失败,用户名或密码错误").show();
                mPswEdit.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the login button and the register layout use this listener; any other id falls
        // through the switch and does nothing.
        switch (v.getId()){
            case R.id.login_enter:
                login();
                break;
            case R.id.register:
                PagerSlidingTabStrip.setCurrentPage(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果本地数据库保存了当前用户,则自动填入用户名和密码
        User user = BmobUser.getCurrentUser(getActivity(), User.class);
        if (user != null){
            if (DatabaseUtil.getInstance(getActivity()).isExistUser(user.getUsername())){
                user = DatabaseUtil.getInstance(getActivity()).queryUser(user.getUsername());
                mIdEdit.setText(user.getUsername());
                mPswEdit.setText(user.getPassword());
            }
        }
    }

    // 文本框change监听器
    public class TextWatchLisnter implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * s is the text of whichever field changed. Example: with the ID "abc", editing the ID
         * disables the button because 3 < 6. Typing the sixth password character gives s.length()
         * of 6 and a password length of 6, so the button is enabled. A changed field of 6 or more
         * beside a shorter password leaves the button as it was.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            /*
             * 如果当前输入少于6位,那么登录按钮不可点击
             * 否则密码不少于6位时,登录按钮可点击
             * */
            if (s.length() < 6 ){
                mLoginEnter.setEnabled(false);
            } else if (mPswEdit.getText().toString().trim().length() >= 6) {
                mLoginEnter.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
