package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.sun.net.httpserver.HttpServer;
import com.zenbenor.cyzj.cyqq.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loginserver.LoginServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatformSDKTest extends GameTest {
    HttpServer server;
    /**
     * Holds each login check's body in arrival order, filled on the server's thread.
     */
    final List<JSONObject> requests = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The game's server, answering every login check with answer and keeping the requests. */
    void answer(final String answer) throws Exception {
        // Port 18090 matches the login URL seen in the onInit message. Only one server can hold it
        // at a time, so a test that answers more than once stops the previous server first.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
        server.createContext("/checkUserLogin", exchange -> {
            try {
                // The check's body must be JSON. Anything else fails inside the handler instead of
                // being recorded.
                requests.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static void call(String dict) throws Exception {
        LuaScripts.onGLThread(() -> { LuaJavaBridge.callPlatformFunc(dict); return null; });
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_message)).getText().toString();
    }

    @Test
    public void loginPushesTheServersAnswerAndKeepsItsVersions() throws Exception {
        server = LoginServer.start(activity.getString(R.string.yijielogin_url), 0);
        // The listener is set before the looper runs, so onInit is lua().get(0) and the login
        // result is at index 1.
        LuaJavaBridge.setPlatfromListener(7);
        LuaScripts.runMainLooper();
        call("{\"func\":\"login\"}");
        // setGuid and setItem come only after the server has accepted the check.
        assertEquals(Arrays.asList("init", "login Login", "setGuid role1", "setItem accountId=1"), sdk());
        // The -1 limit keeps the two empty fields after the JSON instead of dropping them.
        String[] result = lua().get(1).split("\\|", -1);
        assertEquals(Arrays.asList("lua function 7 <- onLoginResult", "true", "{\"accountId\":\"1\",\"accountRoleId\":\"role1\"}", "", ""),
                Arrays.asList(result).subList(0, 5));
        assertEquals(36, result[5].length());
        assertEquals(36, result[6].length());
        assertEquals("1", result[7]);
        // The versions the server answered are stored in the shared preferences for the next
        // check.
        assertEquals("3", YileUtil.getStringForKey(activity, "serverVersion", "0"));
        assertEquals("2", YileUtil.getStringForKey(activity, "anncVersion", "0"));
    }

    @Test
    public void loginCheckSendsTheChannelIdAndTheStoredVersions() throws Exception {
        // The first check sends 0 for the stored server version. The second sends back the 5 and 6
        // that the first answer gave as serVerJs and anVerJs.
        answer("{\"code\":\"1\",\"newDict\":\"{}\",\"sess\":\"s\",\"token\":\"t\",\"serVerJs\":\"5\",\"anVerJs\":\"6\"}");
        LuaJavaBridge.setPlatfromListener(7);
        LuaScripts.runMainLooper();
        call("{\"func\":\"login\"}");
        call("{\"func\":\"login\"}");
        assertEquals("101", requests.get(0).getString("dist"));
        assertEquals("0", requests.get(0).getString("serverVersion"));
        assertEquals("5", requests.get(1).getString("serverVersion"));
        assertEquals("6", requests.get(1).getString("anncVersion"));
    }

    @Test
    public void loginAskedBeforeTheSdkIsReadyRunsOnceItIs() throws Exception {
        server = LoginServer.start(activity.getString(R.string.yijielogin_url), 0);
        LuaJavaBridge.setPlatfromListener(7);
        // This is called on the test thread before the looper has run, so bInit is false and only
        // init is logged. The login waits for the ready callback that runMainLooper lets fire.
        LuaJavaBridge.callPlatformFunc("{\"func\":\"login\"}");
        assertEquals(Arrays.asList("init"), sdk());
        LuaScripts.runMainLooper();
        assertEquals("login Login", sdk().get(1));
        assertTrue(lua().get(1).startsWith("lua function 7 <- onLoginResult|true|"));
    }

    @Test
    public void oldVersionGetsTheUpdateDialogWhoseButtonExits() throws Exception {
        // A minimum of 2 is above the package's version code 1, so the login is refused with the
        // update dialog.
        server = LoginServer.start(activity.getString(R.string.yijielogin_url), 2);
        LuaScripts.runMainLooper();
        call("{\"func\":\"login\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，请更新后再登录", shadowOf(dialog).getMessage().toString());
        assertEquals("logout LoginOut 1", sdk().get(2));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LuaScripts.runMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedAndMalformedLoginAnswersShowTheirDialogs() throws Exception {
        // Each refusal code gets its own MyDialog message. The server is stopped after each call
        // so the next answer can bind the port again.
        String[][] refusals = { { "9003", "服务器维护中，请稍后重新登录！" }, { "8002", "此账号已被拉入黑名单不能登陆，如疑问请联系客服进行处理!" },
                { "9002", "登录验证错误，请重新登录！" }, { "9010", "玩家暂不开放登录" } };
        LuaScripts.runMainLooper();
        for (String[] refusal : refusals) {
            answer("{\"code\":\"" + refusal[0] + "\",\"newDict\":\"\",\"sess\":\"\",\"token\":\"\"}");
            call("{\"func\":\"login\"}");
            server.stop(0);
            assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
            assertEquals(refusal[1], dialogMessage());
        }
        // An accepted code whose answer lacks the version fields ends with the same message as an
        // unreachable server.
        answer("{\"code\":\"1\",\"newDict\":\"{}\",\"sess\":\"s\",\"token\":\"t\"}");
        call("{\"func\":\"login\"}");
        assertEquals("网络连接失败，点击重新发起登录！", dialogMessage());
    }

    @Test
    public void serverDownShowsARetryDialogThatLogsInAgain() throws Exception {
        // No server is started, so the check fails to connect and shows the retry dialog.
        LuaScripts.runMainLooper();
        call("{\"func\":\"login\"}");
        assertEquals("网络连接失败，点击重新发起登录！", dialogMessage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing btn1 closes the dialog and asks the SDK to log in again, which adds the second
        // login entry.
        dialog.findViewById(R.id.mydialog_btn1).performClick();
        LuaScripts.runMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("init", "login Login", "login Login"), sdk());
    }

    @Test
    public void reloginTellsLuaThenLogsOut() throws Exception {
        LuaJavaBridge.setPlatfromListener(7);
        call("{\"func\":\"relogin\"}");
        // Lua hears of the account change before the SDK logout is made.
        assertEquals("lua function 7 <- onChangeAccount|true", lua().get(1));
        assertTrue(sdk().get(1).startsWith("logout LoginOut"));
    }

    @Test
    public void showExitLeavesTheGame() throws Exception {
        call("{\"func\":\"showExit\"}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payChargesAndToastsTheAnswer() throws Exception {
        call("{\"func\":\"pay\",\"goodsname\":\"60 gold\",\"goodsprice\":6,\"goodsnumber\":1}");
        assertEquals("charge 60 gold 6", sdk().get(1));
        assertEquals("支付失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        SFOnlineHelper.setPaid(true);
        call("{\"func\":\"pay\",\"goodsname\":\"60 gold\",\"goodsprice\":6,\"goodsnumber\":1}");
        assertEquals("支付成功，稍后到账！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleDataGoesToTheSdkBySubType() throws Exception {
        String role = "\"roleId\":\"7\",\"roleName\":\"hero\",\"roleLevel\":\"12\",\"zoneId\":\"1\",\"zoneName\":\"s1\"";
        String rest = ",\"roleGender\":\"1\",\"roleJob\":\"2\",\"roleVip\":\"0\"}";
        // These five subtypes, in this order, give the four SDK calls listed below, and the last
        // call lacks the gender, job and vip fields. The data sent also carries fields that the
        // call did not supply.
        for (String subType : new String[] { "3", "1", "2", "4", "5" }) {
            call("{\"func\":\"submitExtendData\",\"subType\":\"" + subType + "\"," + role + rest);
        }
        call("{\"func\":\"submitExtendData\",\"subType\":\"1\"," + role + "}");
        String data = " {\"roleId\":\"7\",\"roleName\":\"hero\",\"roleLevel\":\"12\",\"zoneId\":\"1\",\"zoneName\":\"s1\",\"balance\":\"0\","
                + "\"vip\":\"1\",\"partyName\":\"无帮派\",\"roleCTime\":\"21322222\",\"roleLevelMTime\":\"54456556\"}";
        assertEquals(Arrays.asList("init", "setRoleData 7|hero|12|1|s1", "setData enterServer" + data, "setData createrole" + data,
                "setData levelup" + data), sdk());
    }

    @Test
    public void toolBarCallsAreTakenAndDoNothing() throws Exception {
        call("{\"func\":\"showToolBar\"}");
        call("{\"func\":\"hideToolBar\"}");
        // Toolbar functions only log under the Legend tag and reach neither the SDK nor Lua.
        assertEquals(Arrays.asList("---callPlatformFunc--", "---callPlatformFunc is:--->showToolBar", "---callPlatformFunc--",
                "---callPlatformFunc is:--->hideToolBar"), logs("Legend"));
    }
}
