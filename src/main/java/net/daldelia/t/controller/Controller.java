package net.daldelia.t.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.R;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.MBlogParam;
import net.daldelia.t.datasource.ChannelCategoryDataSource;
import net.daldelia.t.datasource.CheckDigDataSource;
import net.daldelia.t.datasource.FriendListDataSource;
import net.daldelia.t.datasource.HotTopicDataSource;
import net.daldelia.t.datasource.LoginDataSource;
import net.daldelia.t.datasource.MBlogDetailDataSource;
import net.daldelia.t.datasource.MBlogListDataSource;
import net.daldelia.t.datasource.NoticeDataSource;
import net.daldelia.t.datasource.OperationDataSource;
import net.daldelia.t.datasource.QunCategoryDataSource;
import net.daldelia.t.datasource.QunListDataSource;
import net.daldelia.t.datasource.VersionDataSource;
import net.daldelia.t.logic.AccountLogic;
import net.daldelia.t.models.Account;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import desire.FileUtil;

/**
 * The app's one way to the microblog server. Every call blocks; run it off the UI thread.
 * Paged calls take a "page" parameter (1 first).
 * Each call posts its params as form fields, with the current account's token, to
 * server_url + "/" + the method name; the JSON answer's "status" is the code and its other keys fill the
 * datasource's fields of the same names.
 */
public class Controller {
	/** Plain HTTP only: HttpClient's SSL classes clash with Android's own org.apache.http ones. */
	private static final Registry<ConnectionSocketFactory> HTTP = RegistryBuilder.<ConnectionSocketFactory> create()
			.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
	private static Controller instance;
	private Context context;

	private Controller() {
	}

	public static synchronized Controller getInstance(Context context) {
		if (instance == null) {
			instance = new Controller();
		}
		// The latest context always: each test run brings a new Application.
		instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return instance;
	}

	/** Signs in; on 200 the account carries uid, nick, face and token. */
	public LoginDataSource login(String name, String password) {
		LoginDataSource ds = new LoginDataSource();
		ds.code = call("login", params(null, "name", name, "password", password), ds);
		return ds;
	}

	/** Makes a stored account (or one just signed in) the current one. */
	public void switchAccount(Account account) {
		new AccountLogic(context).setCurrent(account);
		AccountUtils.set(account);
		ChannelCategoryGlobal.clear();
	}

	/** Forgets the current account. */
	public void logout() {
		new AccountLogic(context).clearCurrent();
		AccountUtils.set(null);
	}

	/** 600 with v when the server has a newer version than this app's versionCode, 601 if not, 500 on failure. */
	public VersionDataSource checkVersion() {
		VersionDataSource ds = new VersionDataSource();
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			ds.code = call("checkVersion", params(null, "versionCode", String.valueOf(versionCode)), ds, 500);
		} catch (PackageManager.NameNotFoundException e) {
			ds.code = 500;
		}
		return ds;
	}

	public CheckDigDataSource checkMblogDig(String tid) {
		CheckDigDataSource ds = new CheckDigDataSource();
		ds.code = call("checkMblogDig", params(null, "tid", tid), null);
		return ds;
	}

	public OperationDataSource digMblog(String tid) {
		OperationDataSource ds = new OperationDataSource();
		ds.code = call("digMblog", params(null, "tid", tid), null);
		return ds;
	}

	public ChannelCategoryDataSource getChannelCategory(List<NameValuePair> otherParams) {
		ChannelCategoryDataSource ds = new ChannelCategoryDataSource();
		ds.code = call("getChannelCategory", params(otherParams), ds);
		return ds;
	}

	public OperationDataSource addChannelFavorite(String ch_id) {
		OperationDataSource ds = new OperationDataSource();
		ds.code = call("addChannelFavorite", params(null, "ch_id", ch_id), null);
		return ds;
	}

	public int deleteChannelFavorite(String ch_id) {
		return call("deleteChannelFavorite", params(null, "ch_id", ch_id), null);
	}

	public MBlogDetailDataSource getMBlogDetail(String tid) {
		MBlogDetailDataSource ds = new MBlogDetailDataSource();
		ds.code = call("getMBlogDetail", params(null, "tid", tid), ds);
		return ds;
	}

	public HotTopicDataSource getHotTopicList(List<NameValuePair> otherParams) {
		HotTopicDataSource ds = new HotTopicDataSource();
		ds.code = call("getHotTopicList", params(otherParams), ds);
		return ds;
	}

	/** Params: uid (Follow), keyword (Search), page. */
	public FriendListDataSource getFriendList(ApiUtils.FriendListType type, List<NameValuePair> otherParams) {
		FriendListDataSource ds = new FriendListDataSource();
		ds.code = call("getFriendList", params(otherParams, "type", type.name()), ds);
		return ds;
	}

	/**
	 * Params by type: uid or nick (User), keyword (Search), topic (Topic), ch_id (Channel), qid (Qun),
	 * uid of the other user (Pm), tid (MBlogComment); page for all.
	 */
	public MBlogListDataSource getMBlogList(ApiUtils.MBlogListType type, List<NameValuePair> otherParams) {
		MBlogListDataSource ds = new MBlogListDataSource();
		ds.code = call("getMBlogList", params(otherParams, "type", type.name()), ds);
		return ds;
	}

	/** Sends the picture at image_path too, base64 in "image", when the file exists. */
	public MBlogDetailDataSource publishMBlog(MBlogParam param) {
		MBlogDetailDataSource ds = new MBlogDetailDataSource();
		List<NameValuePair> params = params(null, "action", param.action, "content", param.content,
				"bothCheck", String.valueOf(param.bothCheck), "totid", param.totid, "roottid", param.forwardTid,
				"item", param.item, "item_id", param.item_id);
		try {
			if (param.image_path != null && new File(param.image_path).exists()) {
				ByteArrayOutputStream image = new ByteArrayOutputStream();
				FileUtil.copy(new FileInputStream(param.image_path), image);
				params.add(new BasicNameValuePair("image", Base64.encodeToString(image.toByteArray(), Base64.NO_WRAP)));
			}
			ds.code = call("publishMBlog", params, ds);
		} catch (Exception e) {
			ds.code = 600;
		}
		return ds;
	}

	public QunCategoryDataSource getQunCategory() {
		QunCategoryDataSource ds = new QunCategoryDataSource();
		ds.code = call("getQunCategory", params(null), ds);
		return ds;
	}

	/** Params: cat_id, page. */
	public QunListDataSource getQunList(List<NameValuePair> otherParams) {
		QunListDataSource ds = new QunListDataSource();
		ds.code = call("getQunList", params(otherParams), ds);
		return ds;
	}

	/** The unread counts of the current account. */
	public NoticeDataSource getNotice() {
		NoticeDataSource ds = new NoticeDataSource();
		ds.code = call("getNotice", params(null), ds);
		return ds;
	}

	/** otherParams (may be null) plus the given names and values; null values are left out. */
	private static List<NameValuePair> params(List<NameValuePair> otherParams, String... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (otherParams != null) {
			params.addAll(otherParams);
		}
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
			}
		}
		return params;
	}

	private int call(String method, List<NameValuePair> params, Object answer) {
		return call(method, params, answer, 600);
	}

	/** Posts the call; fills answer (if any) from the JSON. Returns its status, or failure when it can't be had. */
	private int call(String method, List<NameValuePair> params, Object answer, int failure) {
		Account account = AccountUtils.get(context);
		if (account != null) {
			params.add(new BasicNameValuePair("token", account.token));
		}
		String url = PreferenceManager.getDefaultSharedPreferences(context).getString("server_url",
				context.getString(R.string.server_url));
		HttpPost post = new HttpPost(url + "/" + method);
		try (CloseableHttpClient client = HttpClients.createMinimal(new BasicHttpClientConnectionManager(HTTP))) {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			JSONObject json = new JSONObject(EntityUtils.toString(client.execute(post).getEntity(), "UTF-8"));
			if (answer != null) {
				fill(answer, json);
			}
			if (json.getInt("status") == 13) {
				// A refused token: the account must sign in again.
				logout();
			}
			return json.getInt("status");
		} catch (Exception e) {
			return failure;
		}
	}

	/** Copies the JSON's values into the public fields of the same names; objects and lists in turn. */
	@SuppressWarnings("unchecked")
	private static Object fill(Object target, JSONObject json) throws Exception {
		for (Field f : target.getClass().getFields()) {
			Object value = json.opt(f.getName());
			Class<?> type = f.getType();
			if (value == null) {
				continue;
			} else if (type == int.class) {
				f.setInt(target, json.getInt(f.getName()));
			} else if (type == long.class) {
				f.setLong(target, json.getLong(f.getName()));
			} else if (type == boolean.class) {
				f.setBoolean(target, json.getBoolean(f.getName()));
			} else if (type == String.class) {
				f.set(target, value.toString());
			} else if (value instanceof JSONArray) {
				Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				List<Object> list = (List<Object>) f.get(target);
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					list.add(item == String.class ? array.getString(i)
							: fill(item.getConstructor().newInstance(), array.getJSONObject(i)));
				}
			} else {
				f.set(target, fill(type.getConstructor().newInstance(), (JSONObject) value));
			}
		}
		return target;
	}
}
