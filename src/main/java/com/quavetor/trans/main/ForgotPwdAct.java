package com.quavetor.trans.main;

/**
 * Opened by "forgot password" on the login screen; this version gives it no content.
 */
public class ForgotPwdAct extends BaseActivity {
}
