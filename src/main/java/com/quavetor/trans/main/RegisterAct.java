package com.quavetor.trans.main;

/**
 * Opened by "register" on the login screen; this version gives it no content.
 */
public class RegisterAct extends BaseActivity {
}
