/*
 * Shows a login screen that signs in either with a typed password or with a saved login token, and
 * offers a dropdown of earlier accounts. onCreate binds the views, wires them all to one
 * LoginActivityEvent handler, then preselects an account: from the launch intent when both
 * username and token extras exist, otherwise from the presenter's last user. selectAccount picks
 * the mode: a non-blank token goes into the password field's tag, the field shows the account text
 * as a masked placeholder, and the show-password checkbox is hidden. submit reads that checkbox's
 * visibility to choose token login or password login, and focusing the password field in token
 * mode switches back to password mode. The dropdown adapter keeps the presenter's login record
 * list; removing a row deletes the record through the presenter and drops it from that list.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.util.List;

public class LoginActivity extends BaseActivity implements LoginContract.View {
    /**
     * Intent extra keys read back by initAccount, which uses them only when both are present.
     */
    private static final String EXTRA_USERNAME = "extra_username";
    private static final String EXTRA_TOKEN = "extra_token";

    private EditText mAccountEdt;
    private EditText mPswEdt;
    private CheckBox mAccountChk;
    private CheckBox mPswChk;
    private Button mSubmitBtn;
    private TextView mGuestLoginTxt;
    private TextView mForgotPswTxt;
    private ImageButton mBackIBtn;
    private RelativeLayout mAccountLayout;

    private PopupWindow mDropdownWindow;
    private DropdownAdapter mAdapter;

    private LoginActivityEvent mEvent = new LoginActivityEvent();
    /**
     * The presenter receives this activity, and its callbacks such as onLoginSuccess come back
     * here.
     */
    private LoginContract.Presenter mLoginPres = new LoginPresenter(this, this);

    /**
     * start LoginActivity
     *
     * @param activity 启动LoginActivity的Activity
     */
    public static void startLogin(Activity activity) {
        // Passing a null user adds no extras, so initAccount falls back to the presenter's last
        // user.
        startLogin(activity, null);
    }

    /**
     * start LoginActivity
     *
     * @param activity 启动LoginActivity的Activity
     * @param user     指定的登录用户（优先使用token登录）
     */
    public static void startLogin(Activity activity, UserBean user) {
        // With a user, both extras are put even if a value is null; hasExtra is then still true,
        // and a null token leads selectAccount into password mode.
        Intent intent = new Intent(activity, LoginActivity.class);
        if (user != null) {
            intent.putExtra(EXTRA_USERNAME, user.getAccount());
            intent.putExtra(EXTRA_TOKEN, user.getLogin_token());
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the index screen and closes this one, instead of just popping this
        // activity.
        this.mEvent.back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setupViews must create the views and the dropdown before setListener
        // wires them and before initAccount calls selectAccount, which uses both.
        this.setContentView(this.layout("ln4_login"));
        this.setupViews();
        this.setListener();
        this.initAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 11 with result code 1 also closes this screen; every result is
        // still passed to the superclass.
        if (requestCode == 11) {
            if (resultCode == 1) {
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initAccount() {
        Intent intent = this.getIntent();
        // Both extras are needed; a username alone is ignored and the last saved user is used
        // instead.
        if (intent.hasExtra(EXTRA_USERNAME) && intent.hasExtra(EXTRA_TOKEN)) {
            UserBean lastUser = new UserBean();
            lastUser.setAccount(intent.getStringExtra(EXTRA_USERNAME));
            lastUser.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));
            this.mEvent.selectAccount(lastUser);
        } else {
            // getLastUser may return null, in which case the fields stay as laid out.
            UserBean lastUser = this.mLoginPres.getLastUser();
            if (lastUser != null) {
                this.mEvent.selectAccount(lastUser);
            }
        }
    }

    /**
     * One handler serves clicks, the password-visibility toggle, password focus and dropdown
     * dismissal, telling the sender apart by view id.
     */
    private class LoginActivityEvent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, PopupWindow.OnDismissListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == mSubmitBtn.getId()) {
                this.submit();
            } else if (v.getId() == mGuestLoginTxt.getId()) {
                mLoginPres.doGuestLogin();
            } else if (v.getId() == mForgotPswTxt.getId()) {
                this.forgetPassword();
            } else if (v.getId() == mBackIBtn.getId()) {
                this.back();
            } else if (v.getId() == mAccountChk.getId()) {
                this.showAccountList();
            } else if (v.getId() == mPswEdt.getId()) {
                this.onFocusChange(mPswEdt, true);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if (v.getId() == mPswChk.getId()) {
                mPswEdt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only in token mode, when the password checkbox is hidden: it clears the masked
            // placeholder and shows the checkbox, so the next submit sends a typed password
            // instead of the token kept in the tag.
            if (v.getId() == mPswEdt.getId() && hasFocus && !mPswChk.isShown()) {
                mPswEdt.setText("");
                mPswChk.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDismiss() {
            // Unchecks the account arrow however the dropdown closes, whether by selection or by a
            // tap outside.
            mAccountChk.setChecked(false);
        }

        void back() {
            IndexActivity.startIndex(LoginActivity.this);
            LoginActivity.this.finish();
        }

        void forgetPassword() {
            ForgetPasswordActivity.startForgetPassword(LoginActivity.this);
        }

        void submit() {
            UserBean user = new UserBean();
            user.setAccount(mAccountEdt.getText().toString());

            // 切换过用户使用普通登录
            if (mPswChk.isShown()) {
                user.setPassword(mPswEdt.getText().toString());
                mLoginPres.doLogin(user);
            } else {
                // The token was stored in the field's tag by selectAccount.
                user.setLogin_token((String) mPswEdt.getTag());
                mLoginPres.doTokenLogin(user);
            }
        }

        void showAccountList() {
            if (mDropdownWindow != null) {
                // The popup was created with size 0 by 0, so the size is set at each show: if the
                // account row is 400 px wide, the window is 390 px and sits 5 px in, leaving 5 px
                // on each side.
                mDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                mDropdownWindow.setWidth(mAccountLayout.getWidth() - 10);
                mDropdownWindow.showAsDropDown(mAccountLayout, 5, 1);
                // The arrow is checked while the list is open; onDismiss unchecks it.
                mAccountChk.setChecked(true);
            }
        }

        void selectAccount(UserBean bean) {
            mAccountEdt.setText(bean.getAccount());
            // A null token or one of only spaces, such as "  ", trims to empty and leads to
            // password mode.
            if (bean.getLogin_token() != null && !"".equals(bean.getLogin_token().trim())) {
                mPswEdt.setTag(bean.getLogin_token());
                // The account text serves as a masked placeholder so the field does not look
                // empty.
                mPswEdt.setText(bean.getAccount());
                mPswChk.setVisibility(View.GONE);
            } else {
                mPswEdt.setText("");
                mPswChk.setVisibility(View.VISIBLE);
            }
            // Dropping focus means the next tap on the field gains focus again and triggers
            // onFocusChange; masking and the unchecked box are reset for either mode.
            mPswEdt.clearFocus();
            mPswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPswChk.setChecked(false);

            // Closes the dropdown after a pick from the list, which in turn unchecks the arrow
            // through onDismiss.
            if (mDropdownWindow != null && mDropdownWindow.isShowing()) {
                mDropdownWindow.dismiss();
            }
        }

        void removeAccount(String userName) {
            // Only the stored record is removed here; the adapter updates its own list.
            mLoginPres.removeLoginRecord(userName);
        }
    }

    private void setupViews() {
        this.mAccountLayout = (RelativeLayout) this.findViewById(this.id("ln4_login_account_layout"));
        this.mAccountEdt = (EditText) this.findViewById(this.id("ln4_login_accout_edt"));
        this.mAccountChk = (CheckBox) this.findViewById(this.id("ln4_login_account_chk"));

        this.mPswEdt = (EditText) this.findViewById(this.id("ln4_login_psw_edt"));
        this.mPswChk = (CheckBox) this.findViewById(this.id("ln4_login_psw_chk"));

        this.mSubmitBtn = (Button) this.findViewById(this.id("ln4_login_submit_btn"));

        this.mGuestLoginTxt = (TextView) this.findViewById(this.id("ln4_login_guest_txt"));
        this.mForgotPswTxt = (TextView) this.findViewById(this.id("ln4_login_forget_psw_txt"));
        this.mBackIBtn = (ImageButton) this.findViewById(this.id("ln4_login_back_ibtn"));

        // 禁用游客登录
        if (!ValroVanContext.initResultBean.isGuest) {
            mGuestLoginTxt.setVisibility(View.GONE);
        }

        // 初始化历史帐号选择下拉框
        View window = LayoutInflater.from(this).inflate(layout("ln4_login_record_window"), null);
        ListView loginRecordList = (ListView) window.findViewById(id("ln4_login_record_list"));
        // The adapter keeps the list returned by getLoginRecord and later removes rows from that
        // same list.
        mAdapter = new DropdownAdapter(this.mLoginPres.getLoginRecord());
        loginRecordList.setAdapter(mAdapter);

        // Focusable popup with a zero size; showAccountList sets the real size each time.
        mDropdownWindow = new PopupWindow(window, 0, 0, true);
        mDropdownWindow.setOutsideTouchable(true);
        // An empty bitmap drawable gives the popup a background that draws nothing, which
        // outside-touch dismissal relies on, on older platform versions.
        mDropdownWindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
        mDropdownWindow.setAnimationStyle(style("ln4_style_window_dropdown"));
        mDropdownWindow.setOnDismissListener(this.mEvent);
    }

    private void setListener() {
        this.mSubmitBtn.setOnClickListener(this.mEvent);
        this.mGuestLoginTxt.setOnClickListener(this.mEvent);
        this.mForgotPswTxt.setOnClickListener(this.mEvent);
        this.mBackIBtn.setOnClickListener(this.mEvent);
        // The account checkbox takes a click listener, not a checked-change one, so its checked
        // state is driven by showAccountList and onDismiss.
        this.mAccountChk.setOnClickListener(this.mEvent);
        this.mPswChk.setOnCheckedChangeListener(this.mEvent);
        this.mPswEdt.setOnFocusChangeListener(this.mEvent);
    }

    @Override
    public void onLoginSuccess(UserBean userBean) {
        // Passes the user to checkCert, then closes the login screen.
        this.checkCert(userBean);
        this.finish();
    }

    /**
     * Lists saved accounts in the dropdown; each row selects its account or removes it, and rows
     * are found by the position stored in their tags.
     */
    private class DropdownAdapter extends BaseAdapter {
        List<UserBean> iRecord;
        Context context;

        public DropdownAdapter(List<UserBean> record) {
            this.iRecord = record;
            this.context = LoginActivity.this;
        }

        @Override
        public int getCount() {
            return this.iRecord.size();
        }

        @Override
        public UserBean getItem(int position) {
            return this.iRecord.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so the lookups by id run only when a row view
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(ResourcesUtil.get().getLayout("ln4_login_record_row"), null);

                holder.iRecordTxt = (TextView) convertView.findViewById(LoginActivity.this.id("ln4_login_record_txt"));
                holder.iRemoveIbtn = (ImageButton) convertView.findViewById(LoginActivity.this.id("ln4_login_record_remove_ibtn"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iRecordTxt.setText(this.iRecord.get(position).getAccount());
            // The listeners are shared by all rows, and the position tag tells them which row was
            // hit; it is set again on every bind because recycled views change position.
            holder.iRecordTxt.setOnClickListener(this.onUserSelected);
            holder.iRecordTxt.setTag(position);

            holder.iRemoveIbtn.setOnClickListener(this.onUserRemoved);
            holder.iRemoveIbtn.setTag(position);
            return convertView;
        }

        View.OnClickListener onUserSelected = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds an Integer from getView, unboxed here.
                int position = (Integer) v.getTag();
                mEvent.selectAccount(DropdownAdapter.this.getItem(position));
            }
        };

        View.OnClickListener onUserRemoved = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // The account name is read before the row is removed; for example, removing
                // position 1 of [a, b, c] deletes record b and leaves [a, c], and
                // notifyDataSetChanged then rebinds the rows and their position tags.
                mEvent.removeAccount(DropdownAdapter.this.getItem(position).getAccount());
                DropdownAdapter.this.iRecord.remove(position);
                DropdownAdapter.this.notifyDataSetChanged();
            }
        };

        /**
         * Caches the two row views found on first inflation.
         */
        class ViewHolder {
            TextView iRecordTxt;
            ImageButton iRemoveIbtn;
        }
    }
}
