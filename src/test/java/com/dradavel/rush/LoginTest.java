/*
 * Robolectric tests of the login screen against the stub league server, covering email login,
 * refused and empty input, no connection, remember-me and the other sign-in and sign-up buttons.
 * The static helpers are also used by the other test classes: loginScreen starts the launcher
 * activity and follows the activity it starts, loggedIn logs the main test account in and returns
 * the main screen, and prefs reads the preferences the login saves. Alerts are read through
 * Robolectric's dialog shadow, which is reset after each Ok so that the next wait finds a new
 * dialog.
 */
package com.dradavel.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradavel.rush.stubs.LeagueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void startServer() throws Exception {
		// Each test starts with the stub server running.
		LeagueServer.start();
	}

	@After
	public void restartServer() throws Exception {
		// Some tests stop the server, so it is started again after each one.
		LeagueServer.start();
	}

	static Activity loginScreen() {
		// The launcher intent resolves through the manifest to the app's entry activity, which
		// starts the next screen itself within five seconds.
		AppDriver.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dradavel.rush"));
		return AppDriver.follow(5000);
	}

	static void typeAndLogin(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.UserValue)).setText(email);
		((EditText) login.findViewById(R.id.PassValue)).setText(password);
		login.findViewById(R.id.LoginBtn).performClick();
	}

	/** Logs alex in through the login screen and returns the main screen it opens. */
	static Activity loggedIn() {
		Activity login = loginScreen();
		// After a login the app starts the main screen, which can take up to ten seconds.
		typeAndLogin(login, "alex@league.example", "secret1");
		return AppDriver.follow(10000);
	}

	static SharedPreferences prefs() {
		// The same preferences file LoginActivity writes, opened in private mode 0.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PREFS_NAME, 0);
	}

	private static AlertDialog alertShowing(long timeoutMs) {
		// Waits for a showing alert that is not a progress dialog, so a progress dialog shown
		// during login is not taken for the answer.
		AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), timeoutMs);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String messageAfterOk(Activity login, long timeoutMs) {
		AlertDialog alert = alertShowing(timeoutMs);
		String message = shadowOf(alert).getMessage().toString();
		// Presses Ok, then idles the main looper so the dismissal runs before the form is checked.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Clears the shadow's latest dialog, so the next wait cannot return this one again.
		ShadowAlertDialog.reset();
		assertTrue("form back after Ok", login.findViewById(R.id.UserValue).isShown());
		return message;
	}

	@Test
	public void loginWithEmailAndPasswordOpensMainScreenAndSavesLogin() {
		Activity main = loggedIn();
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("alex@league.example", prefs().getString("RemUs", null));
		assertEquals("tkn-alex-7f3a", prefs().getString("RemTkn", null));
		assertEquals("alex", prefs().getString("RemName", null));
		assertEquals("www.fantasyleague.example", prefs().getString("RemPartnerDomain", null));
		assertEquals("Gridiron Club", prefs().getString("RemPartnerName", null));
	}

	@Test
	public void emptyOrSpacedFieldsAreRefusedBeforeAnyCall() {
		Activity login = loginScreen();
		typeAndLogin(login, "alex@league.example", "");
		// An empty password is refused with the please-enter message, and an email with a space in
		// it with the space-in-login message.
		assertEquals(login.getString(R.string.please_enter), messageAfterOk(login, 1000));
		typeAndLogin(login, "alex @league.example", "secret1");
		assertEquals(login.getString(R.string.space_in_login), messageAfterOk(login, 1000));
		// No token is saved, so neither attempt logged in.
		assertTrue(prefs().getString("RemTkn", "").isEmpty());
	}

	@Test
	public void refusedLoginShowsServersMessage() {
		Activity login = loginScreen();
		typeAndLogin(login, "alex@league.example", "wrong");
		// A wrong password gives the server's own message, for both accounts tried, and no
		// activity is started.
		assertEquals("Wrong email or password.", messageAfterOk(login, 10000));
		typeAndLogin(login, "blair@league.example", "wrong");
		assertEquals("Wrong email or password.", messageAfterOk(login, 10000));
		assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsNoConnection() {
		// With the server stopped, the attempt ends in the no-connection message and no other
		// dialog, such as a progress dialog, is left showing.
		LeagueServer.stop();
		Activity login = loginScreen();
		typeAndLogin(login, "alex@league.example", "secret1");
		assertEquals(login.getString(R.string.no_connection_msg), messageAfterOk(login, 10000));
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			assertFalse("no dialog left over the form", dialog.isShowing());
	}

	@Test
	public void rememberMeLogsInByItselfAtNextStart() {
		Activity login = loginScreen();
		((ToggleButton) login.findViewById(R.id.PassReturn)).performClick();
		login = loginScreen();
		assertTrue("no login saved yet: the form", login.findViewById(R.id.UserValue).isShown());
		typeAndLogin(login, "alex@league.example", "secret1");
		assertEquals(MainActivity.class, AppDriver.follow(10000).getClass());

		Activity again = loginScreen();
		// After a remembered login, the next start shows the splash text and reaches the main
		// screen with no typing.
		assertEquals("Logging into 11Rush", ((TextView) again.findViewById(R.id.LoadingTextSplash)).getText().toString());
		assertEquals(MainActivity.class, AppDriver.follow(10000).getClass());
	}

	@Test
	public void facebookSignInOpensMainScreenForTheLinkedAccount() {
		Activity login = loginScreen();
		// This sign-in button logs in as the account the stub links to it, and its email and token
		// are saved as the remembered login.
		login.findViewById(R.id.login_facebook).performClick();
		assertEquals(MainActivity.class, AppDriver.follow(10000).getClass());
		assertEquals("sam+fans@league.example", prefs().getString("RemUs", null));
		assertEquals("tkn-sam-44d8", prefs().getString("RemTkn", null));
	}

	@Test
	public void twitterSignInOpensMainScreenForTheLinkedAccount() {
		Activity login = loginScreen();
		login.findViewById(R.id.twitter_signin).performClick();
		assertEquals(MainActivity.class, AppDriver.follow(10000).getClass());
		assertEquals("blair@league.example", prefs().getString("RemUs", null));
		assertEquals("tkn-blair-91c2", prefs().getString("RemTkn", null));
		// This sign-in also saves its own token under TwittToken.
		assertEquals("200000002", prefs().getString("TwittToken", null));
	}

	@Test
	public void signUpOpensTheSignUpPage() {
		Activity login = loginScreen();
		login.findViewById(R.id.signUP).performClick();
		// Sign-up starts a view intent that carries data, and the login screen stays open.
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertNotNull(page.getData());
		assertFalse(login.isFinishing());
	}
}
