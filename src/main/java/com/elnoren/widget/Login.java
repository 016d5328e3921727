package com.elnoren.widget;

/**
 * The login a reader sends a user to whose library binding is not known yet (action
 * com.elnoren.widget.Login; extras loginType, userName, fromType, ssid): the app's school login.
 * The reader closes meanwhile; the book is opened again after the login.
 */
public class Login extends com.gartetor.ui.LoginActivity {
}
