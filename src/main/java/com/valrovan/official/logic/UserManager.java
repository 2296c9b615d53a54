/*
 * Handles user accounts for the SDK. It sends registration, login, SMS-code, phone-binding and
 * password-reset requests as network tasks, keeps saved users in a local store, and checks user
 * input. Every network method except isBindMobile first calls checkInitSucc, which reports an
 * error to the listener and stops the call when init has not succeeded. Logins go through the
 * inner LoginTask, which turns the server reply into a UserBean, writes it into ValroVanContext's
 * shared login state and the store, and clears the "is_logout" flag in the "autologin"
 * preferences. logoutUser sets that flag, and getAutoLoginUser reads it to decide whether a stored
 * user may log in again on its own.
 */
package com.valrovan.official.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.valrovan.official.activity.CertWebviewActivity;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dao.IUserDao;
import com.valrovan.official.dao.UserDaoDbImpl;
import com.valrovan.official.dao.UserDaoPrefImpl;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.IsBindMobileResponse;
import com.valrovan.official.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.official.exception.NotInitException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.Base64Coder;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户账户管理器类
 */
public class UserManager {
    /**
     * The one shared instance, created lazily in getInstance while holding the class lock.
     */
    private static UserManager sInstance = null;
    /**
     * The storage backend, chosen once in the constructor; every user-list, delete and save call
     * goes through it, so that choice fixes where saved accounts live for the rest of the process.
     */
    private IUserDao mUserDao = null;

    private UserManager(Context context) {
        // The database store is tried only when AndroidUtil reports an SD card; if creating it
        // throws, or there is no card, the preference store from UserDaoPrefImpl is used instead.
        if (AndroidUtil.isExistSDCard()) {
            try {
                mUserDao = UserDaoDbImpl.getInstance(context);
            } catch (Exception ex) {
               mUserDao = UserDaoPrefImpl.getInstance(context);
            }
        } else {
            mUserDao = UserDaoPrefImpl.getInstance(context);
        }
    }

    /**
     * 获取用户管理者实例
     * @return UserManager 实例
     */
    public synchronized static UserManager getInstance(Context context) {
        // Only the first caller's Context builds the manager and its store; later calls ignore
        // their Context and get the same object, and synchronized stops two threads from each
        // creating one.
        if (sInstance == null) {
            sInstance = new UserManager(context);
        }
        return sInstance;
    }

    /**
     * 注册账户
     * @param context
     * @param uname 用户名
     * @param upsw 密码
     */
    public void doAccountReg(Context context, String uname, String upsw, IResponse<BaseResponse> responseListener) {
        // When init has not succeeded, the listener has already received the error here, and no
        // request is built or sent.
        if(!checkInitSucc(responseListener)){
            return;
        }

        // The reply is parsed as a BaseResponse for the listener; NetMsgHandler builds the request
        // body from the given name and password.
        OkHttpAsyncTask<BaseResponse> accountRegTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        accountRegTask.setCancelAble(true);
        accountRegTask.execute(NetMsgHandler.createAccountRegRequest(context, uname, upsw));
    }

    /**
     * 邮箱注册
     * @param context
     * @param email 邮箱
     * @param psw 用户密码
     * @param responseListener 请求回调接口
     */
    @Deprecated
    public void doEmailReg(Context context, String email, String psw, IResponse<BaseResponse> responseListener) {
        if(!checkInitSucc(responseListener)){
            return;
        }

        // Follows the same check-then-execute sequence as doAccountReg, but the request is built
        // from an email address.
        OkHttpAsyncTask<BaseResponse> emailRegTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        emailRegTask.setCancelAble(true);
        emailRegTask.execute(NetMsgHandler.createEmailRegRequest(context, email, psw));
    }

    /**
     * 手机注册
     * @param context
     * @param mobileNo 手机号码
     * @param authCode 验证码
     * @param psw 用户密码
     * @param responseListener 请求回调接口 
     */
    public void doMobileReg(Context context, String mobileNo, String authCode, String psw, IResponse<BaseResponse> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        // The phone number, SMS code and password all go in one request, and the reply arrives as
        // a BaseResponse.
        OkHttpAsyncTask<BaseResponse> mobileRegTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        mobileRegTask.setCancelAble(true);
        mobileRegTask.execute(NetMsgHandler.createMobileRegRequest(context, mobileNo, authCode, psw));
    }

    /**
     * 忘记密码
     * @param context
     * @param phoneNo
     * @param code
     * @param password
     * @param responseListener
     */
    public void doForgotPassword(Context context, String phoneNo, String code, String password, IResponse<BaseResponse> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        OkHttpAsyncTask<BaseResponse> resetPwdTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        resetPwdTask.setCancelAble(true);
        // Sends the phone number, verification code and new password together in a single request.
        resetPwdTask.execute(NetMsgHandler.createForgotPwdRequest(context, phoneNo, code, password));
    }

    /**
     * 用户自动登录
     * @param context
     * @param user 登录用户信息对象
     * @param responseListener 请求回调接口
     */
    public UserBean doAutoLogin(Context context, UserBean user, IResponse<UserBean> responseListener) {
        // On failed init this returns null after the listener gets the error. Otherwise it returns
        // the same bean it was given at once, before the login finishes; the refreshed UserBean
        // arrives later through the listener.
        if(!checkInitSucc(responseListener)){
            user = null;
        } else {
            // The stored type goes into LoginTask so the new bean keeps it; the request itself
            // uses only the saved login token.
            LoginTask loginTask = new LoginTask(user.getType(), responseListener, context);
            loginTask.setCancelAble(true);
            loginTask.execute(NetMsgHandler.createAutoLoginRequest(user.getLogin_token()));
        }
        return user;
    }

    /**
     * 游客登录
     * @param context
     * @param responseListener
     */
    public void doGuestLogin(Context context, IResponse<UserBean> responseListener){
        if (!checkInitSucc(responseListener)) {
            return;
        }
        // Guest login stamps type 12 on the UserBean that LoginTask builds, while doLogin uses 11.
        LoginTask loginTask = new LoginTask(12, responseListener, context);
        loginTask.setCancelAble(true);
        loginTask.execute(NetMsgHandler.createGuestLoginRequest());

    }
    /**
     * 账号登录/切换账号
     * @param context
     * @param user
     * @param responseListener
     */
    public void doLogin(Context context, UserBean user, IResponse<UserBean> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        LoginTask loginTask = new LoginTask(11, responseListener, context);
        loginTask.setCancelAble(true);
        // Sends the account and plain password from the given bean; the bean the listener receives
        // is built from the server reply, not from this argument.
        loginTask.execute(NetMsgHandler.createLoginRequest(user.getAccount(), user.getPassword()));
    }

    /**
     * 手机绑定
     * @param context
     * @param mobileNo 手机号码
     * @param code 验证码
     */
    public void bindMobileNo(Context context, String mobileNo, String code, IResponse<BaseResponse> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        OkHttpAsyncTask<BaseResponse> bindPhoneTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        bindPhoneTask.setCancelAble(true);
        // Reads the login token of ValroVanContext.currentUser, so a login must have set
        // currentUser before binding is called.
        bindPhoneTask.execute(NetMsgHandler.createBindPhoneNoRequest(mobileNo, code, ValroVanContext.currentUser.getLogin_token()));
    }

    /**
     * 发送短信验证码[登录场景]
     * @param context
     * @param phoneNo
     * @param responseListener
     */
    public void sendSmsCodeForLogin(Context context, String phoneNo, IResponse<BaseResponse> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        OkHttpAsyncTask<BaseResponse> sendLoginSmsTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        sendLoginSmsTask.setCancelAble(true);
        // The SMS senders differ only in the scene string passed to createSendSmsRequest: "1"
        // here, "2" for registration, "4" for binding and "3" in sendForgotSmsCode.
        sendLoginSmsTask.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "1"));
    }

    /**
     * 发送短信验证码[注册场景]
     * @param context
     * @param phoneNo
     * @param responseListener
     */
    public void sendSmsCodeForReg(Context context, String phoneNo, IResponse<BaseResponse> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        OkHttpAsyncTask<BaseResponse> sendRegSmsTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        sendRegSmsTask.setCancelAble(true);
        sendRegSmsTask.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "2"));
    }

    /**
     * 发送短信验证码[绑定场景]
     * @param context
     * @param phoneNo
     * @param responseListener
     */
    public void sendSmsCodeForBind(Context context, String phoneNo, IResponse<BaseResponse> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        OkHttpAsyncTask<BaseResponse> sendBindSmsTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        sendBindSmsTask.setCancelAble(true);
        sendBindSmsTask.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "4"));
    }


    /**
     * 获取上次登陆的账号
     * @param context
     * @return
     */
    public UserBean getAutoLoginUser(Context context) {
        // Returns null without touching the store until init has succeeded.
        if(ValroVanContext.initStatus != ValroVanContext.INIT_SUCC){
            return null;
        }

        UserBean userBean = mUserDao.getAutoLoginUser();

        if (userBean != null){
            String localLoginToken = userBean.getLogin_token();
            // A stored user counts only if its login token is not blank and "is_logout" is false.
            // The flag defaults to false, so a user saved before any logout qualifies; a token of
            // "  " trims to empty and gives null.
            if (localLoginToken != null && !"".equals(localLoginToken.trim())) {
                //如果用户在登录界面操作注销功能，则禁止此用户自动登陆（但是用户信息还在，仅仅不自动登陆）
                PreferencesHelper prefs = new PreferencesHelper(context, "autologin");
                boolean isLogout = prefs.getBoolean("is_logout", false);
                if (!isLogout) {
                    return  userBean;
                }
            }
        }
        return null;
    }

    /**
     * 判断此账号是否支持自动登陆
     * @return
     */
    public boolean isAutoLogin(Context context){
        // All four conditions must hold, and the && chain stops at the first false one, so
        // getAutoLoginUser, which reads storage and preferences, runs only after the three init
        // flags pass.
        return ValroVanContext.isInitSucc()
                && ValroVanContext.initResultBean.is_autologin
                && ValroVanContext.initResultBean.isGuest
                && getAutoLoginUser(context) != null;
    }

    /**
     * 发送忘记密码验证码[忘记密码场景]
     * @param context
     * @param phoneNo
     * @param responseListener
     */
    public void sendForgotSmsCode(Context context, String phoneNo, IResponse<BaseResponse> responseListener) {
        if (!checkInitSucc(responseListener)) {
            return;
        }

        OkHttpAsyncTask<BaseResponse> sendForgotSmsTask = new OkHttpAsyncTask<>(responseListener, BaseResponse.class, context);
        sendForgotSmsTask.setCancelAble(true);
        sendForgotSmsTask.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "3"));
    }

    /**
     * 查询所有用户，查询结果为空时返回空列表
     * @return
     */
    public List<UserBean> findAllUser() {
        // The store may return null; callers always get a list they can iterate. The order is the
        // store's, and getLastLoginUser relies on index 0.
        List<UserBean> list = mUserDao.findUserInfos();
        return list == null ? new ArrayList<UserBean>() : list;
    }

    /**
     * 根据用户名删除用户
     * @param account
     * @return
     */
    public boolean delUser(String account) {
        return mUserDao.delUserByUserName(account);
    }

    /**
     * 登陆用户(简易)
     */
    private class LoginTask extends OkHttpAsyncTask<LoginResponse> {
        /**
         * Wraps the caller's UserBean listener in a LoginResponse listener, so the base task
         * parses a LoginResponse and this adapter converts it; loginType is stamped on the bean it
         * builds.
         */
        public LoginTask(final int loginType, final IResponse<UserBean> responseListener, final Context context) {
            super(new IResponse<LoginResponse>() {
                @Override
                public void onStart() {
                    if (responseListener != null) {
                        responseListener.onStart();
                    }
                }

                @Override
                public void onComplete(LoginResponse t) {

                    // Builds a new bean from t.data; any field not set here keeps its UserBean
                    // default.
                    UserBean userBean = new UserBean();
                    userBean.setAccount(t.data.getAccount());
                    userBean.setLogin_token(t.data.getToken());
                    userBean.setUnion_uid(t.data.getUid());
                    userBean.setType(loginType);
                    try {
                        // The server's password field is Base64-decoded. If decoding throws, the
                        // error is printed, the bean is saved without a password, and the login
                        // still completes.
                        userBean.setPassword(Base64Coder.decodeString(t.data.getPasswd()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // These flags arrive as strings; only exactly "1" means true, so null or "0"
                    // both give false.
                    userBean.setBind("1".equals(t.data.getIs_bind()));
                    userBean.setGuest("1".equals(t.data.getIs_guest()));

                    // Global login state is written before the store save and before the listener
                    // is told, so code run from the listener already sees the new currentUser.
                    ValroVanContext.isLogin = true;
                    ValroVanContext.currentUser = userBean;
                    ValroVanContext.certResult = CertResult.parseResult(t.data.getCert_type(), t.data.getCert_url(),
                            t.data.getIs_force_cert(), t.data.getForce_cert_status());

                    //重置用户自动登陆的标志位
                    PreferencesHelper prefs = new PreferencesHelper(context, "autologin");
                    // Clearing the flag re-enables auto login for the stored user after any
                    // successful login, whatever its type.
                    prefs.setBoolean("is_logout", false);

                    // The bean is saved even when the certification screen follows, so the account
                    // is stored whether or not certification later succeeds.
                    mUserDao.saveOrUpdateUser(userBean);
                    // When certResult.getTime() is 1, onComplete waits for the certification
                    // screen's close callback and fires whatever isSuccess or isForce are; for any
                    // other value it fires at once.
                    if (ValroVanContext.certResult.getTime() == 1) {
                        CertResult.setCertCallback(new CertResult.CertCallback() {
                            @Override
                            public void onClose(boolean isSuccess, boolean isForce) {
                                if (responseListener != null) {
                                    responseListener.onComplete(userBean);
                                }
                            }
                        });
                        CertWebviewActivity.showCertUI(context, ValroVanContext.certResult.getTime(), ValroVanContext.certResult.getUrl(), ValroVanContext.certResult.isForce());
                    } else if (responseListener != null) {
                        responseListener.onComplete(userBean);
                    }
                }

                @Override
                public void onError(ValroVanFusionException e) {
                    // Errors pass through unchanged; a failed login leaves the shared state, the
                    // preferences and the store as they were.
                    if (responseListener != null) {
                        responseListener.onError(e);
                    }
                }
            }, LoginResponse.class, context);
        }
    }

    /**
     * 注销用户
     * @param context
     * @param user
     * @return
     */
    public boolean logoutUser(Context context, UserBean user) {
        // Memory state and the floating view are cleared only after a successful init, but the
        // flag below is written in every case, and the method always returns true.
        if(ValroVanContext.isInitSucc()){
            ValroVanContext.isLogin = false;
            ValroVanContext.currentUser = null;
            FloatManager.getInstance(context).removeFloat();
        }

        //用户注销操作要销毁登陆状态，取消自动登陆，"autologin"中以键值对形式保存了这些信息
        PreferencesHelper prefs = new PreferencesHelper(context, "autologin");
        // With the flag set, getAutoLoginUser returns null while the account stays stored and
        // still shows in findAllUser.
        prefs.setBoolean("is_logout", true);

        return true;
    }

    /**
     * 获取最后登陆的用户
     * @param context
     * @return
     */
    public UserBean getLastLoginUser(Context context){
        // The first entry of the store's list is taken as the last login user; an empty list gives
        // null.
        List<UserBean> userBeanList = findAllUser();
        if(userBeanList !=null && userBeanList.size() > 0){
            return userBeanList.get(0);
        }
        return null;
    }

    /**
     * 查询所有的帐号用户列表
     */
    @Deprecated
    public List<UserBean> findAccountUserList() {
        // Copies the store's results into a new list, so changing the returned list does not touch
        // the list the store returned.
        List<UserBean> userList = new ArrayList<UserBean>();
        List<UserBean> rslList = mUserDao.findUserInfos();
        if (rslList != null) {
            for (int nI = 0; nI < rslList.size(); nI++) {
                userList.add(rslList.get(nI));
            }
        }
        return userList;
    }

    /**
     * 获取手机是否绑定信息接口
     * @param account
     * @param responseListener
     */
    public void isBindMobile(Context context, String account, IResponse<IsBindMobileResponse> responseListener) {
        // Unlike the other network methods, there is no init check and no cancel flag here; the
        // request is built from the account alone.
        OkHttpAsyncTask<IsBindMobileResponse> asyncTask = new OkHttpAsyncTask<>(responseListener, IsBindMobileResponse.class, context);
        asyncTask.execute(NetMsgHandler.createQueryIsBindRequest(account));
    }

    /**
     * 校验用户输入的帐号密码等的合法性
     * @param userName
     * @param password
     * @return
     */
    public List<Pair<Boolean, String>> checkAccountAndPwd(String userName, String password) {
        // The order is fixed: index 0 holds the user-name result and index 1 the password result.
        // Each pair's second value is null when that check passes.
        List<Pair<Boolean, String>> rslList = new ArrayList<Pair<Boolean, String>>();
        rslList.add(checkUserName(userName));
        rslList.add(checkPassword(password));
        return rslList;
    }

    /**
     * 校验用户名的合法性
     * 1、长度6到20位
     * 2、只允许字母/数字（不区分大小写）
     * @param user
     * @return
     */
    private Pair<Boolean, String> checkUserName(String user) {
        boolean result = false;
        String des = null;
        // The name is lowercased with the default locale before matching, and the regex needs 6 to
        // 20 letters or digits in all. Example: "Abc123" becomes "abc123" and passes, while
        // "abc12" has 5 characters and gets USER_ACCOUNT_FORMAT.
        String regex = "[a-z0-9][a-z0-9]{5,19}";
        if (!TextUtils.isEmpty(user) && user.toLowerCase(Locale.getDefault()).matches(regex)) {
            if (!TextUtils.isEmpty(user) && user.length() <= 20) {
                result = true;
            } else {
                des = Constant.Message.USER_ACCOUNT_OVERLONG;
            }
        } else {
            des = Constant.Message.USER_ACCOUNT_FORMAT;
        }
        return new Pair<Boolean, String>(result, des);
    }

    /**
     * 校验密码的合法性
     * 1.密码长度在6--32位
     * 2、密码不能包含中文字符
     * @param pw
     * @return
     */
    public  Pair<Boolean, String> checkPassword(String pw) {
        boolean result = false;
        String des = null;
        // Length is counted in UTF-16 chars and must be 6 to 32 inclusive; null fails here as a
        // format error before any character check.
        if (pw == null || pw.length() < 6 || pw.length() > 32) {
            des = Constant.Message.USER_PSW_FORMAT;
        } else {
            if (isChinese(pw)) {
                des = Constant.Message.USER_PSW_INVALID;
            } else {
                result = true;
            }
        }
        return new Pair<Boolean, String>(result, des);
    }

    /**
     * 判断是否包含中文字符
     * @param str
     * @return
     */
    private boolean isChinese(String str) {
        boolean hasChinese = false;
        if (str != null && !"".equals(str.trim())) {
            char[] pwd = str.toCharArray();
            for (int i = 0; i < pwd.length; i++) {
                if (Pattern.matches("[\u4e00-\u9fa5]", String.valueOf(pwd[i]))) {
                    hasChinese = true;
                    break;
                }
            }
        }
        return hasChinese;
    }

    /**
     * 校验手机号码的合法性（目前总是通过）
     * @param phoneNo
     * @return
     */
    public Pair<Boolean, String> checkPhoneNo(String phoneNo) {
        // Any input, null included, passes with USER_CHECK_OK.
        return new Pair<Boolean, String>(true, Constant.Message.USER_CHECK_OK);
    }

    /**
     * 校验手机验证码的合法性
     * @param code
     * @return
     */
    public Pair<Boolean, String> checkPhoneAuthCode(String code) {
        // Only the length is checked, so any six characters pass, letters included, while null or
        // any other length fails.
        return (code != null && code.length() == 6) ? new Pair<Boolean, String>(true, Constant.Message.USER_CHECK_OK) : new Pair<Boolean, String>(false, Constant.Message.USER_AUTHCODE_INVALID);
    }

    /**
     * 校验email的合法性
     * @param email
     * @return
     */
    public Pair<Boolean, String> checkEmailValid(String email) {
        Pair<Boolean, String> p;
        if (TextUtils.isEmpty(email)) {
            p = new Pair<Boolean, String>(false, Constant.Message.USER_EMAIL_NULL);
        } else {
            String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            if (matcher.matches()) {
                p= new Pair<Boolean, String>(true, Constant.Message.USER_CHECK_OK);
            } else {
                p = new Pair<Boolean, String>(false, Constant.Message.USER_EMAIL_INVALID);
            }
        }
        return p;
    }

    /**
     * 判断初始化状态是否成功，未成功时通过回调返回错误
     * @return
     */
    private boolean checkInitSucc(IResponse<?> listener) {
        if(ValroVanContext.initStatus != ValroVanContext.INIT_SUCC){
            if(listener != null){
                // The listener gets a NotInitException carrying -104; with a null listener, the
                // false return is the only sign of failure.
                listener.onError(new NotInitException(-104));
            }
            return false;
        }
        return true;
    }
}
