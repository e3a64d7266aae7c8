package com.torrerio.onlineservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Online account sign-in against the sign-in service stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {
	private static SignInServiceStandIn signIn;

	@BeforeClass
	public static void startSignInService() throws Exception {
		signIn = new SignInServiceStandIn("surveyor", "s3cret");
		System.setProperty("onlineservices.sso.url", signIn.base() + "/sso");
		System.setProperty("onlineservices.portal.url", signIn.base() + "/portal");
	}

	@AfterClass
	public static void stopSignInService() {
		signIn.stop();
	}

	@Test
	public void signsInAndIsRefusedOnAWrongPassword() throws Exception {
		OnlineService.init(RuntimeEnvironment.getApplication());
		assertEquals("loginFailed:用户名或用户密码错误", login("surveyor", "wrong"));
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		assertEquals("surveyor", new OnlineService(RuntimeEnvironment.getApplication()).getNickName());
		// the portal session is kept for the account's later requests
		String cookie = OnlineService.getDefaultJsessionidCookie();
		assertTrue(cookie, signIn.isPortalSession(cookie.substring("JSESSIONID=".length())));
	}

	private static String login(String user, String password) throws InterruptedException {
		final String[] outcome = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		OnlineService.login(user, password, new OnlineService.LoginCallback() {
			@Override
			public void loginSuccess() {
				outcome[0] = "loginSuccess";
				done.countDown();
			}

			@Override
			public void loginFailed(String errorCode) {
				outcome[0] = "loginFailed:" + errorCode;
				done.countDown();
			}
		});
		long end = System.currentTimeMillis() + 20000;
		while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer from the sign-in", done.getCount() == 0);
		return outcome[0];
	}
}
