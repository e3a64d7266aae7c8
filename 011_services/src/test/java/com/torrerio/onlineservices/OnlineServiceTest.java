package com.torrerio.onlineservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.torrerio.onlineservices.utils.AccountInfoType;
import com.torrerio.onlineservices.utils.EnumServiceType;
import com.torrerio.onlineservices.utils.GroupCheckStatus;
import com.torrerio.onlineservices.utils.GroupDeleteListener;
import com.torrerio.onlineservices.utils.GroupInviteRole;
import com.torrerio.onlineservices.utils.GroupOrderBy;
import com.torrerio.onlineservices.utils.GroupRole;
import com.torrerio.onlineservices.utils.InviteFeedbackStatus;
import com.torrerio.onlineservices.utils.InviteOrderby;
import com.torrerio.onlineservices.utils.JoinTypes;
import com.torrerio.onlineservices.utils.OrderType;
import com.torrerio.onlineservices.utils.ResourceOrderBy;
import com.torrerio.services.LoopbackServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The online client against this project's portal edition on loopback (LoopbackServer.portal),
 * whose CAS setting points at the sign-in service stand-in (stubs/signin): a sign-in ends in a
 * session of the portal through its own shiro-cas handling, and the portal's jobs of each group
 * (data, services, groups, account) are read back from the portal. The jobs only the sign-in
 * service serves run against the stand-in and are read back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {
	private static SignInServiceStandIn signIn;
	private static LoopbackServer portal;
	private static String root;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		signIn = new SignInServiceStandIn("surveyor", "s3cret", "surveyor@example.org", "13800138000");
		portal = LoopbackServer.portal(signIn.base());
		root = portal.address + "/iserver";
		System.setProperty("onlineservices.sso.url", signIn.base());
		System.setProperty("onlineservices.portal.url", root);
	}

	@AfterClass
	public static void stop() throws Exception {
		portal.stop();
		signIn.stop();
	}

	/**
	 * Sign-in by name and by phone number, each a session of the portal's own user of the
	 * account; a wrong password is refused; the portal finds the user by nickname; logout ends the
	 * portal session.
	 */
	@Test
	public void signsInToThePortalAndOut() throws Exception {
		assertEquals("loginFailed:用户名或用户密码错误", login("surveyor", "wrong"));
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		assertEquals("surveyor", new OnlineService(context()).getNickName());
		String session = OnlineService.getDefaultJsessionidCookie();
		assertEquals("surveyor", new JSONObject(portal("GET", "/web/mycontent/account.json", null, session)[1]).getString("name"));

		final String[] user = new String[2];
		final CountDownLatch found = new CountDownLatch(1);
		OnlineService.getAccountInfoByType("surveyor", AccountInfoType.NICKNAME, new OnlineService.AccountInfoByTypeCallback() {
			public void accountInfoByTypeSuccess(String nickName, String name) {
				user[0] = nickName;
				user[1] = name;
				found.countDown();
			}

			public void accountInfoByTypeFailed(String errorMsg) {
				found.countDown();
			}
		});
		await(found);
		assertEquals(Arrays.asList("surveyor", "surveyor"), Arrays.asList(user));

		Answer logout = new Answer();
		OnlineService.logout(logout);
		logout.get();
		assertEquals("GUEST", new JSONObject(portal("GET", "/web/mycontent/account.json", null, session)[1]).getString("name"));

		assertEquals("loginSuccess", loginByPhone(signIn.account("surveyor").phone, "s3cret"));
		assertEquals("surveyor", new JSONObject(portal("GET", "/web/mycontent/account.json", null,
				OnlineService.getDefaultJsessionidCookie())[1]).getString("name"));
	}

	/**
	 * A file uploaded with its description and tag, listed, described, downloaded by id and by
	 * name, made public and private again, and deleted by id; one uploaded without a listener
	 * deleted by name.
	 */
	@Test
	public void dataJobsRunAgainstThePortal() throws Exception {
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		String session = OnlineService.getDefaultJsessionidCookie();
		String csv = "name,x,y\ndock,116.3,39.9\n";
		File file = write("points.csv", csv.getBytes(StandardCharsets.UTF_8));
		Upload upload = new Upload();
		OnlineService.uploadFile("points.csv", file.getPath(), "quay points", "survey", DataType.UNKNOWN, upload);
		String id = new JSONObject(upload.get()).getString("childID");
		JSONObject item = new JSONObject(portal("GET", "/web/mycontent/datas/" + id + ".json", null, session)[1]);
		assertEquals("OK", item.getString("status"));
		assertEquals("quay points", item.getString("description"));
		assertEquals("[\"survey\"]", item.getJSONArray("tags").toString());

		Answer list = new Answer();
		OnlineService.getDataList(1, 10, list);
		assertEquals(id, new JSONObject(list.get()).getJSONArray("content").getJSONObject(0).getString("id"));
		Answer info = new Answer();
		OnlineService.getDataInfo(id, info);
		assertEquals("points.csv", new JSONObject(info.get()).getString("fileName"));
		// the portal keeps no data directories (the cloud's colour tables and symbol libraries):
		// each of these lists answers the portal's data page (one at a time: the jobs share the
		// client's connection)
		Answer userData = new Answer();
		OnlineService.getAllUserDataList(1, userData);
		assertEquals(id, new JSONObject(userData.get()).getJSONArray("content").getJSONObject(0).getString("id"));
		Answer colourTables = new Answer();
		OnlineService.getAllColorTable(1, colourTables);
		assertEquals(id, new JSONObject(colourTables.get()).getJSONArray("content").getJSONObject(0).getString("id"));
		Answer symbolLibraries = new Answer();
		OnlineService.getAllUserSymbolyLibList(1, symbolLibraries);
		assertEquals(id, new JSONObject(symbolLibraries.get()).getJSONArray("content").getJSONObject(0).getString("id"));

		Download byId = new Download();
		OnlineService.downloadFileById(context(), id, folder.newFolder().getPath(), byId);
		assertEquals(csv, new String(Files.readAllBytes(byId.get().toPath()), StandardCharsets.UTF_8));
		Download byName = new Download();
		OnlineService.downloadFile(context(), "points", folder.newFolder().getPath(), byName);
		assertEquals(csv, new String(Files.readAllBytes(byName.get().toPath()), StandardCharsets.UTF_8));
		Download resource = new Download();
		OnlineService.downloadResourceFileById(context(), id, folder.newFolder().getPath(), resource);
		assertEquals(csv, new String(Files.readAllBytes(resource.get().toPath()), StandardCharsets.UTF_8));
		File quiet = folder.newFolder();
		OnlineService.downloadFile(context(), "points", quiet.getPath());
		assertEquals(csv, until(new File(quiet, "points.csv"), csv));

		Answer open = new Answer();
		OnlineService.changeDataVisiblity(id, true, open);
		open.get();
		assertEquals("200", portal("GET", "/web/datas/" + id + "/download", null, null)[0]);
		Answer close = new Answer();
		OnlineService.changeDataVisiblityByName("points", false, close);
		close.get();
		assertTrue(!"200".equals(portal("GET", "/web/datas/" + id + "/download", null, null)[0]));

		final CountDownLatch image = new CountDownLatch(1);
		final Bitmap[] bitmap = new Bitmap[1];
		OnlineService.getBitmapByUrl(root + "/web/static/startupstatic/img/logo_with_text.png", new OnlineCallBack.CallBackBitmap() {
			public void onSucceed(Bitmap result) {
				bitmap[0] = result;
				image.countDown();
			}

			public void onError(String exception) {
				image.countDown();
			}
		});
		await(image);
		assertTrue(bitmap[0] != null && bitmap[0].getWidth() > 0);

		Answer deleted = new Answer();
		OnlineService.deleteDataById(id, deleted);
		deleted.get();
		assertTrue(!myData(session).contains(" " + id + " "));

		OnlineService.uploadFile("dock.csv", write("dock.csv", csv.getBytes(StandardCharsets.UTF_8)).getPath());
		String dock = null;
		for (long end = System.currentTimeMillis() + 20000; dock == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			JSONArray mine = new JSONObject(portal("GET", "/web/mycontent/datas.json", null, session)[1]).getJSONArray("content");
			for (int i = 0; i < mine.length(); i++) {
				if ("dock.csv".equals(mine.getJSONObject(i).getString("fileName")) && "OK".equals(mine.getJSONObject(i).getString("status"))) {
					dock = mine.getJSONObject(i).getString("id");
				}
			}
		}
		assertNotNull("dock.csv not uploaded", dock);
		Answer deletedByName = new Answer();
		OnlineService.deleteData("dock", deletedByName);
		deletedByName.get();
		assertTrue(!myData(session).contains(" " + dock + " "));
	}

	/**
	 * An MBTiles file uploaded in a zip, published by name as a map service (its address serves
	 * the map), listed, made public by id and private by name, unpublished; the portal's services
	 * deleted by id and by name.
	 */
	@Test
	public void serviceJobsRunAgainstThePortal() throws Exception {
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		String session = OnlineService.getDefaultJsessionidCookie();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip); InputStream mbtiles = getClass().getResourceAsStream("/quay.mbtiles")) {
			out.putNextEntry(new ZipEntry("quay.mbtiles"));
			copy(mbtiles, out);
		}
		Upload upload = new Upload();
		OnlineService.uploadFile("quay.zip", write("quay.zip", zip.toByteArray()).getPath(), "maps", DataType.MBTILES, upload);
		String id = new JSONObject(upload.get()).getString("childID");

		Answer published = new Answer();
		OnlineService.publishService("quay", EnumServiceType.RESTMAP, published);
		published.get();
		JSONObject service = new JSONObject(portal("GET", "/web/mycontent/datas/" + id + ".json", null, session)[1])
				.getJSONArray("dataItemServices").getJSONObject(0);
		assertEquals("PUBLISHED", service.getString("serviceStatus"));
		assertTrue(get(service.getString("address") + "/maps.json").contains("\"name\":\"quay\""));

		JSONObject registered = registered(service.getString("address"), session);
		String serviceId = registered.getString("id");
		Answer list = new Answer();
		OnlineService.getServiceList(1, 10, list);
		assertEquals(serviceId, new JSONObject(list.get()).getJSONArray("content").getJSONObject(0).getString("id"));
		Answer open = new Answer();
		OnlineService.changeServiceVisiblity(serviceId, true, open);
		open.get();
		String shared = "/web/services/" + serviceId + "/sharesetting.json";
		assertTrue(portal("GET", shared, null, session)[1].contains("\"entityName\":\"GUEST\""));
		Answer close = new Answer();
		OnlineService.changeServiceVisiblityByName(registered.getString("resTitle"), false, close);
		close.get();
		assertTrue(!portal("GET", shared, null, session)[1].contains("\"entityName\":\"GUEST\""));

		Answer unpublished = new Answer();
		OnlineService.deleteService("quay", EnumServiceType.RESTMAP, unpublished);
		unpublished.get();
		String services = null;
		for (long end = System.currentTimeMillis() + 20000; !"[]".equals(services) && System.currentTimeMillis() < end; Thread.sleep(100)) {
			services = new JSONObject(portal("GET", "/web/mycontent/datas/" + id + ".json", null, session)[1])
					.getJSONArray("dataItemServices").toString();
		}
		assertEquals("[]", services);
		Answer deleted = new Answer();
		OnlineService.deleteServiceById(serviceId, deleted);
		deleted.get();
		assertEquals("404", portal("GET", "/web/services/" + serviceId + ".json", null, session)[0]);

		Answer republished = new Answer();
		OnlineService.publishServiceById(id, EnumServiceType.RESTMAP, republished);
		republished.get();
		JSONObject second = registered(new JSONObject(portal("GET", "/web/mycontent/datas/" + id + ".json", null, session)[1])
				.getJSONArray("dataItemServices").getJSONObject(0).getString("address"), session);
		Answer deletedByName = new Answer();
		OnlineService.deleteServiceByName(second.getString("resTitle"), deletedByName);
		deletedByName.get();
		assertEquals("404", portal("GET", "/web/services/" + second.getString("id") + ".json", null, session)[0]);
	}

	/**
	 * A group created, found and described; another portal user (erin) applies and is let in,
	 * sees the data shared with the group and is removed; an invitation sent; the account applies
	 * to erin's group and takes her invitation into it; the group deleted.
	 */
	@Test
	public void groupJobsRunAgainstThePortal() throws Exception {
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		String erin = portalUser("erin");
		Answer created = new Answer();
		OnlineService.createGroup("surveyors", "coast", true, "the survey team", GroupRole.MEMBER, true, created);
		String group = new JSONObject(created.get()).getString("newResourceID");
		assertEquals("surveyors", basicInfo(group, erin).getString("groupName"));

		Answer info = new Answer();
		OnlineService.getGroupInfo(group, info);
		assertEquals("the survey team", new JSONObject(info.get()).getJSONObject("basicInfo").getString("description"));
		Answer groups = new Answer();
		OnlineService.getGroupsInfo(1, 10, GroupOrderBy.CREATETIME, null, new JoinTypes[] { JoinTypes.CREATE }, OrderType.DESC, groups);
		assertEquals(group, new JSONObject(groups.get()).getJSONArray("content").getJSONObject(0).getString("id"));
		Answer mine = new Answer();
		OnlineService.getMyGroupsInfo(1, 10, GroupOrderBy.CREATETIME, null, OrderType.DESC, mine);
		assertEquals(group, new JSONObject(mine.get()).getJSONArray("content").getJSONObject(0).getString("id"));

		assertEquals("200", portal("POST", "/web/groups/applyinfo.json", "{\"groupIds\":[" + group + "],\"applyReason\":\"dive\","
				+ "\"applicant\":\"erin\"}", erin)[0]);
		Answer applications = new Answer();
		OnlineService.getGroupApply(group, 1, 10, GroupCheckStatus.WAITING, OrderType.DESC, applications);
		int application = new JSONObject(applications.get()).getJSONArray("content").getJSONObject(0).getInt("id");
		Answer accepted = new Answer();
		OnlineService.checkGroupApply(group, Collections.singletonList(application), true, accepted);
		accepted.get();
		assertTrue(members(group, erin).contains("erin"));

		Upload upload = new Upload();
		OnlineService.uploadFile("reef.csv", write("reef.csv", "name\nreef\n".getBytes(StandardCharsets.UTF_8)).getPath(), upload);
		String data = new JSONObject(upload.get()).getString("childID");
		assertTrue(!"200".equals(portal("GET", "/web/datas/" + data + ".json", null, erin)[0]));
		Answer shared = new Answer();
		OnlineService.shareDataToGroup(Collections.singletonList(data), group, shared);
		shared.get();
		assertEquals("200", portal("GET", "/web/datas/" + data + ".json", null, erin)[0]);
		Answer resources = new Answer();
		OnlineService.getGroupResources(group, 1, 10, null, ResourceOrderBy.RESOURCENAME, OrderType.DESC, null, resources);
		assertEquals(data, new JSONObject(resources.get()).getJSONArray("content").getJSONObject(0).getString("resourceId"));

		Answer invited = new Answer();
		OnlineService.inviteUsersToGroup(group, "map the reef", Collections.singletonList("admin"), invited);
		invited.get();
		assertTrue(portal("GET", "/web/groups/inviteinfo.json?groupInviteRole=INVITEE", null, portalLogin("admin", "Admin-123"))[1]
				.contains("\"groupName\":\"surveyors\""));

		String reef = new JSONObject(portal("POST", "/web/groups.json", "{\"groupName\":\"reef\",\"isPublic\":true,"
				+ "\"resourceSharer\":\"MEMBER\",\"isNeedCheck\":true}", erin)[1]).getString("newResourceID");
		Answer applied = new Answer();
		OnlineService.applyToGroups(Collections.singletonList(reef), "to map", "surveyor", applied);
		applied.get();
		assertTrue(portal("GET", "/web/groups/" + reef + "/members/applyinfo.json", null, erin)[1].contains("\"applicant\":\"surveyor\""));
		assertEquals("200", portal("POST", "/web/groups/" + reef + "/members/inviteinfo.json",
				"{\"inviteNames\":[\"surveyor\"],\"inviteReason\":\"come\"}", erin)[0]);
		Answer invitations = new Answer();
		OnlineService.getMyInvatation(1, 10, InviteFeedbackStatus.WAITING, OrderType.DESC, InviteOrderby.INVITETIME,
				GroupInviteRole.INVITEE, invitations);
		int invitation = new JSONObject(invitations.get()).getJSONArray("content").getJSONObject(0).getInt("id");
		Answer taken = new Answer();
		OnlineService.processMyInvatation(Collections.singletonList(invitation), InviteFeedbackStatus.ACCEPTED, "gladly", taken);
		taken.get();
		assertTrue(members(reef, erin).contains("surveyor"));

		Removal removed = new Removal();
		OnlineService.deleteGroupMembers(Collections.singletonList("erin"), group, removed);
		removed.get();
		assertTrue(!members(group, OnlineService.getDefaultJsessionidCookie()).contains("erin"));
		Removal deleted = new Removal();
		OnlineService.deleteGroup(Collections.singletonList(group), deleted);
		deleted.get();
		assertEquals("404", portal("GET", "/web/groups/" + group + ".json", null, erin)[0]);
	}

	/** The account's groups searched by words with a space between them: the group of that name is found. */
	@Test
	public void findsGroupsByWordsWithASpace() throws Exception {
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		Answer created = new Answer();
		OnlineService.createGroup("harbour survey", "coast", true, "the harbour team", GroupRole.MEMBER, true, created);
		String group = new JSONObject(created.get()).getString("newResourceID");
		Answer found = new Answer();
		OnlineService.getMyGroupsInfo(1, 10, GroupOrderBy.CREATETIME, "harbour survey", OrderType.DESC, found);
		JSONArray groups = new JSONObject(found.get()).getJSONArray("content");
		assertEquals(1, groups.length());
		assertEquals(group, groups.getJSONObject(0).getString("id"));
	}

	/** Publishing a data item the portal does not hold (a non-2xx answer) ends in an error. */
	@Test
	public void publishingAMissingDataItemFails() throws Exception {
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		Answer published = new Answer();
		OnlineService.publishServiceById("987654", EnumServiceType.RESTMAP, published);
		assertEquals("发布失败", published.error());
	}

	/**
	 * At the sign-in service: an account registered by e-mail signs in to the portal, checks and
	 * changes its password and, having forgotten it, sets another through the code of the image
	 * and the safe code sent to it; an account registered by phone (an SMS code) signs in by phone.
	 */
	@Test
	public void registersAndRetrievesPasswordsAtTheSignInService() throws Exception {
		Answer registered = new Answer();
		OnlineService.registerWithEmail("ada@example.org", "ada", "Ada-1", registered);
		registered.get();
		assertEquals("ada", signIn.account("ada@example.org").nickname);
		assertEquals("loginSuccess", login("ada@example.org", "Ada-1"));
		assertEquals("ada@example.org", new JSONObject(portal("GET", "/web/mycontent/account.json", null,
				OnlineService.getDefaultJsessionidCookie())[1]).getString("name"));
		Answer checked = new Answer();
		OnlineService.verifyOldPassword("Ada-1", checked);
		checked.get();
		Answer changed = new Answer();
		OnlineService.modifyPassword("Ada-1", "Ada-2", changed);
		changed.get();
		assertEquals("Ada-2", signIn.account("ada@example.org").password);

		final CountDownLatch image = new CountDownLatch(1);
		final Bitmap[] bitmap = new Bitmap[1];
		OnlineService.verifyCodeImage(new OnlineCallBack.CallBackBitmap() {
			public void onSucceed(Bitmap result) {
				bitmap[0] = result;
				image.countDown();
			}

			public void onError(String exception) {
				image.countDown();
			}
		});
		await(image);
		assertNotNull(bitmap[0]);
		Answer account = new Answer();
		OnlineService.retrievePassword(signIn.sent.get("image"), "ada@example.org", false, account);
		account.get();
		Answer safeCodeSent = new Answer();
		OnlineService.retrievePasswordSecond(safeCodeSent);
		safeCodeSent.get();
		Answer wrongSafeCode = new Answer();
		OnlineService.retrievePasswordThird("0", wrongSafeCode);
		assertEquals("安全码输入错误", wrongSafeCode.error());
		Answer safeCode = new Answer();
		OnlineService.retrievePasswordThird(signIn.sent.get("ada@example.org"), safeCode);
		safeCode.get();
		Answer newPassword = new Answer();
		OnlineService.retrievePasswordFourth("Ada-3", newPassword);
		newPassword.get();
		assertEquals("loginSuccess", login("ada@example.org", "Ada-3"));

		Answer sms = new Answer();
		OnlineService.sendSMSVerifyCodeWithPhoneNumber("13912345678", sms);
		sms.get();
		Answer byPhone = new Answer();
		OnlineService.registerWithPhone("13912345678", "bo", signIn.sent.get("13912345678"), "Bo-1", byPhone);
		byPhone.get();
		assertEquals("loginSuccess", loginByPhone("13912345678", "Bo-1"));
		assertEquals("13912345678", new JSONObject(portal("GET", "/web/mycontent/account.json", null,
				OnlineService.getDefaultJsessionidCookie())[1]).getString("name"));
	}

	/**
	 * The account manager of the sign-in service: the account's phone number read, its nickname
	 * checked and changed, a phone number bound with the code sent to it, an e-mail address bound
	 * through the link sent to it.
	 */
	@Test
	public void managesTheAccountAtTheSignInService() throws Exception {
		assertEquals("loginSuccess", login("surveyor", "s3cret"));
		final String[] info = new String[1];
		final CountDownLatch read = new CountDownLatch(1);
		OnlineService.getAccountInfo(new OnlineService.AccountInfoCallback() {
			public void accountInfoSuccess(String accountInfo) {
				info[0] = accountInfo;
				read.countDown();
			}

			public void accountInfoFailed(String errorMsg) {
				read.countDown();
			}
		});
		await(read);
		assertEquals(signIn.account("surveyor").phone, info[0]);

		Answer nicknameFree = new Answer();
		OnlineService.validateUserNickname("mapper", nicknameFree);
		nicknameFree.get();
		Answer renamed = new Answer();
		OnlineService.modifyNickname("mapper", renamed);
		renamed.get();
		assertEquals("mapper", signIn.account("surveyor").nickname);

		Answer phoneFree = new Answer();
		OnlineService.validatePhoneNumber("13700137000", phoneFree);
		phoneFree.get();
		Answer code = new Answer();
		OnlineService.sendVerficationCode("13700137000", code);
		code.get();
		Answer phoneBound = new Answer();
		OnlineService.bindPhoneNumber("13700137000", signIn.sent.get("13700137000"), phoneBound);
		phoneBound.get();
		assertEquals("13700137000", signIn.account("surveyor").phone);

		Answer mailFree = new Answer();
		OnlineService.validateEmail("mapper@example.org", mailFree);
		mailFree.get();
		Answer mailed = new Answer();
		OnlineService.bindEmail("mapper@example.org", mailed);
		mailed.get();
		get(signIn.sent.get("mapper@example.org"));
		assertEquals("mapper@example.org", signIn.account("surveyor").email);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private File write(String name, byte[] content) throws Exception {
		File file = new File(folder.newFolder(), name);
		Files.write(file.toPath(), content);
		return file;
	}

	/** The file's text, once it is the one expected (the download writes the file as it reads; the main looper run meanwhile). */
	private static String until(File file, String expected) throws Exception {
		String text = null;
		for (long end = System.currentTimeMillis() + 20000; !expected.equals(text) && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		}
		return text;
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * The portal's registered service of the address (of a data item's service), once the portal
	 * has registered it (after the publishing).
	 */
	private static JSONObject registered(String address, String session) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			JSONArray services = new JSONObject(portal("GET", "/web/mycontent/services.json", null, session)[1]).getJSONArray("content");
			for (int i = 0; i < services.length(); i++) {
				if (address.equals(services.getJSONObject(i).getString("linkPage"))) {
					return services.getJSONObject(i);
				}
			}
		}
		throw new AssertionError(address + " not registered");
	}

	/** The ids of the data items of the session's user, as the portal lists them, each between spaces. */
	private static String myData(String session) throws Exception {
		JSONArray mine = new JSONObject(portal("GET", "/web/mycontent/datas.json", null, session)[1]).getJSONArray("content");
		StringBuilder ids = new StringBuilder(" ");
		for (int i = 0; i < mine.length(); i++) {
			ids.append(mine.getJSONObject(i).getString("id")).append(' ');
		}
		return ids.toString();
	}

	private static JSONObject basicInfo(String group, String cookie) throws Exception {
		return new JSONObject(portal("GET", "/web/groups/" + group + ".json", null, cookie)[1]).getJSONObject("basicInfo");
	}

	private static String members(String group, String cookie) throws Exception {
		return portal("GET", "/web/groups/" + group + "/members.json", null, cookie)[1];
	}

	/** A portal user of the name registered (password: the name and "-1234"), logged in: his session cookie. */
	private static String portalUser(String name) throws Exception {
		portal("POST", "/web/users.json", "{\"name\":\"" + name + "\",\"nickname\":\"" + name + "\",\"password\":\"" + name
				+ "-1234\"}", null);
		return portalLogin(name, name + "-1234");
	}

	/** The session cookie of a login to the portal's security API. */
	private static String portalLogin(String name, String password) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(root + "/services/security/login.json").openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("{\"username\":\"" + name + "\",\"password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		for (String header : connection.getHeaderFields().get("Set-Cookie")) {
			if (header.startsWith("JSESSIONID=")) {
				return header.split(";")[0];
			}
		}
		return null;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toString("UTF-8");
		}
	}

	/** Status and body of a request to the portal (a path under /iserver) in the session of the cookie, or none. */
	private static String[] portal(String method, String path, String body, String cookie) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(root + path).openConnection();
		connection.setRequestMethod(method);
		connection.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			if (in != null) {
				copy(in, out);
			}
		}
		return new String[] { String.valueOf(status), out.toString("UTF-8") };
	}

	/** Waits until the latch is down, running the main looper, which the client posts its answers to. */
	static void await(CountDownLatch done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer", done.getCount() == 0);
	}

	/** The answer of a job: its result, or a failure with its error. */
	static class Answer extends OnlineCallBack.CallBackString {
		private final CountDownLatch done = new CountDownLatch(1);
		private Object result;
		private String error;

		@Override
		public void onSucceed(Object result) {
			this.result = result;
			done.countDown();
		}

		@Override
		public void onError(String exception) {
			error = exception;
			done.countDown();
		}

		String get() throws InterruptedException {
			await(done);
			assertNull(error, error);
			return (String) result;
		}

		String error() throws InterruptedException {
			await(done);
			return error;
		}
	}

	private static class Upload implements UploadFile.UploadListener {
		private final CountDownLatch done = new CountDownLatch(1);
		private String result;
		private String error;

		public void onComplete(String result) {
			this.result = result;
			done.countDown();
		}

		public void onError(String errorInfo) {
			error = errorInfo;
			done.countDown();
		}

		String get() throws InterruptedException {
			await(done);
			assertNull(error, error);
			return result;
		}
	}

	private static class Removal implements GroupDeleteListener {
		private final CountDownLatch done = new CountDownLatch(1);
		private String error;

		public void onComplete(String result) {
			done.countDown();
		}

		public void onError(String errorInfo) {
			error = errorInfo == null ? "error" : errorInfo;
			done.countDown();
		}

		void get() throws InterruptedException {
			await(done);
			assertNull(error, error);
		}
	}

	/** Both download listeners: the file downloaded, or null. */
	private static class Download implements DownloadFile.DownloadListener, DownloadResourceFile.DownloadListener {
		private final CountDownLatch done = new CountDownLatch(1);
		private File file;

		public void onComplete(File file) {
			this.file = file;
			done.countDown();
		}

		public void onSuccess(File file) {
			onComplete(file);
		}

		public void onError() {
			done.countDown();
		}

		public void onFailure() {
			done.countDown();
		}

		File get() throws InterruptedException {
			await(done);
			assertNotNull("not downloaded", file);
			return file;
		}
	}

	static String login(String user, String password) throws InterruptedException {
		final String[] outcome = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		OnlineService.init(RuntimeEnvironment.getApplication());
		OnlineService.login(user, password, callback(outcome, done));
		await(done);
		return outcome[0];
	}

	static String loginByPhone(String phone, String password) throws InterruptedException {
		final String[] outcome = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		OnlineService.init(RuntimeEnvironment.getApplication());
		OnlineService.loginByPhoneNumber(phone, password, callback(outcome, done));
		await(done);
		return outcome[0];
	}

	private static OnlineService.LoginCallback callback(final String[] outcome, final CountDownLatch done) {
		return new OnlineService.LoginCallback() {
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
		};
	}
}
